/*
 * Sends chat connect and disconnect requests to the chat service, each with a new ConnectHandler
 * that reports back to this controller. connect turns gender and distance description strings into
 * keys through PremiumFeaturesConfigData. sendConnectRequest then adds the location stored in
 * LocationData and the headers from HeaderUtil. On a response, onConnected refreshes premium
 * availability and then notifies the UI listener if one is set.
 */
package com.chat.bora.controller;

import com.chat.bora.controller.listeners.ChatManagementUIListener;
import com.chat.bora.data.LocationData;
import com.chat.bora.data.PremiumFeaturesConfigData;
import com.chat.bora.service.HeaderUtil;
import com.chat.bora.service.RChatService;
import com.chat.bora.service.RChatServiceProvider;
import com.chat.bora.service.handler.chat.ChatManagementListener;
import com.chat.bora.service.handler.chat.ConnectHandler;
import com.chat.bora.service.request.chat.ConnectRequest;

/**
 * Successful connect and disconnect responses both come back through onConnected.
 */
public class ChatManagementController implements ChatManagementListener {

	RChatService chatService;
	public ChatManagementUIListener uiListener;
	private String pendingSearchText=null;
	private String pendingFilterText=null;

	public ChatManagementController(){
		chatService= RChatServiceProvider.getService();
	}

	public void disconnect() {
		ConnectHandler connectHandler = new ConnectHandler();
		connectHandler.setListener(this);
		// Unlike a connect, a disconnect carries no filters or location, only the headers.
		chatService.disconnect(HeaderUtil.getHeaders()).enqueue(connectHandler.getCallback());
	}

	public void setUiListener(ChatManagementUIListener uiListener) {
		this.uiListener = uiListener;
	}

	/**
	 * A null description leaves its filter null.
	 */
	public void connect(String distanceDescription,String genderDescription) {

		String genderFilter = null;
		String distanceFilter = null;

		if (genderDescription != null) {
			genderFilter = PremiumFeaturesConfigData.getInstance().getGenderKey(genderDescription);
		}

		if (distanceDescription != null) {
			distanceFilter = PremiumFeaturesConfigData.getInstance().getDistanceKey(distanceDescription);
		}

		sendConnectRequest(distanceFilter, genderFilter);
	}

	@Override
	public void onConnected() {
		// This new controller has no UI listener, so the availability it fetches only updates
		// PremiumFeaturesData.
		PremiumServiceController controller = new PremiumServiceController();
		controller.fetchAvailability();
		// A response that arrives before setUiListener is called still refreshes availability but
		// tells no UI.
		if (uiListener != null) {
			uiListener.onChatManagementChanged();
		}
	}


	public void sendConnectRequest(String distanceFilter, String genderFilter) {
		ConnectHandler handler = new ConnectHandler();
		handler.setListener(this);
		ConnectRequest request = new ConnectRequest();
		request.setDistanceFilter(distanceFilter);
		request.setGenderFilter(genderFilter);
		// The location is read when the request is sent, so it carries whatever LocationData holds
		// at that moment.
		request.setLat(LocationData.getInstance().getLatitude());
		request.setLon(LocationData.getInstance().getLongitude());
		chatService.connectRequest(request, HeaderUtil.getHeaders()).enqueue(handler.getCallback());
	}
}
