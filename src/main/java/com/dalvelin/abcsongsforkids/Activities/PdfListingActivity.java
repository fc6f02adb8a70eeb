/*
 * Fetches the PDF entries for one category, which arrives as JSON in the launch intent, and either
 * opens the detail screen directly when exactly one entry comes back or lists the entries behind a
 * blank first row. onCreate reads the theme and ad settings from preferences and prepares at most
 * one interstitial object. It then starts the load or shows the offline panel. loadPdfs posts an
 * asynchronous request whose callbacks lead to the list, a server-error dialog or the offline
 * panel with a retry button. showLoading and hideLoading share one progress dialog and toggle the
 * list and ad containers, and onResume calls them too while an interstitial loads.
 */
package com.dalvelin.abcsongsforkids.Activities;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvelin.abcsongsforkids.R;
import com.dalvelin.abcsongsforkids.adapters.PdfListAdapter;
import com.dalvelin.abcsongsforkids.api.ApiService;
import com.dalvelin.abcsongsforkids.constants.AppConstants;
import com.dalvelin.abcsongsforkids.model.AdConfig;
import com.dalvelin.abcsongsforkids.model.DataModelRequest;
import com.dalvelin.abcsongsforkids.model.MediaItem;
import com.dalvelin.abcsongsforkids.model.PdfItem;
import com.dalvelin.abcsongsforkids.model.Theme;
import com.dalvelin.abcsongsforkids.utilities.AdLoader;
import com.dalvelin.abcsongsforkids.utilities.AdViewFactory;
import com.dalvelin.abcsongsforkids.utilities.ApiClientFactory;
import com.dalvelin.abcsongsforkids.utilities.AppUtils;
import com.dalvelin.abcsongsforkids.utilities.NetworkUtils;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.startapp.android.publish.adsCommon.Ad;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.adListeners.AdEventListener;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.io.IOException;
import java.util.ArrayList;

public class PdfListingActivity extends AppCompatActivity {

    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Set in onCreate only when the interstitial type is 1. At most one of this and startAppAd is
     * non-null, and both are handed to the list adapter.
     */
    private InterstitialAd interstitialAd = null;
    private RecyclerView recyclerView;
    /**
     * Parsed from the intent's JSON extra. Its id drives the request, and its title and image go
     * to the adapter.
     */
    private MediaItem category;
    private ProgressDialog progressDialog;
    /**
     * Replaced by the response body in loadPdfs, so it can become null when the server sends no
     * body.
     */
    private ArrayList<PdfItem> items;
    private ApiService apiService;
    private LinearLayout bottomLayout, nativeAdLayout, noInternetLayout;
    private AdConfig adsConfig;
    PdfListAdapter adapter;
    private TextView retryText;
    private Button retryButton;
    private Theme theme;
    /**
     * Read from the "source" extra, with -1 when the extra is absent. Only the value 100 changes
     * back and up navigation.
     */
    private int source = -1;
    /**
     * Cleared after the first successful response, so that a retry does not add a second banner or
     * native ad view to the containers.
     */
    private boolean firstLoad = true;
    private StartAppAd startAppAd = null;

