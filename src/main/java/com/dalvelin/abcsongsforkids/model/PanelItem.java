/*
 * Mutable holder for one tile of a section. It is either created empty and filled through setters,
 * or created by the two-argument constructor that marks a default tile bound to a section. id,
 * playUrl and duration have setters but no getters in this class.
 */
package com.dalvelin.abcsongsforkids.model;

// One tile of a home section; the default item (isDefault) is the "more" tile of section panelId.
public class PanelItem {
    private int id;
    private String title;
    private String playUrl;
    private String duration;
    private int priority;
    private MediaItem mediaItem;
    private boolean isDefault;
    private int panelId;

    public PanelItem() {
    }

    /**
     * Sets only isDefault and panelId. title and mediaItem stay null and priority stays 0, so code
     * handling a tile should check isDefault before it uses mediaItem.
     */
    public PanelItem(boolean isDefault, int panelId) {
        this.isDefault = isDefault;
        this.panelId = panelId;
    }

    public void setId(int id) { this.id = id; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public void setPlayUrl(String playUrl) { this.playUrl = playUrl; }
    public void setDuration(String duration) { this.duration = duration; }
    public int getPriority() { return priority; }
    public void setPriority(int priority) { this.priority = priority; }
    public MediaItem getMediaItem() { return mediaItem; }
    public void setMediaItem(MediaItem mediaItem) { this.mediaItem = mediaItem; }
    public boolean isDefault() { return isDefault; }
    public int getPanelId() { return panelId; }
}
