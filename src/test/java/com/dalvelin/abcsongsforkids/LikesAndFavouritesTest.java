/*
 * Covers likes and favourites across screens: liking from the audio, video, image and PDF lists,
 * starring home tiles, and how the FavAndLikesActivity tabs show, open and page through what was
 * stored. Some tests act through the UI from a home screen, others fill LikesStore directly and
 * open the favourites screen from an intent. Likes depend on the login flag in the app
 * preferences, which tests set with AppUtils.saveBoolean. The helpers at the end find a tab's
 * fragment view, click an AdapterView item, read which drawable resource an ImageView was given,
 * and store the standard set of likes.
 */
package com.dalvelin.abcsongsforkids;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.dalvelin.abcsongsforkids.Activities.AudioListingActivity;
import com.dalvelin.abcsongsforkids.Activities.DailyMotionPlayerPage;
import com.dalvelin.abcsongsforkids.Activities.DetailFavrotiesActivity;
import com.dalvelin.abcsongsforkids.Activities.DetailPDFActivityTwo;
import com.dalvelin.abcsongsforkids.Activities.DetailWallpaperScreenActivity;
import com.dalvelin.abcsongsforkids.Activities.FavAndLikesActivity;
import com.dalvelin.abcsongsforkids.Activities.ImageDetailListingActivity;
import com.dalvelin.abcsongsforkids.Activities.ImageListingActivity;
import com.dalvelin.abcsongsforkids.Activities.LikeDetailActivity;
import com.dalvelin.abcsongsforkids.Activities.LoginActivity;
import com.dalvelin.abcsongsforkids.Activities.MainActivity;
import com.dalvelin.abcsongsforkids.Activities.MoreDetailActivity;
import com.dalvelin.abcsongsforkids.Activities.PdfListingActivity;
import com.dalvelin.abcsongsforkids.Activities.VideoListingActivity;
import com.dalvelin.abcsongsforkids.Activities.YouTubeFullPagePlayerActivity;
import com.dalvelin.abcsongsforkids.Activities.YouTubePlayerWebviewActivity;
import com.dalvelin.abcsongsforkids.Services.SongService;
import com.dalvelin.abcsongsforkids.constants.AppConstants;
import com.dalvelin.abcsongsforkids.constants.Constants;
import com.dalvelin.abcsongsforkids.database.LikesStore;
import com.dalvelin.abcsongsforkids.favorites.FavoritesFragment;
import com.dalvelin.abcsongsforkids.favorites.LikesFragment;
import com.dalvelin.abcsongsforkids.model.LikeItem;
import com.dalvelin.abcsongsforkids.model.MediaItem;
import com.dalvelin.abcsongsforkids.utilities.AppConfig;
import com.dalvelin.abcsongsforkids.utilities.AppUtils;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Likes and favourites from the lists, the two tabs of FavAndLikesActivity, view-all lists, logout. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1200dp-h1800dp")
public class LikesAndFavouritesTest extends AppTestBase {

