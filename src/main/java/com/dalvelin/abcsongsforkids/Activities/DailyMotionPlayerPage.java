package com.dalvelin.abcsongsforkids.Activities;

import com.dalvelin.abcsongsforkids.utilities.AppConfig;

// Full-screen DailyMotion embed player of the "videoId" extra.
public class DailyMotionPlayerPage extends YouTubePlayerWebviewActivity {

    @Override
    protected String playerUrl() {
        return AppConfig.dailyMotionPlayerUrl.replace("{VideoID}", getIntent().getStringExtra("videoId"));
    }
}
