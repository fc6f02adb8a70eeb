package com.dalvelin.abcsongsforkids.model;

import java.util.ArrayList;

// Answer of fetchNews: related news and the grid items (each opens its url).
public class NewsResponse {
    private ArrayList<NewsItem> news;
    private ArrayList<HomeData> gridItems;

    public ArrayList<NewsItem> getNews() { return news; }
    public ArrayList<HomeData> getGridItems() { return gridItems; }
}
