// Grid tiles of media items (More page, favourites); a tap opens the item's screen by type.
package com.dalvelin.abcsongsforkids.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvelin.abcsongsforkids.Activities.AudioListingActivity;
import com.dalvelin.abcsongsforkids.Activities.DailyMotionMainActiviy;
import com.dalvelin.abcsongsforkids.Activities.GeneralBrowserActivity;
import com.dalvelin.abcsongsforkids.Activities.ImageListingActivity;
import com.dalvelin.abcsongsforkids.Activities.PdfListingActivity;
import com.dalvelin.abcsongsforkids.Activities.SoundCloudAudioListingActivity;
import com.dalvelin.abcsongsforkids.Activities.VideoListingActivity;
import com.dalvelin.abcsongsforkids.R;
import com.dalvelin.abcsongsforkids.constants.AppConstants;
import com.dalvelin.abcsongsforkids.constants.Constants;
import com.dalvelin.abcsongsforkids.database.LikesStore;
import com.dalvelin.abcsongsforkids.model.MediaItem;
import com.dalvelin.abcsongsforkids.utilities.AdLoader;
import com.dalvelin.abcsongsforkids.utilities.FontUtils;
import com.google.android.gms.ads.InterstitialAd;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.startapp.android.publish.adsCommon.StartAppAd;

import java.util.ArrayList;

/**
 * Besides the grid itself, this class holds the static helpers that the other adapters use:
 * imageUrl and imageOptions for loading, tileImage for picking a tile image, the favourite toggle,
 * and openItem for opening an item with an ad.
 */
public class MediaGridAdapter extends BaseAdapter {

    private ArrayList<MediaItem> items;
    private Context context;
    private Activity activity;
    private InterstitialAd interstitialAd;
    private StartAppAd startAppAd;
    // true on the favourites screens: each tile shows the heart that toggles its favourite state.
    private boolean showFavorite;
    private LikesStore likesStore;
    /**
     * The options are built once and shared by every tile of this grid.
     */
    private DisplayImageOptions options;

