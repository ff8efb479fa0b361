/*
 * Persists small per-item user marks in five local afinal FinalDb databases and answers lookups
 * over them. The fav_pager database holds SimpleIdRecord rows of several kinds, told apart by the
 * TYPE_ constants: favorite, lottery vote, report and subscribed. Liked, liked-number and uup
 * records each have their own database, and zan/cai records live in zc2. Nearly every operation
 * opens its database by name, loads the whole table with findAll and scans it in memory, so
 * lookups, deletes and duplicate checks grow linearly with table size. The static
 * mZanCaiRecordList mirrors zc2 for context-free status reads and is reloaded after each zan/cai
 * write, and several entry points hand their work to a new background thread.
 */
package com.calvanix.wezeit.manager;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.calvanix.wezeit.entity.Discovery;
import com.calvanix.wezeit.entity.Pager;
import com.calvanix.wezeit.entity.SimpleIdLikedRecord;
import com.calvanix.wezeit.entity.SimpleIdRecord;
import com.calvanix.wezeit.entity.SimpleLikedNumRecord;
import com.calvanix.wezeit.entity.UupLikedRecord;
import com.calvanix.wezeit.entity.ZanCaiRecord;
import com.calvanix.wezeit.utils.AppUtils;
import com.calvanix.wezeit.utils.DebugUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.tsz.afinal.FinalDb;

public class DBManager {
    /**
     * Type codes are stored in each record's type field. Codes 0, 1, 3 and 4 all share the
     * fav_pager table, so every lookup there must match both postId and type to tell a favorite
     * from a report or subscription with the same id.
     */
    public static final int TYPE_FAVORITE = 0;
    public static final int TYPE_LOTTORY_VOTE = 1;
    public static final int TYPE_REPORT = 3;
    public static final int TYPE_SUBSCRIBED = 4;
    public static final int TYPE_LI_LIKED = 6;
    public static final int TYPE_UUP_LIKED=8;
    public static final int TYPE_LI_LIKED_NUM=12;

    /**
     * Each name getter below maps one record kind to its own database. The Context argument is
     * never read, so the names are fixed.
     */
    private static String getUupDbName(Context context){
        String dbName="lili_uup_comment";
        return dbName;
    }
 private static String getLikedNumDbName(Context context){
        String dbName="lili_likednum";
        return dbName;
    }
    private static String getLikedDbName(Context context){
        String dbName="lili_liked";
        return dbName;
    }
    private static String getFavoriteDbName(Context context) {
        String dbName = "fav_pager";
        DebugUtils.d("favorite2 getFavoriteDbName dbName: " + dbName);
        return dbName;
    }

    private static String getZanCaiDbName(Context context) {
        String dbName = "zc2";
        DebugUtils.d("zan2 getZanCaiDbName dbName: " + dbName);
        return dbName;
    }

    /**
     * Reads every fav_pager row regardless of type and never returns null: a failed read or a null
     * result yields an empty list, so callers can iterate or call size() without checking.
     * Filtering by type is left to filterRecordDataByType or the find methods.
     */
    public static ArrayList<SimpleIdRecord> getSimpleRecordDataList(Context context) {
        FinalDb db = FinalDb.create(context, getFavoriteDbName(context));
        ArrayList<SimpleIdRecord> collects = null;
        try {
            collects = (ArrayList<SimpleIdRecord>) db.findAll(SimpleIdRecord.class);
        } catch (Exception e) {
            e.printStackTrace();
            DebugUtils.d("favorite2 db getFavotitePaperItems error------------**********************");
        }
        if (collects == null) {
            collects = new ArrayList<SimpleIdRecord>();
        }
        DebugUtils.d("favorite2 db getFavotitePaperItems done");
        return collects;
    }



    /**
     * Same contract as getSimpleRecordDataList, applied to the liked database: all rows, an empty
     * list on failure, never null.
     */
    public static ArrayList<SimpleIdLikedRecord> getSimpleLikedRecordDataList(Context context) {
        FinalDb db = FinalDb.create(context, getLikedDbName(context));
        ArrayList<SimpleIdLikedRecord> collects = null;
        try {
            collects = (ArrayList<SimpleIdLikedRecord>) db.findAll(SimpleIdLikedRecord.class);
        } catch (Exception e) {
            e.printStackTrace();
            DebugUtils.d("favorite2 db getFavotitePaperItems error------------**********************");
        }
        if (collects == null) {
            collects = new ArrayList<SimpleIdLikedRecord>();
        }
        DebugUtils.d("favorite2 db getFavotitePaperItems done");
        return collects;
    }
 /**
  * Same contract for the liked-number database: all rows, an empty list on failure, never null.
  */
 public static ArrayList<SimpleLikedNumRecord> getLikedNumRecordDataList(Context context) {
        FinalDb db = FinalDb.create(context, getLikedNumDbName(context));
        ArrayList<SimpleLikedNumRecord> collects = null;
        try {
            collects = (ArrayList<SimpleLikedNumRecord>) db.findAll(SimpleLikedNumRecord.class);
        } catch (Exception e) {
            e.printStackTrace();
            DebugUtils.d("favorite2 db getFavotitePaperItems error------------**********************");
        }
        if (collects == null) {
            collects = new ArrayList<SimpleLikedNumRecord>();
        }
        DebugUtils.d("favorite2 db getFavotitePaperItems done");
        return collects;
    }

