/*
 * Registers this device as a user with the chat service and, on success, saves the returned
 * credentials and starts loading premium data. registerUser builds the request from the device id,
 * gender, local IP address, device model, OS release and the stored push registration id. It sends
 * the request with a RegisterHandler that reports back here. onRegisterSucceeded writes the
 * UserInfo preferences and adds the secret to the headers. It then fetches premium availability
 * and config before telling the LoginListener. onUserExists and onRegisterFailed do nothing.
 */
package com.chat.bora.controller;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.chat.bora.AppMetadata;
import com.chat.bora.NetworkUtils;
import com.chat.bora.controller.listeners.LoginListener;
import com.chat.bora.service.HeaderUtil;
import com.chat.bora.service.RChatService;
import com.chat.bora.service.RChatServiceProvider;
import com.chat.bora.service.handler.login.LoginUserListener;
import com.chat.bora.service.handler.login.RegisterHandler;
import com.chat.bora.service.request.login.RegisterUserRequest;
import com.chat.bora.service.response.login.RegisterUserResponse;

public class LoginController implements LoginUserListener{
	
	RChatService chatService;
    Context context;
	LoginListener listener;
	
	public LoginController(Context applicationContext) {
		chatService= RChatServiceProvider.getService();
		this.context=applicationContext;
	}
	
	public void setListener(LoginListener listener) {
		this.listener = listener;
	}
	  
	@Override
	public void onUserExists() {
	}
	  
	@Override
	public void onRegisterSucceeded(RegisterUserResponse userResponse) {
		// Persist the registered user's credentials
	    SharedPreferences localUser = context.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
	    SharedPreferences.Editor editor = localUser.edit();
	    // The username is the device's Android ID followed by the app id
	    editor.putString("Username", NetworkUtils.getAndroidId(context)+"_"+AppMetadata.appId);
	    // The secret returned by the server is stored as the password
	    editor.putString("Password", userResponse.getSecret());
	    editor.putString("Gender", userResponse.getGender());
	    // commit writes synchronously, so the credentials are stored before the fetches below
	    // start and before the listener hears that login is complete.
	    editor.commit();
	    // The secret is put into the map returned by HeaderUtil.getHeaders before the two fetch
	    // calls below, which pass that map with their requests.
	    HeaderUtil.getHeaders().put("user_secret",userResponse.getSecret());

	    // This controller gets no UI listener, so its results only update the shared premium data
	    // singletons.
	    PremiumServiceController controller = new PremiumServiceController();
	    controller.fetchAvailability();
	    controller.fetchConfig();

	    // Without a listener, registration still saves the credentials but nobody is notified.
	    if (listener != null) {
	    	listener.onLoginComplete();
	    }


	}
	  
	@Override
	public void onRegisterFailed() {
		
	}
	
	public void registerUser(String gender){
		RegisterHandler handler = new RegisterHandler();
		handler.setListener(this);
		RegisterUserRequest request = new RegisterUserRequest();
		// This is built the same way as the stored Username, and the two must stay alike.
		request.setDeviceId(NetworkUtils.getAndroidId(context)+"_"+AppMetadata.appId);
		request.setGender(gender);
		request.setIpAddress(NetworkUtils.getLocalIpAddress());
		request.setDevice(Build.MODEL);
		request.setOs(Build.VERSION.RELEASE);
		SharedPreferences sharedPreferences = context.getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
		// When no registration id has been saved, the literal "default" is sent as the token.
		String regId = sharedPreferences.getString("regId", "default");
		request.setFirebaseToken(regId);
		chatService.createUser(request,HeaderUtil.getHeaders()).enqueue(handler.getCallback());
	}


}