    @Test
    public void likesFromTheListsNeedALoginAndShowInTheLikesTab() throws Exception {
        MainActivity main = home();
        // a like asks for the login first and stores nothing
        AudioListingActivity audio = open(main, 0, "Nursery Rhymes");
        ViewGroup songs = rows(audio, R.id.audioListingRecycleView, 6);
        // The like icon of the third song, index 2.
        ImageView like = (ImageView) songs.getChildAt(2).findViewById(R.id.media_row_like);
        like.performClick();
        // Not logged in, the like opens LoginActivity instead.
        opened(nextStarted(audio), LoginActivity.class);
        // The store is opened on the home's context, read and closed again; it holds no like yet.
        LikesStore store = new LikesStore(main);
        assertTrue(store.getAllLikes().isEmpty());
        store.close();
        // With the login flag set in the preferences, the same click now stores a like.
        AppUtils.saveBoolean(main, AppConstants.prefsName, "login", true);
        like.performClick();
        songs.getChildAt(3).findViewById(R.id.media_row_like).performClick();
        // resId reads the resource the drawable was created from; the icon is now the liked one.
        assertEquals(R.drawable.ic_media_liked, resId(like));

        VideoListingActivity videos = open(main, 0, "ABC Videos");
        rows(videos, R.id.videosLV, 8).getChildAt(2).findViewById(R.id.media_row_like).performClick();
        ImageListingActivity groups = open(main, 0, "Alphabet Pictures");
        // The first image group opens its detail list, and the second image there is liked.
        touch(rows(groups, R.id.image_RV_main, 2), 0);
        ImageDetailListingActivity images = launch(nextStarted(groups));
        rows(images, R.id.detailImageRecyclerView, 3).getChildAt(1).findViewById(R.id.image_detail_like).performClick();
        MoreDetailActivity more = open(main, 0, "More");
        // The Learning Sheets entry on the More screen leads to the PDF list.
        PdfListingActivity pdfs = launch(tapGrid(more, "Learning Sheets"));
        rows(pdfs, R.id.pdfList, 4).getChildAt(1).findViewById(R.id.media_row_like).performClick();

        FavAndLikesActivity fav = openFavourites(main);
        View likes = tab(fav, LikesFragment.class);
        // One button per liked type in a fixed order; the liked image shows under Wallpaper.
        assertEquals(Arrays.asList("Videos", "Audio", "Documents", "Wallpaper"), titles(likes.findViewById(R.id.like_tab_buttons)));
        // ABC Phonics is the video liked at index 2 of the video list.
        assertEquals(Arrays.asList("ABC Phonics"), titles(likes.findViewById(R.id.videoLikeListView)));
        // Both liked songs, in the order they were liked.
        assertEquals(Arrays.asList("Twinkle Twinkle", "Baa Baa Black Sheep"), titles(likes.findViewById(R.id.audioLikeListView)));
        assertEquals(Arrays.asList("Trace the Letters"), titles(likes.findViewById(R.id.pdfLikeListView)));
        tapItem(likes.findViewById(R.id.videoLikeListView), 0);
        // A video liked from the main list opens the full page player with its video id.
        assertEquals("yt02", opened(nextStarted(fav), YouTubeFullPagePlayerActivity.class).getStringExtra("videoId"));
    }

    @Test
    public void homeFavouritesShowInTheirTabAndLogoutClearsBothTabs() throws Exception {
        MainActivity main = home();
        for (String title : new String[]{"ABC Videos", "Nursery Rhymes", "Alphabet Pictures"}) {
            // Stars three tiles on the first row, Popular.
            tile(main, 0, title).findViewById(R.id.panel_item_fav).performClick();
        }
        // The star is on before any login, so favourites do not need the login flag.
        assertEquals(R.drawable.home_fav_on, resId(tile(main, 0, "Nursery Rhymes").findViewById(R.id.panel_item_fav)));
        AppUtils.saveBoolean(main, AppConstants.prefsName, "login", true);
        LikesStore store = new LikesStore(main);
        // A like is added straight to the store so the logout below has a like to clear as well.
        store.addLike(new LikeItem(Constants.AUDIO, "Twinkle", "a301.png", "twinkle.mp3", false));
        store.close();

        View favourites = tab(openFavourites(main), FavoritesFragment.class);
        // Three starred types give three buttons; no PDF was starred, so there is no Documents
        // button.
        assertEquals(Arrays.asList("Videos", "Audio", "Wallpaper"), titles(favourites.findViewById(R.id.fav_tab_buttons)));
        assertEquals(Arrays.asList("Nursery Rhymes"), titles(favourites.findViewById(R.id.audio_grid)));

        // logging out from the drawer empties both tabs
        main.onNavigationItemSelected(drawer(main).findItem(R.id.nav_log));
        assertEquals("You are Logout Successfully", ShadowToast.getTextOfLatestToast());
        assertFalse(AppUtils.getBoolean(main, AppConstants.prefsName, "login"));
        FavAndLikesActivity fav = openFavourites(main);
        // Neither tab shows any type button, so logout removed both likes and favourites.
        assertEquals(Collections.emptyList(), titles(tab(fav, LikesFragment.class).findViewById(R.id.like_tab_buttons)));
        assertEquals(Collections.emptyList(), titles(tab(fav, FavoritesFragment.class).findViewById(R.id.fav_tab_buttons)));
        // The home tile's star is off again.
        assertEquals(R.drawable.home_fav_off, resId(tile(main, 0, "Nursery Rhymes").findViewById(R.id.panel_item_fav)));
    }

