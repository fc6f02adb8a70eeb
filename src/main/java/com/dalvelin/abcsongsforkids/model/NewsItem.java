package com.dalvelin.abcsongsforkids.model;

import java.io.Serializable;

// A news article; description is HTML, image a file name under AppConstants.IMAGE_PATH.
// viewType is set by the app to pick NewsAdapter's row style.
public class NewsItem implements Serializable {
    private int id;
    private String title;
    private String description;
    private String image;
    private int viewType;

    public int getId() { return id; }
    public String getTitle() { return title; }
    public String getDescription() { return description; }
    public String getImage() { return image; }
    public int getViewType() { return viewType; }
    public void setViewType(int viewType) { this.viewType = viewType; }
}
