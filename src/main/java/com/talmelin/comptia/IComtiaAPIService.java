package com.talmelin.comptia;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Url;

/**
 * The SSO pages, each at an absolute URL; the forms are posted with the names of their inputs.
 */
public interface IComtiaAPIService {

    /**
     * Returns the login page's body as a String. The url is absolute, so Retrofit does not apply
     * its base URL.
     */
    @GET
    Call<String> loginPage(@Url String url);

    /**
     * The field names are the input names of the SSO form. Retrofit leaves out any field whose
     * value is null.
     */
    @FormUrlEncoded
    @POST
    Call<String> ssoLogin(@Url String url, @Field("RelayState") String relayState, @Field("SAMLRequest") String SAMLRequest,
                          @Field("authenticity_token") String token, @Field("location_fragment") String locationFragment,
                          @Field("email") String email, @Field("password") String password);

    /**
     * Posts the SAMLResponse back with its RelayState, at an absolute URL like the other calls.
     */
    @FormUrlEncoded
    @POST
    Call<String> acs(@Url String url, @Field("authenticity_token") String authToken, @Field("SAMLResponse") String SAMLResponse,
                     @Field("RelayState") String relayState);
}
