/*
 * Shows a swipeable pager of picture detail pages built from the image list passed in the
 * launching intent, with a bottom bar for favouriting, sharing and a mood and rating popup. Every
 * change of the current item, whether a swipe, the previous/next buttons or the start in onCreate,
 * goes through loadCurrentItem. It resets the popup's vote state, reloads mood counts through
 * MoodApi, refreshes the favourite mark and comment badge, and asks DetailApi for the detail data.
 * The listeners are static nested classes that hold the activity, and a main-looper Handler drives
 * the fake load progress (message 600) and turns "+1" labels back into counts (message 10). A vote
 * changes the shared moodInfo on the device first and is then sent to the server with
 * MoodCommentTask, while favourites are stored on the device and mirrored to the server when a
 * user id is known.
 */
package com.calvanix.wezeit.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import third.com.daimajia.numberprogressbar.NumberProgressBar;
import com.calvanix.wezeit.R;
import com.calvanix.wezeit.adapter.MepoDetailFragmentAdapter;
import com.calvanix.wezeit.dialog.DialogCancelListener;
import com.calvanix.wezeit.network.MepoRequestBuilder;
import com.calvanix.wezeit.net.CommentCallback;
import com.calvanix.wezeit.net.FavoriteApi;
import com.calvanix.wezeit.net.FavoriteCallback;
import com.calvanix.wezeit.net.MoodApi;
import com.calvanix.wezeit.net.MoodCommentTask;
import com.calvanix.wezeit.entity.MepoTag;
import com.calvanix.wezeit.entity.MoodCommentInfo;
import com.calvanix.wezeit.entity.MyImage;
import com.calvanix.wezeit.entity.RegisteredUserData;
import com.calvanix.wezeit.fragment.FragmentListener;
import com.calvanix.wezeit.fragment.MeopDetailFragment;
import com.calvanix.wezeit.network.BitmapLruCache;
import com.calvanix.wezeit.network.WezeitAPI;
import com.calvanix.wezeit.tools.ShareUtil;
import com.calvanix.wezeit.utils.AppUtils;
import com.calvanix.wezeit.util.ConfigUtils;
import com.calvanix.wezeit.util.MoodRequestSigner;
import com.calvanix.wezeit.util.UserUtils;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

import net.frakbot.imageviewex.ImageViewNext;
import net.frakbot.imageviewex.n;

import third.com.etsy.android.grid.util.DynamicHeightImageView;
import third.com.felipecsl.asymmetricgridview.library.widget.AsymmetricGridView;

