/*
 * Exercises DBManager's local records through the Robolectric application context. A favorite is
 * stored, found and deleted by post id, and a subscription record for the same number is not taken
 * for a favorite. Saving a ZanCaiRecord twice for one paper keeps a single row.
 */
package com.calvanix.wezeit.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.calvanix.wezeit.entity.SimpleIdRecord;
import com.calvanix.wezeit.entity.ZanCaiRecord;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DBManagerTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void favoriteIsStoredThenRemoved() {
        SimpleIdRecord record = new SimpleIdRecord();
        record.setPostId(42);
        record.setType(DBManager.TYPE_FAVORITE);
        DBManager.addPaper2FavoriteDb(context, record);

        assertTrue(DBManager.isPaperFavoritedById(context, 42));
        // The delete returns true here because a row was removed; deleting an id with no row
        // returns false, as the next test shows.
        assertTrue(DBManager.deletePaperFromFavoriteDb(context, 42));
        assertFalse(DBManager.isPaperFavoritedById(context, 42));
    }

    @Test
    public void deleteFromEmptyTableFails() {
        assertFalse(DBManager.deletePaperFromFavoriteDb(context, 7));
    }

    @Test
    public void recordsOfOtherTypesDoNotCountAsFavorites() {
        // Subscriptions take the id as a string and favorites as an int; id 9 is used for both to
        // show that the subscription does not make paper 9 a favorite.
        DBManager.addCancelSubscribeRecord2Db(context, "9", true);

        assertTrue(DBManager.isSubscribed(context, "9"));
        assertFalse(DBManager.isPaperFavoritedById(context, 9));

        // Passing false records the cancel, so the same id then reads as not subscribed.
        DBManager.addCancelSubscribeRecord2Db(context, "9", false);
        assertFalse(DBManager.isSubscribed(context, "9"));
    }

    @Test
    public void zanCaiKeepsOneRowPerPaper() {
        ZanCaiRecord record = new ZanCaiRecord(5);
        record.setZanCount(1);
        DBManager.addZanCai2Db(context, record);
        // getZanCaiStatus takes only the id, with no context, and gives 1 after a record with a
        // zan count of 1 is saved.
        assertEquals(1, DBManager.getZanCaiStatus(5));

        ZanCaiRecord stored = DBManager.getZanCaiStatusById(context, 5);
        stored.setZanCount(0);
        stored.setCaiCount(1);
        // Saving the record that was read back, now with zan 0 and cai 1, replaces the row rather
        // than adding one. The table still holds one item, and the status becomes 2.
        DBManager.addZanCai2Db(context, stored);

        assertEquals(1, DBManager.getZanRecordItems(context).size());
        assertEquals(2, DBManager.getZanCaiStatus(5));
        assertTrue(DBManager.isAlreadyZanOrCai(DBManager.getZanCaiStatusById(context, 5)));
    }
}
