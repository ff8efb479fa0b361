/*
 * Holds one invite_card string behind a getter and setter; it stays null until it is set.
 */
package com.calvanix.wezeit.entity;

public class ChangePersonalInfoResult {
    private String invite_card;

    public String getInvite_card() {
        return invite_card;
    }

    public void setInvite_card(String invite_card) {
        this.invite_card = invite_card;
    }
}
