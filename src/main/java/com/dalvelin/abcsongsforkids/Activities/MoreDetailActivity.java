/*
 * Loads and shows a grid of media items for one panel, whose id, name and description arrive in
 * the launching intent. onCreate binds the views, reads the saved theme and ad settings, builds
 * the API service and starts loadPanels, or shows the no-internet layout when offline. The
 * response's panels and converted related items are merged, sorted by sort order and handed to a
 * MediaGridAdapter. onResume may load an interstitial at the same time, so the shared progress
 * dialog and the content views are driven by both the panel callbacks and the ad callbacks. The
 * loading flag decides which side may dismiss the dialog and reveal the content.
 */
package com.dalvelin.abcsongsforkids.Activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvelin.abcsongsforkids.R;
import com.dalvelin.abcsongsforkids.adapters.MediaGridAdapter;
import com.dalvelin.abcsongsforkids.api.ApiService;
import com.dalvelin.abcsongsforkids.constants.AppConstants;
import com.dalvelin.abcsongsforkids.constants.Constants;
import com.dalvelin.abcsongsforkids.model.AdConfig;
import com.dalvelin.abcsongsforkids.model.HomeData;
import com.dalvelin.abcsongsforkids.model.MediaItem;
import com.dalvelin.abcsongsforkids.model.PanelResponse;
import com.dalvelin.abcsongsforkids.model.Theme;
import com.dalvelin.abcsongsforkids.utilities.AdLoader;
import com.dalvelin.abcsongsforkids.utilities.AdViewFactory;
import com.dalvelin.abcsongsforkids.utilities.ApiClientFactory;
import com.dalvelin.abcsongsforkids.utilities.AppUtils;
import com.dalvelin.abcsongsforkids.utilities.ExpandableHeightGridView;
import com.dalvelin.abcsongsforkids.utilities.FontUtils;
import com.dalvelin.abcsongsforkids.utilities.NetworkUtils;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.startapp.android.publish.adsCommon.Ad;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.adListeners.AdEventListener;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class MoreDetailActivity extends AppCompatActivity {

    private ApiService apiService;
    private ArrayList<MediaItem> panels;
    /**
     * Set from the "panelID" extra, or -1 when that extra is absent; it is sent to the server as a
     * decimal string, for example "-1".
     */
    private int panelId;
    /**
     * Null when no ad settings were saved; then no banner is added and both ad fields stay null.
     */
    private AdConfig adsenseAccess;
    private ArrayList<HomeData> relatedItems;
    private Theme theme;
    private String panelName, panelDescription, relatedHeading, relatedDescription;
    private LinearLayout bannerAdLayout;
    private LinearLayout noInternetLayout;
    private TextView retryText, nameText, descriptionText;
    private Button retryButton;
    private InterstitialAd interstitialAd = null;
    /**
     * Cleared after the first response so that a retry does not add a second banner view to
     * bannerAdLayout.
     */
    private boolean firstLoad = true;
    private FirebaseAnalytics analytics;
    private ExpandableHeightGridView panelGridView;
    private ProgressDialog progressDialog;
    private StartAppAd startAppAd = null;
    private MediaGridAdapter adapter;
    // True while the panels are being fetched; their own callbacks then end the loading state.
    private boolean loading = false;

    // Turns related items into grid items so they can be shown alongside the panels
    private ArrayList<MediaItem> convertPanels(ArrayList<HomeData> related){
        ArrayList<MediaItem> converted=new ArrayList<>();

        for (int i = 0; i <related.size(); i++) {
            HomeData data=related.get(i);
            MediaItem item=new MediaItem();
            item.setId(data.getId());
            item.setTitle(data.getTitle());
            item.setThumbnail(data.getThumbnail());
            // Related items have no URL, are never premium and use the default type; the copied
            // sort order lets them be ordered among the real panels.
            item.setUrl("");
            item.setPremium(false);
            item.setDescription(data.getDescription());
            item.setImage(data.getImage());
            item.setType(Constants.DEFAULT_TYPE);
            item.setSortOrder(data.getSortOrder());

            converted.add(item);
        }
        return converted;
    }

    public void loadPanels() {
        // The dialog, hidden content and loading flag are set before the request is queued, so an
        // ad callback arriving meanwhile neither dismisses the dialog nor reveals an empty grid.
        progressDialog.show();
        hideContent();
        loading = true;
        // The credentials come from string resources, and the app's package name is sent with the
        // panel id.
        Call<PanelResponse> call = apiService.fetchPanels(getApplicationContext().getResources().getString(R.string.username), getApplicationContext().getResources().getString(R.string.password), String.valueOf(panelId), this.getPackageName());
        call.enqueue(new Callback<PanelResponse>() {
            @Override
            public void onResponse(Call<PanelResponse> call, Response<PanelResponse> response) {
                // Cleared before showContent, whose guard would otherwise return without showing
                // anything.
                loading = false;
                progressDialog.dismiss();
                showContent();
                if (adsenseAccess != null) {
                    if (firstLoad) {
                        if (adsenseAccess.isBannerEnabled()) {
                            // Banner type 1 adds an AdMob banner and type 2 a StartApp banner; any
                            // other value adds none.
                            if (adsenseAccess.getBannerType() == 1) {
                                bannerAdLayout.addView(AdViewFactory.createAdMobBanner(getApplicationContext()));
                            } else if (adsenseAccess.getBannerType() == 2) {
                                bannerAdLayout.addView(AdViewFactory.createStartAppBanner(getApplicationContext()));
                            }
                        }
                        firstLoad = false;
                    }
                }
                // Retrofit gives a null body for unsuccessful responses; the error dialog is shown
                // and panels keep their previous value.
                if (response.body() == null) {
                    showServerError();
                    return;
                }
                panels = response.body().getPanels();
                // A missing list becomes empty so the related items can still be appended to it.
                if (panels == null) {
                    panels = new ArrayList<>();
                }

                relatedItems = response.body().getRelatedItems();

                if (relatedItems != null && !relatedItems.isEmpty()) {
                    panels.addAll(convertPanels(relatedItems));
                }

                // With nothing to show, no new adapter is set and the grid keeps whatever adapter
                // it had.
                if (!panels.isEmpty()) {

                    // Ascending by sort order. Collections.sort is stable, so equal orders keep
                    // panels ahead of related items; panels 2 and 1 plus a related item with order
                    // 1 end as panel 1, related 1, panel 2.
                    Collections.sort(panels, new Comparator<MediaItem>() {
                        @Override
                        public int compare(MediaItem mediaItem, MediaItem t1) {
                            return Integer.valueOf(mediaItem.getSortOrder()).compareTo(Integer.valueOf(t1.getSortOrder()));
                        }
                    });

                    // A fresh adapter is built on every success and receives both ad objects, of
                    // which at most one is non-null.
                    adapter = new MediaGridAdapter(panels, MoreDetailActivity.this, MoreDetailActivity.this, interstitialAd, startAppAd, false);
                    panelGridView.setAdapter(adapter);
                    panelGridView.setExpanded(true);
                }
            }

            @Override
            public void onFailure(Call<PanelResponse> call, Throwable t) {
                // The dialog is dismissed by the error methods. IOException covers connection
                // failures and timeouts and shows the retry layout; anything else shows the server
                // dialog.
                loading = false;
                if (t instanceof IOException) {
                    showNetworkError();
                } else {
                    showServerError();
                }
            }
        });
    }

    public void showNetworkError() {
        if (progressDialog.isShowing())
            progressDialog.dismiss();
        showNoInternetLayout();
        retryText.setText(AppUtils.getNoInternetMessage(getApplicationContext()));
        // Lets links inside the no-internet message be tapped.
        retryText.setMovementMethod(LinkMovementMethod.getInstance());
        // The listener is replaced on each call; loadPanels hides this layout again through
        // hideContent.
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadPanels();

            }
        });

    }

    public void showServerError() {
        if (progressDialog.isShowing())
            progressDialog.dismiss();
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Our Server is under Maintaince");
        // The dialog cannot be dismissed by back or an outside tap, so the user must either retry
        // or leave the screen.
        builder.setCancelable(false);

        builder.setPositiveButton(
                "Retry",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        progressDialog.show();
                        // The grid is hidden at once, and loadPanels then hides the remaining
                        // content views.
                        panelGridView.setVisibility(View.GONE);

                        loadPanels();

                    }
                });

        builder.setNegativeButton(
                "Cancel",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        finish();
                    }
                });

        AlertDialog alert = builder.create();
        alert.show();
    }

    void hideContent() {
        // The no-internet layout is hidden too, so a later showContent call is not blocked by it.
        noInternetLayout.setVisibility(View.GONE);
        panelGridView.setVisibility(View.GONE);
        nameText.setVisibility(View.GONE);
        descriptionText.setVisibility(View.GONE);
    }

    /**
     * Does nothing while the panels load or while the no-internet layout is shown, so an ad
     * callback never uncovers an empty grid.
     */
    void showContent() {
        if (loading || noInternetLayout.getVisibility() == View.VISIBLE)
            return;
        noInternetLayout.setVisibility(View.GONE);
        panelGridView.setVisibility(View.VISIBLE);
        nameText.setVisibility(View.VISIBLE);
        // Follows the same rule as onCreate: the description view is shown only for a non-empty
        // description.
        if (panelDescription != null && !panelDescription.isEmpty())
            descriptionText.setVisibility(View.VISIBLE);
        else
            descriptionText.setVisibility(View.GONE);

    }

    void showNoInternetLayout() {
        // While this layout is visible, showContent returns early and ad callbacks cannot reveal
        // the grid.
        noInternetLayout.setVisibility(View.VISIBLE);
        panelGridView.setVisibility(View.GONE);
        nameText.setVisibility(View.GONE);
        descriptionText.setVisibility(View.GONE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more_detail);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        analytics = FirebaseAnalytics.getInstance(this);

        AppUtils.refreshAppState(this);

        // The theme colour must be a string that Color.parseColor accepts, such as "#FF0000", or
        // parseColor throws.
        theme = AppUtils.getObject(getApplicationContext(), AppConstants.prefsName, "theme", Theme.class);
        if (theme != null) {
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(theme.getColor())));
        }


        getSupportActionBar().setTitle(getApplicationContext().getResources().getString(R.string.app_name));

        panelGridView =(ExpandableHeightGridView) findViewById(R.id.panelGridView);
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Data is Loading...");
        progressDialog.setCancelable(false);
        // The grid stays hidden until a successful response reveals it through showContent.
        panelGridView.setVisibility(View.GONE);

        bannerAdLayout = (LinearLayout) findViewById(R.id.banner_ad_bottom_linear_layout);


        noInternetLayout = (LinearLayout) findViewById(R.id.more_list_no_internet_layout);
        retryText = (TextView) findViewById(R.id.more_list_retry_text);
        retryButton = (Button) findViewById(R.id.more_list_retry_button);
        nameText = (TextView) findViewById(R.id.more_page_detail_panel_name);
        descriptionText = (TextView) findViewById(R.id.more_page_detail_panel_short_description);


        Intent intent = getIntent();
        panelId = intent.getIntExtra("panelID", -1);
        panelName = intent.getStringExtra("panelName");
        panelDescription = intent.getStringExtra("panelDes");
        relatedHeading = intent.getStringExtra("panelRelatedHeading");
        relatedDescription = intent.getStringExtra("panelRelatedDesc");
        if (panelDescription != null && !panelDescription.isEmpty())
            descriptionText.setVisibility(View.VISIBLE);
        else
            descriptionText.setVisibility(View.GONE);

        nameText.setTypeface(FontUtils.getTitleTypeface(this));
        descriptionText.setTypeface(FontUtils.getBodyTypeface(this));
        nameText.setText(panelName);
        descriptionText.setText(panelDescription);


        // The key "adsensaccess" must match the key under which the ad settings were saved.
        adsenseAccess = AppUtils.getObject(this, AppConstants.prefsName, "adsensaccess", AdConfig.class);

        if (adsenseAccess != null) {
            if (adsenseAccess.isInterstitialEnabled()) {
                // An ad type of 1 creates an AdMob interstitial and any other value creates a
                // StartApp ad. At most one of interstitialAd and startAppAd is non-null, and both stay
                // null when ads are disabled.
                if (adsenseAccess.getInterstitialType() == 1) {
                    interstitialAd = AdLoader.createInterstitialAd(getApplicationContext());
                } else {
                    startAppAd = AdLoader.createStartAppAd(getApplicationContext());
                }

            }

        }


        // Built before the network check because the retry buttons call loadPanels later, even
        // when the app starts offline.
        apiService = ApiClientFactory.getClient(getApplicationContext()).create(ApiService.class);


        // When offline at start, no request is made; the retry button makes the first call.
        if(NetworkUtils.isNetworkAvailable(getApplicationContext())){
            loadPanels();
        }else {
            showNetworkError();
        }

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.detail_activity_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Handle item selection
        switch (item.getItemId()) {
            // The Up arrow only closes this screen and returns true without calling super.
            case android.R.id.home:
                finish();
                return true;
            // Home and favourites open their screen, close this one and then fall through to
            // super.
            case R.id.action_menu_home:
                AppUtils.openHome(getApplicationContext());
                finish();
                break;
            case R.id.action_menu_fav_likes:
                AppUtils.openFavorites(getApplicationContext());
                finish();
                break;

        }


        // Reached by the home and favourites cases and by any item not handled above.
        return super.onOptionsItemSelected(item);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // onResume runs after onCreate and again on every return to this screen. The interstitial
        // is requested only when it is neither loading nor loaded. The progress dialog is shared
        // with loadPanels: while the panels load their callbacks dismiss it, else the ad's do.
        analytics.setCurrentScreen(MoreDetailActivity.this, "More Page", "Activity");
        // Content stays hidden until the interstitial ad has finished loading
        if (interstitialAd != null) {
            // When the ad is already loading or loaded, only a log line is written and the
            // listener from an earlier call stays in place.
            if (!interstitialAd.isLoading()) {
                if (!interstitialAd.isLoaded()) {
                    if (!progressDialog.isShowing())
                        progressDialog.show();
                    // The no-internet layout is left visible so an offline user still sees the
                    // retry button.
                    if (noInternetLayout.getVisibility() != View.VISIBLE)
                        hideContent();
                    interstitialAd.loadAd(AdLoader.buildAdRequest());

                    Log.d("ADTAG", "Video List OnResume Load Ad " + AppUtils.adCounter);
                    // Both outcomes are handled the same way: the dialog is closed only when no
                    // panel request is pending, and the content is then revealed if allowed.
                    interstitialAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdFailedToLoad(int error) {
                            if (progressDialog.isShowing() && !loading)
                                progressDialog.dismiss();
                            showContent();
                        }

                        @Override
                        public void onAdLoaded() {
                            if (progressDialog.isShowing() && !loading)
                                progressDialog.dismiss();
                            showContent();
                        }
                    });

                } else {
                    Log.d("ADTAG", "Video List OnResume Loaded Ad " + AppUtils.adCounter);

                }
            } else {
                Log.d("ADTAG", "Video List  OnResume Loading Ad " + AppUtils.adCounter);
            }
        }
        if (startAppAd != null) {

            // A StartApp ad is requested only when none is ready, in automatic mode, with the same
            // dialog and visibility handling as the AdMob path.
            if (!startAppAd.isReady()) {
                if (!progressDialog.isShowing())
                    progressDialog.show();
                if (noInternetLayout.getVisibility() != View.VISIBLE)
                    hideContent();
                startAppAd.loadAd(StartAppAd.AdMode.AUTOMATIC, new AdEventListener() {
                    @Override
                    public void onReceiveAd(Ad ad) {
                        // A received ad and a failed ad lead to the same steps, so the content
                        // appears whether or not an ad is available.
                        if (progressDialog.isShowing() && !loading)
                            progressDialog.dismiss();
                        showContent();
                    }

                    @Override
                    public void onFailedToReceiveAd(Ad ad) {
                        if (progressDialog.isShowing() && !loading)
                            progressDialog.dismiss();
                        showContent();
                    }
                });
            }

        }


    }
}
