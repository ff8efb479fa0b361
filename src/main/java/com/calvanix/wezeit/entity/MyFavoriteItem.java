/*
 * Pairs a time string, a Pager and an isTime flag, all set through the constructor and changeable
 * through setters.
 */
package com.calvanix.wezeit.entity;

public class MyFavoriteItem {
	
	public MyFavoriteItem(String time, boolean isTime, Pager pager){
		this.time = time;
		this.isTime = isTime;
		this.pager = pager;
	}
	
	private String time;
	private boolean isTime;
	private Pager pager;
	
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}
	public boolean isTime() {
		return isTime;
	}
	/**
	 * This boolean overload of setTime sets isTime, not the time text.
	 */
	public void setTime(boolean isTime) {
		this.isTime = isTime;
	}
	public Pager getPager() {
		return pager;
	}
	public void setPager(Pager pager) {
		this.pager = pager;
	}
}
