package com.calriren.dailygroc.utils;

import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.Request;

/**
 * Builds a POST to baseUrl + route with a form-urlencoded body. Ints go as decimal and booleans as
 * "true"/"false". A non-null api key is sent in the Authorization header.
 */
public class APIRequestBuilder {

    private static String baseUrl;
    private final String route;
    private final String apiKey;
    private final Map<String, String> params = new LinkedHashMap<>();

    public APIRequestBuilder(String route, String apiKey) {
        this.route = route;
        this.apiKey = apiKey;
    }

    public static void setBaseUrl(String url) {
        baseUrl = url;
    }

    public static String getBaseUrl() {
        return baseUrl;
    }

    /**
     * A null value is sent as an empty string (FormBody.Builder.add throws on null).
     */
    public APIRequestBuilder addParam(String key, String value) {
        params.put(key, value == null ? "" : value);
        return this;
    }

    public APIRequestBuilder addParam(String key, int value) {
        return addParam(key, String.valueOf(value));
    }

    public APIRequestBuilder addParam(String key, boolean value) {
        return addParam(key, String.valueOf(value));
    }

    /**
     * A null value leaves the param out of the request.
     */
    public APIRequestBuilder addOptionalParam(String key, String value) {
        return value == null ? this : addParam(key, value);
    }

    public Request build() {
        final FormBody.Builder body = new FormBody.Builder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            body.add(param.getKey(), param.getValue());
        }
        final Request.Builder request = new Request.Builder().url(baseUrl + route).post(body.build());
        if (apiKey != null) {
            request.header("Authorization", apiKey);
        }
        return request.build();
    }

    /**
     * Route and params, for bug reports. The api key is left out.
     */
    @Override
    public String toString() {
        return route + " " + params;
    }
}
