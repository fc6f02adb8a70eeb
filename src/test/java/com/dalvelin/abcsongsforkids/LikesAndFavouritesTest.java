package com.dalvelin.abcsongsforkids;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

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
import com.dalvelin.abcsongsforkids.Activities.SoundCloudAudioListingActivity;
import com.dalvelin.abcsongsforkids.Activities.SplashActivity;
import com.dalvelin.abcsongsforkids.Activities.VideoListingActivity;
import com.dalvelin.abcsongsforkids.Activities.YouTubeFullPagePlayerActivity;
import com.dalvelin.abcsongsforkids.Activities.YouTubePlayerWebviewActivity;
import com.dalvelin.abcsongsforkids.Services.SongService;
import com.dalvelin.abcsongsforkids.constants.AppConstants;
import com.dalvelin.abcsongsforkids.constants.Constants;
import com.dalvelin.abcsongsforkids.database.LikesStore;
import com.dalvelin.abcsongsforkids.favorites.FavoritesFragment;
import com.dalvelin.abcsongsforkids.favorites.LikesFragment;
import com.dalvelin.abcsongsforkids.model.AdConfig;
import com.dalvelin.abcsongsforkids.model.LikeItem;
import com.dalvelin.abcsongsforkids.model.MediaItem;
import com.dalvelin.abcsongsforkids.model.Theme;
import com.dalvelin.abcsongsforkids.utilities.AppConfig;
import com.dalvelin.abcsongsforkids.utilities.AppUtils;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 11: likes and favourites from the lists, the two tabs of FavAndLikesActivity, view-all lists, logout. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1200dp-h1800dp")
public class LikesAndFavouritesTest extends AppTestBase {

