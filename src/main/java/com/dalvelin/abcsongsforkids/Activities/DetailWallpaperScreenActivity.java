/*
 * Full-screen wallpaper viewer driven by a ViewPager. onCreate resolves every image through
 * MediaGridAdapter.imageUrl into imageUrls, then attaches the inner adapter and jumps to the
 * requested page. The adapter reads imageUrls for its page count and content. It creates one
 * ImageView per page when the pager asks for one, and removes it when the pager drops that page.
 */
package com.dalvelin.abcsongsforkids.Activities;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dalvelin.abcsongsforkids.R;
import com.dalvelin.abcsongsforkids.adapters.MediaGridAdapter;
import com.dalvelin.abcsongsforkids.constants.AppConstants;
import com.dalvelin.abcsongsforkids.model.LikeItem;
import com.dalvelin.abcsongsforkids.model.Theme;
import com.dalvelin.abcsongsforkids.utilities.AppUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

// Pages through full-size wallpapers from "likelist" (liked items) or "imageUrls", from "position".
public class DetailWallpaperScreenActivity extends AppCompatActivity {

    /**
     * Filled once in onCreate and read by the pager adapter; it stays empty when neither extra is
     * present, which gives a pager with zero pages.
     */
    private ArrayList<String> imageUrls = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_wallpaper_screen);
        AppUtils.refreshAppState(this);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Theme theme = AppUtils.getObject(getApplicationContext(), AppConstants.prefsName, "theme", Theme.class);
        if (theme != null) {
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(theme.getColor())));
        }
        getSupportActionBar().setTitle(getApplicationContext().getResources().getString(R.string.app_name));

        ArrayList<LikeItem> likes = getIntent().getParcelableArrayListExtra("likelist");
        ArrayList<String> urls = getIntent().getStringArrayListExtra("imageUrls");
        // When both extras are present, "likelist" wins and "imageUrls" is ignored.
        if (likes != null) {
            for (LikeItem like : likes) {
                // Liked wallpapers keep their image name in getImage, which is resolved to a full
                // URL the same way as the plain list.
                imageUrls.add(MediaGridAdapter.imageUrl(this, like.getImage()));
            }
        } else if (urls != null) {
            for (String url : urls) {
                imageUrls.add(MediaGridAdapter.imageUrl(this, url));
            }
        }

        ViewPager pager = (ViewPager) findViewById(R.id.wallpaper_detail_pager);
        pager.setAdapter(new WallpaperPagerAdapter());
        // Set after the adapter is attached; ViewPager clamps an index past the last page to the
        // last page.
        pager.setCurrentItem(getIntent().getIntExtra("position", 0));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private class WallpaperPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return imageUrls.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page object is the ImageView itself, so an identity check is enough.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView imageView = new ImageView(DetailWallpaperScreenActivity.this);
            // FIT_CENTER keeps the whole wallpaper visible without cropping.
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            // ImageLoader fills the view asynchronously, so the page appears before its image has
            // loaded.
            ImageLoader.getInstance().displayImage(imageUrls.get(position), imageView);
            container.addView(imageView);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the same ImageView that instantiateItem returned as the page object.
            container.removeView((View) object);
        }
    }
}
