/*
 * Robolectric tests drive the YouTube and DailyMotion video lists, their players, video likes and
 * the news detail screen against a served catalogue, then check the views shown, the intents
 * started and the stored preferences or likes. Each test opens a screen through the base class
 * helpers, polls until rows or a condition settle, and only then asserts. Tests that change static
 * app settings (`AppConfig.useFullPagePlayer`, `AppConfig.apiKey`) or the served data put them
 * back in `finally` blocks, so later tests start from the same state. The three static helpers at
 * the end wrap a row-count wait, a player-intent check and a row-title read.
 */
package com.dalvelin.abcsongsforkids;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvelin.abcsongsforkids.Activities.DailyMotionMainActiviy;
import com.dalvelin.abcsongsforkids.Activities.DailyMotionPlayerPage;
import com.dalvelin.abcsongsforkids.Activities.LoginActivity;
import com.dalvelin.abcsongsforkids.Activities.MainActivity;
import com.dalvelin.abcsongsforkids.Activities.NewsDetailActivity;
import com.dalvelin.abcsongsforkids.Activities.PlayerHolder;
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
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.Collections;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** YouTube and DailyMotion video lists and players, video likes, news detail. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1200dp-h1800dp")
public class VideoAndNewsTest extends AppTestBase {

    /**
     * A playlist category. Tests extend it by replacing its closing brace; this works because the
     * string holds exactly one `}`. For example, `replace("}", ",\"maxResults\":1}")` gives
     * `...,"playlistId":"PLabcSongs","maxResults":1}`.
     */
    static final String PLAYLIST = "{\"id\":20,\"title\":\"ABC Videos\",\"type\":2,\"playlist\":true,\"playlistId\":\"PLabcSongs\"}";
    /**
     * A keyword category, with no playlist id. The same JSON feeds both the YouTube search listing
     * and the DailyMotion listing.
     */
    static final String SEARCH = "{\"id\":21,\"title\":\"ABC Search\",\"type\":2,\"keyword\":\"abc\"}";

    // ---- 6 videos ----

