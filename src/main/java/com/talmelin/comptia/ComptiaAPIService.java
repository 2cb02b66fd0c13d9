/*
 * Wraps a Retrofit client for the SSO exchange. The constructor builds the OkHttp client and the
 * Retrofit instance once. Each public method forwards its arguments to the matching interface call
 * and enqueues it, so results arrive asynchronously on the caller's Callback.
 */
package com.talmelin.comptia;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Callback;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class ComptiaAPIService {

    private static ComptiaAPIService mInstance;
    private IComtiaAPIService mService;
    private Retrofit retrofit;

    public ComptiaAPIService(final String server) {
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        logging.setLevel(HttpLoggingInterceptor.Level.BASIC);
        // Redirects are not followed, so a 302 and its Location header reach the callback instead
        // of the redirect target; the login flow reads those headers itself.
        OkHttpClient.Builder httpClient = new OkHttpClient.Builder()
                .readTimeout(20, TimeUnit.SECONDS)
                .connectTimeout(20, TimeUnit.SECONDS)
                .addInterceptor(logging)
                .followRedirects(false);

        // The scalars converter is registered first, so String bodies come back as raw text rather
        // than going through Gson.
        retrofit = new Retrofit.Builder()
                .baseUrl(server)
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .client(httpClient.build())
                .build();

        mService = retrofit.create(IComtiaAPIService.class);
    }

    public void loginPage(final String url, Callback<String> callback) {
        mService.loginPage(url).enqueue(callback);
    }

    public void ssoLogin(final String url, final String token, final String location_fragment, final String SAMLRequest, final String relayState, final String email, final String password, Callback<String> callback) {
        // The interface receives the arguments in a different order than this method's parameters:
        // relay state and SAML request come before the token.
        mService.ssoLogin(url, relayState, SAMLRequest, token, location_fragment, email, password).enqueue(callback);
    }

    public void acs(final String url, final String authToken, final String SAMLResponse, final String RelayState, Callback<String> callback) {
        mService.acs(url, authToken, SAMLResponse, RelayState).enqueue(callback);
    }
}
