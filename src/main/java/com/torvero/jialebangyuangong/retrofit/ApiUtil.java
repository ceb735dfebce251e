package com.torvero.jialebangyuangong.retrofit;

import android.content.Context;

import okhttp3.OkHttpClient;
import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * Builds the ApiService. Every request goes through LogInterceptor. The base URL is the system
 * property "api.base.url" when set, otherwise ApiService.BASE_URL.
 */
public class ApiUtil {

    /**
     * @return a service whose responses are parsed from JSON with Gson
     */
    public static ApiService getApiService(Context context) {
        return create(context, GsonConverterFactory.create());
    }

    /**
     * @return a service whose String responses carry the raw body text
     */
    public static ApiService getApiService_GetString(Context context) {
        return create(context, ScalarsConverterFactory.create());
    }

    private static ApiService create(Context context, Converter.Factory converterFactory) {
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(new LogInterceptor(context))
                .build();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(System.getProperty("api.base.url", ApiService.BASE_URL))
                .client(client)
                .addConverterFactory(converterFactory)
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build();
        return retrofit.create(ApiService.class);
    }
}
