/*
 * Declares every request the app sends to its backend as a Retrofit interface method. Retrofit
 * builds the implementation. The Gson converter set up in MainApplication decodes each JSON body
 * into the entity type named in the return type, and the RxJava 2 adapter wraps the call in an
 * Observable. Nothing is sent until the Observable is subscribed, and each new subscription sends
 * the request again. An HTTP error status or a failed connection reaches the subscriber through
 * onError rather than as a value, which is how callers tell a refused request from an unreachable
 * server.
 */
package fec.mobile.activity.api

import io.reactivex.Observable
import ntb.mafc.mobile.entity.AppStatus
import ntb.mafc.mobile.entity.AppStatusFineOne
import ntb.mafc.mobile.entity.DashBoard
import ntb.mafc.mobile.entity.Defer
import ntb.mafc.mobile.entity.DeferUploadedEntity
import ntb.mafc.mobile.entity.FileEntity
import ntb.mafc.mobile.entity.HistoryEntity
import ntb.mafc.mobile.entity.Product
import ntb.mafc.mobile.entity.Status
import ntb.mafc.mobile.entity.User
import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Query

/**
 * Retrofit service of the company's HTTP API. Lookups are GET with query parameters; login,
 * password change, notification updates and the soft QDE are form posts; the two zip uploads are
 * multipart posts. A null query, field or part is left out of the request.
 */
interface FesgoAPI {

    /**
     * Looks a customer up by tax code; the answer comes back as the shared Status entity rather
     * than a dedicated type.
     */
    @GET("api/blacklist")
    fun checkBlackList(@Query("taxcode") taxcode: String?): Observable<Status>

    @GET("api/applications")
    fun getAllDeferAndDocumentUploaded(@Query("username") username: String?,
                                       @Query("type") type: String?): Observable<List<DashBoard>>

    @GET("api/dashboard")
    fun getNumberNotifiDashboard(@Query("ccCode") ccCode: String?): Observable<List<DashBoard>>

    /**
     * id is a non-null Int, so it is always sent, while a null ccCode or type is left out of the
     * form.
     */
    @FormUrlEncoded
    @POST("api/notifications/viewed")
    fun updateViewerNotification(@Field("ccCode") ccCode: String?, @Field("type") type: String?,
                                 @Field("id") id: Int): Observable<Status>

    /**
     * The defer lookups below pair an identifier with the username, except checkToolCMNDMAFC,
     * which pairs it with channel, and checkDeferExpried, which sends idf1 alone.
     */
    @GET("api/defer/idf1")
    fun checkDeferIDF1(@Query("idf1") idf1: String?, @Query("username") username: String?): Observable<Defer>

    @GET("api/defer/cmnd")
    fun checkDeferCMND(@Query("cmnd") cmnd: String?, @Query("username") username: String?): Observable<Defer>

    @GET("api/defer/tool-cmnd")
    fun checkToolCMNDMAFC(@Query("cmnd") cmnd: String?, @Query("channel") channel: String?): Observable<Status>

    @GET("api/defer/dup-cmnd")
    fun checkDupCMNDSGB(@Query("cmnd") cmnd: String?, @Query("username") username: String?): Observable<Status>

    @GET("api/defer/expired")
    fun checkDeferExpried(@Query("idf1") idf1: String?): Observable<Status>

    @GET("api/defer/cmnd-sgb")
    fun checkDeferByCMNDSGB(@Query("cmnd") cmnd: String?, @Query("username") username: String?): Observable<Status>

    @GET("api/defer/uploaded")
    fun getAllDeferUploaded(@Query("username") username: String?,
                            @Query("type") type: String?): Observable<List<DeferUploadedEntity>>

    /**
     * Returns a count wrapped in Status for one user, one date and one upload type; the date is
     * sent exactly as the caller formats it.
     */
    @GET("api/upload/count")
    fun getNumberUploadNewAppAndQDE(@Query("username") username: String?, @Query("date") date: String?,
                                    @Query("type") type: String?): Observable<Status>

