/*
 * Debug helpers and canned sample data. The d and e log methods are gated by the DEBUG flag, and
 * the dump methods (memory, screen size, tags, maps, user) all log through d. The builders return
 * fixed lists of tags, video URLs and vote pagers, with no network or storage access.
 */
package com.calvanix.wezeit.utils;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Log;

import com.calvanix.wezeit.entity.MepoTag;
import com.calvanix.wezeit.entity.Pager;
import com.calvanix.wezeit.entity.RegisteredUserData;
import com.calvanix.wezeit.entity.Vote;
import com.calvanix.wezeit.entity.VoteOption;
import com.calvanix.wezeit.tools.CommonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class DebugUtils {

    /**
     * A compile-time false, so d, e and everything routed through them log nothing, and test
     * returns at once. Setting it true turns on all logging here.
     */
    public static final boolean DEBUG = false;

    /**
     * Returns 30 references to one identical URL string, a fixed list for filling video lists.
     */
    public static List<String> getVideoDataList() {

        List<String> dataList = new ArrayList<String>();
        String path = "http://ht-mobile.cdn.turner.com/nba/big/teams/kings/2014/12/12/HollinsGlassmov-3462827_8382664.mp4";
        for (int i = 0; i < 30; i++) {
            dataList.add(path);
        }
        return  dataList;
    }

    public static void test(Context context) {
        if (!DEBUG) {
            return;
        }
    }



    private static final String TAG = "DebugUtils";

    public static void d(String info) {
        if (DEBUG) {
            Log.d(TAG, info);
        }
    }

    public static void e(String info) {
        if (DEBUG) {
            Log.e(TAG, info);
        }
    }


    /**
     * Runtime reports byte counts, and each is divided by 0x2000 (8192) before logging, so
     * 16,384,000 bytes prints as 2000.0.
     */
    public static void showMemoryInfo() {
        double total = Runtime.getRuntime().totalMemory();

        double freeMem = Runtime.getRuntime().freeMemory();

        double maxMem = Runtime.getRuntime().maxMemory();

        DebugUtils.d("memory2 total: " + total/0x2000 + " freeMen: " + freeMem/0x2000 + " maxMem: " + maxMem/0x2000);
    }

    /**
     * The context must be an Activity; any other Context makes the cast throw ClassCastException.
     */
    public static void showScreenWidthHeight(Context context) {

        DisplayMetrics mDisplayMetrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay()
                .getMetrics(mDisplayMetrics);
        int width = mDisplayMetrics.widthPixels;
        int height = mDisplayMetrics.heightPixels;
        DebugUtils.d("width2 width: " + width + " height: " + height);
    }

    public static List<MepoTag> getHotSearchTag() {
    	
    	List<MepoTag> tagList = new ArrayList<MepoTag>();
    	tagList.add(new MepoTag("国美电器"));
    	tagList.add(new MepoTag("战舰少女"));
    	tagList.add(new MepoTag("炒股"));
    	tagList.add(new MepoTag("摩擦摩擦"));
    	tagList.add(new MepoTag("明天"));
    	tagList.add(new MepoTag("好妹子"));
    	tagList.add(new MepoTag("哈哈哈哈"));
    	return tagList;
    }
    
    public static void showMepoTag(List<MepoTag> tagList) {
    	// A null or empty list logs a note and returns without iterating.
    	if (tagList == null || tagList.size() == 0) {
    		DebugUtils.d("wezeit2 tag2 tagList null or num 0, so return");
    		return;
    	}
    	
    	for (MepoTag tag : tagList) {
    		DebugUtils.d("wezeit2 tag2 name: " + tag.getContent());
    	}
    }

    public static void showMapData(Map<String, String> map) {
        if (map == null) {
            return;
        }

        // Each value is fetched again with get on the key. A null map returns without logging
        // anything.
        Iterator<String> iter = map.keySet().iterator();
        while(iter.hasNext()){
            String key = iter.next();
            String value = map.get(key);

            DebugUtils.d("map2 personal2 key: " + key + " value: " + value);
        }
    }



    public static void showUserData(RegisteredUserData user) {
        if (user != null) {
            DebugUtils.d("wezeit2 login login: " + user.isHasLogin()
            );
        }
    }

    public static void testTransform(ArrayList<? extends Object> list) {
        // Returns immediately without reading the list.
        return;
    }

    /**
     * Builds a Vote with question index "1" and two options, indexes "1" and "2" with counts 524
     * and 869. Both options carry the text "test-" plus i, so i = 3 gives "test-3".
     */
    public static Vote getVoteData(int i) {
        Vote data = new Vote();

        VoteOption os1 = new VoteOption();
        os1.setA_index("1");
        os1.setText("test-"+i);
        os1.setCount(524);

        VoteOption os2 = new VoteOption();
        os2.setA_index("2");
        os2.setText("test-"+i);
        os2.setCount(869);

        ArrayList<VoteOption> listOs = new ArrayList<VoteOption>();
        listOs.add(os1);
        listOs.add(os2);

        data.setAnswer(listOs);
        data.setQ_index("1");

        return data;
    }

    /**
     * Ten Pagers share id "292080", the same title, tpl "8" and wezeit_jump "-1". They differ only
     * in show, which holds a one-element Vote list turned into a string by
     * CommonUtils.convertObj2Str, built with i from 0 to 9.
     */
    public static ArrayList<Pager> getVotePaperList() {

        ArrayList<Pager> dataList = new ArrayList<Pager>();

        for (int i = 0; i < 10; ++i) {

            Pager data = new Pager();
            data.setId("292080");
            data.setTitle("想要几个小孩？");

            Vote vote = getVoteData(i);

            ArrayList<Vote> list = new ArrayList<Vote>();
            list.add(vote);

            String votes = CommonUtils.convertObj2Str(list);
            data.setShow(votes);
            data.setTpl("8");
            data.setWezeit_jump("-1");
            dataList.add(data);
        }

        return dataList;
    }

    private static void testSortParams() {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("b", "1");
        map.put("m", "1");
        map.put("c", "1");
        map.put("e", "1");
        map.put("d", "1");
        map.put("a", "1");

        // Copying into a TreeMap orders the keys alphabetically, so the loop below yields
        // a=1b=1c=1d=1e=1m=1, with no separator between pairs.
        Map<String, String> params = new TreeMap<String, String>(map);
        Set<Map.Entry<String, String>> entrys = params.entrySet();
        StringBuilder basestring = new StringBuilder();
        for (Map.Entry<String, String> param : entrys) {
            basestring.append(param.getKey()).append("=").append(param.getValue());
        }

        d("md5 value: " + basestring.toString());



    }
}
