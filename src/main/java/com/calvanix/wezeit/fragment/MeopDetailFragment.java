/*
 * Shows one picture's detail page: a header with author, date, an optional title and an avatar,
 * then the picture in a box sized from its stored photo size, then a grid of its tags.
 * onCreateView restores the picture from saved state when needed and binds the views. It computes
 * the picture's box from the screen width and the aspect ratio, starts the load with a listener,
 * and fills the tag adapter. A delayed handler message later refreshes that adapter. The load
 * listener and onImageShown hide the loading indicator and tell the host callback. A tag tap
 * clears the selection and opens the same-tag screen, and a tap on the picture opens the full-size
 * screen. onAttach must run before onCreateView, because hostActivity supplies the display
 * metrics, the adapter context and the intents.
 */
package com.calvanix.wezeit.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.calvanix.wezeit.R;
import com.calvanix.wezeit.activity.MepoBigPictureActivity;
import com.calvanix.wezeit.activity.SameTagActivity;
import com.calvanix.wezeit.adapter.MepoTagAdapter;
import com.calvanix.wezeit.entity.MepoTag;
import com.calvanix.wezeit.entity.MyImage;
import com.calvanix.wezeit.network.BaseDataRequest;
import com.calvanix.wezeit.network.BitmapLruCache;
import com.calvanix.wezeit.network.MepoRequestBuilder;
import com.calvanix.wezeit.utils.AppUtils;
import com.calvanix.wezeit.util.AvatarUtils;
import com.calvanix.wezeit.view.CircleImageView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import net.frakbot.imageviewex.ImageViewNext;
import net.frakbot.imageviewex.n;

import third.com.etsy.android.grid.util.DynamicHeightImageView;
import third.com.felipecsl.asymmetricgridview.library.widget.AsymmetricGridView;

/**
 * 详情页
 */
public class MeopDetailFragment extends Fragment {
    /**
     * The picture shown. When it is null, the header, picture and tags stay unfilled. It is saved
     * under "key_my_image" so a recreated fragment can restore it.
     */
    MyImage myImage;
    AsymmetricGridView tagGrid;
    /**
     * Told once the picture view holds a drawable. It may be null, and its single call site checks
     * for that.
     */
    ImageLoadedCallback callback;
    private DynamicHeightImageView thumbnailView;
    private RelativeLayout thumbnailContainer;
    ScrollView scrollView;
    private ImageView loadingView;
    /**
     * Set in onAttach. onCreateView reads the display metrics through it, so the fragment must be
     * attached before its view is built.
     */
    Activity hostActivity;
    private RelativeLayout headerLayout;
    private CircleImageView avatarView;
    private TextView authorView;
    private TextView dateView;
    private TextView titleView;
    private TextView titleLabel;
    private RequestQueue requestQueue;
    private ImageLoader imageLoader;
    /**
     * Filled from the display metrics in onCreateView. screenWidth bounds the picture's box and
     * the requested thumbnail size.
     */
    private int screenWidth = 0;
    private int screenHeight = 0;
    int columnCount = 0;
    third.com.felipecsl.asymmetricgridview.library.widget.d<MepoTag> tagAdapter;
    /**
     * Runs on the main looper and holds the fragment weakly, so the delayed tag refresh does not
     * keep a destroyed fragment alive.
     */
    private Handler handler = new DetailHandler(this);
    /**
     * The resized thumbnail URL given to the picture view. It stays null when the thumbnail string
     * is empty or contains "null", and the full-size screen then falls back to the raw thumbnail.
     */
    String thumbnailUrl;
    private net.frakbot.imageviewex.n imageLoadListener = new DetailImageLoadListener(this);

    private AdapterView.OnItemClickListener itemClickListener = new DetailTagClickListener(
            this);


    public MeopDetailFragment() {
    }

