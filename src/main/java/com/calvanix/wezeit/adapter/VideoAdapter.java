/*
 * Binds a list of article items to rows of a pull-to-refresh list, where at most one row at a time
 * holds the video player. A tap on a row's play controls runs handleStartPlayVideo. That call
 * either records the tapped index and rebuilds the list, so getView attaches that row's VideoView
 * and starts loading, or it toggles play and pause on the player already bound. The fields
 * currentIndex, mPlayState, mVideoView and mVideoViewHolder describe that single player and are
 * shared by the click, media, scroll and handler callbacks. A Handler runs the delayed work:
 * hiding the control bar, clearing the player's black background and undoing a row's selected
 * look. Scrolling the player's row out of range tears the player down through destroyVideo.
 */
package com.calvanix.wezeit.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.bumptech.glide.Glide;
import com.calvanix.wezeit.R;
import com.calvanix.wezeit.entity.Pager;
import com.calvanix.wezeit.entity.UrlSize;
import com.calvanix.wezeit.interfac.OnAdapterItemClickListener;
import com.calvanix.wezeit.network.GetDataRequest;
import com.calvanix.wezeit.network.WezeitAPI;
import com.calvanix.wezeit.tools.CommonUtils;
import com.calvanix.wezeit.tools.ShareTools;
import com.calvanix.wezeit.utils.AppUtils;
import com.calvanix.wezeit.utils.DebugUtils;
import com.calvanix.wezeit.view.VerticalLinearAnimLayout;
import com.calvanix.wezeit.view.video.WylMediaControl;
import com.calvanix.wezeit.view.video.WylVideoView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import third.com.handmark.pulltorefresh.library.PullToRefreshListView;

