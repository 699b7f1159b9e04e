/*
 * Sends the app-start request with the shared headers. The handler reports to the stored context,
 * which must be a MainActivity or the cast throws ClassCastException.
 */
package com.chat.bora.controller;

import android.content.Context;

import com.chat.bora.MainActivity;
import com.chat.bora.service.HeaderUtil;
import com.chat.bora.service.RChatService;
import com.chat.bora.service.RChatServiceProvider;
import com.chat.bora.service.handler.login.StartupHandler;

public class StartupController{

	RChatService chatService;
    Context context;
	
	public StartupController(Context applicationContext) {
		chatService= RChatServiceProvider.getService();
		this.context=applicationContext;
	}

	public boolean start(){
		StartupHandler handler = new StartupHandler();
		handler.setListener((MainActivity) context);
		chatService.startApp(HeaderUtil.getHeaders()).enqueue(handler.getCallback());
		// Always returns true. The server's answer arrives later through the handler.
		return true;
	}


}
