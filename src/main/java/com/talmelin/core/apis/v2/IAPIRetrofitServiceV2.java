/*
 * Declares the HTTP endpoints the app calls through Retrofit, one request per method. Each path
 * comes from the annotation, often built from APIConstants, and braced placeholders are filled
 * from @Path arguments. The session token goes out as the aptoken query parameter, and @Body
 * objects are serialized by the converters configured on the client. A method only builds a Call,
 * and nothing is sent until the caller executes or enqueues it. The response body is then
 * converted into the declared type. Older ap/ endpoints sit alongside the v1 and v2 reader
 * endpoints used by the Distrib flows.
 */
package com.talmelin.core.apis.v2;

import com.google.gson.JsonObject;
import com.talmelin.core.apis.v2.book.APIBookResponseV2;
import com.talmelin.core.apis.v2.corrections.APISendAnswerBody;
import com.talmelin.core.apis.v2.corrections.APISendAnswerResponse;
import com.talmelin.core.apis.v2.evaluation.APIUpdateAssignmentEvaluationResponse;
import com.talmelin.core.apis.v2.forgotpassword.APIForgotPasswordBodyDistrib;
import com.talmelin.core.apis.v2.forgotpassword.APIForgotPasswordBodyV2;
import com.talmelin.core.apis.v2.forgotpassword.APIForgotPasswordDistribResponse;
import com.talmelin.core.apis.v2.forgotpassword.APIForgotPasswordResponseV2;
import com.talmelin.core.apis.v2.institutions.APISetInstitutionBody;
import com.talmelin.core.apis.v2.institutions.APISetInstitutionResponse;
import com.talmelin.core.apis.v2.licenses.APILicensesResponse;
import com.talmelin.core.apis.v2.login.APILinkToServiceBody;
import com.talmelin.core.apis.v2.login.APILoginBodyDistrib;
import com.talmelin.core.apis.v2.login.APILoginBodyLMS;
import com.talmelin.core.apis.v2.login.APILoginBodyV2;
import com.talmelin.core.apis.v2.login.APILoginResponseDistrib;
import com.talmelin.core.apis.v2.login.APILoginResponseLMS;
import com.talmelin.core.apis.v2.login.APILoginResponseV2;
import com.talmelin.core.apis.v2.notifications.APIPushBody;
import com.talmelin.core.apis.v2.notifications.APIPushResponse;
import com.talmelin.core.apis.v2.register.APIRegisterBodyDistrib;
import com.talmelin.core.apis.v2.register.APIRegisterResponseDistrib;
import com.talmelin.core.apis.v2.statistics.APIStatisticsResponse;
import com.talmelin.core.apis.v2.store.APIPurchasePayload;
import com.talmelin.core.apis.v2.store.APIStoreResponseV2;
import com.talmelin.core.apis.v2.synchronization.V3.APISyncBodyV3;
import com.talmelin.core.apis.v2.synchronization.V3.APISyncResponseV3;
import com.talmelin.core.apis.v2.termsandconditions.AcceptedTCBody;
import com.talmelin.core.apis.v2.user.APIEmailCheckBody;
import com.talmelin.core.apis.v2.user.APIGenerateSignedUrlBody;
import com.talmelin.core.apis.v2.user.APIGenerateSignedUrlResponse;
import com.talmelin.core.apis.v2.user.APIGetUsersResponse;
import com.talmelin.core.apis.v2.user.APIResetEmailBody;
import com.talmelin.core.apis.v2.user.APIUserInfos;
import com.talmelin.core.apis.v2.user.APIUserPreference;
import com.talmelin.core.apis.v2.user.APIUserPreferences;
import com.talmelin.core.apis.v2.user.APIVerifyUserBody;
import com.talmelin.core.apis.v2.user.APIVerifyUserResponse;
import com.talmelin.core.apis.v2.user.ResendActivationCodeBody;
import com.talmelin.core.models.store.AssignmentStore;

import java.util.HashMap;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.PATCH;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Url;

public interface IAPIRetrofitServiceV2 {

    @Deprecated
    @POST("ap/users/login")
    Call<APILoginResponseV2> login(@Body APILoginBodyV2 body);

    @Deprecated
    @POST("ap/users/lost")
    Call<APIForgotPasswordResponseV2> forgotPassword(@Body APIForgotPasswordBodyV2 body);