    /**
     * Deletes every fav_pager row one at a time, across all four types it holds, so favorites,
     * lottery votes, reports and subscriptions are all wiped. An empty table returns early. An
     * exception partway through stops the loop and leaves the remaining rows stored.
     */
    private static void clearSimpleRecordDbData(Context context) {
        try {
            FinalDb db = FinalDb.create(context, getFavoriteDbName(context));
            ArrayList<SimpleIdRecord> collects = (ArrayList<SimpleIdRecord>) db.findAll(SimpleIdRecord.class);
            if (collects == null || collects.size() < 1) {
                return;
            }
            for (SimpleIdRecord paper : collects) {
                db.delete(paper);
            }
        } catch (Exception e) {
            e.printStackTrace();
            DebugUtils.d("fav2 delete favorite pager failed");
        }
        DebugUtils.d("fav2 delete clear favorite pager done");
    }

    /**
     * Returns a new list with only the rows whose type equals the given code, in stored order, and
     * leaves the input unchanged. dataList must be non-null because it is iterated directly; the
     * getter results always meet this.
     */
    public static ArrayList<SimpleIdRecord> filterRecordDataByType(ArrayList<SimpleIdRecord> dataList, int type) {
        DebugUtils.d("favorite2 db getFavotitePaperItems done");
        ArrayList<SimpleIdRecord> resultList = new ArrayList<>();
        for (SimpleIdRecord data : dataList) {
            if (data.getType() == type) {
                resultList.add(data);
            }
        }
        return resultList;
    }

    public static ArrayList<SimpleIdRecord> getFavotitePaperItems(Context context) {
        DebugUtils.d("favorite2 db getFavotitePaperItems done");
        return filterRecordDataByType(getSimpleRecordDataList(context), TYPE_FAVORITE);
    }

    /**
     * A null context or record is ignored, and a save failure is logged rather than rethrown, so
     * callers cannot tell whether the row was stored. The record's type must already be set; typed
     * wrappers such as addPaper2FavoriteDb set it before calling here.
     */
    public static void addSimpleRecord2Db(Context context, SimpleIdRecord data) {
        if (context != null) {
            if (data != null) {
                DebugUtils.d("favorite2 addPaper2FavoriteDb start");
                try {
                    FinalDb db = FinalDb.create(context, getFavoriteDbName(context), false);
                    db.save(data);
                } catch (Exception e) {
                    DebugUtils.d("favorite2 addPaper2FavoriteDb error*******************************");
                    e.printStackTrace();
                }
                DebugUtils.d("favorite2 addPaper2FavoriteDb done");
            }
        }
    }

    /**
     * Same silent contract as addSimpleRecord2Db, but writes to the liked database. The type must
     * already be TYPE_LI_LIKED, which addPaper2LikedDb sets.
     */
    public static void addSimpleLikedRecord2Db(Context context, SimpleIdLikedRecord data) {
        if (context != null) {
            if (data != null) {
                DebugUtils.d("favorite2 addPaper2FavoriteDb start");
                try {
                    FinalDb db = FinalDb.create(context, getLikedDbName(context), false);
                    db.save(data);
                } catch (Exception e) {
                    DebugUtils.d("favorite2 addPaper2FavoriteDb error*******************************");
                    e.printStackTrace();
                }
                DebugUtils.d("favorite2 addPaper2FavoriteDb done");
            }
        }
    }
 /**
  * Writes to the liked-number database; the type is set beforehand by add2LikedNumDb.
  */
 public static void addLikedNumRecord2Db(Context context, SimpleLikedNumRecord data) {
        if (context != null) {
            if (data != null) {
                try {
                    FinalDb db = FinalDb.create(context, getLikedNumDbName(context), false);
                    db.save(data);
                } catch (Exception e) {
                    DebugUtils.d("favorite2 addPaper2FavoriteDb error*******************************");
                    e.printStackTrace();
                }
                DebugUtils.d("favorite2 addPaper2FavoriteDb done");
            }
        }
    }
   /**
    * Writes to the uup database. Unlike the other adders it opens the database with true as the
    * third argument, and it logs the card id and red value after the save.
    */
   public static void addSimpleUUPRecord2Db(Context context, UupLikedRecord data) {
        if (context != null) {
            if (data != null) {
                try {
                    FinalDb db = FinalDb.create(context, getUupDbName(context), true);
                    db.save(data);
                    Log.e("已经存了进去呀！！！！！！","     "+data.getCard_id());
                    Log.e("已经存了进去呀！！！！！！","     "+data.getRed());
                } catch (Exception e) {
                    DebugUtils.d("favorite2 addPaper2FavoriteDb error*******************************");
                    e.printStackTrace();
                }
                DebugUtils.d("favorite2 addPaper2FavoriteDb done");
            }
        }
    }
    
