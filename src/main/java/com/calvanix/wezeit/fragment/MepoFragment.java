/*
 * Shows a category's pictures in a pull-to-refresh staggered grid, with a foldable tag panel above
 * it and a floating action menu. MyImageService loads pages by number. MepoUploadCallback receives
 * each page: page 1 replaces the grid's pictures and later pages are appended, and it updates
 * hasMorePages, lastRefreshTime and the loading and empty layers. refreshIfNeeded schedules
 * handler message 1002, which reloads page 1, and starts a PhotoPickTask for the tags. When the
 * tags arrive, MepoPhotoPickCallback fills the tag adapter, and message 1003 places the panel
 * folded using computeTagOffset. Each page load uses the selected tag when there is one, otherwise
 * categoryFlag. onAttach must run first, since context is used throughout onCreateView.
 */
package com.calvanix.wezeit.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.calvanix.wezeit.R;
import com.calvanix.wezeit.activity.LoginActivity;
import com.calvanix.wezeit.activity.MepoSelectActivity;
import com.calvanix.wezeit.activity.MepoSlideActivity;
import com.calvanix.wezeit.activity.NetErrorActivity;
import com.calvanix.wezeit.activity.SameTagActivity;
import com.calvanix.wezeit.adapter.ImageAdapterListener;
import com.calvanix.wezeit.adapter.MepoImageAdapter;
import com.calvanix.wezeit.adapter.MepoTagAdapter;
import com.calvanix.wezeit.dialog.CommentPopup;
import com.calvanix.wezeit.dialog.DialogCancelListener;
import com.calvanix.wezeit.dialog.LoadingDialog;
import com.calvanix.wezeit.entity.MepoTag;
import com.calvanix.wezeit.entity.MyImage;
import com.calvanix.wezeit.entity.Tag;
import com.calvanix.wezeit.net.CommentCallback;
import com.calvanix.wezeit.net.MoodApi;
import com.calvanix.wezeit.network.MyImageService;
import com.calvanix.wezeit.task.PhotoPickCallback;
import com.calvanix.wezeit.task.PhotoPickTask;
import com.calvanix.wezeit.net.UploadCallbackImpl;
import com.calvanix.wezeit.utils.AppUtils;
import com.nineoldandroids.animation.ObjectAnimator;
import com.calvanix.wezeit.util.NetworkUtils;
import com.calvanix.wezeit.util.UserUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import third.com.etsy.android.grid.StaggeredGridView;
import third.com.felipecsl.asymmetricgridview.library.widget.AsymmetricGridView;
import third.com.handmark.pulltorefresh.library.PullToRefreshAdapterViewBase;
import third.com.handmark.pulltorefresh.library.PullToRefreshBase;
import third.com.handmark.pulltorefresh.library.PullToRefreshStaggeredGridView;
import third.com.oguzdev.circularfloatingactionmenu.library.FloatingActionMenu;

public class MepoFragment extends BaseColumnFragment {

    /**
     * 下拉刷新控件
     */
    PullToRefreshStaggeredGridView pullToRefresh;
    /**
     * 适配器
     */
    MepoImageAdapter imageAdapter;
    /**
     * 网格
     */
    StaggeredGridView gridView;
    /**
     * 加载中提示浮层
     */
    RelativeLayout progressLayout;
    /**
     * 空白点提示浮层
     */
    RelativeLayout emptyLayout;
    /**
     * 网络请求
     */
    MyImageService imageService;
    /**
     * 浮动上传或者标签的按钮
     */
    FloatingActionMenu fabMenu;
    /**
     * 标签网格
     */
    private AsymmetricGridView tagGrid;
    /**
     * 标签适配器
     */
    MepoTagAdapter tagAdapter;
    /**
     * 是否是第一次刷新
     */
    boolean isFirstRefresh = true;
    /**
     * 标签展开的主要列表和按钮的UI
     */
    RelativeLayout tagPanel;
    /**
     * Its icon flips between the down and up arrows as toggleAllTags folds or shows the tags.
     */
    ImageButton toggleButton;
    /**
     * Moves by the same translationY as tagPanel, and a tap on it also calls toggleAllTags.
     */
    ImageView tagArrow;
    /**
     * 父类负责标记当前要显示什么内容,传递下来
     */
    String categoryFlag = "mepo";
    /**
     * 上一次的刷新时间
     */
    long lastRefreshTime = 0;
    private ImageView fabAnchor;
    /**
     * 适配器的相关数据
     */
    private MepoImageAdapter cachedAdapter;
    private ArrayList<MepoTag> tags = new ArrayList<MepoTag>();
    /**
     * 整个网格显示的padding值
     */
    private int gridPadding = 8;
    /**
     * 主要处理各种消息事件
     */
    Handler handler = new MepoHandler(this);
    /**
     * 标签是不是已经全部展示完成了
     */
    boolean allTagsShown = false;

