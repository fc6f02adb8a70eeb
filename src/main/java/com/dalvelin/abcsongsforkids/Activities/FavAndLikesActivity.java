/*
 * Lists the user's likes and favourites in a tab strip over a swipeable pager, and may hide the
 * pager behind a loading dialog while an interstitial ad loads. onCreate builds the two custom tab
 * views, the dialog, and the one ad object chosen by the saved config. onResume, which Android
 * runs after onCreate and again on every return to the screen, attaches a fresh pager adapter,
 * links tab and page selection, and starts the ad load. showLoader and hideLoader share the pager
 * and the dialog, so the ad callbacks that call hideLoader rely on both having been set up in
 * onCreate.
 */
package com.dalvelin.abcsongsforkids.Activities;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvelin.abcsongsforkids.R;
import com.dalvelin.abcsongsforkids.adapters.TabPagerAdapter;
import com.dalvelin.abcsongsforkids.model.AdConfig;
import com.dalvelin.abcsongsforkids.model.Theme;
import com.dalvelin.abcsongsforkids.utilities.AdLoader;
import com.dalvelin.abcsongsforkids.utilities.AppUtils;
import com.dalvelin.abcsongsforkids.constants.AppConstants;
import com.google.android.gms.ads.InterstitialAd;
import com.startapp.android.publish.adsCommon.StartAppAd;

/**
 * Shows the user's likes and favourites as two tabs. An interstitial is loaded only when the saved
 * ad config enables ads and names network 1 or 2.
 */
public class FavAndLikesActivity extends AppCompatActivity {
    TabLayout tabLayout;
    ViewPager viewPager;
    Typeface lightTypeface, regularTypeface;
    TabPagerAdapter pagerAdapter;
    private ProgressDialog progressDialog;
    private Theme theme;
    private AdConfig adsAccess;
    /**
     * Both stay null unless the saved config enables interstitials with type 1 or 2; the if/else
     * below sets at most one of them, and onResume skips each ad branch while its field is null.
     */
    private InterstitialAd interstitialAd = null;
    private StartAppAd startAppAd = null;

    /**
     * Undoes showLoader: the pager reappears and the dialog goes. It is called from the ad
     * callbacks whether the ad arrived or failed.
     */
    private void hideLoader() {
        viewPager.setVisibility(View.VISIBLE);
        progressDialog.dismiss();
    }

