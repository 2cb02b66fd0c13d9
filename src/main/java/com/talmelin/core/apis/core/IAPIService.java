/*
 * Declares the backend requests a versioned service must provide, covering accounts, content
 * fetches and sync pushes. Each request takes a parameter object and an APICallback and gives back
 * an APIResponse. In the version-1 implementation, a non-null callback makes the call asynchronous
 * and returns null, and a null callback runs it synchronously and returns the result.
 */
package com.talmelin.core.apis.core;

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
import com.talmelin.core.apis.v2.generic.APIGenericParams;
import com.talmelin.core.apis.v2.statistics.APIStatisticsResponse;

/**
 * The generic bounds let an implementation accept its own parameter subclasses and return its own
 * response subclasses. APIServiceV1 downcasts the parameters, so passing it a base instance fails
 * with ClassCastException.
 */
public interface IAPIService {
    <P extends APILoginParams, R extends APILoginResponse> APIResponse<R> login(P params, APICallback<R> apiCallback);
    <P extends APIRegisterParams, R extends APIRegisterResponse> APIResponse<R> register(P params, APICallback<R> apiCallback);
    <P extends APIForgotPasswordParams, R extends APIForgotPasswordResponse> APIResponse<R> forgotPassword(P params, APICallback<R> apiCallback);
    <P extends APIStoreParams> APIResponse<?> shelf(P params, APICallback<?> apiCallback);
    <R extends APIBookResponse> APIResponse<R>  book(APIBookParams params, APICallback<R> apiCallback);
    /**
     * Unlike the others, this returns a raw APIResponse and takes the request URL directly.
     */
    APIResponse  getGeneric(String url, APIGenericParams params, APICallback<?> apiCallback);
    <R extends APIStatisticsResponse> APIResponse<R> getStatistics(String url, APICallback<R> apiCallback);
    <R extends APISyncGetResponse> APIResponse<R> synchroPushUserContentInfos(APISyncPushParams params, APICallback<R> apiCallback);
    <R extends APISyncGetResponse> APIResponse<R> synchroPushUserInputs(APISyncPushParams params, APICallback<R> apiCallback);
}
