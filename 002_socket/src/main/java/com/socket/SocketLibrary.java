/*
 * Opens a Socket.IO client connection, announces a customer id each time it connects, and relays
 * three server message events to a caller-supplied listener. startSocket builds client options,
 * installs a TLS context as the library default, registers handlers for connect, disconnect, error
 * and the message events, then connects and returns the socket. Each message handler casts its
 * first argument to a JSONObject and passes it on with a fixed event name.
 */
package com.socket;

import io.socket.client.Ack;
import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import java.net.URISyntaxException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;

import org.json.JSONObject;

public class SocketLibrary {

    /**
     * Each startSocket call reassigns these fields, so they hold only the handlers of the most
     * recent socket.
     */
    private Emitter.Listener connectedCallback;
    private Emitter.Listener disconnectedCallback;
    private Emitter.Listener errorCallback;
    private Emitter.Listener systemCallback;
    private Emitter.Listener privateChatCallback;
    private Emitter.Listener groupChatCallback;


    public Socket startSocket(String serverUrl, String path, final String custId, final SocketListener listen) {

        try {
            IO.Options options = new IO.Options();


            final SSLContext sc = SSLContext.getInstance("TLS");

            // Null key and trust managers make init use the JVM defaults, so server certificates
            // are checked against the default trust store.
            sc.init(null, null, new SecureRandom());

            // This becomes the library-wide default, so it reaches sockets created later through
            // IO, not just this one.
            IO.setDefaultSSLContext(sc);

            // Only https URLs get the secure options; forceNew with multiplex off gives this
            // socket its own manager instead of sharing one with an earlier socket to the same
            // host.
            if (serverUrl.startsWith("https://")) {
                System.out.println(">>>>>>>>>> secured <<<<<<<<");
                options.secure = true;
                options.sslContext = sc;
                options.port = 443;
                options.forceNew = true;
                options.multiplex = false;
            }

            // An empty path keeps the client's default path, which is what the three-argument
            // overload relies on.
            if (!"".equals(path)) {
                options.path = path;
            }

            options.reconnection = true;


            // Handlers are registered before connect below, so the connect event cannot arrive
            // before its handler is in place.
            final Socket mSocket = IO.socket(serverUrl, options);

            connectedCallback = new Emitter.Listener() {
                @Override
                public void call(Object... args) {

                    System.out.println("socket >>>>>>>>>> "+mSocket);

                    // Runs on every connect, including automatic reconnects enabled above, so the
                    // server is told the customer id again after each reconnect.
                    mSocket.emit("new user", custId, new Ack() {
                        @Override
                        public void call(Object... args) {
                            System.out.println("new user :"+args.toString());
                        }
                    });
                }
            };

            disconnectedCallback = new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    System.out.println("disconnected");
                }
            };

            errorCallback = new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    System.out.println("error :"+args.toString());
                }
            };

            systemCallback = new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    // A payload whose first argument is not a JSONObject makes this cast throw
                    // ClassCastException.
                    JSONObject argument = (JSONObject)args[0];

                    System.out.println("system :"+argument.toString());

                    // The server event "private" reaches the listener under the same name
                    // "private".
                    listen.onReceive("private", argument);
                }
            };

            privateChatCallback = new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    JSONObject argument = (JSONObject)args[0];

                    System.out.println("private chat :"+argument.toString());

                    listen.onReceive("private-chat",argument);
                }
            };

            groupChatCallback = new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    JSONObject argument = (JSONObject)args[0];

                    System.out.println("group chat :"+argument.toString());

                    listen.onReceive("group-chat",argument);
                }
            };

            mSocket.on(Socket.EVENT_CONNECT, connectedCallback)
                    .on(Socket.EVENT_DISCONNECT, disconnectedCallback)
                    .on("error", errorCallback)
                    .on("private", systemCallback)
                    .on("private-chat", privateChatCallback)
                    .on("group-chat", groupChatCallback);

            mSocket.connect();


            return mSocket;
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (KeyManagementException e) {
            e.printStackTrace();
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }

        // Reached only when TLS setup or URL parsing fails, so callers must handle a null socket.
        return null;
    }


    /**
     * Passes an empty path so the client keeps its default path.
     */
    public Socket startSocket(String serverUrl,  String custId, final SocketListener listen) {

        return startSocket(serverUrl, "", custId, listen);
    }



    public static class RelaxedHostNameVerifier implements HostnameVerifier {
        @Override
        public boolean verify(String hostname, SSLSession session) {
            return true;
        }
    }

}