    /**
     * Loads the whole fav_pager table, finds the first row matching both postId and type, and
     * deletes it. Returns false for a null context, an empty table or an exception. Otherwise it
     * returns true even when no row matched, so true means "no error", not "a row was removed".
     * Example: deleting id 5 as TYPE_REPORT when only a favorite with id 5 exists leaves that
     * favorite and still returns true.
     */
    public static boolean deleteSimpleRecord(Context context, int paperId, int type) {
        boolean isSuccess = false;
        if (context != null) {
            try {
                FinalDb db = FinalDb.create(context, getFavoriteDbName(context));
                ArrayList<SimpleIdRecord> dataList = (ArrayList<SimpleIdRecord>) db.findAll(SimpleIdRecord.class);
                if (dataList == null || dataList.size() < 1) {
                    return isSuccess;
                }
                SimpleIdRecord data = findSimpleRecordById(dataList, paperId, type);
                if (data != null) {
                    db.delete(data);
                }
            } catch (Exception e) {
                e.printStackTrace();
                DebugUtils.d("fav2 delete favorite pager failed");
                return isSuccess;
            }
            DebugUtils.d("wezeit2 db2 delete paper success, paperId: " + paperId);
            isSuccess = true;
        }
        return isSuccess;
    }

    /**
     * Deletes every liked-number row regardless of postId or type. Returns true only when at least
     * one row was read and every delete finished. An empty table returns false even though nothing
     * is left to delete.
     */
    public static boolean deleteAllNumLikedRecord(Context context) {
        boolean isSuccess = false;
        if (context != null) {
            try {
                FinalDb db = FinalDb.create(context, getLikedNumDbName(context));
                ArrayList<SimpleLikedNumRecord> dataList = (ArrayList<SimpleLikedNumRecord>) db.findAll(SimpleLikedNumRecord.class);
                if (dataList == null || dataList.size() < 1) {
                    return isSuccess;
                }
                for (SimpleLikedNumRecord temp : dataList) {
                    if (temp != null) {
                        db.delete(temp);
                    }
                }
                isSuccess=true;
            } catch (Exception e) {
                e.printStackTrace();
                DebugUtils.d("fav2 delete favorite pager failed");
                return isSuccess;
            }
        }
        return isSuccess;
    }

    /**
     * Same contract as deleteSimpleRecord, applied to the liked-number database: true also when no
     * row matched.
     */
    public static boolean deleteNumLikedRecord(Context context, int paperId, int type) {
        boolean isSuccess = false;
        if (context != null) {
            try {
                FinalDb db = FinalDb.create(context, getLikedNumDbName(context));
                ArrayList<SimpleLikedNumRecord> dataList = (ArrayList<SimpleLikedNumRecord>) db.findAll(SimpleLikedNumRecord.class);
                if (dataList == null || dataList.size() < 1) {
                    return isSuccess;
                }
                SimpleLikedNumRecord data = findLikedNumById(dataList, paperId, type);
                if (data != null) {
                    db.delete(data);
                }
            } catch (Exception e) {
                e.printStackTrace();
                DebugUtils.d("fav2 delete favorite pager failed");
                return isSuccess;
            }
            DebugUtils.d("wezeit2 db2 delete paper success, paperId: " + paperId);
            isSuccess = true;
        }
        return isSuccess;
    }


    /**
     * Same contract as deleteSimpleRecord, applied to the liked database with findSimpleLikedById.
     */
    public static boolean deleteSimpleLikedRecord(Context context, int paperId, int type) {
        boolean isSuccess = false;
        if (context != null) {
            try {
                FinalDb db = FinalDb.create(context, getLikedDbName(context));
                ArrayList<SimpleIdLikedRecord> dataList = (ArrayList<SimpleIdLikedRecord>) db.findAll(SimpleIdLikedRecord.class);
                if (dataList == null || dataList.size() < 1) {
                    return isSuccess;
                }
                SimpleIdLikedRecord data = findSimpleLikedById(dataList, paperId, type);

                if (data != null) {
                    db.delete(data);
                }
            } catch (Exception e) {
                e.printStackTrace();
                DebugUtils.d("fav2 delete favorite pager failed");
                return isSuccess;
            }
            DebugUtils.d("wezeit2 db2 delete paper success, paperId: " + paperId);
            isSuccess = true;
        }
        return isSuccess;
    }
  /**
   * Rows are matched by card id only, because findSimpleUupById ignores the type passed on to it.
   * A null card_Id makes that lookup throw once the table has rows; the exception is caught and
   * the method returns false. Otherwise it returns true whether or not a row was deleted.
   */
  public static boolean deleteSimpleUupRecord(Context context, String card_Id, int type) {
        boolean isSuccess = false;
        if (context != null) {
            try {
                FinalDb db = FinalDb.create(context, getUupDbName(context));
                ArrayList<UupLikedRecord> dataList = (ArrayList<UupLikedRecord>) db.findAll(UupLikedRecord.class);
                if (dataList == null || dataList.size() < 1) {
                    return isSuccess;
                }
                UupLikedRecord data = findSimpleUupById(dataList, card_Id, type);
                if (data==null){
                    Log.e("data是空呀空呀空呀","        ");
                }
                if (data != null) {
                    Log.e("准备要删除了","   ");
                    db.delete(data);
                    Log.e("已经删除了，哈哈哈","   ");
                }
            } catch (Exception e) {
                e.printStackTrace();
                DebugUtils.d("fav2 delete favorite pager failed");
                return isSuccess;
            }
            DebugUtils.d("wezeit2 db2 delete paper success, paperId: " + card_Id);
            isSuccess = true;
        }
        return isSuccess;
    }
  /**
   * Returns the first uup row whose card id equals paperId, or null when none matches or findAll
   * gives null; the type argument is never read. There is no try/catch here, so a read failure, or
   * a null paperId with rows present, propagates to the caller.
   */
  public static UupLikedRecord findUupZanCaiById(Context context,String paperId, int type) {
        FinalDb db = FinalDb.create(context, getUupDbName(context));
        ArrayList<UupLikedRecord> dataList = (ArrayList<UupLikedRecord>) db.findAll(UupLikedRecord.class);
        Log.e("进入查找Like方法","    ");
        if (dataList != null) {
            UupLikedRecord ret = null;
            for (UupLikedRecord temp : dataList) {
                Log.e("d数据数据数据数据","    "+temp.getCard_id());
                if (temp != null) {
                    if (paperId.equals(temp.getCard_id())){
                        ret = temp;
                        break;
                    }
                }
            }
            return ret;
        }
        Log.e("dataList是空的空的空的空的","    ");
        return null;
    }

