/*
 * Shows the user's saved favorites, grouped into four sections: video, audio, wallpaper and
 * document. onCreateView inflates the layout, binds the views, hides every section and sets up ads
 * from the stored ad configuration. It then loads all favorites from LikesStore and sorts them
 * into four lists by type. Each non-empty list gets a visible grid of at most six items and a tab
 * button that opens the whole list in DetailFavrotiesActivity. Views must be bound before they are
 * hidden or shown, and the ad objects must exist before the grids are built, because every adapter
 * receives them.
 */
package com.dalvelin.abcsongsforkids.favorites;

import static android.util.TypedValue.COMPLEX_UNIT_DIP;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvelin.abcsongsforkids.Activities.DetailFavrotiesActivity;
import com.dalvelin.abcsongsforkids.R;
import com.dalvelin.abcsongsforkids.adapters.MediaGridAdapter;
import com.dalvelin.abcsongsforkids.constants.AppConstants;
import com.dalvelin.abcsongsforkids.constants.Constants;
import com.dalvelin.abcsongsforkids.database.LikesStore;
import com.dalvelin.abcsongsforkids.model.AdConfig;
import com.dalvelin.abcsongsforkids.model.MediaItem;
import com.dalvelin.abcsongsforkids.utilities.AdLoader;
import com.dalvelin.abcsongsforkids.utilities.AdViewFactory;
import com.dalvelin.abcsongsforkids.utilities.AppUtils;
import com.dalvelin.abcsongsforkids.utilities.ExpandableHeightGridView;
import com.google.android.gms.ads.InterstitialAd;
import com.startapp.android.publish.adsCommon.StartAppAd;

import java.util.ArrayList;

public class FavoritesFragment extends Fragment {
    /**
     * The four section grids, bound by bindViews from the inflated fragment_favorites layout.
     */
    private ExpandableHeightGridView videoGrid,audioGrid,
    wallpaperGrid,pdfGrid;
    /**
     * Only one of these two ad objects is ever created, chosen by the interstitial type in
     * adsSettings. The other stays null, and both are passed to every grid adapter.
     */
    private InterstitialAd interstitialAd = null;
    private StartAppAd startAppAd = null;
    private TextView videoGridHeading,
            audioGridHeading,
            wallpaperGridHeading,pdfGridHeading;
    private LinearLayout tabButtonsLayout;
    /**
     * Filled once per view creation by distributeItems. The tab buttons open these full lists,
     * while the grids may show only a six-item slice.
     */
    private ArrayList<MediaItem> videos,audios,
            wallpapers,documents;
    private LinearLayout bottomAdLayout;
    /**
     * The Lato font loaded in onCreateView, shared by the section headings and the tab buttons.
     */
    private Typeface font;
    private LikesStore dataSource;
    /**
     * Ad settings read in onCreateView; they decide which interstitial object is created and which
     * banner, if any, is added.
     */
    private AdConfig adsSettings;
    // sections layouts
    private LinearLayout videoGridTitle,
            audioGridTitle,wallpaperGridTitle,
            pdfGridTitle;

    // buttons
    private Button
            videosButton,audioButton,wallpaperButton,
            documentsButton;

    /**
     * Must run before hideGrids or any show method, since those dereference these fields. Every ID
     * must exist in fragment_favorites, or the field stays null.
     */
    public void bindViews(View view){
        // tabs buttons layout
        tabButtonsLayout = (LinearLayout) view.findViewById(R.id.fav_tab_buttons);

        // bottom ad layout
        bottomAdLayout  = (LinearLayout) view.findViewById(R.id.fav_bottom_ad_linear_layout);


        // videos grid
        videoGridTitle = (LinearLayout) view.findViewById(R.id.video_grid_title);
        videoGrid = (ExpandableHeightGridView) view.findViewById(R.id.video_grid);
        videoGridHeading = (TextView) view.findViewById(R.id.video_grid_heading);


        // audio grid
        audioGridTitle = (LinearLayout) view.findViewById(R.id.audio_grid_title);
        audioGrid = (ExpandableHeightGridView) view.findViewById(R.id.audio_grid);
        audioGridHeading = (TextView) view.findViewById(R.id.audio_grid_heading);


        // wallpaper grid
        wallpaperGridTitle = (LinearLayout) view.findViewById(R.id.wallpaper_grid_title);
        wallpaperGrid = (ExpandableHeightGridView) view.findViewById(R.id.wallpaper_grid);
        wallpaperGridHeading = (TextView) view.findViewById(R.id.wallpaper_grid_heading);


        // pdf grid
        pdfGridTitle = (LinearLayout) view.findViewById(R.id.pdf_grid_title);
        pdfGrid = (ExpandableHeightGridView) view.findViewById(R.id.pdf_grid);
        pdfGridHeading = (TextView) view.findViewById(R.id.pdf_grid_heading);

    }

