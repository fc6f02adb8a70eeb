/*
 * Shows the images of one Wallpaper, passed as the "wallpaper" extra of the launching intent, as a
 * vertical list, with optional banner and interstitial ads chosen from saved ad settings. onCreate
 * reads the theme and ad settings saved in preferences and builds at most one interstitial object.
 * It then fills the list at once when a network is available, or else shows a no-internet panel
 * whose retry button fills it later. onResume hides the list while an interstitial has to be
 * loaded and reveals it when loading ends. The same interstitialAd object is also handed to
 * ImageDetailAdapter.
 */
package com.dalvelin.abcsongsforkids.Activities;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.method.LinkMovementMethod;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvelin.abcsongsforkids.R;
import com.dalvelin.abcsongsforkids.adapters.ImageDetailAdapter;
import com.dalvelin.abcsongsforkids.constants.AppConstants;
import com.dalvelin.abcsongsforkids.model.AdConfig;
import com.dalvelin.abcsongsforkids.model.Wallpaper;
import com.dalvelin.abcsongsforkids.model.WallpaperImage;
import com.dalvelin.abcsongsforkids.model.Theme;
import com.dalvelin.abcsongsforkids.utilities.AdLoader;
import com.dalvelin.abcsongsforkids.utilities.AdViewFactory;
import com.dalvelin.abcsongsforkids.utilities.AppUtils;
import com.dalvelin.abcsongsforkids.utilities.NetworkUtils;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.startapp.android.publish.adsCommon.StartAppAd;

import java.util.ArrayList;

public class ImageDetailListingActivity extends AppCompatActivity {

    RecyclerView recyclerImages;
    Wallpaper wallpaper;
    ImageDetailAdapter adapter;
    private Theme themeSettings;
    ArrayList<WallpaperImage> images;
    private FirebaseAnalytics analytics;
    private LinearLayout bottomLayout, noInternetLayout;
    private TextView retryText;
    private Button retryButton;
    /**
     * Created in onCreate only when interstitials are enabled with type 1, and startAppAd only
     * with type 2, so at most one of the two is non-null.
     */
    private InterstitialAd interstitialAd = null;
    private AdConfig adsenseSettings;
    private ProgressDialog progressDialog;
    private boolean initialLoad = true;
    private StartAppAd startAppAd = null;

    /**
     * bottomLayout is where the banner is added, so hiding the list also hides the banner.
     * onResume uses this while an ad loads, and the offline path uses it to leave only the
     * no-internet panel.
     */
    public void hideListing() {
        recyclerImages.setVisibility(View.GONE);
        bottomLayout.setVisibility(View.GONE);
    }

