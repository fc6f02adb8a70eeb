/*
 * Fetches the wallpaper groups of one category from the server, lists them, and opens
 * ImageDetailListingActivity for the group the user taps. onCreate decodes the category MediaItem
 * from a JSON intent extra, reads theme and ad settings, creates an ApiService and calls
 * loadWallpapers. Its Retrofit callback fills the list, or jumps straight to the detail screen
 * when exactly one group comes back. It sends an IOException to the no-internet panel and any
 * other failure, a missing body included, to a maintenance dialog. Both retry paths call
 * loadWallpapers again with the same category. Item clicks advance the static AppUtils.adCounter
 * to decide when an interstitial runs before the detail screen opens, and onResume keeps the list
 * hidden while that interstitial loads.
 */
package com.dalvelin.abcsongsforkids.Activities;

import retrofit2.Response;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Call;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvelin.abcsongsforkids.R;
import com.dalvelin.abcsongsforkids.api.ApiService;
import com.dalvelin.abcsongsforkids.adapters.ImageListAdapter;
import com.dalvelin.abcsongsforkids.constants.AppConstants;
import com.dalvelin.abcsongsforkids.model.AdConfig;
import com.dalvelin.abcsongsforkids.model.DataModelRequest;
import com.dalvelin.abcsongsforkids.model.MediaItem;
import com.dalvelin.abcsongsforkids.model.Wallpaper;
import com.dalvelin.abcsongsforkids.model.WallpaperImage;
import com.dalvelin.abcsongsforkids.model.Theme;
import com.dalvelin.abcsongsforkids.utilities.AdLoader;
import com.dalvelin.abcsongsforkids.utilities.AdViewFactory;
import com.dalvelin.abcsongsforkids.utilities.ApiClientFactory;
import com.dalvelin.abcsongsforkids.utilities.AppUtils;
import com.dalvelin.abcsongsforkids.utilities.ListDividerDecoration;
import com.dalvelin.abcsongsforkids.utilities.NetworkUtils;
import com.dalvelin.abcsongsforkids.utilities.RecyclerItemClickListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.startapp.android.publish.adsCommon.StartAppAd;


import java.io.IOException;
import java.util.ArrayList;

public class ImageListingActivity extends AppCompatActivity {
    /**
     * Created in onCreate before the first loadWallpapers call, which depends on it.
     */
    private ApiService apiService;

    private RecyclerView imageRecyclerView;
    private ArrayList<WallpaperImage> imageItems;
    /**
     * Holds the last response body; item clicks index it by adapter position, which lines up
     * because the adapter is built from this same list.
     */
    private ArrayList<Wallpaper> wallpapers;
    ImageListAdapter adapter;
    private MediaItem category;
    private Theme themeSettings;
    private FirebaseAnalytics analytics;
    private TextView noInternetText, retryText;
    private LinearLayout topLayout, noInternetLayout;
    private Button retryButton;
    private ProgressDialog progressDialog;
    private InterstitialAd interstitialAd = null;
    private AdConfig adsenseSettings = null;
    /**
     * Read from the "source" intent extra, with -1 when the extra is absent; only the value 100
     * changes back and up navigation.
     */
    private int source = -1;
    /**
     * Ensures the banner is added to topLayout once, even when retries lead to several successful
     * loads.
     */
    private boolean firstLoad=true;
    private StartAppAd startAppAd = null;
    /**
     * Hiding The Ad Layout And List View Inorder to Show Loading....
     */
    private void hideListing() {
        // topLayout holds the banner, so the banner is hidden and shown together with the list.
        topLayout.setVisibility(View.GONE);
        imageRecyclerView.setVisibility(View.GONE);
    }

    /**
     * Displaying The Ad Layout And list View
     */
    private void showListing() {
        topLayout.setVisibility(View.VISIBLE);
        imageRecyclerView.setVisibility(View.VISIBLE);
    }

    /**
     * Loading the Wallpapers according to the MediaItem Object Recieved From Sender Activity using API Service
     */

