// Liked wallpapers as grid tiles (image only); LikesFragment opens the viewer on a click.
package com.dalvelin.abcsongsforkids.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dalvelin.abcsongsforkids.R;
import com.dalvelin.abcsongsforkids.model.LikeItem;
import com.google.android.gms.ads.InterstitialAd;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * Inherits count, item and id from VideoLikesAdapter and replaces only the row view.
 */
public class WallpaperLikesAdapter extends VideoLikesAdapter {

    public WallpaperLikesAdapter(ArrayList<LikeItem> likes, Context context, InterstitialAd interstitialAd) {
        super(likes, context, interstitialAd);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // The inflated root itself is used as the ImageView, so wallpaper_like_item must have
            // an ImageView as its root or the cast below throws ClassCastException.
            convertView = LayoutInflater.from(context).inflate(R.layout.wallpaper_like_item, parent, false);
        }
        // Only the image is bound and no title is shown; the URL passes through
        // MediaGridAdapter.imageUrl just as in the list rows.
        ImageLoader.getInstance().displayImage(MediaGridAdapter.imageUrl(context, likes.get(position).getImage()), (ImageView) convertView, MediaGridAdapter.imageOptions(R.drawable.ic_media_placeholder));
        return convertView;
    }
}
