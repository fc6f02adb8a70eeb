/*
 * Shows the audio entries of one media item, which arrives as JSON in the launching intent, by
 * fetching them through a Retrofit service and listing them in a RecyclerView. onCreate reads the
 * item, the saved theme and the ad settings, shows the progress dialog, then either calls
 * loadAudios or shows the no-internet view. The audio callbacks and the ad-load callbacks started
 * in onResume all end in showContent, which uses the loading flag and the no-internet layout's
 * visibility to decide whether to dismiss the dialog and reveal the list. An IOException leads to
 * a no-internet view with a retry button, and any other failure leads to a retry dialog.
 */
package com.dalvelin.abcsongsforkids.Activities;

import com.dalvelin.abcsongsforkids.constants.AppConstants;
import android.app.AlertDialog;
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
import com.dalvelin.abcsongsforkids.adapters.AudioListAdapter;
import com.dalvelin.abcsongsforkids.api.ApiService;
import com.dalvelin.abcsongsforkids.model.AdConfig;
import com.dalvelin.abcsongsforkids.model.AudioItem;
import com.dalvelin.abcsongsforkids.model.MediaItem;
import com.dalvelin.abcsongsforkids.model.DataModelRequest;
import com.dalvelin.abcsongsforkids.model.Theme;
import com.dalvelin.abcsongsforkids.utilities.AdLoader;
import com.dalvelin.abcsongsforkids.utilities.AdViewFactory;
import com.dalvelin.abcsongsforkids.utilities.AppUtils;
import com.dalvelin.abcsongsforkids.utilities.NetworkUtils;
import com.dalvelin.abcsongsforkids.utilities.ApiClientFactory;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.startapp.android.publish.adsCommon.StartAppAd;

import java.io.IOException;
import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;

public class AudioListingActivity extends AppCompatActivity {


    /**
     * Created empty in onCreate and appended to only in onResponse; each new adapter is given this
     * same list.
     */
    private ArrayList<AudioItem> audioItems;
    private RecyclerView recyclerView;

    private ApiService apiService;
    private Theme theme;
    private MediaItem mediaItem;
    private ProgressDialog progressDialog;
    private AudioListAdapter adapter;

    private static String domainBaseUrl = "";


    /**
     * At most one of this and startAppAd is created in onCreate: interstitial type 1 builds this
     * one, type 2 builds startAppAd. Both go to the adapter, and onResume reloads whichever is
     * non-null.
     */
    private InterstitialAd interstitialAd = null;

    /**
     * Read from the "source" intent extra, defaulting to -1; only the value 100 changes back and
     * up navigation.
     */
    private int source = -1;
    /**
     * Cleared after the first successful load with an ad config, so later reloads do not add a
     * second set of banner or native views.
     */
    private boolean firstLoad = true;
    // True while an audio request is under way; its own callbacks then end the loading state.
    private boolean loading = false;
    private AdConfig adConfig;
    private LinearLayout bottomLayout;
    private LinearLayout nativeLayout;
    private Button retryButton;
    private TextView retryText;
    private StartAppAd startAppAd = null;
    private LinearLayout noInternetLayout;
    private FirebaseAnalytics firebaseAnalytics;


