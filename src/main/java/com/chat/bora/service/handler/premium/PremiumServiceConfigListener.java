/*
 * Premium config outcomes: the server's config reply, or failure of the request.
 */
package com.chat.bora.service.handler.premium;

import com.chat.bora.service.response.premium.ServiceConfigResponse;

public interface PremiumServiceConfigListener {

    void onConfigReceived(ServiceConfigResponse serviceConfigResponse);
    void onConfigFailed();

}
