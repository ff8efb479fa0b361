/*
 * Fetches the launch ad configuration from the server, turns it into an AdConfig, and stores it
 * once its image is present under the cooperation directory. If the image is missing, a
 * DownloadAdService is started with the config instead. The news loading image follows the same
 * check but chooses its URL by screen density and is saved through SettingManager. Server errors
 * and no-ad answers clear the stored ad configuration, and getAdMode reads whatever welcome config
 * is stored. mLoadingId carries the requested id from requestNewsLoadingImage to the response
 * handler.
 */
package com.calvanix.wezeit.cooperation;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.android.volley.toolbox.StringRequest;
import com.calvanix.wezeit.entity.AdConfig;
import com.calvanix.wezeit.entity.AdImageUrl;
import com.calvanix.wezeit.entity.ServerAdData;
import com.calvanix.wezeit.interfac.OnDataRequestListener;
import com.calvanix.wezeit.manager.SettingManager;
import com.calvanix.wezeit.network.AdDataRequest;
import com.calvanix.wezeit.network.BaseDataRequest;
import com.calvanix.wezeit.service.DownloadAdService;
import com.calvanix.wezeit.tools.CommonUtils;
import com.calvanix.wezeit.tools.FileUtils;
import com.calvanix.wezeit.utils.AppUtils;
import com.calvanix.wezeit.utils.Constants;
import com.calvanix.wezeit.utils.DebugUtils;
import com.calvanix.wezeit.utils.PreferenceUtils;

public class AdManager {

    /**
     * Set on each requestNewsLoadingImage call and read when the response arrives, so the id of
     * the latest call is the one written into the AdConfig.
     */
    private String mLoadingId;
    public Context mContext;

    /**
     * Subdirectory of Constants.SDPATH_WEZEIT where ad images are looked up.
     */
    public static final String DIR_AD = "cooperation";
    public static final String PREF_COOPERATION_FILE_NAME = "cooperation2";
    public static final String KEY_AD_MODE                = "key_ad_mode";
    public static final String KEY_CONTENT_JSON           = "key_content_json";
    public static final String KEY_WEZEIT_AD_IMAGE_NAME = "key_wezeit_ad_image_name";
    public static final String KEY_WEZEIT_AD_ADDR_URL = "key_wezeit_ad_addr_url";
    public static final String KEY_WEZEIT_AD_STATISTICS_URL = "key_wezeit_ad_statistics_url";

    /**
     * Returned by getAdMode when no config is stored, and saved as the mode when the server
     * reports no ad.
     */
    public static final int MODE_NOT_LOAD_AD = 100;
    public static final int MODE_LOAD_WEZEIT_AD = 2;

    public static final String INTENT_AD_IMAGE_URL = "intent_ad_image_url";
    public static final String INTENT_AD_ADDRESS_URL = "intent_ad_address_url";
    public static final String INTENT_AD_STATISTICS_URL = "intent_ad_statistics_url";

    /** Same as mContext (the other version's HomeActivity reads it under this name). */
    public Context context;

    public AdManager(Context context) {
        mContext = context;
        this.context = context;
    }

    /** Asks the server for the current launch ad (HomeActivity, at start). */
    public void start() {
        requestAdData();
    }

    /**
     * Counts one showing of the launch ad: its statistics address (from the server's ad config)
     * is requested; an empty address counts nothing.
     */
    public static void report(String statisticsUrl) {
        if (TextUtils.isEmpty(statisticsUrl)) {
            return;
        }
        final String url = statisticsUrl;
        // The request is issued from the instance initializer of an anonymous BaseDataRequest
        // subclass, so it starts as soon as the object is created; no listeners are passed, so
        // nothing here reads the response.
        new BaseDataRequest() {
            {
                request(new StringRequest(url, null, null));
            }
        };
    }

    /**
     * The image file name comes from the ad image URL. If the file is absent, the config goes to
     * DownloadAdService; the config is saved with its local image path here only when the file
     * already exists.
     */
    public void handleAdEvent(AdConfig adConfig){
        String adImageName = AppUtils.getSaveImageNameFromUrl(adConfig.getAdv_img());
        boolean isAdExist = isAdImageExist(adImageName);
        DebugUtils.d("download2 ad manager handleAdEvent, is image exist: " + isAdExist);
        if(!isAdExist){
            Intent intent = new Intent(mContext, DownloadAdService.class);
            intent.putExtra("key_intent_obj", adConfig);
            mContext.startService(intent);
        }else{
            String path = getAdImageFullPath(adImageName);
            adConfig.setImagePath(path);
            DebugUtils.d("download2 ad manager handleAdEvent, path: " + path);
            PreferenceUtils.saveWezeitAdConfig(mContext, adConfig);
        }
    }

    /**
     * Same existence check as handleAdEvent, but the config is stored as the news loading image
     * through SettingManager.
     */
    public void handleNewsLoaing(AdConfig adConfig){
        String adImageName = AppUtils.getSaveImageNameFromUrl(adConfig.getAdv_img());
        boolean isAdExist = isAdImageExist(adImageName);
        DebugUtils.d("loading2 ad manager handleAdEvent, is image exist: " + isAdExist);
        if(!isAdExist){
            Intent intent = new Intent(mContext, DownloadAdService.class);
            intent.putExtra("key_intent_obj", adConfig);
            mContext.startService(intent);
        }else{
            String path = getAdImageFullPath(adImageName);
            adConfig.setImagePath(path);
            DebugUtils.d("loading2 ad manager handleAdEvent, path: " + path);
            SettingManager.saveNewsLoadingImageData(mContext, adConfig);
        }

    }

