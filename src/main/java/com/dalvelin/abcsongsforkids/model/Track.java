/*
 * Gson maps the JSON keys stream_url and artwork_url onto the camelCase fields through
 * @SerializedName. id and title match their JSON keys by name.
 */
package com.dalvelin.abcsongsforkids.model;

import com.google.gson.annotations.SerializedName;

// A SoundCloud track (SoundCloud's JSON names).
public class Track {
    private int id;
    private String title;
    @SerializedName("stream_url")
    private String streamUrl;
    @SerializedName("artwork_url")
    private String artworkUrl;

    public int getId() { return id; }
    public String getTitle() { return title; }
    public String getStreamUrl() { return streamUrl; }
    public String getArtworkUrl() { return artworkUrl; }
}
