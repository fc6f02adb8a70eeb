package com.dalvelin.abcsongsforkids;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvelin.abcsongsforkids.Activities.DailyMotionMainActiviy;
import com.dalvelin.abcsongsforkids.Activities.DailyMotionPlayerPage;
import com.dalvelin.abcsongsforkids.Activities.FavAndLikesActivity;
import com.dalvelin.abcsongsforkids.Activities.FromNotificationActivity;
import com.dalvelin.abcsongsforkids.Activities.LoginActivity;
import com.dalvelin.abcsongsforkids.Activities.MainActivity;
import com.dalvelin.abcsongsforkids.Activities.NewsDetailActivity;
import com.dalvelin.abcsongsforkids.Activities.PlayerHolder;
import com.dalvelin.abcsongsforkids.Activities.SplashActivity;
import com.dalvelin.abcsongsforkids.Activities.VideoListingActivity;
import com.dalvelin.abcsongsforkids.Activities.YouTubeFullPagePlayerActivity;
import com.dalvelin.abcsongsforkids.Activities.YouTubePlayerWebviewActivity;
import com.dalvelin.abcsongsforkids.Services.SongService;
import com.dalvelin.abcsongsforkids.constants.AppConstants;
import com.dalvelin.abcsongsforkids.constants.Constants;
import com.dalvelin.abcsongsforkids.database.LikesStore;
import com.dalvelin.abcsongsforkids.model.NewsItem;
import com.dalvelin.abcsongsforkids.utilities.AppConfig;
import com.dalvelin.abcsongsforkids.utilities.AppUtils;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.Scanner;
import java.util.concurrent.Callable;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 6 and 10: YouTube and DailyMotion video lists and players, video likes, news detail. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1200dp-h1800dp")
public class VideoAndNewsTest extends AppTestBase {

    static final String PLAYLIST = "{\"id\":20,\"title\":\"ABC Videos\",\"type\":2,\"playlist\":true,\"playlistId\":\"PLabcSongs\"}";
    static final String SEARCH = "{\"id\":21,\"title\":\"ABC Search\",\"type\":2,\"keyword\":\"abc\"}";

