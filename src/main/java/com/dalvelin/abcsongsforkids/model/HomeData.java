/*
 * Read-only model filled by deserializing a response. The first group of fields is the home
 * payload: panel sections, promos, menu entries, ad ids, base URLs, legal links, settings, ad
 * config and theme. The second group holds the fields of a single item. Only getters exist, so
 * every value comes from the payload. Only promos starts as an empty list, while panelSections and
 * menuItems start as null.
 */
package com.dalvelin.abcsongsforkids.model;

import java.util.ArrayList;
import java.util.List;

// The home payload (getHomeData); the same model carries the related/grid items of
// fetchPanels and fetchNews (id .. url).
public class HomeData {
    private List<PanelSection> panelSections;
    private List<PromoItem> promos = new ArrayList<>();
    private List<MediaItem> menuItems;
    /**
     * Ad network ids, sent by the backend as plain strings.
     */
    private String admobAppId;
    private String admobBannerId;
    private String admobInterstitialId;
    private String admobNativeId;
    private String startAppAppId;
    private String startAppDeveloperId;
    private boolean startAppReturnAds;
    /**
     * Base URLs and the storage location (bucket and folder) of remote files, kept exactly as
     * sent; no joining of paths happens here.
     */
    private String baseUrl;
    private String imageBaseUrl;
    private String audioBaseUrl;
    private String bucketName;
    private String folderPath;
    private String privacyPolicyUrl;
    private String termsUrl;
    private String versionInfoUrl;
    /**
     * appSettings arrives as one String, not as a nested object, so any structure in it has to be
     * parsed by the caller.
     */
    private String appSettings;
    private String disclaimer;
    /**
     * Nested objects: the AdConfig and Theme models mapped from their own JSON blocks.
     */
    private AdConfig adsConfig;
    private Theme theme;

    /**
     * Item fields; id is a primitive int, so an item without one reads 0.
     */
    private int id;
    private String title;
    private String thumbnail;
    private String image;
    private int sortOrder;
    private String description;
    private String url;

    public List<PanelSection> getPanelSections() { return panelSections; }
    public List<PromoItem> getPromos() { return promos; }
    public List<MediaItem> getMenuItems() { return menuItems; }
    public String getAdmobAppId() { return admobAppId; }
    public String getAdmobBannerId() { return admobBannerId; }
    public String getAdmobInterstitialId() { return admobInterstitialId; }
    public String getAdmobNativeId() { return admobNativeId; }
    public String getStartAppAppId() { return startAppAppId; }
    public String getStartAppDeveloperId() { return startAppDeveloperId; }
    public boolean isStartAppReturnAds() { return startAppReturnAds; }
    public String getBaseUrl() { return baseUrl; }
    public String getImageBaseUrl() { return imageBaseUrl; }
    public String getAudioBaseUrl() { return audioBaseUrl; }
    public String getBucketName() { return bucketName; }
    public String getFolderPath() { return folderPath; }
    public String getPrivacyPolicyUrl() { return privacyPolicyUrl; }
    public String getTermsUrl() { return termsUrl; }
    public String getVersionInfoUrl() { return versionInfoUrl; }
    public String getAppSettings() { return appSettings; }
    public String getDisclaimer() { return disclaimer; }
    public AdConfig getAdsConfig() { return adsConfig; }
    public Theme getTheme() { return theme; }

    public int getId() { return id; }
    public String getTitle() { return title; }
    public String getThumbnail() { return thumbnail; }
    public String getImage() { return image; }
    public int getSortOrder() { return sortOrder; }
    public String getDescription() { return description; }
    public String getUrl() { return url; }
}