    /**
     * Sends both tokens as separate aptoken and apitoken query parameters, plus the metaType
     * filter.
     */
    @GET("ap/books/store")
    Call<APIStoreResponseV2> store(@Query("aptoken") String aptoken, @Query("apitoken") String apitoken, @Query("metaType") String metaType);

    /**
     * The single token argument is sent under the apitoken query name, so requests carry no
     * aptoken parameter.
     */
    @GET("ap/books/store")
    Call<APIStoreResponseV2> storeV1(@Query("apitoken") String aptoken, @Query("metaType") String metaType);

    @GET("ap/books/link/{apiId}")
    Call<APIBookResponseV2> book(@Path("apiId") String apiId, @Query("aptoken") String aptoken);

    @GET("ap/users/getByToken")
    Call<APIUserInfos> getUserByToken(@Query("aptoken") String token);

    /**
     * Declared as Call<String>, so the report arrives as the raw response text and is not mapped
     * to a model.
     */
    @GET("ap/corrections/fullreport/{assignmentId}/{language}")
    Call<String> getAssignmentReport(@Path("assignmentId") String assignmentId, @Path("language") String language, @Query("aptoken") String token);

    @GET("ap/assignments/{id}")
    Call<AssignmentStore> getAssignment(@Path("id") String assignmentId, @Query("aptoken") String token);

    /**
     * Each map entry becomes a field of the JSON body, so only the supplied keys are sent.
     * setInstitutionId sends its PUT to the same path with a typed body.
     */
    @PUT("v1/reader/users")
    Call<APIUserInfos> updateUserWithParams(@Query("aptoken") String token, @Body HashMap<String, String> params);

    @POST("ap/users/resendActivationCode")
    Call<Void> resendActivationCode(@Body ResendActivationCodeBody resendActivationCodeBody);

    @POST("ap/users/link-to-service")
    Call<Void> linkToService(@Body APILinkToServiceBody body);

    @POST("ap/corrections/answer")
    Call<APISendAnswerResponse> sendAnswer(@Query("aptoken") String aptoken, @Body APISendAnswerBody body);

    @POST("ap/users/pushSubscribe")
    Call<APIPushResponse> subscribePush(@Query("aptoken") String aptoken, @Body APIPushBody body);

    /**
     * The JsonObject is sent unchanged as the body, and its shape is up to the caller.
     */
    @PUT("ap/assignments/advancement/{id}")
    Call<APIUpdateAssignmentEvaluationResponse> updateAssignmentEvaluation(@Path("id") String id, @Query("aptoken") String aptoken, @Body JsonObject advancement);

    /**
     * The path expands to v1/reader/users/{id}, where {id} is filled from userId.
     */
    @GET(APIConstants.API_USERS + "/{id}")
    Call<APILoginResponseV2> getUserInfos(@Path("id") String userId, @Query("aptoken") String aptoken);

    @PUT("v1/reader/users")
    Call<APISetInstitutionResponse> setInstitutionId(@Query("aptoken") String aptoken, @Body APISetInstitutionBody setInstitutionBody);

    @POST("s3/generate-signed-url")
    Call<APIGenerateSignedUrlResponse> generateSignedUrl(@Query("aptoken") String aptoken, @Body APIGenerateSignedUrlBody body);

    @PUT("") // With dynamic Url
    @Headers("Content-Type: image/png")
    Call<Void> uploadImage(@Url String url, @Body RequestBody file);

    // Distrib

    @GET(APIConstants.API_BOOK_LINK)
    Call<String> getLink(@Path("book_id") String bookId, @Path("book_version") String version, @Path("book_type") String type, @Query("aptoken") String aptoken);

    /**
     * The {apiId} placeholder in API_FILTERS is filled from the first argument.
     */
    @GET(APIConstants.API_FILTERS)
    Call<APIFiltersResponse> getFilters(@Path("apiId") String apiId, @Query("aptoken") String token);

    @GET(APIConstants.API_USERS)
    Call<APIGetUsersResponse> getUsers(@Query("aptoken") String token);

    /**
     * This call and syncPostUserInputs send the same body type and expect the same response type.
     * Only the endpoint differs, v1 content infos versus the v2 sync path.
     */
    @POST(APIConstants.API_SYNC_CONTENTS_INFOS)
    Call<APISyncResponseV3> syncPostUserContentInfos(@Query("aptoken") String aptoken, @Body APISyncBodyV3 userSyncBody);

