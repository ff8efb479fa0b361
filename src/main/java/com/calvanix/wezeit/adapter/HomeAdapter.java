/*
 * Binds Pager items to home-feed rows: getView reads each item's template code and sends the row
 * to one handler per code, which fills a type-specific sub-layout inside multi_layout_ll, or the
 * plain article layout. Most handlers reuse the sub-layout already in the container when the type
 * code stored in the article layout's tag matches. Otherwise they inflate a new one and keep its
 * view holder in the container's tag. Like state is read from and written to DBManager tables and
 * reported through MoodCommentDataRequest. Row taps, votes, image taps and likes go out to an
 * OnHomeItemClickListener. A single inline video is tracked through currentIndex, mVideoView and
 * mPlayState, and audio rows drive MusicService through shared Constants flags.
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

import com.github.ksoichiro.android.observablescrollview.ObservableListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * home page adapter
 */
@SuppressLint("ResourceAsColor")
public class HomeAdapter extends BaseAdapter{

    /**
     * Held by reference: getItemDataList hands back this same list, and every handler indexes it
     * directly by the adapter position it is binding.
     */
    private ArrayList<Pager> mDataList;
    private Activity mContext;
    private ObservableListView mListView;

    /**
     * Reassigned on every getView call to the separator TextView of the row being bound, so it
     * only ever refers to the most recent row.
     */
    private TextView liline;
    /**
     * Recomputed in getCount as the list view's child count minus one, floored at zero;
     * handleScroll subtracts it from the first visible list position to get a data index. Example:
     * 6 children gives 5.
     */
    private int mHeaderCount;
    /**
     * Overwritten with the first visible list position on every onScroll callback.
     */
    private int mStartIndex;
    private int mEndIndex;
    /**
     * The VideoView of the row at currentIndex, looked up in handleVideoItemData when that row is
     * bound for playback; stays null until the first video is prepared and is then reused by the
     * play, pause and destroy methods.
     */
    private VideoView mVideoView;
    /**
     * Passed as the third argument of every DBManager.findLikedNumById lookup in the like-count
     * branches below.
     */
    private final int MAX_HOT_FIRST_LINE_TEXT_SIZE = 12;
    /**
     * Set only by the four-argument constructor; the three-argument constructor leaves it null.
     */
    private Handler handler;
    private int litopsupport = 1, liupsupport = 1;
    int linormalsupport = 1;
    /**
     * Holder of the row whose VideoView was last set up; initCurVideoState and destroyVideo reset
     * that row's controls through it.
     */
    private VideoViewHolder mVideoViewHolder;
    /**
     * Reassigned per getView call; its tag carries the type code of the item last bound into the
     * same convertView, which is how the handlers decide whether the holder cached in
     * multi_layout_ll still fits.
     */
    private View mNormalLayout;
    private LayoutInflater mInflater;
    /**
     * Fixed-size list view over Constants.articleTypes, so setHaImageView can turn a face string
     * into an index into Constants.articleTypeRes.
     */
    private List<String> articleTypeArray;
    public int mFlexibleSpaceImageHeight;
    /**
     * Replaced with a new request object on every sendMoodData2Server call.
     */
    private MoodCommentDataRequest moodCommentEvent;
    /**
     * The next four fields are captured when a vote row itself is tapped, so handleShowVoteResult
     * can later draw the result into that row from outside the adapter.
     */
    private VoteViewHolder mVoteTempHolder;
    private ArrayList<VoteOption> mVoteTempOptionList;
    private VoteOption mVoteOption;
    private Pager mTempPager;
    private Vote mTempVote;

    /**
     * Kept as a field rather than a local: every type "7" bind overwrites it with the holder of
     * the row being bound.
     */
    private TopViewHolder holder = null;
    /**
     * Overwritten by handleClickLiLike with the like state read from the database at click time,
     * and set to true by addLiLiked2DbCache.
     */
    private boolean isZaned = false;

    private final String PREFIX_SOURCE_EXTENAL_LINK = "来源 ";
    /**
     * Ad sizes in dp: handleAdItemData converts them to pixels with dip2px, and initAdRatio scales
     * them into the URL sizes below.
     */
    private final int WIDTH_AD_NORMAL = 340;
    private final int HEIGHT_AD_NORMAL = 120;
    private final int HEIGHT_AD_BIG = 370;

    /**
     * Starting values only; initAdRatio overwrites all four in both constructors.
     */
    private int WIDTH_AD_URL = 680;
    private int HEIGHT_AD_URL = 240;

    private int WIDTH_AD_BIG_URL = 340;
    private int HEIGHT_AD_BIG_URL = 370;

    /**
     * Volley ImageLoader over the shared request queue with a bitmap LRU cache; in this adapter it
     * is used only for the invite card avatar through CircleImageView.setImageUrl.
     */
    private ImageLoader mImageLoader; 

    public static String[] IMAGES = {"http://static.app.example/wp-content/uploads/Picture/2015-07-31/55bb3f76d46cb.jpg",
        "http://static.app.example/wp-content/uploads/Picture/2015-07-30/55b9b451956f1.jpg",
        "http://static.app.example/wp-content/uploads/Picture/2015-07-31/55bb04738a1a8.jpg",
    "http://static.app.example/wp-content/uploads/Picture/2015-08-03/55bef3dceff40.jpg"};

    /**
     * Receives a direction callback from hanleSlideDirection whenever the first visible position
     * changes.
     */
    private OnScrollDirectionListener mScrollDirectionListener;
    /**
     * First visible position seen on the previous onScroll call; starts at 0.
     */
    private int mLastFirstIndex;

    /**
     * Stores the host activity, the shared data list and the list view, then hooks the list's
     * scroll events and sets up Volley image loading. The Handler passed in is kept in the handler
     * field.
     */
    public HomeAdapter(Activity context, ArrayList<Pager> dataList,ObservableListView mListView ,Handler h) {
        this.handler = h;
        this.mContext = context;
        mDataList = dataList;
        mInflater = LayoutInflater.from(mContext);
        articleTypeArray = Arrays.asList(Constants.articleTypes);

        // AbsListView keeps a single OnScrollListener, so registering here means direction
        // callbacks and off-screen video teardown run as soon as the adapter exists; a later
        // setOnScrollListener on the same list would replace this listener and stop both.
        mListView.setOnScrollListener(mScrollListener);
        this.mListView = mListView;

        // 使用Volley加载图片
        RequestQueue queue = BaseDataRequest.getRequestQueue();

        // One ImageLoader per adapter instance, so its LRU cache lives as long as the adapter.
        mImageLoader = new ImageLoader(queue, new BitmapLruCache());

        float density = mContext.getResources().getDisplayMetrics().density;
        float fixedDensity = 3.0f;
        // Ad URL sizes are scaled by the fixed factor 3.0 whatever the screen density: 340x120
        // becomes 1020x360 and 340x370 becomes 1020x1110.
        initAdRatio(fixedDensity);
    }

    /**
     * Same setup as the four-argument constructor without storing a Handler.
     */
    public HomeAdapter(Activity context, ArrayList<Pager> dataList, ObservableListView mListView) {
        this.mContext = context;
        mDataList = dataList;
        mInflater = LayoutInflater.from(mContext);
        articleTypeArray = Arrays.asList(Constants.articleTypes);

        mListView.setOnScrollListener(mScrollListener);
        this.mListView = mListView;

        // 使用Volley加载图片
        RequestQueue queue = BaseDataRequest.getRequestQueue();
        mImageLoader = new ImageLoader(queue, new BitmapLruCache());


        float density = mContext.getResources().getDisplayMetrics().density;
        float fixedDensity = 3.0f;
        initAdRatio(fixedDensity);
    }

