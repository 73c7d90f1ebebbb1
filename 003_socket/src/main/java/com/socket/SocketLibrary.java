/*
 * Opens a Socket.IO client connection for one customer, announces that customer's id to the server
 * once connected, and passes incoming system, private-chat and group-chat JSON payloads to a
 * caller-supplied SocketListener, tagged with the event name. startSocket builds the connection
 * options, creates the socket, registers every listener, then connects and returns the socket. If
 * TLS setup or URL parsing fails, it prints the stack trace and returns null. The listener fields
 * keep only the callbacks from the latest call, since each call overwrites them.
 */
package com.socket;

import io.socket.client.Ack;
import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import java.net.URISyntaxException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;

import org.json.JSONObject;

public class SocketLibrary {

    private Emitter.Listener connectedCallback;
    private Emitter.Listener disconnectedCallback;
    private Emitter.Listener errorCallback;
    private Emitter.Listener systemCallback;
    private Emitter.Listener privateChatCallback;
    private Emitter.Listener groupChatCallback;

    /**
     * Callers must check for null. connect() does not wait for the connection, so the "new user"
     * emit happens later, in connectedCallback.
     */
    public Socket startSocket(String serverUrl, final String custId, final SocketListener listen) {
        try {
            IO.Options options = new IO.Options();

            // Passing null key and trust managers makes the context use the platform defaults.
            // setDefaultSSLContext then makes it the default for every socket that IO creates
            // afterwards, not just this one.
            SSLContext sc = SSLContext.getInstance("TLS");
            sc.init(null, null, new java.security.SecureRandom());

            IO.setDefaultSSLContext(sc);

            // Only https URLs get these settings. Setting forceNew and turning off multiplex gives
            // this socket its own Manager instead of sharing a cached one for the same URL.
            if (serverUrl.startsWith("https://")) {
                System.out.println(">>>>>>>>>> secured <<<<<<<<");
                options.secure = true;
                options.sslContext = sc;
                options.port = 443;
                options.forceNew = true;
                options.multiplex = false;
            }

            // Socket.IO fires connect again after each reconnect, so the customer id is announced
            // again.
            options.reconnection = true;

            final Socket mSocket = IO.socket(serverUrl, options);

            this.connectedCallback = new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    System.out.println("socket >>>>>>>>>> " + mSocket);
                    // The Ack runs only when the server acknowledges this emit.
                    mSocket.emit("new user", custId, new Ack() {
                        @Override
                        public void call(Object... args) {
                            System.out.println("new user :" + args.toString());
                        }
                    });
                }
            };

            this.disconnectedCallback = new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    System.out.println("disconnected");
                }
            };

            this.errorCallback = new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    System.out.println("error :" + args.toString());
                }
            };

            this.systemCallback = new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    // The first event argument must be a JSONObject; any other payload type throws
                    // ClassCastException inside the listener.
                    JSONObject argument = (JSONObject) args[0];
                    System.out.println("system :" + argument.toString());
                    // Payloads from the "private" event reach the listener under the same
                    // "private" tag.
                    listen.onReceive("private", argument);
                }
            };

            this.privateChatCallback = new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    JSONObject argument = (JSONObject) args[0];
                    System.out.println("private chat :" + argument.toString());
                    listen.onReceive("private-chat", argument);
                }
            };

            this.groupChatCallback = new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    JSONObject argument = (JSONObject) args[0];
                    System.out.println("group chat :" + argument.toString());
                    listen.onReceive("group-chat", argument);
                }
            };

            // The handlers are registered before connect() so no early event is missed. Each on()
            // returns the socket, which lets the calls chain.
            mSocket.on("connect", this.connectedCallback)
                    .on("disconnect", this.disconnectedCallback)
                    .on("error", this.errorCallback)
                    .on("private", this.systemCallback)
                    .on("private-chat", this.privateChatCallback)
                    .on("group-chat", this.groupChatCallback);

            mSocket.connect();

            return mSocket;
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (KeyManagementException e) {
            e.printStackTrace();
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }

        // This line is reached only through one of the three exception handlers above.
        return null;
    }

    public static class RelaxedHostNameVerifier implements HostnameVerifier {
        @Override
        public boolean verify(String hostname, SSLSession session) {
            return true;
        }
    }
}