    @Test
    public void likesTabOpensEachItemByTypeAndItsWallpaperViewerHasTheWholeList() throws Exception {
        FavAndLikesActivity fav = seededLikes();
        View likes = tab(fav, LikesFragment.class);
        // Index 1 is Video 2, the only one stored with false as the last LikeItem argument, so it
        // opens the DailyMotion player.
        tapItem(likes.findViewById(R.id.videoLikeListView), 1);
        assertEquals("yt02", opened(nextStarted(fav), DailyMotionPlayerPage.class).getStringExtra("videoId"));
        // The flag is static and shared; turned off it routes YouTube likes to the webview player,
        // and the finally turns it back on for other tests.
        AppConfig.useFullPagePlayer = false;
        try {
            tapItem(likes.findViewById(R.id.videoLikeListView), 2);
            assertEquals("https://www.youtube.com/embed/yt03", opened(nextStarted(fav), YouTubePlayerWebviewActivity.class).getStringExtra("url"));
        } finally {
            AppConfig.useFullPagePlayer = true;
        }
        ((ViewGroup) likes.findViewById(R.id.audioLikeListView)).getChildAt(0).performClick();
        // Audio plays through SongService, not an activity; the started service intent carries the
        // stream url.
        Intent song = opened(shadowOf(app()).getNextStartedService(), SongService.class);
        // The stored url already includes server.baseUrl(), and the intent passes it on unchanged.
        assertEquals(server.baseUrl() + "audio/twinkle.mp3", song.getStringExtra("url"));

        // PDFs and wallpapers count against the interstitial: the third opens once the ad has closed
        tapItem(likes.findViewById(R.id.pdfLikeListView), 0);
        // A PDF like opens the reader with its stored source name.
        assertEquals("trace-letters.pdf", opened(nextStarted(fav), DetailPDFActivityTwo.class).getStringExtra("sourceName"));
        tapItem(likes.findViewById(R.id.wallpaperLikeGridView), 1);
        opened(nextStarted(fav), DetailWallpaperScreenActivity.class);
        tapItem(likes.findViewById(R.id.wallpaperLikeGridView), 2);
        // Nothing starts at the click itself.
        assertNull(nextStarted(fav));
        // idle() runs the pending work, after which the viewer intent has been started.
        idle();
        Intent viewer = opened(nextStarted(fav), DetailWallpaperScreenActivity.class);
        // Position 2 is the index tapped in the grid.
        assertEquals(2, viewer.getIntExtra("position", -1));
        ViewPager pager = (ViewPager) launch(viewer).findViewById(R.id.wallpaper_detail_pager);
        // the whole list, not the four shown
        assertEquals(5, pager.getAdapter().getCount());
        // The pager opens at the tapped position.
        assertEquals(2, pager.getCurrentItem());
    }

