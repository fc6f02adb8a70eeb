/*
 * Mutable holder for one listing page, filled through setters. nextPageToken and totalResults are
 * kept as strings. totalResults has no getter here, and videos stays null until setVideos is
 * called.
 */
package com.dalvelin.abcsongsforkids.model;

import java.util.ArrayList;

// One parsed page of a video listing.
public class VideoPage {
    private String nextPageToken;
    private String totalResults;
    private ArrayList<VideoItem> videos;

    public String getNextPageToken() { return nextPageToken; }
    public void setNextPageToken(String nextPageToken) { this.nextPageToken = nextPageToken; }
    public void setTotalResults(String totalResults) { this.totalResults = totalResults; }
    public ArrayList<VideoItem> getVideos() { return videos; }
    public void setVideos(ArrayList<VideoItem> videos) { this.videos = videos; }
}
