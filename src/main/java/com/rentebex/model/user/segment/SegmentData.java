/*
 * A segment membership: the program code that getSegmentProgram matches on, plus the video id and
 * title shown to members.
 */
package com.rentebex.model.user.segment;

/**
 * A segment the user belongs to, with the video shown to its members.
 */
public class SegmentData {

    private String programCode;
    private String videoId;
    private String videoTitle;

    public String getProgramCode() {
        return programCode;
    }

    public String getVideoId() {
        return videoId;
    }

    public String getVideoTitle() {
        return videoTitle;
    }
}
