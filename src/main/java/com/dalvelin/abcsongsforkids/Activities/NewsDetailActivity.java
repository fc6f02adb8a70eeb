/*
 * Shows one news item passed in the launching intent (its title, and an HTML description that
 * flows around its image), with a horizontal row of related news and a grid of links below it. The
 * related news and links are fetched from the API by the item's id. onCreate binds the views and
 * starts the fetch through loadNews. showLoading hides the content behind a progress dialog, and
 * hideLoading reveals it only after the fetch callbacks clear the loading flag, so the ad-load
 * callbacks started in onResume cannot reveal a half-filled screen. Tapping a related item opens
 * another instance of this screen through showAdThenStart, and tapping a grid item opens its URL.
 */
package com.dalvelin.abcsongsforkids.Activities;

import retrofit2.Response;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Call;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.dalvelin.abcsongsforkids.R;
import com.dalvelin.abcsongsforkids.api.ApiService;
import com.dalvelin.abcsongsforkids.adapters.GridAdapter;
import com.dalvelin.abcsongsforkids.adapters.NewsAdapter;
import com.dalvelin.abcsongsforkids.constants.AppConstants;
import com.dalvelin.abcsongsforkids.model.AdConfig;
import com.dalvelin.abcsongsforkids.model.HomeData;
import com.dalvelin.abcsongsforkids.model.NewsItem;
import com.dalvelin.abcsongsforkids.model.NewsResponse;
import com.dalvelin.abcsongsforkids.model.Theme;
import com.dalvelin.abcsongsforkids.utilities.AdLoader;
import com.dalvelin.abcsongsforkids.utilities.AdViewFactory;
import com.dalvelin.abcsongsforkids.utilities.ApiClientFactory;
import com.dalvelin.abcsongsforkids.utilities.AppUtils;
import com.dalvelin.abcsongsforkids.utilities.ExpandableHeightGridView;
import com.dalvelin.abcsongsforkids.utilities.FontUtils;
import com.dalvelin.abcsongsforkids.utilities.NetworkUtils;
import com.dalvelin.abcsongsforkids.utilities.RecyclerItemClickListener;
import com.dalvelin.abcsongsforkids.utilities.SpaceItemDecoration;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;

import uk.co.deanwild.flowtextview.FlowTextView;

public class NewsDetailActivity extends AppCompatActivity {

    private TextView titleView;
    private FlowTextView newsTextView;
    private NewsItem newsItem;
    private ImageView newsImage;

    private com.nostra13.universalimageloader.core.ImageLoader imageLoader;
    private DisplayImageOptions displayOptions;
    private ApiService apiService;