    /**
     * Sorts each favorite into one of the four type lists by getType(). An item matching none
     * of the four constants is left out, and items must not be null.
     */
    public void distributeItems(ArrayList<MediaItem> items){
        // The four lists must already exist; onCreateView creates them just before this call.
        // Items keep the order the store returned them in.
        for (MediaItem item:items
             ) {
            if(item.getType() == Constants.VIDEO){
                this.videos.add(item);
            }
            if(item.getType() == Constants.AUDIO){
                this.audios.add(item);
            }
            if(item.getType() == Constants.IMAGE){
                this.wallpapers.add(item);
            }
            if(item.getType() == Constants.PDF){
                this.documents.add(item);
            }
        }
    }

    /**
     * Sends the full list of one media type to the detail activity. MediaItem must be Parcelable
     * for this extra.
     */
    void openDetailList(ArrayList<MediaItem> categories){
        // make intent for opening detail activity of favorite corresponding
        Intent detailIntent =new Intent(getContext(), DetailFavrotiesActivity.class);
        // The receiving activity must read the list under this same "categories" key.
        detailIntent.putParcelableArrayListExtra("categories",categories);
        startActivity(detailIntent);
    }

    /**
     * Requires at least six items, or get(i) throws. Callers only use it when a list has more than
     * six, so for ten videos it returns indexes 0 to 5.
     */
    public ArrayList<MediaItem> firstSixItems(ArrayList<MediaItem> items){
        ArrayList<MediaItem> temp = new ArrayList<>();
        for (int i = 0 ;i< 6 ;i++){
            temp.add(items.get(i));
        }
        return temp;
    }

    /**
     * Every section starts hidden so that only types with at least one favorite appear; the show
     * methods make their own section visible again.
     */
    public void hideGrids(){
        videoGridTitle.setVisibility(View.GONE);
        videoGrid.setVisibility(View.GONE);


        audioGridTitle.setVisibility(View.GONE);
        audioGrid.setVisibility(View.GONE);

        wallpaperGridTitle.setVisibility(View.GONE);
        wallpaperGrid.setVisibility(View.GONE);

        pdfGridTitle.setVisibility(View.GONE);
        pdfGrid.setVisibility(View.GONE);
    }

    /**
     * Reveals the video section, adds its tab button and fills the grid. With nine videos the
     * adapter gets the first six, while the button still opens all nine.
     */
    public void showVideos(){
        // show video grid section
        videoGridTitle.setVisibility(View.VISIBLE);
        videoGrid.setVisibility(View.VISIBLE);
        addVideosButton();
        MediaGridAdapter videoGridAdapter;
        // With exactly six or fewer, the list itself goes to the adapter and no copy is made.
        if(this.videos.size() > 6){
            videoGridAdapter = new MediaGridAdapter(
                    firstSixItems(this.videos),
                    getContext(),getActivity(),interstitialAd,
                    startAppAd,true);}
        else{
            videoGridAdapter = new MediaGridAdapter(this.videos,
                    getContext(),getActivity(),
                    interstitialAd, startAppAd,true);
        }
        videoGridHeading.setTypeface(font);
        videoGrid.setAdapter(videoGridAdapter);
        // Same last step as the other sections: font on the heading, adapter on the grid, then
        // setExpanded(true).
        videoGrid.setExpanded(true);
    }

