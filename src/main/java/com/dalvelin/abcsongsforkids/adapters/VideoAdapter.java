// Video rows of the YouTube (VideoListingActivity) and DailyMotion lists; a DailyMotion row carries its own thumbnail.
package com.dalvelin.abcsongsforkids.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvelin.abcsongsforkids.R;
import com.dalvelin.abcsongsforkids.constants.Constants;
import com.dalvelin.abcsongsforkids.database.LikesStore;
import com.dalvelin.abcsongsforkids.model.LikeItem;
import com.dalvelin.abcsongsforkids.model.VideoItem;
import com.dalvelin.abcsongsforkids.utilities.FontUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * ListView adapter over VideoItem rows that uses the shared media_row_item layout, with a title, a
 * thumbnail and a like toggle per row, recycled through a ViewHolder kept in the view tag.
 */
public class VideoAdapter extends BaseAdapter {

    private Context context;
    private LikesStore likesStore;
    private ArrayList<VideoItem> videos;

    /**
     * Holds the caller's list as given and opens its own LikesStore for the like toggles.
     */
    public VideoAdapter(Context context, ArrayList<VideoItem> videos, String description, String title) {
        this.context = context;
        this.videos = videos;
        this.likesStore = new LikesStore(context);
    }

    @Override
    public int getCount() {
        return videos.size();
    }

    @Override
    public Object getItem(int position) {
        return videos.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are positions, so they change when the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row is inflated and its ViewHolder stored as the tag only when ListView offers no
        // recycled view; otherwise the stored tag is reused and findViewById is skipped.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.media_row_item, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        VideoItem video = videos.get(position);
        String thumbnail = video.getThumbnail() != null ? video.getThumbnail() : "https://i.ytimg.com/vi/" + video.getVideoId() + "/mqdefault.jpg";
        holder.title.setText(video.getTitle());
        ImageLoader.getInstance().displayImage(thumbnail, holder.image, MediaGridAdapter.imageOptions(R.drawable.ic_media_placeholder));
        // The resolved thumbnail URL, not a file name, is stored as the like's image, and the
        // videoId plus the item's isYouTube flag become its key and source flag.
        ImageListAdapter.bindLike(context, likesStore, holder.like, new LikeItem(Constants.VIDEO, video.getTitle(), thumbnail, video.getVideoId(), video.isYouTube()));
        return convertView;
    }

    static class ViewHolder {
        ImageView image, like;
        TextView title;

        ViewHolder(View view) {
            image = (ImageView) view.findViewById(R.id.media_row_image);
            like = (ImageView) view.findViewById(R.id.media_row_like);
            title = (TextView) view.findViewById(R.id.media_row_title);
            // The body font is set once per holder, not on each bind.
            title.setTypeface(FontUtils.getBodyTypeface(view.getContext()));
        }
    }
}
