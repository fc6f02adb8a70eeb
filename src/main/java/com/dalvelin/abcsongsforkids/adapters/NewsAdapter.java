// Horizontal row of news (image and title); the item's view type picks the large or the small style.
package com.dalvelin.abcsongsforkids.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvelin.abcsongsforkids.R;
import com.dalvelin.abcsongsforkids.model.NewsItem;
import com.dalvelin.abcsongsforkids.utilities.FontUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * Each item carries its own view type, which selects its layout; all holders get the fixed image
 * size given to the constructor.
 */
public class NewsAdapter extends RecyclerView.Adapter<NewsAdapter.NewsHolder> {

    // NewsItem view types: the first (large) and the second (small) news style.
    public static final int STYLE_ONE = 5;
    public static final int STYLE_TWO = 6;

    private List<NewsItem> newsList;
    private Context context;
    /**
     * These sizes are in pixels and apply to every holder this adapter creates.
     */
    private int imgHeight;
    private int imgWidth;
    private DisplayImageOptions options;

    public NewsAdapter(List<NewsItem> newsList, Context context, int imgHeight, int imgWidth) {
        this.newsList = newsList;
        this.context = context;
        this.imgHeight = imgHeight;
        this.imgWidth = imgWidth;
        // The options are built once and shared by all rows.
        this.options = MediaGridAdapter.imageOptions(R.mipmap.ic_default_news);
    }

    @Override
    public int getItemViewType(int position) {
        // The type is read from the item, so the caller must set it before the adapter binds;
        // PanelAdapter does this in NewsSectionHolder.bind.
        return newsList.get(position).getViewType();
    }

    @Override
    public NewsHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any type other than STYLE_ONE, including an unset one, gets the small layout.
        int layout = viewType == STYLE_ONE ? R.layout.news_item_large : R.layout.news_item_small;
        View view = LayoutInflater.from(context).inflate(layout, parent, false);
        return new NewsHolder(view);
    }

    @Override
    public void onBindViewHolder(NewsHolder holder, int position) {
        NewsItem item = newsList.get(position);
        holder.title.setText(item.getTitle());
        // No click handling is set here; taps are caught by the item-touch listener on the row in
        // PanelAdapter.
        ImageLoader.getInstance().displayImage(MediaGridAdapter.imageUrl(context, item.getImage()), holder.image, options);
    }

    @Override
    public int getItemCount() {
        return newsList.size();
    }

    class NewsHolder extends RecyclerView.ViewHolder {
        ImageView image;
        TextView title;

        NewsHolder(View view) {
            super(view);
            image = (ImageView) view.findViewById(R.id.news_item_image);
            title = (TextView) view.findViewById(R.id.news_item_title);
            // The size is set once in the holder, which suffices because every item of one adapter
            // shares the same size.
            image.getLayoutParams().width = imgWidth;
            image.getLayoutParams().height = imgHeight;
            // The title is as wide as the image, so a long title wraps under its own tile.
            title.getLayoutParams().width = imgWidth;
            // The typeface is set once per holder.
            title.setTypeface(FontUtils.getTitleTypeface(context));
        }
    }
}