    @Override
    public void onBackPressed() {
        // A source of 100 restarts MainActivity and finishes this screen instead of popping back.
        // Every other value, including the -1 default, takes the normal back behaviour.
        if (source != -1) {
            if (source == 100) {
                startActivity(new Intent(PdfListingActivity.this, MainActivity.class));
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
        setContentView(R.layout.activity_pdf_listing);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        AppUtils.refreshAppState(PdfListingActivity.this);
        // The theme stored in preferences supplies the action bar colour as a parseable colour
        // string. With no stored theme, the default bar colour stays.
        theme = AppUtils.getObject(getApplicationContext(), AppConstants.prefsName, "theme", Theme.class);
        if (theme != null) {
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(theme.getColor())));

        }
        getSupportActionBar().setTitle(getApplicationContext().getResources().getString(R.string.app_name));
        Gson gson = new Gson();
        String categoryString = getIntent().getStringExtra("CatgeroryObject");
        source = getIntent().getIntExtra("source", -1);
        // The category must be parsed before loadPdfs runs, because the request reads its id.
        category = gson.fromJson(categoryString, MediaItem.class);
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Your Data is loading ..");
        progressDialog.setCancelable(false);
        recyclerView = (RecyclerView) findViewById(R.id.pdfList);
        bottomLayout = (LinearLayout) findViewById(R.id.pdf_bottom_linear_layout);
        nativeAdLayout = (LinearLayout) findViewById(R.id.native_pdf_ad_layout);
        noInternetLayout = (LinearLayout) findViewById(R.id.pdf_list_no_internet_layout);
        retryText = (TextView) findViewById(R.id.pdf_list_retry_text);
        retryButton = (Button) findViewById(R.id.pdf_list_retry_button);
        // Ad settings come from preferences under "adsensaccess". When that entry is missing, no
        // interstitial, banner or native ad is set up anywhere in this screen.
        adsConfig = AppUtils.getObject(getApplicationContext(), AppConstants.prefsName, "adsensaccess", AdConfig.class);
        items = new ArrayList<PdfItem>();
        // The service is created before the network check because loadPdfs and every retry path
        // depend on it.
        apiService = ApiClientFactory.getClient(getApplicationContext()).create(ApiService.class);

        // Type 1 builds a Google Mobile Ads interstitial and type 2 builds a StartApp ad. Any
        // other type leaves both null, so onResume and the adapter get no interstitial.
        if (adsConfig != null) {
            if (adsConfig.isInterstitialEnabled()) { // interstitial ad check
                if (adsConfig.getInterstitialType() == 1) {
                    interstitialAd = AdLoader.createInterstitialAd(getApplicationContext());
                } else if (adsConfig.getInterstitialType() == 2) {
                    startAppAd = AdLoader.createStartAppAd(getApplicationContext());
                }
            }
        }


        // With no network, no request is sent and the offline panel's retry button is the only way
        // to load.
        if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
            loadPdfs(category);
        } else {
            showNoInternet();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.detail_activity_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Up navigation follows the same rule as onBackPressed, but it calls finish directly
        // instead of the default back handling.
        if (id == android.R.id.home) {
            if (source != -1) {
                if (source == 100) {
                    startActivity(new Intent(PdfListingActivity.this, MainActivity.class));
                    finish();
                } else {
                    finish();
                }
            } else {
                finish();
            }
        }

        // Each menu action opens its target and finishes this screen so it does not stay under the
        // new one. Control still falls through to the superclass call.
        if (id == R.id.action_menu_home) {
            AppUtils.openHome(this.getApplicationContext());
            finish();
        }

        if (id == R.id.action_menu_fav_likes) {

            AppUtils.openFavorites(this.getApplicationContext());
            finish();

        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mFirebaseAnalytics.setCurrentScreen(PdfListingActivity.this, "Pdf Listing", "Activity");

        // A load starts only when the ad is neither loading nor already loaded. Returning to this
        // screen therefore reuses a loaded ad, and the progress dialog stays until a listener
        // callback hides it.
        if (interstitialAd != null) {

            if (!interstitialAd.isLoading()) {
                if (!interstitialAd.isLoaded()) {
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
                    Log.d("ADTAG", "PDF List OnResume Load Ad " + AppUtils.adCounter);

                } else {
                    Log.d("ADTAG", "PDF List OnResume Loaded Ad " + AppUtils.adCounter);
                }
            } else {
                Log.d("ADTAG", "PDF List OnResume Loading Ad " + AppUtils.adCounter);
            }
        }

        if (startAppAd != null) {
            // When isReady() returns false, an automatic-mode load runs, and either listener callback
            // hides the loading state.
            if (!startAppAd.isReady()) {
                showLoading();
                startAppAd.loadAd(StartAppAd.AdMode.AUTOMATIC,
                        new AdEventListener() {
                            @Override
                            public void onReceiveAd(Ad ad) {
                                hideLoading();
                            }

                            @Override
                            public void onFailedToReceiveAd(Ad ad) {
                                hideLoading();
                            }
                        });
            }
        }
    }

    /**
     * Builds the request from the username and password string resources plus the category id and
     * enqueues it. Retrofit on Android delivers both callbacks on the main thread, which makes the
     * view changes inside them valid.
     */
    void loadPdfs(MediaItem category) {
        showLoading();
        DataModelRequest request = new DataModelRequest(getApplicationContext().getResources().getString(R.string.username), getApplicationContext().getResources().getString(R.string.password), category.getId());

        Call<ArrayList<PdfItem>> pdfCall = apiService.getPdfList(request);
        pdfCall.enqueue(new Callback<ArrayList<PdfItem>>() {
            @Override
            public void onResponse(Call<ArrayList<PdfItem>> call, Response<ArrayList<PdfItem>> response) {

                items = response.body();
                // An error status has no body: it gets the server error dialog.
                if (items == null) {
                    showServerError();
                    return;
                }

                // Ad views are attached only once and only after a body arrives, so a failed first
                // load adds no ads until a retry succeeds.
                if (adsConfig != null && firstLoad) {
                    if (adsConfig.isBannerEnabled()) {

                        if (adsConfig.getBannerType() == 1) {
                            bottomLayout.addView(AdViewFactory.createAdMobBanner(getApplicationContext()));
                        } else if (adsConfig.getBannerType() == 2) {
                            bottomLayout.addView(AdViewFactory.createStartAppBanner(getApplicationContext()));
                        }
                    }

                    // A native ad is added only for native type 1. Other types leave
                    // nativeAdLayout empty, though hideLoading still makes it visible.
                    if (adsConfig.isNativeEnabled() && adsConfig.getNativeType() == 1) {
                        nativeAdLayout.addView(AdViewFactory.createNativeAd(getApplicationContext()));
                    }
                    firstLoad = false;
                }


                // Exactly one entry skips the list: its sourceName goes to the detail screen, and
                // this screen finishes so back does not return to a one-row list. For example, 1
                // entry opens the detail screen, while 0 entries give a list with 1 row and 3
                // entries give a list with 4 rows.
                if (items.size() == 1) {
                    hideLoading();
                    Intent intent = new Intent(PdfListingActivity.this, DetailPDFActivityTwo.class);
                    intent.putExtra("sourceName", items.get(0).getSourceName());
                    startActivity(intent);
                    finish();

                } else {
                    // A blank PdfItem is placed at position 0 ahead of the real entries, so the
                    // adapter sees one more row than the server returned.
                    ArrayList<PdfItem> sourceItems = new ArrayList<PdfItem>();
                    sourceItems.add(new PdfItem());
                    sourceItems.addAll(items);
                    adapter = new PdfListAdapter(sourceItems, PdfListingActivity.this, PdfListingActivity.this, interstitialAd, startAppAd, category.getTitle(), category.getImage());
                    LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
                    recyclerView.setLayoutManager(layoutManager);
                    recyclerView.setItemAnimator(new DefaultItemAnimator());
                    recyclerView.setAdapter(adapter);
                    hideLoading();
                }
            }

            @Override
            public void onFailure(Call<ArrayList<PdfItem>> call, Throwable t) {
                // An IOException means the request could not reach the server, so the offline
                // panel is shown. Any other throwable hides that panel and opens the server-error
                // dialog instead.
                if (t instanceof IOException) {
                    showNoInternet();
                } else {
                    if (progressDialog != null) {
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                    }
                    noInternetLayout.setVisibility(View.GONE);
                    showServerError();

                }
            }
        });
    }

    /**
     * Any exception from showing the dialog is swallowed so that the containers below are still
     * hidden.
     */
    void showLoading() {
        try {
            if (progressDialog != null) {
                progressDialog.show();
            }
        } catch (Exception e) {

        }
        bottomLayout.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);

        nativeAdLayout.setVisibility(View.GONE);
    }

