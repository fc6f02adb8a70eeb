/*
 * Shows the user's liked items on one screen, in four sections: video, audio, document and
 * wallpaper. onCreateView loads every like from LikesStore, sorts them by type into four lists
 * with distributeLikes, hides every section, then calls one setup method for each non-empty list.
 * Each setup method reveals its section, shows at most the first four items (with a "view all"
 * button once four or more exist), and appends a tab button to a shared row. Taps open player, PDF
 * or wallpaper screens, and the PDF and wallpaper taps go through launchWithAd. Ad objects are
 * created before any setup method runs because the adapters receive interstitialAd when they are
 * built.
 */
package com.dalvelin.abcsongsforkids.favorites;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvelin.abcsongsforkids.Activities.DailyMotionPlayerPage;
import com.dalvelin.abcsongsforkids.Activities.DetailPDFActivityTwo;
import com.dalvelin.abcsongsforkids.Activities.DetailWallpaperScreenActivity;
import com.dalvelin.abcsongsforkids.Activities.LikeDetailActivity;
import com.dalvelin.abcsongsforkids.Activities.YouTubeFullPagePlayerActivity;
import com.dalvelin.abcsongsforkids.Activities.YouTubePlayerWebviewActivity;
import com.dalvelin.abcsongsforkids.R;
import com.dalvelin.abcsongsforkids.adapters.AudioLikesAdapter;
import com.dalvelin.abcsongsforkids.adapters.PdfLikesAdapter;
import com.dalvelin.abcsongsforkids.adapters.VideoLikesAdapter;
import com.dalvelin.abcsongsforkids.adapters.WallpaperLikesAdapter;
import com.dalvelin.abcsongsforkids.constants.AppConstants;
import com.dalvelin.abcsongsforkids.constants.Constants;
import com.dalvelin.abcsongsforkids.database.LikesStore;
import com.dalvelin.abcsongsforkids.model.AdConfig;
import com.dalvelin.abcsongsforkids.model.LikeItem;
import com.dalvelin.abcsongsforkids.utilities.AdLoader;
import com.dalvelin.abcsongsforkids.utilities.AdViewFactory;
import com.dalvelin.abcsongsforkids.utilities.AppConfig;
import com.dalvelin.abcsongsforkids.utilities.AppUtils;
import com.dalvelin.abcsongsforkids.utilities.ExpandableHeightGridView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;
import com.startapp.android.publish.adsCommon.StartAppAd;

import java.util.ArrayList;

public class LikesFragment extends Fragment {

    private ExpandableHeightGridView wallpaperGrid;
    private ListView videoListView, audioListView, pdfListView;
    private TextView videoHeading, audioHeading, pdfHeading, wallpaperHeading;
    private LikesStore likesStore;
    /**
     * Per-type buckets, created fresh in each onCreateView and filled by distributeLikes; the
     * setup methods and the tab-button click handlers both read them.
     */
    private ArrayList<LikeItem> videoLikes, audioLikes, wallpaperLikes, pdfLikes;
    private Typeface typeface;
    private Button videoTabButton,audioTabButton,documentsTabButton,wallpaperTabButton;
    /**
     * tabButtonsLayout starts empty in code terms; the add*TabButton methods append one button for
     * each section that has likes.
     */
    private LinearLayout videoTitleLayout, audioTitleLayout, pdfTitleLayout, wallpaperTitleLayout, adContainer, tabButtonsLayout;

    private Button videoViewAllButton, audioViewAllButton, pdfViewAllButton, wallpaperViewAllButton;
    /**
     * Stays null unless the stored ad config enables interstitials with provider type 1; it is
     * handed to the video, PDF and wallpaper adapters as is, null included.
     */
    private InterstitialAd interstitialAd = null;
    private StartAppAd startAppAd = null;

    private AdConfig adConfig;

