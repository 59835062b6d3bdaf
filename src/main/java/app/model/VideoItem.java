/*
 * Mutable record for one video entry: a URL, an id, a title, a description, three image sizes, a
 * duration and a search word, all Strings that default to null. Plain getters and setters read and
 * write the same public fields without checks. AppResponse holds lists of these in its search
 * field.
 */
package app.model;

public class VideoItem {

    public String videoUrl;
    public String videoId;
    public String title;
    public String description;
    /**
     * Each image size has its own field; nothing here ensures any of them is set or falls back to
     * another.
     */
    public String smallImage;
    public String largeImage;
    public String extraLargeImage;
    /**
     * Kept as text; no unit or format is enforced here.
     */
    public String duration;
    public String searchWord;

    public String getDescription() {
        return description;
    }

    public String getDuration() {
        return duration;
    }

    public String getExtraLargeImage() {
        return extraLargeImage;
    }

    public String getLargeImage() {
        return largeImage;
    }

    public String getSearchWord() {
        return searchWord;
    }

    public String getSmallImage() {
        return smallImage;
    }

    public String getTitle() {
        return title;
    }

    public String getVideoId() {
        return videoId;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public void setExtraLargeImage(String extraLargeImage) {
        this.extraLargeImage = extraLargeImage;
    }

    public void setLargeImage(String largeImage) {
        this.largeImage = largeImage;
    }

    public void setSearchWord(String searchWord) {
        this.searchWord = searchWord;
    }

    public void setSmallImage(String smallImage) {
        this.smallImage = smallImage;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }
}
