package com.dalvelin.abcsongsforkids.Activities;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.a.f;

import com.dalvelin.abcsongsforkids.R;
import com.dalvelin.abcsongsforkids.api.ApiService;
import com.dalvelin.abcsongsforkids.constants.Constants;
import com.dalvelin.abcsongsforkids.constants.AppConstants;
import com.dalvelin.abcsongsforkids.model.MediaItem;
import com.dalvelin.abcsongsforkids.model.Theme;
import com.dalvelin.abcsongsforkids.utilities.ApiClientFactory;
import com.dalvelin.abcsongsforkids.utilities.AppUtils;
import com.dalvelin.abcsongsforkids.utilities.NetworkUtils;
import com.google.a.e;

import d.b_2;
import d.d_2;
import d.l;

import java.util.ArrayList;

/**
 * Entry point from a notification. Reads a category from the "CatgeroryObject" JSON extra, fetches
 * its subcategories and opens the first one. Having no network, an empty or null list, or a failed
 * request all lead to MainActivity instead.
 */
public class FromNotificationActivity extends f {
        private int source = -1;
        private MediaItem category;
        private ArrayList<MediaItem> categories;
        private ApiService apiService;
        private Theme theme;

        // Opens the listing screen matching the category type
        private void openCategory(MediaItem item) {
            // Every route passes source 100. GeneralBrowserActivity treats 100 as opened from a
            // notification and sends Back to MainActivity.
            try {
                e gson = new e();
                String categoryobject = gson.toJson(item);
                Bundle info = new Bundle();
                info.putString("category_name", item.getName().trim());
                info.putInt("category_id", item.getId());
                Intent intent = new Intent();
                if (item.getType()== Constants.IMAGE) {
                    intent.setClass(this, ImageListingActivity.class);
                    intent.putExtra("CatgeroryObject", categoryobject);
                    intent.putExtra("source", 100);
                }else if (item.getType()==Constants.VIDEO){
                    // For video, a non-playlist opens DailyMotionMainActiviy. For audio the test
                    // is reversed: a playlist opens SoundCloudAudioListingActivity.
                    if (!item.isPlaylist()) {
                        intent.setClass(this, DailyMotionMainActiviy.class);
                    }else{
                        intent.setClass(this, VideoListingActivity.class);
                    }
                    intent.putExtra("CatgeroryObject", categoryobject);
                    intent.putExtra("source", 100);
                }else if (item.getType()==Constants.PDF){
                    intent.setClass(this, PdfListingActivity.class);
                    intent.putExtra("CatgeroryObject", categoryobject);
                    intent.putExtra("source", 100);
                }else if (item.getType()==Constants.AUDIO){
                    if (item.isPlaylist()){
                        intent.setClass(this, SoundCloudAudioListingActivity.class);
                    }else{
                        intent.setClass(this, AudioListingActivity.class);
                    }
                    intent.putExtra("CatgeroryObject", categoryobject);
                    intent.putExtra("source", 100);
                }else if (item.getType()==Constants.LINK){
                    intent.setClass(this, GeneralBrowserActivity.class);
                    intent.putExtra("source",100);
                    intent.putExtra("link",item.getLink());
                }
                startActivity(intent);
                // Finishing right after the launch keeps this placeholder screen out of the back
                // stack.
                finish();
            } catch (Exception ex) {
                // On failure the error report carries the category id, and this screen stays open.
                AppUtils.sendErrorReport(
                        FromNotificationActivity.this,
                        getApplicationContext().getResources().getString(R.string.username),
                        getApplicationContext().getResources().getString(R.string.password),
                        getApplicationContext().getPackageName(),
                        ex.getMessage() + " Exception On Click Listner of Categories  PanelCategoriesListAdapter ",
                        String.valueOf(item.getId())
                );
            }
        }


        void loadCategories(MediaItem category) {
            apiService.getSubCategories(getApplicationContext().getResources().getString(R.string.username),
                    getApplicationContext().getResources().getString(R.string.password), category.getId()).a(new d_2<ArrayList<MediaItem>>() {
                @Override
                public void a(b_2<ArrayList<MediaItem>> call, l<ArrayList<MediaItem>> response) {
                    // Only the first subcategory is opened. The rest of the list is not used.
                    categories = response.b();
                    if (categories != null && categories.size() > 0) {
                        openCategory(categories.get(0));
                    } else {
                        Intent intent = new Intent(FromNotificationActivity.this, MainActivity.class);
                        startActivity(intent);
                        finish();
                    }
                }

                @Override
                public void a(b_2<ArrayList<MediaItem>> call, Throwable t) {
                    Intent intent = new Intent(FromNotificationActivity.this, MainActivity.class);
                    startActivity(intent);
                    finish();
                }
            });
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_from_notification);
            e gson = new e();
            String categoryObject = getIntent().getStringExtra("CatgeroryObject");
            source = getIntent().getIntExtra("source", -1);
            category = gson.fromJson(categoryObject, MediaItem.class);
            apiService = ApiClientFactory.getClient(getApplicationContext()).a(ApiService.class);
            categories = new ArrayList<>();
            theme = AppUtils.getSavedObject(getApplicationContext(), AppConstants.PREFS_NAME, "theme", Theme.class);
            if (theme != null) {
                c().a(new ColorDrawable(Color.parseColor(theme.getColor())));
            }
            c().a(getApplicationContext().getResources().getString(R.string.app_name));
            AppUtils.refreshAppState(FromNotificationActivity.this);

            // Offline, this skips the request and goes straight to the main screen.
            if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
                loadCategories(category);
            } else {
                Intent intent = new Intent(FromNotificationActivity.this, MainActivity.class);
                startActivity(intent);
                finish();
            }
        }
}