    /**
     * Builds the request from the username and password string resources plus the item's id and
     * sends it asynchronously; the list is built only inside the callbacks, so callers must not
     * expect content when this returns.
     */
    void loadAudios(final MediaItem mediaItem) {


        DataModelRequest request = new DataModelRequest(getApplicationContext().getResources().getString(R.string.username),
                getApplicationContext().getResources().getString(R.string.password), mediaItem.getId());

        // Set before enqueueing so that ad callbacks that fire while the request is pending leave
        // the progress dialog showing.
        loading = true;
        apiService.getAudioList(request).enqueue(new Callback<ArrayList<AudioItem>>() {
            @Override
            public void onResponse(Call<ArrayList<AudioItem>> call, Response<ArrayList<AudioItem>> response) {
                // An error status has no body: it takes the server-error path.
                if (response.body() == null) {
                    // An HttpException is not an IOException, so onFailure sends it to the
                    // retry-dialog branch; the return keeps an empty list from being built.
                    onFailure(call, new HttpException(response));
                    return;
                }
                // Cleared before showContent runs below, because showContent returns at once while
                // loading is true.
                loading = false;
                // two empty entries are placed ahead of the fetched items
                audioItems.add(new AudioItem());
                audioItems.add(new AudioItem());
                // For example, three fetched items give a five-entry list whose first two entries
                // are empty AudioItem objects.
                audioItems.addAll(response.body());


                if (adConfig != null) {
                    if (firstLoad) {
                        if (adConfig.isBannerEnabled()) {
                            // Type 1 adds an AdMob banner and type 2 a StartApp banner; any other
                            // type adds nothing but still makes the bottom layout visible.
                            if (adConfig.getBannerType() == 1) {
                                bottomLayout.addView(AdViewFactory.createAdMobBanner(getApplicationContext()));
                            } else if (adConfig.getBannerType() == 2) {
                                bottomLayout.addView(AdViewFactory.createStartAppBanner(getApplicationContext()));
                            }
                            bottomLayout.setVisibility(View.VISIBLE);
                        }
                        if (adConfig.isNativeEnabled()) {
                            if (adConfig.getNativeType() == 1) {
                                nativeLayout.addView(AdViewFactory.createNativeAd(getApplicationContext()));
                            }

                        }
                        // Made visible whenever ads are configured, even if native ads are
                        // disabled or of a type other than 1.
                        nativeLayout.setVisibility(View.VISIBLE);
                        firstLoad = false;
                    }
                }

                // Each successful load builds a new adapter and layout manager; one of the two ad
                // objects passed in may be null.
                adapter = new AudioListAdapter(audioItems, AudioListingActivity.this, AudioListingActivity.this, interstitialAd, startAppAd, mediaItem.getTitle(), mediaItem.getImage());
                LinearLayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());

                recyclerView.setLayoutManager(mLayoutManager);
                recyclerView.setItemAnimator(new DefaultItemAnimator());
                recyclerView.setAdapter(adapter);

                showContent();

            }

            @Override
            public void onFailure(Call<ArrayList<AudioItem>> call, Throwable t) {
                loading = false;
                // An IOException, such as no connection or a timeout, shows the no-internet view;
                // everything else, including the HttpException made in onResponse, shows the
                // content and then the retry dialog.
                if (t instanceof IOException) {
                    showNoInternetOnly();
                    showNoInternet();
                } else {
                    // With loading now false, this dismisses the progress dialog, so the retry
                    // dialog appears over the page instead of behind it.
                    showContent();
                    showRetryDialog();
                }

            }
        });


    }


    /**
     * Dismisses the progress dialog, hides the list and both ad layouts, and sets the message; the
     * movement method lets links in that message respond to taps. Each call replaces the retry
     * button's listener.
     */
    public void showNoInternet() {

        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        recyclerView.setVisibility(View.GONE);
        nativeLayout.setVisibility(View.GONE);
        bottomLayout.setVisibility(View.GONE);
        noInternetLayout.setVisibility(View.VISIBLE);
        retryText.setText(AppUtils.getNoInternetMessage(getApplicationContext()));
        retryText.setMovementMethod(LinkMovementMethod.getInstance());

        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping retry while still offline does nothing; once online it restores the
                // views and reloads the same media item.
                if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {

                    recyclerView.setVisibility(View.VISIBLE);
                    nativeLayout.setVisibility(View.VISIBLE);
                    bottomLayout.setVisibility(View.VISIBLE);
                    noInternetLayout.setVisibility(View.GONE);
                    loadAudios(mediaItem);
                }
            }
        });


    }

    /**
     * Not cancelable, so the user must choose: Retry reruns loadAudios for the current item, and
     * Cancel finishes the activity.
     */
    public void showRetryDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);


        builder.setMessage("Our Server is under Maintaince");
        builder.setCancelable(false);
        builder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                loadAudios(mediaItem);
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                finish();
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();

    }


    /**
     * Called from the audio callbacks and the ad callbacks alike. While audios load it leaves the
     * shared progress dialog to their callbacks, and it keeps a shown no-internet view.
     */
    void showContent() {

        if (loading) {
            return;
        }
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        if (noInternetLayout.getVisibility() == View.VISIBLE) {
            return;
        }

        // All three are shown even when no ad view was added, in which case the ad layouts are
        // simply empty.
        recyclerView.setVisibility(View.VISIBLE);
        bottomLayout.setVisibility(View.VISIBLE);
        nativeLayout.setVisibility(View.VISIBLE);
        noInternetLayout.setVisibility(View.GONE);
    }

    /**
     * Used once before the first request and again before each ad reload in onResume; it leaves
     * the no-internet layout as it is.
     */
    void showLoading() {

        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
        recyclerView.setVisibility(View.GONE);
        bottomLayout.setVisibility(View.GONE);
        nativeLayout.setVisibility(View.GONE);
    }


    /**
     * Hides the same views as showNoInternet but leaves the progress dialog, the message and the
     * retry listener alone.
     */
    void showNoInternetOnly() {

        recyclerView.setVisibility(View.GONE);
        nativeLayout.setVisibility(View.GONE);
        bottomLayout.setVisibility(View.GONE);
        noInternetLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onBackPressed() {
        // Source 100 opens a new MainActivity and finishes this one; -1 and every other value fall
        // back to the default back behavior.
        if (source != -1) {

            if (source == 100) {
                startActivity(new Intent(AudioListingActivity.this, MainActivity.class));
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
        setContentView(R.layout.activity_audio_listing);

        firebaseAnalytics = FirebaseAnalytics.getInstance(AudioListingActivity.this);
        progressDialog = new ProgressDialog(AudioListingActivity.this);
        progressDialog.setMessage("Data is Loading....");
        progressDialog.setCancelable(false);

        AppUtils.refreshAppState(AudioListingActivity.this);
        theme = AppUtils.getObject(this.getApplicationContext(), AppConstants.prefsName, "theme", Theme.class);

        if (theme != null) {
            // Color.parseColor throws IllegalArgumentException if the stored color string cannot
            // be parsed.
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(theme.getColor())));
        }

        getSupportActionBar().setTitle(getApplicationContext().getResources().getString(R.string.app_name));

        domainBaseUrl = getApplicationContext().getResources().getString(R.string.domain_base_url);
        Gson gson = new Gson();

        // The key must match the one the sending activity uses, including its spelling.
        String mediaItemString = getIntent().getStringExtra("CatgeroryObject");
        source = getIntent().getIntExtra("source", -1);
        mediaItem = gson.fromJson(mediaItemString, MediaItem.class);


        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        recyclerView = (RecyclerView) findViewById(R.id.audioListingRecycleView);

        bottomLayout = (LinearLayout) findViewById(R.id.audio_bottom_linear_layout);
        nativeLayout = (LinearLayout) findViewById(R.id.audio_native_linear_layout);
        noInternetLayout = (LinearLayout) findViewById(R.id.audio_list_no_internet_layout);
        retryText = (TextView) findViewById(R.id.audio_list_retry_text);
        retryButton = (Button) findViewById(R.id.audio_list_retry_button);
        // Null when nothing is stored under this key; in that case no banner, native or
        // interstitial ad is set up.
        adConfig = AppUtils.getObject(this.getApplicationContext(), AppConstants.prefsName, "adsensaccess", AdConfig.class);


        audioItems = new ArrayList<>();

        // Shown before any request starts, so either the audio callbacks or showNoInternet are
        // responsible for dismissing it.
        showLoading();
        apiService = ApiClientFactory.getClient(getApplicationContext()).create(ApiService.class);

        if (adConfig != null) {
            if (adConfig.isInterstitialEnabled()) {
                if (adConfig.getInterstitialType() == 1) {

                    interstitialAd = AdLoader.createInterstitialAd(getApplicationContext());
                } else if (adConfig.getInterstitialType() == 2) {
                    startAppAd = AdLoader.createStartAppAd(this.getApplicationContext());
                }

            }
        }

        // When offline at start, no request is sent and the no-internet view is shown directly.
        if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
            loadAudios(mediaItem);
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

        if (id == android.R.id.home) {

            // Every branch finishes this activity; only source 100 first opens MainActivity.
            if (source != -1) {

                if (source == 100) {
                    startActivity(new Intent(AudioListingActivity.this, MainActivity.class));
                    finish();
                } else {
                    finish();
                }

            } else {
                finish();
            }


        }

        // Both menu actions open their screen through AppUtils and then finish, and every path
        // still falls through to the superclass handler.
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
        firebaseAnalytics.setCurrentScreen(AudioListingActivity.this, "Audio Listing Activity", "Activity");
        // Runs on the first showing too, right after onCreate. A new load starts only when the
        // interstitial is neither loading nor loaded.
        if (interstitialAd != null) {

            if (interstitialAd.isLoading()) {
                Log.d("ADTAG", "Video List  OnResume Loading Ad " + AppUtils.adCounter);
            } else {
                if (!interstitialAd.isLoaded()) {
                    showLoading();
                    interstitialAd.loadAd(AdLoader.buildAdRequest());
                    Log.d("ADTAG", "Video List OnResume Load Ad " + AppUtils.adCounter);
                    // Both outcomes call showContent, so the progress dialog shown just above is
                    // dismissed whether or not the ad loads (by the audio callbacks if they are
                    // still to come).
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
                } else {
                    Log.d("ADTAG", "Video List OnResume Loaded Ad " + AppUtils.adCounter);
                }
            }

        }

        if (startAppAd != null) {
            if (!startAppAd.isReady()) {
                showLoading();
                // Reloads whenever the StartApp ad is not ready; both outcomes call showContent,
                // which dismisses the dialog unless the audio request is still pending.
                startAppAd.loadAd(StartAppAd.AdMode.AUTOMATIC, new com.startapp.android.publish.adsCommon.adListeners.AdEventListener() {
                    @Override
                    public void onReceiveAd(com.startapp.android.publish.adsCommon.Ad ad) {
                        showContent();
                    }

                    @Override
                    public void onFailedToReceiveAd(com.startapp.android.publish.adsCommon.Ad ad) {
                        showContent();
                    }
                });
            }
        }


        // Called last, after any ad reloads have started.
        super.onResume();
    }
}
