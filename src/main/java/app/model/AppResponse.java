/*
 * Mutable holder for one service reply: message text and a numeric code, a download link, a
 * hashtag and a token, video, feed and location lists, a video array and settings. Every field is
 * public and also has a plain getter and setter, so both routes read and write the same state, and
 * setters store their arguments without checks or copies.
 */
package app.model;

import java.util.ArrayList;
import java.util.List;

public class AppResponse {

    public String messageResponse;
    public String downloadLink;
    public String hashTag;
    public String accessToken;
    public List<VideoItem> search;
    public List<Object> locationList;
    /**
     * Primitive, so it reads 0 when the reply never set it.
     */
    public int messageCode;
    public YoutubeVideo[] youtubeVideos;
    /**
     * The only field with an initial value, so getFeed returns an empty raw list until setFeed
     * replaces it, possibly with null.
     */
    public List feed = new ArrayList<>();
    public AppSettings config;

    public String getAccessToken() {
        return accessToken;
    }

    public AppSettings getConfig() {
        return config;
    }

    public String getDownloadLink() {
        return downloadLink;
    }

    public List getFeed() {
        return feed;
    }

    public String getHashTag() {
        return hashTag;
    }

    public List<Object> getLocationList() {
        return locationList;
    }

    public int getMessageCode() {
        return messageCode;
    }

    public String getMessageResponse() {
        return messageResponse;
    }

    public List<VideoItem> getSearch() {
        return search;
    }

    /**
     * Returns the stored array itself, so a caller writing to its elements changes this response.
     */
    public YoutubeVideo[] getYoutubeVideos() {
        return youtubeVideos;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public void setConfig(AppSettings config) {
        this.config = config;
    }

    public void setDownloadLink(String downloadLink) {
        this.downloadLink = downloadLink;
    }

    public void setFeed(List feed) {
        this.feed = feed;
    }

    public void setHashTag(String hashTag) {
        this.hashTag = hashTag;
    }

    public void setLocationList(List<Object> locationList) {
        this.locationList = locationList;
    }

    public void setMessageCode(int messageCode) {
        this.messageCode = messageCode;
    }

    public void setMessageResponse(String messageResponse) {
        this.messageResponse = messageResponse;
    }

    public void setSearch(List<VideoItem> search) {
        this.search = search;
    }

    public void setYoutubeVideos(YoutubeVideo[] youtubeVideos) {
        this.youtubeVideos = youtubeVideos;
    }
}
