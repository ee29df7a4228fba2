/*
 * Declares the Retrofit HTTP endpoints used by the API client. Annotated paths resolve against the
 * client's base URL, while methods that take @Url use the URL the caller passes. Most calls return
 * Single<Response<...>>, which delivers the status and headers even for error codes. getFestItem
 * returns a bare body, so its Single fails on a non-2xx reply.
 */
package com.bridania.master.api;

import com.bridania.master.livechat.model.LiveChatUrlResponse;
import com.bridania.master.radio.spotify.model.RefreshResponse;
import com.bridania.master.radio.spotify.model.SpotifyUser;
import com.bridania.master.radio.spotify.model.SwapResponse;

import io.reactivex.Observable;
import io.reactivex.Single;

import java.util.Map;

import okhttp3.RequestBody;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.HeaderMap;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Url;

public interface FestApiClientService {

    /**
     * ("Fest.svc", "packages-v2", 12, "abc", "en") yields
     * Fest.svc/packages-v2/12?token=abc&loc=en; a null token or loc is left out.
     */
    @GET("{service}/{packages}/{appId}")
    Single<Response<String>> downloadPackage(@Path("service") String service, @Path("packages") String v2, @Path("appId") int appId, @Query("token") String time, @Query("loc") String loc);

    /**
     * The fixed Content-Type replaces the text type the scalars converter would otherwise give the
     * String body.
     */
    @Headers("Content-Type: application/octet-stream")
    @POST("fest.svc/GetDeviceArn")
    Single<Response<String>> getDeviceArn(@Body String requestData);

    /**
     * The String body is sent as text/plain, as its fixed header declares.
     */
    @POST("Fest.svc/packet/post/")
    @Headers("Content-Type: text/plain")
    Single<Response<String>> postUserData(@Body String requestData);

    /**
     * The auth token travels in a citizenauthtoken header rather than in Authorization.
     */
    @GET("Fest.svc/getcitizenuserdata/{app_id}")
    Single<Response<String>> getUserData(@Header("citizenauthtoken") String authToken, @Path("app_id") int appId);

    /**
     * Per-call headers come from the map, and the String payload is sent as text/plain.
     */
    @POST("schedule.svc/websync")
    @Headers("Content-Type: text/plain")
    Single<Response<String>> postUserScheduleData(@HeaderMap Map<String, String> headers, @Body String stringPayload);

    /**
     * The Observable emits the single response and then completes; servicePath fills the whole
     * relative path.
     */
    @Headers({
            "Accept: text/plain",
            "Content-Type: text/plain"
    })
    @POST("{service}")
    Observable<Response<String>> postEventSyncList(@Path("service") String servicePath, @Body String text);

    /**
     * The caller passes the form body as a ready-made string; no field encoding happens here.
     */
    @POST
    Single<Response<String>> postForm(@Url String url, @Body String formFields, @HeaderMap Map<String, String> headers);

    /**
     * The model name is the last path segment, so fetchAndSaveItem("X", ...) posts to Fest.svc/X.
     */
    @POST("{service}/{model}")
    Single<String> getFestItem(@Path("service") String service, @Path("model") String model, @HeaderMap Map<String, String> headers, @Body String requestData);

    @POST
    Single<Response<LiveChatUrlResponse>> postGetUrl(@Url String url, @Body String requestData, @HeaderMap Map<String, String> headers);

    /**
     * A PUT with no body argument, sent to the URL the caller gives.
     */
    @PUT
    Single<Response<String>> fetchLiveMessage(@Url String url, @HeaderMap Map<String, String> headers);

    //<editor-fold desc="Spotify APIs">
    @SuppressWarnings("unused")
    @FormUrlEncoded
    @Headers("Content-Type: application/x-www-form-urlencoded")
    @POST
    Single<Response<SwapResponse>> swapSpotifyCode(@Url String url, @Field("code") String code);

    /**
     * Form-encoded, so the token is sent as a refresh_token field in the request body.
     */
    @SuppressWarnings({"SameParameterValue", "unused"})
    @FormUrlEncoded
    @Headers("Content-Type: application/x-www-form-urlencoded")
    @POST
    Single<Response<RefreshResponse>> getSpotifyRefreshToken(@Url String url, @Field("refresh_token") String code);

    /**
     * accessToken is used as the complete Authorization header value, so any scheme prefix must
     * already be part of it.
     */
    @GET
    Single<Response<SpotifyUser>> getSpotifyUser(@Url String url, @Header("Authorization") String accessToken);
    //</editor-fold>

    //<editor-fold desc="Parking APIs">
    @GET("Parking.svc/parking/{app_id}")
    Single<Response<String>> getParkingStatus(@Path("app_id") int appId);
    //</editor-fold>

    @GET
    Single<Response<String>> getSoundcloudData(@Url String url);

    @GET
    Single<Response<String>> getAppSettings(@Url String url, @Header("Authorization") String token);

    /**
     * This endpoint uses a citizen-token header instead of Authorization.
     */
    @GET
    Single<Response<String>> getLiveChatPushSettings(@Url String url, @Header("citizen-token") String token);

    @POST
    Single<Response<String>> postImageData(@Url String url, @Body String requestPayload, @HeaderMap Map<String, String> headers);

    /**
     * Unlike the String bodies elsewhere, a RequestBody carries its own media type, so image bytes
     * are sent as built by the caller.
     */
    @PUT
    Single<Response<String>> putImageData(@Url String url, @Body RequestBody imageBody, @HeaderMap Map<String, String> headers);

    @POST
    Single<Response<String>> updateLiveChatPushSettings(@Url String url, @Header("citizen-token") String token, @Body String settings);

    @POST
    Single<Response<String>> shortenUrl(@Url String url);

    @GET
    Single<Response<String>> getPresenceInfo(@Url String url, @HeaderMap Map<String, String> headers);

    /**
     * The headers map and the string payload are both supplied by the caller.
     */
    @POST
    Single<Response<String>> postPresenceLogs(@Url String url, @HeaderMap Map<String, String> headers, @Body String requestPayload);

    @GET
    Single<Response<String>> getTrendingSearches(@Url String url);

    /**
     * The search text is the raw body, sent with the given Authorization value.
     */
    @POST
    Single<Response<String>> postSearchQuery(@Url String url, @Header("Authorization") String s, @Body String artistName);
}
