/*
 * Builds Retrofit clients for APIService against the address given by apiUrl. Each getRetrofit
 * overload creates a new instance on every call, with an RxJava call adapter bound to the io
 * scheduler and a Gson converter. The overloads differ only in the header they add to every
 * request: none, HTTP Basic credentials, or an x-access-token value.
 */
package com.talralin.revotrack.rest;

import android.util.Base64;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import rx.schedulers.Schedulers;

public class NetworkUtil {

    /**
     * The server's address: the setting revotrack.api_url (a system property) when it is given,
     * else APIService.API_URL.
     */
    public static String apiUrl() {
        return System.getProperty("revotrack.api_url", APIService.API_URL);
    }

    public static APIService getRetrofit(){
        // createWithScheduler makes every Observable from this instance run its request on the io
        // scheduler, so callers need not add subscribeOn.
        RxJavaCallAdapterFactory rxAdapter = RxJavaCallAdapterFactory.createWithScheduler(Schedulers.io());
        return new Retrofit.Builder()
                .baseUrl(apiUrl())
                .addCallAdapterFactory(rxAdapter)
                .addConverterFactory(GsonConverterFactory.create())
                .build().create(APIService.class);
    }

    /**
     * Used where the server expects Basic credentials, such as login, which takes no parameters of
     * its own.
     */
    public static APIService getRetrofit(String customerId, String customerPass){
        String credentials = customerId + ":" + customerPass;
        // NO_WRAP keeps the encoded value on one line, since a line break would corrupt the
        // header; for id a and password b, the header is "Basic YTpi".
        final String basic =
                "Basic " + Base64.encodeToString(credentials.getBytes(), Base64.NO_WRAP);
        OkHttpClient.Builder httpClient = new OkHttpClient.Builder();

        // The interceptor copies each request, keeping its method and body, and adds the header.
        // addHeader appends, so an Authorization header already on the request would be sent
        // twice.
        httpClient.addInterceptor(chain -> {
            Request original = chain.request();
            Request.Builder requestBuilder = original.newBuilder()
                    .addHeader("Authorization", basic)
                    .method(original.method(), original.body());
            Request request = requestBuilder.build();
            return chain.proceed(request);
        });
        RxJavaCallAdapterFactory rxAdapter = RxJavaCallAdapterFactory.createWithScheduler(Schedulers.io());
        return new Retrofit.Builder()
                .baseUrl(apiUrl())
                .client(httpClient.build())
                .addCallAdapterFactory(rxAdapter)
                .addConverterFactory(GsonConverterFactory.create())
                .build().create(APIService.class);
    }

    /**
     * Sends the token captured here in an x-access-token header on every request, so a new token
     * needs a new instance from this method.
     */
    public static APIService getRetrofit(String token){
        OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
        httpClient.addInterceptor(chain -> {
            Request original = chain.request();
            Request.Builder requestBuilder = original.newBuilder()
                    .addHeader("x-access-token", token)
                    .method(original.method(), original.body());
            Request request = requestBuilder.build();
            return chain.proceed(request);
        });
        RxJavaCallAdapterFactory rxAdapter = RxJavaCallAdapterFactory.createWithScheduler(Schedulers.io());
        return new Retrofit.Builder()
                .baseUrl(apiUrl())
                .client(httpClient.build())
                .addCallAdapterFactory(rxAdapter)
                .addConverterFactory(GsonConverterFactory.create())
                .build().create(APIService.class);
    }
}
