// Promo pages of the home banner; a tap opens the promo's web link or Play Store page.
package com.dalvelin.abcsongsforkids.adapters;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvelin.abcsongsforkids.R;
import com.dalvelin.abcsongsforkids.model.PromoItem;
import com.dalvelin.abcsongsforkids.utilities.AppUtils;
import com.dalvelin.abcsongsforkids.utilities.FontUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * Each PromoItem gets one inflated page, and that page view is also the key object the pager
 * stores, so isViewFromObject compares by identity and destroyItem casts the key back to a View.
 */
public class BannerAdapter extends PagerAdapter {

    private Context context;
    private Activity activity;
    private ArrayList<PromoItem> promos;
    private DisplayImageOptions options;

    public BannerAdapter(Context context, Activity activity, ArrayList<PromoItem> promos) {
        this.context = context;
        this.activity = activity;
        this.promos = promos;
        // The options are built once per adapter: the banner placeholder shows while loading, for
        // an empty URL and on failure, and they are reused for every page.
        this.options = MediaGridAdapter.imageOptions(R.drawable.banner_placeholder);
    }

    @Override
    public int getCount() {
        return promos.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // This is an identity check, which holds because instantiateItem returns the page view
        // itself as the key.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        final PromoItem promo = promos.get(position);
        // The page is inflated with attachToRoot false because it is added to the container
        // explicitly below; attaching it here as well would add it twice.
        View page = LayoutInflater.from(context).inflate(R.layout.banner_page, container, false);
        ImageView image = (ImageView) page.findViewById(R.id.banner_page_image);
        TextView title = (TextView) page.findViewById(R.id.banner_page_title);
        ImageLoader.getInstance().displayImage(MediaGridAdapter.imageUrl(context, promo.getImage()), image, options);
        // A default promo shows only its image, with no title and no click listener, so tapping it
        // does nothing.
        if (promo.isDefault()) {
            title.setVisibility(View.GONE);
        } else {
            title.setText(promo.getTitle());
            title.setTypeface(FontUtils.getTitleTypeface(context));
            page.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Any link containing "http" anywhere goes to openUrl; every other link string
                    // is passed as it is to openPlayStore.
                    if (promo.getLink().contains("http")) {
                        AppUtils.openUrl(promo.getLink(), activity);
                    } else {
                        AppUtils.openPlayStore(promo.getLink(), activity);
                    }
                }
            });
        }
        // The pager needs instantiateItem to add the view itself, and destroyItem removes it
        // again.
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
