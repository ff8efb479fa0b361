package com.calvanix.wezeit.entity;

/**
 * Envelope of a server reply whose payload is one object: status is "ok" on success; code above
 * 3000 marks an error whose text is in msg.
 */
public class NetData<T> {
    private String status;
    private int code;
    private String msg;
    private T datas;

    public String getStatus() {
        return status;
    }

    /**
     * Read together with status: a code above 3000 means msg holds the error text.
     */
    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public T getDatas() {
        return datas;
    }

    public void setDatas(T datas) {
        this.datas = datas;
    }
}
