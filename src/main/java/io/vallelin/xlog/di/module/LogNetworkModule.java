/*
 * Builds the objects used to send logs over the network: an OkHttp client with two logging
 * interceptors and a retry flag from remote config, a Retrofit builder set to the log base URL,
 * and the LogApi made by joining them. The client and builder carry the Log qualifier so that
 * provideLogApi receives these exact instances.
 */
package io.vallelin.xlog.di.module;

import android.content.Context;

import io.vallelin.xlog.R;
import io.vallelin.xlog.config.RemoteConfig;
import io.vallelin.xlog.di.annotation.Body;
import io.vallelin.xlog.di.annotation.Header;
import io.vallelin.xlog.di.annotation.Log;
import io.vallelin.xlog.network.log.LogApi;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Module that contains classes required for network requests. This module uses the base_log_url string
 * resource for Retrofit's BASE URL.
 */
public final class LogNetworkModule {

    @Log
    public final OkHttpClient provideOkhttpClient(
            @Header HttpLoggingInterceptor headerLoggingInterceptor,
            @Body HttpLoggingInterceptor bodyLoggingInterceptor,
            RemoteConfig remoteConfig) {

        // The body logger, added as an application interceptor, runs once per call; the header
        // logger, as a network interceptor, runs for each network attempt, so retries and
        // redirects are logged again.
        return new OkHttpClient.Builder()
                .addInterceptor(bodyLoggingInterceptor)
                .addNetworkInterceptor(headerLoggingInterceptor)
                .addInterceptor((chain) -> chain.proceed(chain.request()))
                .retryOnConnectionFailure(remoteConfig.getConfigSettings().getRetryEnabled()) // retry if connection errors
                .build();
    }

    @Log
    public final Retrofit.Builder provideRetrofitBuilder(Context context, RemoteConfig remoteConfig) {
        // The base URL string resource is formatted with "prod" as its argument; Retrofit rejects
        // a base URL whose path does not end in "/".
        return new Retrofit.Builder()
                .baseUrl(context.getString(R.string.base_log_url, "prod"))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create());
    }

    public final LogApi provideLogApi(
            @Log OkHttpClient okHttpClient,
            @Log Retrofit.Builder retrofitBuilder) {

        // The client must be set on the builder before build(), and this changes the shared
        // builder itself; create returns a proxy that turns LogApi calls into HTTP requests.
        return retrofitBuilder.client(okHttpClient)
                .build()
                .create(LogApi.class);
    }
}
