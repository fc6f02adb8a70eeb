/*
 * Lists the audio tracks of one category fetched from SoundCloud, either a playlist or a keyword
 * search, and shows them in a RecyclerView. onCreate reads the category from the launching intent
 * and builds requestUrl once. It then picks loadPlaylist or loadTracks through isPlaylist and
 * repeats that choice on every retry. Both loaders turn tracks into AudioItem rows, attach the
 * adapter and add the banner and native ad views on the first answer. They send an IOException to
 * the no-internet layout and any other failure to a maintenance dialog. The loading flag and the
 * visibility helpers share one overlay between the track fetch and interstitial ad loading in
 * onResume.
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
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.DefaultItemAnimator;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvelin.abcsongsforkids.R;
import com.dalvelin.abcsongsforkids.model.AudioItem;
import com.dalvelin.abcsongsforkids.model.PlaylistResponse;
import com.dalvelin.abcsongsforkids.model.Track;
import com.dalvelin.abcsongsforkids.model.Theme;
import com.dalvelin.abcsongsforkids.utilities.AppConfig;
import com.dalvelin.abcsongsforkids.utilities.AppUtils;
import com.dalvelin.abcsongsforkids.utilities.AdViewFactory;
import com.dalvelin.abcsongsforkids.utilities.ApiClientFactory;
import com.dalvelin.abcsongsforkids.utilities.AdLoader;
import com.dalvelin.abcsongsforkids.utilities.NetworkUtils;
import com.dalvelin.abcsongsforkids.model.AdConfig;
import com.dalvelin.abcsongsforkids.model.MediaItem;
import com.dalvelin.abcsongsforkids.api.ApiService;
import com.dalvelin.abcsongsforkids.adapters.AudioListAdapter;
import com.dalvelin.abcsongsforkids.constants.AppConstants;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;
import com.google.gson.Gson;
import com.startapp.android.publish.adsCommon.StartAppAd;


import java.io.IOException;
import java.util.ArrayList;

public class SoundCloudAudioListingActivity extends AppCompatActivity {

    private ApiService apiService;

    /**
     * Built once in onCreate from a URL template and reused unchanged by both retry paths.
     */
    private String requestUrl = "";

    private String keyword = "";

    /**
     * Kept as text because it is substituted into a URL template; a category with a positive limit
     * overrides this default of 50.
     */
    private String maxResults = "50";

    private String playlistId = "";

    /**
     * Replaced by the body of each answer, not merged with earlier results.
     */
    private ArrayList<Track> tracks;

    private RecyclerView recyclerView;

    /**
     * Rows handed to the adapter: two empty AudioItem entries followed by one entry per track, so
     * the first track sits at position 2.
     */
    private ArrayList<AudioItem> listItems;

    private AudioListAdapter adapter;

    private MediaItem category;

    private Theme theme;

    private LinearLayout bottomLayout;

    private LinearLayout nativeAdLayout;

    private StartAppAd startAppAd = null;

    /**
     * onCreate sets at most one of interstitialAd and startAppAd, chosen by the configured
     * interstitial type; both stay null when interstitials are off.
     */
    private InterstitialAd interstitialAd = null;

    /**
     * Chosen in onCreate from the category and read by the retry button and the maintenance dialog
     * to repeat the same kind of request.
     */
    private boolean isPlaylist = false;

    private LinearLayout noInternetLayout;

    private TextView retryText;

    private Button retryButton;

    private AdConfig adConfig;

    /**
     * Cleared after the first answer that arrives with an ad configuration, so banner and native
     * ad views are added to their layouts only once across retries.
     */
    private boolean isFirstLoad = true;

    private ProgressDialog progressDialog;

    // True while tracks are being fetched; their own callbacks then end the loading state.
    private boolean loading = false;

    /**
     * Read from the launching intent's source extra, -1 when absent; the value 100 makes back and
     * up navigation start MainActivity instead of only closing this screen.
     */
    private int sourceType;

    /**
     * Starts an asynchronous fetch of a track list from url and sets loading first, so hideLoading
     * calls made meanwhile by ad callbacks leave the overlay up. Retrofit on Android delivers the
     * callbacks on the main thread, which is why they touch views directly.
     */
    void loadTracks(String url) {
        Call<ArrayList<Track>> call = apiService.getTracks(url);
        loading = true;
        call.enqueue(new Callback<ArrayList<Track>>() {
            @Override
            public void onResponse(Call<ArrayList<Track>> call, Response<ArrayList<Track>> response) {
                // A null body, as for an error status, yields no rows but still reaches the ad
                // setup below, and the overlay is hidden.
                tracks = response.body();
                // loading must be cleared before hideLoading, otherwise hideLoading returns at
                // once and the progress dialog stays up.
                loading = false;
                hideLoading();
                if (tracks != null && tracks.size() > 0) {
                    listItems.add(new AudioItem());
                    listItems.add(new AudioItem());
                    for (Track t : tracks) {
                        // The client id is appended as the only query parameter, so this assumes
                        // the stream URL carries no query string of its own.
                        String audioUrl = t.getStreamUrl() + "?client_id=" + AppConfig.soundCloudClientId;
                        String audioTitle = t.getTitle();
                        String audioImageUrl = t.getArtworkUrl();
                        int trackId = t.getId();
                        listItems.add(new AudioItem(trackId, audioTitle, audioImageUrl, true, audioUrl));
                    }
                    // A new adapter and layout manager are attached on every successful answer
                    // rather than an existing adapter being updated.
                    adapter = new AudioListAdapter(listItems, SoundCloudAudioListingActivity.this, SoundCloudAudioListingActivity.this, interstitialAd, startAppAd, category.getTitle(), category.getImage());
                    LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
                    recyclerView.setLayoutManager(layoutManager);
                    recyclerView.setItemAnimator(new DefaultItemAnimator());
                    recyclerView.setAdapter(adapter);
                }

                // Runs even when the answer held no tracks; isFirstLoad is cleared only inside
                // this block, so with no ad configuration it stays true.
                if (adConfig != null && isFirstLoad) {
                    if (adConfig.isBannerEnabled()) {
                        // Banner type 1 adds an AdMob banner and type 2 a StartApp banner; any
                        // other type adds nothing but still makes the bottom layout visible.
                        if (adConfig.getBannerType() == 1) {
                            bottomLayout.addView(AdViewFactory.createAdMobBanner(getApplicationContext()));
                        } else if (adConfig.getBannerType() == 2) {
                            bottomLayout.addView(AdViewFactory.createStartAppBanner(getApplicationContext()));
                        }
                        bottomLayout.setVisibility(View.VISIBLE);
                    }

                    if (adConfig.isNativeEnabled() && adConfig.getNativeType() == 1) {
                        nativeAdLayout.addView(AdViewFactory.createNativeAd(getApplicationContext()));
                    }
                    // The native layout is made visible whenever this block runs, even if no
                    // native view was added to it.
                    nativeAdLayout.setVisibility(View.VISIBLE);
                    isFirstLoad = false;
                }
            }

            @Override
            public void onFailure(Call<ArrayList<Track>> call, Throwable t) {
                loading = false;
                // Retrofit reports network problems as IOException, which leads to the retry
                // layout; anything else, such as an HttpException or a parsing error, opens the
                // maintenance dialog.
                if (t instanceof IOException) {
                    showRetryView();
                } else {
                    hideLoading();
                    showMaintenanceDialog();
                }
            }
        });
    }

    /**
     * Same flow as loadTracks for a playlist answer, whose tracks are read from PlaylistResponse;
     * here the overlay is hidden only after the rows and ads are in place.
     */
    void loadPlaylist(String url) {
        Call<PlaylistResponse> call = apiService.getPlaylist(url);
        loading = true;
        call.enqueue(new Callback<PlaylistResponse>() {
            @Override
            public void onResponse(Call<PlaylistResponse> call, Response<PlaylistResponse> response) {
                // An error status has no body: it is treated as a server problem.
                if (response.body() == null) {
                    // An HttpException is not an IOException, so an error status such as a 404
                    // ends in the maintenance dialog rather than the retry layout.
                    onFailure(call, new HttpException(response));
                    return;
                }
                loading = false;
                // A playlist body whose track list is null or empty adds no rows.
                tracks = response.body().getTracks();
                if (tracks != null && tracks.size() > 0) {
                    listItems.add(new AudioItem());
                    listItems.add(new AudioItem());
                    for (Track t : tracks) {
                        String audioUrl = t.getStreamUrl() + "?client_id=" + AppConfig.soundCloudClientId;
                        String audioTitle = t.getTitle();
                        String audioImageUrl = t.getArtworkUrl();
                        int trackId = t.getId();
                        listItems.add(new AudioItem(trackId, audioTitle, audioImageUrl, true, audioUrl));
                    }
                    adapter = new AudioListAdapter(listItems, SoundCloudAudioListingActivity.this, SoundCloudAudioListingActivity.this, interstitialAd, startAppAd, category.getTitle(), category.getImage());
                    LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
                    recyclerView.setLayoutManager(layoutManager);
                    recyclerView.setItemAnimator(new DefaultItemAnimator());
                    recyclerView.setAdapter(adapter);
                }

                if (adConfig != null && isFirstLoad) {
                    if (adConfig.isBannerEnabled()) {
                        if (adConfig.getBannerType() == 1) {
                            bottomLayout.addView(AdViewFactory.createAdMobBanner(getApplicationContext()));
                        } else if (adConfig.getBannerType() == 2) {
                            bottomLayout.addView(AdViewFactory.createStartAppBanner(getApplicationContext()));
                        }
                        bottomLayout.setVisibility(View.VISIBLE);
                    }

                    if (adConfig.isNativeEnabled() && adConfig.getNativeType() == 1) {
                        nativeAdLayout.addView(AdViewFactory.createNativeAd(getApplicationContext()));
                    }
                    nativeAdLayout.setVisibility(View.VISIBLE);
                    isFirstLoad = false;
                }

                // Called last, after loading was cleared above, so the overlay is removed once the
                // list is attached.
                hideLoading();
            }

            @Override
            public void onFailure(Call<PlaylistResponse> call, Throwable t) {
                loading = false;
                if (t instanceof IOException) {
                    showRetryView();
                } else {
                    hideLoading();
                    showMaintenanceDialog();
                }
            }
        });
    }

    /**
     * Dismisses the progress dialog and replaces the content with the no-internet layout, whose
     * message can hold links made clickable by LinkMovementMethod.
     */
    public void showRetryView() {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        showNoInternetLayout();
        retryText.setText(AppUtils.getNoInternetMessage(getApplicationContext()));
        retryText.setMovementMethod(LinkMovementMethod.getInstance());
        // Each call installs a fresh listener that replaces the previous one, so repeated failures
        // do not stack handlers.
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a connection a tap does nothing and the no-internet layout stays; with
                // one, the content views are restored and the same request is repeated through
                // isPlaylist and requestUrl, without reopening the progress dialog.
                if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
                    recyclerView.setVisibility(View.VISIBLE);
                    nativeAdLayout.setVisibility(View.VISIBLE);
                    bottomLayout.setVisibility(View.VISIBLE);
                    noInternetLayout.setVisibility(View.GONE);
                    if (isPlaylist) {
                        loadPlaylist(requestUrl);
                    } else {
                        loadTracks(requestUrl);
                    }
                }
            }
        });
    }

    /**
     * Shows a dialog that back presses and outside taps cannot dismiss, so the user must choose:
     * Retry repeats the last request without checking the network, and Cancel closes this screen.
     */
    public void showMaintenanceDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Our Server is under Maintaince");
        builder.setCancelable(false);
        builder.setPositiveButton("Retry",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        if (isPlaylist) {
                            loadPlaylist(requestUrl);
                        } else {
                            loadTracks(requestUrl);
                        }
                    }
                });

        builder.setNegativeButton("Cancel",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        finish();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * The isShowing check keeps this safe to call more than once. It undoes showLoading, but
     * leaves a shown no-internet layout to the retry button, and a running fetch to its callbacks.
     */
    void hideLoading() {
        if (loading) {
            return;
        }
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        if (noInternetLayout.getVisibility() == View.VISIBLE) {
            return;
        }
        recyclerView.setVisibility(View.VISIBLE);
        bottomLayout.setVisibility(View.VISIBLE);
        nativeAdLayout.setVisibility(View.VISIBLE);
        noInternetLayout.setVisibility(View.GONE);
    }

    /**
     * Shows the non-cancelable progress dialog and hides the list and ad layouts; the no-internet
     * layout is left as it is.
     */
    void showLoading() {
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
        recyclerView.setVisibility(View.GONE);
        bottomLayout.setVisibility(View.GONE);
        nativeAdLayout.setVisibility(View.GONE);
    }

    /**
     * Used by showRetryView; hideLoading then keeps the content hidden because it returns early
     * while this layout is visible.
     */
    void showNoInternetLayout() {
        recyclerView.setVisibility(View.GONE);
        nativeAdLayout.setVisibility(View.GONE);
        bottomLayout.setVisibility(View.GONE);
        noInternetLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onBackPressed() {
        // With source 100, back opens MainActivity and closes this screen; any other value,
        // including the -1 default, keeps the normal back behaviour.
        if (sourceType != -1 ){
            if (sourceType == 100){
                Intent i = new Intent(SoundCloudAudioListingActivity.this, MainActivity.class);
                startActivity(i);
                finish();
            }else {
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
        // The dialog and the views below must exist before showLoading runs, since it uses all of
        // them.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Data is Loading...");
        progressDialog.setCancelable(false);
        tracks = new ArrayList<>();
        listItems = new ArrayList<>();
        Gson gson = new Gson();
        String jsonInString = getIntent().getStringExtra("CatgeroryObject");
        sourceType = getIntent().getIntExtra("source", -1);
        // The category arrives as JSON in the CatgeroryObject extra and is used unconditionally
        // below, so the launching intent must carry it.
        category = gson.fromJson(jsonInString, MediaItem.class);
        recyclerView = (RecyclerView) findViewById(R.id.audioListingRecycleView);
        bottomLayout = (LinearLayout) findViewById(R.id.audio_bottom_linear_layout);
        nativeAdLayout = (LinearLayout) findViewById(R.id.audio_native_linear_layout);
        noInternetLayout = (LinearLayout) findViewById(R.id.audio_list_no_internet_layout);
        retryText = (TextView) findViewById(R.id.audio_list_retry_text);
        retryButton = (Button) findViewById(R.id.audio_list_retry_button);
        showLoading();
        AppUtils.refreshAppState(this);

        theme = AppUtils.getObject(getApplicationContext(), AppConstants.prefsName, "theme", Theme.class);

        // The stored theme color goes through Color.parseColor, which throws
        // IllegalArgumentException for a value it cannot parse.
        if (theme != null) {
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(theme.getColor())));
        }

        // Set Title Name
        getSupportActionBar().setTitle(getApplicationContext().getResources().getString(R.string.app_name));
        // Set Back Button
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        apiService = ApiClientFactory.getClient(getApplicationContext()).create(ApiService.class);

        // Ad settings are read from shared preferences under the adsensaccess key; when absent, no
        // interstitial, banner or native ad is created.
        adConfig = AppUtils.getObject(getApplicationContext(), AppConstants.prefsName, "adsensaccess", AdConfig.class);

        if (adConfig != null && adConfig.isInterstitialEnabled()) {
            if (adConfig.getInterstitialType() == 1) {
                interstitialAd = AdLoader.createInterstitialAd(getApplicationContext());
            } else if (adConfig.getInterstitialType() == 2) {
                startAppAd = AdLoader.createStartAppAd(getApplicationContext());
            }
        }

        // For example a category limit of 20 gives "20"; a limit of zero or below keeps the
        // default "50".
        if (category.getMaxResults() > 0){
            maxResults = category.getMaxResults()+"";
        }
        if (category.isPlaylist()) {
            playlistId = category.getPlaylistId();
            // Each placeholder is replaced textually, with the playlist id inserted as stored.
            requestUrl = AppConfig.playlistUrlTemplate.replace("{playlistId}", playlistId).replace("{clientId}", AppConfig.soundCloudClientId).replace("{maxResults}", maxResults);
            isPlaylist = true;
        } else {
            // Spaces become '+' for the query string, so "abc songs" becomes "abc+songs"; other
            // characters are percent-encoded.
            keyword = Uri.encode(category.getKeyword(), " ").replace(" ", "+");
            isPlaylist = false;
            // This template uses the lowercase {clientid} placeholder, unlike {clientId} in the
            // playlist template, so each template must spell it its own way.
            requestUrl = AppConfig.searchUrlTemplate.replace("{clientid}", AppConfig.soundCloudClientId).replace("{keyword}", keyword).replace("{maxResults}", maxResults);
        }

        // Without a connection no request is sent and the retry layout appears at once;
        // showRetryView also closes the overlay opened by showLoading.
        if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
            if (isPlaylist) {
                loadPlaylist(requestUrl);
            } else {
                loadTracks(requestUrl);
            }

        } else {
            showRetryView();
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

        if (id == android.R.id.home) {
            // Up navigation mirrors onBackPressed for source 100 but otherwise just finishes.
            if (sourceType != -1 ){
                if (sourceType == 100){
                    Intent i = new Intent(SoundCloudAudioListingActivity.this, MainActivity.class);
                    startActivity(i);
                    finish();
                }else {
                    finish();
                }
            } else {
                finish();
            }
        }
        // The home and favourites items open their screens through AppUtils with the application
        // context and close this one.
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
        // Starts an interstitial load when none is loaded or loading and covers the screen
        // meanwhile; the listener's hideLoading clears the overlay only if no track fetch is still
        // running.
        if (interstitialAd != null) {
            if (!interstitialAd.isLoading()) {
                if (!interstitialAd.isLoaded()) {
                    showLoading();
                    interstitialAd.loadAd(AdLoader.buildAdRequest());
                    Log.d("ADTAG", "Video List OnResume Load Ad " + AppUtils.adCounter);
                    // The listener is attached right after loadAd; both outcomes remove the
                    // overlay in the same way.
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
                } else {
                    Log.d("ADTAG", "Video List OnResume Loaded Ad " + AppUtils.adCounter);
                }
            } else {
                Log.d("ADTAG", "Video List  OnResume Loading Ad " + AppUtils.adCounter);
            }
        }
        if (startAppAd != null) {
            // When startAppAd.isReady() is false, the overlay stays up until either callback runs.
            if (!startAppAd.isReady()) {
                showLoading();
                startAppAd.loadAd(StartAppAd.AdMode.AUTOMATIC, new com.startapp.android.publish.adsCommon.adListeners.AdEventListener() {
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
        // super.onResume runs after the ad checks; Android requires it to be called before this
        // method returns.
        super.onResume();
    }
}