    /**
     * Set by requestForceRefresh. The next refreshIfNeeded then runs regardless of time, resets
     * paging and tag selection, and clears the flag again.
     */
    private boolean forceRefresh = false;

    /**
     * Passed to the image adapter when getImageAdapter first builds it; both taps on a cell open
     * the slide screen.
     */
    private ImageAdapterListener adapterListener = new MepoImageAdapterListener(
            this);
    /**
     * The host activity from onAttach. It is used for dialogs, toasts and intents, and openSameTag
     * casts it to Activity for transitions.
     */
    Context context;
    /**
     * Dismissed by MepoCommentCallback when a comment count arrives, only if it exists and is
     * showing.
     */
    CommentPopup commentPopup;
    private MoodApi moodApi;
    /**
     * Built on first use by showLoadingDialog and reused afterwards.
     */
    LoadingDialog loadingDialog;
    private PhotoPickTask pickTask;
    DialogCancelListener dialogCancelListener = new LoadingCancelListener(
            this);
    CommentCallback commentCallback = new MepoCommentCallback(
            this);
    /**
     * 默认加载更多
     */
    boolean hasMorePages = true;
    /**
     * 载入更多资源的NEXTKEY
     */
    String nextPageKey = null;
    /**
     * 上一次的加载时间
     */
    long lastLoadTime = 0;

    /**
     * Registered with imageService in onCreateView, so it receives every page and every failure.
     */
    private UploadCallbackImpl uploadCallback = new MepoUploadCallback(
            this);
    /**
     * Given to each new PhotoPickTask; it fills the tag panel when the tags arrive.
     */
    private PhotoPickCallback photoPickCallback = new MepoPhotoPickCallback(
            this);
    /**
     * Read from AppUtils in onCreateView. loggedInColumns is used in large mode and guestColumns
     * otherwise.
     */
    int loggedInColumns = 0;
    int guestColumns = 0;

    @Override
    public final BaseAdapter getAdapter() {
        return getImageAdapter();
    }

    public  MepoFragment() {
    }

    /**
     * The flag decides which cached pictures and which category pages load. After recreation it
     * comes back from the saved "nowCategoryFlag".
     */
    public MepoFragment(String categoryFlag) {
        this.categoryFlag = categoryFlag;
        String log = "wezeit2 column3 more2 nowCategoryFlag: " + categoryFlag;
    }