    /**
     * Fragments need a public no-argument constructor so the framework can re-create them; all
     * setup happens in onCreateView instead.
     */
    public LikesFragment() {
    }


    /**
     * Open category list in separate activity
     */
    public void openLikeList(int type, ArrayList<LikeItem> likes) {
        // Always sends the complete list for the type, not the four-item preview, so the detail
        // screen can show every like; putParcelableArrayListExtra requires LikeItem to be
        // Parcelable.
        Intent intent = new Intent(getActivity(), LikeDetailActivity.class);
        intent.putExtra("type", type);
        intent.putParcelableArrayListExtra("likelist", likes);
        startActivity(intent);
    }

    /**
     * Starts the intent exactly once on every path: right away on all branches except a loaded
     * interstitial, where the start waits for the ad's onAdClosed callback. The counter is a
     * static field on AppUtils, so it keeps counting across instances of this fragment.
     */
    public void launchWithAd(final Intent intent) {
        //Adcounter code
        AppUtils.adCounter = AppUtils.adCounter + 1;
        // The second test adds nothing once the first holds; the effect is that the counter resets
        // to 0 and an interstitial is tried only on every adClickInterval-th call, e.g. with an
        // interval of 3 the 3rd, 6th and 9th launches.
        if (AppUtils.adCounter == AppConstants.adClickInterval && AppUtils.adCounter <= AppConstants.adClickInterval) {
            AppUtils.adCounter = 0;
            if (interstitialAd != null) {

                // A loaded ad is shown first, and the target activity opens only after the user
                // closes it.
                if (interstitialAd.isLoaded()) {
                    interstitialAd.show();
                    interstitialAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdClosed() {
                            startActivity(intent);
                        }
                    });
                } else {
                    // When the ad is not loaded yet, the counter is already reset, so this turn's
                    // ad is skipped and the next chance comes after another adClickInterval launches.
                    startActivity(intent);
                }
            } else {
                startActivity(intent);
            }
        } else {
            startActivity(intent);
        }

    }


    /**
     * Initiate Views
     */
    void bindViews(View view) {
        // Must run before hideAllLists and any setup method, since those dereference every field
        // assigned here; each cast relies on the view type declared in fragment_likes.
        tabButtonsLayout = (LinearLayout) view.findViewById(R.id.like_tab_buttons);
        adContainer = (LinearLayout) view.findViewById(R.id.like_bottom_linear_layout);

        videoTitleLayout = (LinearLayout) view.findViewById(R.id.video_list_title);
        videoHeading = (TextView) view.findViewById(R.id.video_list_heading);
        videoListView = (ListView) view.findViewById(R.id.videoLikeListView);
        videoViewAllButton = (Button) view.findViewById(R.id.video_view_all_btn);

        audioTitleLayout = (LinearLayout) view.findViewById(R.id.audio_list_title);
        audioHeading = (TextView) view.findViewById(R.id.audio_list_heading);
        audioListView = (ListView) view.findViewById(R.id.audioLikeListView);
        audioViewAllButton = (Button) view.findViewById(R.id.audio_view_all_btn);

        pdfHeading = (TextView) view.findViewById(R.id.pdf_list_heading);
        pdfTitleLayout = (LinearLayout) view.findViewById(R.id.pdf_list_title);
        pdfListView = (ListView) view.findViewById(R.id.pdfLikeListView);
        pdfViewAllButton = (Button) view.findViewById(R.id.pdf_view_all_btn);

        wallpaperTitleLayout = (LinearLayout) view.findViewById(R.id.wallpaper_list_title);
        wallpaperHeading = (TextView) view.findViewById(R.id.wallpaper_list_heading);
        wallpaperGrid = (ExpandableHeightGridView) view.findViewById(R.id.wallpaperLikeGridView);
        wallpaperViewAllButton = (Button) view.findViewById(R.id.wallpaper_view_all_btn);


    }


    /**
     * Setup Like video list with grouped data
     */
    void setupVideoList(final ArrayList<LikeItem> likes) {
        // Only called with a non-empty list. The ListView gets a fixed height chosen by item count
        // (one, two, three, or four-or-more), with 10dp margins on the sides and top and a 7dp
        // divider, so its height matches the rows it displays.
        videoTitleLayout.setVisibility(View.VISIBLE);
        videoListView.setVisibility(View.VISIBLE);
        videoHeading.setVisibility(View.VISIBLE);
        // Stays null when the size matches no branch; that cannot happen here because the caller
        // guarantees at least one item.
        LinearLayout.LayoutParams params = null;

        VideoLikesAdapter videoLikesAdapter;
        ArrayList<LikeItem> showVideos = new ArrayList<>();
        // For example, with 6 liked videos the adapter gets items 0–3 and the "view all" button
        // opens all 6; with 3 videos the button stays hidden from hideAllLists and the adapter
        // gets the whole list.
        if (likes.size() >= 4) {
            videoViewAllButton.setVisibility(View.VISIBLE);
            videoViewAllButton.setTypeface(typeface);
            showVideos = firstFour(likes);
            videoLikesAdapter = new VideoLikesAdapter(showVideos, getContext(), interstitialAd);
            // The height comes from a per-count dimension resource, and that value is passed
            // through AppUtils.dpToPx before it is used.
            params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) AppUtils.dpToPx(getContext().getResources().getDimension(R.dimen.four_size_video_likes_list), getContext()));
            int px = (int) AppUtils.dpToPx(10f, getContext());
            params.setMargins(px, px, px, 0);
            videoViewAllButton.setTypeface(typeface);
            int dividerHeight = (int) AppUtils.dpToPx(7f, getContext());
            videoListView.setDividerHeight(dividerHeight);
            videoListView.setLayoutParams(params);
        } else {
            if (likes.size() == 3) {
                params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) AppUtils.dpToPx(getContext().getResources().getDimension(R.dimen.three_size_video_likes_list), getContext()));
                int px = (int) AppUtils.dpToPx(10f, getContext());
                params.setMargins(px, px, px, 0);
                int dividerHeight = (int) AppUtils.dpToPx(7f, getContext());
                videoListView.setDividerHeight(dividerHeight);
                videoListView.setLayoutParams(params);
            } else if (likes.size() == 2) {
                params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) AppUtils.dpToPx(getContext().getResources().getDimension(R.dimen.two_size_video_likes_list), getContext()));
                int px = (int) AppUtils.dpToPx(10f, getContext());
                params.setMargins(px, px, px, 0);
                int dividerHeight = (int) AppUtils.dpToPx(7f, getContext());
                videoListView.setDividerHeight(dividerHeight);
                videoListView.setLayoutParams(params);
            } else if (likes.size() == 1) {
                params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) AppUtils.dpToPx(getContext().getResources().getDimension(R.dimen.one_size_video_likes_list), getContext()));
                int px = (int) AppUtils.dpToPx(10f, getContext());
                params.setMargins(px, px, px, 0);
                int dividerHeight = (int) AppUtils.dpToPx(7f, getContext());
                videoListView.setDividerHeight(dividerHeight);
                videoListView.setLayoutParams(params);
            }
            // Below four items the full list is shown, so no firstFour copy is needed.
            videoLikesAdapter = new VideoLikesAdapter(likes, getContext(), interstitialAd);

        }
        // Each setup call appends its own tab, so the tab order follows the call order in
        // onCreateView: videos, audio, documents, wallpaper.
        addVideosTabButton();
        videoHeading.setTypeface(typeface);
        videoListView.setAdapter(videoLikesAdapter);
        // Position i indexes the full likes list; this is correct because the preview holds the
        // first four items of that same list in the same order.
        videoListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                try {

                    // With the full-page player, YouTube items open the YouTube player and all
                    // other items open the DailyMotion page, both keyed by video id. Otherwise a
                    // web view loads AppConfig.videoPlayerUrl with its "{VideoID}" placeholder
                    // replaced. Video taps do not go through launchWithAd.
                    if (AppConfig.useFullPagePlayer) {
                        Intent intent = null;
                        if (likes.get(i).isYouTube()) {
                            intent = new Intent(getActivity(), YouTubeFullPagePlayerActivity.class);
                        } else {
                            intent = new Intent(getActivity(), DailyMotionPlayerPage.class);
                        }
                        intent.putExtra("videoId", likes.get(i).getVideoId());
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(getActivity(), YouTubePlayerWebviewActivity.class);
                        intent.putExtra("url", AppConfig.videoPlayerUrl.replace("{VideoID}", likes.get(i).getVideoId()));
                        startActivity(intent);
                    }
                } catch (Exception e) {
                    // Any failure while building or starting the intent is reported as a short
                    // toast showing the exception message and cause, instead of crashing the
                    // fragment.
                    Toast.makeText(getActivity(), e.getMessage() + " " + e.getCause(), Toast.LENGTH_SHORT).show();
                }
            }
        });
        videoViewAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the full video list, not the four-item preview.
                openLikeList(Constants.VIDEO, likes);
            }
        });
    }


    /**
     * Setup Like audio list with grouped audio
     */
    void setupAudioList(final ArrayList<LikeItem> likes) {
        // Follows the same sizing rules as setupVideoList: a fixed list height per item count,
        // 10dp margins, a 7dp divider, and a four-item preview plus "view all" once four or more
        // exist.
        audioTitleLayout.setVisibility(View.VISIBLE);
        audioHeading.setVisibility(View.VISIBLE);
        audioListView.setVisibility(View.VISIBLE);

        AudioLikesAdapter audioLikesAdapter;
        ArrayList<LikeItem> showAudios = new ArrayList<>();
        LinearLayout.LayoutParams params = null;
        if (likes.size() >= 4) {
            audioViewAllButton.setVisibility(View.VISIBLE);
            showAudios = firstFour(likes);
            audioLikesAdapter = new AudioLikesAdapter(showAudios, getContext());
            audioViewAllButton.setTypeface(typeface);
            params =
                    new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) AppUtils.dpToPx(getContext().getResources().getDimension(R.dimen.four_size_audio_likes_list), getContext()));
            int px = (int) AppUtils.dpToPx(10f, getContext());
            params.setMargins(px, px, px, 0);
            int dividerHeight = (int) AppUtils.dpToPx(7f, getContext());
            audioListView.setDividerHeight(dividerHeight);
            audioListView.setLayoutParams(params);
            audioViewAllButton.setTypeface(typeface);
        } else {
            // The full-list adapter is built before the height branch here; the effect is the same
            // as in the video section.
            audioLikesAdapter = new AudioLikesAdapter(likes, getContext());
            if (likes.size() == 3) {
                params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) AppUtils.dpToPx(getContext().getResources().getDimension(R.dimen.three_size_audio_likes_list), getContext()));
                int px = (int) AppUtils.dpToPx(10f, getContext());
                params.setMargins(px, px, px, 0);
                int dividerHeight = (int) AppUtils.dpToPx(7f, getContext());
                audioListView.setDividerHeight(dividerHeight);
                audioListView.setLayoutParams(params);
            } else if (likes.size() == 2) {
                params =
                        new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) AppUtils.dpToPx(getContext().getResources().getDimension(R.dimen.two_size_audio_likes_list), getContext()));
                int px = (int) AppUtils.dpToPx(10f, getContext());
                params.setMargins(px, px, px, 0);
                int dividerHeight = (int) AppUtils.dpToPx(7f, getContext());
                audioListView.setDividerHeight(dividerHeight);
                audioListView.setLayoutParams(params);
            } else if (likes.size() == 1) {
                params =
                        new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) AppUtils.dpToPx(getContext().getResources().getDimension(R.dimen.one_size_audio_likes_list), getContext()));
                int px = (int) AppUtils.dpToPx(10f, getContext());
                params.setMargins(px, px, px, 0);
                int dividerHeight = (int) AppUtils.dpToPx(7f, getContext());
                audioListView.setDividerHeight(dividerHeight);
                audioListView.setLayoutParams(params);
            }
        }

        // Adds the audio tab; its handler reads the audioLikes field, which is the same list
        // passed in from onCreateView.
        addAudioTabButton();
        audioHeading.setTypeface(typeface);
        audioListView.setAdapter(audioLikesAdapter);
        audioViewAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openLikeList(Constants.AUDIO, likes);
            }
        });
    }


    /**
     * Setup Liked pdf list with grouped pdf
     */
    void setupPdfList(final ArrayList<LikeItem> likes) {
        // Mirrors the audio and video sections in sizing and preview, but the adapter also
        // receives interstitialAd and item taps go through launchWithAd.
        pdfHeading.setVisibility(View.VISIBLE);
        pdfTitleLayout.setVisibility(View.VISIBLE);
        pdfListView.setVisibility(View.VISIBLE);

        PdfLikesAdapter pdfLikesAdapter;
        ArrayList<LikeItem> showPdfs = new ArrayList<>();
        LinearLayout.LayoutParams params = null;
        if (likes.size() >= 4) {
            pdfViewAllButton.setVisibility(View.VISIBLE);
            pdfViewAllButton.setTypeface(typeface);
            showPdfs = firstFour(likes);
            pdfLikesAdapter = new PdfLikesAdapter(showPdfs, getContext(), interstitialAd);
            params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) AppUtils.dpToPx(getContext().getResources().getDimension(R.dimen.four_size_pdf_likes_list), getContext()));
            int px = (int) AppUtils.dpToPx(10f, getContext());
            params.setMargins(px, px, px, 0);
            int dividerHeight = (int) AppUtils.dpToPx(7f, getContext());
            pdfListView.setDividerHeight(dividerHeight);
            pdfListView.setLayoutParams(params);
            pdfViewAllButton.setTypeface(typeface);
        } else {
            // Fewer than four documents: the adapter shows them all and the "view all" button
            // stays hidden.
            pdfLikesAdapter = new PdfLikesAdapter(likes, getContext(), interstitialAd);
            if (likes.size() == 3) {
                params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) AppUtils.dpToPx(getContext().getResources().getDimension(R.dimen.three_size_pdf_likes_list), getContext()));
                int px = (int) AppUtils.dpToPx(10f, getContext());
                params.setMargins(px, px, px, 0);
                int dividerHeight = (int) AppUtils.dpToPx(7f, getContext());
                pdfListView.setDividerHeight(dividerHeight);
                pdfListView.setLayoutParams(params);
            } else if (likes.size() == 2) {
                params =
                        new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) AppUtils.dpToPx(getContext().getResources().getDimension(R.dimen.two_size_pdf_likes_list), getContext()));
                int px = (int) AppUtils.dpToPx(10f, getContext());
                params.setMargins(px, px, px, 0);
                int dividerHeight = (int) AppUtils.dpToPx(7f, getContext());
                pdfListView.setDividerHeight(dividerHeight);
                pdfListView.setLayoutParams(params);
            } else if (likes.size() == 1) {
                params =
                        new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) AppUtils.dpToPx(getContext().getResources().getDimension(R.dimen.one_size_pdf_likes_list), getContext()));
                int px = (int) AppUtils.dpToPx(10f, getContext());
                params.setMargins(px, px, px, 0);
                int dividerHeight = (int) AppUtils.dpToPx(7f, getContext());
                pdfListView.setDividerHeight(dividerHeight);
                pdfListView.setLayoutParams(params);
            }

        }
        addDocumentsTabButton();
        pdfHeading.setTypeface(typeface);
        pdfListView.setAdapter(pdfLikesAdapter);
        pdfListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The liked document's source is stored in the item's video-id field, and it is
                // passed on under "sourceName".
                Intent intent = new Intent(getActivity(), DetailPDFActivityTwo.class);
                intent.putExtra("sourceName", likes.get(i).getVideoId());
                // Routed through launchWithAd, so a tap can first show an interstitial if the
                // shared counter hits its interval.
                launchWithAd(intent);

            }
        });
        pdfViewAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openLikeList(Constants.PDF, likes);
            }
        });
    }


    /**
     * Setup like wallpaper grid with grouped wallpapers
     */
    void setupWallpaperList(final ArrayList<LikeItem> likes) {
        // Unlike the other sections, the "view all" button is shown for any non-empty wallpaper
        // list, not only at four or more items.
        wallpaperGrid.setVisibility(View.VISIBLE);
        wallpaperHeading.setVisibility(View.VISIBLE);
        wallpaperTitleLayout.setVisibility(View.VISIBLE);
        wallpaperViewAllButton.setVisibility(View.VISIBLE);
        wallpaperHeading.setTypeface(typeface);

        WallpaperLikesAdapter wallpaperLikesAdapter;
        ArrayList<LikeItem> showWallpapers = new ArrayList<>();
        // The grid needs no per-count height here; only the adapter contents change between a
        // four-item preview and the full list.
        if (likes.size() >= 4) {
            showWallpapers = firstFour(likes);
            wallpaperLikesAdapter = new WallpaperLikesAdapter(showWallpapers, getContext(), interstitialAd);
            wallpaperViewAllButton.setTypeface(typeface);
        } else {
            wallpaperLikesAdapter = new WallpaperLikesAdapter(likes, getContext(), interstitialAd);
        }
        wallpaperGrid.setAdapter(wallpaperLikesAdapter);
        wallpaperGrid.setExpanded(true);
        addWallpaperTabButton();
        wallpaperGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Sends the full list and the tapped index; the index stays valid because the grid
                // shows the first items of that same list. "source" is set to 111.
                Intent intent = new Intent(getActivity(), DetailWallpaperScreenActivity.class);
                intent.putExtra("source", 111);
                intent.putParcelableArrayListExtra("likelist", likes);
                intent.putExtra("position", i);
                launchWithAd(intent);
            }
        });
        // Sets the same typeface that was already applied in the four-or-more branch, so it also
        // covers lists of one to three wallpapers.
        wallpaperViewAllButton.setTypeface(typeface);
        wallpaperViewAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openLikeList(Constants.IMAGE, likes);
            }
        });

    }


    /**
     * Filter and group liked items
     */
    void distributeLikes(ArrayList<LikeItem> items) {
        // Appends to the bucket lists without clearing them, so it relies on onCreateView having
        // just created them. Each type check runs separately, and an item whose type matches none
        // of the four constants is dropped.
        for (LikeItem item : items) {
            if (item.getType() == Constants.VIDEO) {
                videoLikes.add(item);
            }
            if (item.getType() == Constants.AUDIO) {
                audioLikes.add(item);
            }
            if (item.getType() == Constants.PDF) {
                pdfLikes.add(item);
            }
            if (item.getType() == Constants.IMAGE) {
                wallpaperLikes.add(item);
            }
        }
    }


    /**
     * Take the first four items of a larger list
     */
    ArrayList<LikeItem> firstFour(ArrayList<LikeItem> items) {
        // Precondition: items has at least four entries, otherwise get throws
        // IndexOutOfBoundsException; every caller checks size() >= 4 first. The new list holds the
        // same LikeItem references, not copies.
        ArrayList<LikeItem> arrayList = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            arrayList.add(items.get(i));
        }
        return arrayList;
    }


    /**
     * Initially hide all like sections
     */
    void hideAllLists() {
        // Puts every section into GONE so only sections with likes reappear. Each setup method
        // turns its own section back on, and the "view all" buttons stay hidden unless a setup
        // method shows them.
        videoListView.setVisibility(View.GONE);
        videoHeading.setVisibility(View.GONE);
        videoTitleLayout.setVisibility(View.GONE);
        videoViewAllButton.setVisibility(View.GONE);

        audioListView.setVisibility(View.GONE);
        audioHeading.setVisibility(View.GONE);
        audioTitleLayout.setVisibility(View.GONE);
        audioViewAllButton.setVisibility(View.GONE);

        pdfListView.setVisibility(View.GONE);
        pdfHeading.setVisibility(View.GONE);
        pdfTitleLayout.setVisibility(View.GONE);
        pdfViewAllButton.setVisibility(View.GONE);

        wallpaperHeading.setVisibility(View.GONE);
        wallpaperTitleLayout.setVisibility(View.GONE);
        wallpaperGrid.setVisibility(View.GONE);
        wallpaperViewAllButton.setVisibility(View.GONE);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View root = inflater.inflate(R.layout.fragment_likes, container, false);
        // Fresh lists on each view creation keep distributeLikes from adding the same likes a
        // second time when the view is rebuilt.
        videoLikes = new ArrayList<>();
        audioLikes = new ArrayList<>();
        wallpaperLikes = new ArrayList<>();
        pdfLikes = new ArrayList<>();
        // Loaded once from the app's assets and shared by the headings, "view all" buttons and tab
        // buttons, so it must be set before any setup method runs.
        typeface = Typeface.createFromAsset(getActivity().getAssets(), "Fonts/Lato-Regular.ttf");
        likesStore = new LikesStore(getContext());

        // The ad settings are read from preferences named by AppConstants.prefsName, under the key
        // "adsensaccess", as an AdConfig object; the code that follows uses it straight away.
        adConfig = AppUtils.getObject(getContext(), AppConstants.prefsName, "adsensaccess", AdConfig.class);
        if (adConfig.isInterstitialEnabled()) {
            // Provider 1 fills interstitialAd and provider 2 fills startAppAd; any other value
            // leaves both null, and the adapters and launchWithAd then fall back to starting
            // activities directly.
            if (adConfig.getInterstitialType() == 1) {
                interstitialAd = AdLoader.createInterstitialAd(getContext());
            } else if (adConfig.getInterstitialType() == 2) {
                startAppAd = AdLoader.createStartAppAd(getContext());
            }
        }

        // Order matters: views are bound, then hidden, then the buckets are filled, and only after
        // that do the setup methods make the non-empty sections visible.
        bindViews(root);
        hideAllLists();
        distributeLikes(likesStore.getAllLikes());

        // Banner type 1 adds an AdMob banner and type 2 a StartApp banner to the bottom container;
        // any other value or a disabled banner adds nothing.
        if (adConfig.isBannerEnabled()) {
            if (adConfig.getBannerType() == 1) {
                adContainer.addView(AdViewFactory.createAdMobBanner(getContext()));
            } else if (adConfig.getBannerType() == 2) {
                adContainer.addView(AdViewFactory.createStartAppBanner(getContext()));
            }
        }

        // The size check makes sure every setup method gets at least one item, which their height
        // branches and tab buttons assume. The null checks never fail here, because the lists were
        // just created.
        if (videoLikes != null && videoLikes.size() > 0) {
            setupVideoList(videoLikes);
        }

        if (audioLikes != null && audioLikes.size() > 0) {
            setupAudioList(audioLikes);
        }
        if (pdfLikes != null && pdfLikes.size() > 0) {
            setupPdfList(pdfLikes);
        }

        if (wallpaperLikes != null && wallpaperLikes.size() > 0) {
            setupWallpaperList(wallpaperLikes);
        }

        return root;
    }



    /**
     * Builds the wallpaper tab in code: 10sp white text, 35dp high, wrapping its width, and
     * appended to the tab row. The drawable background is applied only on API 16 and above, where
     * View.setBackground exists; older devices keep the default button look.
     */
    public void addWallpaperTabButton(){
        wallpaperTabButton = new Button(getActivity());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
            wallpaperTabButton.setBackground(getResources().getDrawable(R.drawable.fav_frag_btn_bg));
        }
        wallpaperTabButton.setText("Wallpaper");
        wallpaperTabButton.setTypeface(typeface);
        wallpaperTabButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        wallpaperTabButton.setTextColor(getResources().getColor(R.color.White));

        LinearLayout.LayoutParams lparms = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                (int) AppUtils.dpToPx(35f, getContext()));
        // setMargins takes raw pixels, so this is 2px on every side, not 2dp.
        lparms.setMargins(2, 2, 2, 2);
        wallpaperTabButton.setLayoutParams(lparms);

        tabButtonsLayout.addView(wallpaperTabButton);
        wallpaperTabButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads the wallpaperLikes field when tapped, so it opens the same full list the
                // section was built from.
                openLikeList(Constants.IMAGE, wallpaperLikes);
            }
        });

    }


    /**
     * Same construction as the wallpaper tab; it is added by setupPdfList, and a tap opens the
     * full document list.
     */
    public void addDocumentsTabButton(){
        documentsTabButton = new Button(getActivity());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
            documentsTabButton.setBackground(getResources().getDrawable(R.drawable.fav_frag_btn_bg));
        }
        documentsTabButton.setText("Documents");
        documentsTabButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        documentsTabButton.setTypeface(typeface);
        documentsTabButton.setTextColor(getResources().getColor(R.color.White));

        LinearLayout.LayoutParams lparms = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                (int) AppUtils.dpToPx(35f, getContext()));

        lparms.setMargins(2, 2, 2, 2);
        documentsTabButton.setLayoutParams(lparms);

        tabButtonsLayout.addView(documentsTabButton);
        documentsTabButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openLikeList(Constants.PDF, pdfLikes);
            }
        });

    }





    /**
     * Same construction as the other tabs; it is added by setupVideoList, so it is the first
     * button in the row whenever there are video likes.
     */
    public void addVideosTabButton(){
        videoTabButton = new Button(getActivity());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
            videoTabButton.setBackground(getResources().getDrawable(R.drawable.fav_frag_btn_bg));
        }
        videoTabButton.setText("Videos");
        videoTabButton.setTypeface(typeface);
        videoTabButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        videoTabButton.setTextColor(getResources().getColor(R.color.White));

        LinearLayout.LayoutParams lparms = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                (int) AppUtils.dpToPx(35f, getContext()));

        lparms.setMargins(2, 2, 2, 2);
        videoTabButton.setLayoutParams(lparms);


        tabButtonsLayout.addView(videoTabButton);

        videoTabButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openLikeList(Constants.VIDEO, videoLikes);
            }
        });
    }

    /**
     * Same construction as the other tabs; it is added by setupAudioList, and a tap opens the full
     * audio list through openLikeList.
     */
    public void addAudioTabButton(){
        audioTabButton = new Button(getActivity());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
            audioTabButton.setBackground(getResources().getDrawable(R.drawable.fav_frag_btn_bg));
        }
        audioTabButton.setText("Audio");
        audioTabButton.setTypeface(typeface);
        audioTabButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        audioTabButton.setTextColor(getResources().getColor(R.color.White));

        LinearLayout.LayoutParams lparms = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
               (int) AppUtils.dpToPx(35f, getContext()));

        lparms.setMargins(2, 2, 2, 2);
        audioTabButton.setLayoutParams(lparms);


        tabButtonsLayout.addView(audioTabButton);

        audioTabButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openLikeList(Constants.AUDIO, audioLikes);
            }
        });
    }
}