    /**
     * These one-line wrappers fix the type code for each delete. The result keeps the "no error"
     * meaning of the method they call.
     */
    public static boolean deletePaperFromFavoriteDb(Context context, int paperId) {
        return deleteSimpleRecord(context, paperId, TYPE_FAVORITE);
    }

    public static boolean deletePaperFromLikedDb(Context context, int paperId) {
        return deleteSimpleLikedRecord(context, paperId, TYPE_LI_LIKED);
    }

    public static boolean deleteFromNumLikedDb(Context context, int paperId) {
        return deleteNumLikedRecord(context, paperId, TYPE_LI_LIKED_NUM);
    }

    public static boolean deletePaperFromUupDb(Context context,String Card_Id){
        return deleteSimpleUupRecord(context,Card_Id,TYPE_UUP_LIKED);
    }
    
    /**
     * Reads the full fav_pager table and reports whether a favorite row with this postId exists. A
     * null context returns false without opening the database.
     */
    public static boolean isPaperFavoritedById(Context context, int paperId) {
        boolean isExist = false;
        if (context != null) {
            List<SimpleIdRecord> paperList = getSimpleRecordDataList(context);
            DebugUtils.d("favorite2 paperList size: " + paperList.size());
            SimpleIdRecord paper = findSimpleRecordById(paperList, paperId, TYPE_FAVORITE);
            if (paper != null) {
                isExist = true;
            }
        }
        return isExist;
    }


    /**
     * Same check against the liked database with TYPE_LI_LIKED; a null context returns false.
     */
    public static boolean isPaperLikedById(Context context, int paperId) {
        boolean isExist = false;
        if (context != null) {
            List<SimpleIdLikedRecord> paperList = getSimpleLikedRecordDataList(context);
            SimpleIdLikedRecord paper = findSimpleLikedById(paperList, paperId, TYPE_LI_LIKED);
            if (paper != null) {
                isExist = true;
            }
        }
        return isExist;
    }
    /**
     * Same check against the liked-number database with TYPE_LI_LIKED_NUM.
     */
    public static boolean isRecodeLikedNumById(Context context, int paperId) {
        boolean isExist = false;
        if (context != null) {
            List<SimpleLikedNumRecord> paperList = getLikedNumRecordDataList(context);
            SimpleLikedNumRecord paper = findLikedNumById(paperList, paperId, TYPE_LI_LIKED_NUM);
            if (paper != null) {
                isExist = true;
            }
        }
        return isExist;
    }
    /**
     * Linear search returning the first non-null row that matches both postId and type, or null
     * when none matches or the list is null. Example: with rows (7, favorite) and (7, report),
     * searching for (7, TYPE_REPORT) skips the first row and returns the second.
     */
    public static SimpleIdRecord findSimpleRecordById(List<SimpleIdRecord> paperList, int paperId, int type) {
        if (paperList != null) {
            DebugUtils.d("favorite2 paperId: " + paperId + " type: " + type);
            SimpleIdRecord ret = null;
            for (SimpleIdRecord temp : paperList) {
                if (temp != null) {
                    if (paperId == temp.getPostId() && type == temp.getType()) {
                        ret = temp;
                        break;
                    }
                }
            }
            return ret;
        }
        return null;
    }
 /**
  * Same first-match search over liked-number rows, comparing postId and type.
  */
 public static SimpleLikedNumRecord findLikedNumById(List<SimpleLikedNumRecord> paperList, int paperId, int type) {
        if (paperList != null) {
            DebugUtils.d("favorite2 paperId: " + paperId + " type: " + type);
            SimpleLikedNumRecord ret = null;
            for (SimpleLikedNumRecord temp : paperList) {
                if (temp != null) {
                    if (paperId == temp.getPostId() && type == temp.getType()) {
                        ret = temp;
                        break;
                    }
                }
            }
            return ret;
        }
        return null;
    }

