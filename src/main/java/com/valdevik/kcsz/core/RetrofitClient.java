/*
 * Keeps one Retrofit and rebuilds it whenever Initial's base URL differs from the one it was built
 * with, so a changed kcsz.baseUrl property takes effect on the next call.
 */
package com.valdevik.kcsz.core;

import com.jakewharton.retrofit2.adapter.kotlin.coroutines.CoroutineCallAdapterFactory;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Makes the Api interfaces, on the base URL that Initial holds.
 */
public final class RetrofitClient {
    public static final RetrofitClient instance = new RetrofitClient();

    private Retrofit retrofit;

    public static RetrofitClient getInstance() {
        return instance;
    }

    /**
     * Synchronized, so two threads never build at once. Each call returns a new service proxy. An
     * empty base URL makes the builder throw.
     */
    public synchronized <T> T create(Class<T> service) {
        String url = Initial.INSTANCE.getBaseUrl();
        if (retrofit == null || !retrofit.baseUrl().toString().equals(url)) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(url)
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(CoroutineCallAdapterFactory.create())
                    .build();
        }
        return retrofit.create(service);
    }

    /**
     * Delegates to create.
     */
    public <T> T getService(Class<T> service) {
        return create(service);
    }

    /**
     * Delegates to create.
     */
    public <T> T get(Class<T> service) {
        return create(service);
    }
}
