package com.dalvelin.abcsongsforkids.model;

// A promo banner page; link is a web URL (contains "http") or a Play Store package name.
// isDefault marks the placeholder page, which does nothing on a tap.
public class PromoItem {
    private boolean isDefault;
    private int id;
    private String image;
    private String link;
    private String title;

    public PromoItem(boolean isDefault, int id, String image, String link, String title) {
        this.isDefault = isDefault;
        this.id = id;
        this.image = image;
        this.link = link;
        this.title = title;
    }

    public boolean isDefault() { return isDefault; }
    public String getImage() { return image; }
    public String getLink() { return link; }
    public String getTitle() { return title; }
}
