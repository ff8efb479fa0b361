/*
 * Shows one card at the top (author, time, text, vote and comment counts) above a pull-to-refresh
 * list of that card's comments. From this screen the user can vote on the card, reply to comments,
 * report, and post new comments. The constructors store the card fields, and onCreate restores
 * them from saved state. onCreateView then builds the views, wires the listeners and fetches the
 * first comment page, either through onRestoreData or through initData. Pages arrive through
 * YouUpCommentDataRequest's listener, which fills mNewCommentDataList, the adapter's backing list,
 * and advances mNewPageSize. Shared fields such as mCommentTemp, positiondata and mIsPublishing
 * carry context between click handlers, the two Handlers and the network callbacks.
 */
package com.calvanix.wezeit.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.calvanix.wezeit.network.BaseDataRequest;
import com.calvanix.wezeit.R;
import com.calvanix.wezeit.adapter.CommentAdapterYouUp;
import com.calvanix.wezeit.animation.AnimatorTools;
import com.calvanix.wezeit.dialog.Li_Uup_Comment_Dialog;
import com.calvanix.wezeit.dialog.ReportTypeDialog;
import com.calvanix.wezeit.entity.CommentInfo;
import com.calvanix.wezeit.entity.CommentParam;
import com.calvanix.wezeit.entity.Pager;
import com.calvanix.wezeit.entity.RegisteredUserData;
import com.calvanix.wezeit.entity.SimpleIdRecord;
import com.calvanix.wezeit.entity.UupLikedRecord;
import com.calvanix.wezeit.interfac.LoginRegisterInterface;
import com.calvanix.wezeit.interfac.OnCommentRequestListener2;
import com.calvanix.wezeit.li.Li_MainActivity;
import com.calvanix.wezeit.manager.DBManager;
import com.calvanix.wezeit.manager.SettingManager;
import com.calvanix.wezeit.network.MoodCommentDataRequest;
import com.calvanix.wezeit.network.PostRequestTask;
import com.calvanix.wezeit.network.WezeitAPI;
import com.calvanix.wezeit.network.YouUpCommentDataRequest;
import com.calvanix.wezeit.network.BitmapLruCache;
import com.calvanix.wezeit.tools.CommonUtils;
import com.calvanix.wezeit.utils.AppUtils;
import com.calvanix.wezeit.utils.DebugUtils;
import com.calvanix.wezeit.utils.PreferenceUtils;
import com.calvanix.wezeit.utils.WmmUiUtil;
import com.calvanix.wezeit.view.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import third.com.handmark.pulltorefresh.library.PullToRefreshListView;

/**
 * Implements LoginRegisterInterface so that onLoginRegisterSuccess can resume a comment like
 * (token 3) or a reply (token 6), using the comment kept in mCommentTemp.
 */