public class MepoSlideActivity extends SwipeBackActivity implements
		View.OnClickListener {
	FavoriteApi favoriteApi;
	ProgressBar loadingBar;
	ArrayList<MyImage> imageList;

	/**
	 * Mirrors the stored favourite state of currentImage; loadCurrentItem and toggleFavorite set
	 * it again from ConfigUtils.
	 */
	boolean favoriteFlag = false;
	private com.calvanix.wezeit.data.DetailApi detailApi;
	private int screenWidth = 0;
	@SuppressWarnings("unused")
	private int screenHeight = 0;
	/**
	 * True when the screen was opened from the personal page: back then only finishes, otherwise
	 * HomeActivity is started first.
	 */
	boolean isFromPersonalPage = false;
	/**
	 * Index into imageList and the pager page; PageChangeListenerImpl and the previous/next
	 * helpers keep the two equal.
	 */
	int currentIndex = 0;
	private boolean showPrevNext = true;
	int scoreValue = 0;

	/**
	 * Fake progress for the loading bar, reset to 0 per item and raised in steps of 10 up to 90 by
	 * message 600.
	 */
	int loadProgress = 0;
	/**
	 * One detail fragment per imageList entry in the same order, so page i always shows
	 * imageList.get(i).
	 */
	private ArrayList<MeopDetailFragment> fragmentList = new ArrayList<MeopDetailFragment>();
	private MepoDetailFragmentAdapter pagerAdapter;
	ViewPager viewPager;
	MyImage currentImage;

	ImageButton backButton;
	private ImageButton prevButton;
	private ImageButton nextButton;
	ImageButton favoriteButton;
	private ImageButton shareButton;
	private ImageButton commentButton;

	private ImageView commentBadge;
	Activity hostActivity;
	/**
	 * Login prompt built on first use by showNetworkDialog and reused afterwards, with only its
	 * status changed.
	 */
	com.calvanix.wezeit.dialog.CommentPopup actionDialog;

	private FavoriteCallback favoriteListener = new FavoriteCallbackImpl(
			MepoSlideActivity.this);

	private RequestQueue requestQueue;
	private ImageLoader imageLoader;

	private NumberProgressBar ratingUpBar = null;
	private NumberProgressBar moodABar = null;
	private NumberProgressBar moodBBar = null;
	private NumberProgressBar moodCBar = null;
	private NumberProgressBar moodDBar = null;
	private NumberProgressBar moodEBar = null;
	private NumberProgressBar ratingDownBar = null;

	/**
	 * Counts of the current picture; MoodLoadCallbackImpl replaces it, onClick increments it on
	 * each vote and MepoHandler reads it to restore a label's number.
	 */
	MoodCommentInfo moodInfo = new MoodCommentInfo();
	private TextView likeCountView;
	private TextView dislikeCountView;
	private TextView moodAView;
	private TextView moodBView;
	private TextView moodCView;
	private TextView moodDView;
	private TextView moodEView;
	/**
	 * Holds the mood popup dialog, created once in showMoodPopup with moodPopupView as its
	 * content.
	 */
	Dialog shareDialog;
	/**
	 * Time in milliseconds of the last accepted share, used for the one-second gate in
	 * shareCurrentImage.
	 */
	long lastShareTime;
	private Dialog detailDialog;
	/**
	 * Inflated once with no parent and reused as the popup content, so its counts and selection
	 * states carry over between openings until loadCurrentItem resets them.
	 */
	private ViewGroup moodPopupView;
	private MoodApi commentLoader;
	private WebView webView;
	String selectedText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_meop_slide_layout);
		hostActivity = MepoSlideActivity.this;
		final TextView titleView = (TextView) findViewById(R.id.tv_top_text);
		titleView.setText(getResources().getString(R.string.mood_top_title));
		prevButton = (ImageButton) findViewById(R.id.ib_prev_infos);
		nextButton = (ImageButton) findViewById(R.id.ib_next_infos);
		loadingBar = (ProgressBar) findViewById(R.id.progressBar_loadMore);
		viewPager = (ViewPager) findViewById(R.id.detail_viewpager);
		favoriteButton = (ImageButton) findViewById(R.id.ib_favorite);
		shareButton = (ImageButton) findViewById(R.id.ib_share);
		commentButton = (ImageButton) findViewById(R.id.ib_comment);
		commentBadge = (ImageView) findViewById(R.id.iv_comment_badge);

		backButton = (ImageButton) findViewById(R.id.ib_exit_detail);
		// The popup views are looked up now, before the dialog exists, so their listeners are in
		// place and loaded counts can be written to them at any time.
		moodPopupView = (ViewGroup) hostActivity.getLayoutInflater().inflate(R.layout.mepo_popup_layout, null);
		moodABar = (NumberProgressBar) moodPopupView.findViewById(R.id.percent_mood_a);
		moodDBar = (NumberProgressBar) moodPopupView.findViewById(R.id.percent_mood_d);
		moodEBar = (NumberProgressBar) moodPopupView.findViewById(R.id.percent_mood_e);
		moodCBar = (NumberProgressBar) moodPopupView.findViewById(R.id.percent_mood_c);
		moodBBar = (NumberProgressBar) moodPopupView.findViewById(R.id.percent_mood_b);
		ratingUpBar = (NumberProgressBar) moodPopupView.findViewById(R.id.percent_rating_up);
		ratingDownBar = (NumberProgressBar) moodPopupView.findViewById(R.id.percent_rating_down);
		moodAView = (TextView) moodPopupView.findViewById(R.id.tv_mood_mepo_a);
		moodEView = (TextView) moodPopupView.findViewById(R.id.tv_mood_mepo_e);
		moodDView = (TextView) moodPopupView.findViewById(R.id.tv_mood_mepo_d);
		moodCView = (TextView) moodPopupView.findViewById(R.id.tv_mood_mepo_c);
		moodBView = (TextView) moodPopupView.findViewById(R.id.tv_mood_mepo_b);
		likeCountView = (TextView) moodPopupView.findViewById(R.id.tv_rating_up);
		dislikeCountView = (TextView) moodPopupView.findViewById(R.id.tv_rating_down);

		findViewById(R.id.exit_mepo_slide_layout).setOnClickListener(
				new BackClickListener(MepoSlideActivity.this));
		// navClickListener and the other listener fields further down are field initializers, so
		// they are already built when onCreate runs.
		prevButton.setOnClickListener(navClickListener);
		nextButton.setOnClickListener(navClickListener);
		viewPager.setOnPageChangeListener(pageChangeListener);
		favoriteButton.setOnClickListener(new FavoriteClickListener(this));
		shareButton.setOnClickListener(new ShareClickListener(this));
		commentButton.setOnClickListener(new CommentClickListener(this));
		backButton.setOnClickListener(new NavBackClickListener(this));
		moodAView.setOnClickListener(this);
		moodEView.setOnClickListener(this);
		moodDView.setOnClickListener(this);
		moodCView.setOnClickListener(this);
		moodBView.setOnClickListener(this);
		likeCountView.setOnClickListener(this);
		dislikeCountView.setOnClickListener(this);
		moodABar.setOnClickListener(moodClickListener);
		moodDBar.setOnClickListener(moodClickListener);
		moodEBar.setOnClickListener(moodClickListener);
		moodCBar.setOnClickListener(moodClickListener);
		moodBBar.setOnClickListener(moodClickListener);
		ratingUpBar.setOnClickListener(moodClickListener);
		ratingDownBar.setOnClickListener(moodClickListener);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		pagerAdapter = new MepoDetailFragmentAdapter(
				getSupportFragmentManager(), fragmentList);
		viewPager.setAdapter(pagerAdapter);
		// Keeps two pages on each side of the current one alive, so a short swipe back does not
		// rebuild the fragment.
		viewPager.setOffscreenPageLimit(2);
		final Intent intent = getIntent();
		// initFragments and loadCurrentItem read this list without a null check, so the launcher
		// must pass it with an index inside its range.
		imageList = intent.getParcelableArrayListExtra("intent_my_image_data");
		currentIndex = intent.getIntExtra("intent_jump2mepo_page_index", 0);
		showPrevNext = intent.getBooleanExtra("intent_is_show_pre_next", true);
		isFromPersonalPage = intent.getBooleanExtra("intent_is_from_my_personal_page", false);
		if (showPrevNext) {
			prevButton.setVisibility(View.VISIBLE);
			nextButton.setVisibility(View.VISIBLE);
		} else {
			prevButton.setVisibility(View.INVISIBLE);
			nextButton.setVisibility(View.INVISIBLE);
		}
		// A single Volley queue and bitmap cache are shared by all detail fragments; onDestroy
		// stops the queue.
		requestQueue = Volley.newRequestQueue(this);
		imageLoader = new ImageLoader(requestQueue, new BitmapLruCache());
		detailApi = new com.calvanix.wezeit.data.DetailApi(this);
		detailApi.setListener(detailListener);
		favoriteApi = new FavoriteApi(this);
		commentLoader = new MoodApi(this);
		commentLoader.setMoodListener(new MoodLoadCallbackImpl(this));
		scoreValue = AppUtils.getScore(MepoSlideActivity.this);

		// The fragments must exist before setCurrentItem, and loadCurrentItem must run after
		// detailApi and commentLoader have their listeners, because it calls both.
		initFragments();
		loadCurrentItem();
		b();
	}

	/** Shares the current item, ignoring taps that come within one second of the last share. */
	static void shareCurrentImage(MepoSlideActivity activity, View view) {
		// Example: a tap 1500 ms after the last accepted share goes through; one 900 ms after it
		// is dropped without any message.
		if (System.currentTimeMillis() - activity.lastShareTime >= 1000L) {
			MobclickAgent.onEvent(activity.hostActivity, "shareClick");
			ShareUtil.share(true, activity.currentImage, activity.hostActivity, view);
			view.setSelected(true);
			// Stamped after the share, so the gate counts from the end of the accepted tap.
			activity.lastShareTime = System.currentTimeMillis();
		}
	}

	/**
	 * Used by back from any screen but the personal page; overridePendingTransition after finish
	 * gives the slide-out-to-the-right exit.
	 */
	final void backToHome() {
		final Intent intent = new Intent(this, HomeActivity.class);
		startActivity(intent);
		finish();
		overridePendingTransition(R.anim.not_move, R.anim.slide_right_out);
	}

	/**
	 * Returns to the caller with the same exit animation as backToHome, without starting another
	 * activity.
	 */
	final void exitWithAnimation() {
		finish();
		overridePendingTransition(R.anim.not_move, R.anim.slide_right_out);
	}

	/**
	 * Visitors get the login prompt with status 1; toggleFavorite uses status 2 for the same
	 * dialog.
	 */
	static void showMoodPopupIfLoggedIn(MepoSlideActivity activity, View view) {
		if (!UserUtils.isLoggedIn(activity)) {
			activity.showNetworkDialog(1);
		} else {
			activity.showMoodPopup(view);
		}
	}

	/**
	 * The dialog is built only once, with the first status; setStatus runs on every call so a
	 * reused dialog shows the prompt for the current action, and show is skipped if it is already
	 * visible.
	 */
	private void showNetworkDialog(int currentStatus) {
		if (actionDialog == null) {
			actionDialog = AppUtils.createActionDialog(hostActivity, dialogListener,
					currentStatus);
		}
		actionDialog.setStatus(currentStatus);
		if (!actionDialog.isShowing()) {
			actionDialog.show();
		}
	}

	/**
	 * Reads the stored state again instead of trusting favoriteFlag, then either adds or removes
	 * the current picture.
	 */
	static void toggleFavorite(MepoSlideActivity activity) {
		String userId = null;
		if (!UserUtils.isLoggedIn(activity)) {
			activity.showNetworkDialog(2);
		} else {
			activity.favoriteFlag = activity.isFavorite();
			if (!activity.favoriteFlag) {
				final RegisteredUserData userData = UserUtils.getUserData(activity.hostActivity);
				if (userData != null) {
					userId = userData.getUserId();
				}
				// The device stores and the server are updated only when a user id is known, while
				// the button mark and toast below follow in both cases.
				if (userId != null) {
					activity.addFavorite();
					activity.requestFavorite(userId, activity.currentImage.getId());
				}
				activity.favoriteButton.setSelected(true);
				AppUtils.showToast(activity, R.string.favorite_added);
			} else {
				// Removal drops the record from both device stores first; the server call passes a
				// null callback, so its answer is not handled here.
				activity.favoriteButton.setSelected(false);
				final int articleId = activity.currentImage.getId();
				ConfigUtils.removeFavorite(activity, articleId);
				AppUtils.removeFavoriteImage(activity, articleId);
				final String currentUserId = UserUtils.getUserId(activity);
				AppUtils.showToast(activity, R.string.favorite_removed);
				if (currentUserId != null) {
					activity.favoriteApi.removeFavorite(articleId, currentUserId, null);
				}
			}
		}
	}

	/**
	 * The server's answer goes to favoriteListener, which reports only a failure.
	 */
	final void requestFavorite(final String userId, final int articleId) {
		favoriteApi.addFavorite(articleId, userId, favoriteListener);
	}

	/**
	 * Writes to both device stores; isFavorite reads only the ConfigUtils one.
	 */
	final void addFavorite() {
		ConfigUtils.addFavorite(MepoSlideActivity.this, currentImage);
		favoriteFlag = true;
		AppUtils.addFavoriteImage(MepoSlideActivity.this, currentImage);
	}

	final boolean isFavorite() {
		return ConfigUtils.isFavorite(MepoSlideActivity.this, currentImage.getId());
	}

	static void dismissShareDialog(MepoSlideActivity activity) {
		if (activity.shareDialog != null && activity.shareDialog.isShowing()) {
			activity.shareDialog.dismiss();
		}
	}

	/**
	 * computeRates fills the rate fields of info first; each of the seven bars is then given its
	 * count followed by its rate, in the same order.
	 */
	private void updateMoodBars(final MoodCommentInfo info) {
		AppUtils.computeRates(info);
		moodABar.b(info.getMood_a_count());
		moodABar.a(info.getHaRate());

		moodBBar.b(info.getMood_b_count());
		moodBBar.a(info.getCaoRate());

		moodCBar.b(info.getMood_c_count());
		moodCBar.a(info.getMengRate());

		moodDBar.b(info.getMood_d_count());
		moodDBar.a(info.getWowRate());

		moodEBar.b(info.getMood_e_count());
		moodEBar.a(info.getYesRate());

		ratingUpBar.b(info.getRating_up());
		ratingUpBar.a(info.getHeartRate());

		ratingDownBar.b(info.getRating_down());
		ratingDownBar.a(info.getBreakHeartRate());
	}

	/**
	 * Every fragment shares the queue, image loader and fragmentListener; notifyDataSetChanged
	 * must come before setCurrentItem so the pager knows the new page count.
	 */
	private void initFragments() {
		for (int i = 0, count = imageList.size(); i < count; i++) {
			fragmentList.add(new MeopDetailFragment(imageList.get(i),
					fragmentListener, requestQueue, imageLoader));
		}
		pagerAdapter.notifyDataSetChanged();
		viewPager.setCurrentItem(currentIndex);
	}

	/**
	 * Runs for each new current item: the popup labels become unselected and clickable again and
	 * the mood labels' tap counters go back to 0, before new counts, the badge, the favourite mark
	 * and detail data are requested.
	 */
	final void loadCurrentItem() {
		currentImage = imageList.get(currentIndex);
		/** init load progress */
		loadProgress = 0;
		loadingBar.setVisibility(View.VISIBLE);
		moodAView.setSelected(false);
		moodBView.setSelected(false);
		moodCView.setSelected(false);
		moodDView.setSelected(false);
		moodEView.setSelected(false);
		likeCountView.setSelected(false);
		dislikeCountView.setSelected(false);

		moodAView.setClickable(true);
		moodBView.setClickable(true);
		moodCView.setClickable(true);
		moodDView.setClickable(true);
		moodEView.setClickable(true);
		likeCountView.setClickable(true);
		dislikeCountView.setClickable(true);

		// Each mood label's tag counts taps on the current picture; onClick accepts at most five
		// per label.
		moodAView.setTag(0);
		moodEView.setTag(0);
		moodCView.setTag(0);
		moodBView.setTag(0);
		moodDView.setTag(0);
		if (currentImage != null) {
			commentLoader.loadMood(currentImage.getId());
		}
		// The badge shows unless the trimmed count is "0", e.g. " 0 " hides it and "3" shows it; a
		// null count leaves the badge as it was.
		final String commentNum = currentImage.getCommentCount();
		if (commentNum != null) {
			if (!"0".equals(commentNum.trim())) {
				commentBadge.setVisibility(View.VISIBLE);
			} else {
				commentBadge.setVisibility(View.INVISIBLE);
			}
		}

		/** check favorite status */
		favoriteFlag = isFavorite();
		favoriteButton.setSelected(favoriteFlag);

		/** start request new url */
		final String url = MepoRequestBuilder
				.buildUrl(new StringBuilder().append(currentImage.getId()).toString());
		detailApi.loadDetail(url);
	}

	/**
	 * Hides the bar only once coverImage holds a drawable.
	 */
	static void hideLoadingIfImageLoaded(MepoSlideActivity activity) {
		if (activity.coverImage.getDrawable() != null) {
			activity.hideLoading();
		}
	}

	static void dismissActionDialog(MepoSlideActivity activity) {
		if (activity.actionDialog != null && activity.actionDialog.isShowing()) {
			activity.actionDialog.dismiss();
		}
	}

	/**
	 * The bar is set to 100 before it is hidden, so it ends full even if the fake progress stopped
	 * at 90.
	 */
	final void hideLoading() {
		loadingBar.setProgress(100);
		loadingBar.setVisibility(View.GONE);
	}

	/**
	 * The dialog is created once and its dismiss listener clears the comment button's mark; the
	 * tapped view stays marked while the popup is open.
	 */
	private void showMoodPopup(final View reference) {
		if (shareDialog == null) {
			shareDialog = new Dialog(this, R.style.MyDialog);
			shareDialog.setContentView(moodPopupView);
			shareDialog
					.setOnDismissListener(new PopupDismissListener(this));
		}
		shareDialog.show();
		reference.setSelected(true);
		// A stored rating of 1 (like) or 2 (dislike) locks the matching label; with any other
		// value both labels stay open.
		final int hasClicked = ConfigUtils.getRatingType(currentImage.getId());
		if (hasClicked == 1) {
			likeCountView.setSelected(true);
			likeCountView.setClickable(false);
		} else if (hasClicked == 2) {
			dislikeCountView.setSelected(true);
			dislikeCountView.setClickable(false);
		}
	}

	static void openLoginPage(MepoSlideActivity activity) {
		// Opens the login screen with request code 12.
		activity.startActivityForResult(new Intent(activity, LoginActivity.class), 12);
	}

	/**
	 * currentIndex changes before setCurrentItem, so PageChangeListenerImpl sees the same position
	 * and does not load the item a second time.
	 */
	static void showPreviousItem(MepoSlideActivity activity) {
		if (activity.currentIndex <= 0) {
			AppUtils.showToast(activity, R.string.mepo_first_item);
		} else {
			activity.currentIndex--;
			activity.viewPager.setCurrentItem(activity.currentIndex);
			activity.loadCurrentItem();
		}
	}

	/**
	 * Example: with 3 images the last index is 2, so at index 2 the toast shows and nothing moves.
	 */
	static void showNextItem(MepoSlideActivity activity) {
		final int count = activity.imageList.size();
		if (activity.currentIndex >= count - 1) {
			AppUtils.showToast(activity, R.string.mepo_last_item);
		} else {
			activity.currentIndex++;
			activity.viewPager.setCurrentItem(activity.currentIndex);
			activity.loadCurrentItem();
		}
	}

	/**
	 * Handles taps on the seven popup labels, which can only be reached after
	 * showMoodPopupIfLoggedIn let a logged-in user open the popup.
	 */
	@Override
	public void onClick(final View v) {

		// Only one rating per picture is allowed: once either like or dislike is stored, both
		// labels just show a toast; otherwise the rating is saved before it is counted.
		if (v.getId() == R.id.tv_rating_up || v.getId() == R.id.tv_rating_down) {
			final int hasClicked = ConfigUtils.getRatingType(currentImage.getId());
			if (hasClicked == 1) {
				AppUtils.showToast(hostActivity, R.string.rated_like);
				return;
			} else if (hasClicked == 2) {
				AppUtils.showToast(hostActivity, R.string.rated_dislike);
				return;
			} else {
				final boolean isUpRating = v.getId() != R.id.tv_rating_down;
				ConfigUtils.saveRating(hostActivity, currentImage.getId(),
						isUpRating);
			}
		}
		final TextView textView = (TextView) v;
		// Mood labels count taps in their tag. Example: on the fifth tap the tag goes from 4 to 5,
		// the vote is counted and the label is locked further down; the toast branch catches any
		// later tap.
		if (v.getId() != R.id.tv_rating_up && v.getId() != R.id.tv_rating_down) {
			final boolean isSingle = (Integer) textView.getTag() >= 5;
			if (isSingle) {
				AppUtils.showToast(hostActivity, R.string.rated_10_times);
				return;
			} else {
				textView.setTag((Integer) textView.getTag() + 1);
			}
		}
		int num = 0;
		try {
			// If the text is not a plain number, such as the "+1" still shown from a tap less than
			// a second ago, num starts from 0.
			num = Integer.parseInt((String) (textView.getText()));
		} catch (Exception e) {
			num = 0;
		}
		num++;
		textView.setText(new StringBuilder().append(num).toString());
		// Key sent to the server to name the chosen mood or rating.
		String mood = "";
		switch (v.getId()) {
		case R.id.tv_mood_mepo_a:
			moodInfo.setMood_a_count(moodInfo.getMood_a_count() + 1);
			moodABar.a();
			mood = "key_a";
			break;
		case R.id.tv_mood_mepo_b:
			moodInfo.setMood_b_count(moodInfo.getMood_b_count() + 1);
			moodBBar.a();
			mood = "key_b";
			break;
		case R.id.tv_mood_mepo_c:
			moodInfo.setMood_c_count(moodInfo.getMood_c_count() + 1);
			moodCBar.a();
			mood = "key_c";
			break;
		case R.id.tv_mood_mepo_d:
			moodInfo.setMood_d_count(moodInfo.getMood_d_count() + 1);
			moodDBar.a();
			mood = "key_d";
			break;
		case R.id.tv_mood_mepo_e:
			moodInfo.setMood_e_count(moodInfo.getMood_e_count() + 1);
			moodEBar.a();
			mood = "key_e";
			break;
		case R.id.tv_rating_down:
			moodInfo.setRating_down(moodInfo.getRating_down() + 1);
			likeCountView.setTag("hasDislike");
			v.setSelected(true);
			v.setClickable(false);
			mood = "rating_down";
			break;
		case R.id.tv_rating_up:
			moodInfo.setRating_up(moodInfo.getRating_up() + 1);
			mood = "rating_up";
			dislikeCountView.setTag("hasLike");
			v.setSelected(true);
			v.setClickable(false);
			break;
		default:
			break;
		}
		// A fifth accepted tap on a mood label marks and locks it, just as the rating labels are
		// locked at once.
		if (v.getId() != R.id.tv_rating_up && v.getId() != R.id.tv_rating_down) {
			boolean isSingle = (Integer) textView.getTag() == 5;
			if (isSingle) {
				v.setSelected(true);
				v.setClickable(false);
			}
		}
		// The bars are recomputed from moodInfo, which already holds this vote.
		updateMoodBars(moodInfo);
		// The label shows "+1" for one second, after which message 10 lets MepoHandler write back
		// the label's count from moodInfo.
		textView.setText("+1");
		final Message msg = handler.obtainMessage(10, v);
		handler.sendMessageDelayed(msg, 1000);
		final String username = UserUtils.getUserName(this);
		int categoryID = AppUtils.getCategoryId(currentImage.getArticleCategory());
		final String author = currentImage.getAuthor();
		// The vote is sent with the picture id, mood key, user name, author and category id, and
		// the parameters pass through MoodRequestSigner.sign before the task is built.
		final HashMap<String, String> params = AppUtils.buildMoodParams(
				currentImage.getId(), mood, username, author, categoryID);
		MoodRequestSigner.sign(params);
		new MoodCommentTask(this, WezeitAPI.getUpdateMoodCommentUrl(), params).execute();
	}

	/**
	 * Messages 10 and 600 go through this handler; MepoHandler holds only a weak reference to the
	 * activity.
	 */
	Handler handler = new MepoHandler(this);

	private net.frakbot.imageviewex.n zoomListener = new ZoomListenerImpl(
			MepoSlideActivity.this);

	@Override
	protected void onResume() {
		// The web view is resumed before the activity's own resume, and the analytics session
		// starts after it.
		if (webView != null) {
			webView.onResume();
		}
		super.onResume();
		MobclickAgent.onResume(this);
		c();
	}

	@Override
	protected void onPause() {
		if (webView != null) {
			webView.onPause();
		}
		// Both dialogs are closed on pause; closing the mood popup also clears the comment
		// button's mark through its dismiss listener.
		if (shareDialog != null) {
			shareDialog.dismiss();
		}
		if (detailDialog != null) {
			detailDialog.dismiss();
		}
		super.onPause();
		MobclickAgent.onPause(this);
		d();
	}

	@Override
	protected void onDestroy() {
		// The web view is torn down first, and the shared Volley queue is stopped so its
		// dispatchers end with the activity.
		if (webView != null) {
			webView.removeAllViews();
			webView.destroy();
		}
		e();
		if (requestQueue != null) {
			requestQueue.stop();
		}
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handleEvent = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				if (isFromPersonalPage) {
					exitWithAnimation();
				} else {
					backToHome();
				}
				handleEvent = true;
			}
			break;
		default:
			break;
		}
		return handleEvent || super.onKeyDown(keyCode, event);
	}

	/** Advances the fake load progress by 10 and schedules the next step until 90 is reached. */
	static void increaseLoadProgress(MepoSlideActivity activity) {
		activity.loadProgress += 10;
		activity.loadingBar.setProgress(activity.loadProgress);
		// Example: starting from 0, nine messages raise the bar to 90 and the chain stops there,
		// waiting for hideLoading to set 100.
		if (activity.loadProgress < 90) {
			activity.handler.sendEmptyMessageDelayed(600, 100L);
		}
	}

	/**
	 * Looks up the tapped tag through tagAdapter; a null tag opens nothing, and otherwise its
	 * content is passed as "intent_tag_name".
	 */
	static void openTagPage(MepoSlideActivity activity, int position) {
		final MepoTag tag = activity.tagAdapter.a(position);
		if (tag != null) {
			final String tagName = tag.getContent();
			final Intent intent = new Intent();
			intent.setClass(activity, SameTagActivity.class);
			intent.putExtra("intent_tag_name", tagName);
			activity.startActivity(intent);
			activity.overridePendingTransition(R.anim.slide_right_in, R.anim.not_move);
		}
	}

	/**
	 * Clears the selection of every tag and then redraws the grid.
	 */
	static void clearTagSelection(MepoSlideActivity activity) {
		final List<MepoTag> tags = activity.tagAdapter.d();
		for (int i = 0, count = tags.size(); i < count; i++) {
			if (-1 != i) {
				tags.get(i).setSelected(false);
			}
		}
		activity.tagAdapter.notifyDataSetChanged();
	}

	private com.calvanix.wezeit.dialog.DialogCancelListener dialogListener = new DialogListenerImpl(
			MepoSlideActivity.this);
	CommentCallback detailListener = new DetailCallbackImpl(
			MepoSlideActivity.this);

	private View.OnClickListener navClickListener = new NavClickListenerImpl(
			MepoSlideActivity.this);

	private ViewPager.OnPageChangeListener pageChangeListener = new PageChangeListenerImpl(
			MepoSlideActivity.this);

	private FragmentListener fragmentListener = new FragmentListenerImpl(
			MepoSlideActivity.this);

	private View.OnClickListener moodClickListener = new MoodClickListenerImpl(
			MepoSlideActivity.this);

	private AdapterView.OnItemClickListener tagClickListener = new TagClickListenerImpl(
			MepoSlideActivity.this);
	AsymmetricGridView tagGrid;
	third.com.felipecsl.asymmetricgridview.library.widget.d<MepoTag> tagAdapter;
	DynamicHeightImageView coverImage;
	ScrollView scrollView;

	/** The server's answer to a new favourite; on failure the user is told. */
	static final class FavoriteCallbackImpl implements FavoriteCallback {
		private final MepoSlideActivity activity;

		FavoriteCallbackImpl(MepoSlideActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onFavoriteSuccess() {
		}

		@Override
		public void onFavoriteFailed(String msg) {
			// On failure the favourite stays recorded on the device, and only the toast tells the
			// user.
			AppUtils.showToast(activity, R.string.error_connect_internet);
		}
	}

	/** The close area: back to where the screen was opened from. */
	static class BackClickListener implements View.OnClickListener {
		private final MepoSlideActivity activity;

		BackClickListener(MepoSlideActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			if (activity.isFromPersonalPage) {
				activity.exitWithAnimation();
			} else {
				activity.backToHome();
			}
		}
	}

	/**
	 * Favourite button: toggles the current picture's favourite state, or asks a visitor to log
	 * in.
	 */
	static final class FavoriteClickListener implements View.OnClickListener {
		private final MepoSlideActivity activity;

		FavoriteClickListener(MepoSlideActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			toggleFavorite(activity);
		}
	}

	/**
	 * Share button; shareCurrentImage drops repeated taps within one second.
	 */
	static final class ShareClickListener implements View.OnClickListener {
		private final MepoSlideActivity activity;

		ShareClickListener(MepoSlideActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			shareCurrentImage(activity, v);
		}
	}

	/** The comment button: the mood and rating popup (visitors are asked to log in). */
	static final class CommentClickListener implements View.OnClickListener {
		private final MepoSlideActivity activity;

		CommentClickListener(MepoSlideActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			showMoodPopupIfLoggedIn(activity, v);
		}
	}

	/** The exit button of the bottom bar: the same as the close area. */
	static final class NavBackClickListener extends BackClickListener {
		NavBackClickListener(MepoSlideActivity activity) {
			super(activity);
		}
	}

	/** Loaded mood counts of the current picture: they become the popup's counts and bars. */
	static final class MoodLoadCallbackImpl implements MoodApi.MoodListener {
		private final MepoSlideActivity activity;

		MoodLoadCallbackImpl(MepoSlideActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onMoodLoaded(MoodCommentInfo info) {
			// Replacing moodInfo makes later votes increment the loaded counts, and the labels get
			// plain numbers that onClick can parse.
			activity.moodInfo = info;
			activity.moodAView.setText(String.valueOf(info.getMood_a_count()));
			activity.moodBView.setText(String.valueOf(info.getMood_b_count()));
			activity.moodCView.setText(String.valueOf(info.getMood_c_count()));
			activity.moodDView.setText(String.valueOf(info.getMood_d_count()));
			activity.moodEView.setText(String.valueOf(info.getMood_e_count()));
			activity.likeCountView.setText(String.valueOf(info.getRating_up()));
			activity.dislikeCountView.setText(String.valueOf(info.getRating_down()));
			activity.updateMoodBars(info);
		}

		@Override
		public void onMoodFailed(String msg) {
		}
	}

	/** The popup closed: the comment button is no longer marked. */
	static final class PopupDismissListener implements DialogInterface.OnDismissListener {
		private final MepoSlideActivity activity;

		PopupDismissListener(MepoSlideActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onDismiss(DialogInterface dialog) {
			activity.findViewById(R.id.ib_comment).setSelected(false);
		}
	}

	/**
	 * Message 10: the "+1" on a voted label gives way to its count; message 600: the fake load
	 * progress moves on.
	 */
	static final class MepoHandler extends Handler {
		private final WeakReference<MepoSlideActivity> ref;

		MepoHandler(MepoSlideActivity activity) {
			// Bound to the main looper so its messages may touch views, and the weak reference
			// keeps queued messages from holding a finished activity.
			super(Looper.getMainLooper());
			ref = new WeakReference<MepoSlideActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			MepoSlideActivity activity = ref.get();
			// Messages that arrive after the activity is gone are dropped.
			if (activity == null) {
				return;
			}
			if (msg.what == 600) {
				increaseLoadProgress(activity);
			} else if (msg.what == 10 && msg.obj instanceof TextView) {
				TextView tv = (TextView) msg.obj;
				MoodCommentInfo info = activity.moodInfo;
				int id = tv.getId();
				int count;
				if (id == R.id.tv_mood_mepo_a) {
					count = info.getMood_a_count();
				} else if (id == R.id.tv_mood_mepo_b) {
					count = info.getMood_b_count();
				} else if (id == R.id.tv_mood_mepo_c) {
					count = info.getMood_c_count();
				} else if (id == R.id.tv_mood_mepo_d) {
					count = info.getMood_d_count();
				} else if (id == R.id.tv_mood_mepo_e) {
					count = info.getMood_e_count();
				} else if (id == R.id.tv_rating_up) {
					count = info.getRating_up();
				} else {
					count = info.getRating_down();
				}
				tv.setText(String.valueOf(count));
			}
		}
	}

	/** Picture load progress: the loading bar follows it and goes when the picture is there. */
	static final class ZoomListenerImpl implements n {
		private final MepoSlideActivity activity;

		ZoomListenerImpl(MepoSlideActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onLoadStarted(ImageViewNext v,
				ImageViewNext.CacheLevel loadingFrom) {
			// Starts the chain of 600 messages; a load error and a completed load both end the
			// loading bar.
			activity.handler.sendEmptyMessage(600);
		}

		@Override
		public void onLoadError(ImageViewNext v,
				ImageViewNext.CacheLevel loadingFrom) {
			activity.hideLoading();
		}

		@Override
		public void onLoadCompleted(ImageViewNext v,
				ImageViewNext.CacheLevel loadingFrom) {
			activity.hideLoading();
		}
	}

	/** The login prompt: confirm opens the login screen, cancel closes the prompt. */
	static final class DialogListenerImpl implements DialogCancelListener {
		private final MepoSlideActivity activity;

		DialogListenerImpl(MepoSlideActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onConfirm(int type) {
			dismissActionDialog(activity);
			openLoginPage(activity);
		}

		@Override
		public void onCancel(DialogInterface dialog) {
			dismissActionDialog(activity);
		}
	}

	/** Fresh comment count of the current picture: shows or hides the badge. */
	static final class DetailCallbackImpl implements CommentCallback {
		private final MepoSlideActivity activity;

		DetailCallbackImpl(MepoSlideActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onCommentCount(String count) {
			// Same rule as in loadCurrentItem: a trimmed "0" hides the badge, any other count
			// shows it, and null changes nothing.
			if (count != null) {
				activity.findViewById(R.id.iv_comment_badge).setVisibility(
						"0".equals(count.trim()) ? View.INVISIBLE : View.VISIBLE);
			}
		}
	}

	/** Previous / next picture buttons. */
	static final class NavClickListenerImpl implements View.OnClickListener {
		private final MepoSlideActivity activity;

		NavClickListenerImpl(MepoSlideActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.ib_prev_infos) {
				showPreviousItem(activity);
			} else if (v.getId() == R.id.ib_next_infos) {
				showNextItem(activity);
			}
		}
	}

	/** A swipe to another picture makes it the current one. */
	static final class PageChangeListenerImpl implements ViewPager.OnPageChangeListener {
		private final MepoSlideActivity activity;

		PageChangeListenerImpl(MepoSlideActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			// The equality check skips a reload when the index was already set by the
			// previous/next buttons or by the first setCurrentItem in initFragments.
			if (position != activity.currentIndex) {
				activity.currentIndex = position;
				activity.loadCurrentItem();
			}
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}
	}

	/** A detail page's picture loaded: the loading bar goes. */
	static final class FragmentListenerImpl implements FragmentListener {
		private final MepoSlideActivity activity;

		FragmentListenerImpl(MepoSlideActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onFragmentCreated(String categoryFlag) {
		}

		@Override
		public void onImageLoaded() {
			activity.hideLoading();
		}
	}

	/** A tap on a mood or rating bar: visitors are asked to log in, users see the popup. */
	static final class MoodClickListenerImpl implements View.OnClickListener {
		private final MepoSlideActivity activity;

		MoodClickListenerImpl(MepoSlideActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			showMoodPopupIfLoggedIn(activity, v);
		}
	}

	/** A tap on a tag opens the pictures of that tag. */
	static final class TagClickListenerImpl implements AdapterView.OnItemClickListener {
		private final MepoSlideActivity activity;

		TagClickListenerImpl(MepoSlideActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// All tag selections are cleared before the tapped tag's page is opened.
			clearTagSelection(activity);
			openTagPage(activity, position);
		}
	}
}
