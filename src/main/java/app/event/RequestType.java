/*
 * Five request kinds, passed back to ServiceCallback to say which request finished.
 */
package app.event;

public enum RequestType {
    GET_MY_LOCATION,
    FIND_MY_IP,
    JUST_IN_VIDEO_FEED,
    JUST_IN_VIDEO_DOWNLOAD,
    JUST_IN_VIDEO_DOWNLOAD_PLAY
}
