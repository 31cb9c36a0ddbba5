package com.cylerex.skradio.api;

import com.cylerex.atradio.R;
import com.cylerex.skradio.MyApplication;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Retrofit for the listening-times server at R.string.radio_times_base_url. Bodies are written
 * with Gson, and only fields marked with Expose are sent.
 */
public class ApiClient {

    private static Retrofit retrofit;

    /**
     * The client is built on first use and then reused; rebuild true builds a new one (for
     * example after the base URL changed).
     */
    public static synchronized Retrofit getClient(boolean rebuild) {
        if (retrofit == null || rebuild) {
            Gson gson = new GsonBuilder()
                    .excludeFieldsWithoutExposeAnnotation()
                    .create();
            retrofit = new Retrofit.Builder()
                    .baseUrl(MyApplication.getAppContext().getString(R.string.radio_times_base_url))
                    .addConverterFactory(GsonConverterFactory.create(gson))
                    .build();
        }
        return retrofit;
    }
}
