package com.calvanix.wezeit.li;

/**
 * The "datas" of the verification-code replies (user/send_code, user/check_code, user/unbind):
 * the request id that the next step of registration, password recovery or binding sends back.
 */
public class NetDataParamsTemp {
    /**
     * No setter exists, so the value only arrives by reflection; otherwise it stays null.
     */
    private String request_id;

    public String getRequest_id() {
        return request_id;
    }
}