    /**
     * These values live only in fields. If the system recreates the fragment through the empty
     * constructor, the picture comes back from the saved state and avatars load through the app's
     * shared queue; the callback stays null.
     */
    public MeopDetailFragment(MyImage myImage,
                              ImageLoadedCallback callback,
                              RequestQueue requestQueue,
                              ImageLoader imageLoader) {
        this.myImage = myImage;
        this.callback = callback;
        this.requestQueue = requestQueue;
        this.imageLoader = imageLoader;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Runs only after recreation, when the constructor fields are gone. The picture comes back
        // from the bundle, and a new ImageLoader with an LRU bitmap cache is built over the shared
        // request queue.
        if (myImage == null && savedInstanceState != null) {
            myImage = savedInstanceState.getParcelable("key_my_image");
            imageLoader = new ImageLoader(BaseDataRequest.getRequestQueue(), new BitmapLruCache());
        }
        View v = inflater.inflate(R.layout.fragment_mepo_detail, container,
                false);
        scrollView = (ScrollView) v.findViewById(R.id.detail_scroll);
        //找到详情页主要的UI
        headerLayout = (RelativeLayout) v.findViewById(R.id.detail_header);
        avatarView = (CircleImageView) headerLayout.findViewById(R.id.detail_header_avatar);
        authorView = (TextView) headerLayout.findViewById(R.id.detail_header_author);
        dateView = (TextView) headerLayout.findViewById(R.id.detail_header_date);
        titleView = (TextView) headerLayout.findViewById(R.id.detail_header_content);
        titleLabel = (TextView) headerLayout.findViewById(R.id.detail_header_serif);
        thumbnailView = (DynamicHeightImageView) headerLayout
                .findViewById(R.id.detail_header_thumbnail);
        thumbnailView.a(1.0f);
        thumbnailContainer = (RelativeLayout) headerLayout
                .findViewById(R.id.detail_header_thumbnail_container);
        loadingView = (ImageView) headerLayout.findViewById(R.id.detail_loading);

        //详情页面标签
        tagGrid = (AsymmetricGridView) v.findViewById(R.id.detail_tag_grid);

        thumbnailView.setOnClickListener(new ThumbnailClickListener(this));

        tagGrid.setOnItemClickListener(itemClickListener);

        // Reads the screen size from the host's default display, so hostActivity must already be
        // set.
        DisplayMetrics metrics = new DisplayMetrics();
        hostActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;

        // The adapter starts empty; the tags are added at the end of this method once myImage is
        // known.
        tagAdapter = new MepoTagAdapter(
                hostActivity, tagGrid, new ArrayList<MepoTag>());
        tagGrid.setAdapter(tagAdapter);
        tagGrid.a(true);
        tagGrid.a(third.com.felipecsl.asymmetricgridview.library.l.a(
                hostActivity, 30.0f));
        tagAdapter.c();
        columnCount = AppUtils.getColumnCount(hostActivity);


        //开始载入数据
        //头部的东西
        if (myImage != null) {
            authorView.setText(this.myImage.getAuthor());
            dateView.setText(this.myImage.getPublishDate());
            // The title is trimmed, so a whitespace-only title counts as empty and hides both the
            // title and its label.
            String content = myImage.getTitle() == null ? null : myImage.getTitle().trim();
            titleView.setText(content);
            if (content == null || "".equals(content)) {
                titleView.setVisibility(View.GONE);
                titleLabel.setVisibility(View.GONE);
            } else {
                titleLabel.setVisibility(View.VISIBLE);
                titleView.setVisibility(View.VISIBLE);
            }

            String userUrl = myImage.getUserurl();
            if (userUrl != null && !TextUtils.isEmpty(userUrl)) {
                avatarView.setImageUrl(userUrl, imageLoader);
            } else {
                // Without an avatar URL, a default avatar is picked at random. For example, with 5
                // defaults, nextInt(5) gives an index from 0 to 4.
                int avatarArrayLength = AvatarUtils.DEFAULT_AVATARS.length;
                Random random = new Random();
                int pos = random.nextInt(avatarArrayLength);
                avatarView.setImageResource(AvatarUtils.DEFAULT_AVATARS[pos]);
            }
        }

        //内容的东西
        if (myImage != null) {
            // The indicator shows from here until onImageShown or the load listener hides it.
            setLoadingVisible(true);
            thumbnailView.a(getResources().getDrawable(
                    R.color.mepo_placeholder));
            String thumbnailOrignal = myImage.getThumbnail();
            // An empty thumbnail string, or one containing "null", only gets the placeholder
            // background. No box is sized and no load starts.
            if (TextUtils.isEmpty(thumbnailOrignal) || thumbnailOrignal.contains("null")) {
                thumbnailView.setBackgroundResource(R.color.mepo_placeholder);
            } else {
                String widthHeight = myImage.getPhotoSize();

                ViewGroup.LayoutParams params = thumbnailView.getLayoutParams();
                // ss holds the width and height computed from the photo size for this screen
                // width. The aspect ratio in position then picks the box.
                int[] ss = AppUtils.computeImageSize(widthHeight, screenWidth);
                //先根据比例来
                float position = AppUtils.getAspectRatio(widthHeight);
                // Ratios above 3 shrink the box to two fifths, so ss = {1080, 4000} gives 432 ×
                // 1600. Other ratios keep the full width and take 120 px off the height.
                if (position > 3.0f) {
                    params.width = ss[0] * 2 / 5;
                    params.height = ss[1] * 2 / 5;
                } else {
                    params.width = ss[0];
                    params.height = ss[1] - 120;
                }
                // Ratios of 8 or more are capped at 8, and the height becomes width × 8. For
                // example, a width of 432 gives 3456. These ratios already took the two-fifths
                // width above.
                if (position >= 8.0f) {
                    position = 8.0f;
                    params.height = Math.round(params.width * position);
                }

                thumbnailView.setLayoutParams(params);

                int width = params.width;
                int height = params.height;

                // The container takes the same size, so the placeholder and the loading indicator
                // cover exactly the picture's box.
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) thumbnailContainer
                        .getLayoutParams();
                layoutParams.width = width;
                layoutParams.height = height;
                thumbnailContainer.setLayoutParams(layoutParams);

                loadingView.setVisibility(View.VISIBLE);

                int resizeThumbnailDestSize = 0;//重新调整缩略的尺寸
                // Ratios of 5 or more, after capping, request size 200. Lower ratios get a size
                // computed from the screen width and photo size at scale 1.0. Both paths build the
                // URL through resizeUrl.
                if (position >= 5.0f) {
                    resizeThumbnailDestSize = 200;
                    thumbnailUrl = MepoRequestBuilder
                            .resizeUrl(thumbnailOrignal, resizeThumbnailDestSize);
                } else {
                    resizeThumbnailDestSize = AppUtils.computeThumbnailSize(screenWidth, widthHeight, 1.0f);
                    thumbnailUrl = MepoRequestBuilder
                            .resizeUrl(thumbnailOrignal, resizeThumbnailDestSize);
                }
                thumbnailView.a((double) position);
                thumbnailView.a(thumbnailUrl);
                thumbnailView
                        .a(imageLoadListener);
                // Called at once in case the view already holds a drawable. It acts only when
                // getDrawable() is non-null, and the listener calls it again when loading
                // completes.
                onImageShown();
            }
        }

