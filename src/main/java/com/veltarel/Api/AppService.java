/*
 * Declares the app's REST endpoints as a Retrofit interface. ServiceLoader.createService turns it
 * into a proxy whose methods each build a Call against the configured base URL, and Gson converts
 * each response body into a JsonObject. Every path is relative, so it is appended to that base
 * URL. @FormUrlEncoded methods send @Field values as a form body, @GET methods send query strings,
 * and the two @Multipart methods upload driver records with an image. Every method except signUp,
 * verifyOtp and verifyUser takes an Authorization value that is sent as the header unchanged, and
 * many also carry the handset's mobile_id.
 */
package com.veltarel.Api;

import com.google.gson.JsonObject;

import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface AppService {

    @FormUrlEncoded
    @POST("api/user/signup")
    @Headers({
            "Accept: application/json",
    })
    Call<JsonObject> signUp(@Field("name") String name,
                            @Field("mobile_no") String mobile_number,
                            @Field("email") String email);

    /**
     * Reports a received push notification by its notification_id. version_code goes out as
     * decimal text, as every int field and query in this interface does, so 4 is sent as "4".
     */
    @FormUrlEncoded
    @POST("api/fcm/ack")
    @Headers({
            "Accept: application/json",
    })
    Call<JsonObject> fcmACK(@Header("Authorization") String authorization,
                            @Field("notification_id") String notification_id,
                            @Field("version_code") int version_code,
                            @Field("mobile_id") String mobile_id);

    /**
     * Mixes two encodings: mobile_id goes into the URL query, while the named fields and every
     * entry of map go into the form body. Map entries are added alongside the named fields rather
     * than replacing them. A null key or value inside map makes Retrofit reject the request when
     * it is built.
     */
    @FormUrlEncoded
    @POST("api/fcm")
    @Headers({
            "Accept: application/json",
    })
    Call<JsonObject> postFcm(@Header("Authorization") String authorization,
                             @Field("fcm_token") String fcm_token,
                             @Field("version_code") int version_code,
                             @FieldMap Map<String, Object> map,
                             @Query("mobile_id") String mobile_id,
                             @Field("notification_permission") int notification_permission,
                             @Field("channel") String channel,
                             @Field("mute") int mute,
                             @Field("package") String package_name,
                             @Field("os") String os);

    /**
     * Sends the otp and mobile_no as two form fields, with no Authorization header.
     */
    @FormUrlEncoded
    @POST("api/user/otp/verify")
    @Headers({
            "Accept: application/json",
    })
    Call<JsonObject> verifyOtp(@Field("otp") String otp,
                               @Field("mobile_no") String mobile_number);

    /**
     * Each double is written with its standard string form, so 12.5 becomes "12.5" and 0.00001
     * becomes "1.0E-5".
     */
    @FormUrlEncoded
    @POST("api/user/location")
    @Headers({
            "Accept: application/json",
    })
    Call<JsonObject> postLocation(@Header("Authorization") String authorization,
                                  @Field("latitude") double latitude,
                                  @Field("longitude") double longitude,
                                  @Field("speed") double speed,
                                  @Field("accuracy") double accuracy);

    /**
     * Sign-in request with no Authorization header. The credential fields and the handset details
     * (version_code, mobile_id, package, os) all go in one form body. A null field, for example an
     * unused password when uid and provider are supplied, is simply left out.
     */
    @FormUrlEncoded
    @POST("api/authenticate")
    @Headers({
            "Accept: application/json",
    })
    Call<JsonObject> verifyUser(@Field("email") String email,
                                @Field("password") String password,
                                @Field("token") String token,
                                @Field("uid") String uid,
                                @Field("phone") String phone,
                                @Field("provider") String provider,
                                @Field("version_code") int version_code,
                                @Field("mobile_id") String mobile_id,
                                @Field("package") String package_name,
                                @Field("os") String os);

    /**
     * Sends only version_code and mobile_id in the body; the session is identified by the
     * Authorization header.
     */
    @FormUrlEncoded
    @POST("api/logout")
    @Headers({
            "Accept: application/json",
    })
    Call<JsonObject> logout(@Header("Authorization") String authorization, @Field("version_code") int version_code, @Field("mobile_id") String mobile_id);

    /**
     * A plain GET with mobile_id in the query string and no body.
     */
    @GET("api/dashboard")
    @Headers({
            "Accept: application/json",
    })
    Call<JsonObject> getDashboard(@Header("Authorization") String authorization, @Query("mobile_id") String mobile_id);

    /**
     * device_id is an int, so the caller always has to supply a number, and it is sent as query
     * text such as device_id=7.
     */
    @GET("api/track")
    @Headers({
            "Accept: application/json",
    })
    Call<JsonObject> getTracking(@Header("Authorization") String authorization,
                                 @Query("device_id") int device_id,
                                 @Query("mobile_id") String mobile_id);

    /**
     * with_address is sent as a number, for example with_address=1. Because it is an int it can
     * never be omitted.
     */
    @GET("api/devices")
    @Headers({
            "Accept: application/json",
    })
    Call<JsonObject> getDevices(@Header("Authorization") String authorization, @Query("mobile_id") String mobile_id, @Query("with_address") int with_address);

    /**
     * latitude and longitude are Strings, so the caller chooses their precision and format before
     * the call.
     */
    @GET("api/geocode/reverse")
    @Headers({
            "Accept: application/json",
    })
    Call<JsonObject> getAddress(@Header("Authorization") String authorization, @Query("latitude") String latitude, @Query("longitude") String longitude);

    /**
     * Same endpoint as getAddress, plus an mmi integer query parameter.
     */
    @GET("api/geocode/reverse")
    Call<JsonObject> getFineAddress(@Header("Authorization") String authorization, @Query("latitude") String latitude, @Query("longitude") String longitude, @Query("mmi") int mmi);

    /**
     * Takes no parameters beyond the Authorization header.
     */
    @GET("api/drivers")
    @Headers({
            "Accept: application/json",
    })
    Call<JsonObject> getDriver(@Header("Authorization") String authorization);

    @GET("api/icons")
    @Headers({
            "Accept: application/json",
    })
    Call<JsonObject> getIcons(@Header("Authorization") String authorization);

    /**
     * Reads one device's alert settings. updateDeviceAlerts posts to the same path.
     */
    @GET("api/settings/alerts")
    @Headers({
            "Accept: application/json",
    })
    Call<JsonObject> getDeviceAlerts(@Header("Authorization") String authorization,
                                     @Query("device_id") int device_id,
                                     @Query("mobile_id") String mobile_id);

    /**
     * from_date, to_date and min_stop_duration go into the query exactly as given, apart from URL
     * encoding, so the caller decides their format.
     */
    @GET("api/history")
    @Headers({
            "Accept: application/json",
    })
    Call<JsonObject> getHistory(@Header("Authorization") String authorization,
                                @Query("device_id") int device_id,
                                @Query("from_date") String from_date,
                                @Query("to_date") String to_date,
                                @Query("min_stop_duration") String min_stop_duration,
                                @Query("mobile_id") String mobile_id);

    /**
     * Same date handling as getHistory, but without min_stop_duration or mobile_id.
     */
    @GET("api/device/stats")
    @Headers({
            "Accept: application/json",
    })
    Call<JsonObject> getStats(@Header("Authorization") String authorization,
                              @Query("device_id") int device_id,
                              @Query("from_date") String from_date,
                              @Query("to_date") String to_date);

    /**
     * Sends the command text for one device as a form field.
     */
    @FormUrlEncoded
    @POST("api/command")
    @Headers({
            "Accept: application/json",
    })
    Call<JsonObject> command(@Header("Authorization") String authorization,
                             @Field("device_id") int device_id,
                             @Field("command") String command,
                             @Field("mobile_id") String mobile_id);

    @GET("api/support")
    @Headers({
            "Accept: application/json",
    })
    Call<JsonObject> getSupport(@Header("Authorization") String authorization);

    /**
     * Each RequestBody becomes a part named by its annotation, and id fills the {id} path segment.
     * image is a prebuilt MultipartBody.Part that carries its own part name and file name. A null
     * part is skipped, so a driver can be updated without sending an image.
     */
    @Multipart
    @POST("api/drivers/{id}")
    Call<JsonObject> updateDriver(@Header("Authorization") String authorization,
                                  @Path("id") int id,
                                  @Part("name") RequestBody name,
                                  @Part("employee_id") RequestBody employee_id,
                                  @Part("email") RequestBody email,
                                  @Part("license_number") RequestBody license_number,
                                  @Part("phone_number") RequestBody phone_number,
                                  @Part("alt_number") RequestBody alt_number,
                                  @Part("address") RequestBody address,
                                  @Part("emergency_contact") RequestBody emergency_contact,
                                  @Part MultipartBody.Part image
                                  );

    /**
     * Same parts as updateDriver, but posted to the collection path with no id.
     */
    @Multipart
    @POST("api/drivers")
    Call<JsonObject> saveDriver(@Header("Authorization") String authorization,
                                @Part("name") RequestBody name,
                                @Part("employee_id") RequestBody employee_id,
                                @Part("email") RequestBody email,
                                @Part("license_number") RequestBody license_number,
                                @Part("phone_number") RequestBody phone_number,
                                @Part("alt_number") RequestBody alt_number,
                                @Part("address") RequestBody address,
                                @Part("emergency_contact") RequestBody emergency_contact,
                                @Part MultipartBody.Part image
    );

    /**
     * alerts is a single int, sent for the given device.
     */
    @FormUrlEncoded
    @POST("api/device/settings")
    @Headers({
            "Accept: application/json",
    })
    Call<JsonObject> updateAlerts(@Header("Authorization") String authorization,
                                  @Field("device_id") int device_id,
                                  @Field("alerts") int alerts,
                                  @Field("mobile_id") String mobile_id);

    /**
     * Posts only the email field; the Authorization header is still taken, and as with other
     * headers a null value omits it.
     */
    @FormUrlEncoded
    @POST("api/password/forgot")
    @Headers({
            "Accept: application/json",
    })
    Call<JsonObject> forgotPassword(@Header("Authorization") String authorization, @Field("email") String email);

    /**
     * Same path as getPOI, narrowed by a device_id query parameter.
     */
    @GET("api/pois")
    @Headers({
            "Accept: application/json",
    })
    Call<JsonObject> getgeofencePOI(@Header("Authorization") String authorization, @Query("device_id") int device_id);

    @GET("api/pois")
    @Headers({
            "Accept: application/json",
    })
    Call<JsonObject> getPOI(@Header("Authorization") String authorization);

    /**
     * All geometry values are Strings and are placed in the form exactly as passed. Shape-specific
     * fields the caller leaves null are omitted from the body.
     */
    @FormUrlEncoded
    @POST("api/pois")
    @Headers({
            "Accept: application/json",
    })
    Call<JsonObject> savePOI(@Header("Authorization") String authorization,
                             @Field("name") String name,
                             @Field("shape") String shape,
                             @Field("type") String type,
                             @Field("latitude") String latitude,
                             @Field("longitude") String longitude,
                             @Field("radius") String radius,
                             @Field("verticies") String verticies,
                             @Field("address") String address,
                             @Field("mobile_id") String mobile_id);


    /**
     * Takes the same fields as savePOI but posts to the item path. A null id cannot occur because
     * id is an int.
     */
    @FormUrlEncoded
    @POST("api/pois/{id}")
    @Headers({
            "Accept: application/json",
    })
    Call<JsonObject> updatePOI(@Header("Authorization") String authorization,
                               @Path("id") int id,
                               @Field("name") String name,
                               @Field("shape") String shape,
                               @Field("type") String type,
                               @Field("latitude") String latitude,
                               @Field("longitude") String longitude,
                               @Field("radius") String radius,
                               @Field("verticies") String verticies,
                               @Field("address") String address,
                               @Field("mobile_id") String mobile_id);


    /**
     * in and out are ints, sent as numbers such as 1 or 0.
     */
    @FormUrlEncoded
    @POST("api/geofence")
    @Headers({
            "Accept: application/json",
    })
    Call<JsonObject> saveGeofence(@Header("Authorization") String authorization,
                                  @Field("device_id") int device_id,
                                  @Field("point_of_interest_id") int point_of_interest_id,
                                  @Field("in") int in,
                                  @Field("out") int out);

    /**
     * Posts to the same endpoint as saveGeofence; the only difference is the extra remove field.
     */
    @FormUrlEncoded
    @POST("api/geofence")
    @Headers({
            "Accept: application/json",
    })
    Call<JsonObject> removeGeofence(@Header("Authorization") String authorization,
                                    @Field("device_id") int device_id,
                                    @Field("point_of_interest_id") int point_of_interest_id,
                                    @Field("in") int in,
                                    @Field("out") int out,
                                    @Field("remove") int remove);

    /**
     * The String[] expands into one alert_type[] query pair per element, so {"a","b"} yields two
     * alert_type[] parameters. A null array adds none.
     */
    @GET("api/alerts")
    @Headers({
            "Accept: application/json",
    })
    Call<JsonObject> getNotifications(@Header("Authorization") String authorization,
                                      @Query("last_alert_id") int lastAlertId,
                                      @Query("mobile_id") String mobile_id,
                                      @Query("device_id") String device_id,
                                      @Query("alert_type[]") String[] alert_type);

    /**
     * odometer is a String, while device_icon_id is an int and is therefore always sent.
     */
    @FormUrlEncoded
    @POST("api/devices/{id}")
    @Headers({
            "Accept: application/json",
    })
    Call<JsonObject> updateDevice(@Header("Authorization") String authorization,
                                  @Path("id") int id,
                                  @Field("name") String name,
                                  @Field("odometer") String odometer_value,
                                  @Field("device_icon_id") int device_icon_id);

    /**
     * Deletion is requested with GET. id is URL-encoded into a single path segment, so a "/"
     * inside it is escaped rather than creating a new segment. A null id makes Retrofit throw when
     * the request is built.
     */
    @GET("api/alerts/delete/{id}")
    @Headers({
            "Accept: application/json",
    })
    Call<JsonObject> deleteNotification(@Header("Authorization") String authorization,
                                        @Path("id") String id);

    /**
     * Uses the literal segment "all" instead of an id, scoped by the mobile_id query.
     */
    @GET("api/alerts/delete/all")
    @Headers({
            "Accept: application/json",
    })
    Call<JsonObject> deleteAllNotification(@Header("Authorization") String authorization,
                                           @Query("mobile_id") String mobile_id);


    /**
     * Takes no parameters beyond the Authorization header.
     */
    @GET("api/config")
    @Headers({
            "Accept: application/json",
    })
    Call<JsonObject> getConfig(@Header("Authorization") String authorization);

    /**
     * Writes one alert setting to the path that getDeviceAlerts reads. type names the setting,
     * value carries its new value, and is_active is sent as a number.
     */
    @FormUrlEncoded
    @POST("api/settings/alerts")
    @Headers({
            "Accept: application/json",
    })
    Call<JsonObject> updateDeviceAlerts(@Header("Authorization") String authorization,
                                               @Field("device_id") int device_id,
                                               @Field("type") String type,
                                               @Field("value") String value,
                                               @Field("is_active") int is_active,
                                               @Field("mobile_id") String mobile_id);

    /**
     * A GET with no Accept header declared, unlike most methods here.
     */
    @GET("api/device/services")
    Call<JsonObject> getServices(@Header("Authorization") String authorization,
                                 @Query("device_id") int device_id,
                                 @Query("mobile_id") String mobile_id);

    /**
     * Creates a service entry; every interval value is a String passed through unchanged.
     */
    @FormUrlEncoded
    @POST("api/device/services")
    @Headers({
            "Accept: application/json",
    })
    Call<JsonObject> saveService(@Header("Authorization") String authorization,
                                 @Field("name") String name,
                                 @Field("device_id") int device_id,
                                 @Field("interval") String interval,
                                 @Field("interval_type") String interval_type,
                                 @Field("interval_unit") String interval_unit,
                                 @Field("last_service_at") String last_service_at,
                                 @Field("trigger_margin") String trigger_margin,
                                 @Field("is_active") int is_active,
                                 @Field("is_due") int is_due,
                                 @Field("mobile_id") String mobile_id);

    /**
     * Takes the same fields as saveService, posted to the item path with the id.
     */
    @FormUrlEncoded
    @POST("api/device/services/{id}")
    @Headers({
            "Accept: application/json",
    })
    Call<JsonObject> updateService(@Header("Authorization") String authorization,
                                   @Path("id") int id,
                                   @Field("name") String name,
                                   @Field("device_id") int device_id,
                                   @Field("interval") String interval,
                                   @Field("interval_type") String interval_type,
                                   @Field("interval_unit") String interval_unit,
                                   @Field("last_service_at") String last_service_at,
                                   @Field("trigger_margin") String trigger_margin,
                                   @Field("is_active") int is_active,
                                   @Field("is_due") int is_due,
                                   @Field("mobile_id") String mobile_id);

    /**
     * Sends a single tracking_code field.
     */
    @FormUrlEncoded
    @POST("api/user/addfollow")
    @Headers({
            "Accept: application/json",
    })
    Call<JsonObject> addFollow(@Header("Authorization") String authorization,
                               @Field("tracking_code") String tracking_code);

    /**
     * A POST with no parameters other than the header. Retrofit sends an empty request body
     * because POST requires one.
     */
    @Headers({
            "Accept: application/json",
    })
    @POST("api/user/getfollows")
    Call<JsonObject> getFollows(@Header("Authorization") String authorization);

    /**
     * The {type} segment picks the report. This variant sends min_stop_duration, while
     * getOverSpeedReport fills the same template with duration and speed_limit instead.
     */
    @GET("api/reports/{type}")
    Call<JsonObject> getStoppageReport(@Header("Authorization") String authorization,
                               @Path("type") String type,
                               @Query("device_id") int device_id,
                               @Query("start_date") String start_date,
                               @Query("start_time") String start_time,
                               @Query("end_date") String end_date,
                               @Query("end_time") String end_time,
                               @Query("min_stop_duration") String min_stop_duration,
                               @Query("mobile_id") String mobile_id);

    /**
     * Uses the same path template as getStoppageReport. Dates and times travel as separate query
     * strings, for example start_date together with start_time.
     */
    @GET("api/reports/{type}")
    @Headers({
            "Accept: application/json",
    })
    Call<JsonObject> getOverSpeedReport(@Header("Authorization") String authorization,
                                       @Path("type") String type,
                                        @Query("device_id") int device_id,
                                       @Query("start_date") String start_date,
                                       @Query("start_time") String start_time,
                                       @Query("end_date") String end_date,
                                       @Query("end_time") String end_time,
                                       @Query("duration") String duration,
                                       @Query("speed_limit") String speed_limit,
                                       @Query("mobile_id") String mobile_id);

}