    public MediaGridAdapter(ArrayList<MediaItem> items, Context context, Activity activity,
                            InterstitialAd interstitialAd, StartAppAd startAppAd, boolean showFavorite) {
        this.items = items;
        this.context = context;
        this.activity = activity;
        this.interstitialAd = interstitialAd;
        this.startAppAd = startAppAd;
        this.showFavorite = showFavorite;
        this.likesStore = new LikesStore(context);
        this.options = imageOptions(R.drawable.media_grid_placeholder);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The item's own id is used as the row id.
        return items.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // Views are inflated and looked up only when no recycled view is offered; the holder is
        // cached in the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.media_grid_item, parent, false);
            holder = new ViewHolder();
            holder.image = (ImageView) convertView.findViewById(R.id.media_grid_item_image);
            holder.title = (TextView) convertView.findViewById(R.id.media_grid_item_title);
            holder.fav = (ImageView) convertView.findViewById(R.id.media_grid_item_fav);
            holder.title.setTypeface(FontUtils.getBodyTypeface(context));
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final MediaItem item = items.get(position);
        holder.title.setText(item.getTitle());
        // The image is chosen by tileImage and turned into a URL by imageUrl; a null URL shows the
        // placeholder through the shared options.
        ImageLoader.getInstance().displayImage(imageUrl(context, tileImage(item)), holder.image, options);
        // Visibility is set on both branches, because a recycled view can still carry the other
        // state.
        if (showFavorite) {
            holder.fav.setVisibility(View.VISIBLE);
            showFavoriteState(likesStore, item, holder.fav);
            // The listener captures this bind's item and holder; the next bind of the view
            // replaces it.
            holder.fav.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleFavorite(likesStore, item, holder.fav);
                }
            });
        } else {
            holder.fav.setVisibility(View.GONE);
        }
        // The click listener is set again on each bind, so it always opens the item now shown.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openItem(activity, item, interstitialAd, startAppAd);
            }
        });
        return convertView;
    }

    static class ViewHolder {
        ImageView image;
        TextView title;
        ImageView fav;
    }

    // The listing screen of the item's type, as FromNotificationActivity.openCategory picks it; null for other types.
    static Intent buildIntent(Context context, MediaItem item) {
        // The intent starts empty; each branch below only sets the target class.
        Intent intent = new Intent();
        if (item.getType() == Constants.IMAGE) {
            intent.setClass(context, ImageListingActivity.class);
        } else if (item.getType() == Constants.VIDEO) {
            // A playlist video opens VideoListingActivity and any other video opens
            // DailyMotionMainActiviy; audio is split the same way between the SoundCloud listing
            // and AudioListingActivity.
            intent.setClass(context, item.isPlaylist() ? VideoListingActivity.class : DailyMotionMainActiviy.class);
        } else if (item.getType() == Constants.PDF) {
            intent.setClass(context, PdfListingActivity.class);
        } else if (item.getType() == Constants.AUDIO) {
            intent.setClass(context, item.isPlaylist() ? SoundCloudAudioListingActivity.class : AudioListingActivity.class);
        } else if (item.getType() == Constants.LINK) {
            intent.setClass(context, GeneralBrowserActivity.class);
            intent.putExtra("link", item.getLink());
            // The LINK branch returns early, so it carries only the "link" extra and no JSON of
            // the item.
            return intent;
        } else {
            // An unknown type yields null, and openItem then returns without starting anything or
            // showing an ad.
            return null;
        }
        // The whole item goes along as Gson JSON under the key "CatgeroryObject", spelled as it
        // stands.
        intent.putExtra("CatgeroryObject", new Gson().toJson(item));
        return intent;
    }

    // Opens the item's screen; every adClickInterval-th tap shows the interstitial first.
    static void openItem(final Activity activity, MediaItem item, InterstitialAd interstitialAd, StartAppAd startAppAd) {
        // The intent is built before any ad, so an item that cannot be opened never triggers one.
        final Intent intent = buildIntent(activity, item);
        if (intent == null) {
            return;
        }
        // The start is put off into the Runnable that runWithAd receives.
        AdLoader.runWithAd(interstitialAd, startAppAd, new Runnable() {
            @Override
            public void run() {
                activity.startActivity(intent);
            }
        });
    }

    static void showFavoriteState(LikesStore store, MediaItem item, ImageView fav) {
        // The state is always read from the store, not from the item.
        fav.setImageResource(store.isFavorite(item.getId()) ? R.drawable.home_fav_on : R.drawable.home_fav_off);
    }

    static void toggleFavorite(LikesStore store, MediaItem item, ImageView fav) {
        if (store.isFavorite(item.getId())) {
            store.removeFavorite(item.getId());
        } else {
            store.addFavorite(item);
        }
        // After the change, the icon is re-read from the store rather than set directly, so it
        // always matches what was stored.
        showFavoriteState(store, item, fav);
    }

    // The image, else the thumbnail, else the app image of the item.
    static String tileImage(MediaItem item) {
        // For example, image null with thumbnail "t.png" gives "t.png"; if both are empty, the app
        // image is returned, which may itself be null.
        if (item.getImage() != null && !item.getImage().isEmpty()) {
            return item.getImage();
        }
        if (item.getThumbnail() != null && !item.getThumbnail().isEmpty()) {
            return item.getThumbnail();
        }
        return item.getAppImage();
    }

    // A full http URL as it is, else a file name under the backend's image path.
    public static String imageUrl(Context context, String image) {
        // A null or empty name gives null, which the loader shows as the empty-URI placeholder.
        if (image == null || image.isEmpty()) {
            return null;
        }
        // A startsWith "http" check also lets "https" URLs through unchanged.
        if (image.startsWith("http")) {
            return image;
        }
        // Three strings are joined with no separator added: for "cat.png" the result is
        // domain_base_url followed by IMAGE_PATH and then "cat.png".
        return context.getResources().getString(R.string.domain_base_url) + AppConstants.IMAGE_PATH + image;
    }

    static DisplayImageOptions imageOptions(int placeholder) {
        // One placeholder covers loading, empty URI and failure. Images are cached in memory and
        // on disk, decoded as RGB_565 at two bytes per pixel, and turned by their EXIF
        // orientation.
        return new DisplayImageOptions.Builder().showImageOnLoading(placeholder).showImageForEmptyUri(placeholder)
                .showImageOnFail(placeholder).cacheInMemory(true).cacheOnDisk(true)
                .imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565)
                .considerExifParams(true).build();
    }
}
