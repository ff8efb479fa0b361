/*
 * Holds four strings with a getter and setter each, three named by an image size plus adv_url, the
 * same shape as ServerBannerAdData; ServerBannerCoopenAdData keeps one of these as start_adv. Each
 * field starts null until its setter is called.
 */
package com.calvanix.wezeit.entity;

public class ServerCoopenAdData {
	private String adv_img_960x540;
	private String adv_img_1280x720;
	private String adv_img_1920x1080;
	private String adv_url;
	public String getAdv_img_960x540() {
		return adv_img_960x540;
	}
	public void setAdv_img_960x540(String adv_img_960x540) {
		this.adv_img_960x540 = adv_img_960x540;
	}
	public String getAdv_img_1280x720() {
		return adv_img_1280x720;
	}
	public void setAdv_img_1280x720(String adv_img_1280x720) {
		this.adv_img_1280x720 = adv_img_1280x720;
	}
	public String getAdv_img_1920x1080() {
		return adv_img_1920x1080;
	}
	public void setAdv_img_1920x1080(String adv_img_1920x1080) {
		this.adv_img_1920x1080 = adv_img_1920x1080;
	}
	public String getAdv_url() {
		return adv_url;
	}
	public void setAdv_url(String adv_url) {
		this.adv_url = adv_url;
	}
	
	@Override
	public String toString() {
		// Unset fields print as null; the text begins with this class's name.
		return "ServerCoopenAdData [adv_img_960x540=" + adv_img_960x540
				+ ", adv_img_1280x720=" + adv_img_1280x720
				+ ", adv_img_1920x1080=" + adv_img_1920x1080 + ", adv_url="
				+ adv_url + "]";
	}
	
	
}