    private RecyclerView panelRecyclerView;
    /**
     * Stays null until a fetch succeeds; hideLoading tests it to decide whether the related panels
     * have anything to show.
     */
    NewsAdapter newsAdapter;
    private RelativeLayout completePanel;
    /**
     * Filled from the fetch response and read by position in the recycler click listener, so it is
     * the same list the adapter holds.
     */
    private ArrayList<NewsItem> newsList;
    private TextView panelNameView;
    private SpaceItemDecoration spaceItemDecoration;
    private LinearLayout bannerAdContainer;
    private ProgressBar relatedProgressBar;
    /**
     * At most one of interstitialAd and startAppAd is created, in onCreate, chosen by the
     * interstitial type; showAdThenStart and onResume test both for null to pick the ad network.
     */
    private InterstitialAd interstitialAd;
    private com.startapp.android.publish.adsCommon.StartAppAd startAppAd;
    private AdConfig adsConfig;
    private ProgressDialog progressDialog;
    private ExpandableHeightGridView panelGridView;
    private RelativeLayout gridPanel;
    private TextView gridPanelNameView;
    /**
     * Filled from the same response as newsList and indexed by the grid's click position.
     */
    private ArrayList<HomeData> gridItems;
    private GridAdapter gridAdapter;
    private Theme themeConfig;
    // True while the related news are being fetched; their own callbacks then end the loading state.
    private boolean loading = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_detail);
        // The launching intent must carry a NewsItem under the key "news"; its title, description,
        // image name and id are all read below.
        newsItem = (NewsItem) getIntent().getSerializableExtra("news");
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        AppUtils.refreshAppState(this);
        // The action bar takes the stored theme color only when a theme object was saved;
        // otherwise it keeps its default background.
        themeConfig = AppUtils.getObject(getApplicationContext(), AppConstants.prefsName, "theme", Theme.class);
        if (themeConfig != null) {
            ColorDrawable drawBG = new ColorDrawable(Color.parseColor(themeConfig.getColor()));
            getSupportActionBar().setBackgroundDrawable(drawBG);
        }
        getSupportActionBar().setTitle(getApplicationContext().getResources().getString(R.string.app_name));
        imageLoader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
        // The options cache in memory and on disk, scale exactly to the view and decode as
        // RGB_565, which uses two bytes per pixel instead of four.
        displayOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).imageScaleType(com.nostra13.universalimageloader.core.assist.ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true).build();
        // Built once here so that loadNews can remove and re-add this same instance.
        spaceItemDecoration = new SpaceItemDecoration((int) getResources().getDimension(R.dimen.news_panel_cat_left_space));
        apiService = ApiClientFactory.getClient(NewsDetailActivity.this).create(ApiService.class);
        adsConfig = AppUtils.getObject(this, AppConstants.prefsName, "adsensaccess", AdConfig.class);
        newsTextView = (FlowTextView) findViewById(R.id.flow_news_text_view);
        panelNameView = (TextView) findViewById(R.id.news_detail_panel_name);
        panelRecyclerView = (RecyclerView) findViewById(R.id.news_detail_panel_RV);
        titleView = (TextView) findViewById(R.id.detail_news_title);
        newsImage = (ImageView) findViewById(R.id.news_detail_image);
        gridPanelNameView = (TextView) findViewById(R.id.news_detail_panel_name_grid);
        panelGridView = (ExpandableHeightGridView) findViewById(R.id.news_detail_panel_Grid_view);
        completePanel = (RelativeLayout) findViewById(R.id.news_detail_complete_panel);
        gridPanel = (RelativeLayout) findViewById(R.id.news_detail_complete_panel_grid);
        relatedProgressBar = (ProgressBar) findViewById(R.id.news_detail_related_promotional_progress_bar);
        bannerAdContainer = (LinearLayout) findViewById(R.id.news_detail_page_banner_ad);
        // Not cancelable, so the user cannot close it; hideLoading dismisses it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Loading Data...");
        titleView.setText(newsItem.getTitle());
        titleView.setTypeface(FontUtils.getTitleTypeface(this));

        // The description is HTML; fromHtml turns its tags into spans before the flowing text view
        // lays it out.
        Spanned spanned = Html.fromHtml(newsItem.getDescription());
        newsTextView.setText(spanned);
        newsTextView.setTypeface(FontUtils.getBodyTypeface(this));
        newsTextView.setTextSize(getResources().getDimension(R.dimen.news_detail_text_description_size));
        // A default image is set before the request so the view is not empty while the remote one
        // loads; every listener callback below is empty, so no outcome changes any state.
        newsImage.setImageResource(R.mipmap.ic_default_news);
        // The URL is the base URL, IMAGE_PATH and the image name joined with no separator added,
        // so any slash must come from those values.
        imageLoader.displayImage(getResources().getString(R.string.domain_base_url) + AppConstants.IMAGE_PATH + newsItem.getImage(), newsImage, displayOptions, new com.nostra13.universalimageloader.core.listener.ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {

                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, com.nostra13.universalimageloader.core.assist.FailReason failReason) {

                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {

                    }
                }
        );

        panelNameView.setTypeface(FontUtils.getTitleTypeface(this));
        gridPanelNameView.setTypeface(FontUtils.getTitleTypeface(this));

        // Type 1 selects the Google interstitial and type 2 the StartApp one; any other value
        // leaves both null, and navigation then happens without an ad.
        if (adsConfig.isInterstitialEnabled()) {
            if (adsConfig.getInterstitialType() == 1) {
                interstitialAd = AdLoader.createInterstitialAd(getApplicationContext());
            } else if (adsConfig.getInterstitialType() == 2) {
                startAppAd = AdLoader.createStartAppAd(getApplicationContext());
            }
        }
        // Offline, no fetch is made and the related panels are hidden; showLoading is not called,
        // so the item itself stays visible.
        if (NetworkUtils.isNetworkAvailable(this)) {
            // showLoading comes first and loadNews then sets the loading flag, so the content
            // stays hidden until a fetch callback runs.
            showLoading();
            loadNews();
        } else {
            completePanel.setVisibility(View.GONE);
            gridPanel.setVisibility(View.GONE);
        }
        panelRecyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getApplicationContext(), panelRecyclerView, new RecyclerItemClickListener.OnItemClickCallback() {
            @Override
            public void onItemClick(View view, int position) {
                Intent intent = new Intent(getApplicationContext(), NewsDetailActivity.class);
                // The position indexes newsList, the list that was given to newsAdapter, so the
                // tapped item is the one passed to the new screen.
                intent.putExtra("news", newsList.get(position));
                showAdThenStart(intent);
            }

            @Override
            public void onLongItemClick(View view, int position) {

            }
        }));

        panelGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A grid tap opens the item's URL through AppUtils and does not go through
                // showAdThenStart.
                AppUtils.openUrl(gridItems.get(position).getUrl(), NewsDetailActivity.this);
            }
        });

    }

    /**
     * Starts the asynchronous fetch of related news and grid links; its callbacks fill both panels
     * and end the loading state on success, error status or failure alike.
     */
    public void loadNews() {
        // Set before the request is queued, so any hideLoading from an ad callback in the meantime
        // returns early.
        loading = true;
        // The request carries the username and password from string resources, the current item's
        // id and this app's package name.
        apiService.fetchNews(getApplicationContext().getResources().getString(R.string.username), getApplicationContext().getResources().getString(R.string.password), newsItem.getId(), getPackageName()).enqueue(new Callback<NewsResponse>() {

            @Override
            public void onResponse(Call<NewsResponse> call, Response<NewsResponse> response) {
                // An error status has no body: it ends like a failed fetch.
                if (response.body() == null) {
                    // Calls this callback's own onFailure so that error handling lives in one
                    // place; the return keeps the success path from reading a null body.
                    onFailure(call, new HttpException(response));
                    return;
                }
                // Cleared before hideLoading at the end of this method, which would otherwise
                // return early and leave the dialog up.
                loading = false;
                newsList = response.body().getNews();
                gridItems = response.body().getGridItems();
                // Both sizes are read in pixels; note that the adapter below takes the height
                // before the width.
                int imgWidth = (int) getApplicationContext().getResources().getDimension(R.dimen.new_second_style_width);
                int imgHeight = (int) getApplicationContext().getResources().getDimension(R.dimen.new_second_style_height);
                for (NewsItem item : newsList) {
                    // Every related item is set to view type STYLE_TWO before the adapter is built, so
                    // NewsAdapter renders them all in one style.
                    item.setViewType(NewsAdapter.STYLE_TWO);
                }
                newsAdapter = new NewsAdapter(newsList, getApplicationContext(), imgHeight, imgWidth);
                LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
                layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                panelRecyclerView.setLayoutManager(layoutManager);
                // Removing first keeps the spacing from being applied twice when the same
                // decoration is still attached from an earlier response.
                panelRecyclerView.removeItemDecoration(spaceItemDecoration);
                panelRecyclerView.addItemDecoration(spaceItemDecoration);
                panelRecyclerView.setAdapter(newsAdapter);

                gridAdapter = new GridAdapter(gridItems,getApplicationContext());
                panelGridView.setAdapter(gridAdapter);
                panelGridView.setExpanded(true);

                // A banner is added on each successful response: type 1 adds an AdMob banner and
                // type 2 a StartApp banner; other values add none.
                if (adsConfig.isBannerEnabled()) {
                    if (adsConfig.getBannerType() == 1) {
                        bannerAdContainer.addView(AdViewFactory.createAdMobBanner(getApplicationContext()));
                    } else if (adsConfig.getBannerType() == 2) {
                        bannerAdContainer.addView(AdViewFactory.createStartAppBanner(getApplicationContext()));
                    }
                }
                // Reveals everything, because loading is now false and newsAdapter is set.
                hideLoading();

            }

            @Override
            public void onFailure(Call<NewsResponse> call, Throwable t) {
                // hideLoading shows the panels only once the news have loaded; these lines hide
                // them after it all the same.
                loading = false;
                // After this call the dialog is gone and the item's own title, text and image are
                // visible even though the fetch failed.
                hideLoading();
                completePanel.setVisibility(View.GONE);
                gridPanel.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Hides every content view and both panels behind the dialog; it does not set the loading
     * flag, so a later hideLoading reveals the screen at once unless a fetch is running.
     */
    public void showLoading() {
        progressDialog.show();
        titleView.setVisibility(View.GONE);
        newsTextView.setVisibility(View.GONE);
        panelNameView.setVisibility(View.GONE);
        bannerAdContainer.setVisibility(View.GONE);
        newsImage.setVisibility(View.GONE);
        panelGridView.setVisibility(View.GONE);
        panelRecyclerView.setVisibility(View.GONE);
        completePanel.setVisibility(View.GONE);
        gridPanel.setVisibility(View.GONE);
    }

    public void hideLoading() {
        // hideLoading is reached from the fetch callbacks and from both ad-load callbacks,
        // sometimes with no dialog showing. The check avoids dismissing a dialog that is not open.
        // While the fetch runs, its own callbacks end the loading state.
        if (loading) {
            return;
        }
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // Each view hidden by showLoading is made visible again here, so the two methods must list
        // the same views.
        titleView.setVisibility(View.VISIBLE);
        newsTextView.setVisibility(View.VISIBLE);
        panelNameView.setVisibility(View.VISIBLE);
        bannerAdContainer.setVisibility(View.VISIBLE);
        newsImage.setVisibility(View.VISIBLE);
        panelGridView.setVisibility(View.VISIBLE);
        panelRecyclerView.setVisibility(View.VISIBLE);
        completePanel.setVisibility(View.VISIBLE);
        gridPanel.setVisibility(View.VISIBLE);
        // Offline or after a failed fetch there is nothing to show in the panels.
        if (newsAdapter == null) {
            completePanel.setVisibility(View.GONE);
            gridPanel.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.detail_activity_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The up arrow only finishes this screen, returning to the one below it.
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        // Home and favorites each open their screen and finish this one; these branches do not
        // return true, so the result of the superclass method is returned.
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

    // Every adClickInterval-th navigation shows an interstitial before the intent is started.
    public void showAdThenStart(final Intent intent) {
        // The counter is a static field in AppUtils, so taps on any screen that increments it
        // count toward the same interval.
        AppUtils.adCounter++;
        // The second test holds whenever the first does, so the ad branch runs only when the
        // counter equals the interval; with an interval of 3, the first two taps navigate at once
        // and the third resets the counter to 0 and tries an ad.
        if (AppUtils.adCounter == AppConstants.adClickInterval && AppUtils.adCounter <= AppConstants.adClickInterval) {
            AppUtils.adCounter = 0;
            if (interstitialAd != null) {
                if (interstitialAd.isLoaded()) {
                    interstitialAd.show();
                    // The listener is attached after show and starts the next screen when the ad
                    // closes; it takes the place of the listener set in onResume, so that one's
                    // hideLoading calls no longer run for this ad.
                    interstitialAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdClosed() {
                            startActivity(intent);
                            finish();
                        }
                    });
                } else {
                    // An interstitial that has not finished loading is skipped rather than waited
                    // for.
                    startActivity(intent);
                    finish();
                }
            } else if (startAppAd != null) {
                if (startAppAd.isReady()) {
                    // With skipStartAppAd set, a ready StartApp ad is not shown and navigation
                    // goes ahead directly.
                    if (!AppConstants.skipStartAppAd) {
                        // Only adHidden and adNotDisplayed start the intent and finish. adDisplayed
                        // and adClicked leave the current screen open.
                        startAppAd.showAd(new com.startapp.android.publish.adsCommon.adListeners.AdDisplayListener() {
                            @Override
                            public void adHidden(com.startapp.android.publish.adsCommon.Ad ad) {
                                startActivity(intent);
                                finish();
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
                                finish();
                            }
                        });
                    } else {
                        startActivity(intent);
                        finish();
                    }
                } else {
                    // A StartApp ad that is not ready is skipped rather than waited for.
                    startActivity(intent);
                    finish();
                }
            } else {
                // No ad network is configured, so the counter was reset without showing anything.
                startActivity(intent);
                finish();
            }
        } else {
            // Below the interval, navigation happens at once; in this and every other direct path
            // this screen finishes, so detail screens replace each other instead of stacking.
            startActivity(intent);
            finish();
        }
    }

    @Override
    protected void onResume() {
        // Each time the screen resumes, it makes sure an interstitial is ready for the next
        // navigation, hiding the content while one loads.
        super.onResume();
        try {
            if (interstitialAd != null) {
                // A request is made only when none is in flight and none is ready, so resuming
                // with an ad already loaded leaves the content visible.
                if (!interstitialAd.isLoading()) {
                    if (!interstitialAd.isLoaded()) {
                        // Both listener callbacks call hideLoading, which returns early while the
                        // news fetch is still running, so the fetch decides when the screen
                        // appears.
                        showLoading();
                        interstitialAd.loadAd(AdLoader.buildAdRequest());
                        interstitialAd.setAdListener(new AdListener() {
                            @Override
                            public void onAdFailedToLoad(int i) {
                                hideLoading();
                            }

                            @Override
                            public void onAdLoaded() {
                                hideLoading();
                            }
                        });
                        // The log lines record the shared ad counter under the ADTAG tag for each
                        // case: load started, already loaded, or still loading.
                        Log.d("ADTAG", "Image List Load Ad " + AppUtils.adCounter);
                    } else {
                        Log.d("ADTAG", "Image List OnResume Loaded Ad " + AppUtils.adCounter);
                    }
                } else {
                    Log.d("ADTAG", "Image List OnResume Loading Ad " + AppUtils.adCounter);
                }
            }
            if (startAppAd != null) {
                // The StartApp path follows the same pattern: when no ad is ready, the content is
                // hidden and either callback of the AUTOMATIC load calls hideLoading.
                if (!startAppAd.isReady()) {
                    showLoading();
                    startAppAd.loadAd(com.startapp.android.publish.adsCommon.StartAppAd.AdMode.AUTOMATIC, new com.startapp.android.publish.adsCommon.adListeners.AdEventListener() {
                        @Override
                        public void onReceiveAd(com.startapp.android.publish.adsCommon.Ad ad) {
                            hideLoading();
                        }

                        @Override
                        public void onFailedToReceiveAd(com.startapp.android.publish.adsCommon.Ad ad) {
                            hideLoading();
                        }
                    });
                }
            }
        } catch (Exception e) {

        }

    }
}