    @Test
    public void likesTabShowsFourPerTypeAndViewAllOrTheTabButtonOpensTheWholeList() throws Exception {
        FavAndLikesActivity fav = seededLikes();
        View likes = tab(fav, LikesFragment.class);
        // Five videos stored, four shown, so view all is visible; there is one PDF, so its button
        // is hidden.
        assertEquals(Arrays.asList("Video 1", "Video 2", "Video 3", "Video 4"), titles(likes.findViewById(R.id.videoLikeListView)));
        assertEquals(View.VISIBLE, likes.findViewById(R.id.video_view_all_btn).getVisibility());
        assertEquals(View.GONE, likes.findViewById(R.id.pdf_view_all_btn).getVisibility());

        likes.findViewById(R.id.video_view_all_btn).performClick();
        LikeDetailActivity all = launch(opened(nextStarted(fav), LikeDetailActivity.class));
        // The full list holds all five in the order they were added.
        assertEquals(Arrays.asList("Video 1", "Video 2", "Video 3", "Video 4", "Video 5"), titles(all.findViewById(R.id.like_detail_list)));
        tapItem(all.findViewById(R.id.like_detail_list), 1);
        // Index 1 is Video 2 again, so the DailyMotion player opens.
        assertEquals("yt02", opened(nextStarted(all), DailyMotionPlayerPage.class).getStringExtra("videoId"));
        ((ViewGroup) likes.findViewById(R.id.like_tab_buttons)).getChildAt(2).performClick();
        // Button index 2 is Documents, in the order Videos, Audio, Documents, Wallpaper.
        LikeDetailActivity documents = launch(opened(nextStarted(fav), LikeDetailActivity.class));
        tapItem(documents.findViewById(R.id.like_detail_list), 0);
        assertEquals("trace-letters.pdf", opened(nextStarted(documents), DetailPDFActivityTwo.class).getStringExtra("sourceName"));
        ((ViewGroup) likes.findViewById(R.id.like_tab_buttons)).getChildAt(3).performClick();
        // Index 3, Wallpaper, opens the detail screen with its grid.
        LikeDetailActivity wallpapers = launch(opened(nextStarted(fav), LikeDetailActivity.class));
        tapItem(wallpapers.findViewById(R.id.like_detail_grid), 1);
        // The wallpaper viewer gets the tapped grid position.
        assertEquals(1, opened(nextStarted(wallpapers), DetailWallpaperScreenActivity.class).getIntExtra("position", -1));
    }

    @Test
    public void favouritesTabShowsSixPerTypeAndTheButtonOpensTheWholeList() throws Exception {
        seed(1);
        LikesStore store = new LikesStore(app());
        for (int i = 1; i <= 7; i++) {
            // Seven audio favourites of type 3, ids 601 to 607 titled Songs 1 to Songs 7; parsed
            // from JSON, so only id, title and type are set.
            store.addFavorite(new Gson().fromJson("{\"id\":" + (600 + i) + ",\"title\":\"Songs " + i + "\",\"type\":3}", MediaItem.class));
        }
        // One type 4 item and one type 5 item; only the type 4 one gets a section, Documents.
        store.addFavorite(new Gson().fromJson("{\"id\":41,\"title\":\"ABC Book\",\"type\":4}", MediaItem.class));
        store.addFavorite(new Gson().fromJson("{\"id\":50,\"title\":\"Kids Corner\",\"type\":5}", MediaItem.class));
        FavAndLikesActivity fav = launch(new Intent(app(), FavAndLikesActivity.class));
        View favourites = tab(fav, FavoritesFragment.class);
        // a link has no section of its own
        assertEquals(Arrays.asList("Audio", "Documents"), titles(favourites.findViewById(R.id.fav_tab_buttons)));
        // Seven audio favourites stored, six shown.
        assertEquals(6, titles(favourites.findViewById(R.id.audio_grid)).size());

        ((ViewGroup) favourites.findViewById(R.id.fav_tab_buttons)).getChildAt(0).performClick();
        // The detail screen lists all seven.
        DetailFavrotiesActivity detail = launch(opened(nextStarted(fav), DetailFavrotiesActivity.class));
        ViewGroup grid = rows(detail, R.id.detail_fav_grid_view, 7);
        // the heart on a tile takes the favourite away
        grid.getChildAt(0).findViewById(R.id.media_grid_item_fav).performClick();
        // Tile 0 is id 601, the first one added, and it is no longer a favourite.
        assertFalse(store.isFavorite(601));
        store.close();
        // The same tile's icon turns off.
        assertEquals(R.drawable.home_fav_off, resId(grid.getChildAt(0).findViewById(R.id.media_grid_item_fav)));
    }

