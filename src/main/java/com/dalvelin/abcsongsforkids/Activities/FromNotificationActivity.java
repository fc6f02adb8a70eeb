/*
 * Turns a category passed in from a notification into the screen that shows it. onCreate decodes
 * the category from the "CatgeroryObject" extra as JSON, and when online, loadCategories asks the
 * API for its sub-categories. The first sub-category goes to openCategory, which picks the
 * activity by media type and playlist flag. If the device is offline, the answer fails or is
 * empty, or openCategory throws, MainActivity opens instead. Each path ends in finish, so this
 * screen does not stay behind the one it opens.
 */
package com.dalvelin.abcsongsforkids.Activities;

import retrofit2.Response;
import retrofit2.Callback;
import retrofit2.Call;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.dalvelin.abcsongsforkids.R;
import com.dalvelin.abcsongsforkids.api.ApiService;
import com.dalvelin.abcsongsforkids.constants.Constants;
import com.dalvelin.abcsongsforkids.constants.AppConstants;
import com.dalvelin.abcsongsforkids.model.MediaItem;
import com.dalvelin.abcsongsforkids.model.Theme;
import com.dalvelin.abcsongsforkids.utilities.ApiClientFactory;
import com.dalvelin.abcsongsforkids.utilities.AppUtils;
import com.dalvelin.abcsongsforkids.utilities.NetworkUtils;
import com.google.gson.Gson;


import java.util.ArrayList;

public class FromNotificationActivity extends AppCompatActivity {
        private int source = -1;
        private MediaItem category;
        /**
         * Starts empty and is replaced by each response body, which may be null.
         */
        private ArrayList<MediaItem> categories;
        private ApiService apiService;
        private Theme theme;

        // Opens the listing screen matching the category type
        private void openCategory(MediaItem item) {
            // Every branch puts source 100, which GeneralBrowserActivity reads to send back
            // presses to the main screen. Image, video, PDF and audio targets get the whole item
            // as JSON, while a link target gets only the item's link.
            try {
                Gson gson = new Gson();
                String categoryobject = gson.toJson(item);
                Bundle info = new Bundle();
                // getTitle().trim() throws on a null title; the catch below then reports the error
                // and opens the main screen.
                info.putString("category_name", item.getTitle().trim());
                info.putInt("category_id", item.getId());
                Intent intent = new Intent();
                if (item.getType()== Constants.IMAGE) {
                    intent.setClass(this, ImageListingActivity.class);
                    intent.putExtra("CatgeroryObject", categoryobject);
                    intent.putExtra("source", 100);
                }else if (item.getType()==Constants.VIDEO){
                    // A single video opens DailyMotionMainActiviy and a video playlist opens
                    // VideoListingActivity. For audio, the test is the other way round: a playlist
                    // goes to SoundCloudAudioListingActivity and a single item to
                    // AudioListingActivity.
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
                // Calling finish after startActivity removes this screen, so back from the opened
                // screen does not return to this one.
                startActivity(intent);
                finish();
            } catch (Exception ex) {
                // On failure the error report carries the category id, and the main screen opens
                // as on the other failure paths.
                AppUtils.reportError(
                        FromNotificationActivity.this,
                        getApplicationContext().getResources().getString(R.string.username),
                        getApplicationContext().getResources().getString(R.string.password),
                        getApplicationContext().getPackageName(),
                        ex.getMessage() + " Exception On Click Listner of Categories  PanelCategoriesListAdapter ",
                        String.valueOf(item.getId())
                );
                startActivity(new Intent(FromNotificationActivity.this, MainActivity.class));
                finish();
            }
        }


        /**
         * The request carries the credentials from string resources and the category id. Only the
         * first sub-category is used: for a result of three items, index 0 opens and the other two
         * are ignored.
         */
        void loadCategories(MediaItem category) {
            apiService.getSubCategories(getApplicationContext().getResources().getString(R.string.username),
                    getApplicationContext().getResources().getString(R.string.password), category.getId()).enqueue(new Callback<ArrayList<MediaItem>>() {
                @Override
                public void onResponse(Call<ArrayList<MediaItem>> call, Response<ArrayList<MediaItem>> response) {
                    // Retrofit gives a null body for an error status. The null check sends that
                    // case to the main screen, the same as an empty list.
                    categories = response.body();
                    if (categories != null && categories.size() > 0) {
                        openCategory(categories.get(0));
                    } else {
                        Intent intent = new Intent(FromNotificationActivity.this, MainActivity.class);
                        startActivity(intent);
                        finish();
                    }
                }

                @Override
                public void onFailure(Call<ArrayList<MediaItem>> call, Throwable t) {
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
            Gson gson = new Gson();
            String categoryObject = getIntent().getStringExtra("CatgeroryObject");
            source = getIntent().getIntExtra("source", -1);
            category = gson.fromJson(categoryObject, MediaItem.class);
            // apiService has to exist before loadCategories runs further down, because the request
            // is built on it.
            apiService = ApiClientFactory.getClient(getApplicationContext()).create(ApiService.class);
            categories = new ArrayList<>();
            // Without a saved theme, the default action bar colour stays; Color.parseColor throws
            // on a colour string it cannot read.
            theme = AppUtils.getObject(getApplicationContext(), AppConstants.prefsName, "theme", Theme.class);
            if (theme != null) {
                getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(theme.getColor())));
            }
            getSupportActionBar().setTitle(getApplicationContext().getResources().getString(R.string.app_name));
            AppUtils.refreshAppState(FromNotificationActivity.this);

            // When offline, no request is made and the main screen opens straight away.
            if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
                loadCategories(category);
            } else {
                Intent intent = new Intent(FromNotificationActivity.this, MainActivity.class);
                startActivity(intent);
                finish();
            }
        }
}