    /**
     * Same first-match search over liked rows, comparing postId and type.
     */
    public static SimpleIdLikedRecord findSimpleLikedById(List<SimpleIdLikedRecord> paperList, int paperId, int type) {
        if (paperList != null) {
            DebugUtils.d("favorite2 paperId: " + paperId + " type: " + type);
            SimpleIdLikedRecord ret = null;
            for (SimpleIdLikedRecord temp : paperList) {
                if (temp != null) {
                    if (paperId == temp.getPostId() && type == temp.getType()) {
                        ret = temp;
                        break;
                    }
                }
            }
            return ret;
        }
        return null;
    }
  /**
   * Compares card id only; type is logged but never checked. paperId must be non-null because
   * equals is called on it. A row with a null card id simply fails to match.
   */
  public static UupLikedRecord findSimpleUupById(List<UupLikedRecord> paperList, String paperId, int type) {
        if (paperList != null) {
            DebugUtils.d("favorite2 paperId: " + paperId + " type: " + type);
            UupLikedRecord ret = null;
            for (UupLikedRecord temp : paperList) {
                if (temp != null) {
                    if (paperId.equals(temp.getCard_id())) {
                        ret = temp;
                        break;
                    }
                }
            }
            return ret;
        }
        return null;
    }
    /**
     * Existence is the same first-match rule as findSimpleRecordById, so both postId and type must
     * agree.
     */
    public static boolean isSimpleRecordExist(List<SimpleIdRecord> paperList, int paperId, int type) {
        boolean isExist = findSimpleRecordById(paperList, paperId, type) != null;
        return isExist;
    }


    /***********************************zan cai record data start********************************/
    public static ArrayList<ZanCaiRecord> mZanCaiRecordList = new ArrayList<ZanCaiRecord>();
    /**
     * Wipes the zc2 table row by row and then empties mZanCaiRecordList. The cache is cleared even
     * when the delete fails, so it can show no records while rows remain stored, until
     * notifyZanCaiRecordDataChane reloads it.
     */
    private static void clearZanCaiRecordDbData(Context context) {
        try {
            FinalDb db = FinalDb.create(context, getZanCaiDbName(context));
            ArrayList<ZanCaiRecord> collects = (ArrayList<ZanCaiRecord>) db.findAll(ZanCaiRecord.class);
            if (collects == null || collects.size() < 1) {
                return;
            }
            for (ZanCaiRecord paper : collects) {
                db.delete(paper);
            }
        } catch (Exception e) {
            e.printStackTrace();
            DebugUtils.d("zan2 delete favorite zan cai record failed");
        }
        mZanCaiRecordList.clear();
        DebugUtils.d("zan2 delete favorite zan cai record done");
    }

    /**
     * Runs both clears on one new thread, the favorites table first and then zan/cai. The liked,
     * liked-number and uup databases are not touched. The method returns at once, so a read made
     * right after may still see the old rows.
     */
    public static void clearDbDataAsync(final Context context) {
        DebugUtils.d("login2 clearDbDataAsync");
        new Thread() {
            @Override
            public void run() {
                super.run();
                clearSimpleRecordDbData(context);
                clearZanCaiRecordDbData(context);
            }
        }.start();
    }

    /**
     * Reads the fav_pager table on a new thread and discards the result; nothing is kept or cached
     * by this call.
     */
    public static void activeDbDataAsync(final Context context) {
        DebugUtils.d("db2 activeDbDataAsync");
        new Thread() {
            @Override
            public void run() {
                getSimpleRecordDataList(context);
                getZanCaiDbName(context);
            }
        }.start();
    }

    /**
     * Lottery votes share fav_pager with favorites and are separated only by TYPE_LOTTORY_VOTE.
     */
    public static ArrayList<SimpleIdRecord> getLotteryItemsFromDb(Context context) {
        return filterRecordDataByType(getSimpleRecordDataList(context), TYPE_LOTTORY_VOTE);
    }

    /**
     * Overwrites the record's type with TYPE_LOTTORY_VOTE, which changes the caller's object, and
     * saves without checking for an existing vote. isLotteryExistInDb is the check for that.
     */
    public static void addLotteryRecord2Db(Context context, SimpleIdRecord data) {
        if (context != null) {
            if (data != null) {
                data.setType(TYPE_LOTTORY_VOTE);
                DebugUtils.d("lot2 vote2 addLotteryRecord2Db");
                addSimpleRecord2Db(context, data);
            }
        }
    }

