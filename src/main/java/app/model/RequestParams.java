/*
 * Mutable holder of request parameters: a Purchase, video and tweet ids, a video tag, a download
 * link, a page index, three search strings, device and caller strings, an access token, IP and
 * location fields, a tweet count, a language code and tweet text. Fields are public, and each also
 * has a plain getter and setter over the same field; setters store their arguments without checks
 * or copies. No field has an initializer, so every String and the Purchase start null and
 * numberOfTweet starts at 0.
 */
package app.model;

import billing.Purchase;

public class RequestParams {

    public Purchase purchase;
    public String videoId;
    public String tweetId;
    /**
     * Reached through getTag and setTag rather than accessors named after the field, so a search
     * for videoTag accessors finds none.
     */
    public String videoTag;
    public String downloadLink;
    /**
     * Held as a String; this class does no numeric parsing or range check on it.
     */
    public String pageIndex;
    public String searchFeeds;
    public String searchBlogs;
    public String searchVideo;
    public String androidId;
    public String requestFrom;
    public String accessToken;
    public String ipAddress;
    public String countryCode;
    public String country;
    public String city;
    /**
     * Primitive int, so to a reader an unset count looks the same as an explicit 0.
     */
    public int numberOfTweet;
    public String languageCode;
    public String tweet;

    public String getAccessToken() {
        return accessToken;
    }

    public String getAndroidId() {
        return androidId;
    }

    public String getCity() {
        return city;
    }

    public String getCountry() {
        return country;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public String getDownloadLink() {
        return downloadLink;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public String getLanguageCode() {
        return languageCode;
    }

    public int getNumberOfTweet() {
        return numberOfTweet;
    }

    public String getPageIndex() {
        return pageIndex;
    }

    public Purchase getPurchase() {
        return purchase;
    }

    public String getRequestFrom() {
        return requestFrom;
    }

    public String getSearchBlogs() {
        return searchBlogs;
    }

    public String getSearchFeeds() {
        return searchFeeds;
    }

    public String getSearchVideo() {
        return searchVideo;
    }

    /**
     * Reads videoTag; the accessor name and the field name differ.
     */
    public String getTag() {
        return videoTag;
    }

    public String getTweet() {
        return tweet;
    }

    public String getTweetId() {
        return tweetId;
    }

    public String getVideoId() {
        return videoId;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public void setAndroidId(String androidId) {
        this.androidId = androidId;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public void setDownloadLink(String downloadLink) {
        this.downloadLink = downloadLink;
    }

    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    public void setLanguageCode(String languageCode) {
        this.languageCode = languageCode;
    }

    public void setNumberOfTweet(int numberOfTweet) {
        this.numberOfTweet = numberOfTweet;
    }

    public void setPageIndex(String pageIndex) {
        this.pageIndex = pageIndex;
    }

    public void setPurchase(Purchase purchase) {
        this.purchase = purchase;
    }

    public void setRequestFrom(String requestFrom) {
        this.requestFrom = requestFrom;
    }

    public void setSearchBlogs(String searchBlogs) {
        this.searchBlogs = searchBlogs;
    }

    public void setSearchFeeds(String searchFeeds) {
        this.searchFeeds = searchFeeds;
    }

    public void setSearchVideo(String searchVideo) {
        this.searchVideo = searchVideo;
    }

    /**
     * Writes videoTag, the same field that getTag reads.
     */
    public void setTag(String tag) {
        this.videoTag = tag;
    }

    public void setTweet(String tweet) {
        this.tweet = tweet;
    }

    public void setTweetId(String tweetId) {
        this.tweetId = tweetId;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }
}