    void loadWallpapers(MediaItem category) {
        DataModelRequest request = new DataModelRequest(getApplicationContext().getResources().getString(R.string.username), getApplicationContext().getResources().getString(R.string.password), category.getId());
        apiService.getWallpapers(request).enqueue(

                new Callback<ArrayList<Wallpaper>>() {
                    @Override
                    public void onResponse(Call<ArrayList<Wallpaper>> call, Response<ArrayList<Wallpaper>> response) {
                        // Retrofit gives a null body for a non-2xx status, so a null here means
                        // the server answered with an error.
                        wallpapers = response.body();
                        // An error status has no body: it is treated as a server problem.
                        if (wallpapers == null) {
                            // HttpException is not an IOException, so onFailure sends this case to
                            // the maintenance dialog rather than the no-internet panel.
                            onFailure(call, new HttpException(response));
                            return;
                        }
                        if (adsenseSettings != null) {
                            if (firstLoad) {
                                // Banner type 1 adds an AdMob view and type 2 a StartApp view;
                                // other values add nothing. firstLoad is cleared even when banners
                                // are off.
                                if (adsenseSettings.isBannerEnabled()) {
                                    if (adsenseSettings.getBannerType()==1){
                                        topLayout.addView(AdViewFactory.createAdMobBanner(getApplicationContext()));
                                    }else if (adsenseSettings.getBannerType()==2){
                                        topLayout.addView(AdViewFactory.createStartAppBanner(getApplicationContext()));
                                    }
                                }
                                firstLoad = false;
                            }
                        }

                        // A single wallpaper group opens its detail screen directly
                        if (wallpapers.size() == 1) {
                            Intent intent = new Intent(ImageListingActivity.this, ImageDetailListingActivity.class);
                            intent.putExtra("wallpaper", wallpapers.get(0));
                            startActivity(intent);
                            // Finishing here removes this listing from the back stack, so going
                            // back from the detail screen skips it.
                            finish();
                        } else {
                            // Reveals the list and banner that onCreate or a retry hid before the
                            // request.
                            showListing();
                            adapter = new ImageListAdapter(wallpapers, ImageListingActivity.this);
                            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(ImageListingActivity.this);
                            linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                            imageRecyclerView.setLayoutManager(linearLayoutManager);
                            imageRecyclerView.addItemDecoration(new ListDividerDecoration(ImageListingActivity.this));
                            imageRecyclerView.setAdapter(adapter);
                        }
                    }

                    @Override
                    public void onFailure(Call<ArrayList<Wallpaper>> call, Throwable throwable) {
                        // Retrofit reports transport problems such as no connection or a timeout
                        // as IOException; anything else, including the HttpException above, is
                        // treated as a server problem.
                        if (throwable instanceof IOException) {
                            showNoInternetView();
                        } else {
                            if (progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                            if (noInternetText != null) {
                                noInternetText.setVisibility(View.GONE);
                            }
                            // The panel is made visible on a server error as well, which also
                            // stops the onResume ad callbacks from revealing the list behind the
                            // dialog.
                            noInternetLayout.setVisibility(View.VISIBLE);
                            showMaintenanceDialog();
                        }
                    }
                }

        );
    }

    /**
     * If No Netwrok Found Showing The No Network Views
     */

    public void showNoInternetView() {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        if (noInternetText != null) {
            noInternetText.setVisibility(View.GONE);
        }
        noInternetLayout.setVisibility(View.VISIBLE);
        retryText.setText(AppUtils.getNoInternetMessage(getApplicationContext()));
        retryText.setMovementMethod(LinkMovementMethod.getInstance());
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The network is re-checked on each tap; while still offline the tap does nothing
                // and the panel stays up.
                if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
                    // The list stays hidden until the new response arrives and onResponse shows
                    // it.
                    hideListing();
                    noInternetLayout.setVisibility(View.GONE);
                    loadWallpapers(category);
                }
            }
        });
    }

    /**
     * If the Api server Find Any Errors Means Dislay This Dialog
     */

    public void showMaintenanceDialog() {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(ImageListingActivity.this);
        alertDialog.setMessage("Our Server is under Maintaince");
        alertDialog.setCancelable(false);
        alertDialog.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                hideListing();
                loadWallpapers(category);
            }
        });
        alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        AlertDialog alert = alertDialog.create();
        alert.show();
    }

    /**
     * Handling The Back Button Press Event
     */
    @Override
    public void onBackPressed() {

        if (source != -1) {
            if (source == 100) {
                Intent mainIntent = new Intent(ImageListingActivity.this, MainActivity.class);
                startActivity(mainIntent);
                finish();
            } else {
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_listing);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        wallpapers = new ArrayList<>();
        analytics = FirebaseAnalytics.getInstance(this);
        AppUtils.refreshAppState(this);

        themeSettings = AppUtils.getObject(getApplicationContext(), AppConstants.prefsName, "theme", Theme.class);
        //setting action bar theme color
        if (themeSettings != null) {
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(themeSettings.getColor())));
        }
        getSupportActionBar().setTitle(getApplicationContext().getResources().getString(R.string.app_name));

        imageRecyclerView = (RecyclerView) findViewById(R.id.image_RV_main);
        imageItems = new ArrayList<>();
        topLayout = (LinearLayout) findViewById(R.id.wallpaper_cat_bottom_linear_layout);
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Data is Loading...");
        progressDialog.setCancelable(false);
        noInternetLayout = (LinearLayout) findViewById(R.id.imag_list_no_internet_layout);
        retryText = (TextView) findViewById(R.id.img_list_retry_text);
        retryButton = (Button) findViewById(R.id.img_list_retry_button);

        // The category arrives as a JSON string in the "CatgeroryObject" extra and is decoded back
        // into a MediaItem with Gson.
        Gson gson = new Gson();
        String mediaitem = getIntent().getStringExtra("CatgeroryObject");
        source = getIntent().getIntExtra("source", -1);
        category = gson.fromJson(mediaitem, MediaItem.class);

        adsenseSettings = AppUtils.getObject(getApplicationContext(), AppConstants.prefsName, "adsensaccess", AdConfig.class);
        // Nothing is visible until the first response, an ad callback, or the no-internet panel
        // changes that.
        hideListing();
        apiService = ApiClientFactory.getClient(getApplicationContext()).create(ApiService.class);

        if (adsenseSettings != null) {

            if (adsenseSettings.isInterstitialEnabled()) {
                if (adsenseSettings.getInterstitialType() == 1) {
                    interstitialAd = AdLoader.createInterstitialAd(getApplicationContext());
                }else if (adsenseSettings.getInterstitialType() == 2){
                    startAppAd = AdLoader.createStartAppAd(getApplicationContext());
                }
            }
        }
        // Connectivity is checked up front so that an offline start shows the panel without
        // waiting for the request to fail.
        if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
            loadWallpapers(category);
        } else {
            showNoInternetView();
        }

        // Attached once here, so it keeps working when loadWallpapers replaces the adapter.
        imageRecyclerView.addOnItemTouchListener(new RecyclerItemClickListener(ImageListingActivity.this, imageRecyclerView, new RecyclerItemClickListener.OnItemClickCallback() {
            @Override
            public void onItemClick(View view, final int position) {

                final Intent intent = new Intent(ImageListingActivity.this, ImageDetailListingActivity.class);
                intent.putExtra("wallpaper", wallpapers.get(position));
                // adCounter is a static counter on AppUtils, so it keeps counting across
                // instances of this screen. For example, with an interval of 3, clicks one and two
                // open the detail screen directly and click three tries an ad.
                AppUtils.adCounter++;

                // Every AppConstants.adClickInterval clicks an interstitial is shown before opening the detail screen
                if (AppUtils.adCounter == AppConstants.adClickInterval) {
                    if (AppUtils.adCounter <= AppConstants.adClickInterval) {
                        AppUtils.adCounter = 0;
                        // AdMob path: a loaded ad is shown and the detail screen opens only after
                        // the ad closes; an unloaded ad opens the detail screen at once.
                        if (interstitialAd != null) {
                            if (interstitialAd.isLoaded()) {

                                interstitialAd.show();
                                // This listener replaces the loading listener that onResume set on
                                // the same ad object.
                                interstitialAd.setAdListener(new AdListener() {
                                    @Override
                                    public void onAdClosed() {
                                        startActivity(intent);
                                    }

                                    @Override
                                    public void onAdFailedToLoad(int i) {
                                        startActivity(intent);
                                    }


                                });
                            } else {
                                startActivity(intent);
                            }
                        }else if (startAppAd != null){
                            if (startAppAd.isReady()) {
                                // When AppConstants.skipStartAppAd is true, the StartApp ad is
                                // skipped and the detail screen opens directly.
                                if (!AppConstants.skipStartAppAd) {
                                    // Only adHidden and adNotDisplayed open the detail screen. The other two
                                    // leave the user on this list.
                                    startAppAd.showAd(new com.startapp.android.publish.adsCommon.adListeners.AdDisplayListener() {
                                        @Override
                                        public void adHidden(com.startapp.android.publish.adsCommon.Ad ad) {
                                            startActivity(intent);
                                        }

                                        @Override
                                        public void adDisplayed(com.startapp.android.publish.adsCommon.Ad ad) {

                                        }

                                        @Override
                                        public void adClicked(com.startapp.android.publish.adsCommon.Ad ad) {

                                        }

                                        @Override
                                        public void adNotDisplayed(com.startapp.android.publish.adsCommon.Ad ad) {
                                            startActivity(intent);
                                        }
                                    });
                                } else {
                                    startActivity(intent);
                                }
                            } else {
                                startActivity(intent);
                            }
                        }else{
                            startActivity(intent);
                        }
                    }

                } else {
                    startActivity(intent);
                }


            }

            @Override
            public void onLongItemClick(View view, int position) {
            }
        }));
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.detail_activity_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Up mirrors onBackPressed: source 100 goes to MainActivity, and any other value simply
        // finishes this screen.
        if (id == android.R.id.home) {
            if (source != -1) {
                if (source == 100) {
                    Intent mainIntent = new Intent(ImageListingActivity.this, MainActivity.class);
                    startActivity(mainIntent);
                    finish();
                } else {
                    finish();
                }
            } else {
                finish();
            }

        }

        // This branch and the favorites branch don't return, so super.onOptionsItemSelected still
        // runs after they open the other screen and finish this one.
        if (id == R.id.action_menu_home) {
            AppUtils.openHome(getApplicationContext());
            finish();
        }

        if (id == R.id.action_menu_fav_likes) {
            AppUtils.openFavorites(getApplicationContext());
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Logs the screen to Firebase Analytics each time it comes to the foreground.
        analytics.setCurrentScreen(this, "Image Category Listing", "Activity");
        if (interstitialAd != null) {
            // A load starts only when the ad is neither loading nor loaded; the other two cases
            // only write a debug log with the current counter.
            if (!interstitialAd.isLoading()) {
                if (!interstitialAd.isLoaded()) {
                    // Hides the list, even if a response has already filled it, until the ad load
                    // finishes.
                    hideListing();
                    interstitialAd.loadAd(AdLoader.buildAdRequest());
                    interstitialAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdFailedToLoad(int i) {
                            if (noInternetLayout.getVisibility() != View.VISIBLE) showListing();
                        }

                        @Override
                        public void onAdLoaded() {
                            if (noInternetLayout.getVisibility() != View.VISIBLE) showListing();
                        }
                    });
                    Log.d("ADTAG", "Image List Load Ad " + AppUtils.adCounter);
                } else {
                    Log.d("ADTAG", "Image List OnResume Loaded Ad " + AppUtils.adCounter);
                }
            } else {
                Log.d("ADTAG", "Image List OnResume Loading Ad " + AppUtils.adCounter);
            }
        }

        if (startAppAd != null) {
            // Whenever the StartApp ad is not ready, the list is hidden and a load starts; either
            // callback reveals it unless the no-internet panel is showing.
            if (!startAppAd.isReady()) {
                hideListing();
                startAppAd.loadAd(new com.startapp.android.publish.adsCommon.adListeners.AdEventListener() {
                    @Override
                    public void onReceiveAd(com.startapp.android.publish.adsCommon.Ad ad) {
                        if (noInternetLayout.getVisibility() != View.VISIBLE) showListing();
                    }

                    @Override
                    public void onFailedToReceiveAd(com.startapp.android.publish.adsCommon.Ad ad) {
                        if (noInternetLayout.getVisibility() != View.VISIBLE) showListing();
                    }
                });
            }
        }

    }

}