    public static boolean isLotteryExistInDb(Context context, int id) {
        List<SimpleIdRecord> dataList = getSimpleRecordDataList(context);
        SimpleIdRecord paper = findSimpleRecordById(dataList, id, TYPE_LOTTORY_VOTE);
        return paper != null;
    }

    /**
     * Saves on a new thread and returns at once. A null context or record is ignored inside
     * addLotteryRecord2Db.
     */
    public static void addLottery2DbAynsc(final Context context, final SimpleIdRecord data) {
        new Thread() {
            @Override
            public void run() {
                addLotteryRecord2Db(context, data);
            }
        }.start();
    }

    /**
     * Unlike addLotteryRecord2Db there is no null check here: data must be non-null because
     * setType is called on it before anything else.
     */
    public static void addPaper2FavoriteDb(Context context, SimpleIdRecord data) {
        data.setType(TYPE_FAVORITE);
        addSimpleRecord2Db(context, data);
    }

    /**
     * data must be non-null. Its type is overwritten with TYPE_LI_LIKED before the save.
     */
    public static void addPaper2LikedDb(Context context, SimpleIdLikedRecord data) {
        data.setType(TYPE_LI_LIKED);
        addSimpleLikedRecord2Db(context, data);
    }
//li liked
 public static void add2LikedNumDb(Context context, SimpleLikedNumRecord data) {
        // data must be non-null. Its type is overwritten with TYPE_LI_LIKED_NUM before the save.
        data.setType(TYPE_LI_LIKED_NUM);
        addLikedNumRecord2Db(context, data);
    }

    public static void addUup2LikedDb(Context context,UupLikedRecord data){
        // data must be non-null. The type is set to TYPE_UUP_LIKED, although uup lookups later
        // match on card id alone.
        data.setType(TYPE_UUP_LIKED);
        addSimpleUUPRecord2Db(context, data);
    }