public class VideoAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private List<Pager> mDataList;
    private Context mContext;
    private VideoView mVideoView;
    /**
     * Data index of the row that owns the player, or -1 when none does. getView compares each
     * position against it to choose the player branch. Completion and destroyVideo reset it to -1.
     */
    private int currentIndex = -1;
    /**
     * Playback offset in milliseconds saved by destroyVideo. handlePrepareVideo sets it back to
     * -1, and stopVideoWhenPlaying stops the old player whenever it is -1, even in an idle state.
     */
    private int playPosition = -1;
    /**
     * Width and height handed by loadImageByDefaultSize to the thumbnail URL builders.
     */
    private final int WIDTH_DEFALUT = 1080;
    private final int HEIGHT_DEFALUT = 1899;
    /**
     * Holder of the row that last received the player; destroyVideo and initCurVideoState reach
     * that row's widgets through it.
     */
    private VideoViewHolder mVideoViewHolder;
    private OnAdapterItemClickListener mHomeItemClickListener;

    /**
     * States of the single bound player. INIT, DONE and DESTROY count as idle, so a tap in those
     * states prepares the video again instead of resuming it.
     */
    private enum PlayState {
        INIT, PREPARE, PLAYING, PAUSE, DONE, DESTROY,
    }

    /**
     * One listener shared by the five share icons of every row. Each icon's tag carries its data
     * index, set again on each bind in setupShareListener. The Activity casts require the adapter
     * to be built with an Activity context.
     */
    private View.OnClickListener mShareListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int index = (Integer) v.getTag();
            Pager data = mDataList.get(index);
            DebugUtils.d("share2 index: " + index);
            switch (v.getId()) {
                case R.id.share_wechat_iv:
                    ShareTools.onSharing(true, data, (Activity) mContext, new Wechat(mContext), mShareBackListener);
                    break;
                case R.id.share_wechatmoments_iv:
                    ShareTools.onSharing(true, data, (Activity) mContext, new WechatMoments(mContext),
                            mShareBackListener);
                    break;
                case R.id.share_qq_iv:
                    ShareTools.onSharing(true, data, (Activity) mContext, new QQ(mContext), mShareBackListener);
                    break;
                case R.id.share_qzone_iv:
                    ShareTools.onSharing(true, data, (Activity) mContext, new QZone(mContext), mShareBackListener);
                    break;
                case R.id.share_sina_iv:
                    ShareTools.onSharing(true, data, (Activity) mContext, new SinaWeibo(mContext), mShareBackListener);
                    break;
            }
        }
    };

    /**
     * Shows the share result text as a toast.
     */
    private ShareTools.OnShareListener mShareBackListener = new ShareTools.OnShareListener() {

        @Override
        public void onShareResult(String msg) {
            CommonUtils.showToast(mContext, msg);
        }
    };
    /**
     * Starts at INIT, so the first tap on any row takes the prepare path.
     */
    private PlayState mPlayState = PlayState.INIT;
    /**
     * Visible-range values recorded by onScroll on every scroll callback.
     */
    private int mStartIndex;
    private int mEndIndex;
    private int mVisibleCount;
    private int mTotalCount;
    private PullToRefreshListView mListView;

    /**
     * Registers the adapter's scroll listener on the list so that moving the player's row out of
     * range can tear the player down. The data list is kept by reference, so changes to it appear
     * after notifyDataSetChanged.
     */
    public VideoAdapter(Context context, List<Pager> data, PullToRefreshListView listview) {
        this.mContext = context;
        this.mDataList = data;
        this.mInflater = LayoutInflater.from(context);
        listview.setOnScrollListener(mScrollListener);
        mListView = listview;
    }

    @Override
    public int getCount() {
        return mDataList.size();
    }

    @Override
    public Object getItem(int position) {
        return mDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is simply the position.
        return position;
    }

    /**
     * Used by onPrepared and handlePlayVideo. It schedules message 501, so the control bar slides
     * away four seconds after playback starts or resumes.
     */
    private void showPlayingState(final VideoViewHolder holder) {
        mPlayState = PlayState.PLAYING;
        holder.pb.setVisibility(View.GONE);
        holder.imgIv.setVisibility(View.INVISIBLE);
        holder.seekBar.setVisibility(View.VISIBLE);
        holder.shareIv.setVisibility(View.VISIBLE);
        holder.playPauseIb.setImageResource(R.drawable.mediacontroller_pause);
        sendDismissVideoControlBarDelay(holder);
    }

    /**
     * Cancels any pending dismissal, so the control bar stays up for as long as the video is
     * paused.
     */
    private void showPauseState(VideoViewHolder holder) {
        mPlayState = PlayState.PAUSE;
        holder.pb.setVisibility(View.GONE);
        holder.imgIv.setVisibility(View.INVISIBLE);
        holder.seekBar.setVisibility(View.VISIBLE);
        holder.shareIv.setVisibility(View.VISIBLE);
        holder.playPauseIb.setImageResource(R.drawable.mediacontroller_play);
        holder.mediaControl.setVisibility(View.VISIBLE);
        // 501: dismiss control bar
        mHandler.removeMessages(501);
    }

    /**
     * Loading look shown from the tap until onPrepared. handleStartPlayVideo has no branch for
     * PREPARE, so further taps on the same row do nothing during this time.
     */
    private void showPreparePlayState(final VideoViewHolder holder) {
        mPlayState = PlayState.PREPARE;
        holder.pb.setVisibility(View.VISIBLE);
        holder.imgIv.setVisibility(View.INVISIBLE);
        holder.seekBar.setVisibility(View.VISIBLE);
        holder.seekBar.setProgress(0);
        holder.shareIv.setVisibility(View.VISIBLE);
        holder.playPauseIb.setImageResource(R.drawable.mediacontroller_pause);
        holder.playSymbolIv.setVisibility(View.INVISIBLE);
    }

    /**
     * Brings back the cover and leaves the control bar up with the play icon. The pending
     * dismissal is removed so the bar does not slide away by itself.
     */
    private void showPlayDoneState(final VideoViewHolder holder) {
        mPlayState = PlayState.DONE;
        holder.pb.setVisibility(View.GONE);
        holder.imgIv.setVisibility(View.VISIBLE);
        holder.seekBar.setVisibility(View.INVISIBLE);
        holder.shareIv.setVisibility(View.INVISIBLE);
        holder.mediaControl.setVisibility(View.VISIBLE);
        holder.playPauseIb.setImageResource(R.drawable.mediacontroller_play);
        mHandler.removeMessages(501);
    }

    /**
     * Idle look for every row that does not own the player. getView applies it so that a recycled
     * view from the playing row loses its spinner, progress, share panel and controls.
     */
    private void initVideoState(VideoViewHolder holder) {
        holder.shareRl.setVisibility(View.GONE);
        holder.pb.setVisibility(View.GONE);
        holder.imgIv.setVisibility(View.VISIBLE);
        holder.seekBar.setProgress(0);
        holder.seekBar.setVisibility(View.INVISIBLE);
        holder.shareIv.setVisibility(View.INVISIBLE);
        holder.shareLayout.setVisibility(View.INVISIBLE);
        holder.playPauseIb.setImageResource(R.drawable.mediacontroller_play);

        if (holder.mediaControl.getVisibility() == View.VISIBLE) {
            holder.mediaControl.setVisibility(View.INVISIBLE);
        }

        if (holder.shareRl.getVisibility() != View.GONE) {
            holder.shareRl.setVisibility(View.GONE);
        }

        if (holder.playSymbolIv.getVisibility() != View.VISIBLE) {
            holder.playSymbolIv.setVisibility(View.VISIBLE);

        }
    }

    /**
     * The stop is skipped only when the state is idle and playPosition holds an offset.
     * handlePrepareVideo sets playPosition to -1 just before the rebuild, so on that path the
     * earlier player is stopped.
     */
    private void stopVideoWhenPlaying(final VideoViewHolder holder, VideoView videoView) {
        if (!isInIdleState() || playPosition == -1) {
            stopVideo(holder, videoView);
        }
    }

    /**
     * With a null view, as on the first play, this does nothing. In getView the holder is the new
     * row's, and showPreparePlayState runs afterwards, so the spinner hidden here is shown again.
     */
    private void stopVideo(final VideoViewHolder holder, final VideoView videoView) {
        if (videoView != null) {
            videoView.setVisibility(View.GONE);
            videoView.stopPlayback();
            holder.pb.setVisibility(View.GONE);
            mPlayState = PlayState.DESTROY;
        }
    }

    private boolean isInIdleState() {
        return mPlayState == PlayState.INIT || mPlayState == PlayState.DONE || mPlayState == PlayState.DESTROY;
    }

    /**
     * Binds the row's control bar and the VideoView to each other, so the bar's buttons act on
     * this player.
     */
    private void initVideoView(final VideoViewHolder holder, VideoView videoView) {
        videoView.setMediaController(holder.mediaControl);
        holder.mediaControl.setMediaPlayer(videoView);
        videoView.requestFocus();
    }

    /**
     * Installs the callbacks on the newly bound VideoView. They capture this row's holder and
     * position and are installed again each time getView rebinds the player.
     */
    private void setupVideoViewListener(final VideoView videoView, final VideoViewHolder holder, final int position) {
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {

                if (videoView != null) {
                    if (mp != null) {
                        // The finished MediaPlayer is reset before the view is rewound and
                        // stopped.
                        mp.reset();
                    }
                    videoView.seekTo(0);
                    videoView.stopPlayback();

                    showPlayDoneState(holder);
                    // Clearing the index and rebuilding makes getView treat the row as idle and
                    // run initVideoState on it. That hides the control bar that showPlayDoneState
                    // left visible.
                    currentIndex = -1;
                    notifyDataSetChanged();
                }

            }
        });
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                DebugUtils.d("video2 prepared now");
                // Starts through the field, which getView pointed at this view before setting its
                // path. The black background set there stays for 300 ms after the start and is
                // then cleared by message 500.
                mVideoView.start();
                showPlayingState(holder);
                holder.mediaControl.show();
                // 500: make the video view background transparent
                mHandler.sendEmptyMessageDelayed(500, 300);
            }
        });

        ((WylVideoView) videoView).setOnGestureListener(new WylVideoView.OnGestureListener() {

            @Override
            public void onSingleTapConfirmed() {
                DebugUtils.d("video2 double2 out onSingleTapConfirmed");
                // A single tap toggles the control bar. A double tap acts like the play button: it
                // pauses, resumes, or prepares again when idle.
                boolean isShow = holder.mediaControl.getVisibility() == View.VISIBLE ? true : false;
                showVideoControlBar(holder, isShow ? false : true);
            }

            @Override
            public void onDoubleTap() {
                DebugUtils.d("video2 double2 out onDoubleTap");
                handleStartPlayVideo(position, holder);
            }
        });

        // Taps on the surrounding layout toggle the control bar the same way.
        holder.videoRl.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                boolean isShow = holder.mediaControl.getVisibility() == View.VISIBLE ? true : false;
                showVideoControlBar(holder, isShow ? false : true);
            }
        });

        // Keeps the bar up while the user drags: touching the bar cancels the pending dismissal,
        // and releasing it schedules a new four-second one.
        holder.mediaControl.setAdditionalSeekBarListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                DebugUtils.d("sbar2 onStopTrackingTouch");
                sendDismissVideoControlBarDelay(holder);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                DebugUtils.d("sbar2 onStartTrackingTouch");
                mHandler.removeMessages(501);
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                DebugUtils.d("sbar2 onProgressChanged");
            }
        });
    }

    /**
     * Slides the bar 100 pixels up into place when isShow is true, or 100 pixels down otherwise,
     * over 300 ms. Its final visibility is set in onAnimationEnd. Showing the bar restarts the
     * four-second dismissal timer from the end of the animation.
     */
    private void showVideoControlBar(final VideoViewHolder holder, final boolean isShow) {
        mHandler.removeMessages(501);
        // Set visible before animating so that the slide-out is seen as well as the slide-in.
        holder.mediaControl.setVisibility(View.VISIBLE);

        // 使用构造器，构造TranslateAnimation，实现位移动画效果
        TranslateAnimation animation = null;

        if (isShow) {
            animation = new TranslateAnimation(0.0f, 0.0f, 100.0f, 0.0f);
        } else {
            animation = new TranslateAnimation(0.0f, 0.0f, 0.0f, 100.0f);
        }

        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (isShow) {
                    holder.mediaControl.setVisibility(View.VISIBLE);
                    sendDismissVideoControlBarDelay(holder);
                } else {
                    holder.mediaControl.setVisibility(View.INVISIBLE);
                }
            }
        });
        animation.setDuration(300);
        holder.mediaControl.startAnimation(animation);
    }

    /**
     * Posts message 501 with this holder as payload, so the handler hides that row's bar after
     * 4000 ms. removeMessages(501) cancels it whichever holder it carries.
     */
    private void sendDismissVideoControlBarDelay(final VideoViewHolder holder) {
        Message msg = mHandler.obtainMessage(501, holder);
        mHandler.sendMessageDelayed(msg, 4 * 1000);
    }

    /**
     * Colour 0 is fully transparent. Nothing happens when no player is bound.
     */
    private void setVideoViewTranslate() {
        if (mVideoView != null) {
            mVideoView.setBackgroundColor(0);
        }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Views are recycled through the holder kept in the tag, so every per-row widget state is
        // reset on each bind by one of the three branches below.
        VideoViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.li_item_home_video, null);
            holder = new VideoViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (VideoViewHolder) convertView.getTag();
        }
        // Tagged again on every bind so that a recycled view reports its current position.
        handleItemClickEvent(holder.videoInfoRl, position);

        // Playback is started here rather than in the click handler: handlePrepareVideo only
        // records currentIndex and calls notifyDataSetChanged, and the rebuild of that row
        // attaches the VideoView and sets the path. A later rebuild of this row while its video
        // plays or is paused keeps the player as it is; one while it prepares restarts loading.
        if (currentIndex == position && mVideoView == convertView.findViewById(R.id.video1)
                && (mPlayState == PlayState.PLAYING || mPlayState == PlayState.PAUSE)) {
            // the bound player goes on
        } else if (currentIndex == position) {
            // An item with no source entry returns at once, without text, cover or listeners being
            // bound. handleStartPlayVideo rejects such items before currentIndex is set.
            ArrayList<UrlSize> arr = AppUtils.convertStr2UrlSizeListData(mDataList.get(position).getShow());
            if (arr == null || arr.size() < 1) {
                return convertView;
            }

            // Stops the player bound to an earlier row before mVideoView is pointed at this row's
            // view.
            stopVideoWhenPlaying(holder, mVideoView);

            mVideoView = (VideoView) convertView.findViewById(R.id.video1);
            mVideoView.setVisibility(View.VISIBLE);
            // Black until message 500 clears it, 300 ms after onPrepared.
            mVideoView.setBackgroundColor(Color.BLACK);
            showPreparePlayState(holder);
            initVideoView(holder, mVideoView);

            // Only the first entry of the parsed list is played.
            String url = arr.get(0).getUrl();
            DebugUtils.d("video2 url: " + url);
            mVideoView.setVideoPath(url);
            setupVideoViewListener(mVideoView, holder, position);
            // Kept so that destroyVideo and initCurVideoState can reach this row's widgets later.
            mVideoViewHolder = holder;
        } else {
            initVideoState(holder);
        }

        // The cover is bound again on every call, so a recycled row never keeps another item's
        // image.
        loadImageByDefaultSize(holder.imgIv, position);
        setTitleAndAuthor(position, holder);

        setupListener(holder, position);
        return convertView;
    }

    private void setTitleAndAuthor(int position, VideoViewHolder holder) {
        holder.authorTv.setText(mDataList.get(position).getColumns());
        holder.titleTv.setText(mDataList.get(position).getTitle());
        holder.readCountTv.setText(mDataList.get(position).getView());
    }

    /**
     * A null thumbnail is returned unchanged. The suffix test is case-sensitive, so a name ending
     * in ".GIF" goes to the still-image builder.
     */
    private String getTargetUrl(String thumbnail, int width, int height) {
        // 判断是否是gif图片，都则不一样方式获取url
        if (thumbnail != null) {
            if (thumbnail.endsWith(".gif")) {
                thumbnail = WezeitAPI.getThumnailGif(thumbnail, width, height);
            } else {
                thumbnail = WezeitAPI.getThumnail(thumbnail, width, height);
            }
        }
        return thumbnail;
    }

    private void loadImageByDefaultSize(ImageView imageView, int position) {
        loadSpecificSizeImage(imageView, position, WIDTH_DEFALUT, HEIGHT_DEFALUT);
    }

    /**
     * An empty thumbnail, or one containing the text null, gets no request. The Glide request on
     * the recycled view is cleared and a placeholder colour is shown, so an older load cannot fill
     * the row later.
     */
    private void loadSpecificSizeImage(ImageView imageView, int position, int width, int height) {
        if (imageView != null) {
            String thumbnail = mDataList.get(position).getThumbnail();
            if (!TextUtils.isEmpty(thumbnail) && !thumbnail.contains("null")) {
                thumbnail = getTargetUrl(thumbnail, width, height);
                loadImage(imageView, thumbnail, position);
            } else {
                Glide.clear(imageView);
                imageView.setImageDrawable(null);
                imageView.setBackgroundResource(R.color.firstpager_no_image);
            }
        }
    }

    /**
     * Glide is tied to the Activity's lifecycle, so this needs an Activity context. The
     * placeholder colour shows until the centre-cropped image fades in.
     */
    private void loadImage(ImageView imageView, String thumbnail, int position) {

        Glide.with((Activity) mContext).load(thumbnail).centerCrop()
                .placeholder(R.color.firstpager_no_image).crossFade().into(imageView);
    }

    /**
     * Installs the row's click handlers again on each bind, so the captured holder and position
     * always match the item shown.
     */
    private void setupListener(final VideoViewHolder holder, final int position) {

        holder.shareIv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The share icon toggles the share panel between visible and gone.
                boolean show = holder.shareRl.getVisibility() == View.VISIBLE ? true : false;
                if (show) {
                    holder.shareRl.setVisibility(View.GONE);
                } else {
                    holder.shareRl.setVisibility(View.VISIBLE);
                }

            }
        });

        setupPlayListener(holder, position);
        setupShareListener(holder.shareRl, position);
    }

    /**
     * The view passed in is the share panel. Each of its five icons gets the shared listener and
     * the position tag that listener reads.
     */
    private void setupShareListener(View convertView, int position) {
        convertView.findViewById(R.id.share_qzone_iv).setOnClickListener(mShareListener);
        convertView.findViewById(R.id.share_qzone_iv).setTag(position);

        convertView.findViewById(R.id.share_qq_iv).setOnClickListener(mShareListener);
        convertView.findViewById(R.id.share_qq_iv).setTag(position);

        convertView.findViewById(R.id.share_wechat_iv).setOnClickListener(mShareListener);
        convertView.findViewById(R.id.share_wechat_iv).setTag(position);

        convertView.findViewById(R.id.share_sina_iv).setOnClickListener(mShareListener);
        convertView.findViewById(R.id.share_sina_iv).setTag(position);

        convertView.findViewById(R.id.share_wechatmoments_iv).setOnClickListener(mShareListener);
        convertView.findViewById(R.id.share_wechatmoments_iv).setTag(position);
    }

    /**
     * The play button, the cover image and the play symbol all lead to the same decision in
     * handleStartPlayVideo.
     */
    private void setupPlayListener(final VideoViewHolder holder, final int position) {

        holder.playPauseIb.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                handleStartPlayVideo(position, holder);
            }
        });

        holder.imgIv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                handleStartPlayVideo(position, holder);
            }
        });

        holder.playSymbolIv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                handleStartPlayVideo(position, holder);
            }
        });
    }

    /**
     * Items without a usable first URL are rejected first. Another row, or an idle state on this
     * row, prepares the video anew; PAUSE resumes and PLAYING pauses. Example: row 3 is playing
     * and row 5 is tapped, so 3 != 5 and handlePrepareVideo(5) runs. The rebuild of row 5 then
     * stops row 3's player, and row 3 gets the idle look.
     */
    private void handleStartPlayVideo(final int position, final VideoViewHolder holder) {
        ArrayList<UrlSize> arr = AppUtils.convertStr2UrlSizeListData(mDataList.get(position).getShow());
        if (arr == null || arr.size() < 1 || TextUtils.isEmpty(arr.get(0).getUrl())) {
            DebugUtils.d("video2 url invalid, so return");
            return;
        }

        if (currentIndex != position) {
            handlePrepareVideo(holder, position);

        } else {
            if (mPlayState == PlayState.INIT || mPlayState == PlayState.DONE || mPlayState == PlayState.DESTROY) {
                handlePrepareVideo(holder, position);
            } else if (mPlayState == PlayState.PAUSE) {
                handlePlayVideo(holder, position);
            } else if (mPlayState == PlayState.PLAYING) {
                handlePauseVideo(holder, position);
            }
        }
    }

    /**
     * Pauses other music, switches to the loading look and points currentIndex at the row. The
     * rebuild that follows lets getView attach the player. Each call also counts one view of the
     * item.
     */
    private void handlePrepareVideo(VideoViewHolder holder, int position) {
        CommonUtils.pauseMusic(mContext);
        showPreparePlayState(holder);
        currentIndex = position;
        // Set to -1 so stopVideoWhenPlaying stops any earlier player during the rebuild.
        playPosition = -1;
        notifyDataSetChanged();
        Pager data = mDataList.get(position);
        addMepoClickCountById(data);
    }

    /**
     * Runs on every prepare, so replays after completion or destroyVideo are counted again. Null
     * data skips both the event and the request.
     */
    private void addMepoClickCountById(Pager data) {
        if (data != null) {
            // 友盟统计
            HashMap<String, String> map = AppUtils.getAnalyzeMap(data, CommonUtils.getDeviceId(mContext));
            MobclickAgent.onEventValue(mContext, "viewArticleJSSJ", map, 1);

            // 发送新闻点击次数
            String id = data.getId();
            String url = WezeitAPI.getAddNewsClickUrl(id);
            new GetDataRequest(mContext).run(url);
        }
    }

    /**
     * Reached only when currentIndex equals this position, so mVideoView is this row's player.
     */
    private void handlePlayVideo(VideoViewHolder holder, int position) {
        showPlayingState(holder);
        mVideoView.start();
    }

    /**
     * Like handlePlayVideo, this relies on mVideoView belonging to this row.
     */
    private void handlePauseVideo(VideoViewHolder holder, int position) {
        showPauseState(holder);
        mVideoView.pause();
    }

    /**
     * Looks up a row's child views once per inflated view; getView stores the holder as that
     * view's tag.
     */
    static class VideoViewHolder {

        TextView titleTv;
        TextView authorTv;
        TextView readCountTv;
        WylMediaControl mediaControl;
        ImageView shareIv;
        ImageView playPauseIb;
        SeekBar seekBar;
        ProgressBar pb;
        RelativeLayout shareRl;
        LinearLayout videoInfoRl;
        ImageView imgIv;
        TextView livideonumofsupport;
        ImageView livideosupportiv;
        VerticalLinearAnimLayout shareLayout;
        ImageView playSymbolIv;
        RelativeLayout videoRl;

        public VideoViewHolder(View convertView) {
            shareLayout = (VerticalLinearAnimLayout) convertView.findViewById(R.id.share_anim_layout);
            titleTv = (TextView) convertView.findViewById(R.id.title_tv);
            authorTv = (TextView) convertView.findViewById(R.id.author_tv);
            readCountTv = (TextView) convertView.findViewById(R.id.read_count_tv);
            mediaControl = (WylMediaControl) convertView.findViewById(R.id.media_control);
            shareIv = (ImageView) convertView.findViewById(R.id.mediacontroller_share_iv);
            playPauseIb = (ImageView) convertView.findViewById(R.id.mediacontroller_play_pause);
            seekBar = (SeekBar) convertView.findViewById(R.id.mediacontroller_seekbar);
            pb = (ProgressBar) convertView.findViewById(R.id.loading_pb);
            shareRl = (RelativeLayout) convertView.findViewById(R.id.share_rl);
            videoInfoRl = (LinearLayout) convertView.findViewById(R.id.li_video_ll);
            imgIv = (ImageView) convertView.findViewById(R.id.video_image_iv);
            livideonumofsupport = (TextView) convertView.findViewById(R.id.li_video_numofsupport);
            livideosupportiv = (ImageView) convertView.findViewById(R.id.li_video_support_iv);
            titleTv = (TextView) convertView.findViewById(R.id.li_video_title_tv);
            authorTv = (TextView) convertView.findViewById(R.id.li_video_author_tv);
            readCountTv = (TextView) convertView.findViewById(R.id.li_video_hotdegree);
            playSymbolIv = (ImageView) convertView.findViewById(R.id.play_symbol_iv);
            videoRl = (RelativeLayout) convertView.findViewById(R.id.video_rl);
        }
    }

    /**
     * Tears down the bound player: it saves the playback offset, stops playback, detaches the
     * controller, clears currentIndex and marks DESTROY. It does not call notifyDataSetChanged, so
     * the row keeps its widgets until the next rebind. The last holder's control bar is left
     * visible and its share panel hidden. With no player bound it does nothing.
     */
    @SuppressLint("ResourceAsColor")
    public void destroyVideo() {
        if (mVideoView != null) {
            DebugUtils.d("video2 destroyVideo");
            mVideoView.setBackgroundColor(R.color.black);

            // Read before stopPlayback, while the player still reports a position.
            playPosition = mVideoView.getCurrentPosition();
            mVideoView.stopPlayback();
            mVideoView.setMediaController(null);
            currentIndex = -1;

            mPlayState = PlayState.DESTROY;
            mVideoView.setVisibility(View.GONE);
            if (mVideoViewHolder != null) {
                if (mVideoViewHolder.mediaControl.getVisibility() != View.VISIBLE) {
                    mVideoViewHolder.mediaControl.setVisibility(View.VISIBLE);
                }

                if (mVideoViewHolder.shareRl.getVisibility() != View.GONE) {
                    mVideoViewHolder.shareRl.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Changes only the last bound row's widgets; mPlayState, currentIndex and the player are left
     * as they are.
     */
    public void initCurVideoState() {
        if (mVideoViewHolder != null) {
            initVideoState(mVideoViewHolder);
        }
    }

    /**
     * Built with the adapter and runs its messages on that thread's looper. The payload is a View
     * for 502, a VideoViewHolder for 501 and nothing for 500.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 502: // cancel view selected state
                    View v = (View) msg.obj;
                    handleCancelViewSelectedState(v);
                    break;
                case 501: // dismiss control bar
                    VideoViewHolder holder = (VideoViewHolder) msg.obj;
                    showVideoControlBar(holder, false);
                    break;
                case 500: // make video view background transparent
                    setVideoViewTranslate();
                    break;
            }
        }
    };

    /**
     * Only onScroll does any work; every branch of the state switch is empty.
     */
    AbsListView.OnScrollListener mScrollListener = new AbsListView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            switch (scrollState) {
                case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                    break;
                case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                    break;
                case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                    break;
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            mStartIndex = firstVisibleItem;
            mVisibleCount = visibleItemCount;
            mEndIndex = firstVisibleItem + visibleItemCount;

            // Keeps one row of slack above the top. Example: firstVisibleItem 4 gives 3, so a
            // player at index 3 is kept and one at 2 is destroyed. firstVisibleItem 0 stays 0.
            int realFirstIndex = firstVisibleItem;
            if (realFirstIndex - 1 >= 0) {
                realFirstIndex -= 1;
            }

            Log.d("", "video2 currentIndex: " + currentIndex + " firstVisibleItem: " + realFirstIndex);
            // A player whose index is below that bound or past the last visible position of the
            // inner list is destroyed, unless it is already idle.
            if (currentIndex < realFirstIndex
                    || (currentIndex > mListView.getRefreshableView().getLastVisiblePosition())) {
                if (!isInIdleState()) {
                    destroyVideo();
                }
            }
        }
    };

    /**
     * Marks the view selected and schedules message 502 to clear it 500 ms later. Then it reports
     * the tagged data index to the registered listener, if one is set.
     */
    private View.OnClickListener mItemClickEventListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            v.setSelected(true);
            sendCancelViewSelectedStateMsg(v);
            int position = (Integer) v.getTag();
            if (mHomeItemClickListener != null) {
                mHomeItemClickListener.onItemClick(position);
            }
        }
    };

    /**
     * A null view is skipped; otherwise every row shares the one listener and is told apart by its
     * tag.
     */
    private void handleItemClickEvent(View view, int position) {
        if (view != null) {
            view.setTag(position);
            view.setOnClickListener(mItemClickEventListener);
        }
    }

    public void setOnHomeItemClickListener(OnAdapterItemClickListener listener) {
        mHomeItemClickListener = listener;
    }

    /**
     * The view stays selected for 500 ms before message 502 clears it.
     */
    private void sendCancelViewSelectedStateMsg(View v) {
        Message msg = mHandler.obtainMessage(502, v);
        mHandler.sendMessageDelayed(msg, 500);
    }

    private void handleCancelViewSelectedState(View v) {
        if (v != null) {
            v.setSelected(false);
        }
    }
}
