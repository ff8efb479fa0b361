/*
 * Stand-in for Umeng update's com.umeng.update.UpdateResponse, which no registry serves: the
 * description of a found update. The stand-in never finds one, so listeners get null.
 */
package com.umeng.update;

public class UpdateResponse {

    private UpdateResponse() {
    }
}
