// The images of one wallpaper group with a like toggle; a tap opens the full-size viewer there.
package com.dalvelin.abcsongsforkids.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dalvelin.abcsongsforkids.Activities.DetailWallpaperScreenActivity;
import com.dalvelin.abcsongsforkids.R;
import com.dalvelin.abcsongsforkids.constants.Constants;
import com.dalvelin.abcsongsforkids.database.LikesStore;
import com.dalvelin.abcsongsforkids.model.LikeItem;
import com.dalvelin.abcsongsforkids.model.WallpaperImage;
import com.dalvelin.abcsongsforkids.utilities.AdLoader;
import com.google.android.gms.ads.InterstitialAd;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * The images list drives the rows, and imageUrls, indexed by the same position, holds their full
 * URLs for the viewer, so both lists must be in the same order.
 */
public class ImageDetailAdapter extends RecyclerView.Adapter<ImageDetailAdapter.ViewHolder> {

    private Context context;
    private LikesStore likesStore;
    private ArrayList<WallpaperImage> images;
    private String wallpaperName;
    private ArrayList<String> imageUrls;
    private InterstitialAd interstitialAd;

    public ImageDetailAdapter(Context context, ArrayList<WallpaperImage> images, String wallpaperName,
                              ArrayList<String> imageUrls, int wallpaperId, InterstitialAd interstitialAd) {
        this.context = context;
        this.images = images;
        this.wallpaperName = wallpaperName;
        // The names are turned into full URLs once, in a new list, so the caller's list is left
        // unchanged.
        this.imageUrls = new ArrayList<>();
        for (String name : imageUrls) {
            this.imageUrls.add(MediaGridAdapter.imageUrl(context, name));
        }
        this.interstitialAd = interstitialAd;
        // Every bind reads and writes like state through this one store.
        this.likesStore = new LikesStore(context);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.image_detail_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        WallpaperImage image = images.get(position);
        // An image with no title, null or empty, falls back to the group's name for its like
        // entry.
        String title = image.getTitle() != null && !image.getTitle().isEmpty() ? image.getTitle() : wallpaperName;
        ImageLoader.getInstance().displayImage(imageUrls.get(position), holder.image, MediaGridAdapter.imageOptions(R.drawable.ic_media_placeholder));
        // The like entry is typed IMAGE and passes the image name as both its third and fourth
        // argument; bindLike keys the like state on getVideoId and the type.
        ImageListAdapter.bindLike(context, likesStore, holder.like, new LikeItem(Constants.IMAGE, title, image.getImage(), image.getImage(), false));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Intent intent = new Intent(context, DetailWallpaperScreenActivity.class);
                // NEW_TASK is added because the start goes through a Context that need not be an
                // Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // The viewer gets the whole URL list and the tapped index, so it can open at this
                // image within the group.
                intent.putStringArrayListExtra("imageUrls", imageUrls);
                intent.putExtra("position", position);
                // No StartApp ad is passed, so only the interstitial is offered. The viewer is
                // started from the Runnable handed to runWithAd.
                AdLoader.runWithAd(interstitialAd, null, new Runnable() {
                    @Override
                    public void run() {
                        context.startActivity(intent);
                    }
                });
            }
        });
    }

    @Override
    public int getItemCount() {
        // The count follows images rather than imageUrls.
        return images.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        ImageView image, like;

        ViewHolder(View view) {
            super(view);
            image = (ImageView) view.findViewById(R.id.image_detail_image);
            like = (ImageView) view.findViewById(R.id.image_detail_like);
        }
    }
}
