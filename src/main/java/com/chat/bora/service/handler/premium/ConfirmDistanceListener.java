/*
 * Listener type accepted by ConfirmDistanceHandler.setListener; it declares no callback methods.
 */
package com.chat.bora.service.handler.premium;

public interface ConfirmDistanceListener {

}
