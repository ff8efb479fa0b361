/*
 * Process-wide holder reached through a static instance set in onCreate: screens use it to pass
 * data to one another (download bytes, the picture being published, music data) and to set flags
 * that tell later screens to refetch or switch columns. It also keeps a list of tracked activities
 * with the last lifecycle step each reported: screens report create, resume, pause and destroy,
 * entries are found by the activity's toString or class name, and destroy removes the entry. The
 * list exists only after onCreate, so reports arriving earlier are ignored. clearAll drops the
 * list and the publish-related state.
 */
package com.calvanix.wezeit.application;

import android.app.Activity;
import android.app.Application;

import com.calvanix.wezeit.entity.ImagePathAndStatus;
import com.calvanix.wezeit.entity.Pager;
import com.calvanix.wezeit.utils.DebugUtils;

import java.util.ArrayList;
import java.util.List;

public class WezeitApplication extends Application {

    private byte[] mMepoDownloadByteArr;//meporeader页下载时，需要传递的byte

    private boolean isFirst2MyImage = true;//每次点击个人中心的我的图片项都需要重新获取数据

    private boolean isFirst2MyFavorite = true;//每次点击个人中心的我的收藏项都需要重新获取数据

    private boolean mIsFromMepoPublisPage = false;

    private ImagePathAndStatus imageStatus;

    private Pager musicdata;

    private boolean hasDeleteMepo = false;

    public Pager getMusicdata() {
        return musicdata;
    }

    public void setMusicdata(Pager musicdata) {
        this.musicdata = musicdata;
    }

    public boolean isHasDeleteMepo() {
        return hasDeleteMepo;
    }

    public void setHasDeleteMepo(boolean hasDeleteMepo) {
        this.hasDeleteMepo = hasDeleteMepo;
    }

    public boolean isFirst2MyImage() {
        return isFirst2MyImage;
    }

    public void setFirst2MyImage(boolean first2MyImage) {
        isFirst2MyImage = first2MyImage;
    }

    public boolean isFirst2MyFavorite() {
        return isFirst2MyFavorite;
    }

    public void setFirst2MyFavorite(boolean first2MyFavorite) {
        isFirst2MyFavorite = first2MyFavorite;
    }

    public ImagePathAndStatus getImageStatus() {
        return imageStatus;
    }

    public void setImageStatus(ImagePathAndStatus imageStatus) {
        this.imageStatus = imageStatus;
    }

    public byte[] getMepoDownloadByteArr() {
        return mMepoDownloadByteArr;
    }

    public void setMepoDownloadByteArr(byte[] mepoDownloadByte) {
        this.mMepoDownloadByteArr = mepoDownloadByte;
    }

    public boolean isFromMepoPublisPage() {
        return mIsFromMepoPublisPage;
    }

    public void setIsFromMepoPublisPage(boolean fromMepoPublisPage) {
        this.mIsFromMepoPublisPage = fromMepoPublisPage;
    }

    // ------------------------------------------------------------------ other version's home

    /** The open HomeActivity of the other version, or null. */
    private Activity homeActivity;
    /** Set when the home screen should show its Mepo column on its next resume. */
    private boolean switchToMepo = false;

    /**
     * Keeps a reference to the home activity; onHomeDestroy and clearAll are the places that null
     * it.
     */
    public void setHomeActivity(Activity activity) {
        homeActivity = activity;
    }

    public void onHomeResume(Activity activity) {
        onResumeActivity(activity);
    }

    public void onHomePause(Activity activity) {
        onPauseActivity(activity);
    }

    /**
     * The reference is cleared only when the same instance is destroyed, so destroying an older
     * home screen does not drop a newer one already registered.
     */
    public void onHomeDestroy(Activity activity) {
        onDestroyActivity(activity);
        if (homeActivity == activity) {
            homeActivity = null;
        }
    }

    public boolean isMepo() {
        return switchToMepo;
    }

    /**
     * Writes the same flag as setSwitchToMepo, so either setter changes what isMepo returns.
     */
    public void setMepo(boolean mepo) {
        switchToMepo = mepo;
    }

    /** After a picture was published: the home screen jumps to the Mepo column. */
    public void setSwitchToMepo(boolean switchToMepo) {
        this.switchToMepo = switchToMepo;
    }

    /** The picture being published, with its tags (MepoEditActivity to MepoPublishActivity). */
    public void setImagePathAndStatus(ImagePathAndStatus status) {
        setImageStatus(status);
    }

    /** True while the favourites screen still has to fetch its data afresh. */
    public boolean isFirstComeIn() {
        // Reads the same flag as isFirst2MyFavorite(), so setFirst2MyFavorite(false) makes this
        // false too.
        return isFirst2MyFavorite;
    }

    /** When the home screen closes: the screens' states and the passed data are dropped. */
    public void clearAll() {
        // Only these four are reset; the download bytes, music data, Mepo publish page flag and
        // the first-visit and deletion flags keep their values.
        clearActivityStateList();
        imageStatus = null;
        switchToMepo = false;
        homeActivity = null;
    }

    /*******以下ActivityState相关*****************/

    public void onCreateActivity(Activity activity) {
        // Does nothing for null or before onCreate has built the list; a known activity is set
        // back to the created state instead of being added again, so each activity has at most one
        // entry.
        if (activity == null || mActivityInfoList == null) return;

        ActivityState temp = findActivityState(activity);
        if (temp == null) {
            ActivityState state = new ActivityState(activity, STATE_ACTIVITY_ONCREATE);
            mActivityInfoList.add(state);
        } else {
            temp.setState(STATE_ACTIVITY_ONCREATE);
        }
    }

