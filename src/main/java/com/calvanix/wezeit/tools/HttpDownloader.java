/*
 * Fetches content over HTTP with HttpURLConnection, either as one string of text or as a file
 * saved under a directory, and can ask the media scanner to index a saved file. downFile checks
 * whether the target file already exists, otherwise opens a stream through getInputStreamFromURL,
 * hands it to FileUtils.write2SDFromInput and maps the result to one of the three status codes.
 * Errors are caught and printed rather than thrown, so callers see them only as an empty string, a
 * null stream or STATUS_DOWNLOAD_FAILED.
 */
package com.calvanix.wezeit.tools;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.calvanix.wezeit.utils.DebugUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * 功能：根据url，下载文本内容或文件
 * */
public class HttpDownloader {

    // 下载结果:下载并写入成功
    public static final int STATUS_DOWNLOAD_SUCCESS = 0;
    // 下载结果:文件已经存在,不需要下载
    public static final int STATUS_DOWNLOAD_FILE_ALREADY_EXIST = 1;
    // 下载结果:下载或写入失败
    public static final int STATUS_DOWNLOAD_FAILED = -1;

    public HttpDownloader() {
    }

    /**
     * 下载Url文件的文本内容
     **/
    public static String download(String urlStr) {
        // readLine strips line terminators, so the lines are joined with nothing between them, and
        // a body of "a\nb" comes back as "ab". On any failure the text read so far is returned,
        // which is "" if the connection never opened.
        StringBuffer sb = new StringBuffer();
        BufferedReader buffer = null;
        try {
            URL url = new URL(urlStr);
            HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();
            buffer = new BufferedReader(new InputStreamReader(urlConn.getInputStream()));
            String line;
            while ((line = buffer.readLine()) != null) {
                sb.append(line);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (buffer != null) buffer.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return sb.toString();
    }

    /**
     *
     * @param urlStr 完整的下载地址
     * @param dir 保存地址
     * @param fileName 保存的文件名字
     * @return 文件下载状态
     */
    public static int downFile(String urlStr,String dir,String fileName) {
        DebugUtils.d("download2 urlStr: " + urlStr);
        InputStream inputStream = null;
        try {
            //先判断文件在不在，文件在就直接返回1
            if(FileUtils.isFileExist(dir+"/"+fileName)){
                return STATUS_DOWNLOAD_FILE_ALREADY_EXIST;
            }
            inputStream = getInputStreamFromURL(urlStr);
            File resultFile = FileUtils.write2SDFromInput(dir, fileName, inputStream);

            DebugUtils.d("download2 httpDownloader (resultFile == null): " + (resultFile == null));

            // A non-null file means the write succeeded; a null result, including one caused by a
            // null stream from getInputStreamFromURL, is reported as a failure.
            if (resultFile == null) {
                DebugUtils.d("download2 httpDownloader download failed, so return STATUS_DOWNLOAD_FAILED");
                return STATUS_DOWNLOAD_FAILED;
            } else {
                return STATUS_DOWNLOAD_SUCCESS;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if(inputStream!=null){
                    inputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Reached only when an exception was caught, after the finally block has closed the
        // stream.
        return STATUS_DOWNLOAD_FAILED;
    }

    //往Android系统的MediaScanner中注册下载文件信息
    public static void updateMediaLib(Context context,String filepath,String fileName){
        if(context!=null){
            final String filePath = "file://" + filepath+ File.separator + fileName;
            Uri path = Uri.parse(filePath);
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, path));
            DebugUtils.d("download2 notify broadcast fileName: " + filePath);
        }
    }

    /**
     * Returns null when urlStr is null or empty or the connection fails; the caller owns the
     * returned stream and must close it, as downFile does in its finally block.
     */
    public static InputStream getInputStreamFromURL(String urlStr) {
        HttpURLConnection urlConn = null;
        InputStream inputStream = null;
        try {
            if (!TextUtils.isEmpty(urlStr)) {
                URL url = new URL(urlStr);
                urlConn = (HttpURLConnection) url.openConnection();
                inputStream = urlConn.getInputStream();
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return inputStream;
    }
}
