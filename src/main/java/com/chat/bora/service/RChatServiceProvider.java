package com.chat.bora.service;

import com.chat.bora.AppMetadata;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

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
            Retrofit retrofit = new Retrofit.Builder().baseUrl("http://" + AppMetadata.serverHost + ":8080/api/")
                    .addConverterFactory(GsonConverterFactory.create(gson)).build();
            service = retrofit.create(RChatService.class);
        }
        return service;
    }
}