    void clearFirstRefresh() {
        isFirstRefresh = false;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        /**
         * 首先设置一些基本的对象
         */
        View v = inflater.inflate(R.layout.fragment_mepo, container, false);
        pullToRefresh = (PullToRefreshStaggeredGridView) v.findViewById(R.id.grid);
        // The staggered grid inside the pull-to-refresh view. getImageAdapter needs it, so it is
        // set before the adapter is built.
        gridView = pullToRefresh.k();
        progressLayout = (RelativeLayout) v.findViewById(R.id.layout_progress);
        emptyLayout = (RelativeLayout) v.findViewById(R.id.layout_empty);
        tagArrow = (ImageView) v.findViewById(R.id.arrow_mark);
        // Created before the adapter, because getImageAdapter takes its cached images for
        // categoryFlag.
        imageService = new MyImageService(getActivity());
        imageService.setUploadCallback(uploadCallback);
        fabAnchor = (ImageView) v.findViewById(R.id.fab_anchor);

        /**
         * 如果有上次保存的状态,首先恢复一下
         */
        if (savedInstanceState != null) {
            // The category is restored before the adapter is built, so the cached pictures match
            // the saved category.
            imageService.setPage(savedInstanceState.getInt("nowPager"));
            categoryFlag = savedInstanceState.getString("nowCategoryFlag");
            isFirstRefresh = savedInstanceState.getBoolean("isFirstRefresh");
        }

        // context is set in onAttach, which therefore must have run.
        gridPadding = AppUtils.getGridPadding(context);
        loggedInColumns = AppUtils.getLoggedInColumns(context);
        guestColumns = AppUtils.getGuestColumns(context);

        /**
         * 初始化适配器
         */
        imageAdapter = getImageAdapter();
        pullToRefresh.a(imageAdapter);
        // Large mode uses loggedInColumns, otherwise guestColumns; the adapter's large mode is
        // kept in step.
        if (com.calvanix.wezeit.util.UserUtils.isLargeMode(context)) {
            gridView.h(loggedInColumns);
            imageAdapter.setLargeMode(true);
        } else {
            gridView.h(guestColumns);
            imageAdapter.setLargeMode(false);
        }

        /**
         * 初始化监听器
         */
        pullToRefresh.a(new GridRefreshListener(this));
        pullToRefresh.a(new GridLastItemListener(this));
        pullToRefresh.a(new GridScrollListener(this));
        pullToRefresh.a(new GridPullEventListener(this));

        /**
         * 初始化标签
         */
        tagGrid = (AsymmetricGridView) v.findViewById(R.id.mepo_tag_grid);
        // Starts empty; MepoPhotoPickCallback later fills it with the parsed tags.
        tagAdapter = new MepoTagAdapter(
                getActivity(), tagGrid, new ArrayList<MepoTag>());
        tagGrid.setAdapter(tagAdapter);
        tagGrid.a(false);
        tagGrid.a(third.com.felipecsl.asymmetricgridview.library.l.a(
                getActivity(), 33.0f));
        tagGrid.setOnItemClickListener(new TagItemClickListener(this));

        /**
         * 初始化标签面板
         */
        tagPanel = (RelativeLayout) v.findViewById(R.id.tag_panel);
        toggleButton = (ImageButton) v.findViewById(R.id.toggle_tag);
        toggleButton.setOnClickListener(new TagToggleClickListener(this));

        /**
         * 初始化一些空间变量
         */
        int actionSize = getResources().getDimensionPixelSize(R.dimen.action_size);
        int magin = getResources().getDimensionPixelSize(R.dimen.action_gap);
        int fab_magin = getResources().getDimensionPixelSize(R.dimen.margin);

        /**
         * 浮动菜单的按钮生成器
         */
        third.com.oguzdev.circularfloatingactionmenu.library.h itemBuilder = new third.com.oguzdev.circularfloatingactionmenu.library.h(
                getActivity());
        itemBuilder.a(getResources().getDrawable(R.drawable.ic_action_new));

        // -1 for both sides is MATCH_PARENT. The margin then insets each item by the margin
        // dimension.
        FrameLayout.LayoutParams itemParams = new FrameLayout.LayoutParams(
                -1, -1);
        itemParams.setMargins(fab_magin, fab_magin, fab_magin, fab_magin);
        itemBuilder.a(itemParams);

        FrameLayout.LayoutParams starParams = new FrameLayout.LayoutParams(
                magin, magin);
        itemBuilder.a(starParams);

        // Only action1 gets a click handler; it posts a picture or asks the visitor to log in.
        ImageView action1 = new ImageView(getActivity());
        ImageView action2 = new ImageView(getActivity());
        ImageView action3 = new ImageView(getActivity());
        ImageView action4 = new ImageView(getActivity());

        /**
         * 开始设计具体的按钮和监听器
         */
        action1.setOnClickListener(new MenuActionClickListener(this));
        tagArrow.setOnClickListener(new TagArrowClickListener(this));

        action1.setImageDrawable(getResources().getDrawable(
                R.drawable.space_hi));
        action2.setImageDrawable(getResources().getDrawable(
                R.drawable.space_underline));
        action3.setImageDrawable(getResources().getDrawable(
                R.drawable.space_line));
        action4.setImageDrawable(getResources().getDrawable(
                R.drawable.space_flower));

        third.com.oguzdev.circularfloatingactionmenu.library.c rightLowerMenuBuilder = new third.com.oguzdev.circularfloatingactionmenu.library.c(
                getActivity());
        fabMenu = rightLowerMenuBuilder
                .a(itemBuilder.a(action1, itemParams).a())
                .a(itemBuilder.a(action2, itemParams).a())
                .a(itemBuilder.a(action3, itemParams).a())
                .a(itemBuilder.a(action4, itemParams).a()).a(
                        actionSize).a().b().b(fabAnchor).c();

        // When the base class has a category listener, it is told which category this fragment
        // shows.
        if (categoryListener != null) {
            categoryListener.onCategoryCreated(categoryFlag);
        }
        return v;
    }

