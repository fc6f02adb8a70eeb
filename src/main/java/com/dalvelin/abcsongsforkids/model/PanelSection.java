/*
 * Read-only bean for one home section, with getters only and the default constructor, so its
 * values come from outside the class. news starts as an empty list, while panelGroup starts null.
 */
package com.dalvelin.abcsongsforkids.model;

import java.util.ArrayList;
import java.util.List;

// One home section: a heading and a row of items (panelGroup), or news when type is Constants.NEWS.
public class PanelSection {
    private int panelId;
    private String title;
    private String description;
    private String relatedHeading;
    private String relatedDescription;
    private int type;
    private int sectionLimit;
    private boolean cached;
    /**
     * Null until assigned, since unlike news it gets no default instance.
     */
    private PanelGroup panelGroup;
    /**
     * Starts empty, so a section without news yields an empty list rather than null unless the
     * field is overwritten.
     */
    private List<NewsItem> news = new ArrayList<>();

    public int getPanelId() { return panelId; }
    public String getTitle() { return title; }
    public String getDescription() { return description; }
    public String getRelatedHeading() { return relatedHeading; }
    public String getRelatedDescription() { return relatedDescription; }
    public int getType() { return type; }
    public int getSectionLimit() { return sectionLimit; }
    public boolean isCached() { return cached; }
    public PanelGroup getPanelGroup() { return panelGroup; }
    public List<NewsItem> getNews() { return news; }
}
