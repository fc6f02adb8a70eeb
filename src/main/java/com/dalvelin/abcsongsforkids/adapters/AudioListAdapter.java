// Audio list of a category: row 0 header, row 1 native ad slot, then tracks; a tap plays the track
// through SongService.
package com.dalvelin.abcsongsforkids.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvelin.abcsongsforkids.R;
import com.dalvelin.abcsongsforkids.Services.SongService;
import com.dalvelin.abcsongsforkids.constants.AppConstants;
import com.dalvelin.abcsongsforkids.constants.Constants;
import com.dalvelin.abcsongsforkids.database.LikesStore;
import com.dalvelin.abcsongsforkids.model.AudioItem;
import com.dalvelin.abcsongsforkids.model.LikeItem;
import com.dalvelin.abcsongsforkids.utilities.AppConfig;
import com.dalvelin.abcsongsforkids.utilities.AdLoader;
import com.dalvelin.abcsongsforkids.utilities.FontUtils;
import com.google.android.gms.ads.InterstitialAd;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.startapp.android.publish.adsCommon.StartAppAd;

import java.util.ArrayList;

public class AudioListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The row type depends only on the position, never on the item's content.
     */
    private static final int TYPE_HEADER = 0, TYPE_AD = 1, TYPE_TRACK = 2;

    /**
     * Indexed directly by adapter position, so entries 0 and 1 are never shown as tracks: with 5
     * items, the list shows the header, the ad slot, and the tracks from items 2 to 4.
     */
    private ArrayList<AudioItem> items;
    private Context context;
    private LikesStore likesStore;
    private Activity activity;
    private InterstitialAd interstitialAd;
    private StartAppAd startAppAd;
    private String categoryName, categoryImage;

    public AudioListAdapter(ArrayList<AudioItem> items, Context context, Activity activity, InterstitialAd interstitialAd,
                            StartAppAd startAppAd, String categoryName, String categoryImage) {
        this.items = items;
        this.context = context;
        this.activity = activity;
        this.interstitialAd = interstitialAd;
        this.startAppAd = startAppAd;
        this.categoryName = categoryName;
        this.categoryImage = categoryImage;
        // A LikesStore is created per adapter and shared by every track row's like button.
        this.likesStore = new LikesStore(context);
    }

    // The play URL of a song: SoundCloud items carry a full URL, backend items a file name under the
    // home data's audio base, or under the backend's audio path while there is none.
    static String audioUrl(Context context, AudioItem item) {
        // External items are used as they are, with no base URL in front.
        if (item.isExternal()) {
            return item.getUrl();
        }
        // With an empty audioBaseUrl, the item "a.mp3" becomes domain_base_url + AUDIO_PATH +
        // "a.mp3"; otherwise it is audioBaseUrl + "a.mp3".
        return (AppConfig.audioBaseUrl.isEmpty() ? context.getResources().getString(R.string.domain_base_url) + AppConstants.AUDIO_PATH : AppConfig.audioBaseUrl) + item.getUrl();
    }

    /**
     * Every call starts SongService again with a new "url", which resets the shared player onto
     * that song.
     */
    static void play(Context context, String url) {
        context.startService(new Intent(context, SongService.class).putExtra("url", url));
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 is the header, 1 is the ad slot, and 2 or more is a track; a list of two
        // items or fewer therefore shows no tracks.
        return position == 0 ? TYPE_HEADER : position == 1 ? TYPE_AD : TYPE_TRACK;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == TYPE_HEADER) {
            return new HeaderHolder(inflater.inflate(R.layout.media_list_header_item, parent, false));
        } else if (viewType == TYPE_AD) {
            // An empty anonymous subclass, because RecyclerView.ViewHolder is abstract; this view
            // is never bound in onBindViewHolder.
            return new RecyclerView.ViewHolder(inflater.inflate(R.layout.media_list_ad_item, parent, false)) {
            };
        }
        return new TrackHolder(inflater.inflate(R.layout.media_row_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // The holder class is checked instead of the view type, so the ad holder matches neither
        // branch and is left as inflated.
        if (viewHolder instanceof HeaderHolder) {
            HeaderHolder holder = (HeaderHolder) viewHolder;
            holder.title.setText(categoryName);
            ImageLoader.getInstance().displayImage(MediaGridAdapter.imageUrl(context, categoryImage), holder.image, MediaGridAdapter.imageOptions(R.drawable.ic_media_placeholder));
        } else if (viewHolder instanceof TrackHolder) {
            TrackHolder holder = (TrackHolder) viewHolder;
            final AudioItem item = items.get(position);
            // Computed once, so the liked entry stores exactly the URL that a tap plays, and
            // AudioLikesAdapter later plays that same URL.
            final String url = audioUrl(context, item);
            holder.title.setText(item.getTitle());
            ImageLoader.getInstance().displayImage(MediaGridAdapter.imageUrl(context, item.getImage()), holder.image, MediaGridAdapter.imageOptions(R.drawable.ic_media_placeholder));
            // The play URL goes into the LikeItem field that AudioLikesAdapter reads back as the
            // id.
            ImageListAdapter.bindLike(context, likesStore, holder.like, new LikeItem(Constants.AUDIO, item.getTitle(), item.getImage(), url, false));
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Playback is handed to AdLoader.runWithAd as a Runnable along with both ad
                    // objects, rather than started directly.
                    AdLoader.runWithAd(interstitialAd, startAppAd, new Runnable() {
                        @Override
                        public void run() {
                            // The service is started from the activity given to the constructor,
                            // not from the adapter's context.
                            play(activity, url);
                        }
                    });
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // The count includes the header and ad positions, since they share indexes with items.
        return items.size();
    }

    static class HeaderHolder extends RecyclerView.ViewHolder {
        ImageView image;
        TextView title;

        HeaderHolder(View view) {
            super(view);
            image = (ImageView) view.findViewById(R.id.media_header_image);
            title = (TextView) view.findViewById(R.id.media_header_title);
            // The typeface is set once, when the holder is created, not on every bind.
            title.setTypeface(FontUtils.getTitleTypeface(view.getContext()));
        }
    }

    static class TrackHolder extends RecyclerView.ViewHolder {
        ImageView image, status, like;
        TextView title;

        TrackHolder(View view) {
            super(view);
            image = (ImageView) view.findViewById(R.id.media_row_image);
            status = (ImageView) view.findViewById(R.id.media_row_status);
            like = (ImageView) view.findViewById(R.id.media_row_like);
            title = (TextView) view.findViewById(R.id.media_row_title);
            title.setTypeface(FontUtils.getBodyTypeface(view.getContext()));
            // The status icon is made visible for every track row when the holder is built, and
            // nothing in binding hides it.
            status.setVisibility(View.VISIBLE);
        }
    }
}
