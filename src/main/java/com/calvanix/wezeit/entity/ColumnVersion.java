/*
 * Holds a set of values as plain fields with a getter and setter for each, and no other logic. The
 * four menu_ strings, status, commentMustLogin, collectionMustLogin and showQQLogin are kept as
 * text, while update alone is a boolean. No constructor sets anything, so update starts false and
 * every String starts null until its setter is called. Accessor names keep the underscores of
 * their fields, as in getMenu_version.
 */
package com.calvanix.wezeit.entity;

public class ColumnVersion {
	private String menu_version;
	private String menu_head;
	private String menu_foot;
	private String menu_control;

	private String status;
	private boolean update;
	private String commentMustLogin;
	private String collectionMustLogin;
	private String showQQLogin;

	

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public boolean isUpdate() {
		return update;
	}

	public void setUpdate(boolean update) {
		this.update = update;
	}

	public String getCommentMustLogin() {
		return commentMustLogin;
	}

	public void setCommentMustLogin(String commentMustLogin) {
		this.commentMustLogin = commentMustLogin;
	}

	public String getCollectionMustLogin() {
		return collectionMustLogin;
	}

	public void setCollectionMustLogin(String collectionMustLogin) {
		this.collectionMustLogin = collectionMustLogin;
	}

	public String getShowQQLogin() {
		return showQQLogin;
	}

	public void setShowQQLogin(String showQQLogin) {
		this.showQQLogin = showQQLogin;
	}

	public String getMenu_version() {
		return menu_version;
	}

	public void setMenu_version(String menu_version) {
		this.menu_version = menu_version;
	}

	public String getMenu_head() {
		return menu_head;
	}

	public void setMenu_head(String menu_head) {
		this.menu_head = menu_head;
	}

	public String getMenu_foot() {
		return menu_foot;
	}

	public void setMenu_foot(String menu_foot) {
		this.menu_foot = menu_foot;
	}

	public String getMenu_control() {
		return menu_control;
	}

	public void setMenu_control(String menu_control) {
		this.menu_control = menu_control;
	}

	

}