    @Test
    @Config(qualifiers = "w411dp-h900dp-xxhdpi")
    public void likeListsTakeTheHeightOfTheirRowsOnDenseScreens() throws Exception {
        seed(1);
        LikesStore store = new LikesStore(app());
        store.addLike(new LikeItem(Constants.AUDIO, "Twinkle", "a301.png", "twinkle.mp3", false));
        store.close();
        // One audio like gives a single row; at xxhdpi one dp is three pixels, and converting
        // twice would give 720.
        FavAndLikesActivity fav = launch(new Intent(app(), FavAndLikesActivity.class));
        // one row of 80dp (240px at xxhdpi), not 80dp converted twice
        assertEquals(240, tab(fav, LikesFragment.class).findViewById(R.id.audioLikeListView).getLayoutParams().height);
    }

    /** Five videos (the second a DailyMotion one), a PDF, a song and five wallpapers liked; the favourites screen. */
    static FavAndLikesActivity seededLikes() throws Exception {
        seed(1);
        LikesStore store = new LikesStore(app());
        for (int i = 1; i <= 5; i++) {
            // Ids yt01 to yt05 with thumbnails named after them; the last argument is true for
            // each video but Video 2.
            store.addLike(new LikeItem(Constants.VIDEO, "Video " + i, "yt0" + i + ".png", "yt0" + i, i != 2));
        }
        store.addLike(new LikeItem(Constants.PDF, "Trace the Letters", "p401.png", "trace-letters.pdf", false));
        // The audio url is stored absolute, with the stub's base url in front.
        store.addLike(new LikeItem(Constants.AUDIO, "Twinkle", "a301.png", server.baseUrl() + "audio/twinkle.mp3", false));
        for (String image : new String[]{"w1001a.png", "w1001b.png", "w1001c.png", "w1002a.png", "w1002b.png"}) {
            // Each image like uses the file name as title, thumbnail and source.
            store.addLike(new LikeItem(Constants.IMAGE, image, image, image, false));
        }
        store.close();
        return launch(new Intent(app(), FavAndLikesActivity.class));
    }

    static FavAndLikesActivity openFavourites(MainActivity main) throws Exception {
        // Selects the favourites item through the listener, then launches the screen it started.
        main.onNavigationItemSelected(drawer(main).findItem(R.id.nav_fav));
        FavAndLikesActivity fav = launch(nextStarted(main));
        // idle() runs pending work, fragment setup included, before callers look up tabs.
        idle();
        return fav;
    }

    static View tab(FavAndLikesActivity fav, Class<? extends Fragment> type) {
        // The first fragment of the given class gives its root view, which is null if that
        // fragment has no view.
        for (Fragment fragment : fav.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return fragment.getView();
            }
        }
        // With no such fragment the test fails with the class name in the message.
        throw new AssertionError("no " + type.getSimpleName());
    }

    /**
     * getChildAt counts only laid-out children, so using position as the child index holds while
     * the list shows from its first item; the id passed is the position too.
     */
    static void tapItem(View list, int position) {
        ((AdapterView<?>) list).performItemClick(((AdapterView<?>) list).getChildAt(position), position, position);
    }

    static int resId(View image) {
        // The shadow records the resource id the drawable was created from, so this works only for
        // drawables set from a resource.
        return shadowOf(((ImageView) image).getDrawable()).getCreatedFromResId();
    }
}
