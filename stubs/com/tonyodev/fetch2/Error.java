// Stand-in for com.tonyodev.fetch2 (not served here): why a download failed, with the HTTP answer if the
// server gave one.
package com.tonyodev.fetch2;

/**
 * Fetch2 has an enum here; this stub makes objects.
 */
public class Error {
    public static class HttpResponse {
        private final int code;
        private final String errorResponse;

        HttpResponse(int code, String errorResponse) {
            this.code = code;
            this.errorResponse = errorResponse;
        }

        public int getCode() {
            return code;
        }

        public String getErrorResponse() {
            return errorResponse;
        }
    }

    private final String name;
    private final HttpResponse httpResponse;

    Error(String name, HttpResponse httpResponse) {
        this.name = name;
        this.httpResponse = httpResponse;
    }

    public HttpResponse getHttpResponse() {
        return httpResponse;
    }

    @Override
    public String toString() {
        return httpResponse != null ? name + " " + httpResponse.code : name;
    }
}
