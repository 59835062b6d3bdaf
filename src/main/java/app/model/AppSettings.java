/*
 * Holds the app's settings as public fields: ad unit ids and switches, custom-ad texts and links,
 * a share link, a warning message and a list of languages. The fields can be assigned directly,
 * and each getter just returns its field; only five fields have setters. Fields that are never
 * assigned keep Java's defaults: null for the strings and the array, false for the flags and 0 for
 * the duration.
 */
package app.model;

public class AppSettings {

    public String CustomAdsbuttonText;
    public String CustomAdsUrl;
    public String CustomAdsMessage1;
    public String CustomAdsMessage2;
    public String warningMessage;
    public String ShareUrl;
    public String PACKAGE_NAME;
    public String ADMOB_ID;
    public String AD_UNIT_BANNER;
    public String AD_UNIT_FULL;
    public String AD_UNIT_NATIVE;
    public String CustomAdsImageUrl;
    /**
     * Stays 0 until something assigns it, either directly or through setAD_DURATION.
     */
    public int AD_DURATION;
    public boolean isYoutube;
    public boolean SHOW_AD_ON_HOME;
    public boolean SHOW_AD_ON_SEARCH;
    public boolean SHOW_AD_ON_DETAIL;
    public boolean SHOW_ADMOB_ADS;
    public boolean isShowMessage;
    public boolean showCustomAds;
    /**
     * getLanguages hands back this same array, so a caller that changes its elements changes the
     * settings too.
     */
    public String[] languages;
    public String AD_UNIT_REWARD;

    public String getADMOB_ID() {
        return ADMOB_ID;
    }

    public int getAD_DURATION() {
        return AD_DURATION;
    }

    public String getAD_UNIT_BANNER() {
        return AD_UNIT_BANNER;
    }

    public String getAD_UNIT_FULL() {
        return AD_UNIT_FULL;
    }

    public String getAD_UNIT_NATIVE() {
        return AD_UNIT_NATIVE;
    }

    public String getAD_UNIT_REWARD() {
        return AD_UNIT_REWARD;
    }

    public String getCustomAdsImageUrl() {
        return CustomAdsImageUrl;
    }

    public String getCustomAdsMessage1() {
        return CustomAdsMessage1;
    }

    public String getCustomAdsMessage2() {
        return CustomAdsMessage2;
    }

    public String getCustomAdsUrl() {
        return CustomAdsUrl;
    }

    public String getCustomAdsbuttonText() {
        return CustomAdsbuttonText;
    }

    public String[] getLanguages() {
        return languages;
    }

    public String getPACKAGE_NAME() {
        return PACKAGE_NAME;
    }

    public String getShareUrl() {
        return ShareUrl;
    }

    public String getWarningMessage() {
        return warningMessage;
    }

    public boolean isSHOW_ADMOB_ADS() {
        return SHOW_ADMOB_ADS;
    }

    public boolean isSHOW_AD_ON_DETAIL() {
        return SHOW_AD_ON_DETAIL;
    }

    public boolean isSHOW_AD_ON_HOME() {
        return SHOW_AD_ON_HOME;
    }

    public boolean isSHOW_AD_ON_SEARCH() {
        return SHOW_AD_ON_SEARCH;
    }

    public boolean isShowCustomAds() {
        return showCustomAds;
    }

    /**
     * The field and the getter share the name isShowMessage, which Java allows because fields and
     * methods are looked up separately.
     */
    public boolean isShowMessage() {
        return isShowMessage;
    }

    public boolean isYoutube() {
        return isYoutube;
    }

    public void setAD_DURATION(int AD_DURATION) {
        this.AD_DURATION = AD_DURATION;
    }

    /**
     * The parameter starts with a lower-case letter, so it differs from the field and the
     * assignment needs no this.
     */
    public void setAD_UNIT_REWARD(String aD_UNIT_REWARD) {
        AD_UNIT_REWARD = aD_UNIT_REWARD;
    }

    public void setSHOW_ADMOB_ADS(boolean SHOW_ADMOB_ADS) {
        this.SHOW_ADMOB_ADS = SHOW_ADMOB_ADS;
    }

    public void setShowCustomAds(boolean showCustomAds) {
        this.showCustomAds = showCustomAds;
    }

    /**
     * Writes the isYoutube field that isYoutube() reads back.
     */
    public void setYoutube(boolean youtube) {
        isYoutube = youtube;
    }
}
