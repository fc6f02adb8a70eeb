package com.dalvelin.abcsongsforkids.model;

// A song of an audio list. external: url and image are full URLs (SoundCloud); otherwise they are
// file names under the audio base (AppConfig.audioBaseUrl, else AppConstants.AUDIO_PATH) and AppConstants.IMAGE_PATH.
public class AudioItem {
    private int id;
    private String title;
    private String image;
    private boolean external;
    private String url;

    public AudioItem() {
    }

    public AudioItem(int id, String title, String image, boolean external, String url) {
        this.id = id;
        this.title = title;
        this.image = image;
        this.external = external;
        this.url = url;
    }

    public String getTitle() { return title; }
    public String getImage() { return image; }
    public boolean isExternal() { return external; }
    public String getUrl() { return url; }
}
