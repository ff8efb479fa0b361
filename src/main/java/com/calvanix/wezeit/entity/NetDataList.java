package com.calvanix.wezeit.entity;

import java.util.ArrayList;

/**
 * Envelope of a server reply whose payload is a list: status is "ok" on success; code above 3000
 * marks an error whose text is in msg.
 */
public class NetDataList<T> {
    private String status;
    private int code;
    private String msg;
    private ArrayList<T> datas;

    public String getStatus() {
        return status;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    /**
     * Read this list only when status is "ok", since an error reply carries its text in msg.
     */
    public ArrayList<T> getDatas() {
        return datas;
    }
}
