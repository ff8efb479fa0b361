/*
 * Pairs a ServerCoopenAdData under start_adv with a ServerBannerAdData under banner_adv.
 */
package com.calvanix.wezeit.entity;

public class ServerBannerCoopenAdData {

	private ServerCoopenAdData start_adv;
	private ServerBannerAdData banner_adv;
	
	public ServerCoopenAdData getStart_adv() {
		return start_adv;
	}
	public void setStart_adv(ServerCoopenAdData start_adv) {
		this.start_adv = start_adv;
	}
	public ServerBannerAdData getBanner_adv() {
		return banner_adv;
	}
	public void setBanner_adv(ServerBannerAdData banner_adv) {
		this.banner_adv = banner_adv;
	}
	@Override
	public String toString() {
		// Calls toString on both parts directly, so both must be set first or this throws
		// NullPointerException.
		return "ServerBannerCoopenAdData [start_adv=" + start_adv.toString()
				+ ", banner_adv=" + banner_adv.toString() + "]";
	}
	
	
	
}
