/*
 * Shows the liked items of one type and opens whichever one is tapped. onCreate reads the type and
 * the list from the intent. It fills a grid for images, or a list for audio, PDF and video, each
 * with its own adapter. Wallpapers open in DetailWallpaperScreenActivity at the tapped index and
 * PDFs open in DetailPDFActivityTwo. Videos go through openVideo, which picks the player from
 * AppConfig.useFullPagePlayer and the item's YouTube flag.
 */
package com.dalvelin.abcsongsforkids.Activities;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;

import com.dalvelin.abcsongsforkids.R;
import com.dalvelin.abcsongsforkids.adapters.AudioLikesAdapter;
import com.dalvelin.abcsongsforkids.adapters.PdfLikesAdapter;
import com.dalvelin.abcsongsforkids.adapters.VideoLikesAdapter;
import com.dalvelin.abcsongsforkids.adapters.WallpaperLikesAdapter;
import com.dalvelin.abcsongsforkids.constants.AppConstants;
import com.dalvelin.abcsongsforkids.constants.Constants;
import com.dalvelin.abcsongsforkids.model.LikeItem;
import com.dalvelin.abcsongsforkids.model.Theme;
import com.dalvelin.abcsongsforkids.utilities.AppConfig;
import com.dalvelin.abcsongsforkids.utilities.AppUtils;

import java.util.ArrayList;

// All liked items of one "type" ("likelist"); taps open them as in LikesFragment.
public class LikeDetailActivity extends AppCompatActivity {

    /**
     * Never null after onCreate; the click listeners index it by the tapped position.
     */
    private ArrayList<LikeItem> likes;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_like_detail);
        AppUtils.refreshAppState(this);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Theme theme = AppUtils.getObject(getApplicationContext(), AppConstants.prefsName, "theme", Theme.class);
        if (theme != null) {
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(theme.getColor())));
        }
        getSupportActionBar().setTitle(getApplicationContext().getResources().getString(R.string.app_name));

        // A missing type defaults to VIDEO, and any type that is not IMAGE, AUDIO or PDF also
        // falls into the video branch.
        final int type = getIntent().getIntExtra("type", Constants.VIDEO);
        likes = getIntent().getParcelableArrayListExtra("likelist");
        if (likes == null) {
            // An empty list stands in for a missing extra, so the adapters and listeners never see
            // null.
            likes = new ArrayList<>();
        }

        if (type == Constants.IMAGE) {
            GridView grid = (GridView) findViewById(R.id.like_detail_grid);
            grid.setVisibility(View.VISIBLE);
            grid.setAdapter(new WallpaperLikesAdapter(likes, this, null));
            grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    Intent intent = new Intent(LikeDetailActivity.this, DetailWallpaperScreenActivity.class);
                    // The whole list goes along with the tapped index, so the pager can swipe
                    // through every liked wallpaper starting at the one tapped.
                    intent.putParcelableArrayListExtra("likelist", likes);
                    intent.putExtra("position", i);
                    startActivity(intent);
                }
            });
            // Returns early, so the list setup below runs only for non-image types.
            return;
        }

        ListView list = (ListView) findViewById(R.id.like_detail_list);
        list.setVisibility(View.VISIBLE);
        if (type == Constants.AUDIO) {
            // The audio rows play their song themselves.
            list.setAdapter(new AudioLikesAdapter(likes, this));
        } else if (type == Constants.PDF) {
            list.setAdapter(new PdfLikesAdapter(likes, this, null));
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    Intent intent = new Intent(LikeDetailActivity.this, DetailPDFActivityTwo.class);
                    // PDF likes keep their source name in the videoId field, and that value is
                    // passed on as "sourceName".
                    intent.putExtra("sourceName", likes.get(i).getVideoId());
                    startActivity(intent);
                }
            });
        } else {
            list.setAdapter(new VideoLikesAdapter(likes, this, null));
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    openVideo(likes.get(i));
                }
            });
        }
    }

    /**
     * In full-page mode, the YouTube flag chooses the player and only the id is passed; otherwise
     * the page URL is built from videoPlayerUrl with the id in place of {VideoID}.
     */
    void openVideo(LikeItem like) {
        Intent intent;
        if (AppConfig.useFullPagePlayer) {
            if (like.isYouTube()) {
                intent = new Intent(this, YouTubeFullPagePlayerActivity.class);
            } else {
                intent = new Intent(this, DailyMotionPlayerPage.class);
            }
            intent.putExtra("videoId", like.getVideoId());
        } else {
            intent = new Intent(this, YouTubePlayerWebviewActivity.class);
            intent.putExtra("url", AppConfig.videoPlayerUrl.replace("{VideoID}", like.getVideoId()));
        }
        startActivity(intent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates the same detail menu as the DailyMotion listing, with the home and favourites
        // actions.
        getMenuInflater().inflate(R.menu.detail_activity_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        if (id == R.id.action_menu_home) {
            // The home and favourites actions finish this screen after opening their target and
            // still fall through to the superclass.
            AppUtils.openHome(getApplicationContext());
            finish();
        }
        if (id == R.id.action_menu_fav_likes) {
            AppUtils.openFavorites(getApplicationContext());
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
