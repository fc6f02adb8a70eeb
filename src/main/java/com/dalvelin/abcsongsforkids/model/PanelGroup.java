package com.dalvelin.abcsongsforkids.model;

import java.util.ArrayList;
import java.util.List;

// The items of one home section; loaded false makes PanelAdapter fetch them again (fetchPanels).
public class PanelGroup {
    private boolean loaded;
    private List<SongItem> songItems = new ArrayList<>();
    private List<PanelItem> panelItems = new ArrayList<>();

    public boolean isLoaded() { return loaded; }
    public void setLoaded(boolean loaded) { this.loaded = loaded; }
    public List<SongItem> getSongItems() { return songItems; }
    public List<PanelItem> getPanelItems() { return panelItems; }
}
