/*
 * Retrofit interface: each method describes one request and returns a Call that the caller runs
 * with execute or enqueue. Methods with a relative path resolve it against the Retrofit base URL.
 * The @FormUrlEncoded ones send their @Field arguments as a form body, the @Body ones send a
 * request object turned into the body by the configured converter, and the two @GET methods take a
 * full URL through @Url. Every backend call carries username and password, either as form fields
 * or inside the body object, while getTracks and getPlaylist carry none.
 */
package com.dalvelin.abcsongsforkids.api;

import com.dalvelin.abcsongsforkids.model.AudioItem;
import com.dalvelin.abcsongsforkids.model.DataModelForAppsPackageRequest;
import com.dalvelin.abcsongsforkids.model.DataModelRequest;
import com.dalvelin.abcsongsforkids.model.HomeData;
import com.dalvelin.abcsongsforkids.model.MediaItem;
import com.dalvelin.abcsongsforkids.model.NewsResponse;
import com.dalvelin.abcsongsforkids.model.PanelResponse;
import com.dalvelin.abcsongsforkids.model.PdfItem;
import com.dalvelin.abcsongsforkids.model.PlaylistResponse;
import com.dalvelin.abcsongsforkids.model.Track;
import com.dalvelin.abcsongsforkids.model.UpgradeInfo;
import com.dalvelin.abcsongsforkids.model.Wallpaper;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Url;

// The app's backend (paths under domain_base_url) and the SoundCloud calls by full URL.
public interface ApiService {

    @FormUrlEncoded
    @POST("api/getAppUpdateInfo")
    Call<UpgradeInfo> getAppUpdateInfo(@Field("username") String username, @Field("password") String password,
                                       @Field("packageName") String packageName);

    /**
     * Sends a DataModelForAppsPackageRequest as the body, so the credentials travel as fields of
     * that object instead of as form fields.
     */
    @POST("api/getHomeData")
    Call<HomeData> getHomeData(@Body DataModelForAppsPackageRequest request);

    /**
     * getAudioList, getWallpapers and getPdfList share DataModelRequest and differ only in path
     * and in the element type of the returned list.
     */
    @POST("api/getAudioList")
    Call<ArrayList<AudioItem>> getAudioList(@Body DataModelRequest request);

    @POST("api/getWallpapers")
    Call<ArrayList<Wallpaper>> getWallpapers(@Body DataModelRequest request);

    @POST("api/getPdfList")
    Call<ArrayList<PdfItem>> getPdfList(@Body DataModelRequest request);

    /**
     * categoryId is an int and is encoded as its decimal text in the form.
     */
    @FormUrlEncoded
    @POST("api/getSubCategories")
    Call<ArrayList<MediaItem>> getSubCategories(@Field("username") String username, @Field("password") String password,
                                                @Field("categoryId") int categoryId);

    @FormUrlEncoded
    @POST("api/fetchPanels")
    Call<PanelResponse> fetchPanels(@Field("username") String username, @Field("password") String password,
                                    @Field("panelId") String panelId, @Field("packageName") String packageName);

    @FormUrlEncoded
    @POST("api/fetchNews")
    Call<NewsResponse> fetchNews(@Field("username") String username, @Field("password") String password,
                                 @Field("newsId") int newsId, @Field("packageName") String packageName);

    /**
     * The response body is returned as a String, so a converter that can produce String must be
     * installed on the Retrofit instance.
     */
    @FormUrlEncoded
    @POST("api/sendFeedback")
    Call<String> sendFeedback(@Field("username") String username, @Field("password") String password,
                              @Field("packageName") String packageName, @Field("name") String name,
                              @Field("email") String email, @Field("phone") String phone,
                              @Field("comments") String comments);

    // Answers the new YouTube API key as plain text.
    @FormUrlEncoded
    @POST("api/requestApiKey")
    Call<String> requestApiKey(@Field("username") String username, @Field("password") String password,
                               @Field("apiKey") String apiKey, @Field("reason") String reason);

    @FormUrlEncoded
    @POST("api/reportError")
    Call<String> reportError(@Field("username") String username, @Field("password") String password,
                             @Field("packageName") String packageName, @Field("message") String message,
                             @Field("id") String id);

    /**
     * The whole request URL is the argument; an absolute URL bypasses the base URL, while a
     * relative one would resolve against it.
     */
    @GET
    Call<ArrayList<Track>> getTracks(@Url String url);

    @GET
    Call<PlaylistResponse> getPlaylist(@Url String url);
}