public class CommentFragmentYouUp extends BaseRefreshFragment implements
		View.OnClickListener, LoginRegisterInterface {

	private EditText mCommentet;
	private Handler handler;
	private TextView lisend;
	/**
	 * Backs the adapter. A page-1 response replaces its contents, later pages append, and
	 * handleRefreshCommentData inserts a new comment at index 0.
	 */
	private ArrayList<CommentInfo> mNewCommentDataList = new ArrayList<CommentInfo>();
	/**
	 * The post whose id and model go into every comment fetch, comment post, report and like
	 * request. It is replaced by the constructors, updatePagerData and onRestoreData.
	 */
	private Pager mData = new Pager();
	private CommentAdapterYouUp mAdapter;
	private RegisteredUserData mUser;
	/**
	 * 评论评论接口
	 */
	private YouUpCommentDataRequest mDataRequest;
	/**
	 * 列表view
	 */
	private PullToRefreshListView mListView;
	/**
	 * Supplies the avatar URL for the top header and the id sent with card votes.
	 */
	private Pager mHeaderData = new Pager();
	private CommentInfo commentData;
	private ReportTypeDialog mReportDialog;

	private LinearLayout mtopcomment;
	private TextView mtopname;
	private TextView mtoptime;
	private TextView mtopreport;
	private TextView mtopcontent;
	private CircleImageView mtopheader;
	/**
	 * Leaves the card fields unset. They get values only from saved state in onCreate, and mData
	 * stays a fresh Pager.
	 */
	public CommentFragmentYouUp() {
		super();
	}

	private String mcomment;
	private int card_id;
	private String scard_id;
	/**
	 * The counts are kept as strings and run through Integer.parseInt on every vote or new
	 * comment, so they must hold decimal integers.
	 */
	private String goodnum;
	private String badnum;
	private String commentnum;
	private String mavatar;
	private String mname;
	private String mupdate_time;
	/**
	 * Which vote the user has cast on the card: "good", "bad" or "". It picks the red icon in
	 * initView and the branch taken in setUUPTopListener.
	 */
	private String mnowred;
	private ImageView iv_mytopzan;
	private ImageView iv_mytopcai;
	private ImageView iv_mytopcomment;
	private TextView tv_mytopzan;
	private TextView tv_mytopcai;
	private TextView tv_mytopcomment;
	private LinearLayout mtopzan;
	private LinearLayout mtopcai;
	private CommentInfo c;
	private MoodCommentDataRequest moodCommentEvent;// 上传心情数据给服务器
	private RequestQueue mRequestQueue;
	private ImageLoader mImageLoader;
	/**
	 * The comment currently being acted on: the target of a report, the comment marked as parent
	 * by newHandleReply, or a like that was postponed until login.
	 */
	private CommentInfo mCommentTemp;
	private RelativeLayout uupcommentrl;
	private Li_Uup_Comment_Dialog lili;
	private TextView no_comment_sign;//没有评论

	/**
	 * Routes likes and reports to the same handlers as the listener installed in
	 * setupAdapterListener; its reply callbacks do nothing.
	 */
	public CommentAdapterYouUp.OnCommentListener mOnCommentListener = new CommentAdapterYouUp.OnCommentListener() {

		@Override
		public void getMoreData(Button v) {
		}

		@Override
		public void reply(int commentId, String commentman, String comment) {
		}

		@Override
		public void onClickZan(CommentInfo comment) {
			handleClickZan(comment);
		}

		@Override
		public void onNotRegister(CommentInfo comment) {
			mCommentTemp = comment;
			DebugUtils.d("login2 dian zan not login, so show dialog");
			handleClickZan(comment);
		}

		@Override
		public void onReportComment(CommentInfo data) {
			handleClickReprot(data);
		}

		@Override
		public void reply(int position) {
		}
	};

	/**
	 * The card id is also kept as the string scard_id, which is the key for the local vote
	 * records.
	 */
	public CommentFragmentYouUp(Pager data, Pager headerdata, int cardid,
			String name, String update_time, String avatar, String comment,
			String good_num, String bad_num, String comment_num, String nowred) {
		super();
		this.mData = data;
		this.mHeaderData = headerdata;
		card_id = cardid;
		mname = name;
		mupdate_time = update_time;
		mavatar = avatar;
		mcomment = comment;
		goodnum = good_num;
		badnum = bad_num;
		commentnum = comment_num;
		mnowred = nowred;
		// Computed here and again in onCreate, so scard_id always matches card_id.
		scard_id = Integer.toString(card_id);
	}

	public CommentFragmentYouUp(Pager data) {
		super();
		this.mData = data;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The order of the setup calls matters. initView must run before initWidget, because
		// initCommentWidget hands mListView to the adapter. initCommentWidget creates
		// mDataRequest, which onRestoreData and initData both need to fetch.
		final View convertView = inflater.inflate(
				R.layout.fragment_comment_youup_beifen, container, false);
		DebugUtils.d("save2 comment fragment onCreateView");
		initView(convertView);
		initWidget();
		setupListener();
		onRestoreData(savedInstanceState);
		// When state was restored, onRestoreData has already started the fetch, so initData is
		// skipped to avoid a second request.
		if (savedInstanceState == null) {
			initData();
		}
		// The handler is created after the first fetch starts; it is only used later by clicks,
		// the dialog and pull-to-refresh.
		initHandler();
		convertView.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {

					@Override
					public void onGlobalLayout() {
						// 获取屏幕的高度
						int screenHeight = convertView.getRootView()
								.getHeight();
						int heightDifference= screenHeight - convertView.getHeight(); 

						boolean isKeyboardShowing = heightDifference>100;
						if (isKeyboardShowing) {
							// handleKeyboardStateChanged fires only on a real change, not on every
							// layout pass with the same state.
							if (!mIsKeyboardOn) {
								mIsKeyboardOn = true;
								handleKeyboardStateChanged(mIsKeyboardOn);
							}
						} else {
							if (mIsKeyboardOn) {
								mIsKeyboardOn = false;
								handleKeyboardStateChanged(mIsKeyboardOn);
							}
						}

						// Cleared after every layout pass, so only the pass right after tapping
						// the input field is treated as opened by a tap.
						mIsJustClickCommentEt = false;
					}
				});

		return convertView;
	}

	/**
	 * What 5 and 6 do depends on positiondata, which reply(position) sets when it opens the
	 * reply/report dialog with this handler. 12 ends a refresh, and 16 is posted by
	 * handleClickReply.
	 */
	private void initHandler() {
		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 5:
					Log.e("sssssssssssssssssssss", "评论评论评论");
					handleClickReply(positiondata);

					break;

				case 6:
					Log.e("sssssssssssssssssssss", "举报举报举报");
					handleClickReprot(positiondata);
					break;
				case 12:
					handleRefreshSmoothBack();
					break;
				case 16:
					CommentInfo comment = (CommentInfo) msg.obj;
					newHandleReply(comment);
					// The keyboard is shown only after newHandleReply has set the "@nickname" hint
					// and cleared the text.
					WmmUiUtil.showInput(mCommentet);

					break;
				}
				super.handleMessage(msg);
			}

		};
	}

	private CommentInfo positiondata;

	private boolean mIsKeyboardOn = false;

	/**
	 * When the keyboard opens, the saved draft goes back into the field. When it closes, the field
	 * text is saved as the draft and the field is emptied. If the user's tap on the field opened
	 * the keyboard, the reply target and hint are dropped first, so the text goes out as a plain
	 * comment.
	 */
	private void handleKeyboardStateChanged(boolean isOn) {
		boolean isCommentPaper = isOn && mIsJustClickCommentEt;
		if (isCommentPaper) {
			mCommentet.setHint("");
			mCommentTemp = null;
		}
		if (isOn) {
			mCommentet.setText(mLastEditContent);
		} else {
			mLastEditContent = mCommentet.getText().toString();
			mCommentet.setText("");
			mCommentet.setHint("");
		}
	}

	/**
	 * 点击了评论，还是其他地方引起键盘的出现
	 */
	private boolean mIsJustClickCommentEt = false;
	/**
	 * The draft that survives the keyboard closing. It is null until the keyboard has closed once.
	 */
	private String mLastEditContent;
	private long mLastCommentTime;

	@Override
	public void onSaveInstanceState(Bundle outState) {
		DebugUtils.d("save2 news2 comment onSaveInstanceState");
		// Only mData is read back in onRestoreData; the card id, vote state and counts are read
		// back in onCreate.
		outState.putParcelable("key_save_instance_pager", mData);
		outState.putParcelable("key_save_instance_header", mHeaderData);
		outState.putInt("key_save_instance_card_id", card_id);
		outState.putString("key_save_instance_nowred", mnowred);
		outState.putString("key_save_instance_goodnum", goodnum);
		outState.putString("key_save_instance_badnum", badnum);
		outState.putString("key_save_instance_commentnum", commentnum);
		super.onSaveInstanceState(outState);
	}

	/**
	 * Runs before initData; a restored state triggers the comment fetch here and initData is
	 * skipped.
	 */
	public void onRestoreData(Bundle savedInstanceState) {
		DebugUtils.d("save2 news2 comment onRestoreData savedInstanceState null: "
				+ (savedInstanceState == null));
		// With no saved state, nothing is restored and initData does the first fetch.
		if (savedInstanceState != null) {
			mData = savedInstanceState.getParcelable("key_save_instance_pager");

			DebugUtils.d("save2 news2 comment onRestoreData mData null: "
					+ (mData == null));
			// Relies on initWidget having already created mDataRequest.
			loadFirstAllCommentData();
		}
	}

	@SuppressLint("ResourceAsColor")
	private void initView(View view) {
		no_comment_sign=(TextView) view.findViewById(R.id.msg_no_comment);
		uupcommentrl=(RelativeLayout)view.findViewById(R.id.comment_rl2);
		lili=new Li_Uup_Comment_Dialog();
		mtopheader = (CircleImageView) view.findViewById(R.id.comment_user_header);
		mtopname = (TextView) view.findViewById(R.id.uup_comment_user_name);
		mtoptime = (TextView) view.findViewById(R.id.uup_comment_time_tv);
		mtopreport = (TextView) view.findViewById(R.id.uup_report_delete_tv);
		mtopcontent = (TextView) view.findViewById(R.id.uup_comment_user_content);
		mtopzan = (LinearLayout) view.findViewById(R.id.uup_zan);
		mtopcai = (LinearLayout) view.findViewById(R.id.uup_cai);
		mtopcomment = (LinearLayout) view.findViewById(R.id.uup_comment);

		tv_mytopzan = (TextView) view.findViewById(R.id.tv_uup_zan);
		tv_mytopcai = (TextView) view.findViewById(R.id.tv_uup_cai);
		tv_mytopcomment = (TextView) view.findViewById(R.id.tv_uup_comment);

		iv_mytopzan = (ImageView) view.findViewById(R.id.img_uup_zan);
		iv_mytopcai = (ImageView) view.findViewById(R.id.img_uup_cai);
		iv_mytopcomment = (ImageView) view.findViewById(R.id.img_uup_comment);

		mListView = (PullToRefreshListView) view
				.findViewById(R.id.detail_container);

		mListView
				.setOnRefreshListener(new PullToRefreshTopBottomListener());
		mCommentet = (EditText) view.findViewById(R.id.comment_et);
		lisend = (TextView) view.findViewById(R.id.send_tv);
		mtopname.setText(mname);

		mtoptime.setText(mupdate_time);
		mtopcontent.setText(mcomment);

		tv_mytopzan.setText(goodnum);
		tv_mytopcai.setText(badnum);
		tv_mytopcomment.setText(commentnum);
		// A null or empty vote state leaves both icons as they are in the layout.
		if (mnowred != null && !mnowred.equals("")) {
			if (mnowred.equals("good")) {
				iv_mytopzan.setImageResource(R.drawable.uup_zan_red);
			} else if (mnowred.equals("bad")) {
				iv_mytopcai.setImageResource(R.drawable.uup_cai_red);
			}

		}
		// Each view creation builds a new ImageLoader with its own BitmapLruCache on the shared
		// request queue.
		mRequestQueue = BaseDataRequest.getRequestQueue();
		mImageLoader = new ImageLoader(mRequestQueue, new BitmapLruCache());
		if (mHeaderData != null) {
			String headerUrl = mHeaderData.getAvatar();
			if (headerUrl != null && !TextUtils.isEmpty(headerUrl)
					&& headerUrl.contains("http://")) {
				mtopheader.setImageUrl(headerUrl, mImageLoader);
			}
		}
	}

	private void initWidget() {
		initCommentWidget();
	}

	private void setupListener() {
		lisend.setOnClickListener(this);
		setUUPTopListener();
		// View.setOnClickListener replaces the earlier listener, so the send button runs this
		// anonymous listener, not this fragment's onClick.
		lisend.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.e("走到点击发送按钮", "dssssssssssssssssss");
				handlClickPublish();
				// handlClickPublish has already read the text and used positiondata by this point,
				// so clearing them here only resets the input for the next comment.
				positiondata = null;
				mCommentet.setHint("");
				mCommentet.setText("");
			}

		});
		setupCommentListener();
		// Registers this fragment for the login callbacks handled in onLoginRegisterSuccess.
		setLoginRegisterInterface(this);
		mCommentet.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				DebugUtils.d("key2 keybord onclick");
				// Read by the next layout pass to tell a tap on the field apart from other causes
				// of the keyboard opening.
				mIsJustClickCommentEt = true;
			}
		});
		mtopreport.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The card is reported as if it were a comment: a bare CommentInfo carrying the
				// card id goes through the same login, duplicate and rate checks and the same
				// report record.
				commentData = new CommentInfo();
				commentData.setId(""+card_id);
				handleClickReprot(commentData);
				
			}
		});

	}

	/**
	 * 上传心情数据给服务器
	 */
	private void sendUupMoodData2Server(final String gogood, final String gobad) {
		// A new request object is built on every vote.
		moodCommentEvent = new MoodCommentDataRequest(getActivity());
		RegisteredUserData data = SettingManager
				.getRegisterUserData(getActivity());

		// The vote is sent only when a registered user is stored; the local counts and records are
		// updated either way.
		if (data != null && mData != null) {
			DebugUtils.d("mood2 zan begin");
			Log.e("qqqqqqqqqqqqqqqqqqqqqqqq","         "+mHeaderData.getCard_id());
			moodCommentEvent.update_Uup_Card_Zan(mHeaderData.getId(), card_id, gogood,
					gobad, data.getUid());
		}
	}

	/**
	 * Stores one vote record for the card; callers delete the old record first, so each card keeps
	 * at most one.
	 */
	private void addUup2DbCache(String card_id, String red) {
		if (mData != null) {
			UupLikedRecord record = AppUtils.getUupZanCaiRecord(card_id, red);
			DBManager.addUup2LikedDb(getActivity(), record);
		}
	}

	/**
	 * Tapping good or bad moves through three vote states. Example, starting from "" with 5 good
	 * and 2 bad: tapping good sends good=add and gives 6/2, state "good". Tapping bad next sends
	 * good=remove, bad=add and gives 5/3, state "bad". Tapping bad again sends bad=remove and
	 * gives 5/2, state "".
	 */
	private void setUUPTopListener() {

		mtopzan.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 首先判断是否为空
				if (mnowred.equals("")) {
					good = "add";
					bad = "";
					mnowred = "good";
					goodnum = "" + (Integer.parseInt(goodnum) + 1);
					tv_mytopzan.setText(goodnum);
					iv_mytopzan.setImageResource(R.drawable.uup_zan_red);
					// The old record is deleted first, so switching votes replaces the record
					// rather than adding a second one.
					DBManager.deletePaperFromUupDb(getActivity(), scard_id);
					addUup2DbCache(scard_id, "good");
				} else {
					if (mnowred.equals("bad")) {
						good = "add";
						mnowred = "good";
						bad = "remove";
						iv_mytopzan.setImageResource(R.drawable.uup_zan_red);
						iv_mytopcai.setImageResource(R.drawable.uup_cai_grey);
						goodnum = "" + (Integer.parseInt(goodnum) + 1);
						tv_mytopzan.setText(goodnum);
						badnum = "" + (Integer.parseInt(badnum) - 1);
						tv_mytopcai.setText(badnum);
						DBManager.deletePaperFromUupDb(getActivity(), scard_id);
						addUup2DbCache(scard_id, "good");
					} else {
						// Undoing a vote only deletes the record and stores no new one.
						good = "remove";
						bad = "";
						mnowred = "";
						iv_mytopzan.setImageResource(R.drawable.uup_zan_grey);
						goodnum = "" + (Integer.parseInt(goodnum) - 1);
						tv_mytopzan.setText(goodnum);
						DBManager.deletePaperFromUupDb(getActivity(), scard_id);
					}

				}
				// Snapshot of the card state, for example
				// {"id":42,"good":6,"bad":2,"red":"good","comment":3}. The counts go in unquoted,
				// so they must be numeric strings.
				String cardStateJson = "{\"id\":" + card_id + ",\"good\":" + goodnum
						+ ",\"bad\":" + badnum + ",\"red\":\"" + mnowred
						+ "\",\"comment\":" + commentnum + "}";
				PreferenceUtils.saveUupCardMessage(getActivity(), cardStateJson);
				Log.e("lllllllllll", "       " + cardStateJson);
				// The server receives the action strings ("add", "remove" or "") rather than the
				// totals.
				sendUupMoodData2Server(good, bad);
			}

		});
		// Mirror of the good button, with the roles of good and bad swapped.
		mtopcai.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.e("eeeeeeeeeeeeeeeeeee", "点踩点踩点踩点踩点踩");

				if (mnowred.equals("")) {

					bad = "add";
					good = "";
					mnowred = "bad";
					badnum = "" + (Integer.parseInt(badnum) + 1);
					tv_mytopcai.setText(badnum);
					iv_mytopcai.setImageResource(R.drawable.uup_cai_red);
					DBManager.deletePaperFromUupDb(getActivity(), scard_id);
					addUup2DbCache(scard_id, "bad");
				} else {
					if (mnowred.equals("good")) {
						mnowred = "bad";
						good = "remove";
						bad = "add";
						iv_mytopzan.setImageResource(R.drawable.uup_zan_grey);
						goodnum = "" + (Integer.parseInt(goodnum) - 1);
						tv_mytopzan.setText(goodnum);
						iv_mytopcai.setImageResource(R.drawable.uup_cai_red);
						badnum = "" + (Integer.parseInt(badnum) + 1);
						tv_mytopcai.setText(badnum);
						DBManager.deletePaperFromUupDb(getActivity(), scard_id);
						addUup2DbCache(scard_id, "bad");
					} else {
						bad = "remove";
						mnowred = "";
						good = "";
						iv_mytopcai.setImageResource(R.drawable.uup_cai_grey);
						badnum = "" + (Integer.parseInt(badnum) - 1);
						mnowred = "";
						tv_mytopcai.setText(badnum);
						DBManager.deletePaperFromUupDb(getActivity(), scard_id);

					}

				}
				String cardStateJson = "{\"id\":" + card_id + ",\"good\":" + goodnum
						+ ",\"bad\":" + badnum + ",\"red\":\"" + mnowred
						+ "\",\"comment\":" + commentnum + "}";
				PreferenceUtils.saveUupCardMessage(getActivity(), cardStateJson);
				Log.e("lllllllllll", "       " + cardStateJson);
				sendUupMoodData2Server(good, bad);
			}

		});
		// When the user is logged in, this shows the input bar for a top-level comment on the
		// card, clearing any reply target and text. Otherwise it opens the login activity.
		mtopcomment.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.e("eeeeeeeeeeeeeeeeeee", "评论评论评论评论");
				mUser = SettingManager.getRegisterUserData(getActivity());
				boolean hasLogin = SettingManager.hasUserLogin(mUser);
				if (hasLogin) {
					uupcommentrl.setVisibility(View.VISIBLE);
					positiondata = null;
					mCommentet.setHint("");
					mCommentet.setText("");
					WmmUiUtil.showInput(mCommentet);
				} else {
					Intent intent = new Intent(getActivity(),
							Li_MainActivity.class);
					startActivity(intent);

				}

			}
		});
	}

	private void initData() {

		loadFirstAllCommentData();

	}

	/**
	 * Resets paging to 1, so the success callback replaces the list instead of appending. The post
	 * id comes from mData and the card id is sent as the under id.
	 */
	private void loadFirstAllCommentData() {
		mNewPageSize = 1;
		int id = AppUtils.convertStrToInt(mData.getId());
		String underid = Integer.toString(card_id);
		mDataRequest.fetchCommentData(id, underid, "all", 1);
	}

	private void setupCommentListener() {
		setupAdapterListener();
		setupListviewListener();
	}

	/**
	 * Closes the pull-to-refresh indicator and scrolls the list back.
	 */
	private void handleRefreshSmoothBack() {
		if (mListView != null) {
			mListView.onRefreshComplete();
			mListView.smotthScrollBackBottom();
		}
	}

	/**
	 * Needs mListView from initView; the adapter and the list share mNewCommentDataList.
	 */
	private void initCommentWidget() {
		mDataRequest = new YouUpCommentDataRequest(getActivity());
		mAdapter = new CommentAdapterYouUp(getActivity(), mNewCommentDataList,
				mListView);
		mListView.setAdapter(mAdapter);

		mDataRequest
				.setOnCommentRequestListener(new YouUpCommentDataRequest.YouUpOnCommentRequestListener() {

					@Override
					public void onLoadDataError() {
						// The error or "no comments" notice appears only if this is the very first
						// response.
						finishedLoadCount++;
						if ( finishedLoadCount==1) {
							no_comment_sign.setText("网络连接错误");
							no_comment_sign.setVisibility(View.VISIBLE);
						}
						
					}

					@Override
					public void onLoadDataSuccesss(
							ArrayList<CommentInfo> dataList) {
						// Counted before the activity check, so a response that arrives after
						// leaving still uses up the first-response slot.
						finishedLoadCount++;
						// 已经退出，不处理数据
						if (isActivityInvalid()) {
							return;
						}
						if (dataList != null && dataList.size() > 0) {
							int size = dataList.size();
							// A first page of at most 3 comments sets the adapter's show-all flag.
							// For example, 2 comments set it and 5 do not; nothing here clears it
							// again.
							if (mNewPageSize == 1 && size <= 3) {
								mAdapter.mShowAllNewComment = true;
							}
							// Page 1 replaces the contents, so pull-to-refresh and the reload
							// after posting do not duplicate comments.
							if (mNewPageSize == 1) {
								mNewCommentDataList.clear();
								mNewCommentDataList.addAll(dataList);
							} else {
								mNewCommentDataList.addAll(dataList);
							}
							// The page index moves on only after a non-empty page, so a pull-up
							// after an empty page asks for the same page again.
							mNewPageSize++;
							mAdapter.notifyDataSetChanged();
							no_comment_sign.setVisibility(View.GONE);
						}else if(finishedLoadCount==1){
							no_comment_sign.setText("暂无评论");
							no_comment_sign.setVisibility(View.VISIBLE);
						}
					}

					@Override
					public void onNewCommentEnd(boolean isEnd) {
					}
				});
	}

	@Override
	protected boolean isActivityInvalid() {
		// True once the fragment is detached or its activity is finishing.
		return getActivity() == null || getActivity().isFinishing();
	}

	private void setupAdapterListener() {
		mAdapter.setOnCommentListener(new CommentAdapterYouUp.OnCommentListener() {

			@Override
			public void getMoreData(Button v) {
			}

			@Override
			public void reply(int commentId, String commentman, String comment) {
			}

			@Override
			public void onClickZan(CommentInfo comment) {
				handleClickZan(comment);
			}

			@Override
			public void onNotRegister(CommentInfo comment) {
				mCommentTemp = comment;
				DebugUtils.d("login2 dian zan not login, so show dialog");
				handleClickZan(comment);
			}

			@Override
			public void reply(int position) {
				// The dialog gets the fragment's handler and later posts 5 or 6; positiondata is
				// set right after and read when that message arrives.
				lili.show(getActivity(),handler);
				positiondata = mAdapter.getItem(position);
				positiondata.getId();
			}

			@Override
			public void onReportComment(CommentInfo data) {
				handleClickReprot(data);
			}
		});
	}

	/**
	 * 当点击了热门评论的回复按钮，执行回复
	 */
	private void handleClickReply(CommentInfo comment) {

		// When logged in, the input bar is made visible first. The reply setup then runs as
		// message 16 after 200 ms, on a later pass of the message loop.
		mUser = SettingManager.getRegisterUserData(getActivity());
		boolean hasLogin = SettingManager.hasUserLogin(mUser);
		if (hasLogin) {

				uupcommentrl.setVisibility(View.VISIBLE);
			Message msg2 = handler.obtainMessage();
			msg2.what = 16;
			msg2.obj = comment;
			handler.sendMessageDelayed(msg2, 200);


		} else {
			Intent intent = new Intent(getActivity(), Li_MainActivity.class);
			startActivity(intent);
		}
	}

	private void newHandleReply(CommentInfo comment) {

		// Marks the comment as a parent (isParent 1) and keeps it as the current target; the field
		// is emptied and the hint shows "@nickname".
		mCommentTemp = comment;

		mCommentTemp.setIsParent(1);
		String author = comment.getNickname();
		mCommentet.setHint("@" + author);
		mCommentet.setText("");

	}

	private void handleClickReprot(CommentInfo data) {
		// Stored before the login check, so reportCommentRequest knows its target once the type
		// dialog is answered.
		mCommentTemp = data;
		RegisteredUserData user = SettingManager
				.getRegisterUserData(getActivity());
		if (SettingManager.hasUserLogin(user)) {
			// A comment whose id is already in the report database gets a notice instead of the
			// dialog.
			boolean isReported = DBManager.isReported(getActivity(),
					mCommentTemp.getId());
			DebugUtils.d("report2 handleClickReprot isReported: "
					+ isReported);
			
			if (isReported) {
				CommonUtils.showToast(getActivity(),
						R.string.notice_already_report);
			} else {
				// SettingManager limits how many reports can be made; reportCommentRequest adds
				// one to that count on each report.
				boolean isOver = SettingManager.isReportCountOvered(getActivity());
				DebugUtils.d("report2 handleClickReprot isOver: " + isOver);
				if (isOver) {
					CommonUtils.showToast(getActivity(),
							R.string.notice_report_too_quick);
					return;
				}

				showReportTypeDialog();

			}
		} else {
			Intent intent = new Intent(getActivity(), Li_MainActivity.class);
			startActivity(intent);
		}
	}

	private void showReportTypeDialog() {

		// Created once and reused. Its listener is attached only at creation, and the isShowing
		// check keeps a second tap from showing it twice.
		if (mReportDialog == null) {
			mReportDialog = new ReportTypeDialog(getActivity());
			setReportDialogListener(mReportDialog);
		}

		if (!mReportDialog.isShowing()) {
			mReportDialog.show();
		}
	}

	private void setReportDialogListener(final ReportTypeDialog dialog) {
		dialog.setOnReportListener(new ReportTypeDialog.OnReportListener() {

			@Override
			public void onClickReport(int type) {
				// Sends the report before dismissing, so the request runs even though the dialog
				// closes right away.
				reportCommentRequest(type);
				dialog.dismiss();
			}
		});
	}

	private void reportCommentRequest(int type) {
		DebugUtils.d("report2 reportCommentRequest type: " + type);
		RegisteredUserData data = SettingManager
				.getRegisterUserData(getActivity());
		// Does nothing when there is no stored user id or no target.
		if (data == null || TextUtils.isEmpty(data.getUid())
				|| mCommentTemp == null) {
			return;
		}

		// The request carries the reporter id, the target id, the chosen type and the post id from
		// mData.
		mDataRequest.reportCommentRequest(data.getUid(), mCommentTemp.getId(),
				type, mData.getId());
		CommonUtils.showToast(getActivity(), R.string.report_success);

		Toast.makeText(getActivity(), "哈哈哈哈哈哈哈哈哈哈哈哈哈哈哈哈哈哈哈", Toast.LENGTH_LONG).show();

		SettingManager.reportRecordAddOne(getActivity());
		CommonUtils.showToast(getActivity(), R.string.report_success);

		SimpleIdRecord record = new SimpleIdRecord();
		// The id is stored as an int via AppUtils.convertStrToInt, for the isReported check in
		// handleClickReprot.
		record.setPostId(AppUtils.convertStrToInt(mCommentTemp.getId()));
		DBManager.addReportRecord2Db(getActivity(), record);
		mtopreport.setText("已举报");
		// The adapter reloads its report data before redrawing the list.
		mAdapter.updateReportDataList();
		mAdapter.notifyDataSetChanged();
	}

	private void setupListviewListener() {
		mListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
					}
				});
	}

	private void handleReply(CommentInfo data) {
		// Builds parameters whose content is a quote prefix taken from the input text and whose
		// pid is the comment id, then puts that content into the input field.
		CommentParam params = getCommentParams(
				getReplayPrefixByComment(data), ""+data.getId());
		jump2DoCommentPage(params);
	}

	/**
	 * 获取评论参数
	 */

	public CommentParam getCommentParams(String orignComment, String pid) {
		// 评论的用户信息
		RegisteredUserData userData = SettingManager
				.getRegisterUserData(getActivity());
		// Returns null when no registered user is stored.
		if (userData == null) {
			return null;
		}

		// 评论的参数
		CommentParam params = new CommentParam();
		DebugUtils.d("comment2 post2 pid: " + pid);
		// The post id and model come from mData; the caller supplies the content and pid.
		params.setPost_id(mData.getId());
		params.setUid(userData.getUid());
		params.setContent(orignComment);
		params.setPid(pid);
		params.setModel(mData.getModel());

		return params;
	}

	private void jump2DoCommentPage(CommentParam params) {
		Log.e("zzzzzzzzzzzzzzzzz", "ggggggggggggggggggggggggggggg");
		// A null params leaves the field unchanged.
		if (params != null) {
			mCommentet.setText(params.getContent());
		}
	}

	// 此处为评论
	private void handlClickPublish() {
		// Only a stored user may post; otherwise a notice is shown and the login activity opens.
		if (SettingManager.hasUser(getActivity())) {
			// Set before sending and cleared by both network callbacks, so taps while a post is in
			// flight are ignored.
			if (mIsPublishing) {
				DebugUtils.d("post2 handlClickPublish, but is publishing, so return");
				return;
			}
			final String content = mCommentet.getText().toString();
			// Only 1 to 140 characters are sent. An empty field returns early with the input still
			// open. A 141-character text shows a notice and sends nothing, but still closes the
			// keyboard and hides the bar.
			if (content.length() <= 0) {
				Toast.makeText(getActivity(), "您输入的评论为空", Toast.LENGTH_LONG)
						.show();
				Log.e("zzzzzzzzzzzzzz", "输入内容为空，请重新输入！！！");
				return;
			} else if (content.length() <= 140) {
				mIsPublishing = true;
				CommentThisPager(content);
				mCommentet.setText("");
			} else {
				Toast.makeText(getActivity(), "您输入字数过长", Toast.LENGTH_LONG)
						.show();
			}
			WmmUiUtil.closeInput(getActivity());
			uupcommentrl.setVisibility(View.GONE);

		} else {
			// 未登录，不能发布
			DebugUtils.d("login2 favorite not login, so show dialog");
			Toast.makeText(getActivity(), "请先登录", Toast.LENGTH_LONG).show();
			Intent intent = new Intent(getActivity(), Li_MainActivity.class);
			startActivity(intent);
		}
		return;
	}

	private void CommentThisPager(String content) {
		// under_id and pid are worked out from mCommentTemp; the request below fills its own pid
		// and under_id fields.
		String under_id = "";
		String pid = "";

		if (mCommentTemp != null) {
			under_id = mCommentTemp.getUnder_id();
			int isParent = mCommentTemp.getIsParent();
			if (isParent == 1) {
				pid = mCommentTemp.getId();
			}
		}
		// The post id, uid and model come from the shared comment parameters built from mData and
		// the stored user.
		mCommentParams = getCommentParams("", "");
		HashMap<String, String> requestParm = new HashMap<String, String>();
		requestParm.put("post_id", mCommentParams.getPost_id());
		requestParm.put("uid", mCommentParams.getUid());
		requestParm.put("content", content);
		requestParm.put("model", mCommentParams.getModel());

		// Unix time in seconds; the same value is signed and sent.
		String time = "" + System.currentTimeMillis() / 1000;
		String deviceId = CommonUtils.getDeviceId(getActivity());
		// A pid is added only when the comment chosen through the dialog has a non-empty pid of
		// its own. That comment is then dropped, so the next post does not reuse it.
		if (positiondata != null && !TextUtils.isEmpty(positiondata.getPid())) {
			requestParm.put("pid", positiondata.getId());
			positiondata = null;
		}
		// The signature covers the uid, time, device id and post id; it is computed before the
		// sign, device_id and time fields are added to the form.
		Map<String, String> param = WezeitAPI.getDoCommentUrlMd5Map(
				mCommentParams.getUid(), time, deviceId,
				mCommentParams.getPost_id());
		String md5 = CommonUtils.getSignature(param);

		requestParm.put("sign", md5);
		requestParm.put("device_id", deviceId);
		requestParm.put("time", time);
		// The under_id sent is always this card's id.
		requestParm.put("under_id", "" + card_id);

		String url = WezeitAPI.getDoCommentUrl2();
		DebugUtils.d("wezeit2 post2 comment url: " + url);
		// The result is delivered to mCommentListener.
		PostRequestTask requestTask = new PostRequestTask(getActivity(), url,
				requestParm, mCommentListener, 10);
		requestTask.execute();
		WmmUiUtil.closeInput(getActivity());
	}

	private CommentParam mCommentParams;

	/**
	 * On success, reloads page 1 so the new comment shows up, and raises the card's comment count
	 * by one. On failure, shows the server message. Both paths clear mIsPublishing.
	 */
	private OnCommentRequestListener2 mCommentListener = new OnCommentRequestListener2() {

		@Override
		public void onCommentSuccess(CommentInfo data) {
			handleCommentSuccess(data);


			mNewPageSize = 1;
			int id = AppUtils.convertStrToInt(mData.getId());
			String underid = Integer.toString(card_id);
			mDataRequest.fetchCommentData(id, underid,
					"all", mNewPageSize);
			// commentnum must be a numeric string here as well; the onSaveInstanceState snapshot
			// picks up the new value.
			commentnum=""+(Integer.parseInt(commentnum)+1);
			tv_mytopcomment.setText(commentnum);
		}

		@Override
		public void onCommentFailed(String msg) {
			handleDataRequestFailed(msg);
		}

	};

	private void handleCommentSuccess(CommentInfo comment) {
		CommonUtils.showToast(getActivity(), R.string.comment_success);
		mIsPublishing = false;
	}

	private void handleDataRequestFailed(String msg) {
		CommonUtils.showToast(getActivity(), msg);
		mIsPublishing = false;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode,
			Intent resultData) {
		super.onActivityResult(requestCode, resultCode, resultData);
		// Handles only request code 101. A null result just resets mLastCommentTime.
		if (requestCode == 101) {
			if (resultData == null) {
				mLastCommentTime = 0;
				return;
			}
			// The count defaults to the one already in mData and is written back into it. A
			// comment is inserted only when the state extra equals 20; the default when it is
			// absent is 21.
			int state = resultData.getIntExtra(
					"key_intent_comment_result_state",
					21);
			CommentInfo data = resultData
					.getParcelableExtra("key_intent_obj");
			int count = resultData.getIntExtra(
					"key_intent_comment_count",
					AppUtils.getCommentCount(mData));
			mData.setComment("" + count);
			DebugUtils.d("comment2 result state: " + state + " data != null: "
					+ (data != null) + " count: " + count);
			DebugUtils.d("comment3 comment fragment count: " + count);
			if (state == 20 && data != null) {
				handleRefreshCommentData(data);
			}
		}
	}

	/**
	 * The action strings of the latest card vote, passed to sendUupMoodData2Server.
	 */
	private String good="";
	private String bad="";
	/**
	 * Responses received so far; only the first may show the no-comments or error notice.
	 */
	private int finishedLoadCount=0;
	private boolean mIsPublishing = false;

	private void handleDianZanWhenActivityBack() {
		if (!SettingManager.hasUser(getActivity())) {
			DebugUtils.d("login2 handleDianZanWhenActivityBack not register, so return");
			return;
		}

		// The adapter's dianZan runs first, then the like request for the comment that was kept
		// when login was required.
		mAdapter.dianZan();
		handleDianZan(mCommentTemp);
	}

	private void handleCommentReplyWhenActivityBack() {
		if (!SettingManager.hasUser(getActivity())) {
			DebugUtils.d("login2 handleCommentReplyWhenActivityBack not register, so return");
			return;
		}

		// Replies to the comment kept in mCommentTemp once a user exists.
		handleReply(mCommentTemp);
	}

	/**
	 * How many repositioning passes have run since the last inserted comment.
	 */
	private int mAdjustItemCount = 0;

	private final int MSG_MOVE_ITEM = 11;

	/**
	 * A separate handler that only handles MSG_MOVE_ITEM; the fragment's handler deals with the
	 * dialog, refresh and reply messages.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_MOVE_ITEM:
				moveItemPos();
				break;

			default:
				break;
			}
		}
	};

	/**
	 * Each pass requests touch focus on the list and schedules the next pass 100 ms later until
	 * the count reaches 10. Starting from 0, the first pass runs after 500 ms and the tenth stops
	 * the chain, so there are 10 focus requests over about 1400 ms.
	 */
	private void moveItemPos() {
		mListView.requestFocusFromTouch();
		mAdjustItemCount++;
		if (mAdjustItemCount < 10) {
			adjustItemPosWhenClick(100);
		}

	}

	/**
	 * Fills the author name, avatar and nickname from the stored user, puts the comment at the top
	 * of the list and starts the repositioning passes. Does nothing before the adapter exists.
	 */
	public void handleRefreshCommentData(CommentInfo data) {
		if (mAdapter != null) {
			RegisteredUserData user = SettingManager
					.getRegisterUserData(getActivity());
			if (user != null) {
				data.setUsername(user.getUsername());
				data.setAvatar(user.getAvatar());
				data.setNickname(user.getNickName());
			}
			mNewCommentDataList.add(0, data);
			int size = mNewCommentDataList.size();
			if (mNewPageSize == 1 && size <= 3) {
				mAdapter.mShowAllNewComment = true;
			}
			mAdapter.notifyDataSetChanged();
			mAdjustItemCount = 0;
			DebugUtils.d("comment2 adjust onLoadNewDataSuccesss success");
			adjustItemPosWhenClick(500);
		}
	}

	private void adjustItemPosWhenClick(int delay) {
		DebugUtils.d("comment2 adjust adjustItemPosWhenClick delay: " + delay);
		// Repeated calls queue more messages, and each one advances the shared counter.
		mHandler.sendEmptyMessageDelayed(MSG_MOVE_ITEM, delay);
	}

	private void handleClickZan(CommentInfo comment) {

		DebugUtils.d("user2 handleClickZan");
		// Without a user, the comment is kept and the login activity opens; onLoginRegisterSuccess
		// with token 3 finishes the like.
		boolean hasLogin = SettingManager.hasUser(getActivity());
		if (hasLogin) {
			handleDianZan(comment);
		} else {
			mCommentTemp = comment;

			Intent intent = new Intent(getActivity(), Li_MainActivity.class);
			startActivity(intent);

			DebugUtils.d("login2 dian zan not login, so show dialog");
			
		}
	}

	/**
	 * 此处点赞
	 * 
	 * @param comment
	 */
	private void handleDianZan(CommentInfo comment) {
		// Callers check SettingManager.hasUser before calling; the uid comes from the stored user.
		// The request always sends flag "up", with the post id and model from mData.
		RegisteredUserData userData = SettingManager
				.getRegisterUserData(getActivity());
		HashMap<String, String> requestParm = new HashMap<String, String>();
		requestParm.put("post_id", mData.getId());
		requestParm.put("comment_id", comment.getId());
		requestParm.put("flag", "up");
		requestParm.put("type", mData.getModel());
		requestParm.put("uid", userData.getUid());
		PostRequestTask requestTask = new PostRequestTask(getActivity(),
				WezeitAPI.getZanUrl2(), requestParm,
				11);
		requestTask.execute();
	}

	private String getReplayPrefixByComment(CommentInfo c) {

		// Overwrites the comment's content with the current input text, then builds
		// "//@username:text"; for example, username u1 and text ok give "//@u1:ok". Line breaks
		// are removed by AppUtils first.
		c.setContent(mCommentet.getText().toString());
		String content = c.getContent();
		content = AppUtils.removeNextLineSymbol(content);
		String originalcomment = "//@" + c.getUsername() + ":" + content;
		return originalcomment;

	}

	public void showListView() {
		// Fades the list in over 500 ms, and only if it is not already visible.
		if (mListView != null && mListView.getVisibility() != View.VISIBLE) {
			mListView.setVisibility(View.VISIBLE);
			mListView.startAnimation(AnimatorTools.AlphaAnimationTool(0, 1,
					500));
		}
	}
	public void updatePagerData(Pager data) {
		// Only swaps the post; it does not fetch comments again.
		this.mData = data;
	}

	@Override
	public void onAttach(Activity activity) {
		DebugUtils.d("save2 comment fragment onAttach");
		super.onAttach(activity);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		DebugUtils.d("save2 comment fragment onActivityCreated");
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		DebugUtils.d("save2 comment fragment onCreate");
		super.onCreate(savedInstanceState);
		// A retained instance keeps its fields across configuration changes. When onCreate does
		// get saved state, the card fields are restored here before initView puts them into the
		// header.
		setRetainInstance(true);
		if (savedInstanceState != null) {
			mHeaderData = savedInstanceState.getParcelable("key_save_instance_header");
			card_id = savedInstanceState.getInt("key_save_instance_card_id");
			scard_id = Integer.toString(card_id);
			mnowred = savedInstanceState.getString("key_save_instance_nowred");
			goodnum = savedInstanceState.getString("key_save_instance_goodnum");
			badnum = savedInstanceState.getString("key_save_instance_badnum");
			commentnum = savedInstanceState.getString("key_save_instance_commentnum");
		}
	}

	@Override
	public void onStop() {
		DebugUtils.d("save2 comment fragment onStop");
		super.onStop();
	}

	@Override
	public void onDestroyView() {
		DebugUtils.d("save2 comment fragment onDestroyView");
		super.onDestroyView();
	}

	@Override
	public void onDetach() {
		DebugUtils.d("save2 comment fragment onDetach");
		super.onDetach();
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	public void onTouristRegisterSuccess() {

	}

	@Override
	public void onTouristRegisterFailed(int register_num, String failedMsg) {

	}

	@Override
	public void onLoginRegisterSuccess(int token) {

		// Only tokens 3 and 6 resume an action; other tokens are ignored.
		switch (token) {
		case 3:
			handleDianZanWhenActivityBack();
			break;
		case 6:
			handleCommentReplyWhenActivityBack();
			break;
		}
	}

	@Override
	public void titlebarClick(String flag) {
	}

	@Override
	public String getNowCateGoryFlag() {
		return null;
	}

	private int mNewPageSize = 1;

	@Override
	public void pullToRefreshFromTopEvent() {
		Log.e("qqqqqqqqqqqqqqqqqq", "下拉刷新刷新刷新刷新");
		// Fetches page 1 again; the success callback replaces the list. Message 12 closes the
		// indicator after 500 ms whether or not the response has arrived.
		mNewPageSize = 1;
		int id = AppUtils.convertStrToInt(mData.getId());
		String underid = Integer.toString(card_id);
		mDataRequest.fetchCommentData(id, underid,
				"all", mNewPageSize);
		Message msg = handler.obtainMessage();
		msg.what = 12;
		handler.sendMessageDelayed(msg, 500);
	}

	@Override
	public void pullToRefreshFromBottomEvent() {
		Log.e("qqqqqqqqqqqqqqqqqq", "上拉加载加载加载加载");
		// Asks for the page mNewPageSize points to, which advances only after a non-empty page.
		int id = AppUtils.convertStrToInt(mData.getId());
		String underid = Integer.toString(card_id);
		mDataRequest.fetchCommentData(id, underid,
				"all", mNewPageSize);
		Message msg = handler.obtainMessage();
		msg.what = 12;
		handler.sendMessageDelayed(msg, 500);
	}

}
