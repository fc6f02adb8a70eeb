package com.dalvelin.abcsongsforkids.model;

// A song of a home section as the server sends it; mediaInfo is the item it opens.
public class SongItem {
    private int id;
    private String title;
    private String playUrl;
    private String duration;
    private int priority;
    private MediaItem mediaInfo;

    public int getId() { return id; }
    public String getTitle() { return title; }
    public String getPlayUrl() { return playUrl; }
    public String getDuration() { return duration; }
    public int getPriority() { return priority; }
    public MediaItem getMediaInfo() { return mediaInfo; }
}