    @Test
    public void homePlaylistListsVideosAndATapPlaysItPausingTheSong() throws Exception {
        String song = server.baseUrl() + "audio/twinkle.mp3";
        // Gives the shadow media player a 60000 ms length and no prepare delay for the song URL,
        // so the service's player can reach the playing state.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(song), new ShadowMediaPlayer.MediaInfo(60000, 0));
        // Starts the song service with the URL extra: create, then one start command with flags 0
        // and start id 1.
        ServiceController<SongService> service = Robolectric.buildService(SongService.class,
                new Intent(app(), SongService.class).putExtra("url", song)).create().startCommand(0, 1);
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app(), SongService.class);
        // Registers the song service as running with the shadow ActivityManager, so a lookup of
        // running services finds it.
        shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
        try {
            // Waits until the shared player really plays, so the `false` checked after the video
            // opens is a change made by the tap.
            waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    return PlayerHolder.getPlayer().isPlaying();
                }
            });
            VideoListingActivity list = open(home(), 0, "ABC Videos");
            // Waits for 8 rows. The `title` helper below adds the header count, so video indexes
            // stay independent of the title row.
            ListView rows = rows(list, R.id.videosLV, 8);
            assertEquals("ABC Videos", ((TextView) list.findViewById(R.id.video_listing_title)).getText().toString());
            assertEquals("ABC Phonics", title(rows, 1));
            // The tap at position 2 leads to the video `yt02`.
            rows.performItemClick(rows.getChildAt(2), 2, 2);
            // `player` checks the intent's `videoId` and hands the intent back, so it can be
            // launched in the same expression.
            Activity player = launch(player(nextStarted(list), YouTubeFullPagePlayerActivity.class, "yt02"));
            assertEquals("https://www.youtube.com/embed/yt02", shadowOf((WebView) player.findViewById(R.id.yt_player_webview)).getLastLoadedUrl());
            // Opening the video pauses the song and records `songPaused` as true in the app's
            // preferences.
            assertFalse(PlayerHolder.getPlayer().isPlaying());
            assertTrue(AppUtils.getBoolean(app(), AppConstants.prefsName, "songPaused"));
        } finally {
            // Destroys the service even when an assertion fails, so its player does not outlive
            // the test.
            service.destroy();
        }
    }

    @Test
    public void dailyMotionSearchFromHomeListsVideosAndATapPlaysIt() throws Exception {
        DailyMotionMainActiviy list = open(home(), 1, "ABC Search");
        ListView rows = rows(list, R.id.dailyMotionLV, 4);
        assertEquals("Learn the ABC", title(rows, 1));
        rows.performItemClick(rows.getChildAt(1), 1, 1);
        Activity player = launch(player(nextStarted(list), DailyMotionPlayerPage.class, "x8abc02"));
        assertEquals("https://www.dailymotion.com/embed/video/x8abc02", shadowOf((WebView) player.findViewById(R.id.yt_player_webview)).getLastLoadedUrl());
    }

    /**
     * The small screen lays out only some rows, so selecting the last one is a real scroll to the
     * end.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void searchPagesWhenScrolledToItsEndAndStopsAtTheLastPage() throws Exception {
        // 60 more "abc" videos than the catalogue has, so the search has a second page of 50
        JsonObject catalogue = catalogue();
        for (int i = 1; i <= 60; i++) {
            JsonObject video = new JsonObject();
            video.addProperty("id", "ytx" + i);
            video.addProperty("title", "ABC Extra " + i);
            video.addProperty("description", "");
            video.addProperty("image", "yt01.png");
            catalogue.getAsJsonArray("youtube").add(video);
        }
        serve(catalogue);
        VideoListingActivity list = launch(category(VideoListingActivity.class, SEARCH));
        final ListView rows = (ListView) list.findViewById(R.id.videosLV);
        // 51 rows are the first page of 50 videos plus the title row.
        count(rows, 51);
        rows.setSelection(rows.getCount() - 1);
        // After the second page, 73 rows hold 72 videos. With the title row at position 0, video
        // index 71 is the last one.
        count(rows, 73);
        assertEquals("ABC Extra 60", title(rows, 71));
        assertEquals(View.GONE, list.findViewById(R.id.video_loader).getVisibility());
        // the last page has no nextPageToken: scrolling to the end again asks for nothing
        rows.setSelection(rows.getCount() - 1);
        // Lets any request queued by the second scroll run before checking that the loader stayed
        // hidden and the count did not change.
        idle();
        assertEquals(View.GONE, list.findViewById(R.id.video_loader).getVisibility());
        assertEquals(73, rows.getCount());
    }

    @Test
    public void aCategoryOfOneVideoOpensTheWebPlayerStraightAway() throws Exception {
        // With the full-page player off, a one-video category opens the web player activity, which
        // takes a `url` extra instead of a `videoId`. The flag is static, hence the reset in
        // `finally`.
        AppConfig.useFullPagePlayer = false;
        try {
            VideoListingActivity list = launch(category(VideoListingActivity.class, PLAYLIST.replace("}", ",\"maxResults\":1}")));
            // The listing finishes itself after starting the player.
            waitFor(finishing(list));
            assertEquals("https://www.youtube.com/embed/yt01", opened(nextStarted(list), YouTubePlayerWebviewActivity.class).getStringExtra("url"));
        } finally {
            AppConfig.useFullPagePlayer = true;
        }
    }

    @Test
    public void keyErrorsShowTheirDialogsAndASpentKeyIsReplaced() throws Exception {
        final String spent = AppConfig.apiKey;
        // A key the server does not know leads to the maintenance dialog.
        AppConfig.apiKey = "AIzaUnknownKey";
        launch(category(VideoListingActivity.class, PLAYLIST));
        // `unknown` is kept and passed to the next dialog lookup.
        AlertDialog unknown = dialog(null, "our system is under maintenance");
        AppConfig.apiKey = spent;
        // Marks the real key as having no quota left, so the next listing must go through key
        // replacement.
        post("stub/quota", "key=" + spent + "&remaining=0");
        try {
            VideoListingActivity list = launch(category(VideoListingActivity.class, PLAYLIST));
            AlertDialog retry = dialog(unknown, "Please Retry Soon!");
            // The stub's key log holds the spent key, the `quotaExceeded` reason and the new key
            // that `AppConfig.apiKey` now carries.
            assertTrue(get("stub/keys").contains("{\"apiKey\":\"" + spent + "\",\"reason\":\"quotaExceeded\",\"newKey\":\"" + AppConfig.apiKey + "\"}"));
            // the dialog's Retry asks again with the new key
            click(retry, DialogInterface.BUTTON_POSITIVE);
            // After Retry, the listing loads its 8 rows with the new key.
            rows(list, R.id.videosLV, 8);

            // a refused key request (an error status) keeps the spent key
            refuseLogins();
            // Puts the spent key back and empties its quota again, this time with key requests
            // refused.
            AppConfig.apiKey = spent;
            post("stub/quota", "key=" + spent + "&remaining=0");
            launch(category(VideoListingActivity.class, PLAYLIST));
            dialog(retry, "Please Retry Soon!");
            // Two idle passes let the key request and its refusal finish before the key is
            // checked.
            idle();
            idle();
            // A refused key request leaves the spent key in place.
            assertEquals(spent, AppConfig.apiKey);
        } finally {
            // the shipped server again, with the quotas and keys it started with
            serve(null);
        }
    }

    @Test
    public void offlineVideoListsShowTheRetryBlockAndLoadOnceOnline() throws Exception {
        // Both listings are opened offline and must show their retry blocks, not empty lists.
        setOnline(false);
        VideoListingActivity youTube = launch(category(VideoListingActivity.class, PLAYLIST));
        DailyMotionMainActiviy dm = launch(category(DailyMotionMainActiviy.class, SEARCH));
        assertEquals(View.VISIBLE, youTube.findViewById(R.id.vl_no_internet_layout).getVisibility());
        assertEquals(View.VISIBLE, dm.findViewById(R.id.dm_no_internet_layout).getVisibility());
        // A retry while still offline keeps the block visible.
        youTube.findViewById(R.id.vl_retry_button).performClick();
        idle();
        assertEquals(View.VISIBLE, youTube.findViewById(R.id.vl_no_internet_layout).getVisibility());
        setOnline(true);
        youTube.findViewById(R.id.vl_retry_button).performClick();
        dm.findViewById(R.id.dm_retry_button).performClick();
        rows(youTube, R.id.videosLV, 8);
        rows(dm, R.id.dailyMotionLV, 4);
    }

    @Test
    public void dailyMotionLikeNeedsALoginKeepsItsThumbnailAndTogglesBack() throws Exception {
        DailyMotionMainActiviy dm = launch(category(DailyMotionMainActiviy.class, SEARCH));
        // Takes the like button of the first DailyMotion row.
        View like = rows(dm, R.id.dailyMotionLV, 4).getChildAt(0).findViewById(R.id.media_row_like);
        like.performClick();
        // Without a login, a like only opens the login screen.
        opened(shadowOf(app()).getNextStartedActivity(), LoginActivity.class);
        // Sets the login flag directly, so the next tap stores the like.
        AppUtils.saveBoolean(app(), AppConstants.prefsName, "login", true);
        like.performClick();
        LikesStore store = new LikesStore(app());
        // The stored like keeps the row's thumbnail as a full URL on the served host.
        assertEquals(server.baseUrl() + "images/dm01.png", store.getAllLikes().get(0).getImage());
        // a second tap takes the like back
        like.performClick();
        assertFalse(store.isLiked("x8abc01", Constants.VIDEO));
        // Closes the store opened by the test.
        store.close();
    }

    // ---- 10 news ----

    @Test
    public void homeNewsShowsItsDetailRelatedNewsAndGridThatOpenOn() throws Exception {
        MainActivity main = home();
        // Opens the first item of home row 2, the news row.
        touch(row(main, 2), 0);
        final NewsDetailActivity detail = launch(nextStarted(main));
        final GridView grid = (GridView) detail.findViewById(R.id.news_detail_panel_Grid_view);
        final ImageView image = (ImageView) detail.findViewById(R.id.news_detail_image);
        // Waits for three things: the grid adapter, both grid cells, and a square bitmap. The
        // square bitmap shows the served 64x64 picture has replaced the 96x64 placeholder.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // the served 64x64 picture has replaced the 96x64 placeholder
                Drawable shown = image.getDrawable();
                return grid.getAdapter() != null && grid.getChildCount() == 2 && shown instanceof BitmapDrawable
                        && ((BitmapDrawable) shown).getBitmap().getWidth() == ((BitmapDrawable) shown).getBitmap().getHeight();
            }
        });
        assertEquals("New songs every week", ((TextView) detail.findViewById(R.id.detail_news_title)).getText().toString());
        // The article text is the first child of the flow layout, with its whitespace trimmed.
        TextView text = (TextView) ((ViewGroup) detail.findViewById(R.id.flow_news_text_view)).getChildAt(0);
        assertEquals("We add new songs every week.", text.getText().toString().trim());
        RecyclerView related = (RecyclerView) detail.findViewById(R.id.news_detail_panel_RV);
        assertEquals("Alphabet videos", title(related.getChildAt(0)));
        assertEquals(3, related.getAdapter().getItemCount());
        // The second grid cell opens its link as an `ACTION_VIEW` intent.
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        Intent link = nextStarted(detail);
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://www.example.com/contact", link.getDataString());
        // Touching a related item finishes this detail screen and starts a new one carrying news
        // id 3.
        touch(related, 1);
        Intent other = nextStarted(detail);
        assertTrue(detail.isFinishing());
        assertEquals(3, ((NewsItem) other.getSerializableExtra("news")).getId());
        NewsDetailActivity second = launch(other);
        assertEquals("Colouring sheets", ((TextView) second.findViewById(R.id.detail_news_title)).getText().toString());
    }

    @Test
    public void offlineOrFailedNewsKeepsTheArticleAndHidesThePanelsAlsoOnceTheInterstitialLoads() throws Exception {
        MainActivity main = home();
        seed(2);
        setOnline(false);
        // Opens the second news item while offline.
        touch(row(main, 2), 1);
        NewsDetailActivity detail = launch(nextStarted(main));
        idle();
        assertEquals("Alphabet videos", ((TextView) detail.findViewById(R.id.detail_news_title)).getText().toString());
        // Offline, the article still shows but both related panels stay hidden.
        assertEquals(View.GONE, detail.findViewById(R.id.news_detail_complete_panel).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.news_detail_complete_panel_grid).getVisibility());

        // news the server no longer has (an error status)
        setOnline(true);
        // News with id 999 gets an error status from the server. The panels stay hidden, the title
        // shows, and the loader is gone.
        detail = launch(new Intent(app(), NewsDetailActivity.class)
                .putExtra("news", new Gson().fromJson("{\"id\":999,\"title\":\"Gone\",\"description\":\"\"}", NewsItem.class)));
        idle();
        assertEquals(View.GONE, detail.findViewById(R.id.news_detail_complete_panel).getVisibility());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.detail_news_title).getVisibility());
        assertFalse(loaderShowing());
    }

    /** Waits until the list holds that many rows (laid out or not). */
    static void count(final ListView list, final int rows) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // `getCount` includes header rows. The list must also be visible, so a hidden list
                // holding stale rows does not end the wait.
                return list.getVisibility() == View.VISIBLE && list.getCount() == rows;
            }
        });
    }

    /**
     * Asserts that the intent opens the given screen with that `videoId`, and returns the intent
     * unchanged.
     */
    static Intent player(Intent play, Class<?> screen, String videoId) {
        assertEquals(videoId, opened(play, screen).getStringExtra("videoId"));
        return play;
    }

    /** The title of a video row, also one scrolled out of view (a YouTube list has its title row first). */
    static String title(ListView list, int video) {
        // `getView` builds the row from the adapter whether or not it is laid out. Adding the
        // header count turns a video index into an adapter position: with one title row, video 1
        // is position 2.
        return title(list.getAdapter().getView(video + list.getHeaderViewsCount(), null, list));
    }
}