    /**
     * The containers become visible even when they are empty, for example before the adapter is
     * set or when no ad view was added.
     */
    void hideLoading() {
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
        bottomLayout.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.VISIBLE);

        nativeAdLayout.setVisibility(View.VISIBLE);
    }

    /**
     * A new click listener replaces the old one on each call. A click does nothing while the
     * network is still unavailable, so the panel stays until a check succeeds.
     */
    public void showNoInternet() {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        noInternetLayout.setVisibility(View.VISIBLE);
        retryText.setText(AppUtils.getNoInternetMessage(getApplicationContext()));
        retryText.setMovementMethod(LinkMovementMethod.getInstance());

        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // hideLoading runs before loadPdfs, and loadPdfs immediately shows the progress
                // dialog again.
                if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
                    hideLoading();
                    noInternetLayout.setVisibility(View.GONE);
                    loadPdfs(category);
                }
            }
        });
    }

    /**
     * The dialog cannot be dismissed by back or outside touches, so the user must pick retry,
     * which reloads the same category, or cancel, which closes the screen.
     */
    public void showServerError() {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(PdfListingActivity.this);
        builder.setMessage("Our Server is under Maintaince");
        builder.setCancelable(false);
        builder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Retry shows the loading state and reloads. A new failure opens another dialog
                // through the same path.
                showLoading();
                loadPdfs(category);
            }
        });

        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                finish();
            }
        });
        android.app.AlertDialog dialog = builder.create();
        dialog.show();
    }
}
