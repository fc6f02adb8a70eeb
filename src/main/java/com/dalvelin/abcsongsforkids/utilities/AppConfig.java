package com.dalvelin.abcsongsforkids.utilities;

/**
 * App-wide settings. MainActivity replaces the base URLs with those the home payload carries;
 * the YouTube, SoundCloud and DailyMotion URL templates default to the public services.
 */
public class AppConfig {

    public static String baseUrl = "";
    public static String imageBaseUrl = "";
    public static String audioBaseUrl = "";
    public static String bucketName = "";
    public static String folderPath = "";
    public static String privacyPolicyUrl = "";
    public static String termsUrl = "";
    public static String versionInfoUrl = "";
    public static String appSettings = "";

    // YouTube Data API v3: placeholders {query}, {playlistId}, {maxResults}, {Key}
    public static String apiKey = "";
    public static String searchUrl = "https://www.googleapis.com/youtube/v3/search?part=snippet&type=video&q={query}&maxResults={maxResults}&key={Key}";
    public static String playlistUrl = "https://www.googleapis.com/youtube/v3/playlistItems?part=snippet&playlistId={playlistId}&maxResults={maxResults}&key={Key}";
    public static boolean useFullPagePlayer = true;
    public static String videoPlayerUrl = "https://www.youtube.com/embed/{VideoID}";

    // SoundCloud: placeholders {clientid} (search), {clientId} (playlist), {keyword}, {playlistId}, {maxResults}
    public static String soundCloudClientId = "";
    public static String searchUrlTemplate = "https://api.soundcloud.com/tracks?client_id={clientid}&q={keyword}&limit={maxResults}";
    public static String playlistUrlTemplate = "https://api.soundcloud.com/playlists/{playlistId}?client_id={clientId}&limit={maxResults}";

    // DailyMotion video search: placeholders {query}, {maxResults}
    public static String dailyMotionSearchUrl = "https://api.dailymotion.com/videos?fields=id,title,description,thumbnail_url&search={query}&limit={maxResults}";
    public static String dailyMotionPlayerUrl = "https://www.dailymotion.com/embed/video/{VideoID}";
}
