/*
 * Lists DailyMotion search results for a category and opens the player for a tapped video.
 * onCreate applies the saved theme and builds the search URL from the category's keyword and
 * result limit. It then binds the shared videos list to the adapter and either calls loadVideos or
 * shows the offline panel. loadVideos fetches the page with Volley, refills videos in place and
 * notifies the adapter. A failed fetch or parse opens a dialog whose Retry calls loadVideos again
 * and whose Cancel closes the screen. Back and the up arrow both go through leave.
 */
package com.dalvelin.abcsongsforkids.Activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.method.LinkMovementMethod;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.dalvelin.abcsongsforkids.R;
import com.dalvelin.abcsongsforkids.adapters.VideoAdapter;
import com.dalvelin.abcsongsforkids.constants.AppConstants;
import com.dalvelin.abcsongsforkids.model.MediaItem;
import com.dalvelin.abcsongsforkids.model.Theme;
import com.dalvelin.abcsongsforkids.model.VideoItem;
import com.dalvelin.abcsongsforkids.utilities.AppConfig;
import com.dalvelin.abcsongsforkids.utilities.AppUtils;
import com.dalvelin.abcsongsforkids.utilities.NetworkUtils;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

// DailyMotion search listing of a non-playlist video category ("CatgeroryObject"); a tap plays the video.
public class DailyMotionMainActiviy extends AppCompatActivity {

