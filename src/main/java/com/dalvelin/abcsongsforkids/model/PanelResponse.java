package com.dalvelin.abcsongsforkids.model;

import java.util.ArrayList;

// Answer of fetchPanels: the section's items and its related items.
public class PanelResponse {
    private ArrayList<MediaItem> panels;
    private ArrayList<HomeData> relatedItems;

    public ArrayList<MediaItem> getPanels() { return panels; }
    public ArrayList<HomeData> getRelatedItems() { return relatedItems; }
}
