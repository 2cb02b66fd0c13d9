/*
 * Declares four v1 calls: login, register, lost password and book link. Each returns a Retrofit
 * Call, which can be executed or enqueued.
 */
package com.talmelin.core.apis.v1;

import com.talmelin.core.apis.v1.book.APIBookResponseV1;
import com.talmelin.core.apis.v1.forgotpassword.APIForgotPasswordBodyV1;
import com.talmelin.core.apis.v1.login.APILoginBodyV1;
import com.talmelin.core.apis.v1.login.APILoginResponseV1;
import com.talmelin.core.apis.v1.register.APIRegisterBodyV1;
import com.talmelin.core.apis.v1.register.APIRegisterResponseV1;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * The v1 backend, relative to the base URL given to APIServiceV1.
 */
public interface IAPIRetrofitServiceV1 {

    @POST("users/login")
    Call<APILoginResponseV1> login(@Body APILoginBodyV1 body);

    @POST("users/register")
    Call<APIRegisterResponseV1> register(@Body APIRegisterBodyV1 body);

    /**
     * The result type is Void, so only the response status counts and no body is parsed.
     */
    @POST("users/lost")
    Call<Void> forgotPassword(@Body APIForgotPasswordBodyV1 body);

    /**
     * apiId fills the path segment and token goes into the query string; Retrofit leaves a null
     * query value out of the URL.
     */
    @GET("books/link/{apiId}")
    Call<APIBookResponseV1> book(@Path("apiId") String apiId, @Query("token") String token);
}
