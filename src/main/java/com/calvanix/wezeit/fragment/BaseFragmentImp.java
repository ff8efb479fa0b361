/*
 * Contract for category pages: category flag, title-bar clicks, first refresh.
 */
package com.calvanix.wezeit.fragment;

public interface BaseFragmentImp {
	public String getNowCateGoryFlag();
	public void titlebarClick(final String title);
    public void firstRefresh(int selectpostion);
}
