/*
 * Static helpers for an Android reading app. They turn JSON and Gson text into Pager, Tag, Vote
 * and config entities, and lay out tag chips and pictures against the screen width. They also turn
 * mood vote counts into bar lengths, edit space-separated tag text around a cursor position, build
 * request parameter maps and pick which web address a post loads by its model code. Shared state
 * is small: the MAX word limit used by the tag-editing helpers, the delayAnim field reused by the
 * delayed fade, and one private SharedPreferences file that holds locally favourited articles and
 * pictures as Gson JSON under two keys. Mood bars need their counts changed first and
 * handleEmotionRate or computeRates run afterwards, before any rate getter is read. Each favourite
 * add or remove reads the whole stored list, edits it and writes it back.
 */
package com.calvanix.wezeit.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calvanix.wezeit.R;
import com.calvanix.wezeit.dialog.CommentPopup;
import com.calvanix.wezeit.dialog.DialogCallback;
import com.calvanix.wezeit.dialog.DialogCancelListener;
import com.calvanix.wezeit.dialog.LoadingDialog;
import com.calvanix.wezeit.dialog.LoadingDialog2;
import com.calvanix.wezeit.dialog.LoginNoticeDialog;
import com.calvanix.wezeit.dialog.MessageDialog;
import com.calvanix.wezeit.dialog.NormalDialog;
import com.calvanix.wezeit.dialog.ToastDialog;
import com.calvanix.wezeit.entity.AdConfig;
import com.calvanix.wezeit.entity.AppConfig;
import com.calvanix.wezeit.entity.Discovery;
import com.calvanix.wezeit.entity.InviteCard;
import com.calvanix.wezeit.entity.MepoTag;
import com.calvanix.wezeit.entity.Message;
import com.calvanix.wezeit.entity.MoodCommentInfo;
import com.calvanix.wezeit.entity.MyComment;
import com.calvanix.wezeit.entity.MyImage;
import com.calvanix.wezeit.entity.Pager;
import com.calvanix.wezeit.entity.QuizResult;
import com.calvanix.wezeit.entity.SimpleIdLikedRecord;
import com.calvanix.wezeit.entity.SimpleIdRecord;
import com.calvanix.wezeit.entity.SimpleLikedNumRecord;
import com.calvanix.wezeit.entity.Tag;
import com.calvanix.wezeit.entity.UrlSize;
import com.calvanix.wezeit.entity.UupLikedRecord;
import com.calvanix.wezeit.entity.Vote;
import com.calvanix.wezeit.entity.VoteOption;
import com.calvanix.wezeit.entity.ZanCaiRecord;
import com.calvanix.wezeit.listener.JustListener;
import com.calvanix.wezeit.manager.SettingManager;
import com.calvanix.wezeit.network.WezeitAPI;
import com.calvanix.wezeit.tools.BitmapUtils;
import com.calvanix.wezeit.tools.CommonUtils;
import com.calvanix.wezeit.util.ConfigUtils;
import com.calvanix.wezeit.util.MepoUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import third.com.felipecsl.asymmetricgridview.library.widget.AsymmetricGridView;

/**
 * Every member is static, so callers use the class name and no instance holds state.
 */
public class AppUtils {

	/**
	 * Longest tag word, in characters, that isTagMaxedByContinue and clipStrIfOverMaxNum allow
	 * around the cursor. It is not final, so a write here changes both checks.
	 */
	private static int MAX = 10;
	/**
	 * Shared by every showViewGentlyDelay call. The delayed starter reads this field when the
	 * delay ends, so a second call made during the delay replaces the animation the first one will
	 * start.
	 */
	private static Animation delayAnim = null;

	/**
	 * A null path gives false. Otherwise File.exists decides, which is also true for a directory.
	 */
	public static boolean isFileExist(String url) {
		boolean result = false;
		if (url == null) {
			result = false;
		} else {
			File file = new File(url);
			result = file.exists();
		}
		return result;
	}

