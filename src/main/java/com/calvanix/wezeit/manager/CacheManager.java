/*
 * Keeps lists of pages, discoveries, comments and messages as serialized strings in shared
 * preferences, so screens can show the last loaded content without waiting for the network. Each
 * save method serializes a list with CommonUtils.convertObj2Str and stores it under a key; each
 * get method reads the string back and parses it with the matching AppUtils converter. Getters
 * return a new empty list when the context is null or nothing is stored, and writing an empty
 * string is how a cache is cleared. Favorites, comments and messages share one key prefix and are
 * kept apart only by the category suffix, so callers must pair each category with the matching
 * list type.
 */
package com.calvanix.wezeit.manager;

import android.content.Context;
import android.text.TextUtils;

import com.calvanix.wezeit.entity.Discovery;
import com.calvanix.wezeit.entity.Message;
import com.calvanix.wezeit.entity.MyComment;
import com.calvanix.wezeit.entity.Pager;
import com.calvanix.wezeit.tools.CommonUtils;
import com.calvanix.wezeit.utils.AppUtils;
import com.calvanix.wezeit.utils.DebugUtils;
import com.calvanix.wezeit.utils.PreferenceUtils;

import java.util.ArrayList;
import java.util.List;

public class CacheManager {

    public static final String CACHE_NAME_MY_IMAGE = "cache_name_my_image";

    public static final String KEY_CACHE_DISCOVERY = "key_cache_discovery";
    public static final String KEY_CACHE_MY_SUBSCRIPTION = "KEY_CACHE_MY_SUBSCRIPTION";
    /**
     * Prefix shared by favorites, comments and messages; the category is appended, so "message"
     * gives the key "key_cache_my_favorite_message".
     */
    public static final String KEY_CACHE_MY_FAVORITE = "key_cache_my_favorite_";


    public static void saveMySubscriptionCacheData(Context ctx, ArrayList<Pager> pagerlist) {
        if(ctx != null)
        {
            String cacheData = CommonUtils.convertObj2Str(pagerlist);
            // An empty serialization is not written, so whatever was cached before stays in place.
            if (!TextUtils.isEmpty(cacheData)) {
                PreferenceUtils.saveLastPagerCacheData(ctx, KEY_CACHE_MY_SUBSCRIPTION, cacheData);
                DebugUtils.d("request2 saveLastPagerCacheData done");
            }
        }
    }

    public static void clearMySubscriptionCacheData(Context ctx) {
        if (ctx != null) {
            // Writing an empty string clears the entry; getMySubscriptionCacheData then finds it
            // empty and returns a new empty list.
            PreferenceUtils.saveLastPagerCacheData(ctx, KEY_CACHE_MY_SUBSCRIPTION, "");
            DebugUtils.d("request2 saveLastPagerCacheData done");
        }
    }

    public static ArrayList<Pager> getMySubscriptionCacheData(Context ctx) {
        ArrayList<Pager> pagers;
        if(ctx == null) {
            pagers = new ArrayList<Pager>();
        }else{
            String strCacheData = PreferenceUtils.getLastPagerCacheData(ctx,KEY_CACHE_MY_SUBSCRIPTION);
            if(TextUtils.isEmpty(strCacheData)) {
                pagers = new ArrayList<Pager>();
            }else{
                pagers = AppUtils.convertStr2PagerListData(strCacheData);
            }
        }
        return pagers;
    }
    public static void saveLastDiscoverCacheData(Context ctx, ArrayList<Discovery> discoverylist) {
        if(ctx != null)
        {
            String cacheData = CommonUtils.convertObj2Str(discoverylist);
            if (!TextUtils.isEmpty(cacheData)) {
                PreferenceUtils.saveDiscoveryCacheData(ctx, KEY_CACHE_DISCOVERY, cacheData);
                DebugUtils.d("discovery2 saveLastPagerCacheData done");
            }
        }
    }

