package com.dalvelin.abcsongsforkids;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.TextView;

import com.dalvelin.abcsongsforkids.Activities.*;
import com.dalvelin.abcsongsforkids.Services.SongService;
import com.dalvelin.abcsongsforkids.constants.AppConstants;
import com.dalvelin.abcsongsforkids.constants.Constants;
import com.dalvelin.abcsongsforkids.database.LikesStore;
import com.dalvelin.abcsongsforkids.model.AdConfig;
import com.dalvelin.abcsongsforkids.utilities.AppUtils;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadows.util.DataSource;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

// Jobs 5, 7, 8, 9, 13, 14 (GAPS 8): the category screens, reached from the home screen.
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1200dp-h1800dp")
public class CategoryScreensTest extends AppTestBase {

    static final String NURSERY = "{\"id\":30,\"title\":\"Nursery Rhymes\",\"type\":3,\"image\":\"c30.png\"}";
    static final String SHEETS = "{\"id\":40,\"title\":\"Learning Sheets\",\"type\":4,\"image\":\"c40.png\"}";

    @Test
    public void audioCategoryFromHomePlaysTheTappedSongAndTogglesItsLike() throws Exception {
        AudioListingActivity audio = tapTile(home(), 0, "Nursery Rhymes");
        RecyclerView list = loaded(audio, R.id.audioListingRecycleView, 6);
        assertEquals(Arrays.asList("Nursery Rhymes", "Twinkle Twinkle", "Baa Baa Black Sheep", "Humpty Dumpty", "ABC Song"), texts(list));

        list.getChildAt(3).performClick();
        Intent play = opens(SongService.class, shadowOf(audio).getNextStartedService());
        String url = server.baseUrl() + "audio/baa-baa.mp3";
        assertEquals(url, play.getStringExtra("url"));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(100, 0));
        ServiceController<SongService> service = Robolectric.buildService(SongService.class, play).create().startCommand(0, 1);
        idle();
        assertEquals(DataSource.toDataSource(url), shadowOf(PlayerHolder.getPlayer()).getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(PlayerHolder.getPlayer()).getState());
        service.destroy();