    /**
     * Must build the same path as isAdImageExist, or a file found there would be saved under a
     * different path.
     */
    private String getAdImageFullPath(String adImageName) {
        return Constants.SDPATH_WEZEIT + "/" + DIR_AD + "/" + adImageName;
    }

    private boolean isAdImageExist(String adImageName) {
        String mImagePath = Constants.SDPATH_WEZEIT + "/" + DIR_AD + "/" + adImageName;
        DebugUtils.d("download2 isAdImageExist filePath: " + mImagePath);
        return FileUtils.isFileExistByFullPath(mImagePath);
    }

    /**
     * No stored welcome config gives MODE_NOT_LOAD_AD; otherwise the stored config's mode, which
     * handleLoadWezeitAd parsed from show_type.
     */
    public int getAdMode() {
        int mode = MODE_NOT_LOAD_AD;
        AdConfig mConfig = PreferenceUtils.getWezeitWelcomeAdConfig(mContext);
        if(mConfig == null){
            mode = MODE_NOT_LOAD_AD;
        }else {
            mode = mConfig.getMode();
        }

        return mode;
    }

    public AdConfig getWezeitWelcomeAdConfig() {
        return PreferenceUtils.getWezeitWelcomeAdConfig(mContext);
    }

    /**
     * Sends the app's version name; the answer arrives in mRequestListener.
     */
    public void requestAdData() {
        String versionName = CommonUtils.getVersionValue(mContext);
        new AdDataRequest(mContext, mRequestListener).fetchAdConfigData(versionName);
    }


    public void requestNewsLoadingImage(String loadingId) {
        mLoadingId = loadingId;
        new AdDataRequest(mContext).requestNewsLoadingImage(loadingId, mOnDataRequestListener);
    }

    /**
     * Only success does anything; failure and no-data leave the stored loading image unchanged.
     */
    private OnDataRequestListener<AdImageUrl> mOnDataRequestListener = new OnDataRequestListener<AdImageUrl>() {
        @Override
        public void onDataRequsetSuccess(AdImageUrl adImageUrl) {
            handleNewsLoadingSuccess(adImageUrl);
        }

        @Override
        public void onDataRequsetFailed(String error) {

        }

        @Override
        public void onHasNoData() {

        }
    };

    private AdDataRequest.IAdDataRequest mRequestListener= new AdDataRequest.IAdDataRequest() {
        @Override
        public void onLoadDataSuccess(ServerAdData serverAd) {
            DebugUtils.d("download2 admanger back onLoadDataSuccess data != null: " + (serverAd != null));
            if(serverAd != null) {
                handleLoadWezeitAd(serverAd);
            }
            // This runs after handleLoadWezeitAd, so when the server id or show time is "0",
            // clearAdConfig follows any save made just before.
            if(serverAd != null && (serverAd.getId().equals("0") || serverAd.getShow_time().equals("0"))){
                SettingManager.clearAdConfig(mContext);
            }
        }

        @Override
        public void onLoadDataError(String error) {
            DebugUtils.d("download2 ad manager onLoadDataError msg: " + error);
            // A failed request clears the stored ad config, so no stale ad remains for the next
            // launch.
            SettingManager.clearAdConfig(mContext);
        }

        @Override
        public void onHasNoAd() {
            DebugUtils.d("download2 admanger back onHasNoAd");
            // The not-load mode is saved first, then the stored config is cleared.
            handleNotLoadAd();
            SettingManager.clearAdConfig(mContext);
        }
    };

    private void handleNewsLoadingSuccess(AdImageUrl adImageUrl) {
        String url;
        int mode = AppUtils.getDpiMode(mContext);
        // 2: small image, 1: medium image, otherwise large image
        if(mode == 2){
            url = adImageUrl.getSmall();
        }else if(mode == 1){
            url = adImageUrl.getMedium();
        }else{
            url = adImageUrl.getLarge();
        }

        DebugUtils.d("loading2 handleNewsLoadingSuccess adImageUrl: "+ url);
        // isNewsLoading = 1 marks this config as a news loading image rather than the welcome ad;
        // mLoadingId becomes its id.
        AdConfig adConfig = new AdConfig();
        adConfig.setId(mLoadingId);
        adConfig.setAdv_img(url);
        adConfig.setIsNewsLoading(1);
        handleNewsLoaing(adConfig);
    }


    private void handleNotLoadAd() {
        int mode = MODE_NOT_LOAD_AD ;
        PreferenceUtils.saveLoadAdMode(mContext, mode);
    }

    private void handleLoadWezeitAd(ServerAdData serverAd) {
        // Without a large image URL, nothing is saved and no download starts.
        if(serverAd == null || serverAd.getAndroid_img_large() == null || serverAd.getAndroid_img_large().equals("")){
            return;
        }

        AppUtils.getDpiMode(mContext);

        // only the large image is provided for the welcome ad
        String imageUrl = serverAd.getAndroid_img_large();

        AdConfig adConfig = new AdConfig();
        adConfig.setId(serverAd.getId());
        adConfig.setAdv_img(imageUrl);
        // Welcome ads built here always allow the ad.
        adConfig.setAllow_adv("1");
        adConfig.setIs_jump(serverAd.getIs_jump());
        adConfig.setJump_url(serverAd.getAdv_url());
        adConfig.setPlay_time(serverAd.getShow_time());
        adConfig.setTotal_url(serverAd.getAnalysis_url());
        adConfig.setType(serverAd.getShow_type());
        // show_type is kept both as the string type and as the integer mode; for example,
        // show_type "2" gives mode 2, MODE_LOAD_WEZEIT_AD.
        adConfig.setMode(Integer.parseInt(serverAd.getShow_type()));
        adConfig.setStart_time(serverAd.getStart_time());
        adConfig.setEnd_time(serverAd.getEnd_time());
        handleAdEvent(adConfig);
    }
}
