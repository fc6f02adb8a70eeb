// Grid of related items (image and title) on the news detail page.
package com.dalvelin.abcsongsforkids.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvelin.abcsongsforkids.R;
import com.dalvelin.abcsongsforkids.model.HomeData;
import com.dalvelin.abcsongsforkids.utilities.FontUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * The adapter keeps a reference to the caller's list and does not copy it, so edits to that list
 * show only after the adapter is notified.
 */
public class GridAdapter extends BaseAdapter {

    private ArrayList<HomeData> items;
    private Context context;

    public GridAdapter(ArrayList<HomeData> items, Context context) {
        this.items = items;
        this.context = context;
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
        ViewHolder holder;
        // The view-holder pattern applies here: inflation and view lookups happen only when there
        // is no recycled view, and the holder is then kept in the view's tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.grid_item, parent, false);
            holder = new ViewHolder();
            holder.image = (ImageView) convertView.findViewById(R.id.grid_item_image);
            holder.title = (TextView) convertView.findViewById(R.id.grid_item_title);
            // The typeface does not depend on the item, so it is set once per inflated view rather
            // than on each bind.
            holder.title.setTypeface(FontUtils.getBodyTypeface(context));
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        HomeData item = items.get(position);
        holder.title.setText(item.getTitle());
        // A null or empty image falls back to the thumbnail; for example, image "" with thumbnail
        // "a.jpg" gives "a.jpg". If the thumbnail is also null, imageUrl returns null and the
        // placeholder is shown.
        String image = item.getImage() != null && !item.getImage().isEmpty() ? item.getImage() : item.getThumbnail();
        // A new options object is built on every bind here, whereas the other adapters build
        // theirs once.
        ImageLoader.getInstance().displayImage(MediaGridAdapter.imageUrl(context, image), holder.image,
                MediaGridAdapter.imageOptions(R.drawable.grid_item_placeholder));
        return convertView;
    }

    static class ViewHolder {
        ImageView image;
        TextView title;
    }
}