    /**
     * The pager is hidden, not just covered, so nothing can be swiped while the non-cancelable
     * dialog waits for an ad callback.
     */
    private void showLoader() {
        viewPager.setVisibility(View.GONE);
        progressDialog.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fav_and_likes);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        AppUtils.refreshAppState(FavAndLikesActivity.this);
        // The theme is read from shared preferences, and without one the default action bar colour
        // stays. Color.parseColor throws on a string it cannot parse, so a saved colour has to be
        // in a form it accepts, such as "#3F51B5".
        theme = AppUtils.getObject(getApplicationContext(), AppConstants.prefsName, "theme", Theme.class);
        if (theme != null) {
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(theme.getColor())));
        }
        getSupportActionBar().setTitle(getApplicationContext().getResources().getString(R.string.app_name));
        lightTypeface = Typeface.createFromAsset(getResources().getAssets(), "Fonts/Lato-Light.ttf");
        regularTypeface = Typeface.createFromAsset(getResources().getAssets(), "Fonts/Lato-Regular.ttf");
        //Like Tab
        View tabView = LayoutInflater.from(this).inflate(R.layout.custom_tab_layout, null);
        TextView headingText = (TextView) tabView.findViewById(R.id.tab_heading);
        headingText.setTypeface(regularTypeface);
        headingText.setText("Your Likes");
        ImageView tabImage = (ImageView) tabView.findViewById(R.id.tab_image);
        tabImage.setImageResource(R.mipmap.ic_tab_like);
        // The dialog is built here, before onResume can call showLoader, and setCancelable(false)
        // keeps the back key from dismissing it while the pager is hidden.
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle("Data is Loading..");
        progressDialog.setCancelable(false);
        //Favourites Tab
        View favoritesTabView = LayoutInflater.from(this).inflate(R.layout.custom_tab_layout, null);
        TextView favoritesHeadingText = (TextView) favoritesTabView.findViewById(R.id.tab_heading);
        ImageView favoritesTabImage = (ImageView) favoritesTabView.findViewById(R.id.tab_image);
        favoritesTabImage.setImageResource(R.mipmap.ic_tab_fav);
        favoritesHeadingText.setTypeface(regularTypeface);
        favoritesHeadingText.setText("Your Favroties");
        // Tabs are added in this order, so position 0 is likes and 1 is favourites. onResume
        // passes the count, 2, to the adapter, and the same positions drive setCurrentItem.
        tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        tabLayout.addTab(tabLayout.newTab().setCustomView(tabView));
        tabLayout.addTab(tabLayout.newTab().setCustomView(favoritesTabView));
        viewPager = (ViewPager) findViewById(R.id.pager);
        // Ad settings come from the same preferences file as the theme. A missing entry leaves
        // both ad fields null, so the screen shows without any loader.
        adsAccess = AppUtils.getObject(FavAndLikesActivity.this, AppConstants.prefsName, "adsensaccess", AdConfig.class);
        if (adsAccess != null) {
            if (adsAccess.isInterstitialEnabled()) {
                // 1 = AdMob, 2 = StartApp
                if (adsAccess.getInterstitialType() == 1) {
                    interstitialAd = AdLoader.createInterstitialAd(getApplicationContext());
                } else if (adsAccess.getInterstitialType() == 2) {
                    startAppAd = AdLoader.createStartAppAd(getApplicationContext());
                }
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.fav_and_like_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow only closes this screen. The home menu item asks AppUtils to open the home
        // screen and then closes this one. Every id, apart from the up arrow, also reaches the
        // superclass.
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            finish();
            return true;
        }
        if (itemId == R.id.action_menu_favandlikes_home) {
            AppUtils.openHome(
                    getApplicationContext());
            FavAndLikesActivity.this.finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // A new adapter is built on every resume and sized by the tab count set in onCreate,
            // so each return to the screen re-attaches the pages through a fresh adapter.
            pagerAdapter = new TabPagerAdapter(getSupportFragmentManager(), tabLayout.getTabCount());
            viewPager.setAdapter(pagerAdapter);
            // The listeners of an earlier resume go, so they do not pile up.
            viewPager.clearOnPageChangeListeners();
            viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
            viewPager.setAdapter(pagerAdapter);
            viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
            // Selecting a tab moves the pager to the same position. The page-change listener
            // covers the other direction, so a swipe also updates the selected tab.
            tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    viewPager.setCurrentItem(tab.getPosition());
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {

                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {

                }
            });

            // Keep the loader visible until the ad has finished loading
            if (interstitialAd != null) {
                // There are three cases. An ad still loading from an earlier resume only logs the
                // shared counter, and so does an ad that has already loaded. Only an ad that is
                // neither loading nor loaded starts a new request and shows the loader.
                if (!interstitialAd.isLoading()) {
                    if (!interstitialAd.isLoaded()) {
                        showLoader();
                        interstitialAd.loadAd(AdLoader.buildAdRequest());
                        // Both outcomes call hideLoader. Without the failure override, a failed
                        // load would leave the pager hidden behind the dialog.
                        interstitialAd.setAdListener(new com.google.android.gms.ads.AdListener() {
                            @Override
                            public void onAdFailedToLoad(int i) {
                                hideLoader();
                            }

                            @Override
                            public void onAdLoaded() {
                                hideLoader();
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
                // Unlike the AdMob branch, this one starts loading without calling showLoader, so
                // hideLoader in either callback runs while the pager is already visible. An ad
                // that is already ready is not loaded again.
                if (!startAppAd.isReady()) {
                    startAppAd.loadAd(StartAppAd.AdMode.AUTOMATIC, new com.startapp.android.publish.adsCommon.adListeners.AdEventListener() {
                        @Override
                        public void onReceiveAd(com.startapp.android.publish.adsCommon.Ad ad) {
                            hideLoader();
                        }

                        @Override
                        public void onFailedToReceiveAd(com.startapp.android.publish.adsCommon.Ad ad) {
                            hideLoader();
                        }
                    });
                }
            }

        } catch (Exception e) {
        }
    }
}
