/*
 * Holds the track list of a playlist answer; tracks stays null until filled from outside.
 */
package com.dalvelin.abcsongsforkids.model;

import java.util.ArrayList;

// A SoundCloud playlist.
public class PlaylistResponse {
    private ArrayList<Track> tracks;

    public ArrayList<Track> getTracks() { return tracks; }
}
