/*
 * Premium availability outcomes: the server's availability reply, or failure of the request.
 */
package com.chat.bora.service.handler.premium;

import com.chat.bora.service.response.premium.ServiceAvailabilityResponse;

public interface PremiumServiceAvailabilityListener {

    void onAvailabilityReceived(ServiceAvailabilityResponse response);
    void onAvailabilityFailed();
}
