/*
 * Shows a scrollable list of videos for one category passed in the launching intent, fetched page
 * by page from a YouTube Data API playlist or search URL built from AppConfig templates. onCreate
 * builds the first URL into currentUrl and calls loadVideos, which issues a Volley GET. A
 * successful body goes to VideoFetchTask, which parses it off the main thread; its onPostExecute
 * then appends the page to the shared videos list and refreshes the adapter. onScroll builds the
 * next-page URL from nextPageToken and repeats the same path, and loadingMore holds back further
 * scroll-triggered requests until the page arrives. Failures on an empty list lead to a retry
 * screen or a retry dialog, and a quota error also asks a backend for a new API key that later
 * URLs pick up. Item clicks and a single-result listing both go through openVideo, which may show
 * an interstitial ad before starting a player screen.
 */
package com.dalvelin.abcsongsforkids.Activities;

import retrofit2.Callback;
import retrofit2.Call;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.dalvelin.abcsongsforkids.R;
import com.dalvelin.abcsongsforkids.Services.SongService;
import com.dalvelin.abcsongsforkids.adapters.VideoAdapter;
import com.dalvelin.abcsongsforkids.api.ApiService;
import com.dalvelin.abcsongsforkids.constants.AppConstants;
import com.dalvelin.abcsongsforkids.model.AdConfig;
import com.dalvelin.abcsongsforkids.model.ErrorInfo;
import com.dalvelin.abcsongsforkids.model.MediaItem;
import com.dalvelin.abcsongsforkids.model.Theme;
import com.dalvelin.abcsongsforkids.model.VideoItem;
import com.dalvelin.abcsongsforkids.model.VideoPage;
import com.dalvelin.abcsongsforkids.utilities.AdLoader;
import com.dalvelin.abcsongsforkids.utilities.AdViewFactory;
import com.dalvelin.abcsongsforkids.utilities.ApiClientFactory;
import com.dalvelin.abcsongsforkids.utilities.AppConfig;
import com.dalvelin.abcsongsforkids.utilities.AppUtils;
import com.dalvelin.abcsongsforkids.utilities.FontUtils;
import com.dalvelin.abcsongsforkids.utilities.MediaUtils;
import com.dalvelin.abcsongsforkids.utilities.NetworkUtils;
import com.dalvelin.abcsongsforkids.utilities.ServiceUtils;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.startapp.android.publish.adsCommon.StartAppAd;


