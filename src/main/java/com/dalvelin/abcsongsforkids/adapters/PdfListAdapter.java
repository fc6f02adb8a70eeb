// PDF list of a category: row 0 header, then PDFs; a tap opens DetailPDFActivityTwo.
package com.dalvelin.abcsongsforkids.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalvelin.abcsongsforkids.Activities.DetailPDFActivityTwo;
import com.dalvelin.abcsongsforkids.R;
import com.dalvelin.abcsongsforkids.constants.Constants;
import com.dalvelin.abcsongsforkids.database.LikesStore;
import com.dalvelin.abcsongsforkids.model.LikeItem;
import com.dalvelin.abcsongsforkids.model.PdfItem;
import com.dalvelin.abcsongsforkids.utilities.AdLoader;
import com.google.android.gms.ads.InterstitialAd;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.startapp.android.publish.adsCommon.StartAppAd;

import java.util.ArrayList;

/**
 * RecyclerView adapter whose position 0 is a category header and whose other positions are PDF
 * rows reusing AudioListAdapter's holders; positions index items directly, so items.get(0) is
 * never bound and position 3 binds items.get(3).
 */
public class PdfListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_HEADER = 0, TYPE_PDF = 1;

    private ArrayList<PdfItem> items;
    private Context context;
    private LikesStore likesStore;
    private Activity activity;
    private InterstitialAd interstitialAd;
    private StartAppAd startAppAd;
    /**
     * Header text and image; categoryImage goes through MediaGridAdapter.imageUrl just as the row
     * images do.
     */
    private String categoryName, categoryImage;

    public PdfListAdapter(ArrayList<PdfItem> items, Context context, Activity activity, InterstitialAd interstitialAd,
                          StartAppAd startAppAd, String categoryName, String categoryImage) {
        this.items = items;
        this.context = context;
        this.activity = activity;
        this.interstitialAd = interstitialAd;
        this.startAppAd = startAppAd;
        this.categoryName = categoryName;
        this.categoryImage = categoryImage;
        // One LikesStore per adapter, shared by the like toggles of all its rows.
        this.likesStore = new LikesStore(context);
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? TYPE_HEADER : TYPE_PDF;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == TYPE_HEADER) {
            return new AudioListAdapter.HeaderHolder(inflater.inflate(R.layout.media_list_header_item, parent, false));
        }
        AudioListAdapter.TrackHolder holder = new AudioListAdapter.TrackHolder(inflater.inflate(R.layout.media_row_item, parent, false));
        // PDF rows hide the track holder's status view once, when the holder is created, since
        // binding never shows it again.
        holder.status.setVisibility(View.GONE);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // Dispatch is on the holder class rather than the position; the two agree because
        // onCreateViewHolder builds a HeaderHolder only for TYPE_HEADER.
        if (viewHolder instanceof AudioListAdapter.HeaderHolder) {
            AudioListAdapter.HeaderHolder holder = (AudioListAdapter.HeaderHolder) viewHolder;
            holder.title.setText(categoryName);
            ImageLoader.getInstance().displayImage(MediaGridAdapter.imageUrl(context, categoryImage), holder.image, MediaGridAdapter.imageOptions(R.drawable.ic_media_placeholder));
            return;
        }
        AudioListAdapter.TrackHolder holder = (AudioListAdapter.TrackHolder) viewHolder;
        final PdfItem item = items.get(position);
        holder.title.setText(item.getTitle());
        ImageLoader.getInstance().displayImage(MediaGridAdapter.imageUrl(context, item.getImage()), holder.image, MediaGridAdapter.imageOptions(R.drawable.ic_media_placeholder));
        // The LikeItem puts sourceName in its videoId slot, with type PDF and isYouTube false;
        // LikesStore identifies likes by that videoId and type pair.
        ImageListAdapter.bindLike(context, likesStore, holder.like, new LikeItem(Constants.PDF, item.getTitle(), item.getImage(), item.getSourceName(), false));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Intent intent = new Intent(activity, DetailPDFActivityTwo.class);
                // Only the source name travels to DetailPDFActivityTwo; the title and image are
                // not passed.
                intent.putExtra("sourceName", item.getSourceName());
                // The start is wrapped in a Runnable handed to AdLoader.runWithAd together with
                // both ad objects, so when the activity opens is left to that helper.
                AdLoader.runWithAd(interstitialAd, startAppAd, new Runnable() {
                    @Override
                    public void run() {
                        activity.startActivity(intent);
                    }
                });
            }
        });
    }

    @Override
    public int getItemCount() {
        // The header is counted in: with five entries in items there are five positions, one
        // header and four PDF rows bound from items.get(1) to items.get(4).
        return items.size();
    }
}
