/*
 * Runs a Retrofit call either asynchronously, reporting through an APICallback, or synchronously,
 * returning an APIResponse. Both paths turn an unsuccessful response with an error body into the
 * caller's APIError subclass, parsed from the JSON body or else built from the status code and
 * reason phrase. Any other response counts as success, and a transport failure becomes an APIError
 * with code 0.
 */
package com.talmelin.core.apis.utils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.talmelin.core.apis.core.APICallback;
import com.talmelin.core.apis.core.APIError;
import com.talmelin.core.apis.core.APIResponse;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RetrofitUtils {

    /**
     * Enqueues the call and returns true at once; the outcome arrives later in onResponse or
     * onFailure.
     */
    public static<T, R extends APIError> boolean asyncGeneric(Call<T> call, APICallback<T> apiCallback, Class<R> clazzError) {
        call.enqueue(new Callback<T>() {
            @Override
            public void onResponse(Call<T> call, final Response<T> response) {
                if (response != null && !response.isSuccessful() && response.errorBody() != null) {
                    R errorResponse = null;
                    try {
                        errorResponse = (new Gson()).fromJson(response.errorBody().string(), clazzError);
                        if (errorResponse == null) {
                            // Gson returns null for an empty body, and throwing here sends that
                            // case into the same fallback as malformed JSON.
                            throw new JsonParseException("Empty error body");
                        }
                    } catch (Exception e) {
                        try {
                            // The fallback needs a public (int, String) constructor on clazzError;
                            // a 500 with reason "Internal Server Error" yields code 500 and that
                            // message. Without such a constructor the trace is printed and onError
                            // receives null.
                            Constructor<R> ctor = clazzError.getConstructor(int.class, String.class);
                            errorResponse = ctor.newInstance(response.code(), response.message());
                        } catch (Exception e2) {
                            e2.printStackTrace();
                        }
                    }
                    apiCallback.onError(errorResponse);
                } else {
                    // This is reached for a successful response and for a failed one without an
                    // error body, so the body may be null.
                    apiCallback.onSuccess(new APIResponse<>(response.body()));
                }
            }

            @Override
            public void onFailure(Call<T> call, final Throwable t) {
                apiCallback.onError(new APIError(0, t.getMessage()));
            }
        });

        return true;
    }

    /**
     * A non-null callback selects the async path, and the method returns null. A null callback
     * blocks the calling thread until the response arrives.
     */
    public static<T, R extends APIError> APIResponse call(Call<T> call, APICallback apiCallback, Class<R> c) {
        if (apiCallback != null) {
            asyncGeneric(call, (APICallback<T>) apiCallback, c);
            return null;
        } else {
            return syncGeneric(call, c);
        }
    }

    public static<T, R extends APIError> APIResponse<T> syncGeneric(Call<T> call, Class<R> clazzError) {
        APIResponse<T> result = new APIResponse<>();

        try {
            Response<T> response = call.execute();
            if (response != null && !response.isSuccessful() && response.errorBody() != null) {
                R errorResponse = null;
                try {
                    // Only I/O and JSON parse errors lead to the constructor fallback below.
                    errorResponse = (new Gson()).fromJson(response.errorBody().string(), clazzError);
                } catch (IOException | JsonParseException excep) {
                    try {
                        Constructor<R> ctor = clazzError.getConstructor(int.class, String.class);
                        errorResponse = ctor.newInstance(response.code(), response.message());
                    } catch (InstantiationException | IllegalAccessException | InvocationTargetException | NoSuchMethodException exception) {
                        exception.printStackTrace();
                    }
                }
                result.setError(errorResponse);
            } else {
                result.setResponse(response.body());
            }

        } catch (IOException e) {
            // execute throws this when no HTTP response is obtained; code 0 mirrors the async
            // onFailure path.
            result.setError(new APIError(0, e.getMessage()));
        }

        return result;
    }

}
