package com.driver.jugnoopros.retrofit2;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.driver.jugnoopros.appdata.Config;

import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the ApiInterface on the server of the current app mode. The system property server.url,
 * where set, points it at another server (the stand-in on this machine). Answers are handed to
 * the callers on the main thread.
 */
public class RestClient {
    private static ApiInterface apiInterface;
    private static String baseUrl;

    public static ApiInterface getApiInterface(Context context) {
        String url = System.getProperty("server.url", Config.getServerUrl(context));
        if (apiInterface == null || !url.equals(baseUrl)) {
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(30, TimeUnit.SECONDS)
                    .readTimeout(60, TimeUnit.SECONDS)
                    .build();
            apiInterface = new Retrofit.Builder()
                    .baseUrl(url)
                    .client(client)
                    .callbackExecutor(new Executor() {
                        private final Handler handler = new Handler(Looper.getMainLooper());

                        @Override
                        public void execute(Runnable runnable) {
                            handler.post(runnable);
                        }
                    })
                    .addConverterFactory(GsonConverterFactory.create())
                    .build()
                    .create(ApiInterface.class);
            baseUrl = url;
        }
        return apiInterface;
    }
}
