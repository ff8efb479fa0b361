/*
 * Stand-in for Umeng feedback's com.umeng.fb.model.Conversation, which no registry serves: the
 * messages of a feedback conversation, kept in memory in a list for the life of the process.
 */
package com.umeng.fb.model;

import java.util.ArrayList;
import java.util.List;

public class Conversation {

    private final List<Reply> replyList = new ArrayList<Reply>();

    public Conversation() {
    }

    /** The live list of messages, oldest first. */
    public List<Reply> getReplyList() {
        return replyList;
    }

    /** Adds a message sent by the user. */
    public void addUserReply(String content) {
        replyList.add(new Reply(content));
    }
}