    @Test
    public void newUserLikesAndFavouritesFromTheListsSeesThemInBothTabsAndLogsOut() throws Exception {
        MainActivity main = home();
        // nothing liked yet: both tabs are empty
        FavAndLikesActivity fav = openFavourites(main);
        assertEquals(Arrays.<String>asList(), buttons(tab(fav, LikesFragment.class), R.id.like_tab_buttons));
        assertEquals(Arrays.<String>asList(), buttons(tab(fav, FavoritesFragment.class), R.id.fav_tab_buttons));

        for (String title : new String[]{"ABC Videos", "Nursery Rhymes", "Alphabet Pictures"}) {
            tile(main, 0, title).findViewById(R.id.panel_item_fav).performClick();
        }
        assertEquals(R.drawable.home_fav_on, resId(tile(main, 0, "Nursery Rhymes").findViewById(R.id.panel_item_fav)));

        // a like asks for the login first and stores nothing
        AudioListingActivity audio = open(main, 0, "Nursery Rhymes");
        ViewGroup songs = rows(audio, R.id.audioListingRecycleView, 6);
        ImageView like = (ImageView) songs.getChildAt(2).findViewById(R.id.media_row_like);
        like.performClick();
        LoginActivity login = launch(nextStarted(audio));
        assertTrue(new LikesStore(main).getAllLikes().isEmpty());
        login.findViewById(R.id.login_button).performClick();
        assertTrue(login.isFinishing());
        like.performClick();
        songs.getChildAt(3).findViewById(R.id.media_row_like).performClick();
        assertEquals(R.drawable.ic_media_liked, resId(like));

        VideoListingActivity videos = open(main, 0, "ABC Videos");
        rows(videos, R.id.videosLV, 8).getChildAt(2).findViewById(R.id.media_row_like).performClick();
        ImageListingActivity groups = open(main, 0, "Alphabet Pictures");
        RecyclerView groupList = (RecyclerView) rows(groups, R.id.image_RV_main, 2);
        long now = SystemClock.uptimeMillis();
        View group = groupList.getChildAt(0);
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            groupList.dispatchTouchEvent(MotionEvent.obtain(now, now, action, group.getLeft() + 10, group.getTop() + 10, 0));
        }
        ImageDetailListingActivity images = launch(nextStarted(groups));
        rows(images, R.id.detailImageRecyclerView, 3).getChildAt(1).findViewById(R.id.image_detail_like).performClick();
        MoreDetailActivity more = open(main, 0, "More");
        final View page = root(more);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return titles(page, R.id.panelGridView).contains("Learning Sheets");
            }
        });
        ((ViewGroup) page.findViewById(R.id.panelGridView)).getChildAt(titles(page, R.id.panelGridView).indexOf("Learning Sheets")).performClick();
        idle();
        PdfListingActivity pdfs = launch(nextStarted(more));
        rows(pdfs, R.id.pdfList, 4).getChildAt(1).findViewById(R.id.media_row_like).performClick();

        fav = openFavourites(main);
        View likes = tab(fav, LikesFragment.class);
        assertEquals(Arrays.asList("Videos", "Audio", "Documents", "Wallpaper"), buttons(likes, R.id.like_tab_buttons));
        assertEquals(Arrays.asList("ABC Phonics"), titles(likes, R.id.videoLikeListView));
        assertEquals(Arrays.asList("Twinkle Twinkle", "Baa Baa Black Sheep"), titles(likes, R.id.audioLikeListView));
        assertEquals(Arrays.asList("Trace the Letters"), titles(likes, R.id.pdfLikeListView));
        click(likes, R.id.videoLikeListView, 0);
        assertEquals("yt02", opened(fav, YouTubeFullPagePlayerActivity.class).getStringExtra("videoId"));

        View favourites = tab(fav, FavoritesFragment.class);
        assertEquals(Arrays.asList("Videos", "Audio", "Wallpaper"), buttons(favourites, R.id.fav_tab_buttons));
        assertEquals(Arrays.asList("Nursery Rhymes"), titles(favourites, R.id.audio_grid));
        ((ViewGroup) favourites.findViewById(R.id.audio_grid)).getChildAt(0).performClick();
        idle();
        opened(fav, AudioListingActivity.class);

        // logging out from the drawer empties both tabs
        NavigationView nav = (NavigationView) main.findViewById(R.id.nav_view);
        main.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_log));
        assertEquals("You are Logout Successfully", ShadowToast.getTextOfLatestToast());
        assertFalse(AppUtils.getBoolean(main, AppConstants.prefsName, "login"));
        fav = openFavourites(main);
        assertEquals(Arrays.<String>asList(), buttons(tab(fav, LikesFragment.class), R.id.like_tab_buttons));
        assertEquals(Arrays.<String>asList(), buttons(tab(fav, FavoritesFragment.class), R.id.fav_tab_buttons));
        assertEquals(R.drawable.home_fav_off, resId(tile(main, 0, "Nursery Rhymes").findViewById(R.id.panel_item_fav)));
    }

    @Test
    public void likesTabShowsFourPerTypeAndOpensEachItemByType() throws Exception {
        LikesStore store = seed();
        for (int i = 1; i <= 5; i++) {
            store.addLike(new LikeItem(Constants.VIDEO, "Video " + i, "yt0" + i + ".png", "yt0" + i, i != 2));
        }
        store.addLike(new LikeItem(Constants.PDF, "Trace the Letters", "p401.png", "trace-letters.pdf", false));
        store.addLike(new LikeItem(Constants.AUDIO, "Twinkle", "a301.png", server.baseUrl() + "audio/twinkle.mp3", false));
        for (String image : new String[]{"w1001a.png", "w1001b.png", "w1001c.png", "w1002a.png", "w1002b.png"}) {
            store.addLike(new LikeItem(Constants.IMAGE, image, image, image, false));
        }
        FavAndLikesActivity fav = launch(new Intent(RuntimeEnvironment.getApplication(), FavAndLikesActivity.class));
        View likes = tab(fav, LikesFragment.class);
        assertEquals(Arrays.asList("Video 1", "Video 2", "Video 3", "Video 4"), titles(likes, R.id.videoLikeListView));
        assertEquals(View.VISIBLE, likes.findViewById(R.id.video_view_all_btn).getVisibility());
        assertEquals(View.GONE, likes.findViewById(R.id.pdf_view_all_btn).getVisibility());

        click(likes, R.id.videoLikeListView, 1);
        assertEquals("yt02", opened(fav, DailyMotionPlayerPage.class).getStringExtra("videoId"));
        AppConfig.useFullPagePlayer = false;
        try {
            click(likes, R.id.videoLikeListView, 2);
            assertEquals("https://www.youtube.com/embed/yt03", opened(fav, YouTubePlayerWebviewActivity.class).getStringExtra("url"));
        } finally {
            AppConfig.useFullPagePlayer = true;
        }
        ((ViewGroup) likes.findViewById(R.id.audioLikeListView)).getChildAt(0).performClick();
        Intent song = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(SongService.class.getName(), song.getComponent().getClassName());
        assertEquals(server.baseUrl() + "audio/twinkle.mp3", song.getStringExtra("url"));

        // PDFs and wallpapers count against the interstitial: the third opens once the ad has closed
        click(likes, R.id.pdfLikeListView, 0);
        assertEquals("trace-letters.pdf", opened(fav, DetailPDFActivityTwo.class).getStringExtra("sourceName"));
        click(likes, R.id.wallpaperLikeGridView, 1);
        opened(fav, DetailWallpaperScreenActivity.class);
        click(likes, R.id.wallpaperLikeGridView, 2);
        assertNull(nextStarted(fav));
        idle();
        Intent viewer = opened(fav, DetailWallpaperScreenActivity.class);
        assertEquals(2, viewer.getIntExtra("position", -1));
        ViewPager pager = (ViewPager) launch(viewer).findViewById(R.id.wallpaper_detail_pager);
        // the whole list, not the four shown
        assertEquals(5, pager.getAdapter().getCount());
        assertEquals(2, pager.getCurrentItem());

        // view all and the tab button open the whole list of that type
        likes.findViewById(R.id.video_view_all_btn).performClick();
        LikeDetailActivity all = launch(opened(fav, LikeDetailActivity.class));
        assertEquals(Arrays.asList("Video 1", "Video 2", "Video 3", "Video 4", "Video 5"), titles(root(all), R.id.like_detail_list));
        click(root(all), R.id.like_detail_list, 1);
        assertEquals("yt02", opened(all, DailyMotionPlayerPage.class).getStringExtra("videoId"));
        ((ViewGroup) likes.findViewById(R.id.like_tab_buttons)).getChildAt(2).performClick();
        LikeDetailActivity documents = launch(opened(fav, LikeDetailActivity.class));
        click(root(documents), R.id.like_detail_list, 0);
        assertEquals("trace-letters.pdf", opened(documents, DetailPDFActivityTwo.class).getStringExtra("sourceName"));
        ((ViewGroup) likes.findViewById(R.id.like_tab_buttons)).getChildAt(3).performClick();
        LikeDetailActivity wallpapers = launch(opened(fav, LikeDetailActivity.class));
        click(root(wallpapers), R.id.like_detail_grid, 1);
        assertEquals(1, opened(wallpapers, DetailWallpaperScreenActivity.class).getIntExtra("position", -1));
    }

    @Test
    public void favouritesTabShowsSixPerTypeAndTheButtonOpensTheWholeList() throws Exception {
        LikesStore store = seed();
        for (int i = 1; i <= 7; i++) {
            store.addFavorite(new Gson().fromJson("{\"id\":" + (600 + i) + ",\"title\":\"Songs " + i + "\",\"type\":3,\"playlist\":"
                    + (i == 7) + ",\"playlistId\":\"501\"}", MediaItem.class));
        }
        store.addFavorite(new Gson().fromJson("{\"id\":41,\"title\":\"ABC Book\",\"type\":4}", MediaItem.class));
        store.addFavorite(new Gson().fromJson("{\"id\":50,\"title\":\"Kids Corner\",\"type\":5}", MediaItem.class));
        FavAndLikesActivity fav = launch(new Intent(RuntimeEnvironment.getApplication(), FavAndLikesActivity.class));
        View favourites = tab(fav, FavoritesFragment.class);
        // a link has no section of its own
        assertEquals(Arrays.asList("Audio", "Documents"), buttons(favourites, R.id.fav_tab_buttons));
        assertEquals(6, titles(favourites, R.id.audio_grid).size());

        ((ViewGroup) favourites.findViewById(R.id.fav_tab_buttons)).getChildAt(0).performClick();
        DetailFavrotiesActivity detail = launch(opened(fav, DetailFavrotiesActivity.class));
        ViewGroup grid = rows(detail, R.id.detail_fav_grid_view, 7);
        grid.getChildAt(6).performClick();
        assertTrue(opened(detail, SoundCloudAudioListingActivity.class).getStringExtra("CatgeroryObject").contains("\"id\":607"));
        // the heart on a tile takes the favourite away
        grid.getChildAt(0).findViewById(R.id.media_grid_item_fav).performClick();
        assertFalse(store.isFavorite(601));
        assertEquals(R.drawable.home_fav_off, resId(grid.getChildAt(0).findViewById(R.id.media_grid_item_fav)));
    }

    @Test
    @Config(qualifiers = "w411dp-h900dp-xxhdpi")
    public void likeListsTakeTheHeightOfTheirRowsOnDenseScreens() throws Exception {
        LikesStore store = seed();
        store.addLike(new LikeItem(Constants.AUDIO, "Twinkle", "a301.png", "twinkle.mp3", false));
        FavAndLikesActivity fav = launch(new Intent(RuntimeEnvironment.getApplication(), FavAndLikesActivity.class));
        View list = tab(fav, LikesFragment.class).findViewById(R.id.audioLikeListView);
        // one row of 80dp, not 80dp converted twice
        assertEquals(Math.round(AppUtils.dpToPx(80, fav)), list.getLayoutParams().height);
    }

    /** The settings and store as they are once the home screen has loaded, logged in. */
    static LikesStore seed() {
        AppConstants.prefsName = "Kids_Songs";
        AppConstants.adClickInterval = 3;
        AppUtils.saveObject(RuntimeEnvironment.getApplication(), AppConstants.prefsName, "adsensaccess", new Gson().fromJson(
                "{\"interstitialEnabled\":true,\"interstitialType\":1,\"bannerEnabled\":true,\"bannerType\":1}", AdConfig.class));
        AppUtils.saveObject(RuntimeEnvironment.getApplication(), AppConstants.prefsName, "theme", new Gson().fromJson("{\"color\":\"#E91E63\"}", Theme.class));
        AppUtils.saveBoolean(RuntimeEnvironment.getApplication(), AppConstants.prefsName, "login", true);
        return new LikesStore(RuntimeEnvironment.getApplication());
    }

    static View tile(MainActivity main, int section, String title) {
        RecyclerView panels = (RecyclerView) main.findViewById(R.id.panelListView);
        RecyclerView row = (RecyclerView) panels.getChildAt(section).findViewById(R.id.panel_section_row);
        return row.getChildAt(SplashToMainTest.rowTitles(panels, section).indexOf(title));
    }

    static <T extends Activity> T open(MainActivity main, int section, String title) throws Exception {
        tile(main, section, title).performClick();
        idle();
        return launch(nextStarted(main));
    }

    static FavAndLikesActivity openFavourites(MainActivity main) throws Exception {
        NavigationView nav = (NavigationView) main.findViewById(R.id.nav_view);
        main.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_fav));
        FavAndLikesActivity fav = launch(nextStarted(main));
        idle();
        return fav;
    }

    static View tab(FavAndLikesActivity fav, Class<? extends Fragment> type) {
        for (Fragment fragment : fav.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return fragment.getView();
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** Waits until the list shows that many rows. */
    static ViewGroup rows(Activity activity, int id, final int count) throws Exception {
        final ViewGroup list = (ViewGroup) activity.findViewById(id);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getVisibility() == View.VISIBLE && list.getChildCount() == count;
            }
        });
        return list;
    }

    static View root(Activity activity) {
        return activity.getWindow().getDecorView();
    }

    static void click(View root, int id, int position) {
        AdapterView<?> list = (AdapterView<?>) root.findViewById(id);
        list.performItemClick(list.getChildAt(position), position, position);
    }

    static Intent opened(Activity from, Class<?> screen) {
        Intent intent = nextStarted(from);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    static List<String> buttons(View root, int id) {
        ViewGroup row = (ViewGroup) root.findViewById(id);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < row.getChildCount(); i++) {
            texts.add(((TextView) row.getChildAt(i)).getText().toString());
        }
        return texts;
    }

    static List<String> titles(View root, int id) {
        ViewGroup list = (ViewGroup) root.findViewById(id);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            for (int title : new int[]{R.id.like_item_title, R.id.media_grid_item_title}) {
                TextView text = (TextView) list.getChildAt(i).findViewById(title);
                if (text != null) {
                    texts.add(text.getText().toString());
                }
            }
        }
        return texts;
    }

    static int resId(View image) {
        return shadowOf(((ImageView) image).getDrawable()).getCreatedFromResId();
    }
}
