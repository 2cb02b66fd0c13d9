/*
 * Wraps a Retrofit proxy of IAPIRetrofitServiceV2 so that login, registration, shelf and store,
 * book, sync, user, assignment, purchase and push requests each become one method. Each method
 * builds a request body from its arguments and passes the resulting Call, the caller's callback
 * and APIRetrofitErrorV2 to RetrofitUtils.call. The constructor sets everything up once: a Gson
 * with custom adapters for login, sync and store models, an OkHttp client whose interceptors add
 * client headers and inspect every response, and the Retrofit instance that getGeneric also uses
 * to build ad-hoc services. Several methods take a base parameter type, choose an endpoint from
 * its runtime subclass and return null when no branch fits. getGeneric needs a listener installed
 * beforehand through setListener.
 */
package com.talmelin.core.apis.v2;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.talmelin.core.apis.core.APICallback;
import com.talmelin.core.apis.core.APIResponse;
import com.talmelin.core.apis.core.IAPIService;
import com.talmelin.core.apis.core.book.APIBookParams;
import com.talmelin.core.apis.core.book.APIBookResponse;
import com.talmelin.core.apis.core.forgotpassword.APIForgotPasswordParams;
import com.talmelin.core.apis.core.forgotpassword.APIForgotPasswordResponse;
import com.talmelin.core.apis.core.login.APILoginParams;
import com.talmelin.core.apis.core.login.APILoginResponse;
import com.talmelin.core.apis.core.register.APIRegisterParams;
import com.talmelin.core.apis.core.register.APIRegisterResponse;
import com.talmelin.core.apis.core.store.APIStoreParams;
import com.talmelin.core.apis.core.synchronization.APISyncGetResponse;
import com.talmelin.core.apis.core.synchronization.APISyncPushParams;
import com.talmelin.core.apis.utils.RetrofitUtils;
import com.talmelin.core.apis.v1.book.APIBookResponseV1;
import com.talmelin.core.apis.v1.synchronization.APISyncGetResponseDeserializer;
import com.talmelin.core.apis.v1.synchronization.APISyncGetResponseV1;
import com.talmelin.core.apis.v1.synchronization.APISyncUserInputSerializer;
import com.talmelin.core.apis.v2.book.APIBookLinkParams;
import com.talmelin.core.apis.v2.book.APIBookParamsV2;
import com.talmelin.core.apis.v2.corrections.APISendAnswerBody;
import com.talmelin.core.apis.v2.corrections.APISendAnswerResponse;
import com.talmelin.core.apis.v2.evaluation.APIUpdateAssignmentEvaluationParams;
import com.talmelin.core.apis.v2.evaluation.APIUpdateAssignmentEvaluationResponse;
import com.talmelin.core.apis.v2.forgotpassword.APIForgotPasswordBodyDistrib;
import com.talmelin.core.apis.v2.forgotpassword.APIForgotPasswordBodyV2;
import com.talmelin.core.apis.v2.forgotpassword.APIForgotPasswordDistribResponse;
import com.talmelin.core.apis.v2.forgotpassword.APIForgotPasswordParamsDistrib;
import com.talmelin.core.apis.v2.forgotpassword.APIForgotPasswordParamsV2;
import com.talmelin.core.apis.v2.forgotpassword.APIForgotPasswordResponseV2;
import com.talmelin.core.apis.v2.generic.APIGenericParams;
import com.talmelin.core.apis.v2.licenses.APILicensesResponse;
import com.talmelin.core.apis.v2.login.APILinkToServiceBody;
import com.talmelin.core.apis.v2.login.APILoginBodyDistrib;
import com.talmelin.core.apis.v2.login.APILoginBodyLMS;
import com.talmelin.core.apis.v2.login.APILoginBodyV2;
import com.talmelin.core.apis.v2.login.APILoginParamsDistrib;
import com.talmelin.core.apis.v2.login.APILoginParamsLMS;
import com.talmelin.core.apis.v2.login.APILoginParamsV2;
import com.talmelin.core.apis.v2.login.APILoginResponseDeserializer;
import com.talmelin.core.apis.v2.login.APILoginResponseDistrib;
import com.talmelin.core.apis.v2.login.APILoginResponseLMS;
import com.talmelin.core.apis.v2.login.APILoginResponseV2;
import com.talmelin.core.apis.v2.notifications.APIPushBody;
import com.talmelin.core.apis.v2.notifications.APIPushParams;
import com.talmelin.core.apis.v2.notifications.APIPushResponse;
import com.talmelin.core.apis.v2.register.APIRegisterBodyDistrib;
import com.talmelin.core.apis.v2.register.APIRegisterParamsDistrib;
import com.talmelin.core.apis.v2.register.APIRegisterResponseDistrib;
import com.talmelin.core.apis.v2.statistics.APIStatisticsResponse;
import com.talmelin.core.apis.v2.store.APIPurchasePayload;
import com.talmelin.core.apis.v2.store.APIStoreParamsDistrib;
import com.talmelin.core.apis.v2.store.APIStoreParamsLMS;
import com.talmelin.core.apis.v2.store.APIStoreParamsV2;
import com.talmelin.core.apis.v2.store.APIStoreResponseV2;
import com.talmelin.core.apis.v2.synchronization.V3.APISyncBodyV3;
import com.talmelin.core.apis.v2.synchronization.V3.APISyncPushParamsV3;
import com.talmelin.core.apis.v2.synchronization.V3.APISyncUserInputSerializerV3;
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
import com.talmelin.core.apis.v2.user.AcceptedCondition;
import com.talmelin.core.apis.v2.user.ResendActivationCodeBody;
import com.talmelin.core.managers.ConfigManager;
import com.talmelin.core.managers.ContentManager;
import com.talmelin.core.managers.EventsManager;
import com.talmelin.core.managers.LocalizationManager;
import com.talmelin.core.managers.UsersManager;
import com.talmelin.core.managers.remoteconfig.NeedUpdateRemoteConfigEvent;
import com.talmelin.core.models.inapp.PurchaseInfos;
import com.talmelin.core.models.store.AssignmentStore;
import com.talmelin.core.models.store.MetasStore;
import com.talmelin.core.models.store.MetasStoreDeserializer;
import com.talmelin.core.models.userinputs.Bookmark;
import com.talmelin.core.models.userinputs.Exercise;
import com.talmelin.core.models.userinputs.Highlight;
import com.talmelin.core.models.userinputs.Note;
import com.talmelin.core.models.userinputs.V2.BookmarkV2;
import com.talmelin.core.models.userinputs.V2.ExerciseV2;
import com.talmelin.core.models.userinputs.V2.HighlightV2;
import com.talmelin.core.models.userinputs.V2.NoteV2;
import com.talmelin.core.utils.ApplicationUtils;
import com.talmelin.core.utils.StringUtils;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class APIServiceV2 implements IAPIService
{
    /**
     * Hook used by getGeneric: it receives a proxy for an arbitrary service interface, built on
     * this class's Retrofit setup, and performs the actual request with it.
     */
    public interface IListener
    {
        APIResponse getGenericContent(Object service, APIGenericParams params, APICallback<?> callback);
    }

    /**
     * Callback for getDownloadLink that keeps the id of the requested book, so the handler can
     * tell which book the returned link belongs to.
     */
    public static abstract class APIDownloadLinkCallback extends APICallback<String>
    {
        protected final String mBookId;

        public APIDownloadLinkCallback(String bookId) { this.mBookId = bookId; }
    }

    /**
     * Callback for book responses that likewise keeps the book id, so the result can be matched to
     * its request.
     */
    public static abstract class APIBookCallback extends APICallback<APIBookResponseV1>
    {
        protected final String mBookId;

        public APIBookCallback(String bookId) { this.mBookId = bookId; }
    }

    /**
     * Proxy created once in the constructor. Every request goes through it by way of getService().
     */
    private IAPIRetrofitServiceV2   mService = null;
    private IListener               listener;
    private String                  session;
    /**
     * Read by checkResponse on each HTTP 400. When false, such responses pass through without
     * raising any token expired event.
     */
    private boolean                 mEnableExpirationTokenCheck = true;

    /**
     * Kept after construction so getGeneric can create further service proxies that share the same
     * client, converters and interceptors.
     */
    private Retrofit                                retrofit;
    private APICallback<APIStatisticsResponse>      callback;

    /**
     * apiUrl becomes the Retrofit base URL. Retrofit rejects a base URL whose path does not end
     * with "/", and relative endpoint paths are resolved against it.
     */
    public APIServiceV2(final String apiUrl)
    {
        // The V2 user input classes use the older APISyncUserInputSerializer, while the plain
        // Bookmark, Highlight, Note and Exercise classes use the V3 serializer. Each model is
        // therefore written in the format of the endpoint it is sent to. serializeNulls is not
        // set, so null fields are left out of the JSON.
        final Gson gson = new GsonBuilder()
                .registerTypeAdapter(APILoginResponseV2.class, new APILoginResponseDeserializer())
                .registerTypeAdapter(APISyncGetResponseV1.class, new APISyncGetResponseDeserializer())
                .registerTypeAdapter(MetasStore.class, new MetasStoreDeserializer())
                .registerTypeAdapter(BookmarkV2.class, new APISyncUserInputSerializer())
                .registerTypeAdapter(HighlightV2.class, new APISyncUserInputSerializer())
                .registerTypeAdapter(NoteV2.class,      new APISyncUserInputSerializer())
                .registerTypeAdapter(ExerciseV2.class,  new APISyncUserInputSerializer())
                .registerTypeAdapter(Bookmark.class,    new APISyncUserInputSerializerV3())
                .registerTypeAdapter(Highlight.class,   new APISyncUserInputSerializerV3())
                .registerTypeAdapter(Note.class,        new APISyncUserInputSerializerV3())
                .registerTypeAdapter(Exercise.class,    new APISyncUserInputSerializerV3())
                .create();

        final HttpLoggingInterceptor    logging = new HttpLoggingInterceptor();

        // request/response bodies and headers carry passwords and session tokens, keep them out of the logs
        logging.setLevel(HttpLoggingInterceptor.Level.NONE);
        // OkHttp runs application interceptors in the order they are added: logging, then the
        // token check, then the header adder. The token check's proceed call therefore goes
        // through addClientHeaders, and it sees the response to the request with headers already
        // added. tokenExpiredInterceptor is declared further down, but field initializers run
        // before the constructor body, so it is not null here.
        final OkHttpClient httpClient = new OkHttpClient.Builder()
                .readTimeout(60, TimeUnit.SECONDS)
                .connectTimeout(60, TimeUnit.SECONDS)
                .addInterceptor(logging)
                .addInterceptor(tokenExpiredInterceptor)
                .addInterceptor(chain -> addClientHeaders(chain))
                .build();

        // The scalars converter must be registered before Gson. Retrofit uses the first converter
        // that accepts a type, and the Gson converter accepts every type. String results such as
        // getDownloadLink, getCacheToken and getAssignnmentReport are therefore read as plain
        // text, not parsed as JSON.
        retrofit = new Retrofit.Builder()
                .baseUrl(apiUrl)
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create(gson))
                .client(httpClient)
                .build();

        mService = retrofit.create(IAPIRetrofitServiceV2.class);
    }

    @Override
    public <R extends APIStatisticsResponse> APIResponse<R> getStatistics(final String session, final APICallback<R> callback)
    {
        // Every request method ends this way. RetrofitUtils.call turns the Call into the returned
        // APIResponse, using APIRetrofitErrorV2 as the error model.
        return RetrofitUtils.call(getService().getStatistics(session), callback, APIRetrofitErrorV2.class);
    }

    @SuppressWarnings("unchecked")
    public APIResponse<APILoginResponseV2> acceptTermsAndConditions(final String session, final AcceptedCondition acceptedCondition, APICallback<APILoginResponseV2> callback)
    {
        // The condition type is always the literal "terms". Only the version and url of
        // acceptedCondition are sent, and a null acceptedCondition fails here before any request
        // is made.
        final Call<APILoginResponseV2> call = getService().acceptTermsAndConditions(session, new AcceptedTCBody("terms", acceptedCondition.version, acceptedCondition.url));
        return RetrofitUtils.call(call, callback, APIRetrofitErrorV2.class);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends APILoginParams, R extends APILoginResponse> APIResponse<R> login(T params, final APICallback<R> callback)
    {
        // Dispatches on the concrete params class: V2 sends editor, email, password and device,
        // while Distrib and LMS send workspace, app, email and password to their own endpoints.
        // Any other subclass falls through to the final return null, and the callback is never
        // invoked.
        if (params instanceof APILoginParamsV2)
        {
            final APILoginParamsV2 v2Params = (APILoginParamsV2) params;
            final Call<APILoginResponseV2> call;

            call = getService().login(new APILoginBodyV2(v2Params.getEditor(), v2Params.getEmail(), v2Params.getPassword(), v2Params.getDevice()));
            if (call != null)
            {
                return RetrofitUtils.call(call, callback, APIRetrofitErrorV2.class);
            }
        }
        else if (params instanceof APILoginParamsDistrib)
        {
            final APILoginParamsDistrib distribParams = (APILoginParamsDistrib) params;
            final Call<APILoginResponseDistrib> call;

            call = getService().loginDistrib(new APILoginBodyDistrib(distribParams.getWorkspaceId(), distribParams.getAppId(), distribParams.getEmail(), distribParams.getPassword()));
            if (call != null)
            {
                return RetrofitUtils.call(call, callback, APIRetrofitErrorV2.class);
            }
        }
        else if (params instanceof APILoginParamsLMS)
        {
            final APILoginParamsLMS lmsParams = (APILoginParamsLMS) params;
            final Call<APILoginResponseLMS> call;

            call = getService().loginLMS(new APILoginBodyLMS(lmsParams.getWorkspaceId(), lmsParams.getAppId(), lmsParams.getEmail(), lmsParams.getPassword()));
            if (call != null)
            {
                return RetrofitUtils.call(call, callback, APIRetrofitErrorV2.class);
            }
        }

        return null;
    }

    public APIResponse<Void> resendActivationCode(final String email, final String userId, final String editor, final String appId, final APICallback<Void> callback)
    {
        // All four identifiers go in the JSON body, not in headers.
        return RetrofitUtils.call(getService().resendActivationCode(new ResendActivationCodeBody(email, userId, editor, appId)), callback, APIRetrofitErrorV2.class);
    }

    public APIResponse<Boolean> checkEmail(final String editor, final APIEmailCheckBody body, final APICallback<Boolean> callback)
    {
        // The editor is passed separately from the body, to the interface method's own parameter.
        return RetrofitUtils.call(getService().checkEmail(editor, body), callback, APIRetrofitErrorV2.class);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends APIStoreParams> APIResponse<?> shelf(T params, final APICallback<?> callback)
    {
        final Call<APIStoreResponseV2> call;

        // V2 params choose among four outcomes. Token and session call store(session, token,
        // "mobile"). Token alone calls storeV1(token, "mobile"). Session alone calls
        // store(session, null). Neither leaves call null, so the method returns null without a
        // request.
        if (params instanceof APIStoreParamsV2)
        {
            final APIStoreParamsV2 v2Params = (APIStoreParamsV2) params;

            if (v2Params.mToken != null)
            {
                if (v2Params.mSession != null)
                {
                    call = getService().store(v2Params.mSession, v2Params.mToken, "mobile");
                }
                else
                {
                    call = getService().storeV1(v2Params.mToken, "mobile");
                }
            }
            else if (v2Params.mSession != null)
            {
                call = getService().store(v2Params.mSession, null);
            }
            else
            {
                call = null;
            }
        }
        else if (params instanceof APIStoreParamsDistrib)
        {
            final APIStoreParamsDistrib distribParams = (APIStoreParamsDistrib) params;
            // Distrib shelf passes session, API id and cache token as they are, whether or not the
            // token is null.
            call = getService().getShelfDistrib(distribParams.mSession, distribParams.mApiId, distribParams.mCacheToken);
        }
        else if (params instanceof APIStoreParamsLMS)
        {
            final APIStoreParamsLMS lmsParams = (APIStoreParamsLMS) params;

            // For LMS, a missing cache token selects the single-argument store overload, so no
            // token argument is sent.
            if (lmsParams.mCacheToken != null)
            {
                call = getService().store(lmsParams.mSession, lmsParams.mCacheToken);
            }
            else
            {
                call = getService().store(lmsParams.mSession);
            }
        }
        else
        {
            call = null;
        }

        return call != null ? RetrofitUtils.call(call, callback, APIRetrofitErrorV2.class) : null;
    }

    /**
     * Only Distrib params produce a request, to the store listing endpoint. Every other type
     * returns null and leaves the callback unused.
     */
    @SuppressWarnings("unchecked")
    public <T extends APIStoreParams> APIResponse<?> store(T params, final APICallback<?> callback)
    {
        final Call<APIStoreResponseV2> call;

        if (params instanceof APIStoreParamsDistrib)
        {
            final APIStoreParamsDistrib listBooksParams = (APIStoreParamsDistrib)params;

            call = getService().getStoreDistrib(listBooksParams.mSession, listBooksParams.mApiId, listBooksParams.mCacheToken);
        }
        else
        {
            call = null;
        }

        return call != null ? RetrofitUtils.call(call, callback, APIRetrofitErrorV2.class) : null;
    }

    public APIResponse<String> getDownloadLink(final APIBookLinkParams params, final APIDownloadLinkCallback callback)
    {
        // The result is a String. Because of the scalars converter, the raw response body becomes
        // the link.
        final Call<String> call = getService().getLink(params.getId(), params.getVersion(), params.getType(), params.getToken());

        return RetrofitUtils.call(call, callback, APIRetrofitErrorV2.class);
    }

    public APIResponse<APIUserInfos> getUserByToken(final String token, final APICallback<APIUserInfos> callback)
    {
        return RetrofitUtils.call(getService().getUserByToken(token), callback, APIRetrofitErrorV2.class);
    }

    public APIResponse<APIUserInfos> updateUserWithParams(final String session, final HashMap<String, String> map, final APICallback<APIUserInfos> callback)
    {
        // The map entries are handed to the interface method unchanged. How they are encoded
        // depends on its annotations.
        return RetrofitUtils.call(getService().updateUserWithParams(session, map), callback, APIRetrofitErrorV2.class);
    }

    public APIResponse<APILicensesResponse> getLicenses(final String session, final APICallback<?> callback)
    {
        return RetrofitUtils.call(getService().getLicenses(session), callback, APIRetrofitErrorV2.class);
    }

    @Override
    public APIResponse getGeneric(String serviceName, APIGenericParams params, APICallback<?> callback)
    {
        try
        {
            Class classObject = Class.forName(serviceName);
            Object service = retrofit.create(classObject);

            return listener.getGenericContent(service, params, callback);
        }
        catch (ClassNotFoundException ex)
        {
            ex.printStackTrace();
        }

        return null;
    }

    public APIResponse<APILoginResponseV2> getUserInfos(final String session, final String host, final APICallback<APILoginResponseV2> callback)
    {
        // The interface method takes host first and session second, the reverse of this method's
        // parameters.
        return RetrofitUtils.call(getService().getUserInfos(host, session), callback, APIRetrofitErrorV2.class);
    }

    public APIResponse<APIUserPreferences> getUserPreferences(String session, String host, APICallback<APIUserPreferences> callback)
    {
        // Unlike getUserInfos, the session is passed before the host here.
        return RetrofitUtils.call(getService().getUserPereferences(session, host), callback, APIRetrofitErrorV2.class);
    }

    public APIResponse<Void> sendUserPreference(final String session, final APIUserPreference preference, final APICallback<Void> callback)
    {
        return RetrofitUtils.call(getService().sendUserPreference(session, preference), callback, APIRetrofitErrorV2.class);
    }

    public APIResponse<Void> resetEmail(final String sessionId, final APIResetEmailBody body, final APICallback<Void> callback)
    {
        return RetrofitUtils.call(getService().resetEmail(sessionId, body), callback, APIRetrofitErrorV2.class);
    }

    public APIResponse<APIVerifyUserResponse> verifyUser(final String editor, final APIVerifyUserBody body, final APICallback<APIVerifyUserResponse> callback)
    {
        return RetrofitUtils.call(getService().verifyUser(editor, body), callback, APIRetrofitErrorV2.class);
    }

    public APIResponse<APIGenerateSignedUrlResponse> generateSignedUrl(final String session, final String imageName, final APICallback<APIGenerateSignedUrlResponse> callback)
    {
        // The uploaded file name is the md5 result of imageName followed by ".png". The same image
        // name therefore always yields the same name, for example "cover" gives md5("cover") +
        // ".png".
        return RetrofitUtils.call(getService().generateSignedUrl(session, new APIGenerateSignedUrlBody(StringUtils.md5(imageName) + ".png")), callback, APIRetrofitErrorV2.class);
    }

    /**
     * url is the signed URL obtained from generateSignedUrl. The file at filePath is read only
     * when the request body is written, so a missing file shows up as a request failure, not here.
     */
    public APIResponse<Void> uploadImage(final String url, final String filePath, final APICallback<Void> callback)
    {
        final RequestBody body = RequestBody.create(MediaType.parse("image/*"), new File(filePath));

        return RetrofitUtils.call(getService().uploadImage(url, body), callback, APIRetrofitErrorV2.class);
    }

    @Override
    public <P extends APIForgotPasswordParams, R extends APIForgotPasswordResponse> APIResponse<R> forgotPassword(P params, final APICallback<R> callback)
    {
        // The V2 variant sends editor, email and a link. The Distrib variant sends app id, email
        // and the current UI language from LocalizationManager, so the server can localize its
        // mail. Other params types return null.
        if (params instanceof APIForgotPasswordParamsV2)
        {
            final APIForgotPasswordParamsV2 v2Params = (APIForgotPasswordParamsV2) params;
            final Call<APIForgotPasswordResponseV2> call;

            call = getService().forgotPassword(new APIForgotPasswordBodyV2(v2Params.getEditor(), v2Params.getEmail(), v2Params.getLink()));
            if (call != null)
            {
                return RetrofitUtils.call(call, callback, APIRetrofitErrorV2.class);
            }
        }
        else if (params instanceof APIForgotPasswordParamsDistrib)
        {
            final APIForgotPasswordParamsDistrib distribParams = (APIForgotPasswordParamsDistrib) params;
            final Call<APIForgotPasswordDistribResponse> call;

            call = getService().forgotPasswordDistrib(new APIForgotPasswordBodyDistrib(distribParams.getAppId(), distribParams.getEmail(), LocalizationManager.getInstance().getCurrentLanguage()));
            if (call != null)
            {
                return RetrofitUtils.call(call, callback, APIRetrofitErrorV2.class);
            }
        }

        return null;
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends APISyncGetResponse> APIResponse<T> synchroPushUserContentInfos(APISyncPushParams params, final APICallback<T> callback)
    {
        // params must be an APISyncPushParamsV3, otherwise this cast throws ClassCastException. A
        // null session returns null without sending anything.
        final APISyncPushParamsV3 syncParams = (APISyncPushParamsV3)params;

        if (syncParams.session != null)
        {
            // The user inputs slot is null, so Gson omits it and this body carries only content
            // infos.
            final APISyncBodyV3 body = new APISyncBodyV3(syncParams.version, syncParams.appId, syncParams.syncTimestamp, null, syncParams.userContentInfos);

            return RetrofitUtils.call(getService().syncPostUserContentInfos(syncParams.session, body), callback, APIRetrofitErrorV2.class);
        }

        return null;
    }

    @Override
    public <T extends APISyncGetResponse> APIResponse<T> synchroPushUserInputs(APISyncPushParams params, final APICallback<T> callback)
    {
        // Mirrors synchroPushUserContentInfos, including the cast requirement. Here the content
        // infos slot is null, so only user inputs are serialized.
        final APISyncPushParamsV3 syncParams = (APISyncPushParamsV3)params;

        if (syncParams.session != null)
        {
            return RetrofitUtils.call(getService().syncPostUserInputs(syncParams.session, new APISyncBodyV3(syncParams.version, syncParams.appId, syncParams.syncTimestamp, syncParams.userInputs, null)), callback, APIRetrofitErrorV2.class);
        }

        return null;
    }

    public <T extends APIUpdateAssignmentEvaluationResponse> APIResponse<T> updateAssignmentEvaluation(final String session, final APIUpdateAssignmentEvaluationParams params, final APICallback<APIUpdateAssignmentEvaluationResponse> callback)
    {
        final JsonObject jsonParams = new JsonObject();
        final String statusString;

        // Maps the numeric status to the server's strings: 0 not_started, 1 started, 2
        // in_progress, 3 finished. Any other value, for example 5, sends an empty status string.
        switch (params.getStatus())
        {
            case 0:
                statusString = "not_started";
                break;
            case 1:
                statusString = "started";
                break;
            case 2:
                statusString = "in_progress";
                break;
            case 3:
                statusString = "finished";
                break;
            default:
                statusString = "";
                break;
        }

        jsonParams.addProperty("status", statusString);
        // The long literal makes the multiplication run in long arithmetic, so for example 90
        // becomes 90000 and large values do not overflow int.
        jsonParams.addProperty("time_spent", params.getTimeSpent() * 1000l); // we pass a time_spent in milliseconds to the server

        // The assignment id comes before the session in the interface call, and the JSON object is
        // the request body.
        return RetrofitUtils.call(getService().updateAssignmentEvaluation(params.getAssignmentId(), session, jsonParams), callback, APIRetrofitErrorV2.class);
    }

    public APIResponse<Void> linkToService(String session, String host, APICallback<Void> callback)
    {
        // Session and host travel in the body, not as an auth parameter.
        final Call<Void> call = getService().linkToService(new APILinkToServiceBody(session, host));

        return call != null ? RetrofitUtils.call(call, callback, APIRetrofitErrorV2.class) : null;
    }

    public APIResponse<String> purchase(String session, final PurchaseInfos infos, final APICallback<?> callback)
    {
        // Combines the Google Play purchase with app data. The project id is looked up from the
        // SKU through ContentManager, and the app studio id comes from the app config. The
        // purchase token is sent as the receipt, and the market is fixed to "playStore".
        final APIPurchasePayload payload = new APIPurchasePayload();

        payload.project_id = ContentManager.getInstance().getProjectIdByPurchaseId(infos.getSku());
        payload.app_studio_id = ConfigManager.getInstance().getConfigApp().getAppStudioId();
        payload.payment.receipt = infos.getPurchaseToken();
        payload.payment.package_name = infos.getPackageName();
        payload.payment.product_id = infos.getSku();
        payload.payment.transaction_id = infos.getOrderId();
        payload.payment.market = "playStore";

        return RetrofitUtils.call(getService().purchase(session, payload), callback, APIRetrofitErrorV2.class);
    }

    public APIResponse<AssignmentStore> getAssignment(String session, String assignmentId, APICallback<AssignmentStore> callback)
    {
        // The assignment id precedes the session in the interface call.
        return RetrofitUtils.call(getService().getAssignment(assignmentId, session), callback, APIRetrofitErrorV2.class);
    }

    public APIResponse<String> getAssignnmentReport(String session, String assignmentId, String userId, APICallback<String> callback)
    {
        // Returned as String, so the report body arrives as raw text through the scalars
        // converter.
        return RetrofitUtils.call(getService().getAssignmentReport(assignmentId, userId, session), callback, APIRetrofitErrorV2.class);
    }

    @Override
    public <T extends APIBookResponse> APIResponse<T> book(APIBookParams params, final APICallback<T> callback)
    {
        // params must be an APIBookParamsV2, otherwise this cast throws. Only its API id and
        // session are sent.
        final APIBookParamsV2 v2Params = (APIBookParamsV2) params;

        return RetrofitUtils.call(getService().book(v2Params.mApiId, v2Params.mSession), callback, APIRetrofitErrorV2.class);
    }

    public APIResponse<String> getCacheToken(final String sessionId, final String bookId, final APICallback<?> callback)
    {
        // The cache token is returned as the raw response string.
        return RetrofitUtils.call(getService().getCacheToken(sessionId, bookId), callback, APIRetrofitErrorV2.class);
    }

    public APIResponse<Void> logout(final String sessionId, final APICallback<Void> callback)
    {
        final Call<Void> call = getService().logout(sessionId);

        return call != null ? RetrofitUtils.call(call, callback, APIRetrofitErrorV2.class) : null;
    }

    public <T extends APISendAnswerResponse> APIResponse<T> sendAnswer(String session, APISendAnswerBody answer, final APICallback<T> callback)
    {
        return RetrofitUtils.call(getService().sendAnswer(session, answer), callback, APIRetrofitErrorV2.class);
    }

    public APIResponse<APIGetUsersResponse> getUsers(String session, final APICallback<APIGetUsersResponse> callback)
    {
        return RetrofitUtils.call(getService().getUsers(session), callback, APIRetrofitErrorV2.class);
    }

    public APIResponse<APIFiltersResponse> getFilters(String session, String workspace, final APICallback<APIFiltersResponse> callback)
    {
        return RetrofitUtils.call(getService().getFilters(session, workspace), callback, APIRetrofitErrorV2.class);
    }

    public <T extends APIPushResponse> APIResponse<T> pushSubscribe(APIPushParams params, APICallback<APIPushResponse> callback)
    {
        // The params token goes as its own argument, separate from the body that carries the FCM
        // token, app and type.
        return RetrofitUtils.call(getService().subscribePush(params.getToken(), new APIPushBody(params.getFcmToken(), params.getApp(), params.getType())), callback,
                APIRetrofitErrorV2.class);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <P extends APIRegisterParams, R extends APIRegisterResponse> APIResponse<R> register(P params, APICallback<R> callback)
    {
        // Only Distrib registration is handled. It sends app, email, password, username, workspace
        // and the current language. Any other params type returns null.
        if (params instanceof APIRegisterParamsDistrib)
        {
            final APIRegisterParamsDistrib distribParams = (APIRegisterParamsDistrib) params;
            final Call<APIRegisterResponseDistrib> call;

            call = getService().registerDistrib(new APIRegisterBodyDistrib(
                    distribParams.getApp(),
                    distribParams.getEmail(),
                    distribParams.getPassword(),
                    distribParams.getUsername(),
                    distribParams.getWorkspaceId(),
                    LocalizationManager.getInstance().getCurrentLanguage()));

            return call != null ? RetrofitUtils.call(call, callback, APIRetrofitErrorV2.class) : null;
        }

        return null;
    }

    /**
     * Wraps checkResponse so it can be added to the OkHttp client in the constructor.
     */
    private final Interceptor tokenExpiredInterceptor = (Interceptor.Chain chain) -> checkResponse(chain);

    private Response checkResponse(Interceptor.Chain chain) throws IOException {
        // The request always proceeds first, and the response is returned unchanged. The checks
        // below only raise app-wide side effects.
        Response response = chain.proceed(chain.request());
        if(response.code() == 400 || response.code() == 503) {
            if (response.code() == 400) {
                if (mEnableExpirationTokenCheck) {
                    // With login redirection on, the user token expired flag acts as a latch. The
                    // first 400 sets it and publishes the event, and later 400s publish nothing
                    // while it stays set. With redirection off, every 400 clears the flag and
                    // publishes again.
                    if (ConfigManager.getInstance().getInternalConfig().enableLoginRedirectionIfExpiredToken) {
                        if (!UsersManager.getInstance().needDisplayUserTokenExpiredMessage()) {
                            UsersManager.getInstance().displayUserTokenExpiredMessage(true);
                            EventsManager.getInstance().publishTokenExpiredEvent();
                        }
                    } else {
                        UsersManager.getInstance().displayUserTokenExpiredMessage(false);
                        EventsManager.getInstance().publishTokenExpiredEvent();
                    }
                }
            } else if (response.code() == 503) {
                // A 503 asks listeners on the event bus to refresh the remote config. It happens
                // whatever mEnableExpirationTokenCheck is set to.
                EventsManager.getEventBus().post(new NeedUpdateRemoteConfigEvent());
            }
        }

        return response;
    }

    /**
     * Static because it uses no instance state. addHeader appends, so a header of the same name
     * already on the request is kept alongside these.
     */
    private static Response addClientHeaders(final Interceptor.Chain chain) throws IOException
    {
        return chain.proceed(chain.request()
                .newBuilder()
                .addHeader("x-gt-client-name", "android")
                .addHeader("x-gt-client-version", Integer.toString(ApplicationUtils.getVersionCode()))
                .build());
    }

    private IAPIRetrofitServiceV2 getService()
    {
        return mService;
    }

    public static void onError(APIRetrofitErrorV2 apiError)
    {
    }

    /**
     * Lets callers switch off the expired token handling for HTTP 400, for example around requests
     * where a 400 has another meaning. It has no effect on the 503 handling.
     */
    public void enableExpirationTokenCheck(boolean enable)
    {
        mEnableExpirationTokenCheck = enable;
    }

    /**
     * Must be called before getGeneric, which delegates to this listener.
     */
    public void setListener(IListener listener)
    {
        this.listener = listener;
    }
}