    @POST(APIConstants.API_SYNC_USER_INPUTS)
    Call<APISyncResponseV3> syncPostUserInputs(@Query("aptoken") String aptoken, @Body APISyncBodyV3 userSyncBody);

    @GET(APIConstants.API_USER_PREFS)
    Call<APIUserPreferences> getUserPereferences(@Query("aptoken") String aptoken, @Query("appId") String appId);

    @POST(APIConstants.API_USER_PREFS)
    Call<Void> sendUserPreference(@Query("aptoken") String aptoken, @Body APIUserPreference prefs);

    /**
     * API_USERS plus "/logout" gives the same path as API_LOGOUT, sent as a GET with only the
     * token.
     */
    @GET(APIConstants.API_USERS + "/logout")
    Call<Void> logout(@Query("aptoken") String aptoken);

    @GET(APIConstants.API_STATS)
    Call<APIStatisticsResponse> getStatistics(@Query("aptoken") String aptoken);

    @GET(APIConstants.API_USERS + "/cacheToken")
    Call<String> getCacheToken(@Query("app_id") String app_id, @Query("aptoken") String aptoken);

    /**
     * loginDistrib and loginLMS post to the same login path. Which body and response model applies
     * is chosen by the method called, not by the URL.
     */
    @POST(APIConstants.API_LOGIN)
    Call<APILoginResponseDistrib> loginDistrib(@Body APILoginBodyDistrib body);

    @POST(APIConstants.API_LOGIN)
    Call<APILoginResponseLMS> loginLMS(@Body APILoginBodyLMS body);

    @POST(APIConstants.API_FORGOT_PASSWORD)
    Call<APIForgotPasswordDistribResponse> forgotPasswordDistrib(@Body APIForgotPasswordBodyDistrib body);

    /**
     * API_BOOKS_STORE already contains a query, so Retrofit appends these parameters after it. An
     * example is v2/reader/books/store?availability_type=store&aptoken=T&app_id=A&c=C.
     */
    @GET(APIConstants.API_BOOKS_STORE)
    Call<APIStoreResponseV2> getStoreDistrib(@Query("aptoken") String aptoken, @Query("app_id") String app_id, @Query("c") String c);

    /**
     * Same path as the store call without availability_type, used for the shelf.
     */
    @GET(APIConstants.API_BOOKS_LIBRARY)
    Call<APIStoreResponseV2> getShelfDistrib(@Query("aptoken") String aptoken, @Query("app_id") String app_id, @Query("c") String c);

    /**
     * These store overloads (one and two arguments) hit API_BOOKS_LIBRARY. The three-argument
     * store above targets ap/books/store, so the argument count selects the endpoint.
     */
    @GET(APIConstants.API_BOOKS_LIBRARY)
    Call<APIStoreResponseV2> store(@Query("aptoken") String aptoken);

    @GET(APIConstants.API_BOOKS_LIBRARY)
    Call<APIStoreResponseV2> store(@Query("aptoken") String aptoken, @Query("c") String c);

    @GET(APIConstants.API_LICENSES)
    Call<APILicensesResponse> getLicenses(@Query("aptoken") String aptoken);

    /**
     * PATCH to v1/reader/users/terms, returning the same user model as getUserInfos.
     */
    @PATCH(APIConstants.API_USERS + "/terms")
    Call<APILoginResponseV2> acceptTermsAndConditions(@Query("aptoken") String aptoken, @Body AcceptedTCBody prefs);

    @POST(APIConstants.API_REGISTER)
    Call<APIRegisterResponseDistrib> registerDistrib(@Body APIRegisterBodyDistrib prefs);

    /**
     * The verification result comes back as a raw String rather than a parsed model.
     */
    @POST(APIConstants.API_IAP_CHECK)
    Call<String> purchase(@Query("aptoken") String aptoken, @Body APIPurchasePayload payload);

    /**
     * The body is converted straight to a Boolean, so the endpoint must answer with a bare true or
     * false.
     */
    @POST(APIConstants.API_USERS + "/emailCheck")
    Call<Boolean> checkEmail(@Query("aptoken") String aptoken, @Body APIEmailCheckBody body);

    @POST(APIConstants.API_USERS + "/verify")
    Call<APIVerifyUserResponse> verifyUser(@Query("aptoken") String aptoken, @Body APIVerifyUserBody verifyUserBody);

    @POST(APIConstants.API_USERS + "/resetEmail")
    Call<Void> resetEmail(@Query("aptoken") String token, @Body APIResetEmailBody resendActivationCodeBody);

}