    /**
     * Multiplies the dp ad sizes by the given factor and truncates to int. Example with 2.75:
     * width 340 gives 935, normal height 120 gives 330, big height 370 gives 1017.5, truncated to
     * 1017.
     */
    private void initAdRatio(float density) {
        DebugUtils.d("img2 density: " + density);
        WIDTH_AD_URL = (int) (WIDTH_AD_NORMAL * density);
        HEIGHT_AD_URL = (int) (HEIGHT_AD_NORMAL * density);

        WIDTH_AD_BIG_URL = (int) (WIDTH_AD_NORMAL * density);
        HEIGHT_AD_BIG_URL = (int) (HEIGHT_AD_BIG * density);
    }
    /**
     * Liked state comes from the local liked-paper table keyed by the numeric post id. A
     * non-numeric id is logged and looked up as 0, and the lookup is skipped entirely, returning
     * false, when no user is stored.
     */
    private boolean isLikeIt(Pager mData) {
        int id = 0;
        try {
            id = Integer.valueOf(mData.getId());
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        if (!SettingManager.hasUser(mContext)) {
            return false;
        }
        return DBManager.isPaperLikedById(mContext, id);
    }
    /**
     * Reports whether the local liked-number table holds a count for this post; same id parsing
     * and same false result without a stored user as isLikeIt.
     */
    private boolean isHasLikeNum(Pager mData) {
        int id = 0;
        try {
            id = Integer.valueOf(mData.getId());
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        if (!SettingManager.hasUser(mContext)) {
            return false;
        }
        return DBManager.isRecodeLikedNumById(mContext, id);
    }
    public ArrayList<Pager> getItemDataList() {
        return mDataList;
    }

    /**
     * Besides the size, refreshes mHeaderCount from the list's current child count; ListView calls
     * getCount often, so handleScroll works with a recent value.
     */
    @Override
    public int getCount() {
        mHeaderCount = mListView.getChildCount() - 1;
        if (mHeaderCount < 0) {
            mHeaderCount = 0;
        }
        return mDataList.size();
    }

    @Override
    public Pager getItem(int position) {
        return mDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Picks the row handler by template code. Handlers run before the new code is stored in the
     * article layout's tag, so during the call that tag still holds the code of the item
     * previously bound into this convertView.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Pager paper = mDataList.get(position);

        // Codes not matched below, including null, fall through to handleArticleItemData.
        String type = paper.getTpl();
        if (convertView == null) {
            // Inflated without a parent; each handler then shows either the article layout or the
            // multi-layout container inside this one item_home view.
            convertView = mInflater.inflate(R.layout.item_home, null);		
        }
        liline = (TextView) convertView.findViewById(R.id.li_transverse_line);
        // Tagged with the adapter position the view currently shows.
        convertView.setTag(position);
        mNormalLayout = convertView.findViewById(R.id.article_layout_rl);
        LinearLayout multiLayout = (LinearLayout) convertView.findViewById(R.id.multi_layout_ll);

        // A freshly inflated view has no tag, so lastType stays empty and every handler that
        // compares it builds a new sub-layout.
        String lastType = "";
        if (mNormalLayout.getTag() != null) {
            lastType = (String) mNormalLayout.getTag();
        }

        if ("9".equals(type)) {
            handleQuizItemData(convertView, position, multiLayout, lastType);
        }else if ("3".equals(type)) {
            handleMultiImgItemData(convertView, position, multiLayout, lastType);
        } else if("10".equals(type)){
            handleVideoItemData(convertView, position, multiLayout, lastType);
        }else if("18".equals(type)){
            handleAudioItemData(convertView, position, multiLayout, lastType);
        }
        else if("6".equals(type)){
            handleHotItemData(convertView, position, multiLayout, lastType);
        } else if("1".equals(type)){
            handleUpItemData(convertView, position, multiLayout, lastType);
        } else if("7".equals(type)){
            handleTopItemData(convertView, position, multiLayout, lastType);
        } else if("8".equals(type)){
            handleVoteItemData(convertView, position, multiLayout, lastType);
        } else if("4".equals(type)){
            handleInviteCardItemData(convertView, position, multiLayout, lastType);
        } else if("12".equals(type)){
            handleLotteryItemData(convertView, position, multiLayout, lastType);
        } else if("5".equals(type)){
            handleNoImgItemData(convertView, position, multiLayout, lastType);
        } else if("11".equals(type)){
            handleAdItemData(convertView, position, multiLayout, lastType);
        } else{
            handleArticleItemData(convertView, position, multiLayout, lastType);
        }
        if (position == 7 || position == 6) {
        	liline.setVisibility(View.GONE);
		} else {
			liline.setVisibility(View.GONE);
		}
        // Must run after the handler: the next bind of this convertView compares against this
        // value to decide whether the cached holder can be reused.
        mNormalLayout.setTag(type);
        return convertView;
    }

    /**
     * Type "11". Unlike the other handlers it never reuses the container's content; it clears it
     * and inflates a fresh ad view on every bind.
     */
    private void handleAdItemData(View convertView, int position,
            LinearLayout multiLayout, String lastType) {
        mNormalLayout.setVisibility(View.GONE);
        multiLayout.setVisibility(View.VISIBLE);
        multiLayout.removeAllViews();
        View view = mInflater.inflate(R.layout.home_item_ad, null);
        multiLayout.addView(view);
        SingleImgViewHolder holder = new SingleImgViewHolder(view);
        multiLayout.setTag(holder);

        Pager data = mDataList.get(position);

        // The item's show string decides between the big (340x370 dp) and normal (340x120 dp) ad
        // frame.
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
        if (isShowBig) {
            // The ad thumbnail goes straight to loadImage without a resize URL from getTargetUrl.
            loadImage(holder.imgIv, data.getThumbnail(), position);
        } else {
            loadImage(holder.imgIv, data.getThumbnail(), position);
        }

    }

    /**
     * Type "5": a text-only row with like button, count, title, heat and column name.
     */
    private void handleNoImgItemData(View convertView, int position, LinearLayout multiLayout, String lastType) {
        mNormalLayout.setVisibility(View.GONE);
        multiLayout.setVisibility(View.VISIBLE);
        NoImgViewHolder holder;
        if ("5".equals(lastType)) {
            holder = (NoImgViewHolder) multiLayout.getTag();
        } else {
            multiLayout.removeAllViews();
            View view = mInflater.inflate(R.layout.li_noimg_part_of_image, null);
            multiLayout.addView(view);
            holder = new NoImgViewHolder(view);
            multiLayout.setTag(holder);
        }
        handleItemClickEvent(holder.contentRl, position);

        Pager data = mDataList.get(position);
        int zannum = 0;
        boolean oldiszaned = false;
        // The like icon reflects the local liked table, which isLikeIt reads only when a user is
        // stored.
        if (isLikeIt(data)) {
            holder.support.setImageResource(R.drawable.li_zan);
            oldiszaned = true;
        } else {
            holder.support.setImageResource(R.drawable.li_cai);
        }
        // A locally stored count for this post wins over the server's good count; when neither
        // exists zannum stays 0 and the count TextView keeps whatever it showed before.
        // Integer.parseInt on good throws NumberFormatException for a non-numeric value, and
        // nothing here catches it.
        if (isHasLikeNum(data)) {
            List<SimpleLikedNumRecord> paperList = DBManager.getLikedNumRecordDataList(mContext);
            SimpleLikedNumRecord paper = DBManager.findLikedNumById(paperList,Integer.parseInt(data.getId()),MAX_HOT_FIRST_LINE_TEXT_SIZE);
            zannum = paper.getNum();
            holder.supportnum.setText(""+paper.getNum());
        }else if(data.getGood() != null){
            zannum = Integer.parseInt(data.getGood());
            holder.supportnum.setText(data.getGood());
        }
        // The click handler keeps the count and liked flag read at bind time; handleClickLiLike
        // combines them with the liked state read again at click time.
        handleItemZanedEvent(data, holder.supportnum, zannum, oldiszaned, holder.support, position);
        setTitleReadCountAuthorData(holder.titleTv, holder.readCountTv, holder.authorTv, data, position);
    }

    /**
     * Type "12": a single image loaded at 750x500 through the item's thumbnail; no click handler
     * is attached here.
     */
    private void handleLotteryItemData(View convertView, int position,
            LinearLayout multiLayout, String lastType) {
        mNormalLayout.setVisibility(View.GONE);
        multiLayout.setVisibility(View.VISIBLE);
        SingleImgViewHolder holder;
        
        if ("12".equals(lastType)) {
            holder = (SingleImgViewHolder) multiLayout.getTag();
        } else {
            multiLayout.removeAllViews();
            View view = mInflater.inflate(R.layout.home_item_lottery, null);
            multiLayout.addView(view);
            
            holder = new SingleImgViewHolder(view);
            multiLayout.setTag(holder);
        }
        loadSpecificSizeImage(holder.imgIv, position, 750, 500);
    }
    /**
     * Type "1": like button and count, heat, excerpt, title and column name, with the whole block
     * opening the item on tap.
     */
    private void handleUpItemData(View convertView, int position, LinearLayout multiLayout, String lastType) {
        mNormalLayout.setVisibility(View.GONE);
        multiLayout.setVisibility(View.VISIBLE);
        UpViewHolder holder;
        if ("1".equals(lastType)) {
            holder = (UpViewHolder) multiLayout.getTag();
        } else {
            multiLayout.removeAllViews();
            View view = mInflater.inflate(R.layout.li_item_home_up, null);
            multiLayout.addView(view);
            holder = new UpViewHolder(view);
            multiLayout.setTag(holder);
        }



        handleItemClickEvent(holder.up_ll, position);
        Pager upData = mDataList.get(position);

        int zannum = 0;
        boolean oldiszaned = false;
        if (isLikeIt(upData)) {
            holder.upsupport.setImageResource(R.drawable.li_zan);
            oldiszaned = true;
        } else {
            holder.upsupport.setImageResource(R.drawable.li_cai);
        }
        if (isHasLikeNum(upData)) {
            List<SimpleLikedNumRecord> paperList = DBManager.getLikedNumRecordDataList(mContext);
            SimpleLikedNumRecord paper = DBManager.findLikedNumById(paperList,Integer.parseInt(upData.getId()),MAX_HOT_FIRST_LINE_TEXT_SIZE);
            zannum = paper.getNum();
            holder.supportnum.setText(""+paper.getNum());
        }else if(upData.getGood() != null){
            zannum = Integer.parseInt(upData.getGood());
            holder.supportnum.setText(upData.getGood());
        }
        handleItemZanedEvent(upData, holder.supportnum, zannum, oldiszaned, holder.upsupport, position);
        // Heat text is the item's view count after the prefix literal, the same format
        // setReadCountData uses.
        holder.uphotdegree.setText("热度  " + upData.getView());
        holder.up_intro.setText(upData.getExcerpt());


        String title = upData.getTitle();
        holder.titleTv.setText(title);
        holder.columnname.setText(upData.getColumns());  
    }
    /**
     * Type "7": same fields as the type "1" row plus a cover image loaded at 750x999; the holder
     * goes into the shared holder field.
     */
    private void handleTopItemData(View convertView, int position, LinearLayout multiLayout, String lastType) {
        mNormalLayout.setVisibility(View.GONE);
        multiLayout.setVisibility(View.VISIBLE);

        if ("7".equals(lastType)) {
            holder = (TopViewHolder) multiLayout.getTag();
        } else {
            multiLayout.removeAllViews();
            View view = mInflater.inflate(R.layout.li_item_home_top, null);
            multiLayout.addView(view);
            holder = new TopViewHolder(view);
            multiLayout.setTag(holder);
        }
        handleItemClickEvent(holder.top_ll, position);

        Pager topData = mDataList.get(position);
        loadSpecificSizeImage(holder.litopiv, position, 750, 999);
        holder.tophotdegree.setText("热度  " + topData.getView());
        holder.top_intro.setText(topData.getExcerpt());


        String title = topData.getTitle();
        holder.titleTv.setText(title);
        holder.columnname.setText(topData.getColumns());  
        int zannum = 0;
        boolean oldiszaned = false;

        if (isLikeIt(topData)) {
            holder.topsupport.setImageResource(R.drawable.li_zan);
            oldiszaned = true;
        } else {
            holder.topsupport.setImageResource(R.drawable.li_cai);
        }

        if (isHasLikeNum(topData)) {
            List<SimpleLikedNumRecord> paperList = DBManager.getLikedNumRecordDataList(mContext);
            SimpleLikedNumRecord paper = DBManager.findLikedNumById(paperList,Integer.parseInt(topData.getId()),MAX_HOT_FIRST_LINE_TEXT_SIZE);
            zannum = paper.getNum();
            holder.supportnum.setText(""+paper.getNum());
        }else if(topData.getGood() != null){
            zannum = Integer.parseInt(topData.getGood());
            holder.supportnum.setText(topData.getGood());
        }
        handleItemZanedEvent(topData, holder.supportnum, zannum, oldiszaned, holder.topsupport, position);
    }
    /**
     * Type "6": title, heat and column name, plus a "more" control that is hidden when the item's
     * more field is "0".
     */
    private void handleHotItemData(View convertView, int position, LinearLayout multiLayout, String lastType) {
        mNormalLayout.setVisibility(View.GONE);
        multiLayout.setVisibility(View.VISIBLE);

        HotViewHolder holder;
        if ("6".equals(lastType)) {
            holder = (HotViewHolder) multiLayout.getTag();
        } else {
            multiLayout.removeAllViews();
            View view = mInflater.inflate(R.layout.li_item_home_hot, null);
            multiLayout.addView(view);
            holder = new HotViewHolder(view);
            multiLayout.setTag(holder);
        }

        Pager data = mDataList.get(position);
        if ("0".equals(data.getMore())) {
            holder.moreTv.setVisibility(View.GONE);
            holder.line.setVisibility(View.GONE);
        } else {
            holder.moreTv.setVisibility(View.VISIBLE);
            holder.line.setVisibility(View.VISIBLE);
        }
        // The position tag is what mClickListener reads back to find the Pager for onClickMore.
        holder.moreTv.setTag(position);
        holder.moreTv.setOnClickListener(mClickListener);
        holder.readCountTv.setText("热度  " + data.getView());
        holder.hot_column.setText(data.getColumns());
        String title = data.getTitle();
        holder.titleTv.setText(title);
        handleItemClickEvent(holder.hotRl, position);
    }

    /**
     * Type "8": title, heat and image are filled first; options or a result view appear only when
     * the show string holds a vote with at least one answer.
     */
    private void handleVoteItemData(View convertView, int position, LinearLayout multiLayout, String lastType) {
        mNormalLayout.setVisibility(View.GONE);
        multiLayout.setVisibility(View.VISIBLE);

        VoteViewHolder holder;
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
        loadImageByDefaultSize(holder.voteimg, position);
        DebugUtils.d("home2 vote show: " + data.getShow());
        // The vote is parsed from the item's show string together with its id, so after
        // updateVoteResult rewrites show, later binds parse the updated vote.
        Vote vote = AppUtils.convertStr2VoteData(data.getShow(), data.getId());
        DebugUtils.d("home2 vote null: " + (vote==null));
        // Without options, the vote row stops after its title, heat and image. The option list
        // and the result view are hidden and the row click listener is removed.
        if (vote==null||vote.getAnswer()==null||vote.getAnswer().size()<1) {
            holder.voteOptionLl.setVisibility(View.GONE);
            holder.resultCrv.setVisibility(View.GONE);
            holder.itemView.setOnClickListener(null);
            return;
        }
        
        // A lottery record for this post id means a vote was already cast, so the result bars are
        // drawn from the stored source counts without animation instead of offering the options
        // again.
        int postId = AppUtils.convertStrToInt(data.getId());
        boolean hasLottery = DBManager.isLotteryExistInDb(mContext, postId);
        DebugUtils.d("vote2 has vote: " + hasLottery);
        if (hasLottery) {
            int[] ratioArr = AppUtils.getVoteSourceRatioResult(vote.getAnswer());
            String[] nameArr = AppUtils.getVoteNameArr(vote.getAnswer());
            showVoteResultView(holder, ratioArr, nameArr, false);
        } else {
            showVoteFunctionView(holder, vote.getAnswer());
        }
        // Listeners are attached in both branches, so tapping the row or an option works whether
        // results or options are showing.
        setupVoteListener(holder, position, vote, data);
    }

    /**
     * Puts the options into the custom vote layout and makes sure the result view is hidden, the
     * opposite of showVoteResultView.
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
     * An option tap with a stored user draws the animated result, with ratios that include the
     * chosen option, and writes the vote back into the Pager. Without a user it opens
     * Li_MainActivity instead. The outer listener's onClickVote is told in both cases.
     */
    private void setupVoteListener(final VoteViewHolder holder, final int position, final Vote vote, final Pager data) {
        final ArrayList<VoteOption> voteList = vote.getAnswer(); 
        holder.voteOptionLl.setOnClickVoteOptionListener(new CustomVoteLayout.OnClickVoteOptionListener() {

            @Override
            public void onClickVoteOption(VoteOption voteOption) {
                if (SettingManager.hasUser(mContext)) {
                    int[] ratioArr = AppUtils.getVoteRatioResult(voteList, voteOption);
                    String[] nameArr = AppUtils.getVoteNameArr(voteList);
                    showVoteResultView(holder, ratioArr, nameArr, true);
                    updateVoteResult(data, vote);
                } else {
                    Intent intent = new Intent(mContext, Li_MainActivity.class);
                    mContext.startActivity(intent);
                }

                if (mHomeItemClickListener != null) {
                    mHomeItemClickListener.onClickVote(voteOption);
                }
            }
        });
        // Tapping the row body stashes this row's holder, options, Pager and Vote so a later
        // handleShowVoteResult call can draw into the same row, then reports an ordinary item
        // click.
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
     * Wraps the vote in a one-element list, serialises it with CommonUtils.convertObj2Str and
     * stores that as the Pager's show string, so the data list, not only the view, carries the
     * current vote.
     */
    private void updateVoteResult(Pager data, Vote vote) {
        ArrayList<Vote> voteList = new ArrayList<Vote>();
        voteList.add(vote);
        String show = CommonUtils.convertObj2Str(voteList);
        data.setShow(show);
    }

    /**
     * Draws results into the row stashed by the last row tap. It does nothing unless all stashed
     * fields and mVoteOption are set and the option list has exactly two entries.
     */
    public void handleShowVoteResult(boolean isAnim) {
        if (mVoteTempHolder!=null&&mVoteTempOptionList!=null&&mVoteTempOptionList.size()==2&&
                mVoteOption!=null&&mTempPager!=null&&mTempVote!=null) {
            int[] ratioArr = AppUtils.getVoteRatioResult(mVoteTempOptionList, mVoteOption);
            String[] nameArr = AppUtils.getVoteNameArr(mVoteTempOptionList);
            showVoteResultView(mVoteTempHolder, ratioArr, nameArr, isAnim);
            updateVoteResult(mTempPager, mTempVote);
        }
    }

    /**
     * Same as the other overload, but the caller supplies the two counts: they overwrite the
     * stored options' counts and are drawn directly. Example: ratioArr {30, 70} sets left count 30
     * and right count 70. ratioArr needs at least two entries.
     */
    public void handleShowVoteResult(boolean isAnim, int[] ratioArr) {
        if (mVoteTempHolder!=null&&mVoteTempOptionList!=null&&mVoteTempOptionList.size()==2&&
                mTempPager!=null&&mTempVote!=null&&
                mTempVote.getAnswer()!=null&&mTempVote.getAnswer().size()==2) {
            VoteOption leftOption = mTempVote.getAnswer().get(0);
            VoteOption rightOption = mTempVote.getAnswer().get(1);
            DebugUtils.d("vote2 handleShowVoteResult origin data left: "
                    + leftOption.getCount() + " right: " + rightOption.getCount());
            leftOption.setCount(ratioArr[0]);
            rightOption.setCount(ratioArr[1]);
            DebugUtils.d("vote2 handleShowVoteResult after data left: "
                    + leftOption.getCount() + " right: " + rightOption.getCount());
            DebugUtils.d("vote2 handleShowVoteResult");
            String[] nameArr = AppUtils.getVoteNameArr(mVoteTempOptionList);
            showVoteResultView(mVoteTempHolder, ratioArr, nameArr, isAnim);
            updateVoteResult(mTempPager, mTempVote);
        }
    }
    /**
     * Animates the option list away, shows the result view and hands it the ratios and names;
     * isAnim is passed through to the result view.
     */
    private void showVoteResultView(VoteViewHolder holder,
            int[] ratioArr, String[] nameArr, boolean isAnim) {
        holder.voteOptionLl.dismissWithAnim();
        holder.resultCrv.setVisibility(View.VISIBLE);
        updateCustomRatioViewData(holder.resultCrv, ratioArr, nameArr, isAnim);
    }

    /**
     * Type "3": up to six thumbnails parsed from the show string, each opening the image detail
     * with its own index.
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
     * The tap records every thumbnail's on-screen rectangle into the shared UrlSize list before
     * passing the list and the tapped index to onClickImageDetail.
     */
    private void setupShowMultiImageDetailListener(ImageView iv, final int position, final MultiImgViewHolder holder, final ArrayList<UrlSize> urlList) {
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
     * Entries map in order to the six image views; entries after the sixth are left unchanged and
     * a null list does nothing.
     */
    private void loadMultiImagePositionAndSize(MultiImgViewHolder holder, ArrayList<UrlSize> urlList) {
        if (urlList != null) {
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
    }

    /**
     * Type "4": an invite card whose header, logo, colour, big image and up to four small images
     * come from an InviteCard parsed from the show string; when parsing yields null only the
     * title, time and excerpt are filled.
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
        // An empty excerpt removes the second text line from the layout instead of leaving a blank
        // gap.
        if (TextUtils.isEmpty(data.getExcerpt())) {
            holder.secondContentTv.setVisibility(View.GONE);
        } else {
            holder.secondContentTv.setVisibility(View.VISIBLE);
            holder.secondContentTv.setText(data.getExcerpt());
        }

        InviteCard card = AppUtils.convertStr2InviteCardData(data.getShow());

        DebugUtils.d("inv2 card position: " + position + " data.getShow(): " + data.getShow());
        if (card != null) {
            boolean isHeaderUrlValid = false;
            if (!TextUtils.isEmpty(card.getLeft_top())&&card.getLeft_top().contains("http://")) {
                isHeaderUrlValid = true;
            }
            DebugUtils.d("inv2 isHeaderUrlValid: " + isHeaderUrlValid + " card.getLeft_top(): "+ card.getLeft_top());

            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.contentTv.getLayoutParams();
            if (isHeaderUrlValid) {
                holder.avatarIv.setImageUrl(card.getLeft_top(), mImageLoader);
                holder.avatarIv.setVisibility(View.VISIBLE);
                holder.nameBakTv.setVisibility(View.GONE);
                holder.nameTv.setVisibility(View.VISIBLE);
                holder.nameTv.setText(card.getMiddle_top());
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
            	// INVISIBLE rather than GONE, so the missing logo still keeps its space in the
            	// title bar.
            	if (TextUtils.isEmpty(rightUrl)) {
            		holder.logoIv.setVisibility(View.INVISIBLE);
				}else {
					holder.logoIv.setVisibility(View.VISIBLE);
					loadImage(holder.logoIv, card.getRight_top(), position);
				}
            

            String bgColor = card.getBgcolor();
            // The background colour string is turned into an array whose first three entries are
            // used as red, green and blue.
            int[] colorArr = AppUtils.convertRGB2ColorArr(bgColor);
            holder.titleBarView.setBackgroundColor(Color.rgb(colorArr[0], colorArr[1], colorArr[2]));

            holder.timeTv.setText(data.getUpdate_time());

            // urlList holds the big image first, when present, followed by the small images, so
            // imageIndex tracks where the small images start. Example: a big image plus three
            // small ones gives index 0 for the big image and 1 to 3 for the small ones; without a
            // big image the small ones start at 0.
            ArrayList<UrlSize> urlList = AppUtils.getUrlListFromInviteCard(card);
            int imageIndex = 0;
            String url = card.getBig_image();
             if (!TextUtils.isEmpty(url)) {
                 holder.bigIv.setVisibility(View.VISIBLE);
                 loadSpecificSizeImage(holder.bigIv, card.getBig_image(), 750, 500, position);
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
     * Here position is the image's index in urlList, not the adapter position. No listener is
     * attached when the list is null or empty.
     */
    private void setShowImageDetailListener(final CardViewHolder holder, ImageView iv, final ArrayList<UrlSize> urlList, final int position, final InviteCard card) {
        if (urlList != null&&urlList.size()>=1) {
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
    }

    /**
     * Walks the card's images in the same order urlList was built, big image first, and records
     * each view's screen rectangle into the matching entry. Example: a big image and two small
     * images fill entries 0, 1 and 2. More than four small images records nothing for them, and
     * urlList must hold an entry for every view visited.
     */
    private void loadInviteImagePositionAndSize(CardViewHolder holder, ArrayList<UrlSize> urlList, InviteCard card) {
        if (card!=null&&urlList != null) {
            int index = 0;
            if (!TextUtils.isEmpty(card.getBig_image())) {
                updateUrlSize(urlList.get(index), holder.bigIv);
                index++;
            }
            ArrayList<String> imgList = card.getImages();
            if (imgList != null) {
                int size = imgList.size();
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
        }

    }

    /**
     * Coordinates come from getLocationOnScreen, so they are absolute screen pixels; before layout
     * the width and height read as 0. The entry is also flagged with isAnim 1.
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
     * Attaches detail listeners to the first one to four small images, numbering them from
     * imageIndex so they follow the big image's slot; with no small images the whole strip is
     * hidden.
     */
    private void resetInviteCardSmallImg(CardViewHolder holder, InviteCard card, final ArrayList<UrlSize> urlList, int imageIndex) {
        ArrayList<String> imgList = card.getImages();
        if (imgList != null&&imgList.size()>=1) {
            if (holder.smallImgLl.getVisibility() != View.VISIBLE) {
                holder.smallImgLl.setVisibility(View.VISIBLE);
            }
            final int size = imgList.size();
            int index = imageIndex;
            setShowImageDetailListener(holder, holder.firstIv, urlList, index, card);
            index++;
            if (size > 1) {
                setShowImageDetailListener(holder, holder.secondIv, urlList, index, card);
                index++;
            }
            if (size > 2) {
                setShowImageDetailListener(holder, holder.thirdIv, urlList, index, card);
                index++;
            }
            if (size > 3) {
                setShowImageDetailListener(holder, holder.forthIv, urlList, index, card);
                index++;
            }
        } else {
            holder.smallImgLl.setVisibility(View.GONE);
        }
    }

    /**
     * Makes visible and loads one view per small image, up to four; views beyond the list size
     * keep the visibility they had from the previous bind.
     */
    private void loadInviteCardSmallImg(CardViewHolder holder, InviteCard card, int position) {
        if (card != null) {
            ArrayList<String> imgList = card.getImages();
            
            DebugUtils.d("img2 invite position: " + position + " imgList null: " + (imgList==null));
            if (imgList != null&&imgList.size()>=1) {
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
        }
    }

    /**
     * Type "2" layout: a 750x500 image with title, excerpt, heat and column name, where the column
     * name goes into the source view.
     */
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
        loadSpecificSizeImage(holder.imgIv, position, 750, 500);
        holder.contentTv.setText(data.getExcerpt());

        setTitleReadCountAuthorData(holder.titleTv, holder.readCountTv, holder.sourceTv, data, position);
    }

    /**
     * Parses the show string again and loads each entry's URL at the default 750x500 into the
     * matching view, up to six.
     */
    private void loadMultiImg(MultiImgViewHolder holder, int position) {
        Pager data = mDataList.get(position);
        ArrayList<UrlSize> urlSizeList = AppUtils.convertStr2UrlSizeListData(data.getShow());
        if (urlSizeList!=null&&urlSizeList.size()>=1) {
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
    }

    /**
     * Attaches a detail listener with fixed indexes 0 to 5 to as many views as the list has
     * entries; views past the list size keep the listener from the previous bind.
     */
    private void resetMultiImg(MultiImgViewHolder holder, int position, ArrayList<UrlSize> urlSizeList) {
        if (urlSizeList != null&&urlSizeList.size()>=1) {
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

    }

    /**
     * Type "9": like button and count plus a 750x500 image, title, heat and column name.
     */
    private void handleQuizItemData(View convertView, final int position,
            LinearLayout multiLayout, String lastType) {
        mNormalLayout.setVisibility(View.GONE);
        multiLayout.setVisibility(View.VISIBLE);
        QuizViewHolder holder;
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
        int zannum = 0;
        boolean oldiszaned = false;
        if (isLikeIt(data)) {
            holder.iv_support.setImageResource(R.drawable.li_zan);
            oldiszaned = true;
        } else {
            holder.iv_support.setImageResource(R.drawable.li_cai);
        }
        if (isHasLikeNum(data)) {
            List<SimpleLikedNumRecord> paperList = DBManager.getLikedNumRecordDataList(mContext);
            SimpleLikedNumRecord paper = DBManager.findLikedNumById(paperList,Integer.parseInt(data.getId()),MAX_HOT_FIRST_LINE_TEXT_SIZE);
            zannum = paper.getNum();
            holder.tv_numofsupport.setText(""+paper.getNum());
        }else if(data.getGood() != null){
            zannum = Integer.parseInt(data.getGood());
            holder.tv_numofsupport.setText(data.getGood());
        }
        handleItemZanedEvent(data, holder.tv_numofsupport, zannum, oldiszaned, holder.iv_support, position);
        loadSpecificSizeImage(holder.imgIv, position, 750, 500);

        setTitleReadCountAuthorData(holder.titleTv, holder.readCountTv, holder.authorTv, data, position);
    }

    /**
     * Handles every unmatched type code by showing the plain article layout and emptying the
     * container. The holder is cached in the container's tag only while it is a ViewHolder; any
     * other handler replaces that tag, so switching back rebuilds it from mNormalLayout.
     */
    private void handleArticleItemData(View convertView, int position, LinearLayout multiLayout, String lastType) {
        mNormalLayout.setVisibility(View.VISIBLE);
        multiLayout.setVisibility(View.GONE);
        multiLayout.removeAllViews();
        ViewHolder holder;
        if(multiLayout.getTag() instanceof ViewHolder) {
            holder = (ViewHolder) multiLayout.getTag();
        } else {
            holder = new ViewHolder(mNormalLayout);
            multiLayout.setTag(holder);
        }

        Pager data = mDataList.get(position);
        int zannum = 0;
        boolean oldiszaned = false;
        if (isLikeIt(data)) {
            holder.normalsupport.setImageResource(R.drawable.li_zan);
            oldiszaned = true;
        } else {
            holder.normalsupport.setImageResource(R.drawable.li_cai);
        }
        if (isHasLikeNum(data)) {
            List<SimpleLikedNumRecord> paperList = DBManager.getLikedNumRecordDataList(mContext);
            SimpleLikedNumRecord paper = DBManager.findLikedNumById(paperList,Integer.parseInt(data.getId()),MAX_HOT_FIRST_LINE_TEXT_SIZE);
            zannum = paper.getNum();
            holder.supportnum.setText(""+paper.getNum());
        }else if(data.getGood() != null){
            zannum = Integer.parseInt(data.getGood());
            holder.supportnum.setText(data.getGood());
        }
        handleItemClickEvent(holder.contentRl, position);
        handleItemZanedEvent(data, holder.supportnum, zannum, oldiszaned, holder.normalsupport, position);

        loadImageByDefaultSize(holder.imgIv, position);

        setTitleReadCountAuthorData(holder.titleTv, holder.readCountTv, holder.authorTv, data, position);
    }

    /**
     * The position is stored on the image's tag and read back on click. The listener is told
     * first, with the count and liked flag captured at bind time, and then handleClickLiLike
     * updates the local tables and the server.
     */
    private void handleItemZanedEvent(final Pager data,final TextView supportnum,final int zannum,final boolean isZaned, final ImageView img, final int position) {
        if (img != null) {
            img.setTag(position);
            img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = (Integer) v.getTag();
                    if (mHomeItemClickListener != null) {
                        mHomeItemClickListener.onItemZaned(supportnum, zannum, isZaned,
                                (ImageView)v, position);
                    }
                    handleClickLiLike(zannum, isZaned, data);
                }
            });
        }
    }
    /**
     * Reads the liked state from the database again at click time and toggles it, storing a new
     * count derived from the bind-time zannum. Bound unliked with zannum 10: the first click adds
     * the like and stores 11, and a second click without a rebind removes it and stores 10. Bound
     * liked with zannum 10: the first click removes it and stores 9, and the next click adds it
     * back with 10.
     */
    private void handleClickLiLike(int zannum,boolean oldiszaned,Pager data)
    {
        if (oldiszaned) {
            isZaned = isLikeIt(data);
            if(!isZaned){
                sendMoodData2Server("add",data);
                addLiLiked2DbCache(data);
                // The old count record is deleted before the new one is added, so each post keeps
                // a single stored count.
                DBManager.deleteFromNumLikedDb(mContext, AppUtils.convertStrToInt(data.getId()));
                addLiLikedDbNum(data,zannum);
            }else{
                sendMoodData2Server("remove",data);
                DBManager.deletePaperFromLikedDb(mContext, AppUtils.convertStrToInt(data.getId()));
                DBManager.deleteFromNumLikedDb(mContext, AppUtils.convertStrToInt(data.getId()));
                addLiLikedDbNum(data,zannum-1);
            }
        }else {
            isZaned = isLikeIt(data);
            if(!isZaned){
                sendMoodData2Server("add",data);
                addLiLiked2DbCache(data);
                DBManager.deleteFromNumLikedDb(mContext, AppUtils.convertStrToInt(data.getId()));
                addLiLikedDbNum(data,zannum+1);
            }else{
                sendMoodData2Server("remove",data);
                DBManager.deletePaperFromLikedDb(mContext, AppUtils.convertStrToInt(data.getId()));
                DBManager.deleteFromNumLikedDb(mContext, AppUtils.convertStrToInt(data.getId()));
                addLiLikedDbNum(data,zannum);
            }
        }
    }
    /**
     * A new request is built each call, and nothing is sent when no registered user data exists or
     * the Pager is null. The action string is passed through to updateMoodComment with the post
     * id, model and user id.
     */
    private void sendMoodData2Server(String action,Pager mData) {
        moodCommentEvent = new MoodCommentDataRequest(mContext);
        RegisteredUserData data = SettingManager.getRegisterUserData(mContext);
        if (data != null&&mData!=null) {
            DebugUtils.d("mood2 zan begin");
            moodCommentEvent.updateMoodComment(mData.getId(), action, mData.getModel(), data.getUid());
        }
    }
    /**
     * Adds the post to the local liked table and marks isZaned.
     */
    private void addLiLiked2DbCache(Pager mData) {
        if (mData != null) {
            SimpleIdLikedRecord record = AppUtils.getSimpleLikedRecord(mData.getId());
            DBManager.addPaper2LikedDb(mContext, record);
            isZaned = true;
        }
    }
    /**
     * Inserts a count record for the post; the callers delete the previous record first.
     */
    private void addLiLikedDbNum(Pager mData,int zannum) {
        if (mData != null) {
            SimpleLikedNumRecord record2 = AppUtils.getLikedNumRecord(mData.getId(), zannum);
            DBManager.add2LikedNumDb(mContext, record2);
        }
    }

    /**
     * Shared by every row body. It marks the view selected, queues message 502 to clear that state
     * after 500 ms, and reports the position stored in the view's tag, which must be an Integer.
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
     * Views that are null in a given layout are skipped, so a layout lacking the id does not crash
     * the bind.
     */
    private void handleItemClickEvent(View view, int position) {
        if (view != null) {
            view.setTag(position);
            view.setOnClickListener(mItemClickEventListener);
        }
    }

    private void sendCancelViewSelectedStateMsg(View v) {
        // Message 502 carries the view itself; mHandler clears its selected state when the message
        // arrives.
        Message msg = mHandler.obtainMessage(502, v);
        mHandler.sendMessageDelayed(msg, 500);
    }

    private void handleCancelViewSelectedState(View v) {
        if (v != null) {
            v.setSelected(false);
        }
    }

    /**
     * Fills the three common text fields: title, heat text from the view count, and the column
     * name in the author view.
     */
    private void setTitleReadCountAuthorData(TextView titleTv, TextView countTv, TextView authorTv, Pager data, int position) {
        setTitleData(titleTv, data, position);
        setReadCountData(countTv, data, position);
        setAuthorData(authorTv, data, position);
    }

    private void setTitleData(TextView titleTv, Pager data, int position) {
        titleTv.setText(data.getTitle());
    }

    private void setReadCountData(TextView countTv, Pager data, int position) {
        countTv.setText("热度  " + data.getView());
    }

    private void setAuthorData(TextView authorTv, Pager data, int position) {
        authorTv.setText(data.getColumns());
    }

    /**
     * Looks up the item's face string in articleTypeArray and shows the matching resource; an
     * unknown face falls back to index 0, and any exception from the lookup is only logged.
     */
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
     * Default thumbnail size for list images is 750x500.
     */
    private void loadImageByDefaultSize(ImageView imageView, int position) {
        loadSpecificSizeImage(imageView, position, 750, 500);
    }
    private void loadImageByDefaultSize(ImageView imageView, String thumbnail, int position) {
        loadSpecificSizeImage(imageView, thumbnail, 750, 500, position);
    }

    /**
     * A thumbnail that is empty or contains "null" clears any pending Glide request for the view,
     * so an earlier load cannot land later on the recycled view, and shows the no-image colour as
     * background.
     */
    private void loadSpecificSizeImage(ImageView imageView, int position, int width, int height) {

        if (imageView != null) {
            String thumbnail = mDataList.get(position).getThumbnail();
            if (TextUtils.isEmpty(thumbnail)||thumbnail.contains("null")) {
            	Glide.clear(imageView);
            	imageView.setImageDrawable(null);
            	imageView.setBackgroundResource(R.color.firstpager_no_image);
			}else {
				loadSpecificSizeImage(imageView, thumbnail, width, height, position);
			}
        }
    }
    
    /**
     * Public variant for a Pager that is not looked up by position; it passes -1 as the position,
     * which only appears in the log line.
     */
    public void loadSpecificSizeImage(ImageView imageView, Pager mData, int width, int height) {
    	if (imageView != null) {
    		String thumbnail = mData.getThumbnail();
    		if (TextUtils.isEmpty(thumbnail)||thumbnail.contains("null")) {
    			Glide.clear(imageView);
    			imageView.setImageDrawable(null);
    			imageView.setBackgroundResource(R.color.firstpager_no_image);
    		}else {
    			loadSpecificSizeImage(imageView, thumbnail, width, height,-1);
    		}
    	}
    }

    /**
     * Builds a resize URL for the requested size and hands it to Glide; an empty thumbnail shows
     * the no-image colour as the image resource instead.
     */
    private void loadSpecificSizeImage(ImageView imageView, String thumbnail, int width, int height, int position) {
        if (imageView != null) {
            if (TextUtils.isEmpty(thumbnail)) {
                imageView.setImageResource(R.color.firstpager_no_image);
            } else {
                String targetUrl = getTargetUrl(thumbnail, width, height);
                loadImage(imageView, targetUrl, position);
            }
        }
    }

    /**
     * GIF URLs go through the GIF thumbnail builder and all other URLs through the regular one;
     * null is returned unchanged.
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
     * URLs that fail CommonUtils.isImageUrlValid are skipped, leaving the view with whatever it
     * showed before; valid ones load center-cropped with a cross-fade.
     */
    private void loadImage(ImageView imageView, String thumbnail, int position) {
        DebugUtils.d("img2 loadImage position: " + position  + " thumbnail: " + thumbnail);
        if (CommonUtils.isImageUrlValid(thumbnail)) {
            Glide.with(mContext)
            .load(thumbnail)
            .centerCrop()
            .crossFade()
            .into(imageView);
        }
    }

    /**
     * 处理ListView的滚动
     */
    AbsListView.OnScrollListener mScrollListener = new AbsListView.OnScrollListener() {
        // No scroll state triggers any work; all behaviour comes from onScroll.
        @Override
        public void onScrollStateChanged(AbsListView listView, int scrollState) {
            switch (scrollState) {
                // 停止滚动
                case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                    break;
                // 继续往下滑动
                case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                    break;
                // 正在滑动
                case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                    break;
            }
        }

        // 滚动时一直调用
        @Override
        public void onScroll(AbsListView listView, int firstVisibleItem,
                int visibleItemCount, int totalItemCount) {
            // Direction is checked before handleScroll and before mStartIndex changes, so
            // hanleSlideDirection compares against the previous callback's position.
            hanleSlideDirection(firstVisibleItem);
            handleScroll(firstVisibleItem);
            mStartIndex = firstVisibleItem;
            // Only counts above two are kept, so a brief small count does not replace the last
            // larger one.
            if (visibleItemCount > 2) {
                mVisibleCount = visibleItemCount;
            }
        }

    };

    /**
     * Starts at 5 and is updated by onScroll.
     */
    private int mVisibleCount = 5;

    /**
     * 每个ITEM 的宽高
     */
    private final int WIDTH_DEFALUT = 750;
    private final int HEIGHT_DEFALUT = 500;

    private final int WIDTH_BIG = 1080;
    private final int HEIGHT_BIG = 1899;

    public void setOnScrollDirectionListener(OnScrollDirectionListener listener) {
        mScrollDirectionListener = listener;
    }

    /**
     * A higher first visible index than last time reports PULL_UP and a lower one PULL_DOWN.
     * Example: 3 then 5 reports PULL_UP; an unchanged index reports nothing.
     */
    private void hanleSlideDirection(int firstIndex) {
        if (mLastFirstIndex != firstIndex) {
            if (firstIndex > mLastFirstIndex) {//向下滑动
                DebugUtils.d("ada2 result down");
                if (mScrollDirectionListener != null) {
                    mScrollDirectionListener.onScrollDirection(OnScrollDirectionListener.Direction.PULL_UP);
                }
            } else if (firstIndex < mLastFirstIndex) {//向上滑动
                DebugUtils.d("ada2 result up");
                if (mScrollDirectionListener != null) {
                    mScrollDirectionListener.onScrollDirection(OnScrollDirectionListener.Direction.PULL_DOWN);
                }
            }
        }
        mLastFirstIndex = firstIndex;
    }
    /**
     * Tears the video down once its row leaves the visible range, unless it is already idle.
     * Example: first visible 4 with header count 1 gives start 3 and nextIndex 2, so a video at
     * index 1 is destroyed while one at index 3 stays, provided it is not past the last visible
     * position. The extra row of slack keeps the video alive while it sits one row above the
     * start.
     */
    private void handleScroll(int firstVisibleItem) {
        int startIndex2 = firstVisibleItem - mHeaderCount;
        if (startIndex2 < 0) {
            startIndex2 = 0;
        }
        int nextIndex = startIndex2 - 1;
        if (nextIndex < 0) {
            nextIndex = startIndex2;
        }
        if ((currentIndex < nextIndex || currentIndex > mListView.getLastVisiblePosition())&&!isInIdleState()) {
            destroyVideo();
        }
    }

    /**
     * Position of the row that should hold the active video, -1 for none; binding that position in
     * handleVideoItemData creates and starts the VideoView.
     */
    private int currentIndex = -1;
    /**
     * Playback position saved by destroyVideo, reset to -1 when a new video is prepared;
     * stopVideoWhenPlaying checks it.
     */
    private int playPosition = -1;
    /**
     * INIT, DONE and DESTROY count as idle in isInIdleState; PREPARE, PLAYING and PAUSE mark a
     * live video.
     */
    private enum PlayState {
        INIT,PREPARE,PLAYING,PAUSE,DONE,DESTROY
    }
    private PlayState mPlayState = PlayState.INIT;
    /**
     * Holder for the plain article layout, built from mNormalLayout rather than from an inflated
     * sub-layout.
     */
    private class ViewHolder {
        ImageView normalsupport;
        TextView titleTv;
        TextView authorTv;
        TextView readCountTv;
        ImageView imgIv;
        TextView supportnum;
        RelativeLayout contentRl;
        public ViewHolder(View convertView) {
            normalsupport = (ImageView) convertView.findViewById(R.id.normal_image_support_iv);
            titleTv = (TextView) convertView.findViewById(R.id.article_item_title_tv);
            authorTv = (TextView) convertView.findViewById(R.id.article_item_author_tv);
            readCountTv = (TextView) convertView.findViewById(R.id.article_item_read_count_tv);
            imgIv = (ImageView) convertView.findViewById(R.id.article_item_img_iv);
            supportnum = (TextView) convertView.findViewById(R.id.image_numofsupport);
            contentRl = (RelativeLayout) convertView.findViewById(R.id.content_rl);
        }
    }

    /**
     * The titleTv, authorTv and readCountTv fields are looked up twice; the later li_video lookups
     * overwrite the first ones.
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
        ImageView imgIv,livideosupportiv;
        TextView livideonumofsupport;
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
            shareRl =(RelativeLayout) convertView.findViewById(R.id.share_rl);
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

    class AudioViewHolder {

        RelativeLayout audioRl;
        ImageView imgIv;
        ImageView playSymbolIvaudio;
        LinearLayout audioInfoRl;
        TextView titleTv;
        TextView liaudionumofsupport;
        ImageView liaudiosupportiv;
        TextView authorTv;
        TextView readCountTv;

        public AudioViewHolder(View convertView) {
            audioRl = (RelativeLayout) convertView.findViewById(R.id.audio_rl);
            imgIv = (ImageView) convertView.findViewById(R.id.audio_image_iv);
            playSymbolIvaudio = (ImageView) convertView.findViewById(R.id.play_symbol_iv_audio);
            audioInfoRl = (LinearLayout)convertView.findViewById(R.id.li_audio_ll);
            titleTv = (TextView) convertView.findViewById(R.id.li_audio_title_tv);
            liaudionumofsupport = (TextView) convertView.findViewById(R.id.li_audio_numofsupport);
            liaudiosupportiv = (ImageView)convertView.findViewById(R.id.li_audio_support_iv);
            authorTv = (TextView) convertView.findViewById(R.id.li_audio_author_tv);
            readCountTv = (TextView) convertView.findViewById(R.id.li_audio_hotdegree);
        }
    }

    class MultiImgViewHolder {
        ImageView firstIv;
        ImageView secondIv;
        ImageView thirdIv;
        ImageView fourthIv;
        ImageView fiveIv;
        ImageView sixIv;
        RelativeLayout contentRl;
        TextView titleTv;
        TextView authorTv;
        TextView readCountTv;

        public MultiImgViewHolder(View convertView) {
            firstIv = (ImageView) convertView.findViewById(R.id.first_img_iv);
            secondIv = (ImageView) convertView.findViewById(R.id.second_img_iv);
            thirdIv = (ImageView) convertView.findViewById(R.id.third_img_iv);
            fourthIv = (ImageView) convertView.findViewById(R.id.fourth_img_iv);
            fiveIv = (ImageView) convertView.findViewById(R.id.five_img_iv);
            sixIv = (ImageView) convertView.findViewById(R.id.six_img_iv);
            contentRl = (RelativeLayout) convertView.findViewById(R.id.content_rl);
            titleTv = (TextView) convertView.findViewById(R.id.article_item_title_tv);
            authorTv = (TextView) convertView.findViewById(R.id.article_item_author_tv);
            readCountTv = (TextView) convertView.findViewById(R.id.article_item_read_count_tv);
        }
    }

    private class QuizViewHolder {
        ImageView imgIv;
        TextView titleTv;
        TextView authorTv;
        TextView tv_numofsupport;
        ImageView iv_support;
        TextView readCountTv;
        LinearLayout contentRl;

        public QuizViewHolder(View convertView) {
            imgIv = (ImageView) convertView.findViewById(R.id.li_item_quiz_iv);
            titleTv = (TextView) convertView.findViewById(R.id.image_nomal_title);
            authorTv = (TextView) convertView.findViewById(R.id.image_top_column_name);
            tv_numofsupport = (TextView) convertView.findViewById(R.id.image_numofsupport);
            iv_support = (ImageView) convertView.findViewById(R.id.image_support_iv);
            readCountTv = (TextView) convertView.findViewById(R.id.image_top_hotdegree);
            contentRl = (LinearLayout) convertView.findViewById(R.id.li_quiz_container);
        }
    }

    private class SingleImgViewHolder {
        ImageView imgIv;

        public SingleImgViewHolder(View convertView) {
            imgIv = (ImageView) convertView.findViewById(R.id.single_ivn);
        }
    }

    private class BigImageViewHolder {
        TextView titleTv;
        ImageView imgIv;
        TextView contentTv;
        TextView sourceTv;
        TextView readCountTv;
        RelativeLayout contentRl;

        public BigImageViewHolder(View convertView) {
            titleTv = (TextView) convertView.findViewById(R.id.title_tv);
            imgIv = (ImageView) convertView.findViewById(R.id.index_ivn);
            contentTv = (TextView) convertView.findViewById(R.id.content_tv);
            sourceTv = (TextView) convertView.findViewById(R.id.source_tv);
            readCountTv = (TextView) convertView.findViewById(R.id.read_count_tv);
            contentRl = (RelativeLayout) convertView.findViewById(R.id.content_rl);
        }
    }

    private class HotViewHolder{
        TextView hot_column;
        TextView titleTv;
        TextView readCountTv;
        RelativeLayout moreTv;
        RelativeLayout hotRl;
        View line;
        public HotViewHolder(View convertView)
        {
            hot_column = (TextView) convertView.findViewById(R.id.hot_column);
            titleTv = (TextView) convertView.findViewById(R.id.hot_title);
            readCountTv = (TextView) convertView.findViewById(R.id.hot_hotdegree);
            moreTv = (RelativeLayout) convertView.findViewById(R.id.more_hot);
            hotRl = (RelativeLayout) convertView.findViewById(R.id.hot_rl);
            line = (View)convertView.findViewById(R.id.li_line);

        }
    }
    private class UpViewHolder{
        LinearLayout up_ll;
        TextView titleTv;
        ImageView upsupport;
        TextView supportnum;
        TextView up_intro;
        TextView columnname;
        TextView uphotdegree;

        public UpViewHolder(View convertView)
        {
            up_ll = (LinearLayout)convertView.findViewById(R.id.up_ll);
            titleTv = (TextView) convertView.findViewById(R.id.up_title);
            upsupport = (ImageView) convertView.findViewById(R.id.up_support_iv);
            supportnum = (TextView) convertView.findViewById(R.id.up_numofsupport);
            up_intro = (TextView) convertView.findViewById(R.id.up_article_intro);
            columnname = (TextView) convertView.findViewById(R.id.up_column_name);
            uphotdegree = (TextView) convertView.findViewById(R.id.up_hotdegree);
        }
    }
    private class NoImgViewHolder {
        ImageView support;
        TextView supportnum;
        TextView titleTv;
        TextView authorTv;
        TextView readCountTv;
        LinearLayout contentRl;
        public NoImgViewHolder(View convertView)
        {
            support = (ImageView) convertView.findViewById(R.id.image_support_iv);
            supportnum = (TextView) convertView.findViewById(R.id.image_numofsupport);
            titleTv = (TextView) convertView.findViewById(R.id.image_nomal_title);
            authorTv = (TextView) convertView.findViewById(R.id.image_top_column_name);
            readCountTv = (TextView) convertView.findViewById(R.id.image_top_hotdegree);
            contentRl = (LinearLayout) convertView.findViewById(R.id.li_content_rl);
        }
    }
    private class TopViewHolder{
        ImageView litopiv;
        LinearLayout top_ll;
        TextView titleTv;
        ImageView topsupport;
        TextView supportnum;
        TextView top_intro;
        TextView columnname;
        TextView tophotdegree;
        public TopViewHolder(View convertView)
        {
            litopiv = (ImageView)convertView.findViewById(R.id.li_top_iv);
            top_ll = (LinearLayout) convertView.findViewById(R.id.top_ll);
            titleTv = (TextView)convertView.findViewById(R.id.top_title);
            topsupport = (ImageView)convertView.findViewById(R.id.top_support_iv);
            supportnum = (TextView)convertView.findViewById(R.id.top_numofsupport);
            top_intro = (TextView)convertView.findViewById(R.id.top_article_intro);
            columnname = (TextView)convertView.findViewById(R.id.top_column_name);
            tophotdegree = (TextView)convertView.findViewById(R.id.top_hotdegree);
        }
    }

    /**
     * itemView is the inflated vote layout itself, used as the tap target for the whole row.
     */
    private class VoteViewHolder {
        View itemView;
        TextView titleTv;
        VoteResultView resultCrv;
        CustomVoteLayout voteOptionLl;
        ImageView voteimg;
        TextView voteHotDegree;
        public VoteViewHolder(View convertView) {
            itemView = convertView;
            titleTv = (TextView)convertView.findViewById(R.id.li_item_vote_title);
            resultCrv = (VoteResultView)convertView.findViewById(R.id.vote_result_crv);
            voteOptionLl = (CustomVoteLayout)convertView.findViewById(R.id.vote_ll);
            voteimg = (ImageView)convertView.findViewById(R.id.li_item_vote_iv);
            voteHotDegree = (TextView)convertView.findViewById(R.id.li_item_vote_hotdegree);
        }
    }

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

        public CardViewHolder(View convertView) {
            contentRl = (RelativeLayout) convertView.findViewById(R.id.content_rl);
            titleBarView = convertView.findViewById(R.id.title_bar_bg_view);
            avatarIv = (CircleImageView) convertView.findViewById(R.id.header_civ);
            logoIv = (ImageView) convertView.findViewById(R.id.title_logo_ivn);
            nameTv = (TextView) convertView.findViewById(R.id.title_name_tv);
            nameBakTv = (TextView) convertView.findViewById(R.id.title_bak_name_tv);
            contentTv = (TextView) convertView.findViewById(R.id.invite_content_tv);
            timeTv = (TextView) convertView.findViewById(R.id.time_tv);
            secondContentTv = (TextView) convertView.findViewById(R.id.invite_second_content_tv);
            smallImgLl = (LinearLayout) convertView.findViewById(R.id.invite_small_img_ll);
            bigIv = (ImageView) convertView.findViewById(R.id.invite_big_img_ivn);
            firstIv = (ImageView) convertView.findViewById(R.id.invite_first_ivn);
            secondIv = (ImageView) convertView.findViewById(R.id.invite_second_ivn);
            thirdIv = (ImageView) convertView.findViewById(R.id.invite_third_ivn);
            forthIv = (ImageView) convertView.findViewById(R.id.invite_forth_ivn);
        }
    }

    /**
     * Callbacks out of the adapter: a row tap, a vote option tap, an image tap with the list of
     * image rectangles and the tapped index, and a like tap with the views and the bind-time count
     * and state.
     */
    public interface OnHomeItemClickListener {
        public void onItemClick(int position);
        public void onClickVote(VoteOption voteOption);
        public void onClickImageDetail(ArrayList<UrlSize> imgList, int position);
        public void onItemZaned(final TextView supportNumTv,final int zannum,final boolean isZaned, final ImageView img, final int position);
    }

    private OnHomeItemClickListener mHomeItemClickListener;

    public void setOnHomeItemClickListener(OnHomeItemClickListener listener) {
        mHomeItemClickListener = listener;
    }

    /**
     * Created with the no-argument constructor, so it posts to the looper of the thread that
     * builds the adapter. 500 makes the video background transparent, 501 hides the video control
     * bar, and 502 clears a row's selected state.
     */
    private Handler mHandler = new Handler(){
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
                    View v = (View) msg.obj;
                    handleCancelViewSelectedState(v);
                    break;
                default:
                    break;
            }
        };
    };

    public interface OnClickMoreListener {
        public void onClickMore(Pager data);
    }

    private OnClickMoreListener mClickMoreListener;

    public void setOnClickMoreListener(OnClickMoreListener listener) {
        mClickMoreListener = listener;
    }

    /**
     * Used by the "more" control of type "6" rows; the view's tag holds the adapter position.
     */
    private View.OnClickListener mClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int position = (Integer) v.getTag();
            Pager data = mDataList.get(position);
            if (mClickMoreListener != null) {
                mClickMoreListener.onClickMore(data);
            }
        }
    };

    /**
     * Switches the controls to the playing look and schedules the control bar to hide after 4 s.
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
     * Keeps the control bar visible and cancels any pending hide message, so a paused video keeps
     * its controls on screen.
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
     * Shows the loading spinner and the pause icon while the media source prepares, and hides the
     * big play symbol.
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
     * Brings back the cover image, hides seek bar, share icon and share panel, and cancels the
     * auto-hide so the play control stays visible.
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
     * Resets only the views to the not-started look; mPlayState is left as it is.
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
     * Links the VideoView and the custom media control to each other so the control drives
     * playback.
     */
    private void initVideoView(VideoViewHolder holder, VideoView videoView) {
        videoView.setMediaController(holder.mediaControl);
        holder.mediaControl.setMediaPlayer(videoView);
        videoView.requestFocus();
    }

    public void initCurVideoState() {
        if (mVideoViewHolder != null) {
            initVideoState(mVideoViewHolder);
        }
    }

    /**
     * Wires playback events for the active row. Completion resets the player, marks DONE, clears
     * currentIndex and rebinds the list so the row returns to its initial look. Prepared starts
     * playback and shows the controls. Taps and seek drags show, hide or pause the auto-hide of
     * the control bar.
     */
    private void setupVideoViewListener(final VideoView videoView, final VideoViewHolder holder, final int position) {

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
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {

                    @Override
                    public void onVideoSizeChanged(MediaPlayer mp, int width,
                            int height) {
                        // Fits the video inside the view while keeping its aspect ratio. Example:
                        // a 1920x1080 video in a 1000x1000 view has scale 1.78 above 1.0, so the
                        // height becomes 1000/1.78, about 562; in a 1000x500 view with scale 2.0
                        // the width becomes 500*1.78, about 888.
                        float scale = (float)width/height;
                        int vWidth = videoView.getWidth();
                        int vHeight = videoView.getHeight();
                        float vScale = (float)vWidth/vHeight;
                        if(scale > vScale){  
                            vHeight = (int) (vWidth/scale);  
                        }else{  
                            vWidth = (int) (vHeight*scale);  
                        }
                        videoView.getHolder().setFixedSize(vWidth, vHeight);
                        videoView.measure(vWidth, vHeight);  
                        videoView.requestLayout(); 
                    }
                });

                // Starts the mVideoView field, which handleVideoItemData set to the same VideoView
                // these listeners were attached to.
                mVideoView.start();
                showPlayingState(holder);
                holder.mediaControl.show();
                // Message 500 makes the VideoView background transparent after 300 ms.
                mHandler.sendEmptyMessageDelayed(500, 300);
                sendDismissVideoControlBarDelay(holder);
            }
        });
        ((WylVideoView) videoView).setOnGestureListener(new WylVideoView.OnGestureListener() {

            @Override
            public void onSingleTapConfirmed() {
                boolean isShow = holder.mediaControl.getVisibility() == View.VISIBLE;
                showVideoControlBar(holder, !isShow);
            }

            @Override
            public void onDoubleTap() {
                DebugUtils.d("double3 onDoubleTap");
                // A double tap behaves like the play button: prepare, pause or resume depending on
                // mPlayState.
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
        // While the user drags the seek bar the auto-hide message is removed, and it is scheduled
        // again when the drag ends, so the bar does not slide away mid-drag.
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
            public void onProgressChanged(SeekBar seekBar, int progress,
                    boolean fromUser) {
                DebugUtils.d("sbar2 onProgressChanged");
            }
        });

        DebugUtils.d("video2 setupVideoViewListener when click play video");

    }


    /**
     * Slides the control bar 100 px up into view or down out of it over 300 ms. The bar is made
     * visible first so the hide animation can be seen, and its final visibility is set when the
     * animation ends; showing it also schedules the next auto-hide.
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
     * Message 501 carries the holder whose control bar hides 4000 ms later unless it is removed
     * first.
     */
    private void sendDismissVideoControlBarDelay(VideoViewHolder holder) {
        Message msg = mHandler.obtainMessage(501, holder);
        mHandler.sendMessageDelayed(msg, 4000);
    }

    /**
     * Colour 0 is fully transparent.
     */
    private void setVideoViewTranslate() {
        if (mVideoView != null) {
            mVideoView.setBackgroundColor(0);
        }
    }

    /**
     * Type "18": like button and count, a 750x750 cover, and a play or pause symbol that drives
     * MusicService.
     */
    private void handleAudioItemData(View convertView, final int position,
            LinearLayout multiLayout, String lastType) {
        mNormalLayout.setVisibility(View.GONE);
        multiLayout.setVisibility(View.VISIBLE);

        AudioViewHolder holder;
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
        holder.audioInfoRl.setTag(position);

        Pager data = mDataList.get(position);
        int zannum = 0;
        boolean oldiszaned = false;
        if (isLikeIt(data)) {
            holder.liaudiosupportiv.setImageResource(R.drawable.li_zan);
            oldiszaned = true;
        } else {
            holder.liaudiosupportiv.setImageResource(R.drawable.li_cai);
        }
        if (isHasLikeNum(data)) {
            List<SimpleLikedNumRecord> paperList = DBManager.getLikedNumRecordDataList(mContext);
            SimpleLikedNumRecord paper = DBManager.findLikedNumById(paperList,Integer.parseInt(data.getId()),MAX_HOT_FIRST_LINE_TEXT_SIZE);
            zannum = paper.getNum();
            holder.liaudionumofsupport.setText(""+paper.getNum());
        }else if(data.getGood() != null){
            zannum = Integer.parseInt(data.getGood());
            holder.liaudionumofsupport.setText(data.getGood());
        }
        handleItemZanedEvent(data, holder.liaudionumofsupport, zannum, oldiszaned, holder.liaudiosupportiv, position);

        loadSpecificSizeImage(holder.imgIv, position, 750, 750);
        // The pause symbol appears only on the row whose id matches Constants.MUSIC_ON_ID while
        // Constants.ISPLAYINGMUSIC is true; every other audio row shows play.
        if(Constants.MUSIC_ON_ID.equals(data.getId())&&Constants.ISPLAYINGMUSIC){
            holder.playSymbolIvaudio.setImageResource(R.drawable.big_audio_pause);
        }else{
            holder.playSymbolIvaudio.setImageResource(R.drawable.big_audio_play);
        }
        setupAudioListener(holder, position);
        setTitleReadCountAuthorData(holder.titleTv, holder.readCountTv, holder.authorTv, data, position);
    }
    /**
     * Cover and symbol share one action. Any active video is torn down first without saving its
     * position, then the audio is toggled.
     */
    private void setupAudioListener(final AudioViewHolder holder, final int position) {
        final Pager data = mDataList.get(position);
        holder.imgIv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if(mVideoView != null){
                    destroyVideo2();
                }
                handleStartPlayAudio(data,holder);
            }
        });
        holder.playSymbolIvaudio.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if(mVideoView != null){
                    destroyVideo2();
                }
                handleStartPlayAudio(data, holder);
            }
        });
    }

    /**
     * Type "10". Only the row at currentIndex gets a live VideoView: any previous one is stopped,
     * this row's view is set to the first URL in the show string, and its listeners are attached.
     * Every other video row is reset to the cover look. The playing row returns early when the
     * show string holds no URL, before its like and title fields are filled.
     */
    private void handleVideoItemData(View convertView, final int position, LinearLayout multiLayout, String lastType) {
        mNormalLayout.setVisibility(View.GONE);
        multiLayout.setVisibility(View.VISIBLE);

        VideoViewHolder holder;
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
        holder.videoInfoRl.setTag(position);

        if (currentIndex == position) {
            ArrayList<UrlSize> arr = AppUtils.convertStr2UrlSizeListData(mDataList.get(position).getShow());
            if (arr==null||arr.size()<1||TextUtils.isEmpty(arr.get(0).getUrl())) {
                return;
            }
            // Runs against the previous mVideoView before the field is replaced, so the old player
            // is stopped instead of being lost.
            stopVideoWhenPlaying(holder, mVideoView);
            mVideoView = (VideoView) convertView.findViewById(R.id.video1);
            mVideoView.setVisibility(View.VISIBLE);
            showPreparePlayState(holder);
            initVideoView(holder, mVideoView);
            String url = arr.get(0).getUrl();
            DebugUtils.d("video2 arr.get(0).getUrl(): " + url);
            mVideoView.setVideoPath(url);
            setupVideoViewListener(mVideoView, holder, position);
            // Kept so initCurVideoState and destroyVideo can later reset this row's controls.
            mVideoViewHolder = holder;

        } else {
            initVideoState(holder);
        }


        Pager data = mDataList.get(position);
        int zannum = 0;
        boolean oldiszaned = false;
        if (isLikeIt(data)) {
            holder.livideosupportiv.setImageResource(R.drawable.li_zan);
            oldiszaned = true;
        } else {
            holder.livideosupportiv.setImageResource(R.drawable.li_cai);
        }
        if (isHasLikeNum(data)) {
            List<SimpleLikedNumRecord> paperList = DBManager.getLikedNumRecordDataList(mContext);
            SimpleLikedNumRecord paper = DBManager.findLikedNumById(paperList,Integer.parseInt(data.getId()),MAX_HOT_FIRST_LINE_TEXT_SIZE);
            zannum = paper.getNum();
            holder.livideonumofsupport.setText(""+paper.getNum());
        }else if(data.getGood() != null){
            zannum = Integer.parseInt(data.getGood());
            holder.livideonumofsupport.setText(data.getGood());
        }
        handleItemZanedEvent(data, holder.livideonumofsupport, zannum, oldiszaned, holder.livideosupportiv, position);
        loadSpecificSizeImage(holder.imgIv, position, 750, 750);
        setupListener(holder, position);
        setTitleReadCountAuthorData(holder.titleTv, holder.readCountTv, holder.authorTv, data, position);
        
    }

    /**
     * The share icon toggles the share panel; the play and share listeners are attached on every
     * bind.
     */
    private void setupListener(final VideoViewHolder holder, final int position) {
        holder.shareIv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                boolean show = holder.shareRl.getVisibility() == View.VISIBLE;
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
     * Play button, cover and play symbol all do the same thing: stop MusicService when
     * Constants.ISMUSICSERVICEON is set, then start, pause or resume the video.
     */
    private void setupPlayListener(final VideoViewHolder holder, final int position) {
        holder.playPauseIb.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                if(Constants.ISMUSICSERVICEON){
                    Intent stopserviceintent = new Intent(mContext,MusicService.class);
                    mContext.stopService(stopserviceintent);
                    handleStartPlayVideo(position, holder);
                }else{
                    handleStartPlayVideo(position, holder);
                }
                
            }
        });
        holder.imgIv.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                
                if(Constants.ISMUSICSERVICEON){
                    Intent stopserviceintent = new Intent(mContext,MusicService.class);
                    mContext.stopService(stopserviceintent);
                    handleStartPlayVideo(position, holder);
                }else{
                    handleStartPlayVideo(position, holder);
                }
            }
        });
        holder.playSymbolIv.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                if(Constants.ISMUSICSERVICEON){
                    Intent stopserviceintent = new Intent(mContext,MusicService.class);
                    mContext.stopService(stopserviceintent);
                    handleStartPlayVideo(position, holder);
                }else{
                    handleStartPlayVideo(position, holder);
                }
            }
        });
    }

    /**
     * Stores the Pager in the application as the current music data and sends MusicService an
     * action. The same id while playing sends pause, and while paused sends play, flipping
     * ISPLAYINGMUSIC. A new id becomes MUSIC_ON_ID with ISPLAYINGMUSIC set, and the list is
     * rebound so the previously playing row shows its play symbol again.
     */
    private void handleStartPlayAudio(Pager audiodata,AudioViewHolder holder){
        ((WezeitApplication)mContext.getApplication()).setMusicdata(audiodata);
        String action = "play";
        Intent intent = new Intent(mContext,MusicService.class);
        if(Constants.MUSIC_ON_ID.equals(audiodata.getId())){
            if(Constants.ISPLAYINGMUSIC){
                action = "pause";
                holder.playSymbolIvaudio.setImageResource(R.drawable.big_audio_play);
            }else{
                action = "play";
                holder.playSymbolIvaudio.setImageResource(R.drawable.big_audio_pause);
            }
            Constants.ISPLAYINGMUSIC = !Constants.ISPLAYINGMUSIC;
        }else {
            Constants.MUSIC_ON_ID = audiodata.getId();
            Constants.ISPLAYINGMUSIC = true;
            holder.playSymbolIvaudio.setImageResource(R.drawable.big_audio_pause);
            notifyDataSetChanged();
        }
        // The service gets the action, the audio path, the column name as title and the item title
        // as detail.
        intent.putExtra("action", action);
        intent.putExtra("path", audiodata.getAudio());
        intent.putExtra("title",audiodata.getColumns());
        intent.putExtra("detail", audiodata.getTitle());
        mContext.startService(intent);
    }
    /**
     * Acts on the first video URL in the show string and returns without one. A different position
     * prepares a new video. On the same position, an idle state prepares again, PAUSE resumes,
     * PLAYING pauses, and PREPARE does nothing.
     */
    private void handleStartPlayVideo(int position,
            VideoViewHolder holder) {
        Pager pager = mDataList.get(position);
        ArrayList<UrlSize> arr = AppUtils.convertStr2UrlSizeListData(mDataList.get(position).getShow());
        if (arr==null||arr.size()<1||TextUtils.isEmpty(arr.get(0).getUrl())) {
            DebugUtils.d("video2 url invalid, so return");
            return;
        }
        if (currentIndex != position) {
            handlePrepareVideo(holder, position);
        } else {
            if (mPlayState == PlayState.INIT||
                    mPlayState == PlayState.DONE||
                    mPlayState == PlayState.DESTROY) {
                handlePrepareVideo(holder, position);
            } else if (mPlayState == PlayState.PAUSE) {
                handlePlayVideo(holder, position);
            } else if (mPlayState == PlayState.PLAYING) {
                handlePauseVideo(holder, position);
            }
        }
    }

    /**
     * Pauses music, shows the loading look and moves currentIndex to this position;
     * notifyDataSetChanged then rebinds the row, and handleVideoItemData creates the VideoView and
     * starts loading. The click is also counted.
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
     * Items whose model is "1" are not counted. Others send an analytics event with value 1 and
     * fire a GET to the item's click-count URL.
     */
    private void addMepoClickCountById(Pager data) {
        if (data != null &&!"1".equals(data.getModel())) {
            HashMap<String, String> map = AppUtils.getAnalyzeMap(data, CommonUtils.getDeviceId(mContext));
            MobclickAgent.onEventValue(mContext, "viewArticleJSSJ", map, 1);
            String url = WezeitAPI.getAddNewsClickUrl(data.getId());
            new GetDataRequest(mContext).run(url);
        }
    }

    /**
     * Assumes mVideoView was set when this position's row was bound for playback.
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
     * Called when the video scrolls away and from outside. It saves the playback position, stops
     * and detaches the player, hides the VideoView, marks DESTROY and clears currentIndex, then
     * leaves the last row's control bar visible and its share panel closed.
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
            if (mVideoViewHolder!=null) {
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
     * Same teardown as destroyVideo, but it does not save the playback position or touch the last
     * row's controls; the audio listeners use it before starting music.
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
     * Stops the given player unless it is idle and a playback position was saved; after
     * destroyVideo, for example, the player is already stopped and is left alone.
     */
    private void stopVideoWhenPlaying(VideoViewHolder holder, VideoView videoView) {
        if (!isInIdleState()||playPosition==-1) {
            stopVideo(holder, videoView);
        }
    }

    /**
     * Hides the VideoView, stops playback, hides the spinner and marks DESTROY; a null view does
     * nothing.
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
     * True for the three states in which no video is loading or playing.
     */
    private boolean isInIdleState() {
        return mPlayState == PlayState.INIT ||
        mPlayState == PlayState.DONE ||
        mPlayState == PlayState.DESTROY;
    }

    /**
     * The tapped icon's id picks the share platform and its tag gives the adapter position of the
     * Pager to share; ShareTools reports the outcome through mShareBackListener.
     */
    private View.OnClickListener mShareListener = new View.OnClickListener() {
        public void onClick(View v) {
            int index = (Integer) v.getTag();
            Pager data = mDataList.get(index);
            DebugUtils.d("share2 index: " + index);
            switch (v.getId()) {
                case R.id.share_qzone_iv://空间
                    ShareTools.onSharing(true, data, mContext, new QZone(mContext), mShareBackListener);
                    break;
                case R.id.share_qq_iv:// QQ
                    ShareTools.onSharing(true, data, mContext, new QQ(mContext), mShareBackListener);
                    break;
                case R.id.share_wechat_iv: // Wechat
                    ShareTools.onSharing(true, data, mContext, new Wechat(mContext), mShareBackListener);
                    break;
                case R.id.share_sina_iv: // sina
                    ShareTools.onSharing(true, data, mContext, new SinaWeibo(mContext), mShareBackListener);
                    break;
                case R.id.share_wechatmoments_iv://微信朋友圈
                    ShareTools.onSharing(true, data, mContext, new WechatMoments(mContext), mShareBackListener);
                    break;
            }
        }
    };
    /**
     * Shows the share result message as a toast.
     */
    private ShareTools.OnShareListener mShareBackListener = new ShareTools.OnShareListener() {
        public void onShareResult(String msg) {
            CommonUtils.showToast(mContext, msg);
        }
    };
    /**
     * Each of the five share icons inside the given view gets the shared listener and the current
     * position as its tag, so a recycled row shares the item it now shows.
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
}
