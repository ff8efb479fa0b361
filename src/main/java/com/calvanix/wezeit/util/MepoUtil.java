package com.calvanix.wezeit.util;

import android.text.format.DateFormat;

import com.calvanix.wezeit.entity.MyImage;
import com.calvanix.wezeit.entity.Pager;

import java.util.ArrayList;
import java.util.List;

/**
 * Picture posts ("mepo") among article lists: which items are pictures, and the picture list
 * that the slide screen pages through.
 */
public class MepoUtil {

    /** A picture post is an article whose model is "mepo" (or "3", the server's picture model). */
    public static boolean isMepo(Pager pager) {
        // Constants go first, so a null model gives false.
        return pager != null && ("mepo".equals(pager.getModel()) || "3".equals(pager.getModel()));
    }

    public static List<Pager> getMepoPagers(List<Pager> pagers) {
        List<Pager> result = new ArrayList<Pager>();
        if (pagers != null) {
            for (Pager pager : pagers) {
                if (isMepo(pager)) {
                    result.add(pager);
                }
            }
        }
        return result;
    }

    public static ArrayList<MyImage> toMyImages(List<Pager> pagers) {
        ArrayList<MyImage> images = new ArrayList<MyImage>();
        if (pagers != null) {
            for (Pager pager : pagers) {
                // Every pager is converted, not only pictures. Filter with getMepoPagers first
                // where only pictures are wanted.
                images.add(toMyImage(pager));
            }
        }
        return images;
    }

    public static MyImage toMyImage(Pager pager) {
        MyImage image = new MyImage();
        // pager must not be null.
        image.setId(pager.getArticle_id());
        image.setTitle(pager.getTitle());
        image.setAuthor(pager.getAuthor());
        image.setThumbnail(pager.getThumbnail());
        // create_time holds Unix seconds as text, and ×1000 gives milliseconds, e.g. "1500000000"
        // becomes 1500000000000. The date is formatted in the device time zone. A null or
        // non-numeric value throws NumberFormatException.
        image.setPublishDate(DateFormat.format("yyyy-MM-dd HH:mm",
                Long.parseLong(pager.getCreate_time()) * 1000).toString());
        image.setArticleType(pager.getModel());
        image.setArticleURL(pager.getArticleURL());
        image.setArticleCategory(pager.getArticleCategory());
        image.setCommentCount(pager.getCommentCount());
        image.setShareURL(pager.getShare());
        image.setUserurl(pager.getAvatar());
        image.setCollectTime(pager.getCollectTime());
        image.setTags(pager.getTags());
        return image;
    }

    /** Index of the picture with this article id, 0 when it is not in the list. */
    public static int indexOfArticle(List<MyImage> images, int articleId) {
        if (images != null) {
            for (int i = 0; i < images.size(); i++) {
                // The first match wins.
                if (images.get(i).getId() == articleId) {
                    return i;
                }
            }
        }
        // A missing id gives the same result as a match at index 0, so callers can't tell them
        // apart.
        return 0;
    }
}