    //有可能Activity启动时没有调onCreateActivity
    public void onResumeActivity(Activity activity) {
        // An unknown activity gets a new entry here too, so a resume report alone is enough to
        // start tracking it.
        if (activity == null || mActivityInfoList == null) return;

        ActivityState temp = findActivityState(activity);
        if (temp == null) {//如果没有调onCreate
            ActivityState state = new ActivityState(activity, STATE_ACTIVITY_ONRESUME);
            mActivityInfoList.add(state);
        } else {
            temp.setState(STATE_ACTIVITY_ONRESUME);
        }

    }

    public void onPauseActivity(Activity activity) {
        if (activity == null || mActivityInfoList == null) return;

        // Pause only updates an existing entry; an untracked activity stays untracked.
        ActivityState temp = findActivityState(activity);
        if (temp != null) {
            temp.setState(STATE_ACTIVITY_PAUSE);
        }

    }

    public void onDestroyActivity(Activity activity) {
        if (activity == null || mActivityInfoList == null) return;

        // Destroy removes the entry outright, so there is no destroyed state and a later lookup
        // for this activity returns null.
        ActivityState temp = findActivityState(activity);
        if (temp != null) {
            mActivityInfoList.remove(temp);
        }
    }

    // Names under which BaseNormalActivity and BaseFragmentActivity report the same steps.
    public void onActivityCreated(Activity activity) {
        onCreateActivity(activity);
    }

    public void onActivityResumed(Activity activity) {
        onResumeActivity(activity);
    }

    public void onActivityPaused(Activity activity) {
        onPauseActivity(activity);
    }

    public void onActivityDestroyed(Activity activity) {
        onDestroyActivity(activity);
    }

    public ActivityState findActivityState(Activity activity) {
        if (activity == null || mActivityInfoList == null) return null;

        // Matches by comparing toString() output rather than references; with the default
        // Object.toString that is class name plus hash code, so it finds the same instance. The
        // first match in list order is returned.
        for (ActivityState state : mActivityInfoList) {
            if (state != null && activity.toString().equals(state.activity.toString())) {
                return state;
            }
        }
        return null;
    }

    /**
     * Counts entries whose exact class name is NewsActivity's, so subclasses are not counted; two
     * stacked news screens plus a home screen give 2.
     */
    public int getNewsActivityCount() {
        if (mActivityInfoList == null) return 0;

        int counter = 0;
        for (ActivityState state : mActivityInfoList) {
            if (state == null)
                continue;
            String name = state.activity.getClass().getName();
            if ("com.calvanix.wezeit.activity.NewsActivity".equals(name)) {
                ++counter;
            }
        }
        return counter;
    }

    /**
     * Looks up by fully qualified class name after trimming the argument, so " com.x.A " matches
     * instances of com.x.A; with several instances the first in list order, the oldest tracked, is
     * returned.
     */
    public ActivityState findActivityState(String activityName) {
        if (activityName == null || mActivityInfoList == null) return null;

        for (ActivityState state : mActivityInfoList) {
            if (state != null && activityName.trim().equals(state.activity.getClass().getName())) {
                return state;
            }
        }
        return null;
    }

    public void clearActivityStateList() {
        DebugUtils.d("activity2 clearActivityStateList");
        if (mActivityInfoList != null)
            mActivityInfoList.clear();
    }

    /**
     * Null until onCreate, which is why every tracking method checks it first; entries keep
     * insertion order.
     */
    private List<ActivityState> mActivityInfoList = null;
    /**
     * Last reported lifecycle step of an entry; destroy has no constant because it removes the
     * entry.
     */
    public static final int STATE_ACTIVITY_ONCREATE = 0;
    public static final int STATE_ACTIVITY_ONRESUME = 1;
    public static final int STATE_ACTIVITY_PAUSE = 2;

    /**
     * Pairs a tracked activity with its last state; as an inner class each instance also holds the
     * application.
     */
    public class ActivityState {
        public Activity activity;
        public int state;

        public ActivityState(Activity activity, int state) {
            this.activity = activity;
            this.state = state;
        }

        public int getState() {
            return this.state;
        }

        public void setState(int state) {
            this.state = state;
        }
    }
    /*******以上ActivityState相关*****************/


    @Override
    public void onCreate() {
        // The static instance and the list are set here, before any activity is created, so
        // getWezeitApplication returns null only before this runs.
        super.onCreate();
        mApplication = this;
        mActivityInfoList = new ArrayList<>();
    }

    private static WezeitApplication mApplication;

    public static WezeitApplication getWezeitApplication() {
        return mApplication;
    }

    //如果销毁的ActivityList不为空，则强行销毁
    private void finishAllActivity() {
        DebugUtils.d("save2 onLowMemory finishAllActivity empty, size: " +         mActivityInfoList.size());
        if (mActivityInfoList == null || mActivityInfoList.size() < 1)
            return;

        // Calls finish() on every tracked entry with a non-null activity, logging its class name
        // and state; this loop removes no entries, and finish() only asks each activity to close.
        for (ActivityState temp : mActivityInfoList) {
            if (temp != null && temp.activity != null) {
                DebugUtils.d("save2 onLowMemory finishAllActivity activity name: " + temp.activity.getClass().getName() + " state:　" + temp.getState());
                temp.activity.finish();
            }
        }
    }
}
