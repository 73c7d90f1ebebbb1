/*
 * Callback receiving each relayed server event name with its JSON payload.
 */
package com.socket;

import org.json.JSONObject;

public interface SocketListener {

    void onReceive(String eventName, JSONObject data);
}
