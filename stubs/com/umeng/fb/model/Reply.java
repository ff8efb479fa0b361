/*
 * Stand-in for Umeng feedback's com.umeng.fb.model.Reply, which no registry serves: one message of
 * a feedback conversation, kept in memory.
 */
package com.umeng.fb.model;

public class Reply {

    /** The text of the message. */
    public final String content;

    Reply(String content) {
        this.content = content;
    }
}
