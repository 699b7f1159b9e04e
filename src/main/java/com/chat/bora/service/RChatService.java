/*
 * Declares the REST calls to the chat server for Retrofit, each path resolved against the base URL
 * that RChatServiceProvider configures and each method taking a header map, such as the one
 * HeaderUtil holds, that is sent with the request. Calls come back unexecuted, so callers choose
 * execute or enqueue, and bodies are converted to and from JSON by the Gson converter.
 */
package com.chat.bora.service;

import com.chat.bora.service.request.chat.ConnectRequest;
import com.chat.bora.service.request.login.RegisterUserRequest;
import com.chat.bora.service.request.qna.QuestionRequest;
import com.chat.bora.service.request.qna.ReportRequest;
import com.chat.bora.service.request.shop.ConfirmDistanceRequest;
import com.chat.bora.service.request.shop.ShopPointsRequest;
import com.chat.bora.service.request.shop.ShopTimeTokenRequest;
import com.chat.bora.service.response.login.RegisterUserResponse;
import com.chat.bora.service.response.login.StartupResponse;
import com.chat.bora.service.response.premium.ServiceAvailabilityResponse;
import com.chat.bora.service.response.premium.ServiceConfigResponse;
import com.chat.bora.service.response.qna.AnswersResponse;
import com.chat.bora.service.response.shop.ShopPointsResponse;
import com.chat.bora.service.response.shop.ShopTimeTokenResponse;

import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;

/**
 * An interface containing all the retrofit requests referencing different methods and params
 */

public interface RChatService {
    @POST("user/register")
    public Call<RegisterUserResponse> createUser(@Body RegisterUserRequest body, @HeaderMap Map<String, String> headers);

    /**
     * Returns the raw ResponseBody rather than a mapped type, so the caller reads and closes the
     * body itself.
     */
    @POST("chat/connect")
    public Call<ResponseBody> connectRequest(@Body ConnectRequest body, @HeaderMap Map<String, String> headers);

    /**
     * Void calls carry no response body; only the HTTP status tells success from failure.
     */
    @POST("chat/cancel")
    public Call<Void> disconnect(@HeaderMap Map<String, String> headers);

    /**
     * GET calls here declare no body or query parameters, so the headers are the only data sent.
     */
    @GET("qna/answers")
    public Call<AnswersResponse> getAnswers(@HeaderMap Map<String, String> headers);

    @POST("qna/question")
    public Call<Void> postQuestion(@Body QuestionRequest body, @HeaderMap Map<String, String> headers);

    @GET("premium/config")
    public Call<ServiceConfigResponse> getPremiumConfig(@HeaderMap Map<String, String> headers);

    @POST("shop/points")
    public Call<ShopPointsResponse> shopPoints(@Body ShopPointsRequest body, @HeaderMap Map<String, String> headers);

    @POST("shop/timetoken")
    public Call<ShopTimeTokenResponse> shopTimeToken(@Body ShopTimeTokenRequest body, @HeaderMap Map<String, String> headers);

    /**
     * With Object as the type, here and in confirmDistance, Gson yields generic maps, lists,
     * strings, numbers or booleans rather than a typed response.
     */
    @GET("statuscheck")
    public Call<Object> checkStatus(@HeaderMap Map<String, String> headers);

    @POST("shop/confirmdistance")
    public Call<Object> confirmDistance(@Body ConfirmDistanceRequest body, @HeaderMap Map<String, String> headers);

    @POST("report")
    public Call<Void> reportUser(@Body ReportRequest body, @HeaderMap Map<String, String> headers);

    @GET("premium/availability")
    public Call<ServiceAvailabilityResponse> getPremiumAvailability(@HeaderMap Map<String, String> headers);

    @GET("startup")
    public Call<StartupResponse> startApp(@HeaderMap Map<String, String> headers);




}
