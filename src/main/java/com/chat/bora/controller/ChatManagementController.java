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
		chatService.disconnect(HeaderUtil.getHeaders()).enqueue(connectHandler.getCallback());
	}

	public void setUiListener(ChatManagementUIListener uiListener) {
		this.uiListener = uiListener;
	}

	/**
	 * searchText yields the gender key and filterText the distance key. A null text leaves its
	 * filter null.
	 */
	public void connect(String filterText,String searchText) {

		String genderFilter = null;
		String distanceFilter = null;

		if (searchText != null) {
			genderFilter = PremiumFeaturesConfigData.getInstance().getGenderKey(searchText);
		}

		if (filterText != null) {
			distanceFilter = PremiumFeaturesConfigData.getInstance().getDistanceKey(filterText);
		}

		// Distance goes first, then gender, matching how sendConnectRequest uses its parameters.
		sendConnectRequest(distanceFilter, genderFilter);
	}

	@Override
	public void onConnected() {
		// The availability fetch is asynchronous, so the UI listener is notified before the new
		// values arrive.
		PremiumServiceController controller = new PremiumServiceController();
		controller.fetchAvailability();
		if (uiListener != null) {
			uiListener.onChatManagementChanged();
		}
	}


	public void sendConnectRequest(String filterText, String searchText) {
		ConnectHandler handler = new ConnectHandler();
		handler.setListener(this);
		ConnectRequest request = new ConnectRequest();
		request.setDistanceFilter(filterText);
		request.setGenderFilter(searchText);
		// Coordinates are read from LocationData when the request is sent.
		request.setLat(LocationData.getInstance().getLatitude());
		request.setLon(LocationData.getInstance().getLongitude());
		chatService.connectRequest(request, HeaderUtil.getHeaders()).enqueue(handler.getCallback());
	}
}