    public void showListing() {
        recyclerImages.setVisibility(View.VISIBLE);
        bottomLayout.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Must run before any findViewById call below, which would otherwise return null.
        setContentView(R.layout.activity_image_detail_listing);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        recyclerImages = (RecyclerView) findViewById(R.id.detailImageRecyclerView);
        wallpaper = getIntent().getExtras().getParcelable("wallpaper");

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Data is Loading..");
        progressDialog.setCancelable(false);


        analytics = FirebaseAnalytics.getInstance(this);
        AppUtils.refreshAppState(this);
        // Returns null when no theme has been saved, in which case the action bar keeps its
        // default color.
        themeSettings = AppUtils.getObject(getApplicationContext(), AppConstants.prefsName, "theme", Theme.class);
        //setting action bar theme color
        if (themeSettings != null) {
            // Color.parseColor accepts strings such as "#RRGGBB" and throws
            // IllegalArgumentException for a stored value it cannot parse.
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(themeSettings.getColor())));
        }
        getSupportActionBar().setTitle(getApplicationContext().getResources().getString(R.string.app_name));

        bottomLayout = (LinearLayout) findViewById(R.id.wallpaper_listing_bottom_linear_layout);
        noInternetLayout = (LinearLayout) findViewById(R.id.imag_detail_list_no_internet_layout);
        retryText = (TextView) findViewById(R.id.img_detail_list_retry_text);
        retryButton = (Button) findViewById(R.id.img_detail_list_retry_button);


        // A null result means no ads of any kind are set up on this screen.
        adsenseSettings = AppUtils.getObject(getApplicationContext(), AppConstants.prefsName, "adsensaccess", AdConfig.class);
        if (adsenseSettings != null) {

            if (adsenseSettings.isInterstitialEnabled()) {
                // Type 1 builds a Google Mobile Ads interstitial and type 2 a StartApp ad; any
                // other type value builds neither.
                if (adsenseSettings.getInterstitialType() == 1) {
                    interstitialAd = AdLoader.createInterstitialAd(getApplicationContext());
                }else if (adsenseSettings.getInterstitialType() == 2){
                    startAppAd = AdLoader.createStartAppAd(getApplicationContext());
                }
            }
        }

        // Connectivity is checked once here to pick the initial path; later changes are only
        // noticed through the retry button.
        if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
            if (adsenseSettings != null) {
                if (adsenseSettings.isBannerEnabled()) {
                    if (adsenseSettings.getBannerType()==1){
                        // Banner type 1 adds an AdMob view and type 2 a StartApp view; other
                        // values add no banner.
                        bottomLayout.addView(AdViewFactory.createAdMobBanner(getApplicationContext()));
                    }else if (adsenseSettings.getBannerType()==2){
                        bottomLayout.addView(AdViewFactory.createStartAppBanner(getApplicationContext()));
                    }
                }
            }
            noInternetLayout.setVisibility(View.GONE);
            images = (ArrayList<WallpaperImage>) wallpaper.getImages();
            // interstitialAd may be null here when interstitials are off or use the StartApp type.
            adapter = new ImageDetailAdapter(getApplicationContext(), images, wallpaper.getName(), (ArrayList<String>) wallpaper.getImageUrls(), wallpaper.getId(),interstitialAd);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getApplicationContext());
            recyclerImages.setLayoutManager(linearLayoutManager);
            recyclerImages.setItemAnimator(new DefaultItemAnimator());
            recyclerImages.setAdapter(adapter);
        } else {
            // Offline path: only the no-internet panel is visible until a retry finds a network.
            hideListing();
            noInternetLayout.setVisibility(View.VISIBLE);
            retryText.setText(AppUtils.getNoInternetMessage(getApplicationContext()));
            // LinkMovementMethod makes any links inside the no-internet message respond to taps.
            retryText.setMovementMethod(LinkMovementMethod.getInstance());
            retryButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The network is re-checked on each tap; if it is still offline the tap does
                    // nothing and the panel stays.
                    if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
                        showListing();
                        noInternetLayout.setVisibility(View.GONE);
                        // Repeats the online setup from onCreate, so the banner and list appear as
                        // they would have at first launch.
                        if (adsenseSettings != null && adsenseSettings.getBannerType()==1){
                            if (adsenseSettings.isBannerEnabled()) {
                                bottomLayout.addView(AdViewFactory.createAdMobBanner(getApplicationContext()));
                            }
                        }else if (adsenseSettings != null && adsenseSettings.getBannerType()==2){
                            if (adsenseSettings.isBannerEnabled()) {
                                bottomLayout.addView(AdViewFactory.createStartAppBanner(getApplicationContext()));
                            }
                        }

                        images = (ArrayList<WallpaperImage>) wallpaper.getImages();
                        adapter = new ImageDetailAdapter(getApplicationContext(), images, wallpaper.getName(), (ArrayList<String>) wallpaper.getImageUrls(), wallpaper.getId(),interstitialAd);
                        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getApplicationContext());
                        recyclerImages.setLayoutManager(linearLayoutManager);
                        recyclerImages.setItemAnimator(new DefaultItemAnimator());
                        recyclerImages.setAdapter(adapter);
                    }
                }
            });
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.detail_activity_menu, menu);
        // Both this screen and the category listing inflate detail_activity_menu, so the home and
        // favorites items handled below come from it.
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The action-bar up arrow just closes this screen and returns to whichever screen opened
        // it.
        if (id == android.R.id.home) {
            finish();
            return true;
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
        analytics.setCurrentScreen(this, "Image Category SubLIsting", "Activity");
        if (interstitialAd != null) {
            // A load starts only when none is running or ready, so returning to this screen with a
            // loaded ad neither hides the list nor requests another ad.
            if (!interstitialAd.isLoading() && !interstitialAd.isLoaded()) {
                // Keep the listing hidden until the interstitial has finished loading
                hideListing();
                interstitialAd.loadAd(AdLoader.buildAdRequest());
                // Both outcomes reveal the list, so a failed ad never leaves the screen blank;
                // offline the no-internet panel stays alone.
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
            }
        }
        if (startAppAd != null) {
            // The StartApp ad is loaded whenever it is not ready, and the list stays hidden until
            // one of the two callbacks below runs.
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
