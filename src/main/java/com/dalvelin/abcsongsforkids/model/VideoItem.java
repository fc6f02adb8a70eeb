/*
 * Mutable bean for one listed video, filled through setters. description, available and viewType
 * can be set but have no getters here. youTube starts true, so only setYouTube(false) marks the
 * video as not YouTube.
 */
package com.dalvelin.abcsongsforkids.model;

// A video of a YouTube or DailyMotion listing.
public class VideoItem {
    private String videoId;
    private String title;
    private String description;
    private boolean available;
    private int viewType;
    private String thumbnail;
    /**
     * Starts true: an item built without calling setYouTube reports isYouTube as true.
     */
    private boolean youTube = true;

    public String getVideoId() { return videoId; }
    public void setVideoId(String videoId) { this.videoId = videoId; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public void setDescription(String description) { this.description = description; }
    public void setAvailable(boolean available) { this.available = available; }
    public void setViewType(int viewType) { this.viewType = viewType; }
    public String getThumbnail() { return thumbnail; }
    public void setThumbnail(String thumbnail) { this.thumbnail = thumbnail; }
    public boolean isYouTube() { return youTube; }
    public void setYouTube(boolean youTube) { this.youTube = youTube; }
}