	/**
	 * Walks every NetworkInfo the ConnectivityManager reports and stops at the first one in
	 * CONNECTED state. A missing service or a null array leaves the answer false.
	 */
	public static boolean isNetworkAvailable(Context context) {
		boolean isNetAvailable = false;
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivityManager != null) {
			final NetworkInfo[] netWorkInfoArray = connectivityManager
					.getAllNetworkInfo();
			if (netWorkInfoArray != null) {
				for (int i = 0; i < netWorkInfoArray.length; i++) {
					if (netWorkInfoArray[i].getState() == NetworkInfo.State.CONNECTED) {
						isNetAvailable = true;
						break;
					}
				}
			}

		}
		return isNetAvailable;
	}

	/**
	 * The dialog is returned unshown; the caller decides when to call show.
	 */
	public static LoadingDialog createLoadingDialog(Context context,
			boolean cancelable) {
		LoadingDialog dialog = new LoadingDialog(context);
		dialog.setCancelable(cancelable);
		return dialog;
	}

	/**
	 * initDialogPos runs before the dialog is handed back, so the caller gets it already
	 * positioned and cancelable.
	 */
	public static ToastDialog createToastDialog(Context context) {
		ToastDialog dialog = new ToastDialog(context);
		dialog.initDialogPos();
		dialog.setCancelable(true);
		return dialog;
	}

	public static NormalDialog createDeleteNoticeDialog(Context context,
			NormalDialog.INormalDialog mListener) {
		NormalDialog dialog = new NormalDialog(context, mListener);
		return dialog;
	}

	public static LoginNoticeDialog createLoginDialog(Context context,
			LoginNoticeDialog.ILoginNoticeDialog listener) {
		LoginNoticeDialog dialog = new LoginNoticeDialog(context, listener);
		return dialog;
	}

	public static LoginNoticeDialog createLoginDialog(Context context,
			LoginNoticeDialog.ILoginNoticeDialog listener, int actionType) {
		LoginNoticeDialog dialog = new LoginNoticeDialog(context, listener,
				actionType);
		return dialog;
	}

	/**
	 * The size from BitmapUtils is divided by 8 and then by 1024 with integer division. For
	 * example, 9,000,000 becomes 1,125,000 and then 1098, which is above 1024, so the result is
	 * true.
	 */
	public static boolean isBitmapOverMaxSize(Bitmap bitmap) {
		long bitmapSize = BitmapUtils.getBitmapsize(bitmap) / 8 / 1024;
		DebugUtils.d("wezeit2 mepo publish2 bitmap size : " + bitmapSize);
		return bitmapSize > 1024;
	}

	/**
	 * Joins the tag contents with commas and no trailing comma. For example, ["a","b"] gives
	 * "a,b". A null or empty list gives "", and a null content is written as "null".
	 */
	public static String convertMepoTags2String(ArrayList<MepoTag> tagList) {
		String tags = "";
		if (tagList != null && tagList.size() >= 1) {
			int size = tagList.size();
			for (int i = 0; i < size; i++) {
				MepoTag mepoTag = tagList.get(i);
				if (i == size - 1) {
					tags += mepoTag.getContent();
				} else {
					tags += (mepoTag.getContent() + ",");
				}
			}
		}
		return tags;
	}

	/**
	 * Produces the "{w,h}" form that convertStr2WidthHeightRate parses back. For example, a
	 * 640×480 bitmap gives "{640,480}". A null bitmap gives "".
	 */
	public static String getBitmapWidthHeight(Bitmap bitmap) {
		String info = "";
		if (bitmap != null) {
			info = "{" + bitmap.getWidth() + "," + bitmap.getHeight() + "}";
		}
		return info;
	}

	/**
	 * The loop runs up to "count", not up to the array length. Each index is fetched from "datas",
	 * but the Pager added is newly constructed. If count is larger than the array, getJSONObject
	 * throws, the exception is printed and the pagers added so far are returned.
	 */
	public static List<Pager> convertFavoriteData2List(JSONObject jsonObject) {
		List<Pager> paperList = new ArrayList<Pager>();
		try {
			int count = jsonObject.getInt("count");
			JSONArray postArrays = jsonObject.getJSONArray("datas");
			for (int i = 0; i < count; i++) {
				postArrays.getJSONObject(i);
				Pager pager = new Pager();
				paperList.add(pager);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return paperList;
	}

	/**
	 * Pagers that share an update time are grouped in one list, in input order. LinkedHashMap
	 * keeps the order in which each key was first inserted.
	 */
	public static Map<String, ArrayList<Pager>> covertFavoriteData(
			List<Pager> pagerList) {
		Map<String, ArrayList<Pager>> map = new LinkedHashMap<String, ArrayList<Pager>>();
		if (pagerList != null) {
			for (Pager pager : pagerList) {
				if (pager != null) {
					// A null update time is a valid LinkedHashMap key, so pagers without one form
					// a group of their own.
					ArrayList<Pager> list = map.get(pager.getUpdate_time());
					if (list == null) {
						list = new ArrayList<Pager>();
						map.put(pager.getUpdate_time(), list);
					}
					list.add(pager);
				}
			}
		}
		return map;
	}

	// 根据子项高度来动态调整ListView高度
	public static void setListViewHeightBasedOnChildren(
			AsymmetricGridView listView, int diff) {
		// The adapter comes from getPollTagAdapter. Without one there are no items to measure, so
		// the layout is left untouched.
		ListAdapter listAdapter = listView.getPollTagAdapter();
		if (listAdapter == null) {
			return;
		}

		int totalHeight = 0;
		int size = listAdapter.getCount();
		DebugUtils.d("wezeit2 mepo scroll size: " + size);
		for (int i = 0; i < size; i++) {
			// Passing a null convertView makes the adapter build a fresh view for every position,
			// so the cost grows with the item count.
			View listItem = listAdapter.getView(i, null, listView);
			// A spec of 0 is UNSPECIFIED with size 0, so each item reports its natural height,
			// free of any width limit.
			listItem.measure(0, 0);
			totalHeight += listItem.getMeasuredHeight();

			DebugUtils.d("wezeit2 mepo scroll totalHeight: " + totalHeight);
		}

		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// Adds one divider between each pair of items. For example, three items of 100 px with a 2
		// px divider give 300 + 2×2 = 304, and diff 20 makes 324. An empty adapter gives minus one
		// divider height before diff is added.
		params.height = listView.getDividerHeight()
				* (listAdapter.getCount() - 1) + totalHeight;
		params.height += diff;
		listView.setLayoutParams(params);
	}

	// 根据子项高度来动态调整ListView高度，不超过maxHeight
	public static void setListViewHeightBasedOnChildrenAndMaxHeight(
			AsymmetricGridView listView, int maxHeight) {
		// Same measuring as setListViewHeightBasedOnChildren, but with no diff added and the total
		// capped at maxHeight.
		ListAdapter listAdapter = listView.getPollTagAdapter();
		if (listAdapter == null) {
			return;
		}

		int totalHeight = 0;
		int size = listAdapter.getCount();
		DebugUtils.d("wezeit2 mepo scroll size: " + size);
		for (int i = 0; i < size; i++) {
			View listItem = listAdapter.getView(i, null, listView);
			listItem.measure(0, 0);
			totalHeight += listItem.getMeasuredHeight();

			DebugUtils.d("wezeit2 mepo scroll totalHeight: " + totalHeight);
		}

		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = listView.getDividerHeight()
				* (listAdapter.getCount() - 1) + totalHeight;

		DebugUtils.d("wezeit2 mepo scroll params.height: " + params.height);

		// Clamps the height. A total of 900 with maxHeight 600 sets the height to 600; totals
		// below the cap are kept as they are.
		if (params.height > maxHeight) {
			params.height = maxHeight;
		}
		listView.setLayoutParams(params);
	}

	public static String getTimeByDay(String time) {
		String result = null;
		if (time != null) {
			// The second piece is returned only when splitting on "/" yields exactly two pieces.
			// Null input, or any other piece count, gives null.
			String[] timeArr = CommonUtils.spliteStrBySymbol(time, "/");
			if (timeArr != null && timeArr.length == 2) {
				result = timeArr[1];
			}
		}
		return result;
	}

	/**
	 * Each rate starts as count / largest count × 100, so the most-voted mood gets 100.
	 * hanleMoodByRate then scales all rates by the total vote count. For example, good 50 and ha
	 * 10 with the rest 0 gives max 50, heart 100 and ha 20. The sum of 60 is under 200, so the
	 * factor is 0.25: heart becomes 25, and ha becomes 5, which is raised to 10.
	 */
	public static void handleEmotionRate(MoodCommentInfo mood) {
		if (mood != null) {
			List<Integer> countList = getMoodNumList(mood);
			// Counts come from getMoodNumList, which parses strings. A non-numeric count throws
			// NumberFormatException here, before any rate is touched.
			int max = Collections.max(countList);
			// When every count is 0 the division is skipped, and the rate fields keep whatever
			// they held before.
			if (max != 0) {
				// 计算各边比例长度
				float maxFloat = Float.valueOf(String.valueOf(max));
				int heartRate = Math.round(
						Integer.valueOf(mood.getGood()) / maxFloat * 100);
				int haRate = Math
						.round(Integer.valueOf(mood.getHa()) / maxFloat * 100);
				int caoRate = Math
						.round(Integer.valueOf(mood.getCao()) / maxFloat * 100);
				int mengRate = Math.round(
						Integer.valueOf(mood.getMeng()) / maxFloat * 100);
				int wowRate = Math
						.round(Integer.valueOf(mood.getDian()) / maxFloat * 100);
				int yesRate = Math
						.round(Integer.valueOf(mood.getYes()) / maxFloat * 100);
				int breakHeartRate = Math
						.round(Integer.valueOf(mood.getBad()) / maxFloat * 100);

				mood.setHeartRate(heartRate);
				mood.setHaRate(haRate);
				mood.setCaoRate(caoRate);
				mood.setMengRate(mengRate);
				mood.setWowRate(wowRate);
				mood.setYesRate(yesRate);
				mood.setBreakHeartRate(breakHeartRate);

				// 计算缩放比例
				int sum = CommonUtils.getSumInList(countList);
				// Total votes choose the factor: under 200 gives 0.25, under 400 gives 0.5, under
				// 600 gives 0.75, and anything higher gives 1. The default branch never runs,
				// because level is always set to 1 to 4.
				int level;
				if (sum < 200) {
					level = 1;
				} else if (sum < 400) {
					level = 2;
				} else if (sum < 600) {
					level = 3;
				} else {
					level = 4;
				}

				// level 限定四级：0-200，200-400，400-600，600以上
				switch (level) {
				case 1:
					hanleMoodByRate(mood, 0.25f);
					break;
				case 2:
					hanleMoodByRate(mood, 0.5f);
					break;
				case 3:
					hanleMoodByRate(mood, 0.75f);
					break;
				case 4:
					hanleMoodByRate(mood, 1f);
					break;
				default:
					break;
				}
			}
		}
	}

	/**
	 * Reads the rates that handleEmotionRate just stored and multiplies each by the factor. A mood
	 * whose count is 0 is forced to 0, and any nonzero count ends at no less than 10.
	 */
	private static void hanleMoodByRate(MoodCommentInfo mood, float rate) {
		if (mood != null) {
			int heartRate = Math.round(mood.getHeartRate() * rate);

			DebugUtils.d("wezeit2 mood mood.getHaRate(): " + mood.getHaRate());
			int haRate = Math.round(mood.getHaRate() * rate);
			DebugUtils.d("wezeit2 mood haRate: " + haRate);

			int caoRate = Math.round(mood.getCaoRate() * rate);
			int mengRate = Math.round(mood.getMengRate() * rate);
			int wowRate = Math.round(mood.getWowRate() * rate);
			int yesRate = Math.round(mood.getYesRate() * rate);
			int breakHeartRate = Math.round(mood.getBreakHeartRate() * rate);

			// Counts are parsed again from their strings, so this zero test looks at votes, not at
			// the scaled rate. A count of 3 whose rate rounds to 2 becomes 10, not 0.
			if (Integer.valueOf(mood.getGood()) == 0) {
				heartRate = 0;
			} else if (heartRate < 10) {
				heartRate = 10;
			}

			if (Integer.valueOf(mood.getHa()) == 0) {
				haRate = 0;
			} else if (haRate < 10) {
				haRate = 10;
			}

			if (Integer.valueOf(mood.getCao()) == 0) {
				caoRate = 0;
			} else if (caoRate < 10) {
				caoRate = 10;
			}

			if (Integer.valueOf(mood.getMeng()) == 0) {
				mengRate = 0;
			} else if (mengRate < 10) {
				mengRate = 10;
			}

			if (Integer.valueOf(mood.getDian()) == 0) {
				wowRate = 0;
			} else if (wowRate < 10) {
				wowRate = 10;
			}

			if (Integer.valueOf(mood.getYes()) == 0) {
				yesRate = 0;
			} else if (yesRate < 10) {
				yesRate = 10;
			}

			if (Integer.valueOf(mood.getBad()) == 0) {
				breakHeartRate = 0;
			} else if (breakHeartRate < 10) {
				breakHeartRate = 10;
			}
			mood.setHeartRate(heartRate);
			mood.setHaRate(haRate);
			mood.setCaoRate(caoRate);
			mood.setMengRate(mengRate);
			mood.setWowRate(wowRate);
			mood.setYesRate(yesRate);
			mood.setBreakHeartRate(breakHeartRate);
			DebugUtils.d("wezeit2 break breakHeartRate: " + breakHeartRate);
		}
	}

	/**
	 * The order of the counts matters only to readers. handleEmotionRate uses the list just for
	 * max and sum.
	 */
	private static List<Integer> getMoodNumList(MoodCommentInfo mood) {
		List<Integer> numList = new ArrayList<Integer>();
		numList.add(Integer.valueOf(mood.getGood()));
		numList.add(Integer.valueOf(mood.getBad()));
		numList.add(Integer.valueOf(mood.getYes()));
		numList.add(Integer.valueOf(mood.getHa()));
		numList.add(Integer.valueOf(mood.getMeng()));
		numList.add(Integer.valueOf(mood.getCao()));
		numList.add(Integer.valueOf(mood.getDian()));
		return numList;
	}

	/**
	 * 自动设置tag宽度值和所在列，行。
	 * 
	 * @param context
	 * @param tags
	 */
	public static void convertTagsByFormat(Context context, List<MepoTag> tags) {
		if (tags != null && context != null) {
			int rowSpan = 1;
			int currentOffset = 0;

			// The layout is inflated once to borrow its TextPaint, so measured widths match the
			// font the tag item uses.
			View v = (TextView) LayoutInflater.from(context).inflate(
					R.layout.item_mepo_tag, null);
			TextView textView = (TextView) v;
			TextPaint paint = textView.getPaint();

			int size = tags.size();
			for (int i = 0; i < size; i++) {
				MepoTag tag = tags.get(i);
				if (tag != null) {
					String content = tag.getContent();

					// The width is in pixels of the text alone, with no padding. A null content
					// throws here.
					int itemWidth = (int) paint.measureText(content);

					// Column span is the character count and row span is fixed at 1. Position is
					// the list index, because currentOffset stays 0; a null entry is skipped but
					// still uses up its index.
					tag.setColumnSpan(content.length());
					tag.setRowSpan(rowSpan);
					tag.setPosition(currentOffset + i);

					tag.setWidth(itemWidth);
				}
			}
		}
	}

	/**
	 * 给获取到的标签前面加#号
	 * 
	 * @param tags
	 */
	public static void addEditLableSymbol2TagList(List<Tag> tags) {
		// No check for an existing "#": a name that already starts with it gets a second one, and
		// a null name becomes "#null".
		if (tags != null && tags.size() >= 1) {
			for (Tag tag : tags) {
				String value = tag.getName();
				tag.setName("#" + value);
			}
		}
	}

	/**
	 * 给获取到的标签前面加#号，已有#号的不再添加
	 * 
	 * @param tags
	 */
	public static void addLableSymbol2TagList(List<Tag> tags) {
		if (tags != null && tags.size() >= 1) {
			for (Tag tag : tags) {
				String value = tag.getName();
				// Empty names stay empty and names that already start with "#" stay unchanged, so
				// calling this twice has the same result as calling it once.
				if (!TextUtils.isEmpty(value) && !value.startsWith("#")) {
					tag.setName("#" + value);
				}
			}
		}
	}

	/**
	 * 自动设置tag宽度值和所在列，行
	 * 
	 * @param context
	 * @param tags
	 */
	public static List<MepoTag> convertTagList2MepoDrawableTag(
			Context context, List<Tag> tags) {
		List<MepoTag> mepoTagList = new ArrayList<MepoTag>();
		if (tags != null && context != null) {
			int rowSpan = 1;
			int currentOffset = 0;

			View v = (TextView) LayoutInflater.from(context).inflate(
					R.layout.item_mepo_round_tag_drawable, null);
			TextView textView = (TextView) v;
			TextPaint paint = textView.getPaint();
			// The paint is set to 13dp, converted to pixels, before measuring, whatever size the
			// inflated layout declares.
			paint.setTextSize(WmmUiUtil.dip2px(context, 13.0f));

			int size = tags.size();
			for (int i = 0; i < size; i++) {
				Tag oldTag = tags.get(i);
				if (oldTag != null) {
					MepoTag mepo = new MepoTag();
					String content = oldTag.getName();

					// Width is the measured text plus dip2px of 37dp. The caller gets a chip width
					// in pixels that includes room around the text.
					int itemWidth = (int) paint.measureText(content)
							+ WmmUiUtil.dip2px(context, 37.0f);

					mepo.setColumnSpan(content.length());
					mepo.setRowSpan(rowSpan);
					mepo.setPosition(currentOffset + i);
					mepo.setWidth(itemWidth);
					mepo.setContent(content);

					// The source Tag's colour string is carried over as given, so it must already
					// be in the form the tag views read.
					mepo.setColorStr(oldTag.getColor());

					mepoTagList.add(mepo);
				}
			}
		}
		return mepoTagList;
	}

	/**
	 * Edits each tag in place. Every element and its content must be non-null, or the loop throws
	 * partway, leaving earlier tags already changed.
	 */
	public static void changeEditTag2ShowTag(List<MepoTag> tags) {
		if (tags != null && tags.size() >= 1) {
			String value = null;
			for (MepoTag tag : tags) {
				value = tag.getContent();
				value = value.trim().replace("#", "#");
				tag.setContent(value);
			}
		}
	}

	public static void removeLabelSymbol(List<MepoTag> tags) {
		if (tags != null && tags.size() >= 1) {
			String value = null;
			for (MepoTag tag : tags) {
				value = tag.getContent();
				// Removes every "#", not just a leading one, and trims before and after. For
				// example, " #cat " becomes "cat" and "a#b" becomes "ab".
				tag.setContent(value.trim().replace("#", "").trim());
			}
		}
	}

	/**
	 * Every tag gets the same colour string, null included. A null list is ignored.
	 */
	public static void changeTagListBgColor(List<MepoTag> tags, String color) {
		if (tags != null) {
			for (MepoTag tag : tags) {
				tag.setColorStr(color);
			}
		}
	}

	/**
	 * 自动设置tag宽度值和所在列，行
	 *
	 * @param context
	 * @param tags
	 */
	public static List<MepoTag> convertTagList2MepoTag(Context context,
			List<Tag> tags) {
		List<MepoTag> mepoTagList = new ArrayList<MepoTag>();
		if (tags != null && context != null) {
			int rowSpan = 1;
			int currentOffset = 0;

			// Same layout scheme as convertTagList2MepoDrawableTag, but with the round-tag
			// layout's own text size and 20dp of extra width instead of 37dp.
			View v = (TextView) LayoutInflater.from(context).inflate(
					R.layout.item_mepo_round_tag, null);
			TextView textView = (TextView) v;
			TextPaint paint = textView.getPaint();
			int size = tags.size();
			for (int i = 0; i < size; i++) {
				Tag oldTag = tags.get(i);
				if (oldTag != null) {
					MepoTag mepo = new MepoTag();
					String content = oldTag.getName();

					int itemWidth = (int) paint.measureText(content)
							+ WmmUiUtil.dip2px(context, 20);

					mepo.setColumnSpan(content.length());
					mepo.setRowSpan(rowSpan);
					mepo.setPosition(currentOffset + i);
					mepo.setWidth(itemWidth);
					mepo.setContent(content);
					mepo.setColorStr(oldTag.getColor());

					mepoTagList.add(mepo);
				}
			}
		}
		return mepoTagList;
	}


	/**
	 * Parses "{w,h}" by dropping the first and last characters and splitting on a comma. For
	 * example, "{640,480}" gives [640, 480]. Input shorter than 5 characters, or anything not
	 * splitting into two pieces, keeps the default [1, 1]. In "{640,x}" the first number is stored
	 * before the second fails, giving [640, 1].
	 */
	public static int[] convertStr2WidthHeightRate(String rateStr) {
		int[] rateArr = { 1, 1 };
		if (!TextUtils.isEmpty(rateStr)) {
			int size = rateStr.length();
			if (size >= 5) {
				String temp = "";
				try {
					temp = rateStr.substring(1, size - 1);
				} catch (Exception e) {
					e.printStackTrace();
				}
				String[] arr = temp.split(",");
				if (arr != null && arr.length == 2) {
					try {
						for (int i = 0; i < arr.length; i++) {
							rateArr[i] = Integer.valueOf(arr[i].trim());
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
		return rateArr;
	}

	/**
	 * Width becomes the screen width and height keeps the aspect ratio. For example, "{640,480}"
	 * on a 1080 px screen gives round(480 × 1080 / 640) = 810, so [1080, 810]. An unparseable size
	 * falls back to [1, 1] and yields a square. A width of 0 returns the parsed pair unchanged.
	 */
	public static int[] getImageShowSizeByScreenRate(String photoSize,
			int screenWidth) {
		int[] rateArr = convertStr2WidthHeightRate(photoSize);
		if (rateArr[0] != 0) {
			float floatWidth = Float.valueOf(String.valueOf(rateArr[0]));
			int height = Math.round((rateArr[1] * screenWidth) / floatWidth);
			int[] arr = { screenWidth, height };
			return arr;
		}
		return rateArr;
	}

	/**
	 * Height divided by width. For example, "{640,480}" gives 0.75. A zero on either side gives 1.
	 */
	public static float convertWidthHeightRate(String rateStr) {
		int[] rateArr = convertStr2WidthHeightRate(rateStr);
		float width = Float.valueOf(String.valueOf(rateArr[0]));
		float height = Float.valueOf(String.valueOf(rateArr[1]));
		if (height != 0 && width != 0) {
			return height / width;
		} else {
			return 1f;
		}
	}

	/**
	 * Scales the screen width by rate, then caps it at the picture's own width. For example, 1080
	 * × 0.5 = 540; a 400-wide picture lowers it to 400. An unparseable size leaves the default
	 * width 1 as the cap, so the result becomes 1.
	 */
	public static int getAutomImageWidthByRate(int screenWidth,
			String photoSize, float rate) {
		int width = Math.round(screenWidth * rate);
		int[] rateArr = convertStr2WidthHeightRate(photoSize);
		if (rateArr != null && rateArr.length == 2) {
			int imageWidth = rateArr[0];
			if (width > imageWidth) {
				width = imageWidth;
			}
		}
		return width;
	}

	public static int[] getAutomHeightByWidth(int screenWidth, double rate) {
		int width = screenWidth;
		// A rate of 0 counts as 1. For example, 1080 at rate 1.5 gives a height of 720. Math.round
		// returns a long that is parsed back through a string, so a height beyond the int range
		// throws NumberFormatException.
		int height = Integer.valueOf(""
				+ Math.round(width / (rate == 0 ? 1 : rate)));
		int[] arr = { width, height };
		return arr;
	}

	/**
	 * Register types 100 and 101 both map to 2, 102 maps to 3, and every other value maps to 1.
	 */
	public static int getUserType(int registerType) {
		int type = 1;
		if (registerType == 101) {
			type = 2;
		} else if (registerType == 100) {
			type = 2;
		} else if (registerType == 102) {
			type = 3;
		}
		return type;
	}

	/**
	 * Expects three space-separated numbers. For example, "10 20 30" gives [10, 20, 30]. Any other
	 * piece count keeps the default triple. A non-numeric piece throws NumberFormatException to
	 * the caller.
	 */
	public static int[] convertRGB2ColorArr(String rgb) {
		int[] colorArr = { 255, 236, 100 };
		if (rgb != null) {
			String[] strArr = rgb.split(" ");
			int size = strArr.length;
			if (size == 3) {
				for (int i = 0; i < size; i++) {
					colorArr[i] = Integer.valueOf(strArr[i]);
				}
			}
		}
		return colorArr;
	}

	/**
	 * 自定义输出时间格式，为 2015/03
	 */
	public static String getCurTimeByMepoFormat() {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(new Date());

		// Calendar.MONTH为静态变量0-11,所以显示月份要+1
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH) + 1;
		String monthStr = month + "";
		if (month < 10) {
			monthStr = "0" + month;
		}

		return year + "/" + monthStr;
	}

	/**
	 * 自定义输出时间格式，为 时:分 / 月-日
	 */
	public static String getCurTimeByMepoPublishFormat() {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(new Date());

		// Calendar.MONTH为静态变量0-11,所以显示月份要+1
		calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH) + 1;
		int day = calendar.get(Calendar.DATE);

		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int minute = calendar.get(Calendar.MINUTE);

		// Nothing is zero-padded. For example, 9:05 on 7 March gives "9:5 / 3-7".
		return hour + ":" + minute + " / " + month + "-" + day;
	}

	public static int getStringLength(String str) {
		return str == null ? 0 : str.length();
	}

	public static String getUserNameByComment(String comment) {
		String userName = null;
		if (!TextUtils.isEmpty(comment)) {
			int firstIndex = comment.indexOf("@", 0);
			if (firstIndex >= 0) {
				int lastIndex = comment.indexOf(":", 0);
				if (lastIndex >= 0) {
					try {
						userName = comment.substring(firstIndex + 1, lastIndex);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
		return userName;
	}

	/**
	 * Every tag is written with an empty colour. A null list serialises as an empty JSON array,
	 * and a null element throws.
	 */
	public static String convertMepoTag2Json(List<MepoTag> mepoTagList) {
		List<Tag> tagList = new ArrayList<Tag>();
		Gson gson = new Gson();
		if (mepoTagList == null) {
			return gson.toJson(tagList);
		} else {
			int size = mepoTagList.size();
			for (int i = 0; i < size; i++) {
				MepoTag mepoTag = mepoTagList.get(i);
				Tag tag = new Tag(mepoTag.getContent(), "");
				tagList.add(tag);
			}
			return gson.toJson(tagList);
		}
	}

	public static List<Tag> convertMepoTag2TagList(List<MepoTag> mepoTagList) {
		List<Tag> tagList = new ArrayList<Tag>();
		if (mepoTagList != null) {
			int size = mepoTagList.size();
			for (int i = 0; i < size; i++) {
				MepoTag mepoTag = mepoTagList.get(i);
				// Each tag gets the fixed colour "255 236 0", written in the space-separated form
				// convertRGB2ColorArr reads.
				Tag tag = new Tag(mepoTag.getContent(),
						"255 236 0");
				tagList.add(tag);
			}
		}
		return tagList;
	}

	public static boolean isTagMaxed(String str) {
		boolean flag = false;
		if (str != null) {
			// split drops trailing empty pieces, so for "abc " the last word is "abc". True when
			// that last word has more than 10 characters; for example, "a abcdefghijk" gives true.
			String[] strArr = str.split(" ");
			if (strArr.length >= 1) {
				String last = strArr[strArr.length - 1];
				if (last.length() > 10) {
					flag = true;
				}
			}
		}
		return flag;
	}

	public static boolean isTagMaxed(String str, int start) {
		boolean isAddMoreNum = false;
		if (str != null) {
			int length = str.length();
			// Only strings of 10 or more characters are checked. Shorter text, or a start at or
			// past the end, gives false.
			if (length >= 10) {
				char[] charArr = str.toCharArray();
				int size = charArr.length;
				if (start < size) {
					String temp = null;
					int findIndex = 0;
					// Scans left from start, start included, for a space. With none found,
					// findIndex stays 0 and the count runs from the start of the string. For
					// example, no space and start 12 gives 12, which is at least 10, so true. A
					// space at 3 with start 9 gives 6, so false.
					for (int i = start; i >= 0; i--) {
						temp = String.valueOf(charArr[i]);
						if (" ".equals(temp)) {
							findIndex = i;
							break;
						}
					}
					int charNum = start - findIndex;
					DebugUtils.d("wezeit2 here3 a1 edit text start: " + start);
					DebugUtils.d("wezeit2 here3 a1 edit text findIndex: "
							+ findIndex);
					DebugUtils.d("wezeit2 here3 a1 edit text charNum: "
							+ charNum);
					DebugUtils.d("wezeit2 here3 a1 edit ------------------");

					if (charNum >= 10) {
						isAddMoreNum = true;
					}
				}
			}
		}
		return isAddMoreNum;
	}

	/**
	 * Measures the word around start: the characters before it back to the previous space, the
	 * characters after it up to the next space, plus the character at start itself. For example,
	 * "ab cdefghijklm" with start 5 gives before 2, after 8, total 11. That is over MAX, so the
	 * result is true.
	 */
	public static boolean isTagMaxedByContinue(String str, int start) {
		boolean isMaxed = false;
		if (str != null) {
			int beforeSize = 0;
			int afterSize = 0;

			char[] charArr = str.toCharArray();
			int length = charArr.length;

			boolean isFind = false;
			int endIndex = 0;
			// With start on the last character, or past it, nothing lies after, so afterSize stays
			// 0.
			if (start < length - 1) {
				for (int i = start + 1; i < length; i++) {
					String temp = String.valueOf(charArr[i]);
					if (" ".equals(temp)) {
						endIndex = i;

						isFind = true;
						break;
					}
				}
				if (isFind) {
					afterSize = endIndex - start - 1;
				} else {
					afterSize = length - start - 1;
				}
			}

			// At start 0 nothing lies before, so beforeSize stays 0.
			if (start != 0) {
				int startIndex = 0;
				isFind = false;
				for (int i = start - 1; i >= 0; i--) {
					String temp = String.valueOf(charArr[i]);
					if (" ".equals(temp)) {
						startIndex = i;

						isFind = true;
						break;
					}
				}
				if (isFind) {
					beforeSize = start - startIndex - 1;
				} else {
					beforeSize = start;
				}
			}

			int totalSize = beforeSize + afterSize + 1;

			DebugUtils.d("wezeit2 math2 beforeSize: " + beforeSize);
			DebugUtils.d("wezeit2 math2 afterSize: " + afterSize);
			DebugUtils.d("wezeit2 math2 totalSize: " + totalSize);
			DebugUtils.d("wezeit2 math2 ----------------- ");

			if (totalSize > MAX) {
				isMaxed = true;
			}
		}

		return isMaxed;
	}

	/**
	 * Finds the same word bounds as isTagMaxedByContinue, then rebuilds the text with that word
	 * cut to MAX characters and one space added after it. For example, "ab cdefghijklm" with start
	 * 5 keeps "ab cdefghijkl" and gives "ab cdefghijkl ".
	 */
	public static String clipStrIfOverMaxNum(String str, int start) {
		if (str != null) {
			int beforeSize = 0;
			int afterSize = 0;

			char[] charArr = str.toCharArray();
			int length = charArr.length;

			boolean isFind = false;
			int endIndex = 0;
			if (start < length - 1) {
				for (int i = start + 1; i < length; i++) {
					String temp = String.valueOf(charArr[i]);
					if (" ".equals(temp)) {
						endIndex = i;

						isFind = true;
						break;
					}
				}
				if (isFind) {
					afterSize = endIndex - start - 1;
				} else {
					afterSize = length - start - 1;
				}
			}

			if (start != 0) {
				int startIndex = 0;
				isFind = false;
				for (int i = start - 1; i >= 0; i--) {
					String temp = String.valueOf(charArr[i]);
					if (" ".equals(temp)) {
						startIndex = i;

						isFind = true;
						break;
					}
				}
				if (isFind) {
					beforeSize = start - startIndex - 1;
				} else {
					beforeSize = start;
				}
			}

			DebugUtils.d("wezeit2 math2 beforeSize: " + beforeSize);
			DebugUtils.d("wezeit2 math2 afterSize: " + afterSize);
			DebugUtils.d("wezeit2 math2 ----------------- ");

			String beforeStr = "";
			// With MAX or more characters already before start, the excess is cut from just before
			// start. With fewer, characters from start onward are kept until the word reaches MAX.
			if (beforeSize >= MAX) {
				int beforeClipNum = beforeSize - MAX;

				// 前面超出MAX的字符需要截掉
				int clipIndex = start - beforeClipNum;
				beforeStr = str.substring(0, clipIndex);

			} else {
				int needNum = MAX - beforeSize;
				int needIndex = start + needNum - 1;

				// 保留到needIndex为止，substring的结束下标需要+1
				beforeStr = str.substring(0, needIndex+1);

				int clipStartIndex = needIndex + 1;
			}

			String endStr = "";
			// clipEndIndex is the word's last character. When the word ends the string nothing
			// follows; otherwise endStr runs from the space that ended the word to the end.
			int clipEndIndex = start + afterSize;
			if (clipEndIndex == length - 1) {
				endStr = "";
			} else if (clipEndIndex < length) {
				endStr = str.substring(clipEndIndex + 1, length);
			}

			String haha = beforeStr + " " + endStr;

			DebugUtils.d("wezeit2 math2 beforeStr: " + beforeStr);
			DebugUtils.d("wezeit2 math2 endStr: " + endStr);
			DebugUtils.d("wezeit2 math2 haha: " + haha);
			DebugUtils.d("wezeit2 math2 ----------------- ");

			return haha;

		}

		return str;
	}

	/**
	 * Skips leading ' ' characters only, not tabs or other whitespace. For example, "  ab" gives
	 * "ab". An all-space string keeps index 0 and comes back unchanged.
	 */
	public static String removeFontSpace(String str) {
		if (str != null) {
			char[] charArr = str.toCharArray();
			int size = charArr.length;
			int index = 0;
			for (int i = 0; i < size; i++) {
				if (charArr[i] != ' ') {
					index = i;
					break;
				}
			}
			str = str.substring(index);
			return str;
		} else {
			return str;
		}
	}

	/**
	 * All five values go in as given, nulls included, since HashMap accepts null values.
	 */
	public static HashMap<String, String> getZanRequestMap(String postid,
			String type, String model, String uid, String deviceId) {
		HashMap<String, String> map = new HashMap<>();
		map.put("post_id", postid);
		map.put("type", type);
		map.put("model", model);
		map.put("uid", uid);
		map.put("device_id", deviceId);
		return map;
	}

	/**
	 * Keeps every non-null pager whose model is not "3"; getMepoListByFilterH5Data keeps the
	 * opposite set. A null input list throws.
	 */
	public static ArrayList<Pager> getPaperListByFilterMepoData(
			ArrayList<Pager> paperList) {
		ArrayList<Pager> tempPaperList = new ArrayList<Pager>();
		for (Pager paper : paperList) {
			if (paper != null) {
				if (!"3".equals(paper.getModel())) {
					tempPaperList.add(paper);
				}
			}
		}
		return tempPaperList;
	}

	public static ArrayList<Pager> getMepoListByFilterH5Data(
			List<Pager> paperList) {
		ArrayList<Pager> tempPaperList = new ArrayList<Pager>();
		for (Pager paper : paperList) {
			if (paper != null) {
				if ("3".equals(paper.getModel())) {
					tempPaperList.add(paper);
				}
			}
		}
		return tempPaperList;
	}

	/**
	 * Splitting on a single space leaves empty pieces between repeated spaces, and those are
	 * skipped. For example, "a  b" gives two tags. A null string or colour gives null rather than
	 * an empty list, while "" gives an empty list.
	 */
	public static List<Tag> convertStr2TagList(String str, String color) {
		List<Tag> tagList = null;
		if (str != null && color != null) {
			String[] strArr = str.split(" ");
			if (strArr != null && strArr.length >= 1) {
				tagList = new ArrayList<Tag>();

				int length = strArr.length;
				for (int i = 0; i < length; i++) {
					String temp = strArr[i];
					if (temp != null && !temp.equals("")) {
						Tag tag = new Tag(temp, color);
						tagList.add(tag);
					}
				}
			}
		}
		return tagList;
	}

	/**
	 * A null input gives an empty list, and each string becomes a Tag through the one-argument
	 * constructor.
	 */
	public static ArrayList<Tag> convertStrList2TagList(
			ArrayList<String> strList) {
		ArrayList<Tag> tagList = null;
		if (strList == null) {
			tagList = new ArrayList<Tag>();
		} else {
			tagList = new ArrayList<Tag>();
			for (String str : strList) {
				tagList.add(new Tag(str));
			}
		}
		return tagList;
	}

	/**
	 * Returns the first index whose id parses to paperId, or -1 when none does. A non-numeric id
	 * throws NumberFormatException.
	 */
	public static int getPaperIndexInList(List<Pager> pagerList, int paperId) {
		if (pagerList != null) {
			int size = pagerList.size();
			for (int i = 0; i < size; i++) {
				Pager temp = pagerList.get(i);
				if (temp != null) {
					if (paperId == Integer.valueOf(temp.getId())) {
						return i;
					}
				}
			}
			return -1;
		}
		return -1;
	}

	/**
	 * 按照选中的tag列表，更新sourceTagList中的select状态
	 * 
	 * @param sourceTagList
	 * @param selectedTagList
	 */
	public static void updateTagSelectStateByInput(
			List<MepoTag> sourceTagList, List<Tag> selectedTagList) {
		// Matching is exact on the whole name, so a leading "#" or extra spaces make a tag count
		// as unselected. Tags not found are set to false, not left as they were.
		if (sourceTagList != null && selectedTagList != null) {
			boolean isExist = false;
			for (MepoTag temp : sourceTagList) {
				if (temp != null) {
					isExist = isTagExistByName(selectedTagList,
							temp.getContent());
					if (isExist) {
						temp.setSelected(true);
					} else {
						temp.setSelected(false);
					}
				}
			}
		}
	}

	public static boolean isTagExistByName(List<Tag> tagList, String name) {
		boolean isExist = false;
		// Every element of tagList must be non-null, since getName is called on each one.
		if (tagList != null && name != null) {
			for (Tag mepoTag : tagList) {
				if (name.equals(mepoTag.getName())) {
					isExist = true;
					break;
				}
			}
		}
		return isExist;
	}

	public static HashMap<String, String> getSearchParamMap(String keyword,
			int pageIndex) {
		HashMap<String, String> map = new HashMap<>();
		map.put("s", keyword);
		map.put("client", "android");
		// Page size is fixed at "10" and the client at "android"; getSearchParamMap2 uses other
		// key names and sends neither.
		map.put("posts_size", "10");
		map.put("post_paged", pageIndex + "");
		return map;
	}

	public static HashMap<String, String> getSearchParamMap2(String keyword,
			int pageIndex) {
		HashMap<String, String> map = new HashMap<>();
		map.put("key", keyword);
		map.put("p", pageIndex + "");
		return map;
	}

	public static String removeNextLineSymbol(String str) {
		if (str != null) {
			int length = str.length();
			// Removes one trailing "\n", and only from strings of 3 or more characters. For
			// example, "ab\n" gives "ab", while "a\n" is returned unchanged.
			if (length >= 3) {
				boolean hasNextLine = str.endsWith("\n");
				if (hasNextLine) {
					str = str.substring(0, length - 1);
				}
			}
		}
		return str;
	}

	public static List<Tag> convertJson2TagList(JSONArray jsonArr) {
		List<Tag> tagList = new ArrayList<>();
		if (jsonArr == null) {
			return tagList;
		} else {
			try {
				int length = jsonArr.length();
				for (int i = 0; i < length; i++) {
					JSONObject jsonObj = jsonArr.getJSONObject(i);
					// Keys are read as "Name" and "Colour" with this exact case. A missing key
					// throws, and the tags parsed before that element are returned.
					String Name = jsonObj.getString("Name");
					String Colour = jsonObj.getString("Colour");

					Tag tag = new Tag(Name, Colour);
					tagList.add(tag);
				}
			} catch (Exception e) {
				e.printStackTrace();
				return tagList;
			}
		}

		return tagList;
	}

	/**
	 * Logs each tag's name and colour; a null list throws.
	 */
	public static void showTagListData(List<Tag> tagList) {
		for (Tag tag : tagList) {
			DebugUtils.d("wezeit2 tag2 name: " + tag.getName());
			DebugUtils.d("wezeit2 tag2 color: " + tag.getColor());
		}
		DebugUtils.d("wezeit2 tag2------------------");
	}

	/**
	 * Replaces the character at pos with a space instead of deleting it, so the length stays the
	 * same. For example, "abc" at 1 gives "a c". A negative pos makes substring throw.
	 */
	public static String removeSepecficStringByIndex(String str, int pos) {
		if (str != null) {
			int length = str.length();
			if (pos < length) {
				String bengin = str.substring(0, pos);
				String end = str.substring(pos + 1);
				str = bengin + " " + end;
			}
		}
		return str;
	}

	public static String addSepecficStringByIndex(String str, int pos,
			String insertStr) {
		if (str != null) {
			int length = str.length();
			// Accepts pos from 0 to the length; pos equal to the length appends. For example, "ab"
			// at 1 with "X" gives "aXb".
			if (pos <= length && pos >= 0) {
				String bengin = str.substring(0, pos);
				String end = "";
				if (pos + 1 <= length) {
					end = str.substring(pos);
				}

				str = bengin + insertStr + end;
			}
		}
		return str;
	}

	public static boolean hasSpaceBeforeIndex(String str, int pos) {
		boolean hasSpace = false;
		if (str != null) {
			int length = str.length();
			// Looks at the single character just before pos; pos 0 and pos past the end give
			// false.
			if (pos <= length && pos > 0) {
				String result = str.substring(pos - 1, pos);
				if (" ".equals(result)) {
					hasSpace = true;
				}
			}
		}
		return hasSpace;
	}

	public static String removeFrontSpace(String str) {
		if (str != null && str.length() >= 1) {
			char[] charArr = str.toCharArray();
			int size = charArr.length;
			String temp = null;
			int index = 0;
			for (int i = 0; i < size; i++) {
				temp = String.valueOf(charArr[i]);
				if (!" ".equals(temp)) {
					index = i;
					break;
				}
			}
			// When the first character is already not a space, index is 0 and the string is kept.
			// An all-space string also ends with index 0 and is returned whole.
			if (index - 1 >= 0) {
				str = str.substring(index);
			}
			return str;
		} else {
			return str;
		}
	}

	/**
	 * For each old pager, finds the first new pager with the same numeric id and removes it. Ids
	 * are parsed with Integer.valueOf, so a non-numeric id throws. A null newDataList leads to no
	 * removals.
	 */
	public static void removeFavoriteSameData(List<Pager> newDataList,
			List<Pager> oldDataList) {
		if (oldDataList != null && oldDataList.size() >= 1) {
			int size = oldDataList.size();
			for (int i = 0; i < size; i++) {
				Pager pager = oldDataList.get(i);
				if (pager != null) {
					Pager target = findPaperExistInList(newDataList,
							Integer.valueOf(pager.getId()));
					if (target != null) {
						newDataList.remove(target);
					}
				}
			}
		}
	}

	private static Pager findPaperExistInList(List<Pager> pagerList, int id) {
		if (pagerList != null) {
			for (Pager pager : pagerList) {
				if (pager != null) {
					if (id == Integer.valueOf(pager.getId())) {
						return pager;
					}
				}
			}
			return null;
		}
		return null;
	}

	public static boolean isStrOnlySpace(String str) {
		// A null string throws. trim strips every character up to U+0020, so "" and "\t " both
		// give true.
		return str.trim().equals("");
	}

	public static boolean isImageFormatValid(String path) {
		boolean valid = false;
		if (path != null) {
			for (String format : Constants.MEPO_IMAGE_FORMAT_ARR) {
				// The path is upper-cased before comparing, so only upper-case entries in
				// MEPO_IMAGE_FORMAT_ARR can ever match.
				if (path.toUpperCase().endsWith(format)) {
					valid = true;
					break;
				}
			}
		}
		return valid;
	}

	/**
	 * An empty or null list gives "", never null. A null first element throws.
	 */
	public static String getFirstTagContent(List<Tag> tagList) {
		if (tagList != null && tagList.size() >= 1) {
			return tagList.get(0).getName();
		}
		return "";
	}

	public static void setImageViewParamsDynamic(Bitmap bitmap,
			ImageView imageView, Context context) {
		// Goes through the "{w,h}" string so it shares the parser. A null bitmap yields "", which
		// falls back to [1, 1], making the view a square as wide as the screen.
		String showWidthHeight = AppUtils.getBitmapWidthHeight(bitmap);
		int[] imageShowArr = AppUtils.getImageShowSizeByScreenRate(
				showWidthHeight, WmmUiUtil.getScreenWidth(context));

		ViewGroup.LayoutParams params = imageView.getLayoutParams();
		params.width = imageShowArr[0];
		params.height = imageShowArr[1];

		DebugUtils.d("wezeit2 image2 params.width: " + params.width);
		DebugUtils.d("wezeit2 image2 params.height: " + params.height);

		imageView.setLayoutParams(params);
	}

	public static String getWordsByKey(String str, String key) {
		if (str != null && key != null) {
			// Wraps every occurrence of key in a font tag, which suits HTML-rendered text views.
			// An empty key makes String.replace insert the markup between every pair of
			// characters.
			String redKeywords = "<font color=#FF551F>" + key + "</font>";
			String replaced = str.replace(key, redKeywords);
			return replaced;
		} else {
			return str;
		}
	}

	public static int getTagDistanceDelta(Context context) {
		DisplayMetrics mDisplayMetrics = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay()
				.getMetrics(mDisplayMetrics);
		int mScreenWidth = mDisplayMetrics.widthPixels;
		int delta = 0;
		return delta;
	}

	/**
	 * Chosen by screen width in pixels: up to 540 gives 694, up to 720 gives 650, and wider gives
	 * 975. For example, 1080 px gives 975. The context must be an Activity, or the cast throws.
	 */
	public static int getTitleBgChangeThresld(Context context) {
		DisplayMetrics mDisplayMetrics = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay()
				.getMetrics(mDisplayMetrics);
		int mScreenWidth = mDisplayMetrics.widthPixels;
		int delta = 0;
		if (mScreenWidth <= 540) {
			delta = 694;
		} else if (mScreenWidth <= 720) {
			delta = 650;
		} else {
			delta = 975;
		}
		return delta;
	}

	/**
	 * Decided by pixel width alone, not by density: 1000 px or more counts as high. A null context
	 * gives false.
	 */
	public static boolean isHighDPI(Context context) {
		if (context != null) {
			DisplayMetrics mDisplayMetrics = new DisplayMetrics();
			((Activity) context).getWindowManager().getDefaultDisplay()
					.getMetrics(mDisplayMetrics);
			int mScreenWidth = mDisplayMetrics.widthPixels;
			DebugUtils.d("dpi2 mScreenWidth: " + mScreenWidth);
			return mScreenWidth >= 1000;
		} else {
			return false;
		}
	}

	/**
	 * Up to 540 px gives 20, up to 720 px gives 15, and wider gives 20. The context must be an
	 * Activity.
	 */
	public static int getMepoDitailItemSpace(Context context) {
		DisplayMetrics mDisplayMetrics = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay()
				.getMetrics(mDisplayMetrics);
		int mScreenWidth = mDisplayMetrics.widthPixels;
		int delta = 0;
		if (mScreenWidth <= 540) {
			delta = 20;
		} else if (mScreenWidth <= 720) {
			delta = 15;
		} else {
			delta = 20;
		}
		return delta;
	}

	/**
	 * Each width branch yields 10.
	 */
	public static int getMepoMoreItemSpace(Context context) {
		DisplayMetrics mDisplayMetrics = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay()
				.getMetrics(mDisplayMetrics);
		int mScreenWidth = mDisplayMetrics.widthPixels;
		int delta = 0;
		if (mScreenWidth <= 540) {
			delta = 10;
		} else if (mScreenWidth <= 720) {
			delta = 10;
		} else {
			delta = 10;
		}
		return delta;
	}

	/**
	 * 20 up to 720 px and 30 above. For example, a 1080 px screen gives 30.
	 */
	public static int getMepoScrollListViewDiff(Context context) {
		DisplayMetrics mDisplayMetrics = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay()
				.getMetrics(mDisplayMetrics);
		int mScreenWidth = mDisplayMetrics.widthPixels;
		int delta = 0;
		if (mScreenWidth <= 540) {
			delta = 20;
		} else if (mScreenWidth <= 720) {
			delta = 20;
		} else {
			delta = 30;
		}
		return delta;
	}

	/**
	 * 20 up to 540 px, 30 up to 720 px, and 50 above. The context must be an Activity.
	 */
	public static int getPubishMepoScrollListViewDiff(Context context) {
		DisplayMetrics mDisplayMetrics = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay()
				.getMetrics(mDisplayMetrics);
		int mScreenWidth = mDisplayMetrics.widthPixels;
		int delta = 0;
		if (mScreenWidth <= 540) {
			delta = 20;
		} else if (mScreenWidth <= 720) {
			delta = 30;
		} else {
			delta = 50;
		}
		return delta;
	}

	public static void updateMediaLib(Context context, File file) {
		if (context != null && file != null && file.exists()) {
			DebugUtils.d("wezeit2 file2 update media start");
			try {
				// insertImage copies the file into the MediaStore images table. If it throws
				// FileNotFoundException, the scan broadcast after it in the same try is skipped
				// too.
				MediaStore.Images.Media.insertImage(context.getContentResolver(),
						file.getAbsolutePath(), file.getName(), file.getName());

				Intent intent = new Intent(
						Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
				Uri uri = Uri.fromFile(file);
				intent.setData(uri);
				context.sendBroadcast(intent);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				DebugUtils.d("wezeit2 file2 update media error: " + e.toString());
			}
			DebugUtils.d("wezeit2 file2 update media done");
		} else {
			DebugUtils.d("wezeit2 file2 update media , but null so return");
		}
	}

	/**
	 * Return the maximum amount of memory that the vm can use, in bytes.
	 *
	 * @return
	 */
	public static int getSystemAllowMaxMemory() {
		int maxMemory = (int) Runtime.getRuntime().maxMemory();
		return maxMemory;
	}

	public static int getViewRealTopOrBottom(View v, boolean isTop) {
		if (v == null) {
			return 0;
		} else {
			Rect rect = new Rect();
			Point point = new Point();
			// getGlobalVisibleRect gives the visible part in root-view coordinates, so a view
			// partly off screen reports its clipped edge.
			v.getGlobalVisibleRect(rect, point);
			return isTop ? rect.top : rect.bottom;
		}
	}

	public static String getSaveImageNameFromUrl(String url) {
		if (url == null) {
			return null;
		} else {
			// Keeps everything after the last "/", query string included. A url with no "/" is
			// returned whole, because lastIndexOf gives -1 and the cut starts at 0.
			int index = url.lastIndexOf("/");
			String name = url.substring(index + 1);
			return name;
		}
	}

	public static boolean isMepoImageAlreadySaved(String orignUrl) {
		// Starts as true, so a null url is reported as already saved.
		boolean exist = true;
		String fileName = getSaveImageNameFromUrl(orignUrl);
		if (fileName != null) {
			// The file must exist under SDPATH_WEZEIT and be a regular file; a directory of that
			// name gives false.
			File file = new File(Constants.SDPATH_WEZEIT + "/" + fileName);
			exist = file != null && file.exists() && file.isFile();
		}
		return exist;
	}

	/**
	 * A null url returns null, since orignUrl is what comes back.
	 */
	public static String getImageSavePathByUrl(String orignUrl) {
		String fileName = getSaveImageNameFromUrl(orignUrl);
		if (fileName != null) {
			return Constants.SDPATH_WEZEIT + "/" + fileName;
		} else {
			return orignUrl;
		}
	}

	/** Whether the picture of this url was already saved by DownloadService. */
	public static boolean isDownloaded(String url) {
		return isMepoImageAlreadySaved(url);
	}

	/** Where DownloadService saves the picture of this url. */
	public static String getDownloadPath(String url) {
		return getImageSavePathByUrl(url);
	}

	/**
	 * Compares every pair of distinct positions by trimmed name. For example, "a" and " a " count
	 * as the same. A null name throws inside the try, which is caught, so the result is false.
	 */
	public static boolean hasSameTag(List<Tag> tagList) {
		boolean flag = false;
		if (tagList != null) {
			try {
				int size = tagList.size();
				Tag tag = null;
				Tag temp = null;
				for (int i = 0; i < size; i++) {
					tag = tagList.get(i);
					if (tag != null) {
						for (int j = 0; j < size; j++) {
							if (i != j) {
								temp = tagList.get(j);
								if (temp != null) {
									if (tag.getName().trim()
											.equals(temp.getName().trim())) {
										return true;
									}
								}
							}
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return flag;
	}

	/**
	 * 删除pos之前从上一个空格到pos之间的字符
	 */
	public static String removeStrFromIndex2SpacePos(String str, int pos) {
		if (str != null) {
			char[] charArr = str.toCharArray();
			int size = charArr.length;

			if (pos - 2 < size) {
				int target = 0;
				String temp = null;

				for (int i = pos - 2; i >= 0; i--) {
					temp = String.valueOf(charArr[i]);
					if (" ".equals(temp)) {
						target = i;
						break;
					}
				}

				DebugUtils.d("str3 target: " + target);

				String before = "";
				if (target >= 0) {
					before = str.substring(0, target);
				}

				String after = "";
				if (pos < size) {
					after = str.substring(pos);
				}

				DebugUtils.d("str3 before: " + before);
				DebugUtils.d("str3 after: " + after);

				// An empty prefix means nothing is kept before the word, so no joining space is
				// added in front.
				if (before.length() < 1) {
					str = after;
				} else {
					str = before + " " + after;
				}
				return str;
			}
		}
		return str;
	}

	/**
	 * 截取pos前后的数据，pos之后最多20条，总共最多约40条
	 * 
	 * @param dataList
	 * @param pos
	 * @return
	 */
	public static ArrayList<Pager> convertMepoTransformData(
			ArrayList<Pager> dataList, int pos) {
		ArrayList<Pager> resultDataList = null;
		if (dataList != null && pos < dataList.size() && pos >= 0) {
			int size = dataList.size();

			int expectedSize = 40;

			int backSize = size - pos - 1;
			int backExpectedSize;
			if (backSize < 20) {
				backExpectedSize = backSize;
			} else {
				backExpectedSize = 20;
			}

			int frontExpectedSize = expectedSize - backExpectedSize;

			resultDataList = new ArrayList<>();
			int frontEndPos = pos - frontExpectedSize;
			frontEndPos = frontEndPos < 0 ? 0 : frontEndPos;

			for (int j = frontEndPos; j < pos; j++) {
				if (j < size) {
					resultDataList.add(dataList.get(j));
				}
			}

			for (int i = pos; i <= pos + backExpectedSize; i++) {
				if (i < size) {
					resultDataList.add(dataList.get(i));
				}
			}
			DebugUtils.d("pager2 frontExpectedSize: " + frontExpectedSize);
			DebugUtils.d("pager2 frontEndPos: " + frontEndPos);
			DebugUtils.d("pager2 resultDataList.size(): "
					+ resultDataList.size());
		} else {
			resultDataList = dataList;
		}
		return resultDataList;
	}

	/**
	 * One UrlSize per non-null pager, built from its thumbnail. A null or empty list gives an
	 * empty list.
	 */
	public static ArrayList<UrlSize> convertPager2UrlEntityList(
			ArrayList<Pager> dataList) {
		ArrayList<UrlSize> resultList = new ArrayList<>();
		if (dataList != null && !dataList.isEmpty()) {
			for (Pager data : dataList) {
				if (data != null) {
					UrlSize urlSize = new UrlSize(data.getThumbnail());
					resultList.add(urlSize);
				}
			}
		}
		return resultList;
	}

	/**
	 * Not found gives 0, not -1, so a miss cannot be told apart from a match at the first
	 * position. A non-numeric id throws.
	 */
	public static int findMepoIndexById(ArrayList<Pager> dataList, int id) {
		if (dataList != null) {
			DebugUtils.d("pager2 here id: " + id);
			int size = dataList.size();
			for (int i = 0; i < size; i++) {
				Pager data = dataList.get(i);
				if (data != null) {
					if (id == Integer.valueOf(data.getId())) {
						return i;
					}
				}
			}
			return 0;
		}
		return 0;
	}

	/**
	 * 判断该url是否为站内url
	 * 
	 * @param url
	 * @return
	 */
	public static boolean isWezeitUrl(String url) {
		// Prefix match against two fixed http site roots. An https address, or any other host,
		// gives false.
		return !TextUtils.isEmpty(url)
				&& (url.startsWith("http://www.app-site.example/") || url
						.startsWith("http://test.app-site.example/"));
	}

	/**
	 * find runs to the end, so the last match's first group wins. No match leaves "-1", and a
	 * digit run too large for int fails parsing, which also gives -1.
	 */
	private static int findIdByRegularMatch(String source, String rule) {
		Pattern pattern = Pattern.compile(rule);
		Matcher matcher = pattern.matcher(source);

		String value = "-1";
		try {
			while (matcher.find()) {
				value = matcher.group(1);
			}
		} catch (ArrayIndexOutOfBoundsException e) {
			e.printStackTrace();
		}
		DebugUtils.d("mat2 findIdByRegularMatch value: " + value);

		int id;
		try {
			id = Integer.valueOf(value);
		} catch (NumberFormatException e) {
			e.printStackTrace();
			id = -1;
		}
		return id;
	}

	/**
	 * Tries the "/wap/<digits>.html" form first and "?p=<digits>" second. For example,
	 * ".../wap/123.html" gives 123 and "...?p=45" gives 45. An empty url gives 0 rather than -1.
	 */
	public static int getPagerIdByUrl(String url) {
		DebugUtils.d("mat2 url: " + url);

		if (TextUtils.isEmpty(url)) {
			return 0;
		} else {
			String newRule = "\\/wap\\/([0-9]+)\\.html";
			int id = findIdByRegularMatch(url, newRule);

			if (id == -1) {
				String oldRule = "\\?p=([0-9]+)";
				id = findIdByRegularMatch(url, oldRule);
			}

			DebugUtils.d("mat2 getPagerIdByUrl id: " + id);
			return id;
		}
	}

	/**
	 * 获取url中的跳转类型参数 wezeit_jump，默认为1
	 * 
	 * @param url
	 * @return
	 */
	public static String getJumpTypeInUrl(String url) {
		DebugUtils.d("mat2 url: " + url);

		if (TextUtils.isEmpty(url)) {
			return "1";
		} else {
			String value = "1";
			// Takes a single digit after "wezeit_jump=", so "=23" yields "2". The last occurrence
			// wins, and no occurrence keeps "1".
			Pattern pattern = Pattern.compile("wezeit\\_jump\\=([0-9]{1})");
			Matcher matcher = pattern.matcher(url);

			try {
				while (matcher.find()) {
					value = matcher.group(1);
				}
			} catch (ArrayIndexOutOfBoundsException e) {
				e.printStackTrace();
				value = "1";
			}
			DebugUtils.d("mat2 value: " + value);
			return value;
		}
	}

	/**
	 * 获取当前屏幕模式，0高密度，1中密度，2低密度
	 * 
	 * @param context
	 * @return
	 */
	public static int getDpiMode(Context context) {
		DisplayMetrics mDisplayMetrics = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay()
				.getMetrics(mDisplayMetrics);
		int mScreenWidth = mDisplayMetrics.widthPixels;

		int mode = 0;
		if (mScreenWidth < 720) {
			mode = 2;
		} else if (mScreenWidth < 1080) {
			mode = 1;
		} else {
			mode = 0;
		}
		return mode;
	}

	public static String getMoodTicketTextByCount(String count) {
		return count + " 票";
	}

	/**
	 * 将json解析为Discovery实体
	 * 
	 * @param str
	 * @return
	 */
	public static ArrayList<Discovery> convertStr2DiscoveryData(String str) {
		ArrayList<Discovery> dataList = null;
		Gson gson;
		Type type = new TypeToken<ArrayList<Discovery>>() {
		}.getType();
		try {
			gson = new Gson();
			dataList = gson.fromJson(str, type);
		} catch (Exception e) {
			DebugUtils.d("init2 getFirstPanData gson convert error");
			e.printStackTrace();
			dataList = new ArrayList<Discovery>();
		}
		return dataList;
	}

	/**
	 * json 转换为 Pager实体
	 * 
	 * @param str
	 * @return
	 */
	public static ArrayList<Pager> convertStr2PagerListData(String str) {
		ArrayList<Pager> dataList = null;
		Gson gson;
		Type type = new TypeToken<ArrayList<Pager>>() {
		}.getType();
		try {
			gson = new Gson();
			dataList = gson.fromJson(str, type);
		} catch (Exception e) {
			DebugUtils.d("init2 getFirstPanData gson convert error");
			e.printStackTrace();
			dataList = new ArrayList<Pager>();
		}
		return dataList;
	}

	/**
	 * json 转换为 QuizResult实体
	 * 
	 * @param str
	 * @return
	 */
	public static QuizResult convertStr2QuizResultData(String str) {
		QuizResult data = null;
		Gson gson;
		Type type = new TypeToken<QuizResult>() {
		}.getType();
		try {
			gson = new Gson();
			data = gson.fromJson(str, type);
		} catch (Exception e) {
			DebugUtils.d("init2 getFirstPanData gson convert error");
			e.printStackTrace();
		}
		return data;
	}

	/**
	 * Same list pattern as convertStr2PagerListData.
	 */
	public static ArrayList<Message> convertStr2MessageListData(String str) {
		ArrayList<Message> dataList = null;
		Gson gson;
		Type type = new TypeToken<ArrayList<Message>>() {
		}.getType();
		try {
			gson = new Gson();
			dataList = gson.fromJson(str, type);
		} catch (Exception e) {
			DebugUtils.d("init2 getFirstPanData gson convert error");
			e.printStackTrace();
			dataList = new ArrayList<Message>();
		}
		return dataList;
	}

	/**
	 * Same list pattern as convertStr2PagerListData.
	 */
	public static ArrayList<MyComment> convertStr2MyCommentListData(String str) {
		ArrayList<MyComment> dataList = null;
		Gson gson;
		Type type = new TypeToken<ArrayList<MyComment>>() {
		}.getType();
		try {
			gson = new Gson();
			dataList = gson.fromJson(str, type);
		} catch (Exception e) {
			DebugUtils.d("init2 getFirstPanData gson convert error");
			e.printStackTrace();
			dataList = new ArrayList<MyComment>();
		}
		return dataList;
	}

	/**
	 * Same single-object pattern as convertStr2QuizResultData.
	 */
	public static AdConfig convertStr2AdConfigData(String str) {
		AdConfig data = null;
		Gson gson;
		Type type = new TypeToken<AdConfig>() {
		}.getType();
		try {
			gson = new Gson();
			data = gson.fromJson(str, type);
		} catch (Exception e) {
			DebugUtils.d("init2 getFirstPanData gson convert error");
			e.printStackTrace();
		}
		return data;
	}

	public static String getMepoSizeUrlJson(ArrayList<UrlSize> dataList) {
		// A null list gives "" instead of serialised JSON.
		return dataList == null ? "" : CommonUtils.convertObj2Str(dataList);
	}

	public static Bitmap getHeaderBitmap() {
		// BitmapFactory.decodeFile returns null when the file is missing or cannot be decoded.
		Bitmap bitmap = BitmapFactory.decodeFile(Constants.HEADER_ICON_FILE);
		return bitmap;
	}

	public static String getHeaderPath() {
		return Constants.HEADER_ICON_FILE;
	}

	/**
	 * Both bounds are epoch seconds, and the current time must lie strictly between them. For
	 * example, start "100", end "200" and now 150 give true. A value that fails to parse stays 0,
	 * so a bad end makes the result false.
	 */
	public static boolean isCurTimeValid(String startTime, String endTime) {
		long start = 0;
		long end = 0;
		try {
			start = Integer.valueOf(startTime);
			end = Integer.valueOf(endTime);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}

		long curTime = System.currentTimeMillis() / 1000;
		DebugUtils.d("download2 curTime: " + curTime + " startTime: "
				+ startTime + " endTime: " + endTime);
		DebugUtils.d("download2 curTime: " + curTime + " start: " + start
				+ " end: " + end);
		return curTime > start && curTime < end;
	}

	/**
	 * Null, empty and non-numeric text all give -1, the same as the text "-1" itself.
	 */
	public static int convertStrToInt(String str) {
		int value = -1;
		if (!TextUtils.isEmpty(str)) {
			try {
				value = Integer.valueOf(str);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
		return value;
	}

	/**
	 * Unlike the other list parsers, a parse error here gives null, not an empty list.
	 */
	public static ArrayList<UrlSize> convertStr2UrlSizeListData(String str) {
		ArrayList<UrlSize> data = null;
		Gson gson;
		Type type = new TypeToken<ArrayList<UrlSize>>() {
		}.getType();
		try {
			gson = new Gson();
			data = gson.fromJson(str, type);
		} catch (Exception e) {
			DebugUtils.d("init2 getFirstPanData gson convert error");
			e.printStackTrace();
		}
		return data;
	}

	/**
	 * The text is parsed as an array and only its first card is returned. An empty array or a
	 * parse error gives null.
	 */
	public static InviteCard convertStr2InviteCardData(String str) {
		ArrayList<InviteCard> dataList = null;
		Gson gson;
		Type type = new TypeToken<ArrayList<InviteCard>>() {
		}.getType();
		try {
			gson = new Gson();
			dataList = gson.fromJson(str, type);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return dataList == null || dataList.size() <= 0 ? null : dataList.get(0);
	}
	
	/**
	 * Same single-object pattern as convertStr2QuizResultData.
	 */
	public static AppConfig convertStr2AppConfigData(String str) {
		AppConfig data = null;
		Gson gson;
		Type type = new TypeToken<AppConfig>() {
		}.getType();
		try {
			gson = new Gson();
			data = gson.fromJson(str, type);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return data;
	}

	/**
	 * Parses an array and takes its first vote. Each option is then stamped with postid and the
	 * vote's q_index, so an option carries the post and question it belongs to when it is handled
	 * on its own.
	 */
	public static Vote convertStr2VoteData(String str, String postid) {
		ArrayList<Vote> dataList = null;
		Gson gson;
		Type type = new TypeToken<ArrayList<Vote>>() {
		}.getType();
		try {
			gson = new Gson();
			dataList = gson.fromJson(str, type);

		} catch (Exception e) {
			e.printStackTrace();
		}

		Vote vote = dataList != null && dataList.size() > 0 ? dataList.get(0)
				: null;
		if (vote != null) {
			if (vote.getAnswer() != null && vote.getAnswer().size() >= 1) {
				for (VoteOption option : vote.getAnswer()) {
					option.setPostId(postid);
					option.setQ_index(vote.getQ_index());
				}

				vote = dataList.get(0);
			}
		}

		return vote;
	}

	/**
	 * Reads "show_big" from the first element of a JSON array; only "1" counts as big. Invalid
	 * JSON, an empty array or a missing key gives false.
	 */
	public static boolean isExtenalLinkBig(String json) {
		boolean isBig = false;
		if (json != null) {
			JSONArray jsonArr = null;
			try {
				jsonArr = new JSONArray(json);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (jsonArr != null && jsonArr.length() >= 1) {
				String value = "0";
				try {
					value = jsonArr.getJSONObject(0).getString("show_big");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				DebugUtils.d("home2 extenal value: " + value);
				isBig = "1".equals(value);
			}
		}
		return isBig;
	}

	public static boolean showFooter(Pager data) {
		// A null Pager throws here. The String overload is true only for "2".
		return showFooter(data.getWezeit_jump());
	}

	public static boolean showFooter(String str) {
		DebugUtils.d("news2 showFooter showDetail: " + str);
		return "2".equals(str);
	}

	/**
	 * True for any positive integer; non-numeric text gives -1 and so false.
	 */
	public static boolean isCanShowArticleDetail(String str) {
		int value = convertStrToInt(str);
		return value > 0;
	}

	/**
	 * Copies each option's count in list order; the list and its options must be non-null.
	 */
	public static int[] getVoteSourceRatioResult(
			ArrayList<VoteOption> voteList) {
		int size = voteList.size();
		int[] ratioArr = new int[size];
		for (int i = 0; i < size; i++) {
			VoteOption vote = voteList.get(i);
			ratioArr[i] = vote.getCount();
		}
		return ratioArr;
	}

	public static String[] getVoteNameArr(ArrayList<VoteOption> voteList) {
		int size = voteList.size();
		String[] nameArr = new String[size];
		for (int i = 0; i < size; i++) {
			VoteOption vote = voteList.get(i);
			nameArr[i] = vote.getText();
		}
		return nameArr;
	}

	/**
	 * Adds one to each option whose text equals the selected one, changing the option objects
	 * themselves. A second call on the same list adds another vote.
	 */
	public static int[] getVoteRatioResult(ArrayList<VoteOption> voteList,
			VoteOption selectedVote) {
		int size = voteList.size();
		int[] ratioArr = new int[size];
		for (int i = 0; i < size; i++) {
			VoteOption vote = voteList.get(i);
			if (vote.getText().equals(selectedVote.getText())) {
				vote.setCount(vote.getCount() + 1);
			}
			ratioArr[i] = vote.getCount();
		}
		return ratioArr;
	}

	/**
	 * 返回固定的缓存数据列表
	 * 
	 * @return
	 */
	public static ArrayList<Pager> getTempCachePagerList() {
		ArrayList<Pager> dataList = new ArrayList<Pager>();
		Pager d1 = new Pager();
		d1.setAuthor("admin");
		d1.setShare("http://www.app-site.example/wap/287651.html");
		d1.setTitle("8 个关于丁丁的真相！生物老师自己都不知道！");
		d1.setHtml5("http://www.app-site.example/wap/287651.html");
		d1.setModel("6");
		d1.setThumbnail("http://static.app-site.example/wp-content/uploads/Picture/2015-08-17/55d1690e17e63.jpg");
		dataList.add(d1);

		Pager d2 = new Pager();
		d2.setAuthor("admin");
		d2.setShare("http://www.app-site.example/wap/287725.html");
		d2.setTitle("出轨遭女友疯狂报复，火烧丁丁是怎样惨痛的体验？");
		d2.setHtml5("http://www.app-site.example/wap/287725.html");
		d2.setThumbnail("http://static.app-site.example/wp-content/uploads/Picture/2015-08-18/55d2aa9fcc092.jpg");
		d2.setModel("6");
		dataList.add(d2);

		Pager d3 = new Pager();
		d3.setAuthor("admin");
		d3.setShare("http://www.app-site.example/wap/287757.html");
		d3.setTitle("天津下小雨了，地面好多白色泡沫");
		d3.setHtml5("http://www.app-site.example/wap/287757.html");
		d3.setThumbnail("http://static.app-site.example/wp-content/uploads/Picture/2015-08-18/55d2d6f27350a.jpg");
		d3.setModel("6");
		d3.setMore("1");
		dataList.add(d3);

		Pager d4 = new Pager();
		d4.setAuthor("admin");
		d4.setShare("http://www.app-site.example/wap/287766.html");
		d4.setTitle("在京都你可以去吃这一家法式餐厅");
		d4.setHtml5("http://www.app-site.example/wap/287766.html");
		d4.setThumbnail("http://static.app-site.example/wp-content/uploads/Picture/2015-08-18/55d2df31a2187.jpg");
		d4.setModel("1");
		d4.setMore("1");
		dataList.add(d4);

		Pager d5 = new Pager();
		d5.setAuthor("admin");
		d5.setShare("http://www.app-site.example/wap/287637.html");
		d5.setTitle("为什么要疼爱水瓶座？");
		d5.setHtml5("http://www.app-site.example/wap/287637.html");
		d5.setThumbnail("http://static.app-site.example/wp-content/uploads/Picture/2015-08-17/55d15caccf241.jpg");
		d5.setModel("1");
		d5.setMore("1");
		dataList.add(d5);

		Pager d6 = new Pager();
		d6.setAuthor("admin");
		d6.setShare("http://www.app-site.example/wap/287759.html");
		d6.setTitle("这是一个会让你一直张大嘴巴合不拢嘴看完的视频");
		d6.setHtml5("http://www.app-site.example/wap/287759.html");
		d6.setThumbnail("http://static.app-site.example/wp-content/uploads/Picture/2015-08-18/55d2d8176b695.jpg");
		d6.setModel("1");
		d6.setMore("1");
		dataList.add(d6);

		return dataList;
	}

	public static SimpleIdRecord getSimpleRecord(String idStr) {
		SimpleIdRecord record = new SimpleIdRecord();
		// The id goes through convertStrToInt, so a non-numeric id is stored as -1.
		int id = convertStrToInt(idStr);
		record.setPostId(id);
		return record;
	}
	
	public static SimpleIdLikedRecord getSimpleLikedRecord(String idStr) {
		SimpleIdLikedRecord record = new SimpleIdLikedRecord();
		int id = convertStrToInt(idStr);
		record.setPostId(id);
		return record;
	}
	
	public static SimpleLikedNumRecord getLikedNumRecord(String idStr, int zannum) {
		SimpleLikedNumRecord record = new SimpleLikedNumRecord();
		int id = convertStrToInt(idStr);
		record.setPostId(id);
		record.setNum(zannum);
		return record;
	}
	
	public static UupLikedRecord getUupZanCaiRecord(String id, String red) {
		UupLikedRecord record = new UupLikedRecord();
		record.setCard_id(id);
		record.setRed(red);
		return record;
	}

	/**
	 * True only for model codes "14", "10" and "100".
	 */
	public static boolean shouldLoadLinkUrlByModel(String model) {
		return "14".equals(model) || "10".equals(model) || "100".equals(model);
	}

	/**
	 * True only for message types "4", "5" and "2".
	 */
	public static boolean isLikeMsg(String type) {
		return "4".equals(type) || "5".equals(type) || "2".equals(type);
	}

	/**
	 * For "good" or "bad", any earlier good or bad vote already counts as over the limit. Other
	 * moods allow up to 4 votes each, so the fifth is refused. An unknown type or a null record
	 * gives false.
	 */
	public static boolean isMoodOverMax(ZanCaiRecord record, String type) {
		boolean result = false;
		if (record != null) {
			int count = 0;
			if ("good".equals(type) || "bad".equals(type)) {
				if (record.getZanCount() > 0 || record.getCaiCount() > 0) {
					return true;
				}
			} else {
				if ("ha".equals(type)) {
					count = record.getHaCount();
				} else if ("dian".equals(type)) {
					count = record.getDianCount();
				} else if ("yes".equals(type)) {
					count = record.getYesCount();
				} else if ("meng".equals(type)) {
					count = record.getMengCount();
				} else if ("cao".equals(type)) {
					count = record.getCaoCount();
				}
				
				if (count >= 5) {
					return true;
				}
			}
		}
		return result;
	}

	/**
	 * addCount is added to the counter named by type; an unknown type changes nothing.
	 */
	public static void updateZanCaiRecord(ZanCaiRecord record, String type,
			int addCount) {
		if (record != null) {
			if ("ha".equals(type)) {
				record.setHaCount(record.getHaCount() + addCount);
			} else if ("dian".equals(type)) {
				record.setDianCount(record.getDianCount() + addCount);
			} else if ("yes".equals(type)) {
				record.setYesCount(record.getYesCount() + addCount);
			} else if ("meng".equals(type)) {
				record.setMengCount(record.getMengCount() + addCount);
			} else if ("cao".equals(type)) {
				record.setCaoCount(record.getCaoCount() + addCount);
			} else if ("good".equals(type)) {
				record.setZanCount(record.getZanCount() + addCount);
			} else if ("bad".equals(type)) {
				record.setCaiCount(record.getCaiCount() + addCount);
			}
		}
	}

	/**
	 * The count goes up first and handleEmotionRate runs afterwards, so the rates already include
	 * the new vote.
	 */
	public static void updateMoodCountWhenClick(MoodCommentInfo mood,
			String type) {
		updateMoodCountByAddOne(mood, type);
		handleEmotionRate(mood);
	}

	private static void updateMoodCountByAddOne(MoodCommentInfo mood,
			String type) {
		if (mood != null) {
			if ("ha".equals(type)) {
				mood.setHa(convertStr2AddOneValue(mood.getHa()));
			} else if ("dian".equals(type)) {
				mood.setDian(convertStr2AddOneValue(mood.getDian()));
			} else if ("yes".equals(type)) {
				mood.setYes(convertStr2AddOneValue(mood.getYes()));
			} else if ("meng".equals(type)) {
				mood.setMeng(convertStr2AddOneValue(mood.getMeng()));
			} else if ("cao".equals(type)) {
				mood.setCao(convertStr2AddOneValue(mood.getCao()));
			} else if ("good".equals(type)) {
				mood.setGood(convertStr2AddOneValue(mood.getGood()));
			} else if ("bad".equals(type)) {
				mood.setBad(convertStr2AddOneValue(mood.getBad()));
			}
		}
	}

	/**
	 * Non-numeric or null text parses to -1, so it becomes "0". For example, "7" gives "8".
	 */
	private static String convertStr2AddOneValue(String num) {
		return convertStrToInt(num) + 1 + "";
	}

	public static void updateZanCaiRecordByOne(String type,
			ZanCaiRecord record) {
		if (record != null) {
			updateZanCaiRecord(record, type, 1);
		}
	}

	/**
	 * Unknown types give "0". The mood must be non-null.
	 */
	public static String getTicketByType(MoodCommentInfo mood, String type) {
		String ticket = "0";
		if ("ha".equals(type)) {
			ticket = mood.getHa();
		} else if ("dian".equals(type)) {
			ticket = mood.getDian();
		} else if ("yes".equals(type)) {
			ticket = mood.getYes();
		} else if ("meng".equals(type)) {
			ticket = mood.getMeng();
		} else if ("cao".equals(type)) {
			ticket = mood.getCao();
		} else if ("good".equals(type)) {
			ticket = mood.getGood();
		} else if ("bad".equals(type)) {
			ticket = mood.getBad();
		}
		return ticket;
	}

	/**
	 * "dian" reads the wow rate, "good" the heart rate and "bad" the break-heart rate, matching
	 * the setters in handleEmotionRate. Unknown types give 0.
	 */
	public static int getTicketRateByType(MoodCommentInfo mood, String type) {
		int rate = 0;
		if ("ha".equals(type)) {
			rate = mood.getHaRate();
		} else if ("dian".equals(type)) {
			rate = mood.getWowRate();
		} else if ("yes".equals(type)) {
			rate = mood.getYesRate();
		} else if ("meng".equals(type)) {
			rate = mood.getMengRate();
		} else if ("cao".equals(type)) {
			rate = mood.getCaoRate();
		} else if ("good".equals(type)) {
			rate = mood.getHeartRate();
		} else if ("bad".equals(type)) {
			rate = mood.getBreakHeartRate();
		}
		return rate;
	}

	public static String getLastRefreshTimeNotice(Context context, String type) {
		long lastTime = SettingManager.getLastRefreshTime(context, type);
		// Elapsed whole minutes since the stored time, which is read in milliseconds.
		int minute = (int) ((System.currentTimeMillis() - lastTime) / (60 * 1000));

		DebugUtils.d("fresh2 getLastRefreshTimeNotice minute: " + minute
				+ " lastTime: " + lastTime);

		String s = "";
		// One minute or less, or a stored time below 1000 ms, shows the "just now" text. Otherwise
		// minutes are shown up to 59, then whole hours up to 23, then a formatted date. For
		// example, 90 minutes gives "1小时前更新".
		if (minute <= 1 || lastTime < 1000) {
			s = "刚刚更新";
		} else {
			if (minute < 60) {
				s = minute + "分钟前更新";
			} else {
				int hour = minute / 60;
				if (hour < 24) {
					s = hour + "小时前更新";
				} else {
					s = getRefreshTimeByFormat(context, lastTime);
				}
			}
		}
		return s;
	}

	public static String getRefreshTimeByFormat(Context context, long time) {
		String label = "";
		try {
			// Abbreviated date and time in the device locale. Any exception leaves "".
			label = DateUtils.formatDateTime(context, time,
					DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_TIME
							| DateUtils.FORMAT_SHOW_DATE);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return label;
	}

	/**
	 * A null data throws; the id and title are sent as strings.
	 */
	public static HashMap<String, String> getAnalyzeMap(Pager data,
			String deviceId) {
		HashMap<String, String> map = new HashMap<>();
		map.put("postid", data.getId());
		map.put("title", data.getTitle());
		map.put("device_id", deviceId);
		return map;
	}

	public static int getCommentCount(Pager data) {
		// A null pager gives 0, but a non-numeric comment count gives -1.
		return data == null ? 0 : convertStrToInt(data.getComment());
	}

	/**
	 * 获取数据最后一个Id，以及对应的create_time；index为1时返回{"0", "0"}
	 *
	 * @param dataList
	 * @param index
	 * @return
	 */
	public static String[] getLastDataIdAndTime(ArrayList<Pager> dataList,
			int index) {
		String[] idTimeArr = { "0", "0" };
		if (index == 1 || dataList == null || dataList.size() < 1) {
			return idTimeArr;
		}

		int count = dataList.size();
		Pager data = dataList.get(count - 1);
		// A null last element leaves both entries as "0".
		if (data != null) {
			idTimeArr[0] = data.getId();
			idTimeArr[1] = data.getCreate_time();
		}
		return idTimeArr;
	}

	public static String getLastDiscoveryDataId(ArrayList<Discovery> dataList) {
		String id;
		if (dataList != null && dataList.size() >= 1) {
			int size = dataList.size();
			// Takes the uid, not an id, of the last element; an empty or null list gives "0".
			id = dataList.get(size - 1).getUid();
		} else {
			id = "0";
		}
		return id;
	}

	/**
	 * 返回一个集合中，最后一个元素的id
	 * 
	 * @param dataList
	 * @return
	 */
	public static String getLastPagerDataId(ArrayList<Pager> dataList) {
		String id;
		if (dataList != null && dataList.size() >= 1) {
			int size = dataList.size();
			// A null last element throws here.
			id = dataList.get(size - 1).getId();
		} else {
			id = "0";
		}
		return id;
	}

	public static String getTimeInMd5() {
		// Current time in whole seconds since the epoch, as text.
		return System.currentTimeMillis() / 1000 + "";
	}

	public static String getWebviewLoadUrl(Pager data, boolean isHideVideo,
			boolean isTranscoding) {
		if (data == null) {
			return "";
		} else {
			String url;
			// isTranscoding picks the html5 address; otherwise the post's link url is used.
			if (isTranscoding) {
				url = data.getHtml5();
			} else {
				url = data.getLink_url();
			}

			// Models "14", "100" and "11" keep their address as is. Every other model gets the
			// hide-video flag added through WezeitAPI, "1" when hiding and "0" when not.
			if (!"14".equals(data.getModel()) && !"100".equals(data.getModel())
					&& !"11".equals(data.getModel())) {
				if (isHideVideo) {
					url = WezeitAPI.addParams2WezeitUrl(url, "1");
				} else {
					url = WezeitAPI.addParams2WezeitUrl(url, "0");
				}
			}

			return url;
		}
	}

	/**
	 * 该方法在原生转码和外链中随意切换，默认加载转码的url
	 * 
	 * @param data
	 * @param isHideVideo
	 * @return
	 */
	public static String getWebviewDefaultUrl(Pager data, boolean isHideVideo) {
		if (data == null) {
			return "";
		} else {
			// These five models load the link url and the rest load html5. Models "10" and "16"
			// still get the video flag added, because getWebviewLoadUrl exempts only "14", "100"
			// and "11".
			if ("14".equals(data.getModel()) || "100".equals(data.getModel())
					|| "10".equals(data.getModel())
					|| "11".equals(data.getModel())
					|| "16".equals(data.getModel())) {
				return getWebviewLoadUrl(data, isHideVideo, false);
			} else {
				return getWebviewLoadUrl(data, isHideVideo, true);
			}
		}
	}

	public static String getCheckWezeitArtileUrl(Pager data) {
		if (data == null) {
			return "";
		} else {
			// Same model split as getWebviewDefaultUrl, but the address is returned with no flag
			// added.
			if ("14".equals(data.getModel()) || "100".equals(data.getModel())
					|| "10".equals(data.getModel())
					|| "11".equals(data.getModel())
					|| "16".equals(data.getModel())) {
				return data.getLink_url();
			} else {
				return data.getHtml5();
			}
		}
	}

	/**
	 * True only when both the html5 address and the link url are non-empty.
	 */
	public static boolean checkShowTranscodingFunction(Pager data) {
		if (data == null
				|| TextUtils.isEmpty(data.getHtml5())
				|| TextUtils.isEmpty(data.getLink_url())) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * 移除targetList中已经存在的source中的数据
	 * 
	 * @param sourceList
	 * @param targetList
	 */
	public static void removeSamePager(ArrayList<Pager> sourceList,
			ArrayList<Pager> targetList) {
		// Membership uses List.indexOf and so Pager.equals. targetList is rebuilt in place with
		// its order kept, and an empty source or target leaves it unchanged.
		if (sourceList != null && !sourceList.isEmpty() && targetList != null
				&& !targetList.isEmpty()) {
			ArrayList<Pager> tempList = new ArrayList<>();
			for (Pager data : targetList) {
				if (sourceList.indexOf(data) == -1) {
					tempList.add(data);
				}
			}
			targetList.clear();
			targetList.addAll(tempList);
		}
	}

	/**
	 * The big image comes first, then each entry of the image list. Image entries are not checked
	 * for empty strings, and a null card gives null.
	 */
	public static ArrayList<UrlSize> getUrlListFromInviteCard(InviteCard data) {
		ArrayList<UrlSize> urlList;
		if (data == null) {
			urlList = null;
		} else {
			urlList = new ArrayList<>();
			if (!TextUtils.isEmpty(data.getBig_image())) {
				UrlSize urlSize = new UrlSize(data.getBig_image());
				urlList.add(urlSize);
			}

			if (data.getImages() != null) {
				for (String url : data.getImages()) {
					UrlSize urlSize = new UrlSize(url);
					urlList.add(urlSize);
				}
			}
		}
		return urlList;
	}

	/**
	 * Empty strings are skipped; a null or empty input list gives null rather than an empty list.
	 */
	public static ArrayList<UrlSize> convertUrlList2UrlSizeList(
			ArrayList<String> dataList) {
		ArrayList<UrlSize> resultList;
		if (dataList != null && !dataList.isEmpty()) {
			resultList = new ArrayList<>();
			for (String str : dataList) {
				if (!TextUtils.isEmpty(str)) {
					UrlSize urlSize = new UrlSize(str);
					resultList.add(urlSize);
				}
			}
		} else {
			resultList = null;
		}

		return resultList;
	}

	public static ArrayList<UrlSize> convertJsonArr2UrlSizeList(String json) {
		ArrayList<String> strList = CommonUtils.convertStrArr2List(json);
		return convertUrlList2UrlSizeList(strList);
	}

	/**
	 * True only for models "14" and "100"; isTitleBarFixed also accepts "13".
	 */
	public static boolean isExternalLink(Pager data) {
		return data != null
				&& ("14".equals(data.getModel()) || "100".equals(data.getModel()));
	}

	public static boolean isTitleBarFixed(Pager data) {
		return data != null
				&& (AppUtils.isExternalLink(data) || "13".equals(data
						.getModel()));
	}

	/**
	 * Gives the first option's share in percent and puts the rest on the other side. For example,
	 * [3, 1] gives 0.75, so [75, 25]. All zeros keep the sum at 1 and give [0, 100]. An empty
	 * array throws.
	 */
	public static int[] getVoteRatioResult(int[] progressArr) {
		int size = progressArr.length;
		float[] ratioArr = new float[size];
		int sum = getProgressSum(progressArr);
		sum = sum < 1 ? 1 : sum;
		for (int i = 0; i < size; i++) {
			ratioArr[i] = progressArr[i] * 1.0f / sum;
		}

		int left = Math.round(ratioArr[0] * 100);

		int[] result = { left, 100 - left };
		return result;
	}

	private static int getProgressSum(int[] progressArr) {
		int sum = 0;
		if (progressArr != null && progressArr.length >= 1) {
			for (int value : progressArr) {
				sum += value;
			}
		}
		return sum;
	}

	/**
	 * Returns seconds. A null context gives now; a stored value of 0 under key "203" is replaced
	 * by now in milliseconds before the division.
	 */
	public static long getMySubscribeArticleRefreshTime(Context context) {
		long lastTime;
		if (context == null) {
			lastTime = System.currentTimeMillis() / 1000;
		} else {
			lastTime = SettingManager.getLastRefreshTime(context, "203");
			if (lastTime == 0) {
				lastTime = System.currentTimeMillis();
			}
			lastTime /= 1000;
		}
		return lastTime;
	}

	/**
	 * When discover is "2" the result is 3 if subscribed and 2 if not; a null pager or any other
	 * discover value gives 1.
	 */
	public static int getFollowType(Pager data, boolean isSubscribed) {
		return data != null
				&& String.valueOf(2).equals(data.getDiscover()) ? isSubscribed  ? 3 : 2 : 1;
	}

	/**
	 * 显示和隐藏控件渐变
	 *
	 * @param view
	 * @param time
	 * @param show
	 */
	public static void showViewGently(final View view, final int time,
			final boolean show) {
		// Runs only when the view is not already in the target state: not VISIBLE when showing,
		// VISIBLE when hiding. A view with an animation attached is also skipped.
		if (!((view.getVisibility() != View.VISIBLE) ^ show)) {
			if (view.getAnimation() == null) {
				Animation anim;
				if (show) {
					// Fades from the view's current alpha property. The visibility itself changes
					// only when the animation ends.
					anim = new AlphaAnimation(view.getAlpha(), 1F);
				} else {
					anim = new AlphaAnimation(view.getAlpha(), 0F);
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
						if (show) {
							view.setVisibility(View.VISIBLE);
						} else {
							view.setVisibility(View.GONE);
						}
					}
				});
				anim.setDuration(time);
				view.startAnimation(anim);
			}
		}
	}

	/**
	 * 显示和隐藏控件渐变
	 *
	 * @param view
	 * @param time
	 * @param show
	 */
	public static void showViewGently(final View view, final int time,
			final boolean show, final JustListener.JustaListener listener) {
		// Same state check and fade as the overload above; the listener is called after the
		// visibility has changed.
		if (!((view.getVisibility() != View.VISIBLE) ^ show)) {
			if (view.getAnimation() == null) {
				Animation anim;
				if (show) {
					anim = new AlphaAnimation(view.getAlpha(), 1F);
				} else {
					anim = new AlphaAnimation(view.getAlpha(), 0F);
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
						if (show) {
							view.setVisibility(View.VISIBLE);
						} else {
							view.setVisibility(View.GONE);
						}
						if (listener != null) {
							listener.listen();
						}
					}
				});
				anim.setDuration(time);
				view.startAnimation(anim);
			}
		}
	}

	/**
	 * 显示和隐藏控件渐变
	 *
	 * @param view
	 * @param time
	 * @param delay
	 * @param show
	 */
	public static void showViewGentlyDelay(final View view, final int time,
			int delay, final boolean show,
			final JustListener.JustaListener listener) {
		// The state and animation checks run now, before the delay, so an animation still waiting
		// to start is not seen by a second call.
		if (!((view.getVisibility() != View.VISIBLE) ^ show)) {
			if (view.getAnimation() == null) {
				if (show) {
					delayAnim = new AlphaAnimation(view.getAlpha(), 1F);
				} else {
					delayAnim = new AlphaAnimation(view.getAlpha(), 0F);
				}
				delayAnim.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						if (show) {
							view.setVisibility(View.VISIBLE);
						} else {
							view.setVisibility(View.GONE);
						}
						if (listener != null) {
							listener.listen();
						}
					}
				});
				delayAnim.setDuration(time);
				// Starts the animation after delay ms through JustListener.ListenDelay, reading
				// delayAnim when the delay ends.
				JustListener.ListenDelay.listen(delay, new JustListener.JustaListener() {
					@Override
					public void listen() {
						view.startAnimation(delayAnim);
					}
				});
			}
		}
	}

	// ------------------------------------------------------------------------------------------
	// Members used by the other version's screens (HomeActivity, its columns, the mepo screens),
	// which imported this class as util.AppUtils.

	public static boolean isEmpty(String str) {
		return TextUtils.isEmpty(str);
	}

	public static boolean isEmptyText(String str) {
		// Whitespace-only text counts as empty, unlike isEmpty.
		return str == null || str.trim().length() == 0;
	}

	public static boolean isEmptyList(List<?> list) {
		return list == null || list.isEmpty();
	}

	/** Length in characters, the measure of the login name and password limits. */
	public static int getTextLength(String str) {
		return str == null ? 0 : str.length();
	}

	public static boolean isHttpUrl(String url) {
		return url != null && (url.startsWith("http://") || url.startsWith("https://"));
	}

	public static String getChannel(Context context) {
		return CommonUtils.getChannelName(context);
	}

	public static int getScreenDensity(Context context) {
		// The density in dots per inch, for example 480 on a 3× screen.
		return context.getResources().getDisplayMetrics().densityDpi;
	}

	/**
	 * A short toast of a string resource. Some callers pass raw ids from another build; an id
	 * that is not in this build shows nothing.
	 */
	public static void showToast(Context context, int resId) {
		try {
			// Only Resources.NotFoundException is caught; a null context still throws.
			CommonUtils.showToast(context, context.getResources().getString(resId));
		} catch (Resources.NotFoundException e) {
			DebugUtils.d("toast2 no string for id " + resId);
		}
	}

	public static void showToast(Context context, String msg) {
		CommonUtils.showToast(context, msg);
	}

	public static void showToast(Context context, String msg, int duration) {
		CommonUtils.showToast(context, msg, duration);
	}

	public static void showToastRes(Context context, int resId) {
		showToast(context, resId);
	}

	/** Same as showToast: a message for the user, e.g. that there is no connection. */
	public static void showMessage(Context context, int resId) {
		showToast(context, resId);
	}

	/** Loading dialog whose cancel (back key) goes to the listener. */
	public static LoadingDialog createLoadingDialog(Context context,
			DialogCancelListener listener, int actionType) {
		LoadingDialog dialog = new LoadingDialog(context);
		dialog.setCancelable(true);
		dialog.setCancelListener(listener);
		return dialog;
	}

	/** Two-button dialog (title and message set by the caller) answering to the callback. */
	public static LoadingDialog2 createLoadingDialog(Context context,
			DialogCallback callback) {
		// createLoginDialog and createConfirmDialog build the same LoadingDialog2 as this method.
		return new LoadingDialog2(context, callback);
	}

	public static LoadingDialog2 createLoginDialog(Context context,
			DialogCallback callback) {
		return new LoadingDialog2(context, callback);
	}

	public static LoadingDialog2 createConfirmDialog(Context context,
			DialogCallback callback) {
		return new LoadingDialog2(context, callback);
	}

	/** Login prompt for a visitor; type 0 when it is not tied to one action. */
	public static CommentPopup createLoginDialog(Context context,
			DialogCancelListener listener) {
		return new CommentPopup(context, listener, 0);
	}

	public static CommentPopup createCommentPopup(Context context,
			DialogCancelListener listener, int type) {
		// The third argument goes straight to the CommentPopup constructor, as in
		// createActionDialog.
		return new CommentPopup(context, listener, type);
	}

	public static CommentPopup createActionDialog(Context context,
			DialogCancelListener listener, int status) {
		return new CommentPopup(context, listener, status);
	}

	public static MessageDialog createMessageDialog(Context context) {
		return new MessageDialog(context);
	}

	/**
	 * The pictures the slide screen pages through when one is opened from a grid: the whole list
	 * (the slide screen finds the opened one again by id).
	 */
	public static ArrayList<MyImage> sliceImages(
			List<MyImage> images, int position) {
		// Copies the whole list and ignores position. A null list throws.
		return new ArrayList<MyImage>(images);
	}

	public static ArrayList<MyImage> getSlideImages(
			List<MyImage> images, int position) {
		return sliceImages(images, position);
	}

	/** Index of the picture with this id, 0 when it is not in the list. */
	public static int indexOfImage(List<MyImage> images, int id) {
		// A miss gives 0, the same as a match at the first position.
		if (images != null) {
			for (int i = 0; i < images.size(); i++) {
				if (images.get(i).getId() == id) {
					return i;
				}
			}
		}
		return 0;
	}

	/** Broadcast (inside the app) telling open screens that the signed-in user changed. */
	public static final String ACTION_USER_CHANGED = "com.calvanix.wezeit.action.USER_CHANGED";

	/**
	 * After a login: the local favourite and rating marks (util.ConfigUtils) belonged to the
	 * previous user and are dropped, so the new user starts from the server's state.
	 */
	public static void saveUserState(Context context) {
		ConfigUtils.clearConfig(context);
	}

	/** Sends ACTION_USER_CHANGED to this app's receivers. */
	public static void notifyUserChanged(Context context) {
		Intent intent = new Intent(ACTION_USER_CHANGED);
		// Setting the package limits delivery to receivers in this app.
		intent.setPackage(context.getPackageName());
		context.sendBroadcast(intent);
	}

	// ------------------------------------------------------------------ other version: articles

	private static final String PREF_LOCAL_FAVORITES = "local_favorites";
	private static final String KEY_FAVORITE_ARTICLES = "articles";

	/** The articles favourited on this device, newest first (MyFavoriteActivity). */
	public static ArrayList<Pager> getLocalFavorites(Context context) {
		String json = context.getSharedPreferences(PREF_LOCAL_FAVORITES, Context.MODE_PRIVATE)
				.getString(KEY_FAVORITE_ARTICLES, null);
		ArrayList<Pager> list = null;
		if (json != null) {
			try {
				// Corrupt JSON is logged and treated as an empty list; the bad value stays stored
				// until the next save overwrites it.
				list = new Gson().fromJson(json, new TypeToken<ArrayList<Pager>>() {}.getType());
			} catch (Exception e) {
				DebugUtils.d("favorite2 bad local favourites: " + e);
			}
		}
		return list != null ? list : new ArrayList<Pager>();
	}

	private static void saveLocalFavorites(Context context, List<Pager> list) {
		// commit writes synchronously on the calling thread before returning.
		context.getSharedPreferences(PREF_LOCAL_FAVORITES, Context.MODE_PRIVATE).edit()
				.putString(KEY_FAVORITE_ARTICLES, new Gson().toJson(list)).commit();
	}

	/** Keeps the article among the local favourites, in front; an earlier copy is replaced. */
	public static void addFavorite(Context context, Pager pager) {
		if (pager == null) {
			return;
		}
		ArrayList<Pager> list = getLocalFavorites(context);
		// Walks backwards so removing an element does not shift the ones still to be checked.
		// Every earlier copy with the same article id goes, then the new one is put at index 0.
		for (int i = list.size() - 1; i >= 0; i--) {
			if (list.get(i).getArticle_id() == pager.getArticle_id()) {
				list.remove(i);
			}
		}
		list.add(0, pager);
		saveLocalFavorites(context, list);
	}

	/** Drops the article with this id from the local favourites. */
	public static void removeFavorite(Context context, int articleId) {
		ArrayList<Pager> list = getLocalFavorites(context);
		for (int i = list.size() - 1; i >= 0; i--) {
			if (list.get(i).getArticle_id() == articleId) {
				list.remove(i);
			}
		}
		// The list is written back even when no entry matched.
		saveLocalFavorites(context, list);
	}

	/**
	 * Puts the share of each mood (a to e) and of each rating (up, down) among all votes into the
	 * info's rate fields, in percent, before the mood bars show them.
	 */
	public static void prepareMoodInfo(MoodCommentInfo info) {
		computeRates(info);
	}

	/** The rates of the mood and rating bars, in percent of the votes of their group. */
	public static void computeRates(MoodCommentInfo info) {
		if (info == null) {
			return;
		}
		// Moods a–e share one total and the up/down ratings another, so each group sums to about
		// 100. For example, a = 3 and b = 1 give ha 75 and cao 25. Rounding can leave a group at
		// 99 or 101: three equal counts give 33 each.
		int moods = info.getMood_a_count() + info.getMood_b_count() + info.getMood_c_count()
				+ info.getMood_d_count() + info.getMood_e_count();
		info.setHaRate(percent(info.getMood_a_count(), moods));
		info.setCaoRate(percent(info.getMood_b_count(), moods));
		info.setMengRate(percent(info.getMood_c_count(), moods));
		info.setWowRate(percent(info.getMood_d_count(), moods));
		info.setYesRate(percent(info.getMood_e_count(), moods));
		int ratings = info.getRating_up() + info.getRating_down();
		info.setHeartRate(percent(info.getRating_up(), ratings));
		info.setBreakHeartRate(percent(info.getRating_down(), ratings));
	}

	private static int percent(int part, int total) {
		// A total of 0 or less gives 0, so there is no division by zero. The float division rounds
		// 1 of 3 to 33.
		return total <= 0 ? 0 : Math.round(part * 100f / total);
	}

	/** After the mood bars were updated: logs the counts shown. */
	public static void finishMoodInfo(MoodCommentInfo info) {
		if (info != null) {
			DebugUtils.d("mood2 shown a-e: " + info.getMood_a_count() + "," + info.getMood_b_count() + ","
					+ info.getMood_c_count() + "," + info.getMood_d_count() + "," + info.getMood_e_count()
					+ " up/down: " + info.getRating_up() + "/" + info.getRating_down());
		}
	}

	/** True for the address of an article's web page (server/wap/<id>.html). */
	public static boolean isArticleUrl(String url) {
		return getArticleIdFromUrl(url) != null;
	}

	/** The article id in an article page address, or null when the address is no article page. */
	public static String getArticleIdFromUrl(String url) {
		// Needs "/wap/" followed later by ".html" with only digits between them. For example,
		// ".../wap/123.html" gives "123", while ".../wap/abc.html" gives null.
		if (url == null) {
			return null;
		}
		int start = url.indexOf("/wap/");
		int end = url.indexOf(".html", start + 1);
		if (start < 0 || end < 0) {
			return null;
		}
		String id = url.substring(start + "/wap/".length(), end);
		return id.matches("\\d+") ? id : null;
	}

	/** The numeric id of an article category; 0 when the category is not a number. */
	public static int getCategoryId(String category) {
		try {
			// The text is trimmed before parsing, so " 12 " gives 12; null or non-numeric text
			// gives 0.
			return category == null ? 0 : Integer.parseInt(category.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/**
	 * Parameters of a mood or rating vote (WezeitAPI.getUpdateMoodCommentUrl): the key of the
	 * voted view (key_a..key_e, rating_up, rating_down) becomes the server's mood name.
	 */
	public static HashMap<String, String> buildMoodParams(int postId, String key, String userId, String author,
			int categoryId) {
		// key_a to key_e map to ha, cao, meng, dian and yes, the same order computeRates uses for
		// the a–e rates. An unknown key is sent unchanged as the action.
		String action = key;
		if ("key_a".equals(key)) {
			action = "ha";
		} else if ("key_b".equals(key)) {
			action = "cao";
		} else if ("key_c".equals(key)) {
			action = "meng";
		} else if ("key_d".equals(key)) {
			action = "dian";
		} else if ("key_e".equals(key)) {
			action = "yes";
		} else if ("rating_up".equals(key)) {
			action = "good";
		} else if ("rating_down".equals(key)) {
			action = "bad";
		}
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("post_id", String.valueOf(postId));
		params.put("action", action);
		params.put("uid", userId);
		// A null author is sent as "", while a null userId goes in as null.
		params.put("author", author == null ? "" : author);
		params.put("cate_id", String.valueOf(categoryId));
		return params;
	}

	// ------------------------------------------------------------------ other version: pictures

	private static final String KEY_FAVORITE_IMAGES = "images";

	/** True for a picture post (see util.MepoUtil). */
	public static boolean isMepo(Pager pager) {
		return MepoUtil.isMepo(pager);
	}

	/** The articles as pictures of the slide screen. */
	public static ArrayList<MyImage> toMyImageList(ArrayList<Pager> pagers) {
		return MepoUtil.toMyImages(pagers);
	}

	/** The pictures favourited on this device, newest first (shown first by MyImageActivity). */
	public static ArrayList<MyImage> getLocalImages(Context context) {
		// Same read pattern as getLocalFavorites, under the images key of the shared preferences
		// file.
		String json = context.getSharedPreferences(PREF_LOCAL_FAVORITES, Context.MODE_PRIVATE)
				.getString(KEY_FAVORITE_IMAGES, null);
		ArrayList<MyImage> list = null;
		if (json != null) {
			try {
				list = new Gson().fromJson(json,
						new TypeToken<ArrayList<MyImage>>() {}.getType());
			} catch (Exception e) {
				DebugUtils.d("favorite2 bad local images: " + e);
			}
		}
		return list != null ? list : new ArrayList<MyImage>();
	}

	private static void saveLocalImages(Context context, List<MyImage> list) {
		context.getSharedPreferences(PREF_LOCAL_FAVORITES, Context.MODE_PRIVATE).edit()
				.putString(KEY_FAVORITE_IMAGES, new Gson().toJson(list)).commit();
	}

	/** Keeps the picture among the local favourite pictures, in front. */
	public static void addFavoriteImage(Context context, MyImage image) {
		if (image == null) {
			return;
		}
		ArrayList<MyImage> list = getLocalImages(context);
		// Removes every copy with the same id, then puts the picture first.
		for (int i = list.size() - 1; i >= 0; i--) {
			if (list.get(i).getId() == image.getId()) {
				list.remove(i);
			}
		}
		list.add(0, image);
		saveLocalImages(context, list);
	}

	/** Drops the picture with this id from the local favourite pictures. */
	public static void removeFavoriteImage(Context context, int id) {
		// Written back even when nothing matched.
		ArrayList<MyImage> list = getLocalImages(context);
		for (int i = list.size() - 1; i >= 0; i--) {
			if (list.get(i).getId() == id) {
				list.remove(i);
			}
		}
		saveLocalImages(context, list);
	}

	/** On logout: the favourites and pictures kept on this device for the user are dropped. */
	public static void clearUserData(Context context) {
		// Clears the whole file, so both the article and the picture favourites go.
		context.getSharedPreferences(PREF_LOCAL_FAVORITES, Context.MODE_PRIVATE).edit().clear().commit();
	}

	/** Padding around the picture grid of MepoFragment: 4dp. */
	public static int getGridPadding(Context context) {
		// Four dp converted to pixels and rounded. For example, density 3 gives 12.
		return Math.round(4 * context.getResources().getDisplayMetrics().density);
	}

	/** Columns of the picture grid in large mode. */
	public static int getLoggedInColumns(Context context) {
		// Fixed at 2 whatever the context; getGuestColumns is fixed at 3.
		return 2;
	}

	/** Columns of the picture grid in normal mode. */
	public static int getGuestColumns(Context context) {
		return 3;
	}

	/**
	 * Height of the view measured without limits (its current height when it is laid out),
	 * with its vertical margins when withMargins is true.
	 */
	public static int measureHeight(View view, boolean withMargins) {
		if (view == null) {
			return 0;
		}
		// A laid-out height is used as is; otherwise the view is measured with both specs
		// UNSPECIFIED, so its natural size ignores the parent.
		int height = view.getHeight();
		if (height <= 0) {
			view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
					View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			height = view.getMeasuredHeight();
		}
		// Margins are added only when the layout params carry them.
		if (withMargins && view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
			ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
			height += lp.topMargin + lp.bottomMargin;
		}
		return height;
	}

	/** Tag columns fitting the screen width (80dp each, at least 3). */
	public static int getColumnCount(Activity activity) {
		DisplayMetrics dm = activity.getResources().getDisplayMetrics();
		// Screen width over 80dp, rounded, and never below 3. For example, 1080 px at density 3
		// gives 4.5, which rounds to 5.
		return Math.max(3, Math.round(dm.widthPixels / (80 * dm.density)));
	}

	/** Width and height of a picture of size "{w,h}" shown across the screen width. */
	public static int[] computeImageSize(String widthHeight, int screenWidth) {
		// Same "{w,h}" parsing and fallbacks as getImageShowSizeByScreenRate.
		return getImageShowSizeByScreenRate(widthHeight, screenWidth);
	}

	/** Height / width of a picture of size "{w,h}"; 1 when unknown. */
	public static float getAspectRatio(String widthHeight) {
		return convertWidthHeightRate(widthHeight);
	}

	/** Width to ask the image service for: scale times the screen width, at most the picture's width. */
	public static int computeThumbnailSize(int screenWidth, String widthHeight, float scale) {
		// An unparseable size caps the result at 1, as in getAutomImageWidthByRate.
		return getAutomImageWidthByRate(screenWidth, widthHeight, scale);
	}

	/** The picture's tags as grid tags. */
	public static List<MepoTag> parseTags(Activity activity, List<Tag> tags) {
		// parseTags and toMepoTags both build the same round-tag MepoTags.
		return convertTagList2MepoTag(activity, tags);
	}

	/** The tags typed for a new picture as grid tags. */
	public static List<MepoTag> toMepoTags(Activity activity, List<Tag> tags) {
		return convertTagList2MepoTag(activity, tags);
	}

	/**
	 * Makes the image view as tall as the bitmap shown across the screen width, at most the
	 * layout's own height (a tall picture is then fitted inside it).
	 */
	public static void fitImageView(Bitmap bitmap, ImageView view, Activity activity) {
		if (bitmap == null || view == null || bitmap.getWidth() == 0) {
			return;
		}
		int width = activity.getResources().getDisplayMetrics().widthPixels;
		ViewGroup.LayoutParams lp = view.getLayoutParams();
		if (lp != null) {
			// Keeps the bitmap's aspect ratio at full screen width. A positive layout height caps
			// it, while MATCH_PARENT or WRAP_CONTENT, both negative, are replaced. For example, a
			// 1080 px screen and an 800×1200 bitmap give 1620; a layout height of 1000 keeps 1000.
			int height = Math.round(width * bitmap.getHeight() / (float) bitmap.getWidth());
			lp.width = width;
			lp.height = lp.height > 0 ? Math.min(lp.height, height) : height;
			view.setLayoutParams(lp);
		}
	}

	/** Same as fitImageView, for the publish screen. */
	public static void displayBitmap(Bitmap bitmap, ImageView view, Activity activity) {
		fitImageView(bitmap, view, activity);
	}

	public static boolean fileExists(String path) {
		return path != null && new File(path).exists();
	}

	/** An existing, non-empty file. */
	public static boolean isFileValid(String path) {
		// True only for an existing file whose length is above 0.
		return fileExists(path) && new File(path).length() > 0;
	}

	/** The text without the word that ends at index (the word being typed). */
	public static String removeWordAt(String text, int index) {
		if (text == null) {
			return "";
		}
		// The index is clamped into 0..length, then the scan walks back over any non-whitespace
		// character. For example, "foo bar" at 7 gives "foo ", and the text after index is kept.
		int end = Math.max(0, Math.min(index, text.length()));
		int start = end;
		while (start > 0 && !Character.isWhitespace(text.charAt(start - 1))) {
			start--;
		}
		return text.substring(0, start) + text.substring(end);
	}

	/** The text with insert put in at index. */
	public static String insertAt(String text, int index, String insert) {
		if (text == null) {
			text = "";
		}
		// The index is clamped, so "ab" at 5 with "X" gives "abX". A null insert is written as
		// "null".
		int at = Math.max(0, Math.min(index, text.length()));
		return text.substring(0, at) + insert + text.substring(at);
	}

	/** Pictures above 1 MB are made smaller before they are uploaded. */
	public static boolean isOverMaxSize(Bitmap bitmap) {
		// Uses BitmapUtils.getSizeInMb, not the byte arithmetic of isBitmapOverMaxSize. A null
		// bitmap gives false.
		return bitmap != null && BitmapUtils.getSizeInMb(bitmap) > 1f;
	}

	/** The size "{w,h}" of the bitmap. */
	public static String getWidthHeight(Bitmap bitmap) {
		return getBitmapWidthHeight(bitmap);
	}

	/** The tags of a new picture as the server takes them: their texts, comma-separated. */
	public static String getTagIds(List<MepoTag> tags) {
		// Skips null and empty contents, trims the rest and puts a comma only between kept items.
		// For example, [" a ", "", "b"] gives "a,b".
		StringBuilder sb = new StringBuilder();
		if (tags != null) {
			for (MepoTag tag : tags) {
				if (tag != null && !TextUtils.isEmpty(tag.getContent())) {
					if (sb.length() > 0) {
						sb.append(',');
					}
					sb.append(tag.getContent().trim());
				}
			}
		}
		return sb.toString();
	}

	/** Tells the gallery about a new photo file. */
	public static void refreshGallery(Context context, File file) {
		// Only asks the media scanner to scan the file; unlike updateMediaLib it inserts nothing
		// into MediaStore.
		Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		intent.setData(Uri.fromFile(file));
		context.sendBroadcast(intent);
	}

	/** The user's points for rating pictures, kept in the "UserSetting" preferences. */
	public static int getScore(Context context) {
		// Reads "mepo_score" from the "UserSetting" preferences, giving 0 when it has never been
		// stored.
		return context.getSharedPreferences("UserSetting", Context.MODE_PRIVATE).getInt("mepo_score", 0);
	}
}