    @Test
    public void homePlaylistListsVideosAndATapPlaysItPausingTheSong() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        String song = server.baseUrl() + "audio/twinkle.mp3";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(song), new ShadowMediaPlayer.MediaInfo(60000, 0));
        ServiceController<SongService> service = Robolectric.buildService(SongService.class,
                new Intent(app, SongService.class).putExtra("url", song)).create().startCommand(0, 1);
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, SongService.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
        try {
            waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    return PlayerHolder.getPlayer().isPlaying();
                }
            });
            MainActivity main = home();
            View tile = row(main, 0).getChildAt(0);
            assertEquals("ABC Videos", ((TextView) tile.findViewById(R.id.panel_item_title)).getText().toString());
            tile.performClick();
            VideoListingActivity list = launch(started(main));
            ListView rows = loaded(list, R.id.videosLV, 7);
            assertEquals("ABC Videos", ((TextView) list.findViewById(R.id.video_listing_title)).getText().toString());
            assertEquals("ABC Phonics", title(rows, 1));
            rows.performItemClick(rows.getChildAt(2), 2, 2);
            Activity player = launch(assertPlayer(nextStarted(list), YouTubeFullPagePlayerActivity.class, "yt02"));
            assertEquals("https://www.youtube.com/embed/yt02", shadowOf((WebView) player.findViewById(R.id.yt_player_webview)).getLastLoadedUrl());
            assertFalse(PlayerHolder.getPlayer().isPlaying());
            assertTrue(AppUtils.getBoolean(app, AppConstants.prefsName, "songPaused"));
        } finally {
            service.destroy();
        }
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void searchPagesWhenScrolledToItsEndAndStopsAtTheLastPage() throws Exception {
        // 60 more "abc" videos than the catalogue has, so the search has a second page of 50
        JsonObject catalogue = new Gson().fromJson(new String(Files.readAllBytes(Paths.get("stubs/server/catalogue.json")), "UTF-8"), JsonObject.class);
        for (int i = 1; i <= 60; i++) {
            JsonObject video = new JsonObject();
            video.addProperty("id", "ytx" + i);
            video.addProperty("title", "ABC Extra " + i);
            video.addProperty("description", "");
            video.addProperty("image", "yt01.png");
            catalogue.getAsJsonArray("youtube").add(video);
        }
        File file = File.createTempFile("catalogue", ".json");
        Files.write(file.toPath(), catalogue.toString().getBytes("UTF-8"));
        StubServer big = StubServer.start(0, file.getPath());
        pointAppConfigAt(big);
        try {
            VideoListingActivity list = launch(videoList(SEARCH));
            final ListView rows = loaded(list, R.id.videosLV, 50);
            rows.setSelection(rows.getCount() - 1);
            waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    return rows.getCount() == 73;
                }
            });
            assertEquals("ABC Extra 60", title(rows, 71));
            assertEquals(View.GONE, list.findViewById(R.id.video_loader).getVisibility());
            // the last page has no nextPageToken: scrolling to the end again asks for nothing
            rows.setSelection(rows.getCount() - 1);
            idle();
            assertEquals(View.GONE, list.findViewById(R.id.video_loader).getVisibility());
            assertEquals(73, rows.getCount());
        } finally {
            big.stop();
        }
    }

    @Test
    public void aCategoryOfOneVideoOpensTheWebPlayerStraightAway() throws Exception {
        AppConfig.useFullPagePlayer = false;
        try {
            final VideoListingActivity list = launch(videoList(PLAYLIST.replace("}", ",\"maxResults\":1}")));
            waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    return list.isFinishing();
                }
            });
            Intent play = nextStarted(list);
            assertEquals(YouTubePlayerWebviewActivity.class.getName(), play.getComponent().getClassName());
            assertEquals("https://www.youtube.com/embed/yt01", play.getStringExtra("url"));
        } finally {
            AppConfig.useFullPagePlayer = true;
        }
    }

    @Test
    public void keyErrorsShowTheirDialogsAndASpentKeyIsReplaced() throws Exception {
        final String spent = AppConfig.apiKey;
        AppConfig.apiKey = "AIzaUnknownKey";
        launch(videoList(PLAYLIST));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog);
            }
        });
        assertEquals("our system is under maintenance", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        AppConfig.apiKey = spent;
        post("stub/quota", "key=" + spent + "&remaining=0");
        try {
            VideoListingActivity list = launch(videoList(PLAYLIST));
            waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    return !AppConfig.apiKey.equals(spent) && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog);
                }
            });
            assertEquals("Please Retry Soon!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
            assertTrue(get("stub/keys").contains("{\"apiKey\":\"" + spent + "\",\"reason\":\"quotaExceeded\",\"newKey\":\"" + AppConfig.apiKey + "\"}"));
            // the dialog's Retry asks again with the new key
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            loaded(list, R.id.videosLV, 7);
        } finally {
            post("stub/quota", "key=" + spent + "&remaining=1000");
        }
    }

    @Test
    public void offlineVideoListsShowTheRetryBlockAndLoadOnceOnline() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo online = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        VideoListingActivity youTube = launch(videoList(PLAYLIST));
        DailyMotionMainActiviy dm = launch(dailyMotionList());
        assertEquals(View.VISIBLE, youTube.findViewById(R.id.vl_no_internet_layout).getVisibility());
        assertEquals(View.VISIBLE, dm.findViewById(R.id.dm_no_internet_layout).getVisibility());
        youTube.findViewById(R.id.vl_retry_button).performClick();
        idle();
        assertEquals(View.VISIBLE, youTube.findViewById(R.id.vl_no_internet_layout).getVisibility());
        shadowOf(connectivity).setActiveNetworkInfo(online);
        youTube.findViewById(R.id.vl_retry_button).performClick();
        dm.findViewById(R.id.dm_retry_button).performClick();
        loaded(youTube, R.id.videosLV, 7);
        loaded(dm, R.id.dailyMotionLV, 4);
    }

    @Test
    public void notificationOpensTheDailyMotionListAndATapPlaysThatVideo() throws Exception {
        final FromNotificationActivity notification = launch(new Intent(RuntimeEnvironment.getApplication(), FromNotificationActivity.class)
                .putExtra("CatgeroryObject", SEARCH));
        DailyMotionMainActiviy list = launch(started(notification));
        ListView rows = loaded(list, R.id.dailyMotionLV, 4);
        assertEquals("Learn the ABC", title(rows, 1));
        rows.performItemClick(rows.getChildAt(1), 1, 1);
        Activity player = launch(assertPlayer(nextStarted(list), DailyMotionPlayerPage.class, "x8abc02"));
        assertEquals("https://www.dailymotion.com/embed/video/x8abc02", shadowOf((WebView) player.findViewById(R.id.yt_player_webview)).getLastLoadedUrl());
        // opened from a notification: Back leads to the main screen
        list.onBackPressed();
        assertEquals(MainActivity.class.getName(), nextStarted(list).getComponent().getClassName());
    }

    @Test
    public void videoLikesNeedLoginAndReopenInTheirOwnPlayer() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        home();
        DailyMotionMainActiviy dm = launch(dailyMotionList());
        View dmLike = loaded(dm, R.id.dailyMotionLV, 4).getChildAt(0).findViewById(R.id.media_row_like);
        dmLike.performClick();
        Intent login = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        launch(login).findViewById(R.id.login_button).performClick();
        dmLike.performClick();
        loaded(launch(videoList(PLAYLIST)), R.id.videosLV, 7).getChildAt(1).findViewById(R.id.media_row_like).performClick();
        LikesStore store = new LikesStore(app);
        assertEquals(server.baseUrl() + "images/dm01.png", store.getAllLikes().get(0).getImage());
        // from the favourites screen each like reopens in its own player
        shadowOf(dm).clickMenuItem(R.id.action_menu_fav_likes);
        FavAndLikesActivity favourites = launch(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        idle();
        ListView likes = (ListView) favourites.findViewById(R.id.videoLikeListView);
        assertEquals(2, likes.getAdapter().getCount());
        likes.performItemClick(null, 0, 0);
        assertPlayer(nextStarted(favourites), DailyMotionPlayerPage.class, "x8abc01");
        likes.performItemClick(null, 1, 1);
        assertPlayer(nextStarted(favourites), YouTubeFullPagePlayerActivity.class, "yt01");
        // a second tap takes the like back
        dmLike.performClick();
        assertFalse(store.isLiked("x8abc01", Constants.VIDEO));
        store.close();
    }

    @Test
    public void homeNewsShowsItsDetailRelatedNewsAndGridThatOpenOn() throws Exception {
        MainActivity main = home();
        touch(row(main, 2), 0);
        final NewsDetailActivity detail = launch(nextStarted(main));
        final GridView grid = (GridView) detail.findViewById(R.id.news_detail_panel_Grid_view);
        final ImageView image = (ImageView) detail.findViewById(R.id.news_detail_image);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // the served 64x64 picture has replaced the 96x64 placeholder
                Drawable shown = image.getDrawable();
                return grid.getAdapter() != null && grid.getChildCount() == 2 && shown instanceof BitmapDrawable
                        && ((BitmapDrawable) shown).getBitmap().getWidth() == ((BitmapDrawable) shown).getBitmap().getHeight();
            }
        });
        assertEquals("New songs every week", ((TextView) detail.findViewById(R.id.detail_news_title)).getText().toString());
        TextView text = (TextView) ((ViewGroup) detail.findViewById(R.id.flow_news_text_view)).getChildAt(0);
        assertEquals("We add new songs every week.", text.getText().toString().trim());
        RecyclerView related = (RecyclerView) detail.findViewById(R.id.news_detail_panel_RV);
        assertEquals("Alphabet videos", ((TextView) related.getChildAt(0).findViewById(R.id.news_item_title)).getText().toString());
        assertEquals(3, related.getAdapter().getItemCount());
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        Intent link = nextStarted(detail);
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://www.example.com/contact", link.getDataString());
        touch(related, 1);
        Intent other = nextStarted(detail);
        assertTrue(detail.isFinishing());
        assertEquals(3, ((NewsItem) other.getSerializableExtra("news")).getId());
        NewsDetailActivity second = launch(other);
        assertEquals("Colouring sheets", ((TextView) second.findViewById(R.id.detail_news_title)).getText().toString());
    }

    @Test
    public void offlineNewsKeepsTheArticleAndHidesThePanels() throws Exception {
        MainActivity main = home();
        shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        touch(row(main, 2), 1);
        NewsDetailActivity detail = launch(nextStarted(main));
        idle();
        assertEquals("Alphabet videos", ((TextView) detail.findViewById(R.id.detail_news_title)).getText().toString());
        assertEquals(View.GONE, detail.findViewById(R.id.news_detail_complete_panel).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.news_detail_complete_panel_grid).getVisibility());
    }

    // ---- helpers ----

    static Intent videoList(String category) {
        return new Intent(RuntimeEnvironment.getApplication(), VideoListingActivity.class).putExtra("CatgeroryObject", category);
    }

    static Intent dailyMotionList() {
        return new Intent(RuntimeEnvironment.getApplication(), DailyMotionMainActiviy.class).putExtra("CatgeroryObject", SEARCH);
    }

    /** Waits until the activity starts another one, and returns that intent. */
    static Intent started(final Activity activity) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(activity).peekNextStartedActivity() != null;
            }
        });
        return nextStarted(activity);
    }

    /** Waits until the list shows this many videos (a YouTube list has its title row first). */
    static ListView loaded(Activity activity, int listId, final int videos) throws Exception {
        final ListView list = (ListView) activity.findViewById(listId);
        final int header = list.getHeaderViewsCount();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getVisibility() == View.VISIBLE && list.getCount() == videos + header && list.getChildCount() > 1;
            }
        });
        return list;
    }

    static Intent assertPlayer(Intent play, Class<?> screen, String videoId) {
        assertEquals(screen.getName(), play.getComponent().getClassName());
        assertEquals(videoId, play.getStringExtra("videoId"));
        return play;
    }

    static String title(ListView list, int video) {
        View row = list.getAdapter().getView(video + list.getHeaderViewsCount(), null, list);
        return ((TextView) row.findViewById(R.id.media_row_title)).getText().toString();
    }

    /** The row of items of a home section. */
    static RecyclerView row(MainActivity main, int section) {
        return (RecyclerView) ((RecyclerView) main.findViewById(R.id.panelListView)).getChildAt(section).findViewById(R.id.panel_section_row);
    }

    /** A finger tap on a row item (rows whose taps a RecyclerItemClickListener reads). */
    static void touch(RecyclerView row, int position) {
        View child = row.getChildAt(position);
        float x = child.getLeft() + child.getWidth() / 2f, y = child.getTop() + child.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        row.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        row.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }
}
