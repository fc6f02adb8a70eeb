/*
 * Mutable bean for a category or a single media entry. It is built with the no-argument
 * constructor and filled through setters. It is Parcelable so screens can pass it through Intent
 * extras. writeToParcel and the Parcel constructor share one fixed order of twenty fields, and
 * that order must stay the same in both. playlist, playlistId, maxResults and keyword have getters
 * but no setters here, so within this class only the Parcel constructor assigns them.
 */
package com.dalvelin.abcsongsforkids.model;

import android.os.Parcel;
import android.os.Parcelable;

// A category (what a home tile opens) or one media item; type is a Constants code.
public class MediaItem implements Parcelable {
    private int id;
    private String title;
    private int type;
    private String image;
    private String thumbnail;
    private String description;
    private String url;
    private String link;
    private String streamUrl;
    private boolean downloadable;
    private boolean isFav;
    private int category;
    private String appImage;
    private int totalViews;
    private boolean premium;
    private int sortOrder;
    private boolean playlist;
    private String playlistId;
    private int maxResults;
    private String keyword;

    public MediaItem() {
    }

    /**
     * Must mirror writeToParcel field for field, with ints, strings and byte-encoded booleans at
     * the same positions. For example, a new string inserted after title in only one method would
     * make the other read type from that string's bytes, and every later field would follow wrong.
     */
    protected MediaItem(Parcel in) {
        id = in.readInt();
        title = in.readString();
        type = in.readInt();
        image = in.readString();
        thumbnail = in.readString();
        description = in.readString();
        url = in.readString();
        link = in.readString();
        streamUrl = in.readString();
        // Booleans travel as single bytes, and any nonzero byte reads back as true.
        downloadable = in.readByte() != 0;
        isFav = in.readByte() != 0;
        category = in.readInt();
        appImage = in.readString();
        totalViews = in.readInt();
        premium = in.readByte() != 0;
        sortOrder = in.readInt();
        playlist = in.readByte() != 0;
        playlistId = in.readString();
        maxResults = in.readInt();
        keyword = in.readString();
    }

    /**
     * flags is not used. Strings may be null, because Parcel.writeString accepts null and
     * readString returns null for it. The int and boolean fields carry their defaults (0 or false)
     * when never set.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(title);
        dest.writeInt(type);
        dest.writeString(image);
        dest.writeString(thumbnail);
        dest.writeString(description);
        dest.writeString(url);
        dest.writeString(link);
        dest.writeString(streamUrl);
        dest.writeByte((byte) (downloadable ? 1 : 0));
        dest.writeByte((byte) (isFav ? 1 : 0));
        dest.writeInt(category);
        dest.writeString(appImage);
        dest.writeInt(totalViews);
        dest.writeByte((byte) (premium ? 1 : 0));
        dest.writeInt(sortOrder);
        dest.writeByte((byte) (playlist ? 1 : 0));
        dest.writeString(playlistId);
        dest.writeInt(maxResults);
        dest.writeString(keyword);
    }

    /**
     * 0 means the item holds no file descriptors or other special objects.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android looks up this public static field by name to unparcel the class. newArray supplies
     * typed arrays for Parcel's array helpers.
     */
    public static final Creator<MediaItem> CREATOR = new Creator<MediaItem>() {
        @Override
        public MediaItem createFromParcel(Parcel in) {
            return new MediaItem(in);
        }

        @Override
        public MediaItem[] newArray(int size) {
            return new MediaItem[size];
        }
    };

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public int getType() { return type; }
    public void setType(int type) { this.type = type; }
    public String getImage() { return image; }
    public void setImage(String image) { this.image = image; }
    public String getThumbnail() { return thumbnail; }
    public void setThumbnail(String thumbnail) { this.thumbnail = thumbnail; }
    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }
    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }
    public String getLink() { return link; }
    public void setStreamUrl(String streamUrl) { this.streamUrl = streamUrl; }
    public void setDownloadable(boolean downloadable) { this.downloadable = downloadable; }
    public boolean getIsFav() { return isFav; }
    public void setIsFav(boolean isFav) { this.isFav = isFav; }
    public int getCategory() { return category; }
    public void setCategory(int category) { this.category = category; }
    public String getAppImage() { return appImage; }
    public void setAppImage(String appImage) { this.appImage = appImage; }
    public int getTotalViews() { return totalViews; }
    public void setTotalViews(int totalViews) { this.totalViews = totalViews; }
    public void setPremium(boolean premium) { this.premium = premium; }
    public int getSortOrder() { return sortOrder; }
    public void setSortOrder(int sortOrder) { this.sortOrder = sortOrder; }
    public boolean isPlaylist() { return playlist; }
    public String getPlaylistId() { return playlistId; }
    public int getMaxResults() { return maxResults; }
    /**
     * True only for a positive limit. For example, 25 gives true, while 0 (the value when
     * maxResults was never set) or any negative number gives false.
     */
    public boolean hasMaxResults() { return maxResults > 0; }
    public String getKeyword() { return keyword; }
}
