/*
 * Runs the home screen: on creation it binds the drawer, promo pager, panel list and status
 * layouts, then posts a home request built from string resources and the package name. The
 * asynchronous response overwrites shared static ad and URL settings and saves the disclaimer, ad
 * config and theme to preferences. It then sets up banner and interstitial ads and sorts, trims
 * and pads each panel section before handing the sections to the panel adapter and the promos to
 * the auto-scrolling pager. Visibility helpers switch between loading, content, offline and
 * retry-dialog states, and each retry path calls the same load method again. On every resume it
 * syncs the login drawer entry, loads any pending interstitial while content is hidden, and marks
 * non-cached section groups as not loaded so the adapter fetches them again.
 */
package com.dalvelin.abcsongsforkids.Activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.trinea.android.view.autoscrollviewpager.AutoScrollViewPager;

import com.dalvelin.abcsongsforkids.R;
import com.dalvelin.abcsongsforkids.adapters.BannerAdapter;
import com.dalvelin.abcsongsforkids.adapters.PanelAdapter;
import com.dalvelin.abcsongsforkids.api.ApiService;
import com.dalvelin.abcsongsforkids.constants.AppConstants;
import com.dalvelin.abcsongsforkids.constants.Constants;
import com.dalvelin.abcsongsforkids.model.AdConfig;
import com.dalvelin.abcsongsforkids.model.DataModelForAppsPackageRequest;
import com.dalvelin.abcsongsforkids.model.HomeData;
import com.dalvelin.abcsongsforkids.model.MediaItem;
import com.dalvelin.abcsongsforkids.model.PanelGroup;
import com.dalvelin.abcsongsforkids.model.PanelItem;
import com.dalvelin.abcsongsforkids.model.PanelSection;
import com.dalvelin.abcsongsforkids.model.PromoItem;
import com.dalvelin.abcsongsforkids.model.SongItem;
import com.dalvelin.abcsongsforkids.database.LikesStore;
import com.dalvelin.abcsongsforkids.utilities.AdLoader;
import com.dalvelin.abcsongsforkids.utilities.AdViewFactory;
import com.dalvelin.abcsongsforkids.utilities.ApiClientFactory;
import com.dalvelin.abcsongsforkids.utilities.AppConfig;
import com.dalvelin.abcsongsforkids.utilities.AppUtils;
import com.dalvelin.abcsongsforkids.utilities.NetworkUtils;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.startapp.android.publish.adsCommon.Ad;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.StartAppSDK;
import com.startapp.android.publish.adsCommon.adListeners.AdEventListener;
import com.viewpagerindicator.CirclePageIndicator;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {


    /**
     * Both lists are replaced by the response's lists on each successful load; onResume only
     * refreshes sections when panelSections is non-null and non-empty.
     */
    private ArrayList<PromoItem> promoList = null;
    private ArrayList<PanelSection> panelSections = null;


    //Data Model
    private HomeData homeData;
    private ArrayList<PanelGroup> panelGroups;

    //View Hooks
    private Toolbar toolbar;
    ApiService apiService;
    private LinearLayout noInternetLayout;
    private LinearLayout bottomBannerContainer;
    private TextView retryText;
    private TextView navAppText;
    private Button retryButton;
    private ImageView navImageView;
    LinearLayout loadingLayout;
    private LinearLayout navHeaderContainer;
    AutoScrollViewPager bannerPager;
    RecyclerView panelList;
    CirclePageIndicator pageIndicator;
    NavigationView navigationView;


    //Firebase Analytics
    private FirebaseAnalytics analytics;

    /**Image Loader**/
    private ImageLoader imageLoader;
    private DisplayImageOptions displayOptions;

    /**
     * Both faces are loaded from bundled font assets in onCreate; the regular face is applied to
     * the drawer header text.
     */
    Typeface lightTypeface,regularTypeface;

    /**
     * Created only by a load that yields at least one section and null before that, so logout and
     * onResume check it for null before notifying it.
     */
    private PanelAdapter panelAdapter;

    /**
     * Local store of liked items; logging out from the drawer clears all of it.
     */
    private LikesStore likesStore;

    /**
     * Each load creates at most one of these, chosen by the interstitial type in the stored ad
     * config; onResume loads whichever is non-null.
     */
    private InterstitialAd interstitialAd = null;
    private StartAppAd startAppAd = null;

    private AdConfig adsConfig;

    /**
     * Guards the bottom banner insertion, so later loads from retry or refresh do not add a second
     * banner view to the same container.
     */
    private boolean firstLoad = true;

    private static boolean forceReload = false;

    /**
     * Promo pager timing: startAutoScroll and setInterval take milliseconds, so the first slide
     * change waits 3 s and later ones follow every 3 s, while the factor stretches each slide
     * animation five-fold.
     */
    private int bannerStartDelay = 3000;
    private int bannerInterval = 3000;
    private double bannerScrollFactor = 5.0;



    /**
     * Converts each song of the group into a PanelItem that carries its own MediaItem copy.
     * The result keeps the order of the song list; sorting happens later in loadHomeData.
     */
    private ArrayList<PanelItem> buildPanelItems(PanelGroup panelGroup){

        ArrayList<PanelItem> resultsItems = new ArrayList<>();

        for(int i=0; i < panelGroup.getSongItems().size();i++)
        {
            SongItem songItem = panelGroup.getSongItems().get(i);

            PanelItem item = new PanelItem();

            item.setId(songItem.getId());
            item.setTitle(songItem.getTitle());
            item.setPlayUrl(songItem.getPlayUrl());
            item.setDuration(songItem.getDuration());
            item.setPriority(songItem.getPriority());

            // Each item gets a fresh MediaItem filled field by field instead of sharing the song's
            // media object, so later changes to the panel item's media leave the song's media info
            // untouched.
            MediaItem mediaItem = new MediaItem();
            mediaItem.setId(songItem.getMediaInfo().getId());
            mediaItem.setTitle(songItem.getMediaInfo().getTitle());
            mediaItem.setUrl(songItem.getMediaInfo().getUrl());
            // Every item built here has a blank stream URL and downloading turned off, and its app
            // image comes from the shared Constants value rather than from the payload.
            mediaItem.setStreamUrl("");
            mediaItem.setDownloadable(false);
            mediaItem.setIsFav(songItem.getMediaInfo().getIsFav());
            mediaItem.setCategory(songItem.getMediaInfo().getCategory());
            mediaItem.setAppImage(Constants.appImage);
            mediaItem.setTotalViews(songItem.getMediaInfo().getTotalViews());

            item.setMediaItem(mediaItem);


            resultsItems.add(item);


        }

        return resultsItems;
    }


    /**
     * Shows the loading state, then posts the home request asynchronously; the screen state is set
     * later by whichever callback runs. Callers depend on onCreate having bound the views and
     * built apiService, since both callbacks use them.
     */
    private void loadHomeData()
    {

        showLoadingState();

        final DataModelForAppsPackageRequest request = new DataModelForAppsPackageRequest();
        request.setUsername(this.getApplicationContext().getResources().getString(R.string.username));
        request.setPassword(getApplicationContext().getResources().getString(R.string.password));
        request.setPackageName(getPackageName());

        Call<HomeData> call = apiService.getHomeData(request);
        try {
            // enqueue returns at once and runs the callback later, so this catch only covers
            // failures raised while enqueuing, not exceptions thrown inside onResponse or
            // onFailure.
            call.enqueue(new Callback<HomeData>() {
                @Override
                public void onResponse(Call<HomeData> call, Response<HomeData> response) {

                    // Get result from response body
                    Log.d("status_code", response.code() + "");

                    // Retrofit gives a null body for non-success HTTP codes, which sends the flow
                    // to the retry-dialog branch at the end.
                    homeData = response.body();
                    if (homeData != null) {


                        panelSections = (ArrayList<PanelSection>) homeData.getPanelSections();

                        promoList = (ArrayList<PromoItem>) homeData.getPromos();

                        // Each shared ad id is replaced only when the payload gives a non-empty
                        // value, so a missing field keeps whatever AppConstants already held.
                        if(homeData.getAdmobAppId() != null && !homeData.getAdmobAppId().isEmpty()){
                            AppConstants.admobAppId  = homeData.getAdmobAppId(); }
                        if(homeData.getAdmobBannerId() != null && !homeData.getAdmobBannerId().isEmpty()){
                            AppConstants.admobBannerId  = homeData.getAdmobBannerId(); }
                        if(homeData.getAdmobInterstitialId() != null && !homeData.getAdmobInterstitialId().isEmpty()){
                            AppConstants.admobInterstitialId  = homeData.getAdmobInterstitialId(); }
                        if(homeData.getAdmobNativeId() != null && !homeData.getAdmobNativeId().isEmpty()){
                            AppConstants.admobNativeId  = homeData.getAdmobNativeId(); }

                        // The StartApp app and developer ids are replaced together, and only when
                        // both are present, so the shared pair stays matched.
                        if(homeData.getStartAppAppId() != null && !homeData.getStartAppAppId().isEmpty() &&
                                homeData.getStartAppDeveloperId() != null && !homeData.getStartAppDeveloperId().isEmpty()){
                            AppConstants.startAppAppId  = homeData.getStartAppAppId();
                            AppConstants.startAppDeveloperId  = homeData.getStartAppDeveloperId();
                        }



                        // SDK setup runs after the ids above are updated, so it uses the payload
                        // values; a failure is reported with its message and the rest of the load
                        // continues.
                        try{

                            MobileAds.initialize(MainActivity.this, AppConstants.admobAppId);

                            // Both branches turn off the splash; a true return-ads flag starts the
                            // SDK with return ads on and auto interstitials enabled, false starts
                            // it with both off. The shared startAppReturnAds flag is written only
                            // in the true branch.
                            if(homeData.isStartAppReturnAds()){

                                StartAppSDK.init(MainActivity.this,AppConstants.startAppDeveloperId,AppConstants.startAppAppId, true);

                                StartAppAd.disableSplash();

                                StartAppAd.enableAutoInterstitial();

                                AppConstants.startAppReturnAds = homeData.isStartAppReturnAds();
                            }else{

                                StartAppSDK.init(MainActivity.this,AppConstants.startAppDeveloperId,AppConstants.startAppAppId, false);

                                StartAppAd.disableSplash();

                                StartAppAd.disableAutoInterstitial();

                            }

                        }catch (Exception e){

                            AppUtils.reportError(MainActivity.this.getApplicationContext(), MainActivity.this.getApplicationContext().getResources().getString(R.string.username), MainActivity.this.getApplicationContext().getResources().getString(R.string.password), MainActivity.this.getPackageName(), e.getMessage() + " Exception On Intialization of Ads MainActivity ", String.valueOf(1));
                        }

                        // URLs and policy links follow the same non-empty rule, but appSettings is
                        // assigned whatever the payload holds, null included.
                        if(homeData.getBaseUrl() != null && !homeData.getBaseUrl().isEmpty()){
                            AppConfig.baseUrl = homeData.getBaseUrl();}

                        if(homeData.getImageBaseUrl() != null && !homeData.getImageBaseUrl().isEmpty()){
                            AppConfig.imageBaseUrl = homeData.getImageBaseUrl();}

                        if(homeData.getAudioBaseUrl() != null && !homeData.getAudioBaseUrl().isEmpty()){
                            AppConfig.audioBaseUrl = homeData.getAudioBaseUrl();}

                        if(homeData.getBucketName() != null && !homeData.getBucketName().isEmpty()){
                            AppConfig.bucketName = homeData.getBucketName();}

                        if(homeData.getFolderPath() != null && !homeData.getFolderPath().isEmpty()){
                            AppConfig.folderPath = homeData.getFolderPath();}

                        if(homeData.getPrivacyPolicyUrl() != null && !homeData.getPrivacyPolicyUrl().isEmpty()){
                            AppConfig.privacyPolicyUrl = homeData.getPrivacyPolicyUrl();}

                        if(homeData.getTermsUrl() != null && !homeData.getTermsUrl().isEmpty()){
                            AppConfig.termsUrl = homeData.getTermsUrl();}

                        AppConfig.appSettings = homeData.getAppSettings();

                        // Saved to the app's preference file under fixed keys for other screens;
                        // the ad config is read back from there a few lines below.
                        AppUtils.saveObject(MainActivity.this.getApplicationContext(),AppConstants.prefsName,"disclaimer", homeData.getDisclaimer());

                        AppUtils.saveObject(MainActivity.this.getApplicationContext(),AppConstants.prefsName,"adsensaccess", homeData.getAdsConfig());

                        AppUtils.saveObject(MainActivity.this.getApplicationContext(),AppConstants.prefsName,"theme", homeData.getTheme());

                        // Header and toolbar take the same theme color string, parsed as Android
                        // color text such as "#FF5722".
                        navHeaderContainer.setBackgroundColor(Color.parseColor(homeData.getTheme().getColor()));

                        toolbar.setBackgroundColor(Color.parseColor(homeData.getTheme().getColor()));

                        toolbar.setTitle(getApplicationContext().getResources().getString(R.string.app_name));
                        navAppText.setText(getApplicationContext().getResources().getString(R.string.app_name));

                        // adsConfig is the copy read back from preferences rather than the payload
                        // object, so the checks below use what was stored.
                        adsConfig  =  AppUtils.getObject(getApplicationContext(), AppConstants.prefsName, "adsensaccess", AdConfig.class);


                        if(firstLoad){

                            // Banner type 1 adds an AdMob banner and type 2 a StartApp banner; any
                            // other value adds nothing.
                            if(adsConfig.isBannerEnabled()){

                                if(adsConfig.getBannerType() == 1){
                                    bottomBannerContainer.addView(AdViewFactory.createAdMobBanner(getApplicationContext()));
                                }else if(adsConfig.getBannerType() == 2){
                                    bottomBannerContainer.addView(AdViewFactory.createStartAppBanner(MainActivity.this));
                                }
                            }

                            firstLoad=false;

                        }


                        // A new interstitial is created on each load whose config enables it, type
                        // 1 for AdMob and type 2 for StartApp; onResume starts loading it.
                        if(adsConfig.isInterstitialEnabled()){

                            if(adsConfig.getInterstitialType() == 1){
                                interstitialAd = AdLoader.createInterstitialAd(getApplicationContext());
                            }else if(adsConfig.getInterstitialType() == 2){
                                startAppAd =  AdLoader.createStartAppAd(getApplicationContext());
                            }

                        }

                        // Copied into a shared constant so other screens pacing their ads read the
                        // payload's click interval.
                        AppConstants.adClickInterval  = adsConfig.getClickInterval();

                        if(homeData.getVersionInfoUrl() != null && !homeData.getVersionInfoUrl().isEmpty()){
                            AppConfig.versionInfoUrl = homeData.getVersionInfoUrl();}


                        // An empty promo list gets one placeholder item so the pager and its
                        // indicator still have a page to show.
                        if (promoList.size() <= 0){
                            promoList.add(new PromoItem(true,1,"","","promo"));
                        }



                        // Sections are processed only when the list has entries; an empty or null
                        // list falls to the else branch and the retry dialog.
                        if ((panelSections != null) && (panelSections.size() > 0)) {

                            for (PanelSection section : panelSections) {

                                if (section.getPanelGroup() != null) {
                                    if ((section.getPanelGroup().getSongItems() != null) && (section.getPanelGroup().getSongItems().size() > 0)) {
                                        // Built items are appended to the group's existing panel
                                        // item list rather than replacing it.
                                        section.getPanelGroup().getPanelItems().addAll(buildPanelItems(section.getPanelGroup()));

                                        // Ascending priority: priorities 3, 1, 2 become 1, 2, 3,
                                        // so the lowest numbers come first and are the ones the
                                        // trim below keeps.
                                        Collections.sort(section.getPanelGroup().getPanelItems(), new Comparator<PanelItem>() {
                                            @Override
                                            public int compare(PanelItem lhs, PanelItem rhs) {
                                                return Integer.valueOf(lhs.getPriority()).compareTo(rhs.getPriority());
                                            }
                                        });


                                        // Trim the items down to the section limit
                                        if(section.getPanelGroup().getPanelItems().size() > section.getSectionLimit()){

                                            // Removes from the end while the size exceeds the
                                            // limit: with 7 items and a limit of 5, index 7
                                            // removes position 6, index 6 removes position 5, and
                                            // the loop stops at 5, leaving the first five.
                                            for(int index = section.getPanelGroup().getPanelItems().size(); index > section.getSectionLimit(); index--){

                                                section.getPanelGroup().getPanelItems().remove(index - 1);

                                            }

                                        }



                                    }
                                }

                            }

                            if (promoList.size() <= 0){
                                promoList.add(new PromoItem(true,1,"","","promo"));
                            }

                            // After trimming, each group gets one extra default item carrying its
                            // panel id, so a group can hold limit + 1 entries; groups with no
                            // songs still get this item.
                            for (PanelSection section : panelSections) {

                                if (section.getPanelGroup() != null) {

                                    //Add Default Object
                                    section.getPanelGroup().getPanelItems().add(new PanelItem(true, section.getPanelId()));
                                }
                            }

                            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(MainActivity.this);
                            linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);

                            // Alternate the news panel flags on every load
                            if(AppUtils.getBoolean(MainActivity.this,AppConstants.prefsName,"newspanelone")){

                                AppUtils.saveBoolean(MainActivity.this,AppConstants.prefsName,"newspaneltwo",true);
                                AppUtils.saveBoolean(MainActivity.this,AppConstants.prefsName,"newspanelone",false);

                            }else if(AppUtils.getBoolean(MainActivity.this,AppConstants.prefsName,"newspaneltwo")){

                                AppUtils.saveBoolean(MainActivity.this,AppConstants.prefsName,"newspanelone",true);
                                AppUtils.saveBoolean(MainActivity.this,AppConstants.prefsName,"newspaneltwo",false);

                            }else{
                                AppUtils.saveBoolean(MainActivity.this,AppConstants.prefsName,"newspanelone",true);

                            }

                            // The adapter receives the sections and the AdMob interstitial, which
                            // is null when no AdMob interstitial was built.
                            panelAdapter = new PanelAdapter(MainActivity.this, MainActivity.this,panelSections,interstitialAd);
                            panelList.setLayoutManager(linearLayoutManager);
                            panelList.setAdapter(panelAdapter);
                            // With nested scrolling off, the list moves with its scrolling parent
                            // instead of scrolling on its own.
                            panelList.setNestedScrollingEnabled(false);

                            BannerAdapter bannerAdapter = new BannerAdapter(MainActivity.this, MainActivity.this,promoList);
                            bannerPager.setAdapter(bannerAdapter);
                            // Auto scroll starts after the start delay; the interval and scroll
                            // factor are set right after and apply to later slides.
                            bannerPager.startAutoScroll(bannerStartDelay);
                            bannerPager.setInterval(bannerInterval);
                            bannerPager.setScrollDurationFactor(bannerScrollFactor);
                            // The indicator is bound after the pager has its adapter, so it can
                            // count the promo pages.
                            pageIndicator.setViewPager(bannerPager);

                            showContent();

                        } else {
                            // showContent clears the spinner, then hideContent hides the toolbar,
                            // pager, list and banner again, leaving only the retry dialog over a
                            // blank screen.
                            forceReload = false; showContent();
                            hideContent(); showRetryDialog("Data will be available soon!");
                        }


                    } else {
                        showContent();
                        hideContent(); showRetryDialog("Data will be available soon!");
                    }

                }

                @Override
                public void onFailure(Call<HomeData> call, Throwable t) {
                    // The spinner is hidden for both failure kinds. IOException covers network
                    // problems such as no connection or a timeout; other throwables, such as
                    // response parsing errors, get the maintenance dialog.
                    loadingLayout.setVisibility(View.GONE);
                    if (t instanceof IOException) {
                        // Show offline message
                        showNoInternet();
                    } else {

                        showRetryDialog("Our Server is under Maintaince");

                    }

                }

            });
        }catch (Exception e){
            AppUtils.reportError(getApplicationContext(), getApplicationContext().getResources().getString(R.string.username), getApplicationContext().getResources().getString(R.string.password), getPackageName(), e.getMessage() + " Exception On Main Page Services Calling  MAinActivity  ", String.valueOf(1));

        }




    }

    private void showLoadingState(){

        toolbar.setVisibility(View.GONE);
        noInternetLayout.setVisibility(View.GONE);
        pageIndicator.setVisibility(View.GONE);
        bannerPager.setVisibility(View.GONE);
        panelList.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.VISIBLE);
        bottomBannerContainer.setVisibility(View.GONE);


    }

    private void showContent(){

        toolbar.setVisibility(View.VISIBLE);
        pageIndicator.setVisibility(View.VISIBLE);
        bannerPager.setVisibility(View.VISIBLE);
        panelList.setVisibility(View.VISIBLE);
        loadingLayout.setVisibility(View.GONE);
        bottomBannerContainer.setVisibility(View.VISIBLE);

    }

    //Handle Retry Creation and Execution



    public void showRetryDialog(String message){
        // The dialog cannot be dismissed by tapping outside or Back, so the user must choose:
        // Retry checks connectivity before reloading, and Cancel finishes the activity.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setMessage(message);

        builder.setCancelable(false);
        builder.setPositiveButton("Retry",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if(NetworkUtils.isNetworkAvailable(getApplicationContext())){
                            loadHomeData();
                        }else{
                            showNoInternet();
                        }

                    }
                });

        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                finish();

            }
        });

        AlertDialog alert = builder.create();
        alert.show();
    }


    //Navigation Drawer Listener

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected ( MenuItem item ) {
        // Handle navigation view item clicks here.

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);

        // Each id is tested in its own if and a click matches at most one; the drawer closes at
        // the end for every item.
        int id = item.getItemId();

        if (id == R.id.nav_exit) {

            // When the stored "rating" flag is set, Exit finishes the activity; otherwise it shows
            // the rating dialog instead of closing.
            if(AppUtils.getBoolean(getApplicationContext(),AppConstants.prefsName,"rating")){

                finish();

            }else{

                AppUtils.showRatingDialog(this);

            }
        }
        if (id == R.id.nav_fav) {
            AppUtils.openFavorites(this);

        }
        if (id == R.id.nav_discalimer) {

            startActivity(new Intent(MainActivity.this, DisclaimerActivity.class));

        }
        if (id == R.id.nav_feedback) {

            startActivity(new Intent(MainActivity.this, FeedBackFormActivity.class));

        }
        if (id==R.id.nav_share ) {

            AppUtils.shareText(getApplicationContext().getResources ().getString (R.string.app_name ) +" https://play.google.com/store/apps/details?id="+this.getPackageName(),MainActivity.this);
        } if (id==R.id.nav_rate) {

            AppUtils.rateApp(MainActivity.this);

        }

        // Logged in: logout clears the local likes, redraws visible panels, resets the entry here
        // and clears the flag. Logged out: it opens LoginActivity, and onResume switches the entry
        // to Logout once the flag is set.
        if(id == R.id.nav_log){

            if(AppUtils.getBoolean(getApplicationContext() ,AppConstants.prefsName ,"login" )){

                item.setTitle("Login");

                item.setIcon ( R.mipmap.ic_nav_login );

                Toast.makeText(MainActivity.this,"You are Logout Successfully",Toast.LENGTH_SHORT).show();

                likesStore.clearAll();

                if (panelAdapter != null) {
                    panelAdapter.notifyDataSetChanged();
                }

                AppUtils.saveBoolean(getApplicationContext() ,AppConstants.prefsName ,"login", false );


            }else {

                startActivity(new Intent ( MainActivity.this, LoginActivity.class) );

            }



        }




        // Returning true marks the item as handled.
        drawer.closeDrawer(Gravity.START);
        return true;
    }






    /**
     * Reuses showLoadingState to hide everything, then swaps the spinner for the offline layout.
     * The retry button reloads only when a network is available; otherwise a click leaves the
     * layout as it is. Each call replaces the button's listener.
     */
    public void showNoInternet(){

        showLoadingState();

        loadingLayout.setVisibility(View.GONE);

        noInternetLayout.setVisibility(View.VISIBLE);

        retryText.setText(AppUtils.getNoInternetMessage(getApplicationContext()));

        // LinkMovementMethod makes links inside the offline message clickable.
        retryText.setMovementMethod(LinkMovementMethod.getInstance());

        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(NetworkUtils.isNetworkAvailable(getApplicationContext())){
                    showLoadingState();
                    loadHomeData();
                }


            }
        });
    }

    /**
     * Unlike showLoadingState, this leaves the spinner and the offline layout as they are.
     */
    public void hideContent(){
        toolbar.setVisibility(View.GONE);
        pageIndicator.setVisibility(View.GONE);
        bannerPager.setVisibility(View.GONE);
        panelList.setVisibility(View.GONE);
        bottomBannerContainer.setVisibility(View.GONE);
    }


    @Override
    public void onBackPressed () { DrawerLayout drawer=(DrawerLayout) findViewById(R.id.drawer_layout);

        // Back first closes an open drawer; with the drawer closed it uses the same rating gate as
        // the Exit item.
        if (drawer.isDrawerOpen(GravityCompat.START)) { drawer.closeDrawer(GravityCompat.START);
        } else {

            if(AppUtils.getBoolean(getApplicationContext(),AppConstants.prefsName,"rating")){

                super.onBackPressed();

            }else{

                AppUtils.showRatingDialog(this);

            }

        } }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: the views, likes store and apiService must all be set up before the first
        // loadHomeData call, because its callbacks and the visibility helpers use them;
        // bottomBannerContainer is looked up just before the load.
        super.onCreate(savedInstanceState);
        setContentView ( R.layout.activity_main ) ;

        toolbar = (Toolbar) findViewById ( R.id.toolbar );
        setSupportActionBar ( toolbar);

        likesStore = new LikesStore(this);

        //Init Analytics
        analytics = FirebaseAnalytics.getInstance(this);


        // An empty object so the refresh action can call its getters before any response arrives;
        // the response body replaces it later.
        homeData = new HomeData();

        //Init Panel Object

        panelGroups = new ArrayList<>();


        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);

        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close );

        // The toggle ties the toolbar's drawer icon to the drawer's open state, and syncState
        // aligns the icon with the current state.
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        // The header views live in the navigation view's first header, so they are found there
        // rather than in the activity layout.
        View headView= navigationView.getHeaderView(0);
        navHeaderContainer = (LinearLayout) headView.findViewById(R.id.nav_header_container);
        navAppText = (TextView) headView.findViewById(R.id.nav_app_text);
        navImageView = (ImageView) headView.findViewById(R.id.nav_imageView);

        bannerPager = (AutoScrollViewPager) findViewById ( R.id.bannerPager ) ;

        panelList = (RecyclerView) findViewById(R.id.panelListView);

        noInternetLayout = (LinearLayout)findViewById(R.id.no_internet_layout);

        retryText = (TextView) findViewById(R.id.retry_text);

        retryButton = (Button) findViewById(R.id.retry_button);



        pageIndicator = (CirclePageIndicator)findViewById(R.id.indicator);
        pageIndicator.setPageColor(getResources().getColor(R.color.dotUnSelectedColor));
        pageIndicator.setFillColor(getResources().getColor(R.color.dotSelectedColor));
        pageIndicator.setStrokeColor(getResources().getColor(R.color.dotSelectedColor));

        noInternetLayout.setVisibility(View.GONE);

        loadingLayout = (LinearLayout)findViewById(R.id.loadingProgress);


        lightTypeface = Typeface.createFromAsset(getAssets(),"Fonts/Lato-Light.ttf");
        regularTypeface = Typeface.createFromAsset(getAssets(),"Fonts/Lato-Regular.ttf");

        // Starts empty so onResume's check meets a list, not null, before the first load finishes.
        panelSections = new ArrayList<>();

        //Image Loader
        imageLoader = ImageLoader.getInstance();
        // Images are cached in memory, scaled exactly, decoded as RGB_565 at 2 bytes per pixel
        // instead of 4, and rotated per their EXIF data.
        displayOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .considerExifParams(true).build();


        navAppText.setTypeface(regularTypeface);


        bottomBannerContainer = (LinearLayout) findViewById(R.id.main_bottom_banner_ad);

        AppUtils.refreshAppState(this);

        //Init Api Service
        apiService = ApiClientFactory.getClient(this.getApplicationContext()).create(ApiService.class);


        // Connectivity is checked up front: when offline, the offline layout is shown and no
        // request is sent.
        if(NetworkUtils.isNetworkAvailable(getApplicationContext())){
            loadHomeData();
        }else{
            showNoInternet();
        }

    }

    @Override
    public boolean onCreateOptionsMenu ( Menu menu ) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate ( R.menu.main, menu ) ;
        return true ;
    }

    @Override
    public boolean onOptionsItemSelected ( MenuItem item ) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId ( ) ;

        //noinspection SimplifiableIfStatement
        if ( id == R.id.action_refresh )
        {


            // Refresh clears the old sections and menu items in place before reloading;
            // loadHomeData shows the loading state and replaces them on success.
            if(NetworkUtils.isNetworkAvailable(getApplicationContext())){

                if (homeData.getPanelSections() != null) {

                    homeData.getPanelSections().clear();

                }
                if (homeData.getMenuItems() != null) {

                    homeData.getMenuItems().clear();
                    forceReload=false;

                }
                loadHomeData();

            }else{
                showNoInternet();
            }

        }

        return super.onOptionsItemSelected ( item ) ;
    }

    @Override
    protected void onResume() {
        super.onResume();

        //Analytics Code for Analytics
        analytics.setCurrentScreen(this, "Main Page", "Activity");


        // The login entry is synced on every resume, so a login completed in LoginActivity shows
        // up as Logout on return.
        if(AppUtils.getBoolean(getApplicationContext(), AppConstants.prefsName, "login")){

            navigationView.getMenu().findItem(R.id.nav_log).setTitle("Logout");
            navigationView.getMenu().findItem(R.id.nav_log).setIcon ( R.mipmap.ic_nav_logout );

        }else {
            navigationView.getMenu().findItem(R.id.nav_log).setTitle("Login");
            navigationView.getMenu().findItem(R.id.nav_log).setIcon ( R.mipmap.ic_nav_login );

        }


        // If the AdMob interstitial is neither loading nor loaded, content is hidden behind the
        // loading state until a listener callback shows it again. A loaded or loading ad leaves
        // the screen unchanged. Each resume sets a new listener, replacing the earlier one.
        if(interstitialAd !=null){
            if(!interstitialAd.isLoading()) {


                if(!interstitialAd.isLoaded())
                {
                    showLoadingState();

                    interstitialAd.loadAd(AdLoader.buildAdRequest());
                }
                else{

                    Log.d("ADTAG","MainActivity OnResume Loaded Ad "+ AppUtils.adCounter);

                }

            }else{
                Log.d("ADTAG","MainActivity OnResume Loading Ad "+ AppUtils.adCounter);
            }

            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(int errorCode) {

                    showContent();


                }

                @Override
                public void onAdLoaded() {

                    showContent();

                }
            });
        }

        // A StartApp ad that is not ready hides content and starts loading; either callback,
        // success or failure, shows the content again.
        if(startAppAd !=null){
            if(!startAppAd.isReady()) {


                showLoadingState();


                startAppAd.loadAd(StartAppAd.AdMode.AUTOMATIC, new AdEventListener() {
                    @Override
                    public void onReceiveAd(Ad ad) {
                        showContent();
                    }

                    @Override
                    public void onFailedToReceiveAd(Ad ad) {
                        showContent();
                    }
                });


            }
        }

        // Runs only after a successful load has built the adapter and produced at least one
        // section (a later payload without sections leaves the list null).
        if(panelAdapter != null && panelSections != null && panelSections.size() > 0) {

            // A fresh task is created each time, since an AsyncTask instance can execute only
            // once.
            new SectionUpdateTask().execute();

        }



    }




    /**
     * Marks every non-cached section's group as not loaded on a background thread. It then
     * refreshes the adapter on the main thread in onPostExecute, so those panels load their data
     * again. Sections without a panel group are skipped. It works on a copy of the list taken on
     * the main thread, which a refresh may clear meanwhile.
     */
    private class SectionUpdateTask extends AsyncTask<String, Void, String> {

        /**
         * Snapshot of panelSections taken on the main thread before the background work starts.
         */
        private ArrayList<PanelSection> sections;

        protected void onPreExecute() {
            sections = new ArrayList<>(panelSections);
        }

        protected String doInBackground(String... params) {

            for(PanelSection section: sections) {



                if (!section.isCached() && section.getPanelGroup() != null) {

                    section.getPanelGroup().setLoaded(false);



                }

            }
            // Return value being pushed to onPostExecute method
            return "DONE";
        }


        /**
         * Runs on the main thread, where adapter updates are allowed; the result string is not
         * used.
         */
        protected void onPostExecute(String result) {
            // Return value of doInBackground is passed here
            panelAdapter.notifyDataSetChanged();

        }
    }

}