    /**
     * Builds one SimpleIdRecord per pager id through AppUtils.getSimpleRecord and passes the list
     * to syncMyFavoriteState, all on a new thread. Any exception, including one from a null
     * dataList or a null element, is caught and only printed.
     */
    public static void updateMyFavoriteStateAysc(final Context context, final List<Pager> dataList) {
        DebugUtils.d("wezeit2 db2 begin to aysc");
        new Thread() {
            @Override
            public void run() {
                try {
                    ArrayList<SimpleIdRecord> recordList = new ArrayList<SimpleIdRecord>();
                    SimpleIdRecord temp;
                    for (Pager data : dataList) {
                        temp = AppUtils.getSimpleRecord(data.getId());
                        recordList.add(temp);
                    }
                    syncMyFavoriteState(context, recordList);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * 将本地收藏中还不存在的记录加入到本地数据库
     */
    public static void syncMyFavoriteState(Context context, List<SimpleIdRecord> list) {
        // Takes one snapshot of the stored favorites before the loop and never refreshes it, so
        // duplicates within the incoming list are all saved. Example: with no stored favorites and
        // two incoming records both with postId 7, both pass the check and two rows are written.
        // Each saved record has its type set to TYPE_FAVORITE by addPaper2FavoriteDb.
        if (list == null || list.size() < 1) {
            DebugUtils.d("wezeit2 db2 begin, data null, so return");
            return;
        }
        List<SimpleIdRecord> dbPaperList = getFavotitePaperItems(context);
        SimpleIdRecord temp;
        for (SimpleIdRecord data : list) {
            temp = data;
            if (temp == null) {
                continue;
            }
            boolean isExistInPager = isSimpleRecordExist(dbPaperList, temp.getPostId(), DBManager.TYPE_FAVORITE);
            if (!isExistInPager) {
                addPaper2FavoriteDb(context, data);
                DebugUtils.d("wezeit2 db2 search in mepo data, and add to paper");
            }
        }
    }

    public static void addReportRecord2Db(Context context, SimpleIdRecord data) {
        // The record's type is overwritten with TYPE_REPORT, so data must be non-null.
        data.setType(TYPE_REPORT);
        addSimpleRecord2Db(context, data);
    }

    public static ArrayList<SimpleIdRecord> getReportDataList(Context context) {
        return filterRecordDataByType(getSimpleRecordDataList(context), TYPE_REPORT);
    }

    /**
     * The string id is converted with AppUtils.convertStrToInt and matched against report rows
     * only.
     */
    public static boolean isReported(Context context, String id) {
        ArrayList<SimpleIdRecord> dataList = getSimpleRecordDataList(context);
        return isSimpleRecordExist(dataList, AppUtils.convertStrToInt(id), TYPE_REPORT);
    }

    /**
     * Matches by postId alone and ignores type, so a favorite, report or subscription with that id
     * all count. The id is converted again on every iteration. A null list or an empty id returns
     * false.
     */
    public static boolean isExistInListById(ArrayList<SimpleIdRecord> dataList, String id) {
        boolean isExist = false;
        if (dataList == null || TextUtils.isEmpty(id)) {
            return isExist;
        }
        for (SimpleIdRecord data : dataList) {
            if (data == null) {
                continue;
            }
            if (data.getPostId() == AppUtils.convertStrToInt(id)) {
                isExist = true;
                break;
            }
        }
        return isExist;
    }

    /**
     * Despite the name, true stores a new TYPE_SUBSCRIBED row and false deletes one. Saving does
     * not check for an existing row, so repeated true calls can store duplicates, while a false
     * call removes only the first match. A null context or an empty id does nothing.
     */
    public static void addCancelSubscribeRecord2Db(Context context, String id, boolean isSubscribed) {
        if (context != null && !TextUtils.isEmpty(id)) {
            if (isSubscribed) {
                SimpleIdRecord data = new SimpleIdRecord();
                data.setPostId(AppUtils.convertStrToInt(id));
                data.setType(TYPE_SUBSCRIBED);
                addSimpleRecord2Db(context, data);
            } else {
                deleteSimpleRecord(context, AppUtils.convertStrToInt(id), TYPE_SUBSCRIBED);
            }
        }
    }

    /**
     * Reads the whole fav_pager table and looks for a TYPE_SUBSCRIBED row with the converted id. A
     * null context returns false. paperList is never null here, so its size can be logged safely.
     */
    public static boolean isSubscribed(Context context, String id) {
        boolean isExist = false;
        if (context != null) {
            List<SimpleIdRecord> paperList = getSimpleRecordDataList(context);
            DebugUtils.d("favorite2 paperList size: " + paperList.size());
            SimpleIdRecord paper = findSimpleRecordById(paperList, AppUtils.convertStrToInt(id), TYPE_SUBSCRIBED);
            if (paper != null) {
                isExist = true;
            }
        }
        return isExist;
    }

    /**
     * Converts each Discovery uid into a TYPE_SUBSCRIBED record on the calling thread, then stores
     * the missing ones on a new thread. It only adds: subscriptions stored locally but absent from
     * dataList are kept.
     */
    public static void syncSubscribeDataListInBack(final Context context, final ArrayList<Discovery> dataList) {
        if (context == null || dataList == null) {
            return;
        }
        final ArrayList<SimpleIdRecord> recordList = new ArrayList<SimpleIdRecord>();
        SimpleIdRecord data;
        for (Discovery discovery : dataList) {
            data = new SimpleIdRecord();
            data.setPostId(AppUtils.convertStrToInt(discovery.getUid()));
            data.setType(TYPE_SUBSCRIBED);
            recordList.add(data);
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                syncSubscribeDataList(context, recordList);
            }
        }).start();
    }

    /**
     * Opens fav_pager, takes one snapshot of the stored subscriptions, and saves each incoming
     * record whose postId is not in that snapshot. Records go straight to db.save, so their type
     * must already be TYPE_SUBSCRIBED, as syncSubscribeDataListInBack sets. As with
     * syncMyFavoriteState, duplicates within dataList are each saved.
     */
    private static void syncSubscribeDataList(Context context, ArrayList<SimpleIdRecord> dataList) {
        if (context == null || dataList == null) {
            return;
        }
        FinalDb db = null;
        try {
            db = FinalDb.create(context, getFavoriteDbName(context), false);
        } catch (Exception e) {
            DebugUtils.d("favorite2 syncSubscribeDataList error*******************************");
            e.printStackTrace();
        }
        ArrayList<SimpleIdRecord> tempList = getSimpleRecordDataList(context);
        tempList = filterRecordDataByType(tempList, TYPE_SUBSCRIBED);
        for (SimpleIdRecord temp : dataList) {
            if (temp == null) {
                continue;
            }
            boolean isExistInPager = isSimpleRecordExist(tempList, temp.getPostId(), TYPE_SUBSCRIBED);
            if (!isExistInPager) {
                try {
                    db.save(temp);
                } catch (Exception e) {
                    DebugUtils.d("favorite2 syncSubscribeDataList error*******************************");
                    e.printStackTrace();
                }
                DebugUtils.d("syncSubscribeDataList done");
            }
        }
    }

    /**
     * Reloads mZanCaiRecordList from zc2. The context-free getZanCaiStatusById(int) and
     * getZanCaiStatus read only this static list, so they match the database only after this has
     * run, for example at the end of addZanCai2Db.
     */
    public static void notifyZanCaiRecordDataChane(Context context) {
        mZanCaiRecordList.clear();
        mZanCaiRecordList.addAll(getZanRecordItems(context));
    }

    /**
     * Rejects a null context, a null record, or one whose hasData is false. Whether the record
     * exists is decided by paperId over the whole zc2 table: a match leads to db.update(record),
     * otherwise db.save(record). The cache is reloaded afterwards even when the write threw.
     */
    public static void addZanCai2Db(Context context, ZanCaiRecord record) {
        if (context == null || record == null || !record.hasData()) {
            DebugUtils.d("zan2 addZanCai2Db, something invalid, so return");
            return;
        }
        ArrayList<ZanCaiRecord> dataList = getZanRecordItems(context);
        boolean isExist = isZanOrCaiFilterInList(dataList, record.getPaperId());
        DebugUtils.d("zan2 addZanCai2Db isExist: " + isExist);
        DebugUtils.d("zan2 addZanCai2Db record value: " + record.toString());
        try {
            FinalDb db = FinalDb.create(context, getZanCaiDbName(context), false);
            if (isExist) {
                db.update(record);
            } else {
                db.save(record);
            }
        } catch (Exception e) {
            e.printStackTrace();
            DebugUtils.d("zan2 add exception: " + e.getMessage());
        }
        notifyZanCaiRecordDataChane(context);
        DebugUtils.d("zan2 add done");
    }

    /**
     * Reads zc2 directly, so the result is current even when mZanCaiRecordList is out of date.
     */
    public static ZanCaiRecord getZanCaiStatusById(Context context, int id) {
        ArrayList<ZanCaiRecord> recordList = getZanRecordItems(context);
        return getZanCaiStatusByIdInList(recordList, id);
    }

    /**
     * Reads the static cache only. Before the first reload it finds nothing and returns a new
     * ZanCaiRecord for the id.
     */
    public static ZanCaiRecord getZanCaiStatusById(int id) {
        return getZanCaiStatusByIdInList(mZanCaiRecordList, id);
    }

    /**
     * Returns 0 when the cache is empty without searching. Otherwise it returns the state code
     * that getZanCaiState gives for the cached or newly created record.
     */
    public static int getZanCaiStatus(int id) {
        int status = 0;
        if (mZanCaiRecordList == null || mZanCaiRecordList.size() < 1) {
            return status;
        }
        ZanCaiRecord data = getZanCaiStatusByIdInList(mZanCaiRecordList, id);
        status = getZanCaiState(data);
        return status;
    }

    /**
     * Maps counts to a state code: 0 when the record is null or both counts are below 1, 1 when
     * the zan count is positive, else 2. Zan takes precedence. Examples: zan 2 and cai 5 gives 1,
     * zan 0 and cai 3 gives 2, zan 0 and cai 0 gives 0.
     */
    public static int getZanCaiState(ZanCaiRecord record) {
        int status = 0;
        if (record == null || (record.getZanCount() < 1 && record.getCaiCount() < 1)) {
            status = 0;
        } else {
            if (record.getZanCount() > 0) {
                status = 1;
            } else {
                status = 2;
            }
        }
        return status;
    }

    public static boolean isAlreadyZanOrCai(ZanCaiRecord record) {
        int state = getZanCaiState(record);
        return isAlreadyZanOrCai(state);
    }

    /**
     * Any nonzero state code, 1 or 2, counts as already voted.
     */
    public static boolean isAlreadyZanOrCai(int state) {
        boolean alreadyZanOrCai = state != 0;
        return alreadyZanOrCai;
    }

    /**
     * Never returns null: an empty list or no match yields a new ZanCaiRecord(id) that is not
     * stored anywhere, so it persists only if passed to addZanCai2Db. The first non-null row with
     * the same paperId wins.
     */
    public static ZanCaiRecord getZanCaiStatusByIdInList(ArrayList<ZanCaiRecord> recordList, int id) {
        ZanCaiRecord tempRecord;
        if (recordList == null || recordList.size() < 1) {
            DebugUtils.d("zan2 getZanCaiStatusByIdInList sth null, so return");
            tempRecord = new ZanCaiRecord(id);
            return tempRecord;
        }
        DebugUtils.d("zan2 getZanCaiStatusByIdInList recordList size:" + recordList.size());
        for (ZanCaiRecord record : recordList) {
            tempRecord = record;
            if (tempRecord == null) {
                continue;
            }
            ;
            if (id == tempRecord.getPaperId()) {
                DebugUtils.d("zan2 getZanCaiStatusByIdInList find record------------");
                return tempRecord;
            }
        }
        DebugUtils.d("zan2 getZanCaiStatusByIdInList not find record---------------");
        tempRecord = new ZanCaiRecord(id);
        return tempRecord;
    }

    /**
     * Returns all zc2 rows, or an empty list when the read fails or returns null; never null.
     */
    public static ArrayList<ZanCaiRecord> getZanRecordItems(Context context) {
        FinalDb db = FinalDb.create(context, getZanCaiDbName(context));
        ArrayList<ZanCaiRecord> collects = null;
        try {
            collects = (ArrayList<ZanCaiRecord>) db.findAll(ZanCaiRecord.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (collects == null) {
            DebugUtils.d("zan2 getZanRecordItems record is null");
            collects = new ArrayList<ZanCaiRecord>();
        }
        return collects;
    }

    /**
     * True when any non-null row has this paperId; a null or empty list gives false. addZanCai2Db
     * relies on this to choose between update and save.
     */
    public static boolean isZanOrCaiFilterInList(List<ZanCaiRecord> dataList, int id) {
        if (dataList == null || dataList.size() < 1) {
            return false;
        }
        ZanCaiRecord temp;
        for (ZanCaiRecord record : dataList) {
            temp = record;
            if (temp == null) {
                continue;
            }
            ;
            if (temp.getPaperId() == id) {
                return true;
            }
        }
        return false;
    }
    /***********************************zan cai record data end********************************/
}
