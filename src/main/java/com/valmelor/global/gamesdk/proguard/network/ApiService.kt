/*
 * Declares the Retrofit endpoints the SDK calls: login and session checks, region and ad config
 * lookups, purchase verification and order logging, heartbeat and play-time reports, event and
 * crash tracking, and ad show, success and click records. Every method is form encoded, so its
 * parameters travel as fields of a POST body. Most paths are relative to the client's base URL.
 * Methods that take @Url default to an absolute address that replaces the base URL. Suspend
 * methods must run in a coroutine, while the two that return Call can be executed or enqueued from
 * plain code.
 */
package com.valmelor.global.gamesdk.proguard.network

import com.valmelor.global.gamesdk.proguard.ad.RemoteAdConfig
import com.valmelor.global.gamesdk.proguard.model.Duration
import com.valmelor.global.gamesdk.proguard.model.Order
import com.valmelor.global.gamesdk.proguard.model.RegionCode
import com.valmelor.global.gamesdk.proguard.model.UserProfile
import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST
import retrofit2.http.Url

interface ApiService {

    /**
     * The field names sent on the wire differ from the Kotlin names: for example, account goes out
     * as username.
     */
    @FormUrlEncoded
    @POST("Auth/login")
    suspend fun login(
        @Field("username") account: String,
        @Field("password") password: String
    ): ApiResponse<UserProfile>

    /**
     * Callers may pass no fields, and the empty default map then adds none.
     */
    @FormUrlEncoded
    @POST("Auth/firstLogin")
    suspend fun firstLogin(@FieldMap params: Map<String, String> = emptyMap()): ApiResponse<UserProfile>

    /**
     * Sends the stored user id and session token back for checking, and the reply parses into a
     * UserProfile.
     */
    @FormUrlEncoded
    @POST("Auth/checkLogin")
    suspend fun checkLogin(@Field("userid") uid: String, @Field("sessionid") token: String): ApiResponse<UserProfile>

    /**
     * Returns the RemoteAdConfig whose per-platform unit ids the reward loaders read in configure.
     */
    @FormUrlEncoded
    @POST("Advert/getAdvertV2")
    suspend fun queryAdvert(@Field("adtype_alias") adFormat: String): ApiResponse<RemoteAdConfig>

    @FormUrlEncoded
    @POST("Auth/getRegion")
    suspend fun queryRegionCode(
        @FieldMap params: Map<String, String> = emptyMap()
    ): ApiResponse<RegionCode>

    /**
     * When url is omitted, the call posts to the default absolute address instead of the base URL,
     * and passing a url sends it there instead.
     */
    @FormUrlEncoded
    @POST
    suspend fun verifyProductPurchase(
        @Url url: String = "https://p.sdkhost.example/Respond/google_verify",
        @FieldMap params: Map<String, String>
    ): ApiResponse<*>

    @FormUrlEncoded
    @POST
    suspend fun verifySubsPurchase(
        @Url url: String = "https://p.sdkhost.example/Respond/google_verify_sub",
        @FieldMap params: Map<String, String>
    ): ApiResponse<*>

    @FormUrlEncoded
    @POST
    suspend fun notifyPurchaseSucceed(
        @Url url: String = "https://p.sdkhost.example/Respond/google_notify",
        @FieldMap params: Map<String, String>
    ): ApiResponse<*>

    @FormUrlEncoded
    @POST("Index/addGoogleOrderLog")
    suspend fun addGoogleOrderLog(
        @Field("log") log: String
    ): ApiResponse<*>

    @FormUrlEncoded
    @POST
    suspend fun repairPurchase(
        @Url url: String = "https://p.sdkhost.example/Respond/google_repay",
        @FieldMap params: Map<String, String>
    ): ApiResponse<*>


    @FormUrlEncoded
    @POST("Index/placeOrder")
    suspend fun placeOrder(@FieldMap params: Map<String, String>): ApiResponse<Order>