    /**
     * Same pattern as showVideos, applied to the audio list and its section views.
     */
    public void showAudios(){
        // show audio grid section
        audioGridTitle.setVisibility(View.VISIBLE);
        audioGrid.setVisibility(View.VISIBLE);
        addAudioButton();
        MediaGridAdapter audioGridAdapter;

        if(this.audios.size() > 6){
            audioGridAdapter = new MediaGridAdapter(
                    firstSixItems(this.audios),
                    getContext(),getActivity(),interstitialAd,
                    startAppAd,true);
        }else{
            audioGridAdapter = new MediaGridAdapter(this.audios,
                    getContext(),getActivity(),interstitialAd,
                    startAppAd,true);
        }
        audioGridHeading.setTypeface(font);
        audioGrid.setAdapter(audioGridAdapter);
        audioGrid.setExpanded(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_favorites, container, false);

        // Loaded before any show method runs, because those methods apply this font to the
        // headings and buttons.
        font = Typeface.createFromAsset(getActivity().getAssets(), "Fonts/Lato-Regular.ttf");


        // call this to bind views according to there ids
        bindViews(v);

        // hide the sections of grid
        hideGrids();

        // The favorites store is created on each view creation and read once below.
        dataSource = new LikesStore(getContext());

        adsSettings = AppUtils.getObject(getContext(), AppConstants.prefsName, "adsensaccess", AdConfig.class);

        // video ad initialize
        if (adsSettings.isInterstitialEnabled())
        {
            // Type 1 builds the InterstitialAd and type 2 the StartAppAd. Any other value, or
            // interstitials being off, leaves both null for the adapters.
            if (adsSettings.getInterstitialType() == 1){interstitialAd = AdLoader.createInterstitialAd(getContext());}
            else if (adsSettings.getInterstitialType() == 2){startAppAd = AdLoader.createStartAppAd(getContext());}
        }
        if (adsSettings.isBannerEnabled())
        {
            // Banner type 1 adds an AdMob banner and type 2 a StartApp banner to the bottom
            // layout; any other value adds no banner.
            if (adsSettings.getBannerType() == 1){bottomAdLayout.addView(AdViewFactory.createAdMobBanner(getContext()));}
            else if (adsSettings.getBannerType() == 2){bottomAdLayout.addView(AdViewFactory.createStartAppBanner(getContext()));
            }

        }

        // New lists are made on each view creation, so a recreated view does not append the same
        // favorites to lists that were already filled.
        videos = new ArrayList<>();
        audios = new ArrayList<>();
        documents = new ArrayList<>();
        wallpapers = new ArrayList<>();

        ArrayList<MediaItem> allFavs = dataSource.getFavorites();
        distributeItems(allFavs);
         // Sections are shown in a fixed order: videos, audio, wallpapers, documents. This is also
         // the order in which their tab buttons are added to tabButtonsLayout.
         if(videos !=null && videos.size() > 0){
             showVideos();
         }
         if(audios !=null && audios.size() > 0){
             showAudios();
         }
         if(wallpapers !=null && wallpapers.size() > 0){
             showWallpapers();
         }
         if(documents !=null && documents.size() > 0){
             showDocuments();
         }
        return v;
    }

    /**
     * Same pattern as showVideos, applied to the wallpaper list; grids with more than six items
     * show only the first six.
     */
    public void showWallpapers(){
        // show wallpaper grid section
        wallpaperGridTitle.setVisibility(View.VISIBLE);
        wallpaperGrid.setVisibility(View.VISIBLE);
        addWallpaperButton();
         MediaGridAdapter wallpaperGridAdapter;

        if(this.wallpapers.size() > 6){
            wallpaperGridAdapter = new MediaGridAdapter(
                    firstSixItems(this.wallpapers),
                    getContext(),getActivity(),
                    interstitialAd,startAppAd,true);
        }else{
            wallpaperGridAdapter = new MediaGridAdapter(this.wallpapers,
                    getContext(),getActivity(),interstitialAd,
                    startAppAd,true);
        }
        wallpaperGridHeading.setTypeface(font);
        wallpaperGrid.setAdapter(wallpaperGridAdapter);
        wallpaperGrid.setExpanded(true);
    }

    /**
     * Shows the document section the same way, adding the Documents tab button before the grid is
     * filled.
     */
    public void showDocuments(){
        pdfGridTitle.setVisibility(View.VISIBLE);
        pdfGrid.setVisibility(View.VISIBLE);
        addDocumentsButton();
        MediaGridAdapter pdfGridAdapter;
               if(this.documents.size() > 6){
            pdfGridAdapter = new MediaGridAdapter(
                    firstSixItems(this.documents),
                    getContext(),getActivity(),interstitialAd,
                    startAppAd,true);
        }else{
             pdfGridAdapter = new MediaGridAdapter(this.documents,
                     getContext(),getActivity(),interstitialAd,
                     startAppAd,true
             );
        }
        pdfGridHeading.setTypeface(font);
        pdfGrid.setAdapter(pdfGridAdapter);
        pdfGrid.setExpanded(true);
    }

