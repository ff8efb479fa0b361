/*
 * Background loader that reads every external image row from the media store and groups the rows
 * by bucket display name into albums. doInBackground builds a flat list sorted by date added and a
 * bucket list sorted by name. It optionally prepends a camera placeholder and wraps both lists in
 * a PhotoTemp. onPostExecute then hands the two lists to the LoaderCallbacks listener on the main
 * thread. Each image item object sits in both the flat list and its bucket's list.
 */
package com.calvanix.wezeit.camera;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class PhotoAsyncTask extends AsyncTask<Void, Void, PhotoAsyncTask.PhotoTemp> {

    private Context mContext;
    private LoaderCallbacks mListener;
    /**
     * When true, a placeholder flagged as camera is put at index 0 of the flat list; it has no
     * path set here, so consumers must check that flag.
     */
    private boolean mIsContainCamera = false; // 是否包含相机项

    public static final String CAMERA = "camera";

    /**
     * 自定义存储 多媒体 临时对象
     */
    class PhotoTemp {
        ArrayList<ImageItem> dataList;
        ArrayList<ImageBucket> bucketList;

        public PhotoTemp(ArrayList<ImageItem> dataList, ArrayList<ImageBucket> bucketList) {
            super();
            this.dataList = dataList;
            this.bucketList = bucketList;
        }

        public ArrayList<ImageBucket> getBucketList() {
            return bucketList;
        }

        public void setBucketList(ArrayList<ImageBucket> bucketList) {
            this.bucketList = bucketList;
        }

        public ArrayList<ImageItem> getDataList() {
            return dataList;
        }

        public void setDataList(ArrayList<ImageItem> dataList) {
            this.dataList = dataList;
        }
    }

    public PhotoAsyncTask(Context mContext, LoaderCallbacks mListener,
                          boolean isContainCamera) {
        this.mContext = mContext;
        this.mListener = mListener;
        this.mIsContainCamera = isContainCamera;
    }

    /**
     * 后台线程,从媒体库读取图片
     */
    @Override
    protected PhotoTemp doInBackground(Void... params) {
        // Keyed by bucket display name; HashMap accepts a null key, so rows without a bucket name
        // share one null-named bucket.
        HashMap<String, ImageBucket> bucketMap = new HashMap<String, ImageBucket>();
        ArrayList<ImageItem> dataList = new ArrayList<ImageItem>();

        ContentResolver cr = mContext.getContentResolver();
        String[] columnArr = { MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
                MediaStore.Images.Media.DATE_ADDED };

        Cursor cur = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                columnArr, null, null, null);
        // A null cursor or an empty result skips the loop and yields empty lists.
        if (cur != null && cur.moveToFirst()) {
            do {
                String path = cur.getString(cur
                        .getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                String bucketName = cur
                        .getString(cur
                                .getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_DISPLAY_NAME));
                long time = cur.getLong(cur
                        .getColumnIndexOrThrow(MediaStore.Images.Media.DATE_ADDED));

                ImageBucket bucket = bucketMap.get(bucketName);
                if (bucket == null) {
                    bucket = new ImageBucket();
                    bucket.dataList = new ArrayList<ImageItem>();
                    bucket.name = bucketName;
                    bucketMap.put(bucketName, bucket);
                }
                // count tracks how many rows landed in this bucket, matching the size of its
                // dataList.
                bucket.count++;

                ImageItem data = new ImageItem();
                data.setPath(path);
                data.setTime(time);
                // Inserting at 0 stores each bucket's items in reverse cursor order; rows A, B, C
                // of one album end up as C, B, A, so the adapter's cover is the last row read.
                bucket.dataList.add(0, data);

                dataList.add(data);
            } while (cur.moveToNext());
        }

        if (cur != null && !cur.isClosed())
            cur.close();

        // HashMap iteration order is unspecified, which is why the list is sorted by name below.
        ArrayList<ImageBucket> bucketList = convertBucketMap2List(bucketMap);

        // 按日期排序photo list
        sortMediaList(dataList);

        // 按名称排序bucket
        sortBucketList(bucketList);

        // 列表首位放入相机项
        if (mIsContainCamera) {
            // Added after both sorts, so sorting cannot move the camera item out of the first
            // slot.
            ImageItem cameraData = new ImageItem();
            cameraData.setIsCamera(1);
            dataList.add(0, cameraData);
        }

        PhotoTemp photoTemp = new PhotoTemp(dataList, bucketList);
        photoTemp.setDataList(dataList);
        return photoTemp;
    }

    /**
     * 加载完成
     */
    @Override
    protected void onPostExecute(PhotoTemp photoTemp) {
        super.onPostExecute(photoTemp);
        // Runs on the main thread; with no listener set, the loaded lists are discarded.
        if (mListener != null)
            mListener.onLoadFinished(photoTemp.getDataList(),
                    photoTemp.getBucketList());
    }

    /**
     * 把bucketmap转化成为arraylist
     */
    public ArrayList<ImageBucket> convertBucketMap2List(
            HashMap<String, ImageBucket> map) {
        ArrayList<ImageBucket> tmpList = new ArrayList<ImageBucket>();
        Iterator<Map.Entry<String, ImageBucket>> itr = map.entrySet().iterator();
        while (itr.hasNext()) {
            Map.Entry<String, ImageBucket> entry = itr.next();
            tmpList.add(entry.getValue());
        }
        return tmpList;
    }

    /**
     * 按时间升序排序
     */
    private void sortMediaList(ArrayList<ImageItem> dataList) {
        if (dataList != null) {
            Collections.sort(dataList, new Comparator<ImageItem>() {
                @Override
                public int compare(ImageItem o1, ImageItem o2) {
                    // Ascending by the DATE_ADDED value stored in each item, oldest first.
                    return (int) (o1.getTime() - o2.getTime());
                }
            });
        }
    }

    /**
     *
     * 相册列表按名称排序
     */
    private void sortBucketList(ArrayList<ImageBucket> dataList) {
        if (dataList != null) {
            Collections.sort(dataList, new Comparator<ImageBucket>() {

                @Override
                public int compare(ImageBucket o1, ImageBucket o2) {
                    // Null bucket names sort last.
                    String n1 = o1.getName();
                    String n2 = o2.getName();
                    // Example: names "B", null, "A" sort to "A", "B", null; non-null names use
                    // String.compareTo, which is case-sensitive.
                    if (n1 == null)
                        return n2 == null ? 0 : 1;
                    if (n2 == null)
                        return -1;
                    return n1.compareTo(n2);
                }
            });
        }
    }

    public interface LoaderCallbacks {

        /**
         * 查询结束
         *
         * @param dataList 全部图片
         * @param bucketList 相册列表
         */
        void onLoadFinished(  ArrayList<ImageItem> dataList,
                              ArrayList<ImageBucket> bucketList);
    }
}
