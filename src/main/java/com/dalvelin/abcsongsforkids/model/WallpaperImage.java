/*
 * Parcelable entry for one image with three fields: id, title and image. writeToParcel and the
 * Parcel constructor must handle them in the same order. Wallpaper parcels a list of these through
 * CREATOR. id has no getter here.
 */
package com.dalvelin.abcsongsforkids.model;

import android.os.Parcel;
import android.os.Parcelable;

// One image of a wallpaper group; image is a file name under AppConstants.IMAGE_PATH.
public class WallpaperImage implements Parcelable {
    private int id;
    private String title;
    private String image;

    public WallpaperImage() {
    }

    /**
     * Read order must match writeToParcel (int, then two strings), or title and image arrive
     * swapped or corrupted.
     */
    protected WallpaperImage(Parcel in) {
        id = in.readInt();
        title = in.readString();
        image = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(title);
        dest.writeString(image);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<WallpaperImage> CREATOR = new Creator<WallpaperImage>() {
        @Override
        public WallpaperImage createFromParcel(Parcel in) {
            return new WallpaperImage(in);
        }

        @Override
        public WallpaperImage[] newArray(int size) {
            return new WallpaperImage[size];
        }
    };

    public String getTitle() { return title; }
    public String getImage() { return image; }
}
