/*
 * Retrofit endpoint that PUTs a raw request body to a full URL given on each call and expects no
 * response body.
 */
package com.chat.bora.upload;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.PUT;
import retrofit2.http.Url;

public interface UpdateImageInterface {
    @PUT
    Call<Void> updateImage(@Url String fileUrl, @Body RequestBody file);
}
