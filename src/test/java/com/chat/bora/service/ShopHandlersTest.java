/*
 * Same pattern as LoginHandlersTest for ShopPointsHandler and ShopTimeTokenHandler: a proxy
 * records the name of each listener method called, and code builds a successful Response whose
 * body sets only responseCode. Each test sends every code, then a failure, and compares the whole
 * ordered list of calls.
 */
package com.chat.bora.service;

import static org.junit.Assert.assertEquals;

import com.chat.bora.service.handler.shop.ShopPointsHandler;
import com.chat.bora.service.handler.shop.ShopPointsListener;
import com.chat.bora.service.handler.shop.ShopTimeTokenHandler;
import com.chat.bora.service.handler.shop.ShopTimeTokenListener;
import com.chat.bora.service.response.shop.ShopPointsResponse;
import com.chat.bora.service.response.shop.ShopTimeTokenResponse;
import com.google.gson.Gson;

import java.io.IOException;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import retrofit2.Response;

@RunWith(RobolectricTestRunner.class)
public class ShopHandlersTest {

    final List<String> calls = new ArrayList<>();

    <T> T recorder(Class<T> type) {
        // add on an ArrayList returns true, so the ternary records the name and returns null
        // either way.
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, method, args) -> calls.add(method.getName()) ? null : null));
    }

    static <T> Response<T> code(int code, Class<T> type) {
        // All fields other than responseCode keep Gson's defaults, so the handlers are tested on
        // the code alone.
        return Response.success(new Gson().fromJson("{\"responseCode\":" + code + "}", type));
    }

    @Test // ShopPointsHandler: 0 credits, 1 unavailable, 3 rejected, 2 calls nothing, a failure fails.
    public void shopPointsHandlerByResponseCode() {
        ShopPointsHandler handler = new ShopPointsHandler();
        handler.setListener(recorder(ShopPointsListener.class));
        // Code 2 is sent last among the codes; if it called anything, an extra name would appear
        // between onPointsRejected and onPointsFailed.
        for (int code : new int[] {0, 1, 3, 2}) {
            handler.getCallback().onResponse(null, code(code, ShopPointsResponse.class));
        }
        handler.getCallback().onFailure(null, new IOException());
        assertEquals(Arrays.asList("onPointsReceived", "onPointsUnavailable", "onPointsRejected", "onPointsFailed"), calls);
    }

    @Test // ShopTimeTokenHandler: 0 delivers the ticket, 1 unavailable, 2 expired, 3 calls nothing, a failure fails.
    public void shopTimeTokenHandlerByResponseCode() {
        ShopTimeTokenHandler handler = new ShopTimeTokenHandler();
        handler.setListener(recorder(ShopTimeTokenListener.class));
        // Codes 0 to 3 give four responses but only three entries, since 3 must call nothing.
        for (int code = 0; code <= 3; code++) {
            handler.getCallback().onResponse(null, code(code, ShopTimeTokenResponse.class));
        }
        handler.getCallback().onFailure(null, new IOException());
        assertEquals(Arrays.asList("onTokenReceived", "onTokenUnavailable", "onTokenExpired", "onTokenFailed"), calls);
    }
}