    private ListView videoList;
    private LinearLayout noInternetLayout;
    private TextView retryText;
    private Button retryButton;
    private ProgressDialog progressDialog;
    private RequestQueue requestQueue;
    /**
     * The adapter and the click listener hold this same list instance, so loadVideos clears and
     * refills it rather than replacing it.
     */
    private ArrayList<VideoItem> videos = new ArrayList<>();
    private VideoAdapter videoAdapter;
    private FirebaseAnalytics analytics;
    /**
     * Built once in onCreate; every retry from the offline panel or the error dialog requests this
     * same URL.
     */
    private String url;
    /**
     * Stays -1 when the "source" extra is missing; only the value 100 changes what leave does.
     */
    private int source = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_daily_motion_main);
        AppUtils.refreshAppState(this);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // A null theme keeps the default bar colour; Color.parseColor throws on a colour string it
        // cannot parse.
        Theme theme = AppUtils.getObject(getApplicationContext(), AppConstants.prefsName, "theme", Theme.class);
        if (theme != null) {
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(theme.getColor())));
        }
        getSupportActionBar().setTitle(getApplicationContext().getResources().getString(R.string.app_name));
        analytics = FirebaseAnalytics.getInstance(this);

        videoList = (ListView) findViewById(R.id.dailyMotionLV);
        noInternetLayout = (LinearLayout) findViewById(R.id.dm_no_internet_layout);
        retryText = (TextView) findViewById(R.id.dm_retry_text);
        retryButton = (Button) findViewById(R.id.dm_retry_button);
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Data is Loading");
        // Not cancelable, so it stays up until one of the two Volley callbacks dismisses it.
        progressDialog.setCancelable(false);
        requestQueue = Volley.newRequestQueue(this);

        // The category arrives as a JSON string under the "CatgeroryObject" extra and is decoded
        // with Gson into a MediaItem.
        MediaItem category = new Gson().fromJson(getIntent().getStringExtra("CatgeroryObject"), MediaItem.class);
        source = getIntent().getIntExtra("source", -1);
        // Falls back to "50" results when the category sets no limit.
        String maxResults = category.hasMaxResults() ? String.valueOf(category.getMaxResults()) : "50";
        // Uri.encode is told to leave spaces alone, and the spaces are then turned into "+", so
        // the keyword "abc songs & more" becomes "abc+songs+%26+more" in the query.
        url = AppConfig.dailyMotionSearchUrl
                .replace("{query}", Uri.encode(category.getKeyword(), " ").replaceAll(" ", "+"))
                .replace("{maxResults}", maxResults);

        // The adapter also receives the category's description and title along with the shared
        // list.
        videoAdapter = new VideoAdapter(this, videos, category.getDescription(), category.getTitle());
        videoList.setAdapter(videoAdapter);
        videoList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent(DailyMotionMainActiviy.this, DailyMotionPlayerPage.class);
                // Only the video id is passed; DailyMotionPlayerPage builds the embed URL from it.
                intent.putExtra("videoId", videos.get(i).getVideoId());
                startActivity(intent);
            }
        });

        // Connectivity is checked before the first request; when offline, no request is made until
        // the retry button finds a network.
        if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
            loadVideos();
        } else {
            showNoInternet();
        }
    }

    void loadVideos() {
        // Shown before the request is queued; the success and error callbacks each dismiss it.
        progressDialog.show();
        requestQueue.add(new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                try {
                    // The response must be an object with a "list" array; a non-JSON body or a
                    // missing key throws JSONException and leads to the error dialog.
                    JSONArray list = new JSONObject(response).getJSONArray("list");
                    // Cleared only after "list" has been read, so a response that fails at that
                    // point leaves the old rows; repeated loads never stack duplicates.
                    videos.clear();
                    for (int i = 0; i < list.length(); i++) {
                        JSONObject object = list.getJSONObject(i);
                        VideoItem video = new VideoItem();
                        // optString yields an empty string for a missing field, so a result
                        // without an id is still added, with an empty id.
                        video.setVideoId(object.optString("id"));
                        video.setTitle(object.optString("title"));
                        video.setDescription(object.optString("description"));
                        video.setAvailable(true);
                        video.setThumbnail(object.optString("thumbnail_url"));
                        video.setYouTube(false);
                        videos.add(video);
                    }
                    // A single refresh after the whole loop, instead of one per row.
                    videoAdapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    // A parse failure shows the same dialog as a network failure, so Retry covers
                    // both.
                    showErrorDialog("Our Server is under Maintaince");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                showErrorDialog("Our Server is under Maintaince");
            }
        }));
    }

    /**
     * Swaps the list for the offline panel; LinkMovementMethod lets any links in the no-internet
     * message respond to taps.
     */
    void showNoInternet() {
        noInternetLayout.setVisibility(View.VISIBLE);
        videoList.setVisibility(View.GONE);
        retryText.setText(AppUtils.getNoInternetMessage(getApplicationContext()));
        retryText.setMovementMethod(LinkMovementMethod.getInstance());
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While still offline, a tap does nothing and the panel stays.
                if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
                    noInternetLayout.setVisibility(View.GONE);
                    videoList.setVisibility(View.VISIBLE);
                    loadVideos();
                }
            }
        });
    }

    /**
     * The dialog cannot be dismissed without a choice: Retry calls loadVideos with the same URL
     * and shows the progress dialog again, and Cancel finishes the screen.
     */
    void showErrorDialog(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message);
        builder.setCancelable(false);
        builder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                loadVideos();
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        builder.create().show();
    }

    // Opened from a notification (source 100): leaving goes to the main screen.
    void leave() {
        // For a notification launch, MainActivity is started before this screen finishes, so
        // leaving lands on the main screen instead of closing the app.
        if (source == 100) {
            startActivity(new Intent(this, MainActivity.class));
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        leave();
    }

    // The request queue's worker threads end with the screen.
    @Override
    protected void onDestroy() {
        requestQueue.stop();
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates the same detail menu as LikeDetailActivity, with the home and favourites
        // actions.
        getMenuInflater().inflate(R.menu.detail_activity_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The up arrow behaves exactly like Back, including the notification case.
        if (id == android.R.id.home) {
            leave();
            return true;
        }
        // The home and favourites actions finish this screen after opening their target, and still
        // fall through to the superclass for the return value.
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
        // Runs on every resume, so analytics records the screen each time the user returns to it.
        analytics.setCurrentScreen(this, "DailyMotion Listing", "Activity");
    }
}
