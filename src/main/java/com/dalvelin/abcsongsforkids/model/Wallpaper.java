/*
 * Parcelable group of wallpaper images. The nested list is written with writeTypedList and rebuilt
 * with createTypedArrayList through WallpaperImage.CREATOR, so both classes must stay Parcelable
 * with matching formats. getImageUrls reduces the group to a plain list of image names.
 */
package com.dalvelin.abcsongsforkids.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

// A wallpaper group of a category; image is its cover (file name under AppConstants.IMAGE_PATH).
public class Wallpaper implements Parcelable {
    private int id;
    private String name;
    private String image;
    private List<WallpaperImage> images = new ArrayList<>();

    public Wallpaper() {
    }

    protected Wallpaper(Parcel in) {
        id = in.readInt();
        name = in.readString();
        image = in.readString();
        // Rebuilds the list through WallpaperImage.CREATOR, mirroring writeTypedList below. The
        // result replaces the empty list assigned at the field.
        images = in.createTypedArrayList(WallpaperImage.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(image);
        dest.writeTypedList(images);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Wallpaper> CREATOR = new Creator<Wallpaper>() {
        @Override
        public Wallpaper createFromParcel(Parcel in) {
            return new Wallpaper(in);
        }

        @Override
        public Wallpaper[] newArray(int size) {
            return new Wallpaper[size];
        }
    };

    public int getId() { return id; }
    public String getName() { return name; }
    public String getImage() { return image; }
    public List<WallpaperImage> getImages() { return images; }

    // The image file names of the group, in order.
    public List<String> getImageUrls() {
        ArrayList<String> urls = new ArrayList<>();
        for (WallpaperImage wallpaperImage : images) {
            urls.add(wallpaperImage.getImage());
        }
        return urls;
    }
}
