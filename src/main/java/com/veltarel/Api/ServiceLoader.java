/*
 * Holds one shared Retrofit instance built from the stored base URL and hands out API proxies from
 * it; recreate swaps in a new instance after changing that URL.
 */
package com.veltarel.Api;

import android.content.Context;

import com.veltarel.VeltaRelApplication;
import com.veltarel.util.Util;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ServiceLoader {

    private static OkHttpClient.Builder builder = new OkHttpClient.Builder();
    private static Retrofit retrofit;

    static {
        builder.connectTimeout(20, TimeUnit.SECONDS);
        builder.readTimeout(20, TimeUnit.SECONDS);
        builder.writeTimeout(20, TimeUnit.SECONDS);

        retrofit = new Retrofit.Builder()
                .baseUrl(Util.getBaseUrl(VeltaRelApplication.getAppContext()))
                .client(builder.build())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }


    /**
     * Proxies created before this call keep the old instance; only later createService calls use
     * the new URL.
     */
    public static void recreate(Context context, String url) {
        Util.setBaseUrl(url, context);
        retrofit = new Retrofit.Builder()
                .baseUrl(Util.getBaseUrl(VeltaRelApplication.getAppContext()))
                .client(builder.build())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }

    public static <X> X createService(Class<X> service) {
        return retrofit.create(service);
    }
}
