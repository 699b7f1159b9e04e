package com.chat.bora.service;

import android.os.Handler;
import android.os.Looper;

import com.chat.bora.AppMetadata;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.concurrent.Executor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * A helper singleton class used to utilize retrofit instance with a gson object configured correctly
 */

public class RChatServiceProvider {
    private static RChatService service;

    public static synchronized RChatService getService() {
        if (service == null) {
            Gson gson = new GsonBuilder()
                    .setDateFormat("yyyy-MM-dd'T'HH:mm:ssZ")
                    .create();
            // Callbacks run on the main thread, as Retrofit does by itself only where it detects Android's VM.
            final Handler mainHandler = new Handler(Looper.getMainLooper());
            Retrofit retrofit = new Retrofit.Builder().baseUrl("http://" + AppMetadata.serverHost + ":8080/api/")
                    .callbackExecutor(new Executor() {
                        @Override
                        public void execute(Runnable command) {
                            mainHandler.post(command);
                        }
                    })
                    .addConverterFactory(GsonConverterFactory.create(gson)).build();
            service = retrofit.create(RChatService.class);
        }
        return service;
    }
}