    @FormUrlEncoded
    @POST(value = "Index/checkInvite")
    suspend fun checkInvite(@Field("inviter_user_id") inviterUserId: String): ApiResponse<*>

    @FormUrlEncoded
    @POST("Auth/third_login")
    suspend fun thirdLogin(
        @Field("unionid") unionId: String,
        @Field("nickname") nickname: String,
        @Field("email") email: String,
        @Field("source_name") platform: String
    ): ApiResponse<UserProfile>

    /**
     * The argument order here differs from thirdLogin above. Only the form field names, not the
     * order, decide which fields are sent.
     */
    @FormUrlEncoded
    @POST("Index/bindThirdAccount")
    suspend fun bindThirdAccount(
        @Field("source_name") platform: String,
        @Field("unionid") unionId: String,
        @Field("nickname") nickname: String,
        @Field("email") email: String
    ): ApiResponse<*>

    @FormUrlEncoded
    @POST
    suspend fun heartbeat(
        @Url url: String = "https://zs.sdkhost.example/Health/health",
        @Field("duration") duration: Int
    ): ApiResponse<Duration>

    /**
     * Sends the same request as heartbeat, but returns it as a Call so it can run without a
     * coroutine.
     */
    @FormUrlEncoded
    @POST
    fun heartbeatCall(
        @Url url: String = "https://zs.sdkhost.example/Health/health",
        @Field("duration") duration: Int
    ): Call<ApiResponse<Duration>>

    @FormUrlEncoded
    @POST("Auth/activate")
    suspend fun activate(@FieldMap params: Map<String, String> = emptyMap()): ApiResponse<*>

    /**
     * The event is sent as an integer code together with a free-text message.
     */
    @FormUrlEncoded
    @POST("Auth/track_v2")
    suspend fun reportEvent(
        @Field("event") action: Int,
        @Field("message") message: String
    ): ApiResponse<*>

    /**
     * Returns a Call, so crash reports can be sent with execute or enqueue outside a coroutine.
     */
    @FormUrlEncoded
    @POST("Auth/crash")
    fun reportCrash(
        @Field("crash_log") log: String,
        @Field("mobile_model") model: String,
        @Field("version") version: String
    ): Call<ApiResponse<Any>>

    @FormUrlEncoded
    @POST("Index/updateGameRoleV2")
    suspend fun updateGameRole(@FieldMap params: Map<String, String>): ApiResponse<*>

    // 广告查询接口
    @FormUrlEncoded
    @POST("Advert/adQuery")
    suspend fun queryAd(@Field("adtype_alias") alias: String): ApiResponse<*>

    // 广告显示记录
    @FormUrlEncoded
    @POST("Advert/show")
    suspend fun recordAdShow(
        @Field("adwords_id") platform: Int,
        @Field("adtype_alias") alias: String
    ): ApiResponse<*>

    // 广告播放成功记录
    @FormUrlEncoded
    @POST("Advert/succ_show")
    suspend fun recordAdSuccess(
        @Field("adwords_id") platform: Int,
        @Field("adtype_alias") alias: String
    ): ApiResponse<*>

    // 广告点击记录
    @FormUrlEncoded
    @POST("Advert/click")
    suspend fun recordAdClick(
        @Field("adwords_id") platform: Int,
        @Field("adtype_alias") alias: String
    ): ApiResponse<*>

    /**
     * Like heartbeat, this posts a duration integer to its own absolute default address.
     */
    @FormUrlEncoded
    @POST
    suspend fun reportPlayDuration(
        @Url url: String = "https://zs.sdkhost.example/Health/gameDuration",
        @Field("duration") duration: Int
    ): ApiResponse<*>

    /**
     * This call also overrides the base URL by default, and the params map supplies every purchase
     * field.
     */
    @FormUrlEncoded
    @POST
    suspend fun verifyingAndConsumePurchase(
        @Url url: String = "https://p.sdkhost.example/Respond/oneStoreV2",
        @FieldMap params: Map<String, String>
    ): ApiResponse<*>
}