    /**
     * Switches between the large (loggedInColumns) and normal (guestColumns) layouts. The
     * adapter's large mode changes with them, and the second grid call gets 2 or 3.
     */
    void applyColumnMode(boolean largeMode) {
        if (largeMode) {
            gridView.h(loggedInColumns);
            imageAdapter.setLargeMode(true);
            gridView.i(2);
        } else {
            gridView.h(guestColumns);
            imageAdapter.setLargeMode(false);
            gridView.i(3);
        }
    }

    /**
     * 清空列表后重新填充,让网格重新绘制
     */
    final void clearImages() {
        // Copies the list, empties it and notifies so the grid drops its views, then restores it
        // and notifies again. The cast requires getImages to return an ArrayList that the adapter
        // itself reads.
        List<MyImage> images = imageAdapter.getImages();
        List<MyImage> cloneImages = (List<MyImage>) ((ArrayList<MyImage>) images)
                .clone();
        images.clear();
        imageAdapter.notifyDataSetChanged();
        images.addAll(cloneImages);
        imageAdapter.notifyDataSetChanged();
        cloneImages.clear();
        System.gc();
    }

    /**
     * With fewer than two tags it only shows a toast. Otherwise it flips allTagsShown. Folding
     * moves the panel and arrow by computeTagOffset, showing moves them back to 0, and the toggle
     * icon changes to match.
     */
    void toggleAllTags() {
        if (tagAdapter.getCount() < 2) {
            AppUtils.showToast(context, R.string.mepo_no_more_tags);
        } else {
            String log = "wezeit2 showAllTags: " + allTagsShown;
            float delta;
            if (allTagsShown) {
                delta = computeTagOffset();
                allTagsShown = false;
                toggleButton.setImageResource(R.drawable.mepo_tag_arrow_down);
            } else {
                delta = 0.0f;
                allTagsShown = true;
                toggleButton.setImageResource(R.drawable.mepo_tag_arrow_up);
            }
            String rowLog = "wezeit2 rowCount: " + tagAdapter.g();
            // A single target value animates from the current translationY to delta in 200 ms, for
            // both the panel and the arrow.
            ObjectAnimator panelAnimator = ObjectAnimator.ofFloat(tagPanel, "translationY", new float[]{delta});
            ObjectAnimator arrowAnimator = ObjectAnimator.ofFloat(tagArrow, "translationY", new float[]{delta});
            panelAnimator.setDuration(200L);
            panelAnimator.start();
            arrowAnimator.setDuration(200L);
            arrowAnimator.start();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // These keys match the ones onCreateView reads when restoring.
        outState.putInt("nowPager", imageService.getPage());
        outState.putString("nowCategoryFlag", categoryFlag);
        outState.putBoolean("isFirstRefresh", isFirstRefresh);
        super.onSaveInstanceState(outState);
    }

    @Override
    public final void onCategoryReselected(String submitterId) {
        // Acts only for this fragment's category: it clears and refills the grid, then scrolls to
        // the top.
        if (submitterId == categoryFlag || submitterId.equals(categoryFlag)) {
            if (pullToRefresh != null) {
                clearImages();
                pullToRefresh.k().smoothScrollToPosition(0);
            }
        }
    }

    @Override
    public final void refreshIfNeeded(int state) {
        // Refreshes when more than an hour (3,600,000 ms) has passed since the last page arrived,
        // or when forced. With lastRefreshTime still 0, the first call always passes.
        if (System.currentTimeMillis() - lastRefreshTime > 1000 * 60 * 60
                || forceRefresh) {
            // Message 1002 loads page 1 after one second, showing the loading layer if the grid is
            // empty.
            handler.sendEmptyMessageDelayed(1002, 1000);
            if (pullToRefresh != null && pullToRefresh.k() != null) {
                // A forced refresh resets the page key, the page and first-refresh state, and
                // unselects every tag. That way selectedTag returns null and page 1 loads the
                // category rather than a tag.
                if (forceRefresh) {
                    nextPageKey = null;
                    isFirstRefresh = true;
                    imageService.resetPage();
                    List<MepoTag> tags = tagAdapter.e();
                    if (tags != null) {
                        for (MepoTag tag : tags) {
                            if (tag != null) {
                                tag.setSelected(false);
                            }
                        }
                        tagAdapter.notifyDataSetChanged();
                    }
                }
                pullToRefresh.k().smoothScrollToPosition(0);
                String log = "wezeit2 fresh2 mepo3 mForceFresh: " + forceRefresh;
                // A new task is made for each refresh and loaded with 50. Its tags reach
                // MepoPhotoPickCallback.
                pickTask = new PhotoPickTask(
                        getActivity(), photoPickCallback);
                pickTask.load(50);
            }
        }
        // Cleared on every call, so one requestForceRefresh affects only the next refreshIfNeeded.
        forceRefresh = false;
    }

    /**
     * 强制下次刷新
     */
    public final void requestForceRefresh() {
        forceRefresh = true;
    }

    /**
     * 获取适配器,没有时创建
     */
    public final MepoImageAdapter getImageAdapter() {
        // Built once, with the cached images of categoryFlag from imageService and with gridView.
        // The first call must therefore follow their setup in onCreateView.
        if (cachedAdapter == null) {
            cachedAdapter = new MepoImageAdapter(getActivity(),
                    imageService.getCachedImages(categoryFlag), adapterListener, gridView);
        }
        return cachedAdapter;
    }

    /**
     * Creates the dialog on first use with dialogCancelListener, and shows it only if it is not
     * already showing.
     */
    void showLoadingDialog() {
        if (loadingDialog == null) {
            loadingDialog = AppUtils.createLoadingDialog(context, dialogCancelListener, 0);
        }
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    void dismissLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    void startLogin() {
        // Opens the login screen with request code 12.
        startActivityForResult(new Intent(context, LoginActivity.class), 12);
    }

    MyImage findImageById(int id) {
        // Scans the adapter's pictures in order and stops at the first whose id matches. An empty
        // list gives null.
        ArrayList<MyImage> images = imageAdapter.getImages();
        int size = images.size();
        MyImage image = null;
        for (int i = 0; i < size; i++) {
            image = images.get(i);
            if (id == image.getId()) {
                break;
            }
        }
        return image;
    }

    /**
     * Online, it passes a slice of the grid's pictures around position, plus the index of the
     * tapped picture's id within that slice, so the slide screen opens on it. Offline, it opens
     * the network-error screen.
     */
    void openImage(int position) {
        Intent intent = new Intent();
        if (NetworkUtils.isConnected(getActivity())) {
            ArrayList<MyImage> images = imageAdapter.getImages();
            ArrayList<MyImage> slideImages = AppUtils.sliceImages(images, position);
            Intent slideIntent = new Intent();
            slideIntent.setClass(getActivity(), MepoSlideActivity.class);
            slideIntent.putParcelableArrayListExtra("intent_my_image_data", slideImages);
            slideIntent.putExtra("intent_jump2mepo_page_index",
                    AppUtils.indexOfImage(slideImages, images.get(position).getId()));
            slideIntent.putExtra("intent_is_from_my_personal_page", false);
            startActivity(slideIntent);
            getActivity().overridePendingTransition(R.anim.slide_right_in, R.anim.not_move);
        } else {
            intent.setClass(getActivity(), NetErrorActivity.class);
            startActivity(intent);
            getActivity().overridePendingTransition(R.anim.slide_right_in, R.anim.not_move);
        }
    }

    /**
     * context comes from onAttach, so the cast to Activity for the transition holds while
     * attached.
     */
    void openSameTag(String tagName) {
        Intent intent = new Intent();
        intent.setClass(context, SameTagActivity.class);
        intent.putExtra("intent_tag_name", tagName);
        startActivity(intent);
        ((Activity) context).overridePendingTransition(R.anim.slide_right_in, R.anim.not_move);
    }

    @Override
    public final String getTitle() {
        return null;
    }

    @Override
    public final void onEnter() {

    }

    @Override
    public final void onLeave() {

    }

    void showEmptyToastIfNeeded() {
        // Shows the toast when the adapter or its list is missing or the list has no pictures.
        if (!(imageAdapter != null && imageAdapter.getImages() != null
                && imageAdapter.getImages().size() > 0)) {
            AppUtils.showToast(context, R.string.mepo_no_images);
        }
    }

    /**
     * 系统回调
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        context = activity;
        moodApi = new MoodApi(
                activity);
    }

    /**
     * 计算标签的偏移距离
     */
    final int computeTagOffset() {
        // Gives 0 while the tag grid has no child views. Otherwise offset = panel height − (first
        // item height − measured panel height + divider). For example, 300 − (80 − 20 + 10) = 230.
        int offset = 0;
        int tagPanelHeight = tagPanel.getHeight();
        if (tagGrid.getChildCount() > 0) {
            int firstItemHeight = AppUtils
                    .measureHeight(tagGrid.getChildAt(0), false);
            int dividerHeight = tagGrid.getDividerHeight();
            int topIntervalHeight = firstItemHeight
                    - AppUtils
                    .measureHeight(tagPanel, true) + dividerHeight;
            offset = tagPanelHeight - topIntervalHeight;
        }
        return offset;
    }

    void initTagPanelPosition() {
        // Zero-length animations apply the offset at once. The panel is moved before it becomes
        // visible, so it appears already folded.
        int offset = computeTagOffset();
        ObjectAnimator panelAnimator = ObjectAnimator.ofFloat(tagPanel, "translationY", new float[]{offset});
        ObjectAnimator arrowAnimator = ObjectAnimator.ofFloat(tagArrow, "translationY", new float[]{offset});
        panelAnimator.setDuration(0L);
        panelAnimator.start();
        tagPanel.setVisibility(View.VISIBLE);
        tagArrow.setVisibility(View.VISIBLE);
        arrowAnimator.setDuration(0L);
        arrowAnimator.start();
    }

    void dismissCommentPopup() {
        if (commentPopup != null && commentPopup.isShowing()) {
            commentPopup.dismiss();
        }
    }

    @Override
    public final void closeMenu() {
        // Closes the floating menu only when it reports itself open.
        if (fabMenu != null && fabMenu.a()) {
            fabMenu.a(true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /** Loads page 1 of the shown pictures: of the selected tag, or of the column. */
    void loadFirstPage() {
        // Resets the page key, the paging and hasMorePages before loading page 1, so a later
        // loadNextPageIfAny continues from page 1.
        nextPageKey = null;
        hasMorePages = true;
        imageService.resetPage();
        MepoTag selected = selectedTag();
        if (selected != null) {
            imageService.loadTagImages(selected.getContent(), 1);
        } else {
            imageService.loadCategoryImages(categoryFlag, 1);
        }
    }

    /** Loads the page after the last loaded one, when more may follow. */
    void loadNextPageIfAny() {
        // Returns early once a page reports no more pictures. Otherwise it requests the page after
        // the current one, so page 3 leads to 4, for the selected tag or the category.
        if (!hasMorePages) {
            return;
        }
        lastLoadTime = System.currentTimeMillis();
        int next = imageService.getPage() + 1;
        MepoTag selected = selectedTag();
        if (selected != null) {
            imageService.loadTagImages(selected.getContent(), next);
        } else {
            imageService.loadCategoryImages(categoryFlag, next);
        }
    }

    private MepoTag selectedTag() {
        // Returns the first selected non-null tag in the adapter's list, or null when no tag is
        // selected or there is no list.
        if (tagAdapter != null && tagAdapter.d() != null) {
            for (MepoTag tag : tagAdapter.d()) {
                if (tag != null && tag.isSelected()) {
                    return tag;
                }
            }
        }
        return null;
    }

    /** Taps on a picture cell open the slide screen on it. */
    static final class MepoImageAdapterListener implements ImageAdapterListener {
        private final MepoFragment fragment;

        MepoImageAdapterListener(MepoFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onImageClick(int position) {
            fragment.openImage(position);
        }

        @Override
        public void onMoodClick(int position) {
            fragment.openImage(position);
        }
    }

    /** The loading dialog was cancelled or confirmed: it closes. */
    static final class LoadingCancelListener implements DialogCancelListener {
        private final MepoFragment fragment;

        LoadingCancelListener(MepoFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onConfirm(int type) {
            fragment.dismissLoadingDialog();
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            fragment.dismissLoadingDialog();
        }
    }

    /** A picture's comments changed: the login prompt goes and the grid shows the new counts. */
    static final class MepoCommentCallback implements CommentCallback {
        private final MepoFragment fragment;

        MepoCommentCallback(MepoFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onCommentCount(String count) {
            // Closes the comment popup, then redraws the grid so the cells show the new counts.
            fragment.dismissCommentPopup();
            if (fragment.imageAdapter != null) {
                fragment.imageAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * A page of pictures: page 1 replaces the grid's pictures, later pages are added; the loading
     * layer goes and the empty layer shows when there are none.
     */
    static final class MepoUploadCallback extends UploadCallbackImpl {
        private final MepoFragment fragment;

        MepoUploadCallback(MepoFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        protected void onPage(ArrayList<MyImage> images, int page, boolean mayHaveMore) {
            MepoImageAdapter adapter = fragment.getImageAdapter();
            // Page 1 (or lower) replaces the list and later pages append to it. For example, page
            // 1 with 20 pictures gives 20, then page 2 with 20 more gives 40.
            if (page <= 1) {
                adapter.getImages().clear();
            }
            adapter.getImages().addAll(images);
            adapter.notifyDataSetChanged();
            // mayHaveMore gates loadNextPageIfAny. The time stamp restarts the one-hour window of
            // refreshIfNeeded.
            fragment.hasMorePages = mayHaveMore;
            fragment.lastRefreshTime = System.currentTimeMillis();
            fragment.clearFirstRefresh();
            finish();
        }

        @Override
        protected void onFailed(String msg) {
            // Ends the loading state as on success, then warns only if the grid is still empty.
            finish();
            fragment.showEmptyToastIfNeeded();
        }

        /**
         * Shared end of a load: it closes the dialog, stops the pull indicator, hides the loading
         * layer, and shows the empty layer only when the adapter has no pictures.
         */
        private void finish() {
            fragment.dismissLoadingDialog();
            if (fragment.pullToRefresh != null) {
                fragment.pullToRefresh.onRefreshComplete();
            }
            if (fragment.progressLayout != null) {
                fragment.progressLayout.setVisibility(View.GONE);
            }
            if (fragment.emptyLayout != null) {
                fragment.emptyLayout.setVisibility(
                        fragment.getImageAdapter().getCount() == 0 ? View.VISIBLE : View.GONE);
            }
        }
    }

    /** The tags arrived: they fill the tag panel, which then takes its folded position. */
    static final class MepoPhotoPickCallback implements PhotoPickCallback {
        private final MepoFragment fragment;

        MepoPhotoPickCallback(MepoFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onTagsLoaded(List<Tag> tags) {
            // Tags that arrive after detaching, or before the adapter exists, are ignored.
            if (fragment.getActivity() == null || fragment.tagAdapter == null) {
                return;
            }
            fragment.tagAdapter.setItems(AppUtils.parseTags(fragment.getActivity(), tags));
            // The panel will be placed folded, so the flag is reset to match.
            fragment.allTagsShown = false;
            // computeTagOffset gives 0 while the tag grid has no child views, so the folded
            // placement runs 300 ms later through message 1003.
            fragment.handler.sendEmptyMessageDelayed(1003, 300);
        }

        @Override
        public void onTagsFailed() {
        }
    }

    /** Pulling down reloads the first page, pulling up loads the next. */
    static final class GridRefreshListener
            implements PullToRefreshBase.OnRefreshListener2<StaggeredGridView> {
        private final MepoFragment fragment;

        GridRefreshListener(MepoFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onPullDownToRefresh(PullToRefreshBase<StaggeredGridView> refreshView) {
            fragment.loadFirstPage();
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<StaggeredGridView> refreshView) {
            // loadNextPageIfAny does nothing once hasMorePages is false.
            fragment.loadNextPageIfAny();
        }

        @Override
        public void onPullingDown(PullToRefreshBase<StaggeredGridView> refreshView) {
        }
    }

    /** The last picture came into view: the next page is loaded. */
    static final class GridLastItemListener
            implements PullToRefreshBase.OnLastItemVisibleListener {
        private final MepoFragment fragment;

        GridLastItemListener(MepoFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onLastItemVisible() {
            // Reaching the last cell loads the next page, under the same hasMorePages guard as
            // pulling up.
            fragment.loadNextPageIfAny();
        }
    }

    /** Scrolling the grid closes the floating menu. */
    static final class GridScrollListener implements AbsListView.OnScrollListener {
        private final MepoFragment fragment;

        GridScrollListener(MepoFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // Any scroll state other than idle closes the floating menu.
            if (scrollState != SCROLL_STATE_IDLE) {
                fragment.closeMenu();
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        }
    }

    /** Scrolling down while every tag is shown folds the tag panel again. */
    static final class GridPullEventListener
            implements PullToRefreshAdapterViewBase.MyPullToRefreshListViewScrollChangedListener {
        private final MepoFragment fragment;

        GridPullEventListener(MepoFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void ScrollChanged(int l, int t, int oldl, int oldt) {
            // t above oldt means the content scrolled down. This folds the panel only while all
            // tags are shown, so it runs once per opening.
            if (t > oldt && fragment.allTagsShown) {
                fragment.toggleAllTags();
            }
        }
    }

    /** A tap on a tag opens the pictures of that tag. */
    static final class TagItemClickListener implements AdapterView.OnItemClickListener {
        private final MepoFragment fragment;

        TagItemClickListener(MepoFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // A null tag at that position does nothing.
            MepoTag tag = fragment.tagAdapter.a(position);
            if (tag != null) {
                fragment.openSameTag(tag.getContent());
            }
        }
    }

    /** The toggle shows every tag or folds them back. */
    static final class TagToggleClickListener implements View.OnClickListener {
        private final MepoFragment fragment;

        TagToggleClickListener(MepoFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onClick(View v) {
            fragment.toggleAllTags();
        }
    }

    /** The floating menu's camera button: post a picture (visitors log in first). */
    static final class MenuActionClickListener implements View.OnClickListener {
        private final MepoFragment fragment;

        MenuActionClickListener(MepoFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onClick(View v) {
            fragment.closeMenu();
            // A logged-in user goes to the select screen with isFromAlbum false; a visitor goes to
            // login first.
            if (UserUtils.isLoggedIn(fragment.context)) {
                Intent intent = new Intent(fragment.context, MepoSelectActivity.class);
                intent.putExtra("isFromAlbum", false);
                fragment.startActivity(intent);
            } else {
                fragment.startLogin();
            }
        }
    }

    /** The arrow under the tag panel shows every tag or folds them back. */
    static final class TagArrowClickListener implements View.OnClickListener {
        private final MepoFragment fragment;

        TagArrowClickListener(MepoFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onClick(View v) {
            fragment.toggleAllTags();
        }
    }

    /**
     * Message 1002: the scheduled refresh (page 1 of the pictures, with the loading layer while the
     * grid is empty); message 1003: the tag panel takes its folded position.
     */
    static final class MepoHandler extends Handler {
        /**
         * Held weakly so delayed messages do not keep the fragment alive.
         */
        private final WeakReference<MepoFragment> ref;

        MepoHandler(MepoFragment fragment) {
            super(Looper.getMainLooper());
            ref = new WeakReference<MepoFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            MepoFragment fragment = ref.get();
            // Messages are dropped once the fragment is collected or its view is gone, since both
            // branches touch views.
            if (fragment == null || fragment.getView() == null) {
                return;
            }
            if (msg.what == 1002) {
                // The loading layer shows only over an empty grid, so existing pictures stay
                // visible while page 1 reloads.
                if (fragment.getImageAdapter().getCount() == 0 && fragment.progressLayout != null) {
                    fragment.progressLayout.setVisibility(View.VISIBLE);
                }
                fragment.loadFirstPage();
            } else if (msg.what == 1003) {
                fragment.initTagPanelPosition();
            }
        }
    }
}