    @GET("api/documents")
    fun getListDocument(@Query("groupName") groupName: String?): Observable<List<FileEntity>>

    /**
     * The zip part has no name in its annotation, so the MultipartBody.Part passed in must carry
     * its own form name and file name; it is the only part that can never be left out.
     */
    @Multipart
    @POST("api/upload/newapp")
    fun uploadDocument(@Part filzip: MultipartBody.Part,
                       @Part("ccCode") ccCode: RequestBody?,
                       @Part("ccChannel") ccChannel: RequestBody?,
                       @Part("cus_id") cus_id: RequestBody?,
                       @Part("cus_name") cus_name: RequestBody?,
                       @Part("latitude") latitude: RequestBody?,
                       @Part("longitude") longitude: RequestBody?,
                       @Part("upType") upType: RequestBody?): Observable<Status>

    /**
     * Sends the same parts as uploadDocument plus reason, idf1 and management_id.
     */
    @Multipart
    @POST("api/upload/hardqde")
    fun uploadHardQDE(@Part filzip: MultipartBody.Part,
                      @Part("ccCode") ccCode: RequestBody?,
                      @Part("ccChannel") ccChannel: RequestBody?,
                      @Part("cus_id") cus_id: RequestBody?,
                      @Part("cus_name") cus_name: RequestBody?,
                      @Part("latitude") latitude: RequestBody?,
                      @Part("longitude") longitude: RequestBody?,
                      @Part("upType") upType: RequestBody?,
                      @Part("reason") reason: RequestBody?,
                      @Part("idf1") idf1: RequestBody?,
                      @Part("management_id") management_id: RequestBody?): Observable<Status>

    /**
     * Carries the same fields as uploadHardQDE without any zip, so they travel as plain strings in
     * a form body instead of multipart parts.
     */
    @FormUrlEncoded
    @POST("api/upload/softqde")
    fun uploadSoftQDE(@Field("ccCode") ccCode: String?,
                      @Field("ccChannel") ccChannel: String?,
                      @Field("cus_id") cus_id: String?,
                      @Field("cus_name") cus_name: String?,
                      @Field("latitude") latitude: String?,
                      @Field("longitude") longitude: String?,
                      @Field("upType") upType: String?,
                      @Field("reason") reason: String?,
                      @Field("idf1") idf1: String?,
                      @Field("management_id") management_id: String?): Observable<Status>

    /**
     * fromdate and todate bound the range on the server; their text format is whatever the caller
     * passes.
     */
    @GET("api/history/status")
    fun getHistoryByDate(@Query("username") username: String?, @Query("fromdate") fromdate: String?,
                         @Query("todate") todate: String?, @Query("typeview") typeview: String?): Observable<AppStatus>

    @GET("api/history/status-by-id")
    fun getHistoryByID(@Query("username") username: String?, @Query("cusID") cusID: String?): Observable<AppStatus>

    @GET("api/history/uploaded")
    fun getListUploadedHistory(@Query("username") username: String?, @Query("startDate") startDate: String?,
                               @Query("endDate") endDate: String?,
                               @Query("type") type: String?): Observable<List<HistoryEntity>>

    @GET("api/finone/cmnd")
    fun getStatusFinOneByCMND(@Query("username") username: String?,
                              @Query("cmnd") cmnd: String?): Observable<AppStatusFineOne>

    @GET("api/finone/idf1")
    fun getStatusFinOneByIDF1(@Query("idf1") idf1: String?,
                              @Query("username") username: String?): Observable<AppStatusFineOne>

    @GET("api/products")
    fun getListGroupProduct(): Observable<List<Product>>

    @FormUrlEncoded
    @POST("api/login")
    fun isLogin(@Field("username") username: String?, @Field("password") password: String?,
                @Field("security") security: String?, @Field("req_id") req_id: String?): Observable<User>

    @FormUrlEncoded
    @POST("api/password")
    fun changePassword(@Field("username") username: String?, @Field("password") password: String?): Observable<Status>
}
