/*
 * Implements the service interface for the version-1 backend on top of a Retrofit client. The
 * constructor builds an OkHttp client that logs each exchange and checks each response for HTTP
 * 405, which it publishes as a token-expired event, and then creates the Retrofit proxy that the
 * request methods reach through getService. The account and book methods cast their parameters to
 * the V1 types and copy the needed fields into a request body or call arguments. They pass the
 * call to RetrofitUtils.call with APIRetrofitErrorV1 as the error type.
 */
package com.talmelin.core.apis.v1;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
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
import com.talmelin.core.apis.v1.book.APIBookParamsV1;
import com.talmelin.core.apis.v1.book.APIBookResponseV1;
import com.talmelin.core.apis.v1.forgotpassword.APIForgotPasswordBodyV1;
import com.talmelin.core.apis.v1.forgotpassword.APIForgotPasswordParamsV1;
import com.talmelin.core.apis.v1.login.APILoginBodyV1;
import com.talmelin.core.apis.v1.login.APILoginParamsV1;
import com.talmelin.core.apis.v1.register.APIRegisterBodyV1;
import com.talmelin.core.apis.v1.register.APIRegisterParamsV1;
import com.talmelin.core.apis.v2.generic.APIGenericParams;
import com.talmelin.core.apis.v2.statistics.APIStatisticsResponse;
import com.talmelin.core.managers.EventsManager;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class APIServiceV1 implements IAPIService {
    /**
     * It is assigned only in the constructor, and getService is its only reader.
     */
    private IAPIRetrofitServiceV1 mService = null;

    /**
     * Retrofit.Builder rejects a baseUrl whose path does not end in '/'.
     */
    public APIServiceV1(String baseUrl){
        Gson gson = new GsonBuilder().create();

        final HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        // BASIC logs the request line and the response status, size and timing, without headers or
        // bodies.
        logging.setLevel(HttpLoggingInterceptor.Level.BASIC);

        // Application interceptors run in the order they are added. tokenExpiredInterceptor is a
        // field initializer, and Java runs field initializers before the constructor body, so it
        // is already non-null here.
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .addInterceptor(logging)
                .addInterceptor(tokenExpiredInterceptor);

        OkHttpClient client = builder.build();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .client(client)
                .build();
        mService = retrofit.create(IAPIRetrofitServiceV1.class);
    }

    private static Response interceptTokenExpired(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();

        Response response = chain.proceed(request);

        // 405 is the only status treated as an expired token. The response is returned unchanged,
        // so RetrofitUtils still reports it to the caller as an HTTP error.
        if (response.code() == 405) {
            EventsManager.getInstance().publishTokenExpiredEvent();
        }

        return response;
    }

    private final Interceptor tokenExpiredInterceptor = chain -> interceptTokenExpired(chain);

    @Override
    public <P extends APILoginParams, R extends APILoginResponse> APIResponse<R> login(P p, APICallback<R> apiCallback) {
        // The V1 type supplies editor, device and uuid in addition to the credentials.
        APILoginParamsV1 params = (APILoginParamsV1) p;
        // With a callback this returns null and the result arrives later; without one it blocks
        // and returns the response.
        return RetrofitUtils.call(getService().login(new APILoginBodyV1(params.getEditor(), params.getUsername(), params.getPassword(), params.getDevice(), params.getUuid())), apiCallback, APIRetrofitErrorV1.class);
    }

    @Override
    public <P extends APIRegisterParams, R extends APIRegisterResponse> APIResponse<R> register(P p, APICallback<R> apiCallback) {
        APIRegisterParamsV1 params = (APIRegisterParamsV1) p;
        // APIRegisterBodyV1 takes uuid before device, the opposite order from the login body.
        return RetrofitUtils.call(getService().register(new APIRegisterBodyV1(params.getEditor(), params.getUsername(), params.getEmail(), params.getPassword(), params.getFirstname(), params.getLastname(), params.getUuid(), params.getDevice())), apiCallback, APIRetrofitErrorV1.class);
    }

    @Override
    public <P extends APIForgotPasswordParams, R extends APIForgotPasswordResponse> APIResponse<R> forgotPassword(P p, APICallback<R> apiCallback) {
        APIForgotPasswordParamsV1 params = (APIForgotPasswordParamsV1) p;
        return RetrofitUtils.call(getService().forgotPassword(new APIForgotPasswordBodyV1(params.getEditor(), params.getEmail())), apiCallback, APIRetrofitErrorV1.class);
    }

    @Override
    public <P extends APIStoreParams> APIResponse<?> shelf(P p, APICallback<?> apiCallback) {
        return null;
    }

    @Override
    public <R extends APIBookResponse> APIResponse<R> book(APIBookParams p, APICallback<R> apiCallback) {
        IAPIRetrofitServiceV1 service = getService();


        APIBookParamsV1 params = (APIBookParamsV1) p;
        // The book id and token are read straight from the V1 fields and passed as separate call
        // arguments.
        return RetrofitUtils.call(service.book(params.mApiId, params.mToken), apiCallback, APIRetrofitErrorV1.class);
    }

    @Override
    public APIResponse getGeneric(String url, APIGenericParams params, APICallback<?> apiCallback) {
        return null;
    }

    @Override
    public <R extends APIStatisticsResponse> APIResponse<R> getStatistics(String url, APICallback<R> apiCallback) {
        return null;
    }

    @Override
    public <R extends APISyncGetResponse> APIResponse<R> synchroPushUserContentInfos(APISyncPushParams params, APICallback<R> apiCallback) {
        return null;
    }

    @Override
    public <R extends APISyncGetResponse> APIResponse<R> synchroPushUserInputs(APISyncPushParams params, APICallback<R> apiCallback) {
        return null;
    }

    private IAPIRetrofitServiceV1 getService(){
        return mService;
    }


    /**
     * A book-request callback typed to the V1 response that also stores the requested book id, so
     * a subclass's handlers can tell which book a result or error belongs to.
     */
    public static abstract class APIBookCallback extends APICallback<APIBookResponseV1>{
        protected final String mBookId;

        public APIBookCallback(String bookId){
            this.mBookId = bookId;
        }
    }
}
