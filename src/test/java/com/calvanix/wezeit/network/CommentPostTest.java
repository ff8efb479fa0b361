/*
 * Posts a comment to the rule's server through PostRequestTask, then reads it back with
 * CommentDataRequest. It checks that the returned CommentInfo and the first item of the post's
 * new-comment list carry the same id and content. The request map is built by hand: sign is the
 * signature over the MD5 map made from uid, time, device id and post id.
 */
package com.calvanix.wezeit.network;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.calvanix.wezeit.ServerRule;
import com.calvanix.wezeit.entity.CommentInfo;
import com.calvanix.wezeit.interfac.OnCommentRequestListener2;
import com.calvanix.wezeit.tools.CommonUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CommentPostTest {

    @Rule
    public final ServerRule server = new ServerRule();

    private final Context context = RuntimeEnvironment.getApplication();
    private CommentInfo posted;
    private ArrayList<CommentInfo> read;

    @Before
    public void freshQueue() {
        RequestQueues.fresh();
    }

    @Test
    public void postedCommentIsReadBack() {
        // Seconds since the epoch as a decimal string. The same value is used for the signature
        // and for the time parameter, so the two agree.
        String time = (System.currentTimeMillis() / 1000) + "";
        String deviceId = CommonUtils.getDeviceId(context);
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("post_id", "101");
        params.put("uid", "901");
        params.put("content", "早点铺真香");
        params.put("model", "1");
        params.put("sign", CommonUtils.getSignature(WezeitAPI.getDoCommentUrlMd5Map("901", time, deviceId, "101")));
        params.put("device_id", deviceId);
        params.put("time", time);
        new PostRequestTask(context, WezeitAPI.getDoCommentUrl2(), params, new OnCommentRequestListener2() {
            @Override public void onCommentSuccess(CommentInfo cmtInfo) { posted = cmtInfo; }
            @Override public void onCommentFailed(String msg) { throw new AssertionError(msg); }
        }, PostRequestTask.TYPE_POST_ACTION_COMMENT).execute();
        // The request sends no name, so the nickname comes from the server's answer.
        ServerRule.await(() -> posted != null);
        assertEquals("演示用户", posted.getNickname());

        CommentDataRequest request = new CommentDataRequest(context);
        request.setOnCommentRequestListener(new CommentDataRequest.OnCommentRequestListener() {
            @Override public void onLoadNewDataSuccesss(ArrayList<CommentInfo> newlist) { read = newlist; }
            @Override public void onLoadHotDataSuccesss(ArrayList<CommentInfo> hot) { }
            @Override public void onLoadDataError() { throw new AssertionError("load error"); }
            @Override public void onNewCommentEnd(boolean isend) { }
            @Override public void onHotCommentEnd(boolean isend) { }
        });
        // Page 1 of the new list for post 101, the post the comment was sent to. Only
        // onLoadNewDataSuccesss fills read, so an answer on the hot list alone would leave the
        // await below waiting.
        request.fetchCommentData(101, "new", 1);
        ServerRule.await(() -> read != null);
        assertEquals(1, read.size());
        assertEquals(posted.getId(), read.get(0).getId());
        assertEquals("早点铺真香", read.get(0).getContent());
    }
}
