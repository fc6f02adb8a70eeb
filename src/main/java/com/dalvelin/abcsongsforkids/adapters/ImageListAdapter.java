// Wallpaper groups of a category (name and cover); clicks are handled by ImageListingActivity.
// Also holds the like-toggle helper that the media adapters share.
package com.dalvelin.abcsongsforkids.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvelin.abcsongsforkids.Activities.LoginActivity;
import com.dalvelin.abcsongsforkids.R;
import com.dalvelin.abcsongsforkids.constants.AppConstants;
import com.dalvelin.abcsongsforkids.database.LikesStore;
import com.dalvelin.abcsongsforkids.model.LikeItem;
import com.dalvelin.abcsongsforkids.model.Wallpaper;
import com.dalvelin.abcsongsforkids.utilities.AppUtils;
import com.dalvelin.abcsongsforkids.utilities.FontUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * The adapter holds the caller's list by reference and sets no click listeners of its own.
 */
public class ImageListAdapter extends RecyclerView.Adapter<ImageListAdapter.ViewHolder> {

    private ArrayList<Wallpaper> wallpapers;
    private Context context;

    public ImageListAdapter(ArrayList<Wallpaper> wallpapers, Context context) {
        this.wallpapers = wallpapers;
        this.context = context;
    }

    // Shows the like state of item on view; a tap toggles it in LikesStore, or opens the login
    // screen when the user is not logged in.
    static void bindLike(final Context context, final LikesStore store, final ImageView view, final LikeItem item) {
        // The like state is read from the store on each bind, because the view may be recycled
        // from another item.
        view.setImageResource(store.isLiked(item.getVideoId(), item.getType()) ? R.drawable.ic_media_liked : R.drawable.ic_media_unliked);
        // Each bind replaces the listener, so a recycled view never toggles the item it showed
        // before.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The login flag is read at tap time, so a login made later takes effect without a
                // rebind. When it is false, the store is left untouched.
                if (!AppUtils.getBoolean(context, AppConstants.prefsName, "login")) {
                    context.startActivity(new Intent(context, LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                    return;
                }
                // The store is queried again at tap time rather than using the state shown at bind
                // time, so the toggle follows what is stored, and the icon is set to the new
                // state.
                if (store.isLiked(item.getVideoId(), item.getType())) {
                    store.removeLike(item.getVideoId(), item.getType());
                    view.setImageResource(R.drawable.ic_media_unliked);
                } else {
                    store.addLike(item);
                    view.setImageResource(R.drawable.ic_media_liked);
                }
            }
        });
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.media_row_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Wallpaper wallpaper = wallpapers.get(position);
        holder.title.setText(wallpaper.getName());
        String cover = wallpaper.getImage();
        // The group's own image is preferred, then the first image of the group; for example,
        // image "" with images [a.jpg, b.jpg] gives a.jpg. When both are missing, imageUrl returns
        // null and the placeholder shows.
        if ((cover == null || cover.isEmpty()) && !wallpaper.getImages().isEmpty()) {
            cover = wallpaper.getImages().get(0).getImage();
        }
        ImageLoader.getInstance().displayImage(MediaGridAdapter.imageUrl(context, cover), holder.image, MediaGridAdapter.imageOptions(R.drawable.ic_media_placeholder));
    }

    @Override
    public int getItemCount() {
        return wallpapers.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        ImageView image;
        TextView title;

        ViewHolder(View view) {
            super(view);
            image = (ImageView) view.findViewById(R.id.media_row_image);
            title = (TextView) view.findViewById(R.id.media_row_title);
            // The typeface is set once per holder, since it does not vary by row.
            title.setTypeface(FontUtils.getTitleTypeface(view.getContext()));
            // The row layout has a like view, but it is hidden in this list, so groups cannot be
            // liked from here.
            view.findViewById(R.id.media_row_like).setVisibility(View.GONE);
        }
    }
}