    /**
     * Follows the same lookup pattern as the subscription getter, but through the
     * discovery-specific preference accessors.
     */
    public static ArrayList<Discovery> getLastDiscoveryCacheData(Context ctx) {
        ArrayList<Discovery> pagers;
        if(ctx == null) {
            pagers = new ArrayList<Discovery>();
        }else{
            String strCacheData = PreferenceUtils.getDiscoveryCacheData(ctx,KEY_CACHE_DISCOVERY);
            if(TextUtils.isEmpty(strCacheData)) {
                pagers = new ArrayList<Discovery>();
            }else{
                pagers = AppUtils.convertStr2DiscoveryData(strCacheData);
            }
        }
        return pagers;
    }
    /**
     * 缓存 首页的内容
     * @param ctx
     * @param nowCategory
     * @param pagers
     */
    public static void saveLastPagerCacheData(Context ctx, String nowCategory, ArrayList<Pager> pagers) {
        if(ctx != null)
        {
            String cacheData = CommonUtils.convertObj2Str(pagers);
            if (!TextUtils.isEmpty(cacheData)) {
                // Each home-page category gets its own entry; for example, category "5" is stored
                // under "category_cachedata_5".
                PreferenceUtils.saveLastPagerCacheData(ctx, LASTESTNEWFLAGDATAS + nowCategory, cacheData);
                DebugUtils.d("request2 saveLastPagerCacheData done");
            }
        }
    }
    /**
     * The prefix is shared by saveLastPagerCacheData and getLastPagerCacheData; changing it leaves
     * entries saved under the old prefix unreadable.
     */
    private static final String LASTESTNEWFLAGDATAS = "category_cachedata_";

    public static ArrayList<Pager> getLastPagerCacheData(Context ctx, String nowCategory) {

        ArrayList<Pager> pagers;
        if(ctx == null) {
            pagers = new ArrayList<Pager>();
        }else{
            String strCacheData = PreferenceUtils.getLastPagerCacheData(ctx,LASTESTNEWFLAGDATAS+nowCategory);
            if(TextUtils.isEmpty(strCacheData)) {
                pagers = new ArrayList<Pager>();
            }else{
                pagers = AppUtils.convertStr2PagerListData(strCacheData);
            }
        }
        return pagers;
    }

    public static ArrayList<Pager> getLastTopPagerCacheData(Context ctx,String ddd) {
        // Reads the home-page cache stored for category "200", that is, the key
        // "category_cachedata_200".
        return getLastPagerCacheData(ctx,200+"");
    }

    public static void saveLastedMyFavoriteCache(Context ctx, List<Pager> pagerlist, String category) {
        if(ctx != null)
        {
            String cacheData = CommonUtils.convertObj2Str(pagerlist);
            if (!TextUtils.isEmpty(cacheData)) {
                PreferenceUtils.saveLastFavoritePagerCacheData(ctx, KEY_CACHE_MY_FAVORITE+category, cacheData);
                DebugUtils.d("request2 saveLastedMyFavoriteCache done");
            }
        }
    }

    /**
     * Reads from the same key namespace as the favorites getter but parses the result as comments,
     * so the category must be the one saveLastedMyCommentCache used, such as "my_comment".
     */
    public static ArrayList<MyComment> getLastMyCommentCacheData(Context ctx,String category) {

        ArrayList<MyComment> myComments;
        if(ctx == null) {
            myComments = new ArrayList<MyComment>();
        }else{
            String strCacheData = PreferenceUtils.getLastFavoritePagerCacheData(ctx, KEY_CACHE_MY_FAVORITE+category);
            if(TextUtils.isEmpty(strCacheData)) {
                myComments = new ArrayList<MyComment>();
            }else{
                myComments = AppUtils.convertStr2MyCommentListData(strCacheData);
            }
        }
        return myComments;
    }

    /**
     * Comments are written through the favorites accessor and key prefix, so they live beside
     * favorite pages and are told apart only by category.
     */
    public static void saveLastedMyCommentCache(Context ctx, List<MyComment> pagerlist, String category) {
        if(ctx != null)
        {
            String cacheData = CommonUtils.convertObj2Str(pagerlist);
            if (!TextUtils.isEmpty(cacheData)) {
                PreferenceUtils.saveLastFavoritePagerCacheData(ctx, KEY_CACHE_MY_FAVORITE+category, cacheData);
                DebugUtils.d("request2 saveLastedMyFavoriteCache done");
            }
        }
    }

    /**
     * Messages also use the shared favorite prefix; clearFavoriteCacheAndMepoCacheAsync clears
     * them under the category "message".
     */
    public static void saveLastedMessageCache(Context ctx, List<Message> pagerlist, String category) {
        if(ctx != null)
        {
            String cacheData = CommonUtils.convertObj2Str(pagerlist);
            if (!TextUtils.isEmpty(cacheData)) {
                PreferenceUtils.saveLastFavoritePagerCacheData(ctx, KEY_CACHE_MY_FAVORITE+category, cacheData);
                DebugUtils.d("request2 msg2 saveLastedMyFavoriteCache done, type: "+category);

            }
        }
    }