        // a like needs a login first; then the heart toggles the song in the likes store
        View like = list.getChildAt(2).findViewById(R.id.media_row_like);
        like.performClick();
        opens(LoginActivity.class, nextStarted(audio));
        LikesStore likes = new LikesStore(audio);
        String twinkle = server.baseUrl() + "audio/twinkle.mp3";
        AppUtils.saveBoolean(audio, AppConstants.prefsName, "login", true);
        like.performClick();
        assertTrue(likes.isLiked(twinkle, Constants.AUDIO));
        like.performClick();
        assertFalse(likes.isLiked(twinkle, Constants.AUDIO));
        likes.close();
    }

    @Test
    public void soundCloudPlaylistFromHomeAndKeywordSearchListAndPlayTracks() throws Exception {
        SoundCloudAudioListingActivity playlist = tapTile(home(), 0, "Bedtime Playlist");
        RecyclerView list = loaded(playlist, R.id.audioListingRecycleView, 6);
        assertEquals(Arrays.asList("Bedtime Playlist", "ABC Lullaby", "Goodnight Moon", "Sleepy ABC", "Rain Sounds"), texts(list));
        list.getChildAt(3).performClick();
        assertEquals(server.baseUrl() + "soundcloud/tracks/703/stream?client_id=" + server.soundCloudClientId(),
                shadowOf(playlist).getNextStartedService().getStringExtra("url"));

        // no screen opens a keyword category (non-playlist audio opens the backend list): started directly
        SoundCloudAudioListingActivity search = launch(category(SoundCloudAudioListingActivity.class,
                "{\"id\":32,\"title\":\"ABC Tracks\",\"type\":3,\"keyword\":\"abc\",\"maxResults\":3}", -1));
        assertEquals(Arrays.asList("ABC Tracks", "ABC Lullaby", "ABC Rap", "Sleepy ABC"), texts(loaded(search, R.id.audioListingRecycleView, 5)));
    }

    @Test
    public void audioListWaitsForNetworkShowsServerErrorAndSource100ReturnsToMain() throws Exception {
        setOnline(false);
        AudioListingActivity audio = launch(category(AudioListingActivity.class, NURSERY, 100));
        View offline = audio.findViewById(R.id.audio_list_no_internet_layout);
        assertEquals(View.VISIBLE, offline.getVisibility());
        audio.findViewById(R.id.audio_list_retry_button).performClick();
        assertEquals(View.VISIBLE, offline.getVisibility());
        setOnline(true);
        audio.findViewById(R.id.audio_list_retry_button).performClick();
        loaded(audio, R.id.audioListingRecycleView, 6);
        assertEquals(View.GONE, offline.getVisibility());

        audio.onBackPressed();
        opens(MainActivity.class, nextStarted(audio));

        maintenance(true);
        try {
            audio = launch(category(AudioListingActivity.class, NURSERY, 100));
            AlertDialog dialog = waitForDialog();
            assertEquals("Our Server is under Maintaince", shadowOf(dialog).getMessage().toString());
            maintenance(false);
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            loaded(audio, R.id.audioListingRecycleView, 6);
        } finally {
            maintenance(false);
        }
        audio.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        opens(MainActivity.class, nextStarted(audio));
    }

    @Test
    public void wallpaperGroupsOpenTheirImagesAndTheFullSizeViewer() throws Exception {
        MainActivity main = home();
        ImageListingActivity groups = tapTile(main, 0, "Alphabet Pictures");
        RecyclerView list = loaded(groups, R.id.image_RV_main, 2);
        assertEquals(Arrays.asList("Letters A-F", "Letters G-L"), texts(list));
        touch(list, list.getChildAt(1));
        ImageDetailListingActivity images = launch(nextStarted(groups));
        RecyclerView rows = loaded(images, R.id.detailImageRecyclerView, 2);

        AppUtils.saveBoolean(images, AppConstants.prefsName, "login", true);
        rows.getChildAt(0).findViewById(R.id.image_detail_like).performClick();
        LikesStore likes = new LikesStore(images);
        assertTrue(likes.isLiked("w1002a.png", Constants.IMAGE));
        likes.close();

        // the third counted tap: the viewer opens once the interstitial has closed
        rows.getChildAt(1).performClick();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
        idle();
        Intent full = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        DetailWallpaperScreenActivity viewer = launch(full);
        ViewPager pager = (ViewPager) viewer.findViewById(R.id.wallpaper_detail_pager);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        assertEquals(Arrays.asList(server.baseUrl() + "images/w1002a.png", server.baseUrl() + "images/w1002b.png"),
                full.getStringArrayListExtra("imageUrls"));

        // a category of one group skips the group list
        ImageListingActivity single = tapTile(main, 1, "Colour Pictures");
        waitFor(finishing(single));
        images = launch(nextStarted(single));
        loaded(images, R.id.detailImageRecyclerView, 2);
    }

    @Test
    public void pdfListFromMorePageOpensTheViewerOnTheDocsUrl() throws Exception {
        MainActivity main = home();
        MoreDetailActivity more = tapTile(main, 0, "More");
        PdfListingActivity pdfs = launch(tapGrid(more, "Learning Sheets"));
        RecyclerView list = loaded(pdfs, R.id.pdfList, 4);
        assertEquals(Arrays.asList("Learning Sheets", "Trace the Letters", "Colour the Animals", "Count to Ten"), texts(list));
        list.getChildAt(3).performClick();
        idle();
        assertEquals(server.baseUrl(), "http://127.0.0.1:8089/");
        assertEquals(docs("count-ten.pdf"), loadedUrl(launch(nextStarted(pdfs))));

        PdfListingActivity single = tapTile(main, 1, "ABC Book");
        waitFor(finishing(single));
        assertEquals(docs("abc-book.pdf"), loadedUrl(launch(nextStarted(single))));
    }

    @Test
    public void pdfListAndViewerWaitForNetworkThenRetry() throws Exception {
        setOnline(false);
        PdfListingActivity pdfs = launch(category(PdfListingActivity.class, SHEETS, -1));
        View offline = pdfs.findViewById(R.id.pdf_list_no_internet_layout);
        assertEquals(View.VISIBLE, offline.getVisibility());
        pdfs.findViewById(R.id.pdf_list_retry_button).performClick();
        assertEquals(View.VISIBLE, offline.getVisibility());

        DetailPDFActivityTwo viewer = launch(new Intent(pdfs, DetailPDFActivityTwo.class).putExtra("sourceName", "count-ten.pdf"));
        assertEquals(View.VISIBLE, viewer.findViewById(R.id.pdf_detail_no_internet_layout).getVisibility());
        assertNull(loadedUrl(viewer));

        setOnline(true);
        pdfs.findViewById(R.id.pdf_list_retry_button).performClick();
        loaded(pdfs, R.id.pdfList, 4);
        viewer.findViewById(R.id.pdf_detail_retry_button).performClick();
        assertEquals(docs("count-ten.pdf"), loadedUrl(viewer));
    }

    @Test
    public void morePageMergesRelatedItemsBySortOrderAndOpensTilesByType() throws Exception {
        MoreDetailActivity more = tapTile(home(), 1, "More");
        final GridView grid = (GridView) more.findViewById(R.id.panelGridView);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return grid.getVisibility() == View.VISIBLE && grid.getChildCount() == 7;
            }
        });
        // priorities 1..6 of the section's songs, the related "Puzzles" (3) after the panel item of the same order
        assertEquals(Arrays.asList("ABC Search", "Animal Pictures", "ABC Book", "Puzzles", "ABC Tracks", "Colour Pictures", "Kids Corner"), texts(grid));
        assertEquals("https://www.example.com/kids", opens(GeneralBrowserActivity.class, tapGrid(more, "Kids Corner")).getStringExtra("link"));
        opens(ImageListingActivity.class, tapGrid(more, "Animal Pictures"));
    }

    @Test
    public void notificationOpensTheFirstSubcategoryElseTheMainScreen() throws Exception {
        FromNotificationActivity entry = launch(category(FromNotificationActivity.class, "{\"id\":4,\"title\":\"PDF\",\"type\":4}", 100));
        waitFor(finishing(entry));
        Intent first = opens(PdfListingActivity.class, nextStarted(entry));
        assertEquals(100, first.getIntExtra("source", -1));
        PdfListingActivity pdfs = launch(first);
        loaded(pdfs, R.id.pdfList, 4);
        pdfs.onBackPressed();
        opens(MainActivity.class, nextStarted(pdfs));

        // no subcategories, a failed request, no network
        opens(MainActivity.class, notificationTarget(NURSERY));
        maintenance(true);
        try {
            opens(MainActivity.class, notificationTarget("{\"id\":4,\"type\":4}"));
        } finally {
            maintenance(false);
        }
        setOnline(false);
        opens(MainActivity.class, notificationTarget("{\"id\":4,\"type\":4}"));
    }

    @Test
    public void browserKeepsLinksInsideAndBackWalksItsHistory() throws Exception {
        GeneralBrowserActivity browser = tapTile(home(), 1, "Kids Corner");
        WebView web = (WebView) browser.findViewById(R.id.browser_webView_link);
        ShadowWebView shadow = shadowOf(web);
        assertEquals("https://www.example.com/kids", shadow.getLastLoadedUrl());
        assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(web, "https://www.example.com/kids/songs"));
        assertEquals("https://www.example.com/kids/songs", shadow.getLastLoadedUrl());

        shadow.pushEntryToHistory("https://www.example.com/kids");
        shadow.pushEntryToHistory("https://www.example.com/kids/songs");
        browser.onBackPressed();
        assertEquals(1, shadow.getGoBackInvocations());
        assertFalse(browser.isFinishing());
        browser.onBackPressed();
        assertTrue(browser.isFinishing());
        assertNull(nextStarted(browser));

        // opened from a notification: Back with no history goes to the main screen
        GeneralBrowserActivity fromNotification = launch(new Intent(browser, GeneralBrowserActivity.class)
                .putExtra("link", "https://www.example.com/kids").putExtra("source", 100));
        fromNotification.onBackPressed();
        opens(MainActivity.class, nextStarted(fromNotification));
    }

    @Test
    public void everyIntervalTapGoesThroughTheInterstitialOfEitherNetwork() throws Exception {
        for (int type = 1; type <= 2; type++) {
            AppUtils.adCounter = 0;
            saveAds(type);
            AudioListingActivity audio = launch(category(AudioListingActivity.class, NURSERY, -1));
            RecyclerView list = loaded(audio, R.id.audioListingRecycleView, 6);
            idle();
            for (int tap = 1; tap <= 3; tap++) {
                list.getChildAt(2).performClick();
                if (tap == 3) {
                    assertNull("ad type " + type + ": plays when the ad has closed", shadowOf(audio).getNextStartedService());
                    idle();
                }
                opens(SongService.class, shadowOf(audio).getNextStartedService());
            }
            assertEquals(0, AppUtils.adCounter);
        }
    }

    // ---- helpers ----

    static <T extends Activity> T tapTile(MainActivity main, int section, String title) throws Exception {
        RecyclerView panels = (RecyclerView) main.findViewById(R.id.panelListView);
        RecyclerView row = (RecyclerView) panels.getChildAt(section).findViewById(R.id.panel_section_row);
        row.getChildAt(SplashToMainTest.rowTitles(panels, section).indexOf(title)).performClick();
        idle();
        return launch(nextStarted(main));
    }

    static Intent tapGrid(Activity more, final String title) throws Exception {
        final GridView grid = (GridView) more.findViewById(R.id.panelGridView);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return grid.getVisibility() == View.VISIBLE && texts(grid).contains(title);
            }
        });
        grid.getChildAt(texts(grid).indexOf(title)).performClick();
        idle();
        return nextStarted(more);
    }

    static Intent opens(Class<?> screen, Intent intent) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    static Intent category(Class<?> screen, String json, int source) {
        AppConstants.prefsName = "Kids_Songs";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("CatgeroryObject", json);
        return source == -1 ? intent : intent.putExtra("source", source);
    }

    static Intent notificationTarget(String json) throws Exception {
        FromNotificationActivity entry = launch(category(FromNotificationActivity.class, json, 100));
        waitFor(finishing(entry));
        return nextStarted(entry);
    }

    // Waits until the list has its adapter with that many rows, all laid out.
    static RecyclerView loaded(Activity activity, int id, final int rows) throws Exception {
        final RecyclerView list = (RecyclerView) activity.findViewById(id);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getVisibility() == View.VISIBLE && list.getAdapter() != null
                        && list.getAdapter().getItemCount() == rows && list.getChildCount() == rows;
            }
        });
        return list;
    }

    // The titles shown in a list: header, rows or grid tiles.
    static List<String> texts(ViewGroup list) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            for (int id : new int[]{R.id.media_header_title, R.id.media_row_title, R.id.media_grid_item_title}) {
                View text = list.getChildAt(i).findViewById(id);
                if (text != null) {
                    texts.add(((TextView) text).getText().toString());
                }
            }
        }
        return texts;
    }

    static void touch(RecyclerView list, View child) {
        float x = child.getLeft() + 10, y = child.getTop() + 10;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
    }

    static String docs(String pdf) {
        return "https://docs.google.com/viewer?url=" + server.baseUrl() + "pdfs/" + pdf;
    }

    static String loadedUrl(Activity viewer) {
        return shadowOf((WebView) viewer.findViewById(R.id.pdfWebView)).getLastLoadedUrl();
    }

    static AlertDialog waitForDialog() throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing();
            }
        });
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    // The ad settings as MainActivity saves them from the home payload: an interstitial of that type every 3rd tap.
    static void saveAds(int interstitialType) {
        AppConstants.prefsName = "Kids_Songs";
        AppConstants.adClickInterval = 3;
        AppUtils.saveObject(RuntimeEnvironment.getApplication(), AppConstants.prefsName, "adsensaccess", new Gson().fromJson(
                "{\"interstitialEnabled\":true,\"interstitialType\":" + interstitialType + ",\"clickInterval\":3}", AdConfig.class));
    }

    static void maintenance(boolean on) throws Exception {
        post("stub/maintenance", "on=" + on);
    }
}
