// Rows (image and title) of liked items for LikesFragment/LikeDetailActivity lists; the list
// handles clicks. PdfLikesAdapter and AudioLikesAdapter reuse these rows.
package com.dalvelin.abcsongsforkids.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvelin.abcsongsforkids.R;
import com.dalvelin.abcsongsforkids.model.LikeItem;
import com.dalvelin.abcsongsforkids.utilities.FontUtils;
import com.google.android.gms.ads.InterstitialAd;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * Base ListView adapter over LikeItem rows; subclasses reuse its count, item and id methods and
 * may replace getView.
 */
public class VideoLikesAdapter extends BaseAdapter {

    /**
     * Protected so that subclasses bind from the same list and context.
     */
    protected ArrayList<LikeItem> likes;
    protected Context context;

    public VideoLikesAdapter(ArrayList<LikeItem> likes, Context context, InterstitialAd interstitialAd) {
        this.likes = likes;
        this.context = context;
    }

    @Override
    public int getCount() {
        return likes.size();
    }

    @Override
    public Object getItem(int position) {
        return likes.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are list positions, not database ids.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates like_list_item and sets the body font only for a new view; a recycled view
        // keeps its font and only gets new text and a new image.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.like_list_item, parent, false);
            ((TextView) convertView.findViewById(R.id.like_item_title)).setTypeface(FontUtils.getBodyTypeface(context));
        }
        LikeItem item = likes.get(position);
        ((TextView) convertView.findViewById(R.id.like_item_title)).setText(item.getTitle());
        // The stored image goes through MediaGridAdapter.imageUrl, with
        // MediaGridAdapter.imageOptions built from the placeholder drawable.
        ImageLoader.getInstance().displayImage(MediaGridAdapter.imageUrl(context, item.getImage()),
                (ImageView) convertView.findViewById(R.id.like_item_image), MediaGridAdapter.imageOptions(R.drawable.ic_media_placeholder));
        return convertView;
    }
}
