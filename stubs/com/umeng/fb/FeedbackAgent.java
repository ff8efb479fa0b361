/*
 * Stand-in for Umeng feedback's com.umeng.fb.FeedbackAgent, which no registry serves. There is no
 * feedback service: what the user sends is kept in memory in the default conversation, which
 * lives as long as the process, and the feedback screen is a simple dialog that lists it and takes
 * a new message.
 */
package com.umeng.fb;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.fb.model.Conversation;
import com.umeng.fb.model.Reply;

public class FeedbackAgent {

    private static final Conversation DEFAULT_CONVERSATION = new Conversation();

    private final Context context;

    public FeedbackAgent(Context context) {
        this.context = context;
    }

    public Conversation getDefaultConversation() {
        return DEFAULT_CONVERSATION;
    }

    /** Fetches new replies from the feedback service; there is none, so nothing changes. */
    public void sync() {
    }

    /** Shows the conversation so far and lets the user send a new message. */
    public void startFeedbackActivity() {
        // Umeng's agent opens its own feedback activity; this stub needs a live Activity for its
        // dialog and otherwise shows nothing.
        if (!(context instanceof Activity) || ((Activity) context).isFinishing()) {
            return;
        }
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(padding, padding / 2, padding, 0);

        StringBuilder history = new StringBuilder();
        for (Reply reply : DEFAULT_CONVERSATION.getReplyList()) {
            if (history.length() > 0) {
                history.append("\n\n");
            }
            history.append(reply.content);
        }
        if (history.length() > 0) {
            TextView historyView = new TextView(context);
            historyView.setText(history);
            ScrollView scroll = new ScrollView(context);
            scroll.addView(historyView);
            layout.addView(scroll, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        }
        final EditText input = new EditText(context);
        input.setHint("请输入您的意见或建议");
        layout.addView(input, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        new AlertDialog.Builder(context)
                .setTitle("意见反馈")
                .setView(layout)
                .setPositiveButton("发送", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String text = input.getText().toString().trim();
                        if (!TextUtils.isEmpty(text)) {
                            DEFAULT_CONVERSATION.addUserReply(text);
                            Toast.makeText(context, "感谢您的反馈", Toast.LENGTH_SHORT).show();
                        }
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }
}
