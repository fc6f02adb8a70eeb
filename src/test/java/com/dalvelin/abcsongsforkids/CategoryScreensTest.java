/*
 * Drives the category screens end to end under Robolectric: each test reaches a list screen from a
 * home tile, the More grid, a notification entry or a direct launch with category JSON, waits
 * until the rows fetched from the shared server show, then taps a row and checks the intent,
 * service or URL that results. AppTestBase supplies the launching, waiting and tapping, and the
 * three helpers at the end add the notification route, the docs viewer URL and a viewer's last
 * loaded URL. Several tests take the network away with setOnline(false) or put the server into
 * maintenance through its stub/maintenance hook. Each of those switches maintenance off again in a
 * finally block, so later tests share a working server. Expected titles and row counts follow the
 * catalogue the server ships, so they change whenever it does.
 */
package com.dalvelin.abcsongsforkids;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;

import com.dalvelin.abcsongsforkids.Activities.AudioListingActivity;
import com.dalvelin.abcsongsforkids.Activities.DailyMotionMainActiviy;
import com.dalvelin.abcsongsforkids.Activities.DetailPDFActivityTwo;
import com.dalvelin.abcsongsforkids.Activities.DetailWallpaperScreenActivity;
import com.dalvelin.abcsongsforkids.Activities.FromNotificationActivity;
import com.dalvelin.abcsongsforkids.Activities.GeneralBrowserActivity;
import com.dalvelin.abcsongsforkids.Activities.ImageDetailListingActivity;
import com.dalvelin.abcsongsforkids.Activities.ImageListingActivity;
import com.dalvelin.abcsongsforkids.Activities.MainActivity;
import com.dalvelin.abcsongsforkids.Activities.MoreDetailActivity;
import com.dalvelin.abcsongsforkids.Activities.PdfListingActivity;
import com.dalvelin.abcsongsforkids.Activities.PlayerHolder;
import com.dalvelin.abcsongsforkids.Activities.SoundCloudAudioListingActivity;
import com.dalvelin.abcsongsforkids.Services.SongService;
import com.dalvelin.abcsongsforkids.utilities.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadows.util.DataSource;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The category screens, reached from the home screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1200dp-h1800dp")
public class CategoryScreensTest extends AppTestBase {

    /**
     * Category payloads in the JSON form the screens read from the CatgeroryObject extra; in these
     * tests type 3 goes with the audio lists and type 4 with the PDF lists.
     */
    static final String NURSERY = "{\"id\":30,\"title\":\"Nursery Rhymes\",\"type\":3,\"image\":\"c30.png\"}";
    static final String SHEETS = "{\"id\":40,\"title\":\"Learning Sheets\",\"type\":4,\"image\":\"c40.png\"}";
    /**
     * PDFS has subcategories, so a notification for it opens the first one, while NURSERY has none
     * and falls back to the main screen (see notificationTarget below).
     */
    static final String PDFS = "{\"id\":4,\"title\":\"PDF\",\"type\":4}";

    // ---- 5 audio ----