    public static ArrayList<Message> getLastMessageCacheData(Context ctx, String category) {
        ArrayList<Message> datas;
        if(ctx == null) {
            datas = new ArrayList<Message>();
        }else{
            String strCacheData = PreferenceUtils.getLastFavoritePagerCacheData(ctx, KEY_CACHE_MY_FAVORITE + category);
            if(TextUtils.isEmpty(strCacheData)) {
                datas = new ArrayList<Message>();
            }else{
                datas = AppUtils.convertStr2MessageListData(strCacheData);
            }
        }
        return datas;
    }

    public static ArrayList<Pager> getLastFavoritePagerCacheData(Context ctx,String category) {
        ArrayList<Pager> pagers;
        if(ctx == null) {
            pagers = new ArrayList<Pager>();
        }else{
            String strCacheData = PreferenceUtils.getLastFavoritePagerCacheData(ctx,KEY_CACHE_MY_FAVORITE+category);
            if(TextUtils.isEmpty(strCacheData)) {
                pagers = new ArrayList<Pager>();
            }else{
                pagers = AppUtils.convertStr2PagerListData(strCacheData);
            }
        }
        return pagers;
    }

    /**
     * Has no null check on ctx; the only caller in this class checks ctx before starting its
     * thread.
     */
    private static void clearFavoriteCacheData(Context ctx, String category) {
        PreferenceUtils.saveLastFavoritePagerCacheData(ctx, KEY_CACHE_MY_FAVORITE+category, "");
    }
    /**
     * @param ctx
     * @param pager
     * @param category
     */
    public static void addFavorite2PrefCache(Context ctx, Pager pager, String category) {
        // A null context or pager leaves the cache untouched.
        if (ctx != null && pager != null) {
            List<Pager> lastedMyFavorites = CacheManager.getLastFavoritePagerCacheData(ctx,category);

            if (lastedMyFavorites == null) {
                lastedMyFavorites = new ArrayList<Pager>();
                lastedMyFavorites.add(pager);
            } else {
                // The new favorite goes in at index 0, so the cached list stays newest first; the
                // whole list is then serialized again and written back.
                lastedMyFavorites.add(0, pager);
            }
            CacheManager.saveLastedMyFavoriteCache(ctx, lastedMyFavorites, category);
        }
    }
    /**
     * @param ctx
     * @param aid
     * @param category
     */
    public static void deleteFavorite2PrefCache(Context ctx, int aid, String category) {
        if (ctx != null) {
            List<Pager> myCarePagers = CacheManager.getLastFavoritePagerCacheData(ctx,category);
            if (myCarePagers != null) {
                // The list is rewritten only when the index is not -1; a -1 result leaves the
                // stored cache as it was.
                int objIndex = AppUtils.getPaperIndexInList(myCarePagers, aid);
                if (objIndex != -1) {
                    // Because objIndex is a primitive int, remove(int) removes by position, not by
                    // value.
                    myCarePagers.remove(objIndex);
                    CacheManager.saveLastedMyFavoriteCache(ctx, myCarePagers, category);
                }
            }
        }
    }

    public static void clearFavoriteCacheAndMepoCacheAsync(final Context ctx) {
        if (ctx != null) {
            // Runs on a new background thread so the preference writes don't block the caller; the
            // method returns before the clearing finishes.
            new Thread() {
                @Override
                public void run() {
                    // Each category is cleared by writing an empty string, which the getters then
                    // read as an empty list.
                    CacheManager.clearFavoriteCacheData(ctx, "favorite_article");
                    CacheManager.clearFavoriteCacheData(ctx, "favorite_image");
                    CacheManager.clearFavoriteCacheData(ctx, "my_mepo");
                    CacheManager.clearFavoriteCacheData(ctx, "message");
                    CacheManager.clearFavoriteCacheData(ctx, "my_comment");
                    clearMySubscriptionCacheData(ctx);
                    // Also stores 0 through SettingManager.saveNewFellowValue.
                    SettingManager.saveNewFellowValue(ctx,0);
                }
            }.start();
        }
    }

}
