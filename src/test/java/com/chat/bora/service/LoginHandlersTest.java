/*
 * Feeds Retrofit responses straight into the callbacks of RegisterHandler, StartupHandler and
 * ConnectHandler and records which listener methods they call. recorder makes a dynamic proxy for
 * a listener interface that appends each called method's name to calls; body wraps Gson-parsed
 * JSON in a successful Response. Each test builds fresh handlers and compares the whole ordered
 * list, so an extra call or a missing one fails it.
 */
package com.chat.bora.service;

import static org.junit.Assert.assertEquals;

import com.chat.bora.service.handler.chat.ChatManagementListener;
import com.chat.bora.service.handler.chat.ConnectHandler;
import com.chat.bora.service.handler.login.LoginUserListener;
import com.chat.bora.service.handler.login.RegisterHandler;
import com.chat.bora.service.handler.login.StartupHandler;
import com.chat.bora.service.handler.login.StartupResponseListener;
import com.chat.bora.service.response.login.RegisterUserResponse;
import com.chat.bora.service.response.login.StartupResponse;
import com.google.gson.Gson;

import java.io.IOException;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import okhttp3.ResponseBody;

import retrofit2.Response;

@RunWith(RobolectricTestRunner.class)
public class LoginHandlersTest {

    /**
     * JUnit makes a new test instance for each test method, so this list starts empty in each one.
     */
    final List<String> calls = new ArrayList<>();

    <T> T recorder(Class<T> type) {
        // The proxy returns null, which suits void listener methods; a method returning a
        // primitive would make the proxy throw NullPointerException.
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, method, args) -> {
            calls.add(method.getName());
            return null;
        }));
    }

    static <T> Response<T> body(String json, Class<T> type) {
        // Response.success gives an HTTP 200 response with the parsed object as its body.
        return Response.success(new Gson().fromJson(json, type));
    }

    @Test // RegisterHandler: code 0 registers, 1 means the user exists, another code calls nothing, a failure fails.
    public void registerHandlerByResponseCode() {
        RegisterHandler handler = new RegisterHandler();
        handler.setListener(recorder(LoginUserListener.class));
        // Codes 0, 1 and 2 give three responses but only two entries; the Call argument is null in
        // each.
        for (int code = 0; code <= 2; code++) {
            handler.getCallback().onResponse(null, body("{\"responseCode\":" + code + ",\"secret\":\"s\"}", RegisterUserResponse.class));
        }
        handler.getCallback().onFailure(null, new IOException());
        assertEquals(Arrays.asList("onRegisterSucceeded", "onUserExists", "onRegisterFailed"), calls);
    }

    @Test // StartupHandler: connection details resume the chat, none is empty, a failure fails.
    public void startupHandlerByConnectionDetails() {
        StartupHandler handler = new StartupHandler();
        handler.setListener(recorder(StartupResponseListener.class));
        // A body with connectionDetails must give onStartupReceived, while "{}" parses to a
        // response without them and must give onStartupEmpty.
        handler.getCallback().onResponse(null, body("{\"connectionDetails\":{\"connectionId\":1,\"user1\":\"a\",\"user2\":\"b\"}}", StartupResponse.class));
        handler.getCallback().onResponse(null, body("{}", StartupResponse.class));
        handler.getCallback().onFailure(null, new IOException());
        assertEquals(Arrays.asList("onStartupReceived", "onStartupEmpty", "onStartupFailed"), calls);
    }

    @Test // An HTTP error status has no body: registration and startup fail; a connect counts as made only on a success.
    public void httpErrorStatusesFail() {
        RegisterHandler register = new RegisterHandler();
        register.setListener(recorder(LoginUserListener.class));
        // Response.error carries the error body separately, so body() is null; the handler has to
        // fail here rather than read fields.
        register.getCallback().onResponse(null, Response.error(500, ResponseBody.create(null, "")));
        StartupHandler startup = new StartupHandler();
        startup.setListener(recorder(StartupResponseListener.class));
        startup.getCallback().onResponse(null, Response.error(401, ResponseBody.create(null, "")));
        ConnectHandler connect = new ConnectHandler();
        connect.setListener(recorder(ChatManagementListener.class));
        connect.getCallback().onResponse(null, Response.error(500, ResponseBody.create(null, "")));
        // A 200 with a null body still counts as connected, while the 500 before it adds nothing
        // to the list.
        connect.getCallback().onResponse(null, Response.success(null));
        assertEquals(Arrays.asList("onRegisterFailed", "onStartupFailed", "onConnected"), calls);
    }
}
