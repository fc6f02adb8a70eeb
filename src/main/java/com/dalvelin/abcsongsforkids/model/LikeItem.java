/*
 * Holds one liked entry as five fields, which the public constructor sets and getters read;
 * nothing changes them later. As a Parcelable it can be passed between screens. writeToParcel and
 * the Parcel constructor must handle the fields in the same order: type, title, image, videoId,
 * then youTube as a byte. Android rebuilds instances through CREATOR.
 */
package com.dalvelin.abcsongsforkids.model;

import android.os.Parcel;
import android.os.Parcelable;

// A liked item; type is a Constants code. videoId is the video id (isYouTube: YouTube, else
// DailyMotion), a PDF's source name, an audio's play URL or a wallpaper's image name.
public class LikeItem implements Parcelable {
    private int type;
    private String title;
    private String image;
    private String videoId;
    private boolean youTube;

    public LikeItem(int type, String title, String image, String videoId, boolean youTube) {
        this.type = type;
        this.title = title;
        this.image = image;
        this.videoId = videoId;
        this.youTube = youTube;
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them. Adding, removing or
     * reordering a field in only one of the two methods shifts every later read and corrupts the
     * rebuilt item.
     */
    protected LikeItem(Parcel in) {
        type = in.readInt();
        title = in.readString();
        image = in.readString();
        videoId = in.readString();
        youTube = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeString(title);
        dest.writeString(image);
        dest.writeString(videoId);
        // The boolean travels as one byte, 1 for true and 0 for false. On reading, any nonzero
        // byte becomes true.
        dest.writeByte((byte) (youTube ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<LikeItem> CREATOR = new Creator<LikeItem>() {
        @Override
        public LikeItem createFromParcel(Parcel in) {
            return new LikeItem(in);
        }

        @Override
        public LikeItem[] newArray(int size) {
            return new LikeItem[size];
        }
    };

    public int getType() { return type; }
    public String getTitle() { return title; }
    public String getImage() { return image; }
    public String getVideoId() { return videoId; }
    public boolean isYouTube() { return youTube; }
}