    /**
     * Builds a styled tab button and appends it to tabButtonsLayout. Each call adds one more
     * button, so this runs only from showVideos.
     */
    public void addVideosButton(){
        videosButton = new Button(getActivity());

        //Setting stylings to Video Button
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            videosButton.setBackground(getResources().getDrawable(R.drawable.fav_frag_btn_bg));
        }
        videosButton.setText("Videos");
        videosButton.setTypeface(font);
        // The text size is given in density-independent pixels, so the text scales with screen
        // density rather than with the user's font setting.
        videosButton.setTextSize(COMPLEX_UNIT_DIP,10);
        videosButton.setTextColor(getResources().getColor(R.color.White));

        //provide hight and width to to the button
        LinearLayout.LayoutParams buttonLayoutParam = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                (int) AppUtils.dpToPx(35,getContext())
        );
        buttonLayoutParam.setMargins(2,2,2,2);
        videosButton.setLayoutParams(buttonLayoutParam);
        this.tabButtonsLayout.addView(videosButton);

        // The listener reads the videos field when the button is clicked, so it passes the full
        // list rather than the six shown in the grid.
        videosButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openDetailList(videos);
            }
        });
    }

    /**
     * Same construction as addVideosButton, labelled "Audio" and opening the full audios list.
     */
    public void addAudioButton(){
        audioButton = new Button(getActivity());

        //Setting stylings to Audio Button
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            audioButton.setBackground(getResources().getDrawable(R.drawable.fav_frag_btn_bg));
        }
        audioButton.setText("Audio");
        audioButton.setTypeface(font);
        audioButton.setTextSize(COMPLEX_UNIT_DIP,10);
        audioButton.setTextColor(getResources().getColor(R.color.White));

        //provide hight and width to to the button
        LinearLayout.LayoutParams buttonLayoutParam = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                (int) AppUtils.dpToPx(35,getContext())
        );
        buttonLayoutParam.setMargins(2,2,2,2);
        audioButton.setLayoutParams(buttonLayoutParam);
        this.tabButtonsLayout.addView(audioButton);
        audioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openDetailList(audios);
            }
        });
    }


    /**
     * Same construction as addVideosButton, labelled "Wallpaper" and opening the full wallpapers
     * list.
     */
    public void addWallpaperButton(){
        wallpaperButton = new Button(getActivity());

        //Setting stylings to Wallpaper Button
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            wallpaperButton.setBackground(getResources().getDrawable(R.drawable.fav_frag_btn_bg));
        }
        wallpaperButton.setText("Wallpaper");
        wallpaperButton.setTypeface(font);
        wallpaperButton.setTextSize(COMPLEX_UNIT_DIP,10);
        wallpaperButton.setTextColor(getResources().getColor(R.color.White));

        //provide hight and width to to the button
        LinearLayout.LayoutParams buttonLayoutParam = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                (int) AppUtils.dpToPx(35,getContext())
        );
        buttonLayoutParam.setMargins(2,2,2,2);
        this.wallpaperButton.setLayoutParams(buttonLayoutParam);
        this.tabButtonsLayout.addView(this.wallpaperButton);
        this.wallpaperButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openDetailList(wallpapers);
            }
        });
    }


    /**
     * Same construction as addVideosButton, labelled "Documents" and opening the full documents
     * list.
     */
    public void addDocumentsButton(){
        documentsButton = new Button(getActivity());

        //Setting stylings to Documents Button
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            documentsButton.setBackground(getResources().getDrawable(R.drawable.fav_frag_btn_bg));
        }
        documentsButton.setText("Documents");
        documentsButton.setTextSize(COMPLEX_UNIT_DIP,10);
        documentsButton.setTypeface(font);
        documentsButton.setTextColor(getResources().getColor(R.color.White));

        //provide hight and width to to the button
        LinearLayout.LayoutParams buttonLayoutParam = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                (int) AppUtils.dpToPx(35,getContext())
        );
        buttonLayoutParam.setMargins(2,2,2,2);

        this.documentsButton.setLayoutParams(buttonLayoutParam);
        this.tabButtonsLayout.addView(this.documentsButton);
        this.documentsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openDetailList(documents);
            }
        });
    }
}
