/*
 * Lazily builds one shared Retrofit whose base URL is API_HOST plus /rest-api/v1/, and Methods'
 * relative paths resolve against it: users/read becomes API_HOST/rest-api/v1/users/read. The
 * trailing slash is required, since Retrofit rejects a base URL that does not end in one.
 */
package com.lorririx.aiart.retrofit;

import android.os.Handler;
import android.os.Looper;

import com.lorririx.aiart.strings.Config;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitClient {
    private static Retrofit retrofit;

    /**
     * Built on first use. Callbacks are posted to the main thread, so they may touch views.
     */
    public static Retrofit getRetrofitInstance() {
        if (retrofit == null) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(Config.API_HOST + "/rest-api/v1/")
                    .addConverterFactory(GsonConverterFactory.create())
                    .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                    .build();
        }
        return retrofit;
    }
}