        //标签的东西
        if (myImage != null) {
            // Fills the adapter with the parsed tags. Message 1 makes DetailHandler redraw the tag
            // grid 1500 ms later.
            List<MepoTag> myTags = AppUtils.parseTags(hostActivity, myImage.getTags());
            tagAdapter.a(myTags);
            handler.sendEmptyMessageDelayed(1, 1500);//之后在显示
        }
        return v;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Lets onCreateView restore the picture after the system recreates the fragment through
        // the empty constructor.
        outState.putParcelable("key_my_image", myImage);
    }

    /**
     * Clears the selected flag of every tag in the adapter's list, then redraws the grid.
     * DetailTagClickListener calls it before opening a tag.
     */
    void clearTagSelection() {
        List<MepoTag> list = tagAdapter.d();
        int size = list.size();
        for (int i = 0; i < size; i++) {
            if (-1 != i) {
                list.get(i).setSelected(false);
            }
        }
        tagAdapter.notifyDataSetChanged();
    }

    /**
     * Acts only when the picture view holds a drawable. It then tells the callback, if one is set,
     * and asks setLoadingVisible(false) to hide the indicator.
     */
    final void onImageShown() {
        if (thumbnailView.getDrawable() != null) {
            if (callback != null) {
                callback.onImageLoaded();
            }
            setLoadingVisible(false);
        }
    }


    /**
     * Hiding happens here only for aspect ratios of 8 or more. For other ratios the indicator is
     * left as it is, and DetailImageLoadListener hides it on completion or error. Hiding reads
     * myImage, so it needs a picture.
     */
    private void setLoadingVisible(boolean visible) {
        if (visible) {
            loadingView.setVisibility(View.VISIBLE);
        } else {
            float position = AppUtils.getAspectRatio(myImage.getPhotoSize());
            if (position >= 8.0f) {
                loadingView.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Opens the same-tag screen for the tag at this grid position, passing its content under
     * "intent_tag_name", with a slide-in transition. A null tag does nothing.
     */
    void openSameTag(int position) {
        MepoTag tag = tagAdapter.a(position);
        if (tag != null) {
            String content = tag.getContent();
            Intent intent = new Intent();
            intent.setClass(hostActivity, SameTagActivity.class);
            intent.putExtra("intent_tag_name", content);
            startActivity(intent);
            hostActivity.overridePendingTransition(R.anim.slide_right_in, R.anim.not_move);
        }
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        hostActivity = activity;
    }

    /** Message 1: the tags are laid out again once the page is shown (their widths are known). */
    static final class DetailHandler extends Handler {
        /**
         * Held weakly. A message that arrives after the fragment is collected, or before its
         * adapter exists, is dropped.
         */
        private final WeakReference<MeopDetailFragment> ref;

        DetailHandler(MeopDetailFragment fragment) {
            // Uses the main looper so notifyDataSetChanged runs on the UI thread.
            super(Looper.getMainLooper());
            ref = new WeakReference<MeopDetailFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            MeopDetailFragment fragment = ref.get();
            if (msg.what == 1 && fragment != null && fragment.tagAdapter != null) {
                fragment.tagAdapter.notifyDataSetChanged();
            }
        }
    }

    /** The picture finished (or failed) loading: the host is told and the indicator goes. */
    static final class DetailImageLoadListener implements n {
        private final MeopDetailFragment fragment;

        DetailImageLoadListener(MeopDetailFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onLoadStarted(ImageViewNext v,
                                  ImageViewNext.CacheLevel loadingFrom) {
        }

        @Override
        public void onLoadError(ImageViewNext v,
                                ImageViewNext.CacheLevel loadingFrom) {
            // On an error only the indicator is hidden; the host callback is not told.
            fragment.loadingView.setVisibility(View.INVISIBLE);
        }

        @Override
        public void onLoadCompleted(ImageViewNext v,
                                    ImageViewNext.CacheLevel loadingFrom) {
            // The indicator is hidden for every ratio. onImageShown then tells the callback once
            // the drawable is present.
            fragment.loadingView.setVisibility(View.INVISIBLE);
            fragment.onImageShown();
        }
    }

    /** A tap on a tag opens the pictures of that tag. */
    static final class DetailTagClickListener implements AdapterView.OnItemClickListener {
        private final MeopDetailFragment fragment;

        DetailTagClickListener(MeopDetailFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The selection is cleared first, so the tags are unselected when the user comes back.
            fragment.clearTagSelection();
            fragment.openSameTag(position);
        }
    }

    /** A tap on the picture opens it full size. */
    static final class ThumbnailClickListener implements View.OnClickListener {
        private final MeopDetailFragment fragment;

        ThumbnailClickListener(MeopDetailFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onClick(View v) {
            // Ignores taps when there is no picture or the fragment is not attached.
            if (fragment.myImage == null || fragment.hostActivity == null) {
                return;
            }
            Intent intent = new Intent(fragment.hostActivity, MepoBigPictureActivity.class);
            // imageUrl is the resized URL when one was built, otherwise the raw thumbnail. The raw
            // thumbnail and the photo size are passed as well.
            intent.putExtra("imageUrl", fragment.thumbnailUrl != null ? fragment.thumbnailUrl
                    : fragment.myImage.getThumbnail());
            intent.putExtra("orignImageUrl", fragment.myImage.getThumbnail());
            intent.putExtra("photoSize", fragment.myImage.getPhotoSize());
            fragment.startActivity(intent);
        }
    }
}
