/*
 * Fetches premium availability and configuration from the chat service, copies the results into
 * the shared singletons PremiumFeaturesData and PremiumFeaturesConfigData, and then notifies an
 * optional UI listener. Each request gets its own handler whose listener is this controller, so
 * results arrive in the received or failed callbacks; the failed callbacks do nothing. Other
 * controllers create instances without a UI listener only to refresh the stored data.
 * confirmDistance reads a product id from the stored config, so fetchConfig must have succeeded
 * before it is called.
 */
package com.chat.bora.controller;

import com.chat.bora.controller.listeners.PremiumServiceUIListener;
import com.chat.bora.data.LocationData;
import com.chat.bora.data.PremiumFeaturesConfigData;
import com.chat.bora.data.PremiumFeaturesData;
import com.chat.bora.service.HeaderUtil;
import com.chat.bora.service.RChatService;
import com.chat.bora.service.RChatServiceProvider;
import com.chat.bora.service.handler.premium.ConfirmDistanceHandler;
import com.chat.bora.service.handler.premium.ConfirmDistanceListener;
import com.chat.bora.service.handler.premium.PremiumServiceAvailabilityHandler;
import com.chat.bora.service.handler.premium.PremiumServiceAvailabilityListener;
import com.chat.bora.service.handler.premium.PremiumServiceConfigHandler;
import com.chat.bora.service.handler.premium.PremiumServiceConfigListener;
import com.chat.bora.service.request.shop.ConfirmDistanceRequest;
import com.chat.bora.service.response.premium.ServiceAvailabilityResponse;
import com.chat.bora.service.response.premium.ServiceConfigResponse;

public class PremiumServiceController implements PremiumServiceAvailabilityListener, PremiumServiceConfigListener, ConfirmDistanceListener {

	RChatService chatService;
	PremiumServiceUIListener uiListener;

	public PremiumServiceController() {
		chatService= RChatServiceProvider.getService();
	}

	public void fetchAvailability() {
		PremiumServiceAvailabilityHandler handler = new PremiumServiceAvailabilityHandler();
		handler.setListener(this);
		chatService.getPremiumAvailability(HeaderUtil.getHeaders()).enqueue(handler.getCallback());
	}

	public void setUiListener(PremiumServiceUIListener uiListener) {
		this.uiListener = uiListener;
	}


	// store the premium availability returned by the server in PremiumFeaturesData
	@Override
	public void onAvailabilityReceived(ServiceAvailabilityResponse response) {
		PremiumFeaturesData data = PremiumFeaturesData.getInstance();
		// The server's remaining points are stored through setPausedTime. ShopTimeTokenController
		// reads them back with getPausedTime to decide whether a token is affordable.
		data.setPausedTime(response.getRemainingPoints());
		data.setStartTime(response.getStartTime());
		data.setDuration(response.getTimeRemaining());
		// When no UI listener is set, for example in instances made by other controllers, the data
		// is only stored.
		if (uiListener != null) {
			uiListener.onAvailabilityUpdated();
		}
	}

	@Override
	public void onAvailabilityFailed() {

	}

	// store the premium configuration returned by the server in PremiumFeaturesConfigData
	@Override
	public void onConfigReceived(ServiceConfigResponse response) {

		PremiumFeaturesConfigData data = PremiumFeaturesConfigData.getInstance();
		// The points and time-token configs come from the response's sorted getters. The gender
		// and distance configs are stored in the order the response gives them.
		data.setPointsConfigs(response.getSortedPointsConfig());
		data.setConfirmDistanceConfig(response.getConfirmDistanceConfig());
		data.setGenderConfigs(response.getGenderConfig());
		data.setDistanceConfigs(response.getDistanceConfig());
		// ShopTimeTokenController looks up an entry in this time-token map by product id, and
		// ChatManagementController turns descriptions into keys through the gender and distance
		// configs stored above.
		data.setTimeTokenConfigs(response.getSortedTimeTokenConfig());
		if (uiListener != null) {
			uiListener.onConfigUpdated();
		}
	}

	public void confirmDistance(Double latitude, Double longitude) {
		ConfirmDistanceHandler handler = new ConfirmDistanceHandler();
		handler.setListener(this);
		ConfirmDistanceRequest request = new ConfirmDistanceRequest();
		request.setLat(latitude);
		request.setLon(longitude);
		// The product id comes from the confirm-distance config stored by onConfigReceived, so
		// fetchConfig must have succeeded first.
		request.setProductId(PremiumFeaturesConfigData.getInstance().getConfirmDistanceConfig().getProductId());
		chatService.confirmDistance(request,HeaderUtil.getHeaders()).enqueue(handler.getCallback());
	}

	public void fetchConfig(){
		PremiumServiceConfigHandler handler = new PremiumServiceConfigHandler();
		handler.setListener(this);
		chatService.getPremiumConfig(HeaderUtil.getHeaders()).enqueue(handler.getCallback());
	}

	@Override
	public void onConfigFailed() {

	}
}
