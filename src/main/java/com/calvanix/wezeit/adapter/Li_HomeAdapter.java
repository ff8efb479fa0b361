/*
 * Feeds a pull-to-refresh home list from a list of Pager records and picks a row layout from each
 * record's tpl string. Every row is one inflated item_home view with two parts: a fixed article
 * layout, and a container that is refilled with a layout for the record's type. The type last
 * drawn into a row is kept as a tag, so most handlers reuse the inner layout and its view holder
 * only when the same type comes back. Taps on rows, likes, vote options, images, "more" areas and
 * share buttons are passed to listeners the host sets. One inline VideoView is tracked through
 * currentIndex, mPlayState and a Handler that hides controls and clears selection after delays,
 * and audio rows drive MusicService through shared flags in Constants.
 */
package com.calvanix.wezeit.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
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

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.calvanix.wezeit.network.BaseDataRequest;
import com.bumptech.glide.Glide;
import com.calvanix.wezeit.R;
import com.calvanix.wezeit.application.WezeitApplication;
import com.calvanix.wezeit.entity.InviteCard;
import com.calvanix.wezeit.entity.Pager;
import com.calvanix.wezeit.entity.RegisteredUserData;
import com.calvanix.wezeit.entity.SimpleIdLikedRecord;
import com.calvanix.wezeit.entity.SimpleLikedNumRecord;
import com.calvanix.wezeit.entity.UrlSize;
import com.calvanix.wezeit.entity.Vote;
import com.calvanix.wezeit.entity.VoteOption;
import com.calvanix.wezeit.interfac.OnScrollDirectionListener;
import com.calvanix.wezeit.li.Li_MainActivity;
import com.calvanix.wezeit.manager.DBManager;
import com.calvanix.wezeit.manager.SettingManager;
import com.calvanix.wezeit.network.GetDataRequest;
import com.calvanix.wezeit.network.MoodCommentDataRequest;
import com.calvanix.wezeit.network.WezeitAPI;
import com.calvanix.wezeit.service.MusicService;
import com.calvanix.wezeit.network.BitmapLruCache;
import com.calvanix.wezeit.tools.CommonUtils;
import com.calvanix.wezeit.tools.ShareTools;
import com.calvanix.wezeit.utils.AppUtils;
import com.calvanix.wezeit.utils.Constants;
import com.calvanix.wezeit.utils.DebugUtils;
import com.calvanix.wezeit.utils.WmmUiUtil;
import com.calvanix.wezeit.view.CircleImageView;
import com.calvanix.wezeit.view.CustomVoteLayout;
import com.calvanix.wezeit.view.VerticalLinearAnimLayout;
import com.calvanix.wezeit.view.VoteResultView;
import com.calvanix.wezeit.view.video.WylMediaControl;
import com.calvanix.wezeit.view.video.WylVideoView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import third.com.handmark.pulltorefresh.library.PullToRefreshListView;

/**
 * Keeps a reference to the caller's list rather than a copy. Changes the host makes to that list
 * show up on the next notifyDataSetChanged, and writes made here (such as a vote result stored
 * back into a record) are seen by the host.
 */
@SuppressLint("ResourceAsColor")
public class Li_HomeAdapter extends BaseAdapter {

    public static String[] IMAGES = new String[]{
            "http://static.example/wp-content/uploads/Picture/2015-07-31/55bb3f76d46cb.jpg",
            "http://static.example/wp-content/uploads/Picture/2015-07-30/55b9b451956f1.jpg",
            "http://static.example/wp-content/uploads/Picture/2015-07-31/55bb04738a1a8.jpg",
            "http://static.example/wp-content/uploads/Picture/2015-08-03/55bef3dceff40.jpg",
    };

    private final String PREFIX_SOURCE_EXTENAL_LINK = "来源 ";

    private Activity mContext;
    private ArrayList<Pager> mDataList;
    /**
     * First visible list position from the previous onScroll call. hanleSlideDirection compares it
     * with the new value to tell the scroll direction.
     */
    private int mLastFirstIndex;
    private LayoutInflater mInflater;
    private OnClickMoreListener mClickMoreListener;
    /**
     * The VideoView of the row whose video was prepared last, or null before any video has been
     * prepared. It is swapped for the new row's view each time a row starts preparing.
     */
    private VideoView mVideoView;
    private List<String> articleTypeArray;
    /**
     * Read in getCount for the header count and in handleScroll for the last visible position, so
     * it must be the same list the adapter is attached to.
     */
    private PullToRefreshListView mListView;

    private int mStartIndex;
    private int mEndIndex;
    /**
     * Header view count minus one, never below zero, refreshed on every getCount call.
     * handleScroll subtracts it from list positions to get data indexes. For example, 3 headers
     * give 2, and 0 headers give 0 rather than -1.
     */
    private int mHeaderCount;
    /**
     * The fixed article layout of the row that getView is building right now. Every handle method
     * hides or shows it, and its tag stores the type drawn last, so it is only meaningful during a
     * getView call.
     */
    private View mNormalLayout;
    private OnHomeItemClickListener mHomeItemClickListener;
    private OnScrollDirectionListener mScrollDirectionListener;
    private ImageLoader mImageLoader;
    /**
     * Holder of the row whose video was prepared last. destroyVideo and initCurVideoState reset
     * that row's controls through it.
     */
    private VideoViewHolder mVideoViewHolder;

    /**
     * Ad image sizes in dp, converted to pixels with dip2px in handleAdItemData: 340 by 120 for
     * the normal form and 340 by 370 for the big form.
     */
    private final int WIDTH_AD_NORMAL = 340;
    private final int HEIGHT_AD_NORMAL = 120;
    private final int HEIGHT_AD_BIG = 370;
    private int WIDTH_AD_URL = 680;
    private int HEIGHT_AD_URL = 240;
    private int WIDTH_AD_BIG_URL = 340;
    private int HEIGHT_AD_BIG_URL = 370;

    private final int MAX_HOT_FIRST_LINE_TEXT_SIZE = 12;
    /**
     * Vote state saved when a vote option is tapped with no logged-in user, or when a vote row is
     * tapped. handleShowVoteResult reads it later to draw the result. The option itself is saved
     * only by the option tap.
     */
    private VoteViewHolder mVoteTempHolder;
    private ArrayList<VoteOption> mVoteTempOptionList;
    private VoteOption mVoteOption;
    private Pager mTempPager;
    private Vote mTempVote;

    private int liupsupport=1;
    private int litopsupport=1;
    ImageView topsupport;
    private ImageView upsupport;
    private TextView liline;
    int linormalsupport=1;
    /**
     * Replaced by a new request object on every like tap in sendMoodData2Server.
     */
    private MoodCommentDataRequest moodCommentEvent;

    /**
     * Default thumbnail size requested for article, multi-image and invite-card small images: 750
     * by 500.
     */
    private final int WIDTH_DEFALUT = 750;
    private final int HEIGHT_DEFALUT = 500;
    private int mVisibleCount = 5;


    /**
     * Turns the dp ad sizes into pixel sizes. The density argument is replaced with 3 before use,
     * so the device value has no effect. Worked through: 340 by 120 becomes 1020 by 360, and the
     * big form 340 by 370 becomes 1020 by 1110. These values replace the 680, 240, 340 and 370 set
     * in the field initialisers.
     */
    private void initAdRatio(float density) {
        // 广告图片地址固定按 3 倍密度计算
        density = 3;
        DebugUtils.d("img2 density: " + density);
        WIDTH_AD_URL = (int) (WIDTH_AD_NORMAL * density);
        HEIGHT_AD_URL = (int) (HEIGHT_AD_NORMAL * density);

        WIDTH_AD_BIG_URL = (int) (WIDTH_AD_NORMAL * density);
        HEIGHT_AD_BIG_URL = (int) (HEIGHT_AD_BIG * density);
    }

    /**
     * Sets this adapter's scroll listener on the list view, so direction reports and the
     * off-screen video check run from construction on. It also builds a Volley ImageLoader on the
     * shared request queue with a bitmap LRU cache. That loader is used only for invite-card
     * avatars; every other image goes through Glide.
     */
    public Li_HomeAdapter(Activity context, ArrayList<Pager> list, PullToRefreshListView listView) {
        mContext = context;
        mDataList = list;
        mInflater = LayoutInflater.from(mContext);
        articleTypeArray = Arrays.asList(Constants.articleTypes);
        listView.setOnScrollListener(mScrollListener);
        mListView = listView;

        RequestQueue queue = BaseDataRequest.getRequestQueue();
        mImageLoader = new ImageLoader(queue, new BitmapLruCache());
        float density = mContext.getResources().getDisplayMetrics().density;
        initAdRatio(density);
    }

    public ArrayList<Pager> getItemDataList() {
        return mDataList;
    }

    /**
     * Recomputes mHeaderCount as a side effect before returning the data size, which means
     * handleScroll depends on getCount having run at least once. Headers are left out of the count
     * because ListView adds them itself around the adapter.
     */
    @Override
    public int getCount() {
        mHeaderCount = mListView.getRefreshableView().getHeaderViewsCount();
        mHeaderCount = mHeaderCount - 1;
        if (mHeaderCount < 0) {
            mHeaderCount = 0;
        }

        return mDataList.size();
    }

