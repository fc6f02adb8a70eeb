/*
 * Shows a grid of media items handed over in the launching intent, with the action bar colored
 * from a stored theme and ads chosen by a stored ad configuration. onCreate reads the theme and
 * config from preferences, creates at most one interstitial (AdMob or StartApp) and an optional
 * bottom banner, then passes the list and whichever interstitial exists to MediaGridAdapter.
 * onResume runs after onCreate and again on each return to the foreground, and starts loading that
 * interstitial when it is neither loaded nor loading. Menu choices either close the screen or open
 * home or favorites and then close it.
 */
package com.dalvelin.abcsongsforkids.Activities;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.dalvelin.abcsongsforkids.R;
import com.dalvelin.abcsongsforkids.adapters.MediaGridAdapter;
import com.dalvelin.abcsongsforkids.constants.AppConstants;
import com.dalvelin.abcsongsforkids.model.AdConfig;
import com.dalvelin.abcsongsforkids.model.MediaItem;
import com.dalvelin.abcsongsforkids.model.Theme;
import com.dalvelin.abcsongsforkids.utilities.AdLoader;
import com.dalvelin.abcsongsforkids.utilities.AppUtils;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;
import com.startapp.android.publish.adsCommon.StartAppAd;

import java.util.ArrayList;

public class DetailFavrotiesActivity extends AppCompatActivity {

    private MediaGridAdapter gridAdapter;
    private GridView gridView;
    /**
     * At most one of this field and startAppAd is set in onCreate, since the interstitial type
     * picks one branch; both stay null when no config is stored or interstitials are off.
     */
    private InterstitialAd  interstitialAd = null;
    private StartAppAd startAppAd = null;
    private AdConfig adsConfig;
    private LinearLayout bottomBannerLayout;
    private ArrayList<MediaItem> categories ;
    private Theme theme;
    /**
     * Starts true for each new instance and is cleared after the banner pass in onCreate, so a
     * banner is added at most once per instance.
     */
    private boolean firstRun = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_favroties_with_ad);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        gridView = (GridView) findViewById(R.id.detail_fav_grid_view);

        // get created theme object
        AppUtils.refreshAppState(this);
        // The theme is read from preferences under the key "theme" only while the field is still
        // unset.
        if(theme == null) {
            theme = AppUtils.getObject(getApplicationContext(), AppConstants.prefsName, "theme", Theme.class);
        }
        // Color.parseColor throws IllegalArgumentException for a string it cannot parse, so the
        // stored color must be a valid color string such as "#RRGGBB".
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(theme.getColor())));


        getSupportActionBar().setTitle(getApplicationContext().getResources().getString(R.string.app_name));


        // get list items
        categories = getIntent().getParcelableArrayListExtra("categories");

        // get all ads layouts
        bottomBannerLayout = (LinearLayout) findViewById(R.id.banner_ad_bottom_linear_layout);

        // get created adsenses
        adsConfig = AppUtils.getObject(getApplicationContext(), AppConstants.prefsName, "adsensaccess", AdConfig.class);
        if (adsConfig != null) {
            if(adsConfig.isInterstitialEnabled())
            {
                // Type 1 selects AdMob, and any other value, e.g. 0 or 2, selects StartApp, so an
                // enabled interstitial is always one of the two.
                if(adsConfig.getInterstitialType()==1)
                {
                    // get admob interstital from utils class
                    interstitialAd = AdLoader.createInterstitialAd(getApplicationContext());
                }
                else
                {
                    // get startapp interstital from utils class
                    startAppAd = AdLoader.createStartAppAd(getApplicationContext());
                }
            }
            // Add the bottom banner only one time
            if (firstRun) {
                if (adsConfig.isBannerEnabled()) {
                    // Unlike the interstitial, banner type 1 is AdMob, 2 is StartApp, and any
                    // other value, e.g. 3, adds no banner.
                    if (adsConfig.getBannerType() == 1)
                        bottomBannerLayout.addView(com.dalvelin.abcsongsforkids.utilities.AdViewFactory.createAdMobBanner(getApplicationContext()));
                    else if (adsConfig.getBannerType() == 2)
                        bottomBannerLayout.addView(com.dalvelin.abcsongsforkids.utilities.AdViewFactory.createStartAppBanner(getApplicationContext()));
                }
                firstRun = false;
            }
        }

        // The adapter gets both ad fields as they stand; when interstitials are off or no config
        // is stored, both are null.
        gridAdapter = new MediaGridAdapter(categories, this, this , interstitialAd , startAppAd , true);
        gridView.setAdapter(gridAdapter);

    }



    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.detail_activity_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            finish();
            return true;
        }

        // Unlike Up, this item and the favorites item don't return true after finish(); control
        // falls through, and the superclass call supplies the return value.
        if(id == R.id.action_menu_home)
        {
            AppUtils.openHome(getApplicationContext() );
            finish();
        }

        if(id == R.id.action_menu_fav_likes)
        {
            AppUtils.openFavorites(getApplicationContext() );
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // check interstitial ad
        if (interstitialAd != null) {
            // A new AdMob request is made only when none is in flight and none is loaded, so
            // returning to the screen with an unused loaded ad keeps that ad.
            if (!interstitialAd.isLoading()) {
                if (!interstitialAd.isLoaded()) {
                    interstitialAd.loadAd(AdLoader.buildAdRequest());
                    // The listener is attached after loadAd and its callbacks are empty, so this
                    // screen sees load results only through isLoading and isLoaded on a later
                    // onResume.
                    interstitialAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdFailedToLoad(int errorCode) {
                        }

                        @Override
                        public void onAdLoaded() {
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

        // Check Startapp Ad
        if (startAppAd != null) {
            // The StartApp ad is loaded in AUTOMATIC mode whenever it isn't ready, and its
            // listener callbacks do nothing.
            if (!startAppAd.isReady()) {
                startAppAd.loadAd(StartAppAd.AdMode.AUTOMATIC, new com.startapp.android.publish.adsCommon.adListeners.AdEventListener() {
                    @Override
                    public void onReceiveAd(com.startapp.android.publish.adsCommon.Ad ad) {
                    }

                    @Override
                    public void onFailedToReceiveAd(com.startapp.android.publish.adsCommon.Ad ad) {
                    }
                });
            }
        }
    }

}