    @Test
    public void audioCategoryFromHomePlaysTheTappedSong() throws Exception {
        // Section 0 of the home screen holds the Nursery Rhymes tile; open() taps it, lets any
        // interstitial close and launches the activity the tap started.
        AudioListingActivity audio = open(home(), 0, "Nursery Rhymes");
        // Six rows but five titles: titles() drops any row with no view from TITLES, so one of the
        // six rows is left out of the list below.
        RecyclerView list = rows(audio, R.id.audioListingRecycleView, 6);
        assertEquals(Arrays.asList("Nursery Rhymes", "Twinkle Twinkle", "Baa Baa Black Sheep", "Humpty Dumpty", "ABC Song"), titles(list));

        // A song row starts SongService rather than an activity, carrying in its url extra the
        // song's address built from the server's base URL.
        list.getChildAt(3).performClick();
        Intent play = opened(shadowOf(audio).getNextStartedService(), SongService.class);
        String url = server.baseUrl() + "audio/baa-baa.mp3";
        assertEquals(url, play.getStringExtra("url"));
        // Robolectric's MediaPlayer only plays data sources it has media info for; here a duration
        // of 100 ms and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(100, 0));
        // The service is built from the very intent the tap started, so it plays what the row
        // chose; startCommand(0, 1) passes flags 0 and start id 1.
        ServiceController<SongService> service = Robolectric.buildService(SongService.class, play).create().startCommand(0, 1);
        try {
            // Running the looper lets preparation complete, so the player can reach STARTED before
            // the checks.
            idle();
            assertEquals(DataSource.toDataSource(url), shadowOf(PlayerHolder.getPlayer()).getDataSource());
            assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(PlayerHolder.getPlayer()).getState());
        } finally {
            // Ending the service in finally runs its destroy path even when an assertion above
            // fails.
            service.destroy();
        }
    }

    @Test
    public void songOfAColdNotificationPlaysFromTheBackendsAudioPath() throws Exception {
        // A cold start: no home screen exists, only the list that FromNotificationActivity hands
        // over to.
        AudioListingActivity audio = launch(opened(notificationTarget("{\"id\":3,\"title\":\"Songs\",\"type\":3}"), AudioListingActivity.class));
        rows(audio, R.id.audioListingRecycleView, 6).getChildAt(2).performClick();
        String url = opened(shadowOf(audio).getNextStartedService(), SongService.class).getStringExtra("url");
        assertEquals(server.baseUrl() + "audio/twinkle.mp3", url);
        // Fetching the URL proves the server really serves that audio path, not just that the
        // string looks right.
        assertEquals(200, ((HttpURLConnection) new URL(url).openConnection()).getResponseCode());
    }

    @Test
    public void soundCloudPlaylistFromHomeAndKeywordSearchListAndPlayTracks() throws Exception {
        // Bedtime Playlist is a playlist category, which its home tile opens in the SoundCloud
        // list.
        SoundCloudAudioListingActivity playlist = open(home(), 0, "Bedtime Playlist");
        RecyclerView list = rows(playlist, R.id.audioListingRecycleView, 6);
        assertEquals(Arrays.asList("Bedtime Playlist", "ABC Lullaby", "Goodnight Moon", "Sleepy ABC", "Rain Sounds"), titles(list));
        list.getChildAt(3).performClick();
        // Tracks stream from the server's soundcloud path, with the client id that AppTestBase
        // copied from the server into AppConfig.
        assertEquals(server.baseUrl() + "soundcloud/tracks/703/stream?client_id=" + server.soundCloudClientId(),
                shadowOf(playlist).getNextStartedService().getStringExtra("url"));

        // no screen opens a keyword category (non-playlist audio opens the backend list): started directly
        SoundCloudAudioListingActivity search = launch(category(SoundCloudAudioListingActivity.class,
                "{\"id\":32,\"title\":\"ABC Tracks\",\"type\":3,\"keyword\":\"abc\",\"maxResults\":3}"));
        // maxResults 3 limits the search to three tracks; with the category title that gives four
        // titles among five rows.
        assertEquals(Arrays.asList("ABC Tracks", "ABC Lullaby", "ABC Rap", "Sleepy ABC"), titles(rows(search, R.id.audioListingRecycleView, 5)));
    }

    @Test
    public void audioListWaitsForNetworkShowsServerErrorAndSource100ReturnsToMain() throws Exception {
        // Offline before the launch, so the screen shows its retry layout instead of fetching.
        setOnline(false);
        AudioListingActivity audio = launch(category(AudioListingActivity.class, NURSERY).putExtra("source", 100));
        View offline = audio.findViewById(R.id.audio_list_no_internet_layout);
        assertEquals(View.VISIBLE, offline.getVisibility());
        audio.findViewById(R.id.audio_list_retry_button).performClick();
        // A retry while still offline leaves the retry layout in place.
        assertEquals(View.VISIBLE, offline.getVisibility());
        setOnline(true);
        audio.findViewById(R.id.audio_list_retry_button).performClick();
        // Back online, the same button fetches all six rows and hides the retry layout.
        rows(audio, R.id.audioListingRecycleView, 6);
        assertEquals(View.GONE, offline.getVisibility());

        // source 100 marks an entry from a notification, so Back starts the main screen instead of
        // only finishing.
        audio.onBackPressed();
        opened(nextStarted(audio), MainActivity.class);

        try {
            // In maintenance the server fails the list request, and the screen answers with its
            // server-error dialog.
            post("stub/maintenance", "on=true");
            audio = launch(category(AudioListingActivity.class, NURSERY).putExtra("source", 100));
            AlertDialog dialog = dialog(null, "Our Server is under Maintaince");
            // Maintenance is lifted before the positive button is pressed, so the retry that
            // button triggers succeeds.
            post("stub/maintenance", "on=false");
            click(dialog, DialogInterface.BUTTON_POSITIVE);
            rows(audio, R.id.audioListingRecycleView, 6);
        } finally {
            // Switching maintenance off again even when an assertion fails keeps the shared server
            // usable for later tests.
            post("stub/maintenance", "on=false");
        }
        // The toolbar's home button leads to the main screen just as Back does for source 100.
        audio.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        opened(nextStarted(audio), MainActivity.class);
    }

    @Test
    public void listsOfACategoryTheServerNoLongerHasOfferTheServerErrorRetry() throws Exception {
        // Id 999 matches nothing the server holds, so every list's request fails; playlist and
        // playlistId let the SoundCloud list take its playlist path too.
        String gone = "{\"id\":999,\"title\":\"Gone\",\"type\":3,\"playlist\":true,\"playlistId\":\"999\"}";
        AlertDialog shown = null;
        // Passing the previous dialog to dialog() makes each screen show a new one of its own
        // rather than match the dialog of the screen before.
        for (Class<? extends Activity> screen : Arrays.asList(AudioListingActivity.class, SoundCloudAudioListingActivity.class,
                PdfListingActivity.class, ImageListingActivity.class)) {
            launch(category(screen, gone));
            shown = dialog(shown, "Our Server is under Maintaince");
        }
    }

    @Test
    public void offlineListsKeepTheirRetryLayoutWithoutALoaderAlsoOnceTheirInterstitialLoads() throws Exception {
        // Both rounds stay offline; only the second seeds settings with interstitial type 2, so
        // the screens then also set up an interstitial.
        setOnline(false);
        for (int round = 0; round < 2; round++) {
            if (round == 1) {
                seed(2);
            }
            Activity[] screens = {launch(category(AudioListingActivity.class, NURSERY)),
                    launch(category(SoundCloudAudioListingActivity.class, "{\"id\":32,\"title\":\"ABC Tracks\",\"type\":3,\"keyword\":\"abc\"}")),
                    launch(new Intent(app(), MoreDetailActivity.class).putExtra("panelID", 2))};
            // The layout ids line up with the screens by index; both audio screens use the audio
            // list's retry layout.
            int[] offline = {R.id.audio_list_no_internet_layout, R.id.audio_list_no_internet_layout, R.id.more_list_no_internet_layout};
            idle();
            for (int i = 0; i < screens.length; i++) {
                assertEquals(screens[i].getLocalClassName() + " round " + round, View.VISIBLE, screens[i].findViewById(offline[i]).getVisibility());
            }
            // No progress dialog may remain showing behind the retry layouts, with or without an
            // interstitial.
            assertFalse("round " + round, loaderShowing());
        }
    }

    // ---- 7 wallpapers ----

    @Test
    public void wallpaperGroupsOpenTheirImagesAndTheFullSizeViewer() throws Exception {
        MainActivity main = home();
        ImageListingActivity groups = open(main, 0, "Alphabet Pictures");
        // A RecyclerItemClickListener reads these rows' taps, so touch() sends real down and up
        // events at the row's centre instead of performClick().
        RecyclerView list = rows(groups, R.id.image_RV_main, 2);
        assertEquals(Arrays.asList("Letters A-F", "Letters G-L"), titles(list));
        touch(list, 1);
        ImageDetailListingActivity images = launch(nextStarted(groups));
        RecyclerView rows = rows(images, R.id.detailImageRecyclerView, 2);
        // Image rows do react to performClick; the viewer's intent is then read from the
        // application's queue of started activities.
        rows.getChildAt(1).performClick();
        idle();
        Intent full = shadowOf(app()).getNextStartedActivity();
        DetailWallpaperScreenActivity viewer = launch(full);
        ViewPager pager = (ViewPager) viewer.findViewById(R.id.wallpaper_detail_pager);
        assertEquals(2, pager.getAdapter().getCount());
        // The viewer opens on the tapped image, index 1, and pages through both images of the
        // group.
        assertEquals(1, pager.getCurrentItem());
        assertEquals(Arrays.asList(server.baseUrl() + "images/w1002a.png", server.baseUrl() + "images/w1002b.png"),
                full.getStringArrayListExtra("imageUrls"));

        // a category of one group skips the group list
        ImageListingActivity single = open(main, 1, "Colour Pictures");
        waitFor(finishing(single));
        rows(launch(nextStarted(single)), R.id.detailImageRecyclerView, 2);
    }

    // ---- 8 PDFs ----

    @Test
    public void pdfListFromMorePageOpensTheViewerOnTheDocsUrl() throws Exception {
        MainActivity main = home();
        MoreDetailActivity more = open(main, 0, "More");
        // Learning Sheets is reached through the More grid, not from a home tile.
        PdfListingActivity pdfs = launch(tapGrid(more, "Learning Sheets"));
        RecyclerView list = rows(pdfs, R.id.pdfList, 4);
        assertEquals(Arrays.asList("Learning Sheets", "Trace the Letters", "Colour the Animals", "Count to Ten"), titles(list));
        list.getChildAt(3).performClick();
        idle();
        // The viewer loads the PDF wrapped in the document viewer URL that docs() builds.
        assertEquals(docs("count-ten.pdf"), loadedUrl(launch(nextStarted(pdfs))));

        // ABC Book in section 1 is a single PDF, so its list finishes and opens the viewer
        // straight away.
        PdfListingActivity single = open(main, 1, "ABC Book");
        waitFor(finishing(single));
        assertEquals(docs("abc-book.pdf"), loadedUrl(launch(nextStarted(single))));
    }

    @Test
    public void pdfListAndViewerWaitForNetworkThenRetry() throws Exception {
        setOnline(false);
        PdfListingActivity pdfs = launch(category(PdfListingActivity.class, SHEETS));
        View offline = pdfs.findViewById(R.id.pdf_list_no_internet_layout);
        assertEquals(View.VISIBLE, offline.getVisibility());
        pdfs.findViewById(R.id.pdf_list_retry_button).performClick();
        assertEquals(View.VISIBLE, offline.getVisibility());

        // The viewer only needs the file name in sourceName; it is launched from the list's
        // context while still offline.
        DetailPDFActivityTwo viewer = launch(new Intent(pdfs, DetailPDFActivityTwo.class).putExtra("sourceName", "count-ten.pdf"));
        assertEquals(View.VISIBLE, viewer.findViewById(R.id.pdf_detail_no_internet_layout).getVisibility());
        // Offline, the WebView has loaded nothing yet, so there is no last URL.
        assertNull(loadedUrl(viewer));
        viewer.findViewById(R.id.pdf_detail_retry_button).performClick();
        assertEquals(View.VISIBLE, viewer.findViewById(R.id.pdf_detail_no_internet_layout).getVisibility());
        // A retry while offline shows no progress dialog either.
        assertFalse(loaderShowing());

        setOnline(true);
        pdfs.findViewById(R.id.pdf_list_retry_button).performClick();
        rows(pdfs, R.id.pdfList, 4);
        // Once online, one retry per screen is enough: the list refills with four rows and the
        // viewer loads the docs URL.
        viewer.findViewById(R.id.pdf_detail_retry_button).performClick();
        assertEquals(docs("count-ten.pdf"), loadedUrl(viewer));
    }

    // ---- 9 More page ----

    @Test
    public void morePageMergesRelatedItemsBySortOrder() throws Exception {
        // Section 1's More tile opens the grid that merges the section's panel items with related
        // items.
        MoreDetailActivity more = open(home(), 1, "More");
        // priorities 1..6 of the section's songs, the related "Puzzles" (3) after the panel item of the same order
        assertEquals(Arrays.asList("ABC Search", "Animal Pictures", "ABC Book", "Puzzles", "ABC Tracks", "Colour Pictures", "Kids Corner"),
                titles(rows(more, R.id.panelGridView, 7)));
    }

    // ---- 13 notification entry ----

    @Test
    public void notificationOpensTheFirstSubcategoryByTypeElseTheMainScreen() throws Exception {
        // The notification entry passes source 100 on to the list, so Back from that list leads to
        // the main screen.
        Intent first = opened(notificationTarget(PDFS), PdfListingActivity.class);
        assertEquals(100, first.getIntExtra("source", -1));
        PdfListingActivity pdfs = launch(first);
        rows(pdfs, R.id.pdfList, 4);
        pdfs.onBackPressed();
        opened(nextStarted(pdfs), MainActivity.class);
        // a video search category opens the DailyMotion list, whose Back also leads to the main screen
        DailyMotionMainActiviy videos = launch(opened(notificationTarget("{\"id\":21,\"type\":2,\"keyword\":\"abc\"}"), DailyMotionMainActiviy.class));
        rows(videos, R.id.dailyMotionLV, 4);
        videos.onBackPressed();
        opened(nextStarted(videos), MainActivity.class);

        // no subcategories, a failed request, no network
        opened(notificationTarget(NURSERY), MainActivity.class);
        try {
            post("stub/maintenance", "on=true");
            // While the server fails the request for subcategories, the entry falls back to the
            // main screen.
            opened(notificationTarget(PDFS), MainActivity.class);
        } finally {
            post("stub/maintenance", "on=false");
        }
        setOnline(false);
        // Without a network it falls back to the main screen as well.
        opened(notificationTarget(PDFS), MainActivity.class);
    }

    // ---- 14 browser and interstitial ----

    @Test
    public void browserKeepsLinksInsideAndBackWalksItsHistory() throws Exception {
        // Kids Corner is a link tile, which opens the in-app browser on its link.
        GeneralBrowserActivity browser = open(home(), 1, "Kids Corner");
        WebView web = (WebView) browser.findViewById(R.id.browser_webView_link);
        ShadowWebView shadow = shadowOf(web);
        assertEquals("https://www.example.com/kids", shadow.getLastLoadedUrl());
        // The WebViewClient answers true and loads the link itself, so the page stays in this
        // WebView.
        assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(web, "https://www.example.com/kids/songs"));
        assertEquals("https://www.example.com/kids/songs", shadow.getLastLoadedUrl());

        // With two history entries, the first Back goes back one page; the second finds no page to
        // go back to and finishes the browser.
        shadow.pushEntryToHistory("https://www.example.com/kids");
        shadow.pushEntryToHistory("https://www.example.com/kids/songs");
        browser.onBackPressed();
        assertEquals(1, shadow.getGoBackInvocations());
        assertFalse(browser.isFinishing());
        browser.onBackPressed();
        assertTrue(browser.isFinishing());
        // Opened from the home screen, finishing starts no other screen.
        assertNull(nextStarted(browser));

        // opened from a notification: Back with no history goes to the main screen
        GeneralBrowserActivity fromNotification = launch(new Intent(browser, GeneralBrowserActivity.class)
                .putExtra("link", "https://www.example.com/kids").putExtra("source", 100));
        fromNotification.onBackPressed();
        opened(nextStarted(fromNotification), MainActivity.class);
    }

    @Test
    public void everyIntervalTapGoesThroughTheInterstitialOfEitherNetwork() throws Exception {
        // One round per interstitial type, 1 and 2; seed() sets a click interval of 3 in both.
        for (int type = 1; type <= 2; type++) {
            // The counter is static and shared, so each round counts its taps from zero.
            AppUtils.adCounter = 0;
            seed(type);
            AudioListingActivity audio = launch(category(AudioListingActivity.class, NURSERY));
            RecyclerView list = rows(audio, R.id.audioListingRecycleView, 6);
            // Lets the screen settle before the taps are counted.
            idle();
            for (int tap = 1; tap <= 3; tap++) {
                list.getChildAt(2).performClick();
                // The third tap reaches the interval: nothing is started until the interstitial
                // has closed, which idle() lets happen.
                if (tap == 3) {
                    assertNull("ad type " + type + ": plays when the ad has closed", shadowOf(audio).getNextStartedService());
                    idle();
                }
                opened(shadowOf(audio).getNextStartedService(), SongService.class);
            }
            // Reaching the interval sets the counter back to 0.
            assertEquals(0, AppUtils.adCounter);
        }
    }

    /**
     * Runs the notification entry with source 100, waits until it finishes and returns the intent
     * it started, without launching it.
     */
    static Intent notificationTarget(String json) throws Exception {
        FromNotificationActivity entry = launch(category(FromNotificationActivity.class, json).putExtra("source", 100));
        waitFor(finishing(entry));
        return nextStarted(entry);
    }

    /**
     * The server's PDF URL goes unencoded into the viewer's url parameter; docs("abc-book.pdf")
     * ends in pdfs/abc-book.pdf.
     */
    static String docs(String pdf) {
        return "https://docs.google.com/viewer?url=" + server.baseUrl() + "pdfs/" + pdf;
    }

    /**
     * Null until the viewer's WebView has loaded a page.
     */
    static String loadedUrl(Activity viewer) {
        return shadowOf((WebView) viewer.findViewById(R.id.pdfWebView)).getLastLoadedUrl();
    }
}