import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoListingActivity extends AppCompatActivity implements AbsListView.OnScrollListener, AdapterView.OnItemClickListener {

    private ListView videoList;
    /**
     * Kept as a string because it is only substituted into the URL templates; onCreate replaces it
     * with the category's own limit when one is set, and such categories are not paged further.
     */
    private String maxResults = "50";
    private String query;
    /**
     * URL of the latest request, reused by the retry dialog and the retry button; onScroll
     * overwrites it for each page, and refreshApiKey swaps the key inside it.
     */
    private String currentUrl;
    private RequestQueue requestQueue;
    /**
     * Videos shown so far, shared with the adapter; each parsed page is appended, and an index
     * here equals the list position minus one because of the header row.
     */
    private ArrayList<VideoItem> videos;
    /**
     * Token for the following page from the last parsed response; parseResponse stores an empty
     * string when the response has none, which stops paging in onScroll.
     */
    private String nextPageToken;
    private String prevPageToken;
    /**
     * True from the moment onScroll asks for a page until onPostExecute handles it, so repeated
     * scroll callbacks don't request the same page twice.
     */
    private boolean loadingMore = false;
    private LinearLayout noInternetLayout, bottomAdLayout;
    private Button retryButton;
    private TextView retryText;
    private FirebaseAnalytics analytics;
    private String extraText = "";
    private boolean firstLoadDone = false;
    /**
     * Created in onCreate, or again on retry, only when the interstitial type is 1; onResume loads
     * it and openVideo shows it.
     */
    private InterstitialAd interstitialAd = null;
    /**
     * Where the screen was opened from, read from the "source" extra; -1 when absent, and 100
     * makes up and back navigation open MainActivity.
     */
    private int sourceId = -1;
    /**
     * Either "playlist" or "search"; decides the URL template used for paging and where
     * parseResponse finds each video id.
     */
    private String listingType;
    /**
     * Cleared after the first successful response adds the banner and native ads, so later pages
     * don't add them again.
     */
    private boolean adsPending = true;
    private String playlistId;
    /**
     * Ad settings read from preferences; when null, no ads of any kind are created on this screen.
     */
    private AdConfig adsAccess;
    /**
     * Created in onCreate when the interstitial type is 2; openVideo uses it only when
     * interstitialAd is null.
     */
    private StartAppAd startAppAd = null;
    /**
     * Filled by parseErrorResponse and read right after it in the error listener; the same
     * instance is reused for every error.
     */
    private ErrorInfo errorInfo;
    ProgressDialog progressDialog;
    private ApiService apiService = null;
    private VideoAdapter videoAdapter;
    LinearLayout nativeAdLayout;
    private Theme themeConfig;
    private MediaItem category = null;
    private View headerView;
    private TextView titleView, descriptionView;
    private ProgressBar loaderProgressBar = null;
    private LinearLayout loaderLayout;


    /**
     * Sets up views, reads the category, builds the first request URL and, with a network
     * connection, creates the interstitial and starts the first load; without one it shows the
     * retry screen, whose button later sends the same currentUrl.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_video_listing);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        analytics = FirebaseAnalytics.getInstance(this);

        // The theme is stored as an object in shared preferences under "theme"; without one the
        // action bar keeps its default color.
        themeConfig = AppUtils.getObject(getApplicationContext(), AppConstants.prefsName, "theme", Theme.class);
        if (themeConfig != null)
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(themeConfig.getColor())));
        getSupportActionBar().setTitle(getApplicationContext().getResources().getString(R.string.app_name));
        errorInfo = new ErrorInfo();
        AppUtils.refreshAppState(VideoListingActivity.this);
        progressDialog = new ProgressDialog(this);
        AppUtils.refreshAppState(VideoListingActivity.this);
        Gson gson = new Gson();
        // The category arrives as JSON under the "CatgeroryObject" extra and is parsed with Gson;
        // the code below reads it without a null check, so the extra must be present.
        String categoryJson = getIntent().getStringExtra("CatgeroryObject");
        sourceId = getIntent().getIntExtra("source", -1);
        category = gson.fromJson(categoryJson, MediaItem.class);
        requestQueue = Volley.newRequestQueue(this);

        progressDialog.setMessage("Data is Loading");
        progressDialog.setCancelable(false);

        // The header holds the category title and description and sits at list position 0, which
        // is why onItemClick ignores that position and shifts the others by one.
        headerView = getLayoutInflater().inflate(R.layout.video_listing_item_view_header_layout, null);

        titleView = (TextView) headerView.findViewById(R.id.video_listing_title);
        descriptionView = (TextView) headerView.findViewById(R.id.video_listing_description);

        titleView.setTypeface(FontUtils.getTitleTypeface(this));
        descriptionView.setTypeface(FontUtils.getBodyTypeface(this));


        nativeAdLayout = (LinearLayout) findViewById(R.id.native_video_list_ad);

        bottomAdLayout = (LinearLayout) findViewById(R.id.video_bottom_linear_layout);

        videoList = (ListView) findViewById(R.id.videosLV);

        noInternetLayout = (LinearLayout) findViewById(R.id.vl_no_internet_layout);

        retryText = (TextView) findViewById(R.id.vl_retry_text);

        retryButton = (Button) findViewById(R.id.vl_retry_button);
        // The header is added before setAdapter, as older platform versions require for ListView
        // headers.
        videoList.addHeaderView(headerView);

        loaderLayout = (LinearLayout) findViewById(R.id.video_loader);
        loaderProgressBar = (ProgressBar) findViewById(R.id.video_loader_progress_bar);

        apiService = ApiClientFactory.getClient(getApplicationContext()).create(ApiService.class);
        // Hides the list and ad areas behind the progress dialog until the first response, or an
        // error, calls hideLoading.
        showLoading();

        adsAccess = AppUtils.getObject(getApplicationContext(), AppConstants.prefsName, "adsensaccess", AdConfig.class);

        titleView.setText(category.getTitle());
        if (category.getDescription() != null && !category.getDescription().isEmpty()) {
            descriptionView.setVisibility(View.VISIBLE);
            descriptionView.setText(category.getDescription());
        }
        else
        {
            descriptionView.setVisibility(View.GONE);
        }
        // A fixed result count also turns off paging in onScroll, so such a category shows at most
        // this many videos.
        if (category.hasMaxResults()) {
            maxResults = String.valueOf(category.getMaxResults());
        }

        if (category.isPlaylist()) {
            playlistId = category.getPlaylistId();
            // Each {name} placeholder in the template is filled by plain string replacement, so
            // the key and count land in the URL as given.
            currentUrl = AppConfig.playlistUrl.replace("{playlistId}", playlistId)
                    .replace("{Key}", AppConfig.apiKey)
                    .replace("{maxResults}", maxResults);
            listingType = "playlist";
        } else {
            listingType = "search";
            // Spaces become '+' for the query string; other characters are percent-encoded.
            query = Uri.encode(category.getKeyword(), " ").replaceAll(" ", "+");
            currentUrl = AppConfig.searchUrl
                    .replace("{query}", query)
                    .replace("{Key}", AppConfig.apiKey)
                    .replace("{maxResults}", maxResults);

        }

        // The list and the adapter share this ArrayList, so appending to videos and calling
        // notifyDataSetChanged updates the screen.
        videos = new ArrayList<VideoItem>();
        videoAdapter = new VideoAdapter(this, videos,category.getDescription(),category.getTitle());
        videoList.setAdapter(videoAdapter);


        videoList.setOnItemClickListener(this);
        videoList.setOnScrollListener(this);

        if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {

            if (adsAccess != null) {
                if (adsAccess.isInterstitialEnabled()) {


                    // Type 1 selects a Google Mobile Ads InterstitialAd and type 2 a StartApp ad;
                    // other values create neither, and openVideo then opens videos directly.
                    if (adsAccess.getInterstitialType() == 1)
                        interstitialAd = AdLoader.createInterstitialAd(getApplicationContext());
                    else if (adsAccess.getInterstitialType() == 2) {
                        startAppAd = AdLoader.createStartAppAd(getApplicationContext());
                    }
                }
            }

            loadVideos(currentUrl);

        } else {

            showNoInternet();
        }

    }


    // The request queue's worker threads end with the screen.
    @Override
    protected void onDestroy() {
        requestQueue.stop();
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflates the menu whose home and favorites items onOptionsItemSelected handles.
        getMenuInflater().inflate(R.menu.detail_activity_menu, menu);

        return super.onCreateOptionsMenu(menu);
    }


    /**
     * Parses a response body on a background thread in doInBackground and applies the result on
     * the main thread in onPostExecute, where the activity's list and views may be touched.
     */
    class VideoFetchTask extends AsyncTask<String, Void, ArrayList<VideoPage>> {

        /**
         * Turns one response body into a list holding exactly one VideoPage, with the next-page
         * token, the total count and the videos that have an id.
         */
        private ArrayList<VideoPage> parseResponse(String response) {

            Log.d("TAG", response);
            ArrayList<VideoPage> videoPages = new ArrayList<>();
            VideoPage videoPage = new VideoPage();
            ArrayList<VideoItem> videoItems = new ArrayList<VideoItem>();
            try {

                JSONObject jsonObject = new JSONObject(response);

                // optString returns "" when the key is missing, as on the last page, so
                // nextPageToken ends up empty rather than null.
                String nextToken = jsonObject.optString("nextPageToken");

                videoPage.setNextPageToken(nextToken);

                String totalResults = jsonObject.getJSONObject("pageInfo").optString("totalResults");

                videoPage.setTotalResults(totalResults);

                JSONArray items = jsonObject.optJSONArray("items");

                for (int i = 0; i < items.length(); i++) {

                    JSONObject videoObject = items.getJSONObject(i);

                    VideoItem video = new VideoItem();

                    JSONObject snippet = videoObject.getJSONObject("snippet");

                    String title = snippet.optString("title");

                    video.setTitle(title);

                    String desc = snippet.optString("description");

                    video.setDescription(desc);

                    video.setAvailable(true);

                    // Search results carry the id under id.videoId, while playlist items carry it
                    // under snippet.resourceId.videoId.
                    if (listingType.equalsIgnoreCase("search")) {

                        String videoId = videoObject.getJSONObject("id").optString("videoId");

                        video.setVideoId(videoId);

                    } else {

                        String videoId = snippet.getJSONObject("resourceId").optString("videoId");

                        video.setVideoId(videoId);
                    }


                    // Items without a videoId (optString gave "") are dropped, so a page may hold
                    // fewer videos than the response had items; for example 50 items with 3
                    // lacking an id yield 47 videos.
                    if (!video.getVideoId().isEmpty()) {
                        video.setViewType(101);
                        videoItems.add(video);
                    }

                    Log.d("Loop", String.valueOf(i) + " " + video.getTitle());

                }

            } catch (JSONException e) {

                // A malformed field ends the loop early; the videos parsed before it, and any
                // token already read, are still returned below.
                e.printStackTrace();
                Log.d("TAG", response);

            }


            Log.d("Loop", "Firstly ");
            videoPage.setVideos(videoItems);

            Log.d("Loop", "Videos  " + String.valueOf(videoPage.getVideos().size()));
            videoPages.add(videoPage);

            Log.d("Loop", "Videos List  " + String.valueOf(videoPages.size()));
            return videoPages;

        }


        /**
         * Marks the first load as done and redraws the list from the shared videos list.
         */
        private void refreshAdapter() {
            if (!firstLoadDone) {
                firstLoadDone = true;

            }
            videoAdapter.notifyDataSetChanged();
        }

        @Override
        protected ArrayList<VideoPage> doInBackground(String... responses) {
            // responses[0] is the body that loadVideos passed to execute.
            return parseResponse(responses[0]);
        }

        @Override
        protected void onPostExecute(ArrayList<VideoPage> videoPages) {
            // The token from this page replaces the previous one before the videos are appended,
            // so the next scroll asks for the page after this one.
            nextPageToken = videoPages.get(0).getNextPageToken();
            videos.addAll(videoPages.get(0).getVideos());
            if(videos.size() >0) {
                // When the whole list holds exactly one video after appending, the listing is
                // skipped: that video opens at once, an analytics event is logged and this screen
                // finishes.
                if (videos.size() == 1) {
                    if (progressDialog.isShowing()) {
                        hideLoading();
                    }
                    if (AppConfig.useFullPagePlayer) {
                        Intent intent = new Intent(VideoListingActivity.this, YouTubeFullPagePlayerActivity.class);
                        intent.putExtra("videoId", videos.get(0).getVideoId());
                        openVideo(intent);
                    } else {
                        Intent intent = new Intent(VideoListingActivity.this, YouTubePlayerWebviewActivity.class);
                        intent.putExtra("url", AppConfig.videoPlayerUrl.replace("{VideoID}", videos.get(0).getVideoId()));
                        openVideo(intent);
                    }
                    Bundle params = new Bundle();
                    params.putString("video_name", videos.get(0).getTitle().trim());
                    params.putString("video_id", videos.get(0).getVideoId());

                    // The event name is the video title itself, with the trimmed title and the id
                    // as parameters.
                    analytics.logEvent(videos.get(0).getTitle(), params);
                    finish();
                }
                else {

                    // Two or more videos: paging is released, both loaders are hidden and the list
                    // is redrawn.
                    loadingMore = false;
                    if (progressDialog.isShowing()) {
                        hideLoading();
                    }
                    hidePaginationLoader();
                    refreshAdapter();
                }
            }
            else
            {
                // An empty result still clears loadingMore and the loaders, leaving only the
                // header row on screen.
                loadingMore = false;
                if (progressDialog.isShowing()) {
                    hideLoading();
                }
                hidePaginationLoader();
                refreshAdapter();
            }

        }
    }


    /**
     * Queues a GET for url on the Volley queue, which calls the listeners on the main thread. A
     * success adds the ads once and hands the body to a new VideoFetchTask; an error is shown to
     * the user only while no videos are listed. Any exception while building or queuing the
     * request goes to AppUtils.reportError.
     */
    void loadVideos(String url) {

        try {
            StringRequest request = new StringRequest(Request.Method.GET,
                    url,
                    new Response.Listener<String>() {

                        @Override
                        public void onResponse(String responseString) {
                            Log.d("volley", responseString);
                            if (adsAccess !=null)
                            {
                                if (adsPending)
                                {
                                    // Banner type 1 adds an AdMob banner and type 2 a StartApp
                                    // banner to the bottom layout; a native ad needs type 1 and
                                    // its enabled flag.
                                    if (adsAccess.isBannerEnabled()) {
                                        if (adsAccess.getBannerType() == 1)
                                            bottomAdLayout.addView(AdViewFactory.createAdMobBanner(getApplicationContext()));
                                        else if (adsAccess.getBannerType() == 2)
                                            bottomAdLayout.addView(AdViewFactory.createStartAppBanner(getApplicationContext()));
                                    }
                                    if (adsAccess.getNativeType() == 1 && adsAccess.isNativeEnabled()) {
                                        nativeAdLayout.addView(AdViewFactory.createNativeAd(getApplicationContext()));
                                    }
                                    adsPending = false;

                                }
                            }
                            // A fresh task each time, since an AsyncTask instance can be executed
                            // only once.
                            new VideoFetchTask().execute(responseString);

                        }
                    },

                    new Response.ErrorListener() {

                        @Override
                        public void onErrorResponse(VolleyError error) {

                            // Also hides the pagination loader, so a failed page request leaves
                            // the current list visible with no error message.
                            hideLoading();

                            if(videos.isEmpty()) {
                                // An IOException cause means the network could not be reached, and
                                // no response at all (a timeout) gives no error body either, so
                                // the retry screen is shown instead of parsing one.
                                if (error.getCause() instanceof IOException || error.networkResponse == null) {
                                    showNoInternet();
                                } else {
                                    try {
                                        // Exceptions while reading the error body are caught below
                                        // and reported.
                                        String res = new String(error.networkResponse.data, "UTF-8");
                                        if (errorInfo != null) {

                                            parseErrorResponse(res);

                                            // Only a non-empty code of "403" is examined further;
                                            // any other status, or a code left empty, gets the
                                            // maintenance dialog.
                                            if (errorInfo.getCode() != null && !errorInfo.getCode().isEmpty()) {
                                                if (errorInfo.getCode().trim().equalsIgnoreCase("403")) {
                                                    // A 403 whose reason is not quotaExceeded gets the
                                                    // maintenance dialog.
                                                    if (errorInfo.getReason().trim().equalsIgnoreCase("quotaExceeded")) {

                                                        showErrorDialog("Please Retry Soon!");
                                                        // Requests a replacement key from the backend; the
                                                        // retry in the dialog reuses currentUrl, which then
                                                        // carries the new key.
                                                        refreshApiKey(errorInfo.getReason());

                                                    } else {
                                                        showErrorDialog("our system is under maintenance");
                                                    }
                                                } else {
                                                    showErrorDialog("our system is under maintenance");
                                                }
                                            } else {
                                                showErrorDialog("our system is under maintenance");
                                            }

                                        } else {
                                            showErrorDialog("our system is under maintenance");
                                        }
                                    } catch (Exception e) {
                                        // Failures while handling the error body are reported with
                                        // the app's credentials and package name instead of being
                                        // shown.
                                        AppUtils.reportError(getApplicationContext(), getApplicationContext().getResources().getString(R.string.username), getApplicationContext().getResources().getString(R.string.password), getApplicationContext().getPackageName(), e.getMessage() + " Exception On Response of youtube data LimitExceed in VideoLstingActivity ", String.valueOf(1));
                                    }
                                }
                            }

                        }
                    });

            requestQueue.add(request);

        } catch (Exception exception) {
            AppUtils.reportError(getApplicationContext(), getApplicationContext().getResources().getString(R.string.username), getApplicationContext().getResources().getString(R.string.password), getApplicationContext().getPackageName(), exception.getMessage() + " Exception On Response of youtube data in VideoLstingActivity ", String.valueOf(1));
        }
    }


    /**
     * Position 0 is the header and is ignored; position i maps to videos[i - 1], so tapping the
     * third row (i = 3) opens videos.get(2).
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

        if (i != 0) {
            int index = i - 1;

            // Each tap counts toward the shared ad counter that openVideo checks.
            AppUtils.adCounter++;

            Bundle params = new Bundle();

            params.putString("video_name", videos.get(index).getTitle().trim());
            params.putString("video_id", videos.get(index).getVideoId());
            analytics.logEvent(videos.get(index).getTitle(), params);
            try {

                // If the background song service is running, a playing PlayerHolder player is
                // paused first so its audio does not overlap the video.
                if (ServiceUtils.isServiceRunning(SongService.class.getName(), VideoListingActivity.this)) {
                    if (PlayerHolder.getPlayer() != null) {

                        if (PlayerHolder.getPlayer().isPlaying()) {
                            PlayerHolder.getPlayer().pause();
                            MediaUtils.onPlayerPaused(VideoListingActivity.this);
                        }
                    }
                }

                // AppConfig.useFullPagePlayer chooses between passing the bare video id to the
                // full-page player and passing a URL built from videoPlayerUrl to the web view
                // player.
                if (AppConfig.useFullPagePlayer) {
                    Intent intent = new Intent(this, YouTubeFullPagePlayerActivity.class);
                    intent.putExtra("videoId", videos.get(index).getVideoId());
                    openVideo(intent);
                } else {
                    Intent intent = new Intent(this, YouTubePlayerWebviewActivity.class);
                    intent.putExtra("url", AppConfig.videoPlayerUrl.replace("{VideoID}", videos.get(index).getVideoId()));
                    openVideo(intent);
                }
            } catch (Exception exception) {
                // The error report uses the tapped video's id as its last argument.
                AppUtils.reportError(getApplicationContext(), getApplicationContext().getResources().getString(R.string.username), getApplicationContext().getResources().getString(R.string.password), getApplicationContext().getPackageName(), exception.getMessage() + " Exception On Click Listner of video item in VideoLstingActivity VideoID " ,videos.get(index).getVideoId() );
            }
        }
    }


    /**
     * Pages only categories without a fixed result count, one request at a time. A request starts
     * once the first visible position comes within 8 of totalItemCount, which includes the header;
     * with 50 videos plus the header (51 items) it fires when firstVisibleItem reaches 43.
     */
    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {



        if (!category.hasMaxResults()) {
            if (!loadingMore) {
                if (prevPageToken != null) {
                    if (firstVisibleItem >= totalItemCount - 8) {
                        currentUrl = AppConfig.searchUrl.replace("{query}", query)
                                .replace("{Key}", AppConfig.apiKey)
                                .replace("{maxResults}", maxResults) + "&pageToken=" + nextPageToken;
                        loadingMore = true;
                        showPaginationLoader();
                        loadVideos(currentUrl);

                    }
                } else {
                    // An empty token means the last parsed page had no next page, so paging stops
                    // there.
                    if (nextPageToken != null && !nextPageToken.equals("")) {
                        if (firstVisibleItem >= totalItemCount - 8) {

                            // The URL is rebuilt from the template rather than taken from
                            // currentUrl, so it carries the current AppConfig.apiKey and a single
                            // pageToken parameter.
                            if (listingType.equalsIgnoreCase("playlist")) {
                                currentUrl = AppConfig.playlistUrl
                                        .replace("{playlistId}", playlistId)
                                        .replace("{Key}", AppConfig.apiKey)
                                        .replace("{maxResults}", maxResults) + "&pageToken=" + nextPageToken;
                            } else {
                                currentUrl = AppConfig.searchUrl
                                        .replace("{query}", query)
                                        .replace("{Key}", AppConfig.apiKey)
                                        .replace("{maxResults}", maxResults) + "&pageToken=" + nextPageToken;
                            }
                            // Set before the request so the many onScroll calls that follow don't
                            // start another one; onPostExecute clears it.
                            loadingMore = true;

                            showPaginationLoader();
                            loadVideos(currentUrl);

                        }
                    }
                }
            }
        }

    }

    /**
     * Starts the player intent, possibly after an interstitial. At the interval a loaded
     * InterstitialAd is shown first, or else a ready StartApp ad, and the intent starts only when
     * the ad closes, is hidden or fails to display. With no ready ad, or any other counter value,
     * the intent starts at once.
     */
    void openVideo(final Intent intent) {

        // Ads are shown only when the shared click counter exactly equals adClickInterval; it is then
        // reset to 0. If the counter ever passes the value, no ad is shown again.
        if(AppUtils.adCounter == AppConstants.adClickInterval) {
            AppUtils.adCounter = 0;
            // The StartApp branch is reached only when interstitialAd is null, not when it exists
            // but has not loaded.
            if(interstitialAd != null) {
                if (interstitialAd.isLoaded()) {
                    interstitialAd.show();
                    interstitialAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdClosed() {
                            startActivity(intent);
                        }
                    });
                }
                else
                {
                    startActivity(intent);
                }
            }
            else
            {

                if(startAppAd != null) {
                    if (startAppAd.isReady()) {
                        // When StartApp ads are hidden, the video starts without the ad.
                        if (!AppConstants.skipStartAppAd) {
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

                                // If StartApp cannot show the ad, the video still opens here.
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
                }
                else
                {
                    startActivity(intent);

                }
            }
        }
        else
        {
            startActivity(intent);
        }
    }

    /**
     * Required by OnScrollListener; paging is driven from onScroll alone.
     */
    @Override
    public void onScrollStateChanged(AbsListView absListView, int i) {

    }

    /**
     * Reads error.code and the first errors[].reason into errorInfo; for example
     * {"error":{"code":403,"errors":[{"reason":"quotaExceeded"}]}} sets code "403" and reason
     * "quotaExceeded". On a JSONException, fields not yet reached keep their earlier values.
     */
    void parseErrorResponse(String responseString) {
        try {
            JSONObject jsonObject = new JSONObject(responseString);
            errorInfo.setCode(String.valueOf(jsonObject.getJSONObject("error").getInt("code")));
            errorInfo.setReason(jsonObject.getJSONObject("error").getJSONArray("errors").getJSONObject(0).getString("reason"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Asks a backend through Retrofit for a replacement key, sending the app's credentials, the
     * current key and the failure reason; the call runs asynchronously and its callbacks run on
     * the main thread.
     */
    void refreshApiKey(String reason) {



        apiService.requestApiKey(
                getApplicationContext().getResources().getString(R.string.username),
                getApplicationContext().getResources().getString(R.string.password),
                AppConfig.apiKey,
                reason).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, retrofit2.Response<String> response) {
                // An error status has no body, and the old key stays.
                if (response.body() == null) {
                    return;
                }
                // The old key is replaced in currentUrl before AppConfig.apiKey is overwritten; in
                // the other order the replace would search for the new key and leave the URL
                // unchanged. AppConfig.apiKey is static, so URLs built afterward, as in onScroll,
                // use the new key.
                currentUrl = currentUrl.replace(AppConfig.apiKey, response.body());
                AppConfig.apiKey = response.body();

            }

            // On a failed call nothing changes and requests keep using the old key.
            @Override
            public void onFailure(Call<String> call, Throwable t) {

            }
        });
    }

    /**
     * Shows a non-cancelable dialog with the message; Retry brings back the loading state and
     * resends currentUrl, and Cancel closes the screen. The progress dialog is dismissed first so
     * it does not sit over the alert.
     */
    public void showErrorDialog(String message) {

        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(VideoListingActivity.this);

        builder.setMessage(message);
        builder.setCancelable(false);
        builder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                showLoading();

                // currentUrl may by now carry a key updated by refreshApiKey, if that call has
                // returned.
                loadVideos(currentUrl);

            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });

        AlertDialog alert = builder.create();

        alert.show();


    }

    /**
     * Up navigation and both menu items close this screen; with source 100, up opens MainActivity
     * first. Every path still falls through to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            if (sourceId != -1) {
                if (sourceId == 100) {
                    startActivity(new Intent(this, MainActivity.class));
                    finish();
                } else {
                    finish();
                }
            } else {
                finish();
            }

        }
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
    public void onBackPressed() {
        // Mirrors up navigation: when opened with source 100, back starts MainActivity and
        // finishes this screen instead of returning to the previous one.
        if (sourceId != -1) {
            if (sourceId == 100) {
                startActivity(new Intent(this, MainActivity.class));
                finish();
            } else {
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onResume() {
        // Redraws the list on return, then starts loading any interstitial that is neither loading
        // nor loaded, keeping the loading state up until it loads or fails.
        super.onResume();
        analytics.setCurrentScreen(this, "Video Listing", "ACtivity");
        if (videos.size() > 0)
            videoAdapter.notifyDataSetChanged();
        // Reload ads if required.
        if(interstitialAd != null) {
            if(!interstitialAd.isLoading()) {

                if(!interstitialAd.isLoaded()) {

                    showLoading();

                    interstitialAd.loadAd(AdLoader.buildAdRequest());
                    Log.d("ADTAG", "Video List OnResume Load Ad " + AppUtils.adCounter);

                    // This listener replaces any set earlier; openVideo sets its own when it shows
                    // the ad.
                    interstitialAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdLoaded() {
                            hideLoading();

                        }

                        @Override
                        public void onAdFailedToLoad(int i) {
                            // Code to be executed when an ad request fails.
                            hideLoading();

                        }
                    });

                }
                else
                {
                    Log.d("ADTAG", "Video List OnResume Loaded Ad " + AppUtils.adCounter);

                }

            }
            else
            {
                Log.d("ADTAG", "Video List  OnResume Loading Ad " + AppUtils.adCounter);

            }
        }

        if(startAppAd != null) {
            // A StartApp ad that is not ready is loaded in automatic mode, again behind the
            // loading state until it arrives or fails.
            if(!startAppAd.isReady()) {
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

    }

    /**
     * Shows the blocking progress dialog and hides the list and both ad areas; hideLoading
     * reverses all of this.
     */
    public void showLoading() {
        progressDialog.show();
        nativeAdLayout.setVisibility(View.GONE);
        videoList.setVisibility(View.GONE);
        bottomAdLayout.setVisibility(View.GONE);
    }


    /**
     * Also hides the pagination loader, so one call clears both kinds of loading indicator.
     */
    public void hideLoading() {

        progressDialog.dismiss();
        nativeAdLayout.setVisibility(View.VISIBLE);
        videoList.setVisibility(View.VISIBLE);
        bottomAdLayout.setVisibility(View.VISIBLE);
        hidePaginationLoader();

    }


    /**
     * Replaces the list with the no-internet message, whose links become tappable through
     * LinkMovementMethod. The retry button does nothing while still offline; once online it
     * recreates a type 1 interstitial, hides this message and reloads currentUrl.
     */
    void showNoInternet() {
        progressDialog.dismiss();

        noInternetLayout.setVisibility(View.VISIBLE);

        retryText.setText(AppUtils.getNoInternetMessage(getApplicationContext()));

        retryText.setMovementMethod(LinkMovementMethod.getInstance());

        videoList.setVisibility(View.GONE);

        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
                    showLoading();

                    if (adsAccess != null) {

                        if (adsAccess.isInterstitialEnabled()) {

                            if (adsAccess.getInterstitialType() == 1)
                                interstitialAd = AdLoader.createInterstitialAd(getApplicationContext());
                        }
                    }
                    noInternetLayout.setVisibility(View.GONE);
                    loadVideos(currentUrl);

                }
            }
        });

    }
    /**
     * Shows the small loader used while a further page loads, separate from the full-screen
     * progress dialog.
     */
    void showPaginationLoader()
    {
        loaderProgressBar.setVisibility(View.VISIBLE);
        loaderLayout.setVisibility(View.VISIBLE);
    }
    /**
     * Called from onPostExecute and from hideLoading once a page request ends.
     */
    void hidePaginationLoader()
    {
        loaderProgressBar.setVisibility(View.GONE);
        loaderLayout.setVisibility(View.GONE);
    }

}