    @Override
    public Pager getItem(int pos) {
        return mDataList.get(pos);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * A row view is inflated only once and then recycled. The mNormalLayout tag tells each handler
     * which type this row showed last. If it matches, the handler reuses the holder stored on
     * multiLayout; otherwise it clears and inflates its own layout. Types not listed, and a null
     * tpl, fall through to the plain article layout.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Pager data = mDataList.get(position);
        String type = data.getTpl();
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_home, null);
        }
        //给横线赋值
        liline = (TextView) convertView.findViewById(R.id.li_transverse_line);
        convertView.setTag(position);
        mNormalLayout = convertView.findViewById(R.id.article_layout_rl);
        LinearLayout multiLayout = (LinearLayout) convertView.findViewById(R.id.multi_layout_ll);
        // A newly inflated row has no tag, so lastType stays empty, no handler matches it, and
        // each handler builds its own layout.
        String lastType = "";
        if (mNormalLayout.getTag() != null) {
            lastType = (String) mNormalLayout.getTag();
        }
        if ("9".equals(type)) {//9测试题
            handleQuizItemData(convertView, position, multiLayout, lastType);
        } else if ("3".equals(type)) {//多图
            handleMultiImgItemData(convertView, position, multiLayout, lastType);
        }else if ("10".equals(type)) {//视频
            handleVideoItemData(convertView, position, multiLayout, lastType);
        } else if ("18".equals(type)) {//音频
            handleAudioItemData(convertView, position, multiLayout, lastType);
        } else if ("6".equals(type)) {//热点推荐
            handleHotItemData(convertView, position, multiLayout, lastType);
        } else if ("1".equals(type)) {
            handleUpItemData(convertView, position, multiLayout, lastType);
        } else if ("7".equals(type)) {
            handleTopItemData(convertView, position, multiLayout, lastType);
        }else if ("8".equals(type)) {//自制投票
            handleVoteItemData(convertView, position, multiLayout, lastType);
        }else if ("4".equals(type)) {//邀请函
            handleInviteCardItemData(convertView, position, multiLayout, lastType);
        }else if ("12".equals(type)) {//抽奖
            handleLotteryItemData(convertView, position, multiLayout, lastType);
        }else if ("5".equals(type)) {//无图
            handleNoImgItemData(convertView, position, multiLayout, lastType);
        } else if ("11".equals(type)) {//广告
            handleAdItemData(convertView, position, multiLayout, lastType);
        }
        else {//普通
            handleArticleItemData(convertView, position, multiLayout, lastType);
        }
        // The divider is set on every call because a recycled row would otherwise keep the
        // visibility from its last position. It is hidden only at adapter positions 6 and 7.
        if (position == 7 || position == 6) {
            liline.setVisibility(View.GONE);
        } else {
            liline.setVisibility(View.VISIBLE);
        }
        // Written after the handler has run, so the handler still saw the previous type. The next
        // getView that reuses this row compares against this value.
        mNormalLayout.setTag(type);
        return convertView;
    }

    /**
     * Unlike most handlers, this one ignores lastType: it always removes and re-inflates the ad
     * layout and builds a new holder, so ad rows never reuse their inner view. The image view is
     * resized on every call to 340 dp by 370 dp when isExtenalLinkBig accepts the show value, and
     * to 340 dp by 120 dp otherwise.
     */
    private void handleAdItemData(View convertView, int position, LinearLayout multiLayout, String lastType) {
        mNormalLayout.setVisibility(View.GONE);
        multiLayout.setVisibility(View.VISIBLE);
        multiLayout.removeAllViews();
        View view = mInflater.inflate(R.layout.home_item_ad, null);
        multiLayout.addView(view);
        SingleImgViewHolder holder = new SingleImgViewHolder(view);
        multiLayout.setTag(holder);
        Pager data = mDataList.get(position);
        boolean isShowBig = AppUtils.isExtenalLinkBig(data.getShow());
        ViewGroup.LayoutParams params = holder.imgIv.getLayoutParams();
        if (isShowBig) {
            params.width = WmmUiUtil.dip2px(mContext, WIDTH_AD_NORMAL);
            params.height = WmmUiUtil.dip2px(mContext, HEIGHT_AD_BIG);
        } else {
            params.width = WmmUiUtil.dip2px(mContext, WIDTH_AD_NORMAL);
            params.height = WmmUiUtil.dip2px(mContext, HEIGHT_AD_NORMAL);
        }
        holder.imgIv.setLayoutParams(params);

        // In both branches the thumbnail string goes straight to loadImage, with no resized URL
        // from getTargetUrl, so the server returns the image at its stored size.
        if (isShowBig) {
            loadImage(holder.imgIv, data.getThumbnail(), position);
        } else {
            loadImage(holder.imgIv, data.getThumbnail(), position);
        }
    }



    /**
     * Reuses the no-image layout when the row last showed type "5". The like count comes from the
     * local database when isHasLikeNum finds a stored count for the logged-in user; otherwise it
     * comes from the record's good value. The chosen count and liked flag are then captured in the
     * like button's listener.
     */
    private void handleNoImgItemData(View convertView, int position, LinearLayout multiLayout, String lastType) {
        mNormalLayout.setVisibility(View.GONE);
        multiLayout.setVisibility(View.VISIBLE);
        NoImgViewHolder holder = null;
        if ("5".equals(lastType)) { // 上次显示的是无图数据
            holder = (NoImgViewHolder) multiLayout.getTag();
        } else {// 上次不是无图，需要改变布局
            multiLayout.removeAllViews();
            View view = mInflater.inflate(R.layout.li_part_of_image, null);
            multiLayout.addView(view);
            holder = new NoImgViewHolder(view);
            multiLayout.setTag(holder);
        }
        handleItemClickEvent(holder.contentRl, position);
        Pager data = mDataList.get(position);
        boolean isZaned = false;
        // isLikeIt returns false when no user is logged in, so logged-out users always see the
        // unliked icon here.
        if (isLikeIt(data)) {
            holder.support.setImageResource(R.drawable.li_zan);
            isZaned = true;
        } else {
            holder.support.setImageResource(R.drawable.li_cai);
            isZaned = false;
        }
        int zannum = 0;
        if (isHasLikeNum(data)) {
            List<SimpleLikedNumRecord> paperList = DBManager.getLikedNumRecordDataList(mContext);
            SimpleLikedNumRecord paper = DBManager.findLikedNumById(paperList, Integer.parseInt(data.getId()), 12);
            zannum=paper.getNum();
            holder.supportnum.setText("" + paper.getNum());
        } else {
            // A null getGood is skipped here. Any other text that is not an integer throws
            // NumberFormatException while the row is being drawn.
            if (data.getGood() != null) {
                zannum=Integer.parseInt(data.getGood());
                holder.supportnum.setText(data.getGood());
            }
        }
        handleItemZanedEvent(data, holder.supportnum, zannum, isZaned, holder.support, position);
        setTitleReadCountAuthorData(holder.titleTv, holder.readCountTv, holder.authorTv, data, position);
    }

    /**
     * View lookups for the li_part_of_image layout, created once per inflation and kept as the
     * multiLayout tag.
     */
    private class NoImgViewHolder {
        ImageView support;
        TextView supportnum;
        TextView titleTv;
        TextView authorTv;
        TextView readCountTv;
        LinearLayout contentRl;
        public NoImgViewHolder(View convertView) {
            support = (ImageView) convertView.findViewById(R.id.image_support_iv);
            supportnum = (TextView) convertView.findViewById(R.id.image_numofsupport);
            titleTv = (TextView) convertView.findViewById(R.id.image_nomal_title);
            authorTv = (TextView) convertView.findViewById(R.id.image_top_column_name);
            readCountTv = (TextView) convertView.findViewById(R.id.image_top_hotdegree);
            contentRl = (LinearLayout) convertView.findViewById(R.id.li_content_rl);
        }
    }

    /**
     * Reuses the lottery layout when the row last showed type "12", then loads only the thumbnail
     * at 1080 by 1899. No click listener is set on this row here.
     */
    private void handleLotteryItemData(View convertView, int position, LinearLayout multiLayout, String lastType) {
        mNormalLayout.setVisibility(View.GONE);
        multiLayout.setVisibility(View.VISIBLE);
        SingleImgViewHolder holder = null;
        if ("12".equals(lastType)) { // 上次显示的是单图数据
            holder = (SingleImgViewHolder) multiLayout.getTag();
        } else {// 上次不是单图，需要改变布局
            multiLayout.removeAllViews();
            View view = mInflater.inflate(R.layout.home_item_lottery, null);
            multiLayout.addView(view);
            holder = new SingleImgViewHolder(view);
            multiLayout.setTag(holder);
        }
        loadSpecificSizeImage(holder.imgIv, position, 1080, 1899);
    }

    /**
     * Binds the text fields directly from the record. The hotness text is a fixed label followed
     * by the view count. The like icon in this row toggles only on screen: nothing is sent to the
     * server or stored in the database.
     */
    private void handleUpItemData(View convertView, int position, LinearLayout multiLayout, String lastType) {
        mNormalLayout.setVisibility(View.GONE);
        multiLayout.setVisibility(View.VISIBLE);

        UpViewHolder holder = null;
        if ("1".equals(lastType)) { // 上次显示的是Up数据
            holder = (UpViewHolder) multiLayout.getTag();
        } else {// 上次不是Up，需要改变布局
            multiLayout.removeAllViews();
            View view = mInflater.inflate(R.layout.li_item_home_up, null);
            multiLayout.addView(view);
            holder = new UpViewHolder(view);
            multiLayout.setTag(holder);
        }

        handleItemClickEvent(holder.up_ll, position);
        Pager data = mDataList.get(position);
        holder.uphotdegree.setText("热度  "+data.getView());
        holder.up_intro.setText(data.getExcerpt());
        String title = data.getTitle();
        holder.titleTv.setText(title);
        holder.supportnum.setText(data.getGood());
        holder.columnname.setText(data.getColumns());
        //点赞功能：
        final ImageView upIcon = (ImageView) multiLayout.findViewById(R.id.up_support_iv);
        // The icon's tag holds the toggle state as a Boolean. Boolean.TRUE.equals returns false
        // for a null tag, so the first tap on a newly inflated icon always switches to the liked
        // drawable. The tag stays on the view when the row is reused for another record.
        upIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!Boolean.TRUE.equals(upIcon.getTag())){
                    upIcon.setImageResource(R.drawable.li_zan);
                    upIcon.setTag(Boolean.TRUE);
                }else {
                    upIcon.setImageResource(R.drawable.li_cai);
                    upIcon.setTag(Boolean.FALSE);
                }
            }
        });

    }

    /**
     * View lookups for li_item_home_up. The like icon is found again in handleUpItemData instead
     * of being read from here.
     */
    private class UpViewHolder{
        LinearLayout up_ll;
        TextView titleTv;
        TextView supportnum;
        TextView up_intro;
        TextView columnname;
        TextView uphotdegree;
        public UpViewHolder(View view){

            up_ll= (LinearLayout) view.findViewById(R.id.up_ll);
            titleTv= (TextView) view.findViewById(R.id.up_title);
            // This writes the adapter field upsupport instead of a holder field.
            upsupport= (ImageView) view.findViewById(R.id.up_support_iv);
            supportnum= (TextView) view.findViewById(R.id.up_numofsupport);
            up_intro = (TextView) view.findViewById(R.id.up_article_intro);
            columnname = (TextView) view.findViewById(R.id.up_column_name);
            uphotdegree= (TextView) view.findViewById(R.id.up_hotdegree);
        }
    }

    /**
     * Same binding and on-screen like toggle as the up row, plus a thumbnail requested at 300 by
     * 450.
     */
    private void handleTopItemData(View convertView, int position, LinearLayout multiLayout, String lastType) {
        mNormalLayout.setVisibility(View.GONE);
        multiLayout.setVisibility(View.VISIBLE);

        TopViewHolder holder = null;
        if ("7".equals(lastType)) { // 上次显示的是Top数据
            holder = (TopViewHolder) multiLayout.getTag();
        } else {// 上次不是Top，需要改变布局
            multiLayout.removeAllViews();
            View view = mInflater.inflate(R.layout.li_item_home_top, null);
            multiLayout.addView(view);
            holder = new TopViewHolder(view);
            multiLayout.setTag(holder);
        }

        handleItemClickEvent(holder.top_ll, position);
        Pager data = mDataList.get(position);


        loadSpecificSizeImage(holder.litopiv, position, 300, 450);
        holder.tophotdegree.setText("热度  "+data.getView());
        holder.top_intro.setText(data.getExcerpt());
        String title = data.getTitle();
        holder.titleTv.setText(title);
        holder.columnname.setText(data.getColumns());
        holder.supportnum.setText(data.getGood());
        //点赞功能：
        final ImageView topIcon = (ImageView) multiLayout.findViewById(R.id.top_support_iv);
        // The toggle state lives in the icon's tag. Tapping alternates between liked and unliked
        // drawables, with nothing sent or stored.
        topIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!Boolean.TRUE.equals(topIcon.getTag())){
                    topIcon.setImageResource(R.drawable.li_zan);
                    topIcon.setTag(Boolean.TRUE);
                }else {
                    topIcon.setImageResource(R.drawable.li_cai);
                    topIcon.setTag(Boolean.FALSE);
                }
            }
        });

    }

    /**
     * View lookups for li_item_home_top, kept as the multiLayout tag while the row keeps showing
     * type "7".
     */
    private class TopViewHolder{
        ImageView litopiv;
        LinearLayout top_ll;
        TextView titleTv;
        TextView supportnum;
        TextView top_intro;
        TextView columnname;
        TextView tophotdegree;
        public TopViewHolder(View view){

            litopiv =(ImageView) view.findViewById(R.id.li_top_iv);
            top_ll= (LinearLayout) view.findViewById(R.id.top_ll);
            titleTv= (TextView) view.findViewById(R.id.top_title);
            // This writes the adapter field topsupport.
            topsupport= (ImageView) view.findViewById(R.id.top_support_iv);
            supportnum= (TextView) view.findViewById(R.id.top_numofsupport);
            top_intro = (TextView) view.findViewById(R.id.top_article_intro);
            columnname = (TextView) view.findViewById(R.id.top_column_name);
            tophotdegree= (TextView) view.findViewById(R.id.top_hotdegree);
        }
    }



    /**
     * Shows the "more" area unless the record's more value is exactly "0"; a null value also shows
     * it. The area's tag holds the position, which mClickListener uses to look up the record it
     * passes to onClickMore.
     */
    private void handleHotItemData(View convertView, int position, LinearLayout multiLayout, String lastType) {
        mNormalLayout.setVisibility(View.GONE);
        multiLayout.setVisibility(View.VISIBLE);

        HotViewHolder holder = null;
        if ("6".equals(lastType)) { // 上次显示的是热门数据
            holder = (HotViewHolder) multiLayout.getTag();
        } else {// 上次不是热门，需要改变布局
            multiLayout.removeAllViews();
            View view = mInflater.inflate(R.layout.li_item_home_hot, null);
            multiLayout.addView(view);
            holder = new HotViewHolder(view);
            multiLayout.setTag(holder);
        }

        handleItemClickEvent(holder.hotRl, position);
        Pager data = mDataList.get(position);
        if ("0".equals(data.getMore())) {
            holder.moreTv.setVisibility(View.GONE);
        } else {
            holder.moreTv.setVisibility(View.VISIBLE);
        }
        holder.moreTv.setTag(position);
        holder.moreTv.setOnClickListener(mClickListener);
        holder.readCountTv.setText("热度  "+data.getView());
        holder.hot_column.setText(data.getColumns());
        String title = data.getTitle();
        holder.titleTv.setText(title);
    }


    private class HotViewHolder{
        TextView hot_column;
        TextView titleTv;
        TextView readCountTv;
        RelativeLayout moreTv;
        RelativeLayout hotRl;
        public HotViewHolder(View view){
            hot_column =(TextView) view.findViewById(R.id.hot_column);
            titleTv= (TextView) view.findViewById(R.id.hot_title);
            readCountTv= (TextView) view.findViewById(R.id.hot_hotdegree);
            moreTv = (RelativeLayout) view.findViewById(R.id.more_hot);
            hotRl = (RelativeLayout) view.findViewById(R.id.hot_rl);

        }
    }


    /**
     * Reuses the vote layout when the row last showed type "8". The vote is parsed from the
     * record's show string on every call. If the database has a record for this post id, the
     * result bars are drawn without animation; otherwise the tappable options are shown. In both
     * cases the listeners are set up afterwards.
     */
    private void handleVoteItemData(View convertView, int position, LinearLayout multiLayout, String lastType) {
        mNormalLayout.setVisibility(View.GONE);
        multiLayout.setVisibility(View.VISIBLE);

        final VoteViewHolder holder;
        if ("8".equals(lastType)) {
            holder = (VoteViewHolder) multiLayout.getTag();
        } else {
            multiLayout.removeAllViews();
            View view = mInflater.inflate(R.layout.li_item_home_vote, null);
            multiLayout.addView(view);
            holder = new VoteViewHolder(view);
            multiLayout.setTag(holder);
        }

        Pager data = mDataList.get(position);
        holder.titleTv.setText(data.getTitle());
        holder.voteHotDegree.setText("热度 " + data.getView());
        DebugUtils.d("home2 vote show: " + data.getShow());
        // An item whose show string gives no vote, or a vote with no answers, returns here. In
        // that case the option and result views are hidden and the row listener is removed.
        final Vote vote = AppUtils.convertStr2VoteData(data.getShow(), data.getId());
        DebugUtils.d("home2 vote null: " + (vote == null));

        if (vote == null || vote.getAnswer() == null || vote.getAnswer().size() < 1) {
            holder.voteOptionLl.setVisibility(View.GONE);
            holder.resultCrv.setVisibility(View.GONE);
            holder.itemView.setOnClickListener(null);
            return;
        }
        // The post id is converted from the record id and used to ask the database whether a vote
        // has already been recorded for this post.
        int postId = AppUtils.convertStrToInt(data.getId());
        boolean hasLottery = DBManager.isLotteryExistInDb(mContext, postId);
        DebugUtils.d("vote2 has vote: " + hasLottery);
        if (hasLottery) {
            // Ratios here come from the counts already stored in the vote, with no option added,
            // because no new choice is being made.
            int[] ratioArr = AppUtils.getVoteSourceRatioResult(vote.getAnswer());
            String[] nameArr = AppUtils.getVoteNameArr(vote.getAnswer());
            showVoteResultView(holder, ratioArr, nameArr, false);
        } else {
            showVoteFunctionView(holder, vote.getAnswer());
        }
        setupVoteListener(holder, position, vote, data);
    }

    /**
     * Fills the option layout from the vote's answers and hides the result view, so only the
     * options show.
     */
    private void showVoteFunctionView(VoteViewHolder holder, ArrayList<VoteOption> voteList) {
        holder.voteOptionLl.addOptionItem(voteList);
        holder.voteOptionLl.setVisibility(View.VISIBLE);
        holder.resultCrv.setVisibility(View.GONE);
    }

    private void updateCustomRatioViewData(VoteResultView crv, int[] progressArr, String[] nameArr, boolean isAnim) {
        crv.setProgressAndNameData(progressArr, nameArr, isAnim);
    }

    /**
     * An option tap with a logged-in user computes ratios that include the chosen option, animates
     * the result, and writes the vote back into the record. Without a user it only saves the
     * pieces handleShowVoteResult needs. In both cases onClickVote is called afterwards, so the
     * host can react, for example by asking for a login.
     */
    private void setupVoteListener(final VoteViewHolder holder, final int position, final Vote vote,
                                   final Pager data) {
        final ArrayList<VoteOption> voteList = vote.getAnswer();

        //解决冲突问题
        holder.voteOptionLl.setOnClickVoteOptionListener(new CustomVoteLayout.OnClickVoteOptionListener() {
            @Override
            public void onClickVoteOption(final VoteOption voteOption) {
                if (SettingManager.hasUser(mContext)) {
                    int[] ratioArr = AppUtils.getVoteRatioResult(voteList, voteOption);
                    String[] nameArr = AppUtils.getVoteNameArr(voteList);
                    showVoteResultView(holder, ratioArr, nameArr, true);
                    updateVoteResult(data, vote);
                } else {
                    mVoteTempHolder = holder;
                    mVoteTempOptionList = voteList;
                    mVoteOption = voteOption;
                    mTempPager = data;
                    mTempVote = vote;
                }
                if (mHomeItemClickListener != null) {
                    mHomeItemClickListener.onClickVote(voteOption);
                }
            }
        });

        // A tap elsewhere on the row saves the holder, options, record and vote, but not an
        // option, and then reports an ordinary item click for this position.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DebugUtils.d("vote3 adapter onclick");
                mVoteTempHolder = holder;
                mVoteTempOptionList = voteList;
                mTempPager = data;
                mTempVote = vote;
                if (mHomeItemClickListener != null) {
                    mHomeItemClickListener.onItemClick(position);
                }
            }
        });
    }

    /**
     * Wraps the vote in a one-element list and serialises it into the record's show string. The
     * next getView of this record then parses the updated vote instead of the one the server sent.
     */
    private void updateVoteResult(Pager data, Vote vote) {
        ArrayList<Vote> voteList = new ArrayList<Vote>();
        voteList.add(vote);
        String show = CommonUtils.convertObj2Str(voteList);
        data.setShow(show);
    }

    /**
     * For the host to call after the vote outcome is known, for example once the user has logged
     * in. It does nothing unless every saved piece is present and there are exactly two options.
     * The ratios are computed as if the saved option had just been chosen.
     */
    public void handleShowVoteResult(boolean isAnim) {
        if (mVoteTempHolder == null || mVoteTempOptionList == null || mVoteTempOptionList.size() != 2 || mVoteOption == null
                || mTempPager == null
                || mTempVote == null
                ) {
            return;
        }
        int[] ratioArr = AppUtils.getVoteRatioResult(mVoteTempOptionList, mVoteOption);
        String[] nameArr = AppUtils.getVoteNameArr(mVoteTempOptionList);
        showVoteResultView(mVoteTempHolder, ratioArr, nameArr, isAnim);
        updateVoteResult(mTempPager, mTempVote);
    }

    /**
     * Copies ratioArr[0] and ratioArr[1] into the counts of the two answers, then draws those same
     * numbers as the bars. For example, {30, 70} sets the left count to 30 and the right to 70 and
     * draws bars for 30 and 70. ratioArr needs at least two entries.
     */
    public void handleShowVoteResult(boolean isAnim, int[] ratioArr) {
        if (mVoteTempHolder == null || mVoteTempOptionList == null
                || mVoteTempOptionList.size() != 2
                || mTempPager == null || mTempVote == null
                || mTempVote.getAnswer() == null
                || mTempVote.getAnswer().size() != 2) {
            return;
        }
        VoteOption leftOption = mTempVote.getAnswer().get(0);
        VoteOption rightOption = mTempVote.getAnswer().get(1);
        DebugUtils.d("vote2 handleShowVoteResult origin data left: " + leftOption.getCount() + " right: " + rightOption.getCount());
        leftOption.setCount(ratioArr[0]);
        rightOption.setCount(ratioArr[1]);
        DebugUtils.d("vote2 handleShowVoteResult after data left: " + leftOption.getCount() + " right: " + rightOption.getCount());
        DebugUtils.d("vote2 handleShowVoteResult");

        String[] nameArr = AppUtils.getVoteNameArr(mVoteTempOptionList);
        showVoteResultView(mVoteTempHolder, ratioArr, nameArr, isAnim);
        updateVoteResult(mTempPager, mTempVote);
    }

    /**
     * Fades out the options with the option layout's dismiss animation before showing the result
     * view. isAnim affects only how the result bars appear.
     */
    private void showVoteResultView(VoteViewHolder holder, int[] ratioArr, String[] nameArr, boolean isAnim) {
        holder.voteOptionLl.dismissWithAnim();
        holder.resultCrv.setVisibility(View.VISIBLE);
        updateCustomRatioViewData(holder.resultCrv, ratioArr, nameArr, isAnim);
    }

    /**
     * The show string is parsed here, and parsed again inside loadMultiImg. The list from this
     * parse is the one captured by the tap listeners, so it is the one that receives screen
     * positions and is handed to the host.
     */
    private void handleMultiImgItemData(View convertView, int position, LinearLayout multiLayout, String lastType) {
        mNormalLayout.setVisibility(View.GONE);
        multiLayout.setVisibility(View.VISIBLE);
        MultiImgViewHolder holder;
        if ("3".equals(lastType)) {
            holder = (MultiImgViewHolder) multiLayout.getTag();
        } else {
            multiLayout.removeAllViews();
            View view = mInflater.inflate(R.layout.home_item_multi_img, null);
            multiLayout.addView(view);
            holder = new MultiImgViewHolder(view);
            multiLayout.setTag(holder);
        }
        handleItemClickEvent(holder.contentRl, position);
        Pager data = mDataList.get(position);
        ArrayList<UrlSize> urlSizeList = AppUtils.convertStr2UrlSizeListData(data.getShow());
        resetMultiImg(holder, position, urlSizeList);
        loadMultiImg(holder, position);
        setTitleReadCountAuthorData(holder.titleTv, holder.readCountTv, holder.authorTv, data, position);
    }

    /**
     * Screen positions are measured at tap time rather than at bind time, because they change as
     * the list scrolls. The tapped slot's index, 0 to 5, is passed to onClickImageDetail along
     * with the list.
     */
    private void setupShowMultiImageDetailListener(ImageView iv, final int position, final MultiImgViewHolder holder
            , final ArrayList<UrlSize> urlList) {
        iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadMultiImagePositionAndSize(holder, urlList);
                if (mHomeItemClickListener != null) {
                    mHomeItemClickListener.onClickImageDetail(urlList, position);
                }
            }
        });
    }

    /**
     * Updates one UrlSize for each shown slot, at most six. Extra entries are left untouched. For
     * example, four URLs update the entries for the first four image views.
     */
    private void loadMultiImagePositionAndSize(MultiImgViewHolder holder, ArrayList<UrlSize> urlList) {
        if (urlList == null) {
            return;
        }
        int size = urlList.size();
        DebugUtils.d("show2 loadImagePositionAndSize size: " + size);
        if (size > 0) {
            updateUrlSize(urlList.get(0), holder.firstIv);
        }
        if (size > 1) {
            updateUrlSize(urlList.get(1), holder.secondIv);
        }
        if (size > 2) {
            updateUrlSize(urlList.get(2), holder.thirdIv);
        }
        if (size > 3) {
            updateUrlSize(urlList.get(3), holder.fourthIv);
        }
        if (size > 4) {
            updateUrlSize(urlList.get(4), holder.fiveIv);
        }
        if (size > 5) {
            updateUrlSize(urlList.get(5), holder.sixIv);
        }
    }


    /**
     * Binds the invite card's title, time and optional excerpt, then, if the show string parses
     * into a card, its header, logo, bar colour and images. An avatar URL switches the header to
     * the avatar plus name with a larger top margin on the content; without it, the backup name
     * view is used with the normal title margin.
     */
    private void handleInviteCardItemData(View convertView, int position, LinearLayout multiLayout, String lastType) {
        mNormalLayout.setVisibility(View.GONE);
        multiLayout.setVisibility(View.VISIBLE);

        CardViewHolder holder;
        if ("4".equals(lastType)) {
            holder = (CardViewHolder) multiLayout.getTag();
        } else {
            multiLayout.removeAllViews();
            View view = mInflater.inflate(R.layout.home_item_card, null);
            multiLayout.addView(view);
            holder = new CardViewHolder(view);
            multiLayout.setTag(holder);
        }
        handleItemClickEvent(holder.contentRl, position);

        Pager data = mDataList.get(position);
        holder.contentTv.setText(data.getTitle());
        holder.timeTv.setText(data.getUpdate_time());
        if (TextUtils.isEmpty(data.getExcerpt())) {
            holder.secondContentTv.setVisibility(View.GONE);
        } else {
            holder.secondContentTv.setVisibility(View.VISIBLE);
            holder.secondContentTv.setText(data.getExcerpt());
        }

        final InviteCard card = AppUtils.convertStr2InviteCardData(data.getShow());
        DebugUtils.d("inv2 card position: " + position + " data.getShow(): " + data.getShow());
        if (card != null) {
            boolean isHeaderUrlValid = false;
            if (!TextUtils.isEmpty(card.getLeft_top()) && card.getLeft_top().contains("http://")) {
                isHeaderUrlValid = true;
            }
            DebugUtils.d("inv2 isHeaderUrlValid: " + isHeaderUrlValid + " card.getLeft_top(): " + card.getLeft_top());
            // The cast needs the content text view to sit directly inside a LinearLayout;
            // otherwise it throws ClassCastException.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.contentTv.getLayoutParams();
            if (isHeaderUrlValid) {
                holder.avatarIv.setImageUrl(card.getLeft_top(), mImageLoader);
                holder.avatarIv.setVisibility(View.VISIBLE);
                holder.nameBakTv.setVisibility(View.GONE);
                holder.nameTv.setVisibility(View.VISIBLE);
                holder.nameTv.setText(card.getMiddle_top());

                // The margin is set on every call because a recycled row keeps whatever margin the
                // previous card needed.
                int marginTop = (int) mContext.getResources().getDimension(R.dimen.home_item_inv_content_mar_top_when_has_icon);
                params.setMargins(params.leftMargin, marginTop, params.rightMargin, params.bottomMargin);
                holder.contentTv.setLayoutParams(params);
            } else {
                holder.avatarIv.setVisibility(View.GONE);
                holder.nameTv.setVisibility(View.GONE);
                holder.nameBakTv.setVisibility(View.VISIBLE);
                holder.nameBakTv.setText(card.getMiddle_top());

                int marginTop = (int) mContext.getResources().getDimension(R.dimen.home_item_title_margin_top);
                params.setMargins(params.leftMargin, marginTop, params.rightMargin, params.bottomMargin);
                holder.contentTv.setLayoutParams(params);
            }

            String rightUrl = card.getRight_top();
            DebugUtils.d("inv2 rightUrl: " + rightUrl);
            DebugUtils.d("inv2 --------------------");
            // INVISIBLE rather than GONE, so the title bar keeps the logo's space and its layout
            // does not shift.
            if (TextUtils.isEmpty(rightUrl)) {
                holder.logoIv.setVisibility(View.INVISIBLE);
            } else {
                holder.logoIv.setVisibility(View.VISIBLE);
                loadImage(holder.logoIv, card.getRight_top(), position);
            }

            String bgColor = card.getBgcolor();
            // convertRGB2ColorArr must return at least three values, used as red, green and blue.
            int[] colorArr = AppUtils.convertRGB2ColorArr(bgColor);
            holder.titleBarView.setBackgroundColor(Color.rgb(colorArr[0], colorArr[1], colorArr[2]));

            holder.timeTv.setText(data.getUpdate_time());
            ArrayList<UrlSize> urlList = AppUtils.getUrlListFromInviteCard(card);
            // Counts positions in the image list passed to the host. This counting, like
            // loadInviteImagePositionAndSize, puts the big image first. For example, with a big
            // image and three small images, the big one is index 0 and the small ones are 1 to 3;
            // without a big image the small ones start at 0.
            int imageIndex = 0;
            String url = card.getBig_image();
            if (!TextUtils.isEmpty(url)) {
                holder.bigIv.setVisibility(View.VISIBLE);

                loadSpecificSizeImage(holder.bigIv, card.getBig_image(), 1080, 1899, position);
                setShowImageDetailListener(holder, holder.bigIv, urlList, imageIndex, card);
                imageIndex++;
            } else {
                holder.bigIv.setVisibility(View.GONE);
            }
            resetInviteCardSmallImg(holder, card, urlList, imageIndex);
            loadInviteCardSmallImg(holder, card, position);
        }
    }

    /**
     * The position argument is the index into the image list, not the list row. Nothing is
     * attached when the list is null or empty. On tap, the screen positions of all of the card's
     * images are measured before the host is called.
     */
    private void setShowImageDetailListener(final CardViewHolder holder, ImageView iv, final ArrayList<UrlSize> urlList, final int position, final InviteCard card) {
        if (urlList == null || urlList.size() < 1) {
            return;
        }
        iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DebugUtils.d("show2 position: " + position);
                loadInviteImagePositionAndSize(holder, urlList, card);
                if (mHomeItemClickListener != null) {
                    mHomeItemClickListener.onClickImageDetail(urlList, position);
                }
            }
        });
    }

    /**
     * Walks the image list in the same order used when it was built: the big image first if
     * present, then one entry for each small image. For example, a big image plus two small ones
     * updates entry 0 from the big view and entries 1 and 2 from the first and second views. Only
     * 1 to 4 small images are measured.
     */
    private void loadInviteImagePositionAndSize(CardViewHolder holder, ArrayList<UrlSize> urlList, InviteCard card) {
        if (card == null || urlList == null) {
            return;
        }
        int index = 0;
        if (!TextUtils.isEmpty(card.getBig_image())) {
            updateUrlSize(urlList.get(index), holder.bigIv);
            index++;
        }
        if (card.getImages() == null) {
            return;
        }

        int size = card.getImages().size();
        DebugUtils.d("show2 loadImagePositionAndSize size: " + size);
        if (size == 1) {
            updateUrlSize(urlList.get(index), holder.firstIv);
        } else if (size == 2) {
            updateUrlSize(urlList.get(index), holder.firstIv);
            index++;
            updateUrlSize(urlList.get(index), holder.secondIv);
        } else if (size == 3) {
            updateUrlSize(urlList.get(index), holder.firstIv);
            index++;
            updateUrlSize(urlList.get(index), holder.secondIv);
            index++;
            updateUrlSize(urlList.get(index), holder.thirdIv);
        } else if (size == 4) {
            DebugUtils.d("show2 loadImagePositionAndSize index: " + index);
            updateUrlSize(urlList.get(index), holder.firstIv);
            index++;
            updateUrlSize(urlList.get(index), holder.secondIv);
            index++;
            updateUrlSize(urlList.get(index), holder.thirdIv);
            index++;
            updateUrlSize(urlList.get(index), holder.forthIv);
        }
    }

    /**
     * Changes the given entry in place, writing the view's on-screen x and y, its current width
     * and height, and an isAnim flag of 1. Because the host receives the same list object, it sees
     * these values. A view that has not been laid out reports a width and height of 0.
     */
    private void updateUrlSize(UrlSize urlSize, ImageView iv) {
        int[] location = new int[2];
        iv.getLocationOnScreen(location);
        urlSize.setLocationX(location[0]);
        urlSize.setLocationY(location[1]);
        urlSize.setWidth(iv.getWidth());
        urlSize.setHeight(iv.getHeight());
        urlSize.setIsAnim(1);
    }

    /**
     * Hides the small-image strip when the card has no images. Otherwise it attaches detail
     * listeners to up to four slots, numbering them on from imageIndex. imageIndex is a copy, so
     * the caller's counter is not changed.
     */
    private void resetInviteCardSmallImg(CardViewHolder holder, InviteCard card, final ArrayList<UrlSize> urlList, int imageIndex) {
        ArrayList<String> imgList = card.getImages();
        if (imgList == null || imgList.size() < 1) {
            holder.smallImgLl.setVisibility(View.GONE);
        } else {
            if (holder.smallImgLl.getVisibility() != View.VISIBLE) {
                holder.smallImgLl.setVisibility(View.VISIBLE);
            }
            int size = imgList.size();
            setShowImageDetailListener(holder, holder.firstIv, urlList, imageIndex, card);
            imageIndex++;
            if (size > 1) {
                setShowImageDetailListener(holder, holder.secondIv, urlList, imageIndex, card);
                imageIndex++;
            }
            if (size > 2) {
                setShowImageDetailListener(holder, holder.thirdIv, urlList, imageIndex, card);
                imageIndex++;
            }
            if (size > 3) {
                setShowImageDetailListener(holder, holder.forthIv, urlList, imageIndex, card);
                imageIndex++;
            }
        }
    }

    /**
     * Shows up to four small image views and loads each at the default 750 by 500 size. The first
     * slot is filled only when the list has at least one entry.
     */
    private void loadInviteCardSmallImg(CardViewHolder holder, InviteCard card, int position) {
        if (card == null) {
            return;
        }
        ArrayList<String> imgList = card.getImages();
        DebugUtils.d("img2 invite position: " + position + " imgList null: " + (imgList == null));
        if (imgList == null || imgList.size() < 1) {
            return;
        }
        int size = imgList.size();
        DebugUtils.d("img2 invite position: " + position + " size: " + size);
        holder.firstIv.setVisibility(View.VISIBLE);
        loadImageByDefaultSize(holder.firstIv, imgList.get(0), position);
        if (size > 1) {
            holder.secondIv.setVisibility(View.VISIBLE);
            loadImageByDefaultSize(holder.secondIv, imgList.get(1), position);
        }
        if (size > 2) {
            holder.thirdIv.setVisibility(View.VISIBLE);
            loadImageByDefaultSize(holder.thirdIv, imgList.get(2), position);
        }
        if (size > 3) {
            holder.forthIv.setVisibility(View.VISIBLE);
            loadImageByDefaultSize(holder.forthIv, imgList.get(3), position);
        }
    }


    private void handleBigImageItemData(View convertView, int position, LinearLayout multiLayout, String lastType) {
        mNormalLayout.setVisibility(View.GONE);
        multiLayout.setVisibility(View.VISIBLE);
        BigImageViewHolder holder;
        if ("2".equals(lastType)) {
            holder = (BigImageViewHolder) multiLayout.getTag();
        } else {
            multiLayout.removeAllViews();
            View view = mInflater.inflate(R.layout.home_item_extenal_link, null);
            multiLayout.addView(view);
            holder = new BigImageViewHolder(view);
            multiLayout.setTag(holder);
        }
        handleItemClickEvent(holder.contentRl, position);
        Pager data = mDataList.get(position);
        loadSpecificSizeImage(holder.imgIv, position, 1080, 1899);
        holder.contentTv.setText(data.getExcerpt());
        setTitleReadCountAuthorData(holder.titleTv, holder.readCountTv, holder.sourceTv, data, position);
    }

    private class BigImageViewHolder {
        TextView titleTv;
        ImageView imgIv;
        TextView contentTv;
        TextView sourceTv;
        TextView readCountTv;
        RelativeLayout contentRl;

        public BigImageViewHolder(View view) {
            titleTv = (TextView) view.findViewById(R.id.title_tv);
            imgIv = (ImageView) view.findViewById(R.id.index_ivn);
            contentTv = (TextView) view.findViewById(R.id.content_tv);
            sourceTv = (TextView) view.findViewById(R.id.source_tv);
            readCountTv = (TextView) view.findViewById(R.id.read_count_tv);
            contentRl = (RelativeLayout) view.findViewById(R.id.content_rl);
        }
    }

    /**
     * Parses the show string again and loads up to six images at 750 by 500. It returns early when
     * there are no URLs, so an empty list loads nothing.
     */
    private void loadMultiImg(MultiImgViewHolder holder, int position) {
        Pager data = mDataList.get(position);
        ArrayList<UrlSize> urlSizeList = AppUtils.convertStr2UrlSizeListData(data.getShow());
        if (urlSizeList == null || urlSizeList.size() < 1) {
            return;
        }
        int size = urlSizeList.size();
        loadImageByDefaultSize(holder.firstIv, urlSizeList.get(0).getUrl(), position);
        if (size > 1) {
            loadImageByDefaultSize(holder.secondIv, urlSizeList.get(1).getUrl(), position);
        }
        if (size > 2) {
            loadImageByDefaultSize(holder.thirdIv, urlSizeList.get(2).getUrl(), position);
        }
        if (size > 3) {
            loadImageByDefaultSize(holder.fourthIv, urlSizeList.get(3).getUrl(), position);
        }
        if (size > 4) {
            loadImageByDefaultSize(holder.fiveIv, urlSizeList.get(4).getUrl(), position);
        }
        if (size > 5) {
            loadImageByDefaultSize(holder.sixIv, urlSizeList.get(5).getUrl(), position);
        }
    }

    /**
     * Attaches tap listeners to as many slots as there are URLs, up to six, passing fixed slot
     * indexes 0 to 5.
     */
    private void resetMultiImg(MultiImgViewHolder holder, int position, ArrayList<UrlSize> urlSizeList) {
        if (urlSizeList == null || urlSizeList.size() < 1) {
            return;
        }
        int size = urlSizeList.size();
        setupShowMultiImageDetailListener(holder.firstIv, 0, holder, urlSizeList);
        if (size > 1) {
            setupShowMultiImageDetailListener(holder.secondIv, 1, holder, urlSizeList);
        }
        if (size > 2) {
            setupShowMultiImageDetailListener(holder.thirdIv, 2, holder, urlSizeList);
        }
        if (size > 3) {
            setupShowMultiImageDetailListener(holder.fourthIv, 3, holder, urlSizeList);
        }
        if (size > 4) {
            setupShowMultiImageDetailListener(holder.fiveIv, 4, holder, urlSizeList);
        }
        if (size > 5) {
            setupShowMultiImageDetailListener(holder.sixIv, 5, holder, urlSizeList);
        }
    }
    /**
     * View lookups for home_item_multi_img: six image slots plus the shared title, author and
     * count fields.
     */
    class MultiImgViewHolder {
        ImageView firstIv, secondIv, thirdIv, fourthIv, fiveIv, sixIv;
        RelativeLayout contentRl;

        TextView titleTv;
        TextView authorTv;
        TextView readCountTv;

        public MultiImgViewHolder(View view) {
            firstIv = (ImageView) view.findViewById(R.id.first_img_iv);
            secondIv = (ImageView) view.findViewById(R.id.second_img_iv);
            thirdIv = (ImageView) view.findViewById(R.id.third_img_iv);
            fourthIv = (ImageView) view.findViewById(R.id.fourth_img_iv);
            fiveIv = (ImageView) view.findViewById(R.id.five_img_iv);
            sixIv = (ImageView) view.findViewById(R.id.six_img_iv);
            contentRl = (RelativeLayout) view.findViewById(R.id.content_rl);

            titleTv = (TextView) view.findViewById(R.id.article_item_title_tv);
            authorTv = (TextView) view.findViewById(R.id.article_item_author_tv);
            readCountTv = (TextView) view.findViewById(R.id.article_item_read_count_tv);
        }
    }

    /**
     * Reuses the quiz layout when the row last showed type "9". It uses the same like-count and
     * like-button logic as the other counted rows, then a thumbnail at 1080 by 1899.
     */
    private void handleQuizItemData(View convertView, int position, LinearLayout multiLayout, String lastType) {
        mNormalLayout.setVisibility(View.GONE);
        multiLayout.setVisibility(View.VISIBLE);
        QuizViewHolder holder = null;
        if ("9".equals(lastType)) {
            holder = (QuizViewHolder) multiLayout.getTag();
        } else {
            multiLayout.removeAllViews();
            View view = mInflater.inflate(R.layout.li_item_home_quiz, null);
            multiLayout.addView(view);
            holder = new QuizViewHolder(view);
            multiLayout.setTag(holder);
        }
        handleItemClickEvent(holder.contentRl, position);
        Pager data = mDataList.get(position);
        boolean isZaned = false;
        if (isLikeIt(data)) {
            holder.iv_support.setImageResource(R.drawable.li_zan);
            isZaned = true;
        } else {
            holder.iv_support.setImageResource(R.drawable.li_cai);
            isZaned = false;
        }
        int zannum = 0;
        if (isHasLikeNum(data)) {
            List<SimpleLikedNumRecord> paperList = DBManager.getLikedNumRecordDataList(mContext);
            SimpleLikedNumRecord paper = DBManager.findLikedNumById(paperList, Integer.parseInt(data.getId()), 12);
            zannum=paper.getNum();
            holder.tv_numofsupport.setText("" + paper.getNum());
        } else {
            if (data.getGood() != null) {
                zannum=Integer.parseInt(data.getGood());
                holder.tv_numofsupport.setText(data.getGood());
            }
        }
        handleItemZanedEvent(data, holder.tv_numofsupport, zannum, isZaned, holder.iv_support, position);
        loadSpecificSizeImage(holder.imgIv, position, 1080, 1899);
        setTitleReadCountAuthorData(holder.titleTv, holder.readCountTv, holder.authorTv, data, position);
    }

    private class QuizViewHolder {
        ImageView imgIv;
        TextView titleTv;
        TextView authorTv;
        TextView tv_numofsupport;
        ImageView iv_support;
        TextView readCountTv;
        LinearLayout contentRl;

        public QuizViewHolder(View view) {
            imgIv = (ImageView) view.findViewById(R.id.li_item_quiz_iv);
            titleTv = (TextView) view.findViewById(R.id.image_nomal_title);
            authorTv = (TextView) view.findViewById(R.id.image_top_column_name);
            tv_numofsupport = (TextView) view.findViewById(R.id.image_numofsupport);
            iv_support = (ImageView) view.findViewById(R.id.image_support_iv);
            readCountTv = (TextView) view.findViewById(R.id.image_top_hotdegree);
            contentRl = (LinearLayout) view.findViewById(R.id.li_quiz_container);
        }
    }

    /**
     * Shows the fixed article layout and empties the container. The holder is stored on the
     * container's tag, which survives removeAllViews. It is reused only when that tag is already a
     * ViewHolder, meaning this row showed an article last; any other type will have replaced the
     * tag, so a new holder is built from mNormalLayout.
     */
    private void handleArticleItemData(View convertView, int position, LinearLayout multiLayout, String lastType) {
        mNormalLayout.setVisibility(View.VISIBLE);
        multiLayout.setVisibility(View.GONE);
        multiLayout.removeAllViews();

        ViewHolder holder = null;
        if (multiLayout.getTag() instanceof ViewHolder) {
            holder = (ViewHolder) multiLayout.getTag();
        } else {
            holder = new ViewHolder(mNormalLayout);
            multiLayout.setTag(holder);
        }

        Pager data = mDataList.get(position);
        boolean isZaned = false;
        if (isLikeIt(data)) {
            holder.normalsupport.setImageResource(R.drawable.li_zan);
            isZaned = true;
        } else {
            holder.normalsupport.setImageResource(R.drawable.li_cai);
            isZaned = false;
        }
        int zannum = 0;
        if (isHasLikeNum(data)) {
            List<SimpleLikedNumRecord> paperList = DBManager.getLikedNumRecordDataList(mContext);
            SimpleLikedNumRecord paper = DBManager.findLikedNumById(paperList, Integer.parseInt(data.getId()), 12);
            zannum = paper.getNum();
            holder.supportnum.setText("" + paper.getNum());
        } else {
            // As in the quiz, no-image and video rows, a null getGood is skipped here, leaving
            // zannum at 0. The text view keeps whatever the recycled view showed before.
            if(data.getGood() != null) {
                zannum = Integer.parseInt(data.getGood());
                holder.supportnum.setText(data.getGood());
            }
        }
        // Click and like listeners are reattached on every call because the recycled views would
        // otherwise still point at the previous record's position and values.
        handleItemClickEvent(holder.contentRl, position);
        handleItemZanedEvent(data, holder.supportnum, zannum, isZaned, holder.normalsupport, position);
        // The article thumbnail is requested at the default 750 by 500.
        loadImageByDefaultSize(holder.imgIv, position);
        setTitleReadCountAuthorData(holder.titleTv, holder.readCountTv, holder.authorTv, data, position);
    }

    /**
     * View lookups inside the fixed article layout, used only by handleArticleItemData.
     */
    private class ViewHolder {
        ImageView normalsupport;
        TextView titleTv;
        TextView authorTv;
        TextView readCountTv;
        ImageView imgIv;
        TextView supportnum;
        RelativeLayout contentRl;

        public ViewHolder(View view) {
            normalsupport = (ImageView) view.findViewById(R.id.normal_image_support_iv);
            titleTv = (TextView) view.findViewById(R.id.article_item_title_tv);
            authorTv = (TextView) view.findViewById(R.id.article_item_author_tv);
            readCountTv = (TextView) view.findViewById(R.id.article_item_read_count_tv);
            imgIv = (ImageView) view.findViewById(R.id.article_item_img_iv);
            supportnum = (TextView) view.findViewById(R.id.image_numofsupport);
            contentRl = (RelativeLayout) view.findViewById(R.id.content_rl);
        }
    }

    /**
     * Returns false for any logged-out user. Otherwise it asks the database whether a like count
     * is stored for the record id. A non-numeric id prints a stack trace and is looked up as 0.
     */
    private boolean isHasLikeNum(Pager data) {
        int id = 0;
        try {
            id = Integer.valueOf(data.getId());
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        if (!SettingManager.hasUser(mContext)) {
            return false;
        } else {
            return DBManager.isRecodeLikedNumById(mContext, id);
        }
    }

    /**
     * Every row shares one listener and tells it apart by the position stored in the view's tag. A
     * null view is skipped.
     */
    private void handleItemClickEvent(View view, int pos) {
        if (view != null) {
            view.setTag(pos);
            view.setOnClickListener(mItemClickEventListener);
        }
    }

    /**
     * Marks the view selected so its pressed look stays, then posts message 502 to clear it 500 ms
     * later. The tag must hold an Integer position, which handleItemClickEvent sets.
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
     * Message 502 carries the view itself as obj, so the Handler knows which view to deselect.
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

    /**
     * Fills the three shared text fields the same way for every row type that uses them.
     */
    private void setTitleReadCountAuthorData(TextView titleTv, TextView countTv, TextView authorTv, Pager data, int position) {
        setTitleData(titleTv, data, position);
        setReadCountData(countTv, data, position);
        setAuthorData(authorTv, data, position);
    }

    private void setTitleData(TextView titleTv, Pager data, int position) {
        String summary = data.getTitle();
        titleTv.setText(summary);
    }

    private void setReadCountData(TextView countTv, Pager data, int position) {
        // The view count is added after a fixed label; Java string joining shows a null count as
        // the text "null".
        countTv.setText("热度  "+data.getView());
    }

    /**
     * The author field shows the record's column name. The model and author values are only
     * logged.
     */
    private void setAuthorData(TextView authorTv, Pager data, int position) {
        DebugUtils.d("image2 position: " + position + " mode: " + data.getModel() + " author: " + data.getAuthor());
        authorTv.setText(data.getColumns());
    }

    private void setHaImageView(ImageView tagImageView, int position) {
        String articleType = getItem(position).getFace();

        try {
            int index = articleTypeArray.indexOf(articleType);
            if (index == -1) {
                index = 0;
            }
            tagImageView.setImageResource(Constants.articleTypeRes[index]);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Both overloads request the default 750 by 500 size. This one reads the thumbnail from the
     * record at the given position.
     */
    private void loadImageByDefaultSize(ImageView imageView, int position) {
        loadSpecificSizeImage(imageView, position, WIDTH_DEFALUT, HEIGHT_DEFALUT);
    }

    private void loadImageByDefaultSize(ImageView imageView, String thumbnail, int position) {
        loadSpecificSizeImage(imageView, thumbnail, WIDTH_DEFALUT, HEIGHT_DEFALUT, position);
    }

    /**
     * A thumbnail that is empty or contains the text "null" counts as missing. In that case the
     * earlier image is cleared and the background colour shows.
     */
    private void loadSpecificSizeImage(ImageView imageView, int position, int width, int height) {
        if (imageView == null) {
            return;
        }
        // The position overload also treats a thumbnail containing the text "null" as missing.
        String thumbnail = mDataList.get(position).getThumbnail();
        if (TextUtils.isEmpty(thumbnail) || thumbnail.contains("null")) {
            int defalultId = R.color.firstpager_no_image;
            // Glide.clear cancels any load still bound to the view, so a slower request for an
            // earlier record cannot finish after the placeholder colour has been set.
            Glide.clear(imageView);
            imageView.setImageDrawable(null);
            imageView.setBackgroundResource(defalultId);
        } else {
            loadSpecificSizeImage(imageView, thumbnail, width, height, position);
        }
    }

    /**
     * Unlike the position overload, this one does not check for the text "null". An empty
     * thumbnail sets the placeholder colour resource as the image; any other thumbnail is turned
     * into a sized URL and loaded.
     */
    private void loadSpecificSizeImage(ImageView imageView, String thumbnail, int width, int height, int position) {
        if (imageView == null) {
            return;
        }
        if (TextUtils.isEmpty(thumbnail)) {
            int defalultId = R.color.firstpager_no_image;
            imageView.setImageResource(defalultId);
        } else {
            String url = getTargetUrl(thumbnail, width, height);
            loadImage(imageView, url, position);
        }
    }

    /**
     * Thumbnails ending in ".gif" go through the GIF thumbnail builder, and all others through the
     * normal one, with the requested width and height. A null thumbnail is returned as null.
     */
    private String getTargetUrl(String thumbnail, int width, int height) {
        if (thumbnail != null) {
            if (thumbnail.endsWith(".gif")) {
                thumbnail = WezeitAPI.getThumnailGif(thumbnail, width, height);
            } else {
                thumbnail = WezeitAPI.getThumnail(thumbnail, width, height);
            }
        }
        return thumbnail;
    }

    /**
     * Loads only URLs that isImageUrlValid accepts. Any other URL leaves the view showing whatever
     * it had, and nothing is cleared here. Valid images are centre-cropped and cross-faded in.
     */
    private void loadImage(ImageView imageView, String url, int position) {
        DebugUtils.d("img2 loadImage position: " + position + " thumbnail: " + url);
        if (CommonUtils.isImageUrlValid(url)) {
            Glide.with(mContext).load(url).centerCrop()
                    .crossFade().into(imageView);
        }
    }

    /**
     * A larger first visible position than last time is reported as PULL_UP and a smaller one as
     * PULL_DOWN; an equal one reports nothing. The new value is stored in every case. For example,
     * going from 3 to 5 reports PULL_UP.
     */
    private void hanleSlideDirection(int firstIndex) {
        if (mLastFirstIndex != firstIndex) {
            if (firstIndex > mLastFirstIndex) {
                DebugUtils.d("ada2 result down");
                if (mScrollDirectionListener != null) {
                    mScrollDirectionListener.onScrollDirection(OnScrollDirectionListener.Direction.PULL_UP);
                }
            } else if (firstIndex < mLastFirstIndex) {
                DebugUtils.d("ada2 result up");
                if (mScrollDirectionListener != null) {
                    mScrollDirectionListener.onScrollDirection(OnScrollDirectionListener.Direction.PULL_DOWN);
                }
            }
        }
        mLastFirstIndex = firstIndex;
    }

    public void setOnScrollDirectionListener(OnScrollDirectionListener listener) {
        mScrollDirectionListener = listener;
    }

    /**
     * Nothing is done when the scroll state changes; all the work happens in onScroll, which runs
     * for each scroll step.
     */
    AbsListView.OnScrollListener mScrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            switch (scrollState) {
                case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                    break;
                case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                    break;
            }
        }

        // Reports the direction first, then checks whether the playing video has left the screen,
        // then stores the first visible position.
        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                             int totalItemCount) {
            hanleSlideDirection(firstVisibleItem);
            handleScroll(firstVisibleItem);
            mStartIndex = firstVisibleItem;
            if (visibleItemCount > 2) {
                mVisibleCount = visibleItemCount;
            }
        }
    };


    private final int WIDTH_BIG = 1080;
    private final int HEIGHT_BIG = 1899;

    /**
     * Converts the list position to a data index by removing mHeaderCount and clamping at 0, and
     * takes the row just above it as previousIndex (the same row at the top). The video is
     * destroyed when the playing row is above that row or past the last visible position and the
     * player is not idle. For example, with mHeaderCount 1 and first visible 6, previousIndex is
     * 4, so a video at index 3 is destroyed.
     */
    private void handleScroll(int firstVisibleItem) {
        firstVisibleItem = firstVisibleItem - mHeaderCount;
        firstVisibleItem = firstVisibleItem < 0 ? 0 : firstVisibleItem;
        int previousIndex = firstVisibleItem - 1;
        previousIndex = previousIndex >= 0 ? previousIndex : firstVisibleItem;

        if ((currentIndex < previousIndex || currentIndex > mListView.getRefreshableView().getLastVisiblePosition())
                && !isInIdleState() ) {
            destroyVideo();
        }
    }

    /**
     * Saves the playback position in playPosition, stops and hides the player, clears currentIndex
     * and marks the state DESTROY. On the last video row it then shows the control bar and hides
     * the share panel. It does nothing before any video has been prepared.
     */
    public void destroyVideo() {
        if (mVideoView != null) {
            mVideoView.setBackgroundColor(R.color.black);
            playPosition = mVideoView.getCurrentPosition();
            mVideoView.stopPlayback();
            mVideoView.setMediaController(null);
            currentIndex = -1;
            mVideoView.setVisibility(View.GONE);
            mPlayState = PlayState.DESTROY;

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
     * Same stop as destroyVideo, but it keeps playPosition as it is and leaves the last video
     * row's controls alone. Audio taps use it before starting music.
     */
    public void destroyVideo2() {
        if (mVideoView != null) {
            mVideoView.setBackgroundColor(R.color.black);
            mVideoView.stopPlayback();
            mVideoView.setMediaController(null);
            currentIndex = -1;
            mVideoView.setVisibility(View.GONE);
            mPlayState = PlayState.DESTROY;
        }
    }


    /**
     * For the host to reset the last video row's controls to their initial look. It does not
     * change mPlayState.
     */
    public void initCurVideoState() {
        if (mVideoViewHolder != null) {
            initVideoState(mVideoViewHolder);
        }
    }

    public void setOnClickMoreListener(OnClickMoreListener listener) {
        mClickMoreListener = listener;
    }

    /**
     * Each show*State method sets mPlayState together with the matching views, so the state and
     * the display change together. Playing also schedules the control bar to hide after 4 s.
     */
    private void showPlayingState(VideoViewHolder holder) {
        mPlayState = PlayState.PLAYING;
        holder.pb.setVisibility(View.GONE);
        holder.imgIv.setVisibility(View.INVISIBLE);
        holder.seekBar.setVisibility(View.VISIBLE);
        holder.shareIv.setVisibility(View.VISIBLE);
        holder.playPauseIb.setImageResource(R.drawable.mediacontroller_pause);
        sendDismissVideoControlBarDelay(holder);
    }

    /**
     * Cancels any pending hide (message 501), so the control bar stays visible for as long as the
     * video is paused.
     */
    private void showPauseState(VideoViewHolder holder) {
        mPlayState = PlayState.PAUSE;
        holder.pb.setVisibility(View.GONE);
        holder.imgIv.setVisibility(View.INVISIBLE);
        holder.seekBar.setVisibility(View.VISIBLE);
        holder.shareIv.setVisibility(View.VISIBLE);
        holder.playPauseIb.setImageResource(R.drawable.mediacontroller_play);
        holder.mediaControl.setVisibility(View.VISIBLE);
        mHandler.removeMessages(501);
    }

    /**
     * Shows the spinner and hides the centre play symbol while the player loads. The pause icon is
     * set in advance, because onPrepared starts playback without another tap.
     */
    private void showPreparePlayState(VideoViewHolder holder) {
        mPlayState = PlayState.PREPARE;
        holder.pb.setVisibility(View.VISIBLE);
        holder.imgIv.setVisibility(View.INVISIBLE);
        holder.seekBar.setVisibility(View.VISIBLE);
        holder.shareIv.setVisibility(View.VISIBLE);
        holder.playPauseIb.setImageResource(R.drawable.mediacontroller_pause);
        holder.playSymbolIv.setVisibility(View.INVISIBLE);
    }

    /**
     * Shows the thumbnail again, hides the seek bar, share icon and share panel, and cancels any
     * pending hide so the bar stays visible with a play icon.
     */
    private void showPlayDoneState(VideoViewHolder holder) {
        mPlayState = PlayState.DONE;
        holder.pb.setVisibility(View.GONE);
        holder.imgIv.setVisibility(View.VISIBLE);
        holder.seekBar.setVisibility(View.INVISIBLE);
        holder.shareIv.setVisibility(View.INVISIBLE);
        holder.mediaControl.setVisibility(View.VISIBLE);
        holder.shareRl.setVisibility(View.GONE);
        holder.playPauseIb.setImageResource(R.drawable.mediacontroller_play);
        mHandler.removeMessages(501);
    }

    /**
     * Resets only the views, not mPlayState, because it runs for every video row that is not the
     * current one. That includes rows drawn while another row is playing.
     */
    private void initVideoState(VideoViewHolder holder) {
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
     * Connects the controller and the video view to each other, then gives the video view focus.
     */
    private void initVideoView(final VideoViewHolder holder, final VideoView videoView) {
        videoView.setMediaController(holder.mediaControl);
        holder.mediaControl.setMediaPlayer(videoView);
        videoView.requestFocus();
    }

    private void setupVideoViewListener(final VideoView videoView, final VideoViewHolder holder, final int position) {
        // On completion the player is reset, rewound and stopped, and the row is shown as done.
        // currentIndex is then cleared, and notifyDataSetChanged redraws the rows, so this one
        // returns to its initial look.
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (videoView != null) {
                    if (mp != null) {
                        mp.reset();
                    }
                    videoView.seekTo(0);
                    videoView.stopPlayback();

                    showPlayDoneState(holder);
                    currentIndex = -1;
                    notifyDataSetChanged();
                }
            }
        });

        // Starts playback once the player is ready and shows the controls. Message 500, 300 ms
        // later, clears the video view's background so the picture shows. Playback starts on
        // mVideoView, the view most recently assigned, not on the videoView argument.
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mVideoView.start();
                showPlayingState(holder);
                holder.mediaControl.show();
                mHandler.sendEmptyMessageDelayed(500, 300);
                sendDismissVideoControlBarDelay(holder);
            }
        });

        ((WylVideoView) videoView).setOnGestureListener(new WylVideoView.OnGestureListener() {
            // A single tap shows the control bar when it is hidden and hides it when it is shown.
            // A double tap acts like the play or pause button.
            @Override
            public void onSingleTapConfirmed() {
                boolean isShow = holder.mediaControl.getVisibility() == View.VISIBLE;
                showVideoControlBar(holder, !isShow);
            }

            @Override
            public void onDoubleTap() {
                DebugUtils.d("double3 onDoubleTap");
                handleStartPlayVideo(position, holder);
            }
        });

        holder.videoRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean isShow = holder.mediaControl.getVisibility() == View.VISIBLE;
                showVideoControlBar(holder, !isShow);
            }
        });

        // Dragging the seek bar cancels the pending hide, and letting go schedules a new one, so
        // the bar does not disappear while the user is seeking.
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
        DebugUtils.d("video2 setupVideoViewListener when click play video");
    }

    /**
     * Cancels any pending hide and makes the bar visible so the animation can be seen. It then
     * slides the bar 100 pixels: up into place when showing, down out of place when hiding, over
     * 300 ms. When the animation ends, a shown bar gets a new 4 s hide and a hidden bar becomes
     * INVISIBLE.
     */
    private void showVideoControlBar(final VideoViewHolder holder, final boolean isShow) {
        mHandler.removeMessages(501);
        holder.mediaControl.setVisibility(View.VISIBLE);
        Animation anim;
        if (isShow) {
            anim = new TranslateAnimation(0, 0, 100, 0);
        } else {
            anim = new TranslateAnimation(0, 0, 0, 100);
        }
        anim.setAnimationListener(new Animation.AnimationListener() {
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
        anim.setDuration(300);
        holder.mediaControl.startAnimation(anim);
    }

    /**
     * Message 501 carries the holder, so the Handler hides the control bar of that row even if
     * another row has become current by then.
     */
    private void sendDismissVideoControlBarDelay(VideoViewHolder holder) {
        Message msg = mHandler.obtainMessage(501, holder);
        mHandler.sendMessageDelayed(msg, 4000);
    }


    /**
     * Created with the no-argument Handler constructor, so it runs on the looper of the thread
     * that builds the adapter. Message 500 clears the video background, 501 hides the control bar
     * of the holder in obj, and 502 deselects the view in obj.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 500:
                    setVideoViewTranslate();
                    break;
                case 501:
                    VideoViewHolder holder = (VideoViewHolder) msg.obj;
                    showVideoControlBar(holder, false);
                    break;
                case 502:
                    handleCancelViewSelectedState((View) msg.obj);
                    break;
            }
        }
    };

    /**
     * A colour value of 0 is fully transparent, so the video content shows through once playback
     * has started.
     */
    private void setVideoViewTranslate() {
        if (mVideoView != null) {
            mVideoView.setBackgroundColor(0);
        }
    }

    /**
     * Reuses the audio layout when the row last showed type "18". The like logic matches the other
     * counted rows, and the cover image is requested at 750 by 750. The big symbol shows pause
     * only when this record is the one in Constants.MUSIC_ON_ID and the ISPLAYINGMUSIC flag is
     * set.
     */
    private void handleAudioItemData(View convertView, int position, LinearLayout multiLayout, String lastType) {
        mNormalLayout.setVisibility(View.GONE);
        multiLayout.setVisibility(View.VISIBLE);
        AudioViewHolder holder = null;
        if ("18".equals(lastType)) {
            holder = (AudioViewHolder) multiLayout.getTag();
        } else {
            multiLayout.removeAllViews();
            View view = mInflater.inflate(R.layout.li_item_home_audio, null);
            multiLayout.addView(view);
            holder = new AudioViewHolder(view);
            multiLayout.setTag(holder);
        }
        handleItemClickEvent(holder.audioInfoRl, position);
        holder.audioInfoRl.setTag(Integer.valueOf(position));
        Pager data = mDataList.get(position);
        boolean isZaned=false;
        if (isLikeIt(data)) {
            holder.liaudiosupportiv.setImageResource(R.drawable.li_zan);
            isZaned = true;
        } else {
            holder.liaudiosupportiv.setImageResource(R.drawable.li_cai);
            isZaned = false;
        }
        int zannum = 0;
        if (isHasLikeNum(data)) {
            List<SimpleLikedNumRecord> paperList = DBManager.getLikedNumRecordDataList(mContext);
            SimpleLikedNumRecord paper = DBManager.findLikedNumById(paperList, Integer.parseInt(data.getId()), 12);
            zannum = paper.getNum();
            holder.liaudionumofsupport.setText("" + paper.getNum());
        } else {
            if(data.getGood() != null) {
                zannum = Integer.parseInt(data.getGood());
                holder.liaudionumofsupport.setText(data.getGood());
            }
        }
        handleItemZanedEvent(data, holder.liaudionumofsupport, zannum, isZaned, holder.liaudiosupportiv, position);
        loadSpecificSizeImage(holder.imgIv, position, 750, 750);
        if (Constants.MUSIC_ON_ID.equals(data.getId()) && Constants.ISPLAYINGMUSIC) {
            holder.playSymbolIv.setImageResource(R.drawable.big_audio_pause);
        } else {
            holder.playSymbolIv.setImageResource(R.drawable.big_audio_play);
        }
        setupAudioListener(holder, position);
        setTitleReadCountAuthorData(holder.titleTv, holder.readCountTv, holder.authorTv, data, position);
    }

    /**
     * The cover image and the play symbol both do the same thing: they stop any inline video
     * without saving its position, then toggle this record's audio.
     */
    private void setupAudioListener(final AudioViewHolder holder, final int position) {
        final Pager data = mDataList.get(position);
        holder.imgIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mVideoView != null) {
                    destroyVideo2();
                }
                handleStartPlayAudio(data, holder);
            }
        });
        holder.playSymbolIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mVideoView != null) {
                    destroyVideo2();
                }
                handleStartPlayAudio(data, holder);
            }
        });
    }

    private void handleStartPlayAudio(Pager data, AudioViewHolder holder) {
        ((WezeitApplication)mContext.getApplication()).setMusicdata(data);
        // Hands the record to the application object, then sends MusicService one command per tap.
        // A tap on the record already loaded switches between pause and play and flips
        // ISPLAYINGMUSIC. A tap on another record plays it and makes it current. The full refresh
        // after that switches the previous audio row's icon back to play.
        Intent intent = new Intent(mContext, MusicService.class);
        String action;
        if (Constants.MUSIC_ON_ID.equals(data.getId())) {
            if (Constants.ISPLAYINGMUSIC) {
                action = "pause";
                holder.playSymbolIv.setImageResource(R.drawable.big_audio_play);
            } else {
                action = "play";
                holder.playSymbolIv.setImageResource(R.drawable.big_audio_pause);
            }
            Constants.ISPLAYINGMUSIC = !Constants.ISPLAYINGMUSIC;
        } else {
            action = "play";
            Constants.MUSIC_ON_ID = data.getId();
            Constants.ISPLAYINGMUSIC = true;
            holder.playSymbolIv.setImageResource(R.drawable.big_audio_pause);
            notifyDataSetChanged();
        }
        intent.putExtra("action", action);
        intent.putExtra("path", data.getAudio());
        intent.putExtra("title", data.getColumns());
        intent.putExtra("detail", data.getTitle());
        mContext.startService(intent);
    }

    /**
     * Video thumbnails are requested at 1080 by 1899.
     */
    private static final int WIDTH_VIDEO = 1080;
    private static final int HEIGHT_VIDEO = 1899;

    /**
     * Data index of the row whose video should be playing, or -1 for none. handlePrepareVideo sets
     * it just before notifyDataSetChanged, and the getView for that row then builds the player.
     * Completion and the destroy methods clear it.
     */
    private int currentIndex = -1;
    /**
     * Set to -1 whenever a new video is prepared, and set to the playback position by
     * destroyVideo. It is read only by stopVideoWhenPlaying.
     */
    private int playPosition = -1;

    /**
     * The player is set up inside getView: when this row is the current index, the previous player
     * is stopped, and this row's VideoView takes over. That view is shown in the preparing state,
     * connected to its controller, given the first URL from the show string, and given its
     * listeners. Every other video row is reset to its initial look.
     */
    private void handleVideoItemData(View convertView, final int position, LinearLayout multiLayout, String lastType) {
        mNormalLayout.setVisibility(View.GONE);
        multiLayout.setVisibility(View.VISIBLE);
        VideoViewHolder holder = null;
        if ("10".equals(lastType)) {
            holder = (VideoViewHolder) multiLayout.getTag();
        } else {
            multiLayout.removeAllViews();
            View view = mInflater.inflate(R.layout.li_item_home_video, null);
            multiLayout.addView(view);
            holder = new VideoViewHolder(view);
            multiLayout.setTag(holder);
        }
        handleItemClickEvent(holder.videoInfoRl, position);
        holder.videoInfoRl.setTag(Integer.valueOf(position));
        // An empty URL list returns before the like count, thumbnail, listeners and text are bound
        // for this row.
        if (currentIndex == position) {
            ArrayList<UrlSize> arr = AppUtils.convertStr2UrlSizeListData(mDataList.get(position).getShow());
            if (arr == null || arr.size() < 1 || TextUtils.isEmpty(arr.get(0).getUrl())) {
                return;
            }
            stopVideoWhenPlaying(holder, mVideoView);
            // The video view is looked up in the outer row view by its id, because it is not kept
            // in the holder.
            mVideoView = (VideoView) convertView.findViewById(R.id.video1);
            mVideoView.setVisibility(View.VISIBLE);
            showPreparePlayState(holder);
            initVideoView(holder, mVideoView);

            String url = arr.get(0).getUrl();
            DebugUtils.d("video2 arr.get(0).getUrl(): " + url);
            mVideoView.setVideoPath(url);
            setupVideoViewListener(mVideoView, holder, position);
            mVideoViewHolder = holder;
        } else {
            initVideoState(holder);
        }
        Pager data = mDataList.get(position);
        boolean isZaned=false;
        if (isLikeIt(data)) {
            holder.livideosupportiv.setImageResource(R.drawable.li_zan);
            isZaned = true;
        } else {
            holder.livideosupportiv.setImageResource(R.drawable.li_cai);
            isZaned = false;
        }
        int zannum = 0;
        if (isHasLikeNum(data)) {
            List<SimpleLikedNumRecord> paperList = DBManager.getLikedNumRecordDataList(mContext);
            SimpleLikedNumRecord paper = DBManager.findLikedNumById(paperList, Integer.parseInt(data.getId()), 12);
            zannum = paper.getNum();
            holder.livideonumofsupport.setText("" + paper.getNum());
        } else {
            if (data.getGood() != null) {
                zannum = Integer.parseInt(data.getGood());
                holder.livideonumofsupport.setText(data.getGood());
            }
        }
        handleItemZanedEvent(data, holder.livideonumofsupport, zannum, isZaned, holder.livideosupportiv, position);
        loadSpecificSizeImage(holder.imgIv, position, WIDTH_VIDEO, HEIGHT_VIDEO);
        setupListener(holder, position);
        setTitleReadCountAuthorData(holder.titleTv, holder.readCountTv, holder.authorTv, data, position);
    }

    /**
     * Returns false for any logged-out user. Otherwise it asks the database whether this record id
     * is stored as liked. A non-numeric id prints a stack trace and is checked as 0.
     */
    private boolean isLikeIt(Pager data) {
        int id = 0;
        try {
            id = Integer.valueOf(data.getId());
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        if (!SettingManager.hasUser(mContext)) {
            return false;
        } else {
            return DBManager.isPaperLikedById(mContext, id);
        }
    }

    /**
     * A tap by a logged-out user opens Li_MainActivity instead of liking. For a logged-in user the
     * host receives the count and liked flag captured when the row was bound, and then the like is
     * toggled against the database state at the time of the tap.
     */
    private void handleItemZanedEvent(final Pager data, final TextView v1, final int zannum, final boolean isZaned, ImageView view, int position) {
        if (view != null) {
            view.setTag(Integer.valueOf(position));
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 1:若用户未登录
                    if (!SettingManager.hasUser(mContext)) {
                        DebugUtils.d("login2 favorite not login, so show dialog");
                        Intent intent = new Intent(mContext, Li_MainActivity.class);
                        mContext.startActivity(intent);
                    } else {
                        // 2:若用户以登录
                        int position = (Integer) v.getTag();
                        if (mHomeItemClickListener != null) {
                            mHomeItemClickListener.onItemZaned(v1, zannum, isZaned, (ImageView) v, position);
                        }
                        handleClickLiLike(data);
                    }
                }

            });

        }
    }

    /**
     * Shared by all rows and overwritten on every like tap; it only carries the decision inside
     * handleClickLiLike.
     */
    private boolean isZaned=false;
    private void handleClickLiLike(Pager data) {

        // The choice is made from the database at tap time, not from the icon. The server request
        // and the database change both go out together, without waiting for the server's reply.
        isZaned = isLikeIt(data);
        // 3:若文章未被点赞,添加点赞
        if(!isZaned) {
            // 4:先向服务器发送点赞心情数据
            sendMoodData2Server("add", data);

            // 5:并在表数据中记录,
            addLiLiked2DbCache(data);


        } else {
            // 6:向服务器发送取消点赞心情数据
            sendMoodData2Server("remove", data);

            // 7:并将表数据中的点赞信息删除
            DBManager.deletePaperFromLikedDb(mContext, AppUtils.convertStrToInt(data.getId()));
        }
    }

    /**
     * 将点赞文章添加到表数据中
     */
    private void addLiLiked2DbCache(Pager mData) {
        if (mData != null) {
            // Builds a liked record from the id and stores it, so isLikeIt reports the record as
            // liked the next time rows are bound.
            SimpleIdLikedRecord record = AppUtils.getSimpleLikedRecord(mData.getId());
            DBManager.addPaper2LikedDb(mContext, record);
            isZaned = true;
        }
    }

    /**
     * Sends the record id, the action, the model and the user's uid as a mood update. It is
     * skipped when there is no registered user data or no record.
     */
    private void sendMoodData2Server(String action, Pager mData) {
        moodCommentEvent = new MoodCommentDataRequest(mContext);
        RegisteredUserData data = SettingManager.getRegisterUserData(mContext);
        if (data != null && mData != null) {
            DebugUtils.d("mood2 zan begin");
            moodCommentEvent.updateMoodComment(mData.getId(), action, mData.getModel(), data.getUid());
        }
    }

    /**
     * The share icon toggles the share panel, and the share buttons inside that panel get this
     * row's position as their tag.
     */
    private void setupListener(final VideoViewHolder holder, final int position) {
        holder.shareIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean isShow = holder.shareRl.getVisibility() == View.VISIBLE;
                if (isShow) {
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
     * All three targets (the pause button, the thumbnail and the centre symbol) behave the same.
     * When the music service flag is set, the service is stopped first, so audio and video never
     * play together from these taps.
     */
    private void setupPlayListener(final VideoViewHolder holder, final int position) {
        holder.playPauseIb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(Constants.ISMUSICSERVICEON)
                {
                    Intent stopserviceintent=new Intent(mContext, MusicService.class);
                    mContext.stopService(stopserviceintent);
                    handleStartPlayVideo(position, holder);
                }
                else {
                    handleStartPlayVideo(position, holder);
                }
            }
        });
        holder.imgIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(Constants.ISMUSICSERVICEON)
                {
                    Intent stopserviceintent=new Intent(mContext, MusicService.class);
                    mContext.stopService(stopserviceintent);
                    handleStartPlayVideo(position, holder);
                }
                else {
                    handleStartPlayVideo(position, holder);
                }
            }
        });
        holder.playSymbolIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(Constants.ISMUSICSERVICEON)
                {
                    Intent stopserviceintent=new Intent(mContext, MusicService.class);
                    mContext.stopService(stopserviceintent);
                    handleStartPlayVideo(position, holder);
                }
                else {
                    handleStartPlayVideo(position, holder);
                }
            }
        });
    }

    private void handleStartPlayVideo(int position, VideoViewHolder holder) {
        // Does nothing when the record has no first video URL.
        ArrayList<UrlSize> arr = AppUtils.convertStr2UrlSizeListData(mDataList.get(position).getShow());
        if (arr == null || arr.size() < 1 || TextUtils.isEmpty(arr.get(0).getUrl())) {
            DebugUtils.d("video2 url invalid, so return");
            return;
        }

        // 点击当前item的播放按钮
        if (currentIndex != position) {
            // A tap on a row other than the current one always starts preparing that row, whatever
            // the state of the old player.
            handlePrepareVideo(holder, position);
        } else {
            // On the current row: an idle state starts over, a paused video resumes, and a playing
            // video pauses. While the video is still preparing, a tap does nothing.
            if (mPlayState == PlayState.INIT
                    || mPlayState == PlayState.DONE
                    || mPlayState == PlayState.DESTROY) {
                handlePrepareVideo(holder, position);
            } else if (mPlayState == PlayState.PAUSE) {
                handlePlayVideo(holder, position);
            } else if (mPlayState == PlayState.PLAYING) {
                handlePauseVideo(holder, position);
            }
        }
    }

    /**
     * Pauses any music, shows the preparing state on the tapped row and marks it current. The
     * refresh that follows makes getView build the player for it. A click is also counted for the
     * record.
     */
    private void handlePrepareVideo(VideoViewHolder holder, int position) {
        CommonUtils.pauseMusic(mContext);
        showPreparePlayState(holder);
        currentIndex = position;
        playPosition = -1;
        notifyDataSetChanged();

        Pager data = mDataList.get(position);
        addMepoClickCountById(data);
    }

    /**
     * Records with model "1" and null records are not counted. Others send an analytics event with
     * value 1 and fire a request to the server's add-click URL for the record id.
     */
    private void addMepoClickCountById(Pager data) {
        if (data == null || "1".equals(data.getModel())) {
            return;
        }
        HashMap<String, String> map = AppUtils.getAnalyzeMap(data, CommonUtils.getDeviceId(mContext));
        MobclickAgent.onEventValue(mContext, "viewArticleJSSJ", map, 1);
        String url = WezeitAPI.getAddNewsClickUrl(data.getId());
        new GetDataRequest(mContext).run(url);
    }

    /**
     * Acts on mVideoView, the view that getView set up for the current row.
     */
    private void handlePlayVideo(VideoViewHolder holder, int position) {

        showPlayingState(holder);
        mVideoView.start();
    }

    private void handlePauseVideo(VideoViewHolder holder, int position) {
        showPauseState(holder);
        mVideoView.pause();
    }

    /**
     * Stops the old player unless it is idle and has a saved position. Because handlePrepareVideo
     * has just reset playPosition to -1, the first getView after a prepare tap always stops the
     * previous view.
     */
    private void stopVideoWhenPlaying(VideoViewHolder holder, VideoView videoView) {
        if (!isInIdleState() || playPosition == -1) {
            stopVideo(holder, videoView);
        }
    }

    /**
     * The holder passed in is the row being prepared, so it is that row's spinner that is hidden.
     * A null view does nothing.
     */
    private void stopVideo(VideoViewHolder holder, VideoView videoView) {
        if (videoView != null) {
            videoView.setVisibility(View.GONE);
            videoView.stopPlayback();
            holder.pb.setVisibility(View.GONE);
            mPlayState = PlayState.DESTROY;
        }
    }

    /**
     * INIT, DONE and DESTROY all count as idle: no video is loading or on screen.
     */
    private boolean isInIdleState() {
        return mPlayState == PlayState.INIT || mPlayState == PlayState.DONE || mPlayState == PlayState.DESTROY;
    }

    /**
     * Sets one listener on all five share buttons, with the row position as tag. The listener
     * picks the platform from the button id.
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
     * Creates a new ShareSDK platform object on each tap and shares the record at the tagged
     * position. The result message comes back to mShareBackListener.
     */
    private View.OnClickListener mShareListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int index = (Integer) v.getTag();
            final Pager data = mDataList.get(index);
            DebugUtils.d("share2 index: " + index);
            switch (v.getId()) {
                case R.id.share_qzone_iv:
                    ShareTools.onSharing(true, data, mContext, new QZone(mContext), mShareBackListener);
                    break;
                case R.id.share_qq_iv:
                    ShareTools.onSharing(true, data, mContext, new QQ(mContext), mShareBackListener);
                    break;
                case R.id.share_wechat_iv:
                    ShareTools.onSharing(true, data, mContext, new Wechat(mContext), mShareBackListener);
                    break;
                case R.id.share_sina_iv:
                    ShareTools.onSharing(true, data, mContext, new SinaWeibo(mContext), mShareBackListener);
                    break;
                case R.id.share_wechatmoments_iv:
                    ShareTools.onSharing(true, data, mContext, new WechatMoments(mContext), mShareBackListener);
                    break;
            }
        }
    };
    /**
     * Shows whatever message the sharing call returns as a toast.
     */
    private ShareTools.OnShareListener mShareBackListener = new ShareTools.OnShareListener() {
        @Override
        public void onShareResult(String msg) {
            CommonUtils.showToast(mContext, msg);
        }
    };

    /**
     * View lookups for li_item_home_video. The title, author and count fields are looked up twice;
     * the second lookups, by the li_video_ ids, are the ones kept.
     */
    class VideoViewHolder {
        VerticalLinearAnimLayout shareLayout;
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
        TextView  livideonumofsupport;
        ImageView livideosupportiv;

        ImageView playSymbolIv;
        RelativeLayout videoRl;

        public VideoViewHolder(View view) {
            shareLayout = (VerticalLinearAnimLayout) view.findViewById(R.id.share_anim_layout);
            titleTv = (TextView) view.findViewById(R.id.title_tv);
            authorTv = (TextView) view.findViewById(R.id.author_tv);
            readCountTv = (TextView) view.findViewById(R.id.read_count_tv);

            mediaControl = (WylMediaControl) view.findViewById(R.id.media_control);
            shareIv = (ImageView) view.findViewById(R.id.mediacontroller_share_iv);
            playPauseIb = (ImageView) view.findViewById(R.id.mediacontroller_play_pause);
            seekBar = (SeekBar) view.findViewById(R.id.mediacontroller_seekbar);

            pb = (ProgressBar) view.findViewById(R.id.loading_pb);
            shareRl = (RelativeLayout) view.findViewById(R.id.share_rl);
            videoInfoRl = (LinearLayout) view.findViewById(R.id.li_video_ll);
            imgIv = (ImageView) view.findViewById(R.id.video_image_iv);
            livideonumofsupport = (TextView) view.findViewById(R.id.li_video_numofsupport);
            livideosupportiv = (ImageView) view.findViewById(R.id.li_video_support_iv);
            titleTv = (TextView) view.findViewById(R.id.li_video_title_tv);
            authorTv = (TextView) view.findViewById(R.id.li_video_author_tv);
            readCountTv = (TextView) view.findViewById(R.id.li_video_hotdegree);
            playSymbolIv = (ImageView) view.findViewById(R.id.play_symbol_iv);
            videoRl = (RelativeLayout) view.findViewById(R.id.video_rl);
        }
    }

    /**
     * View lookups for li_item_home_audio. The play symbol uses its own id, separate from the
     * video row's symbol.
     */
    class AudioViewHolder {
        RelativeLayout audioRl;
        ImageView imgIv;
        ImageView playSymbolIv;
        LinearLayout audioInfoRl;
        TextView titleTv;
        TextView liaudionumofsupport;
        ImageView liaudiosupportiv;
        TextView authorTv;
        TextView readCountTv;

        public AudioViewHolder(View view) {
            audioRl = (RelativeLayout) view.findViewById(R.id.audio_rl);
            imgIv = (ImageView) view.findViewById(R.id.audio_image_iv);
            playSymbolIv = (ImageView) view.findViewById(R.id.play_symbol_iv_audio);
            audioInfoRl = (LinearLayout) view.findViewById(R.id.li_audio_ll);
            titleTv = (TextView) view.findViewById(R.id.li_audio_title_tv);
            liaudionumofsupport = (TextView) view.findViewById(R.id.li_audio_numofsupport);
            liaudiosupportiv = (ImageView) view.findViewById(R.id.li_audio_support_iv);
            authorTv = (TextView) view.findViewById(R.id.li_audio_author_tv);
            readCountTv = (TextView) view.findViewById(R.id.li_audio_hotdegree);
        }
    }

    /**
     * Life cycle of the single inline player. INIT exists only before the first video, then
     * PREPARE, then PLAYING once prepared; PAUSE when paused, DONE on completion, and DESTROY
     * whenever the player is stopped or destroyed.
     */
    private enum PlayState {
        INIT, PREPARE, PLAYING, PAUSE, DONE, DESTROY
    }

    /**
     * One state shared by every video row, because only one player is active at a time.
     */
    private PlayState mPlayState = PlayState.INIT;

    /**
     * Used by both the ad rows and the lottery rows; each looks up the same single_ivn image id in
     * its own layout.
     */
    private class SingleImgViewHolder {
        ImageView imgIv;

        public SingleImgViewHolder(View view) {
            imgIv = (ImageView) view.findViewById(R.id.single_ivn);
        }
    }

    /**
     * Host callbacks for item taps, vote option taps, like taps on logged-in rows, and image taps.
     * The image tap gets the measured URL list and the tapped index.
     */
    public interface OnHomeItemClickListener {
        public void onItemClick(int position);

        public void onClickVote(VoteOption voteOption);

        public void onItemZaned(TextView supportNumTextView, int zannum, boolean isZaned, ImageView v, int position);

        public void onClickImageDetail(ArrayList<UrlSize> urlList, int position);
    }

    public void setOnHomeItemClickListener(OnHomeItemClickListener listener) {
        mHomeItemClickListener = listener;
    }

    /**
     * Called with the record whose "more" area was tapped in a hot row.
     */
    public interface OnClickMoreListener {
        public void onClickMore(Pager item);
    }

    /**
     * Reads the row position from the tag of the "more" area, set in handleHotItemData, and passes
     * the record at that position to the host.
     */
    private View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int index = (Integer) v.getTag();
            Pager data = mDataList.get(index);
            if (mClickMoreListener != null) {
                mClickMoreListener.onClickMore(data);
            }
        }
    };



    /**
     * itemView is the whole inflated vote layout, so the row-tap listener covers every part not
     * taken by the option layout.
     */
    private class VoteViewHolder {
        View itemView;
        TextView titleTv;
        VoteResultView resultCrv;
        CustomVoteLayout voteOptionLl;
        TextView voteHotDegree;
        public VoteViewHolder(View view) {
            itemView = view;
            titleTv = (TextView) view.findViewById(R.id.li_item_vote_title);
            resultCrv = (VoteResultView) view.findViewById(R.id.vote_result_crv);
            voteOptionLl = (CustomVoteLayout) view.findViewById(R.id.vote_ll);
            voteHotDegree = (TextView) view.findViewById(R.id.li_item_vote_hotdegree);
        }
    }

    /**
     * View lookups for home_item_card: the header with an avatar or a backup name, a coloured
     * title bar, a logo, text, one big image and four small image slots.
     */
    private class CardViewHolder {
        RelativeLayout contentRl;
        View titleBarView;
        CircleImageView avatarIv;
        ImageView logoIv;
        TextView nameTv;
        TextView nameBakTv;
        TextView contentTv;
        TextView timeTv;
        TextView secondContentTv;
        LinearLayout smallImgLl;
        ImageView bigIv;
        ImageView firstIv;
        ImageView secondIv;
        ImageView thirdIv;
        ImageView forthIv;

        public CardViewHolder(View view) {
            contentRl = (RelativeLayout) view.findViewById(R.id.content_rl);
            titleBarView = view.findViewById(R.id.title_bar_bg_view);
            avatarIv = (CircleImageView) view.findViewById(R.id.header_civ);
            logoIv = (ImageView) view.findViewById(R.id.title_logo_ivn);
            nameTv = (TextView) view.findViewById(R.id.title_name_tv);
            nameBakTv = (TextView) view.findViewById(R.id.title_bak_name_tv);

            contentTv = (TextView) view.findViewById(R.id.invite_content_tv);
            timeTv = (TextView) view.findViewById(R.id.time_tv);
            secondContentTv = (TextView) view.findViewById(R.id.invite_second_content_tv);

            smallImgLl = (LinearLayout) view.findViewById(R.id.invite_small_img_ll);
            bigIv = (ImageView) view.findViewById(R.id.invite_big_img_ivn);
            firstIv = (ImageView) view.findViewById(R.id.invite_first_ivn);
            secondIv = (ImageView) view.findViewById(R.id.invite_second_ivn);
            thirdIv = (ImageView) view.findViewById(R.id.invite_third_ivn);
            forthIv = (ImageView) view.findViewById(R.id.invite_forth_ivn);
        }
    }
}
