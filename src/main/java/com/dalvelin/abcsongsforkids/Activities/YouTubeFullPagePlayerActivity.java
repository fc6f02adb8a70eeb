package com.dalvelin.abcsongsforkids.Activities;

import com.dalvelin.abcsongsforkids.utilities.AppConfig;

// Full-screen YouTube embed player of the "videoId" extra.
public class YouTubeFullPagePlayerActivity extends YouTubePlayerWebviewActivity {

    @Override
    protected String playerUrl() {
        return AppConfig.videoPlayerUrl.replace("{VideoID}", getIntent().getStringExtra("videoId"));
    }
}
