/*
 * Stand-in for the socket.io chat server that the library parts (002_socket, 003_socket) connect
 * to; that server is not part of this project. It offers the polling transport only:
 * socket.io-client 0.8.3's websocket upgrade calls okhttp 3.5's
 * OkHttpClient.Builder.sslSocketFactory(SSLSocketFactory), which throws
 * UnsupportedOperationException on JDK 9+ once a default SSLContext is set, and SocketLibrary
 * always sets one; over long-polling the client works on JDK 17, https included.
 */
package stubs;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.Map;

import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOServer;
import com.corundumstudio.socketio.Transport;

public class ChatServer {

    /** args: port [context path, default /socket.io] [JKS keystore for https, password changeit] */
    public static void main(String[] args) throws IOException {
        Configuration config = new Configuration();
        config.setPort(Integer.parseInt(args[0]));
        config.setTransports(Transport.POLLING);
        config.getSocketConfig().setReuseAddress(true);
        if (args.length > 1) {
            config.setContext(args[1]);
        }
        if (args.length > 2) {
            config.setKeyStore(new FileInputStream(args[2]));
            config.setKeyStorePassword("changeit");
        }
        final SocketIOServer server = new SocketIOServer(config);

        // "new user" registers the client under its id, answers the ack and greets it privately.
        server.addEventListener("new user", String.class, (client, id, ack) -> {
            client.joinRoom(id);
            ack.sendAckData(id);
            client.sendEvent("private", Collections.singletonMap("id", id));
        });
        server.addEventListener("private-chat", Map.class,
                (client, data, ack) -> server.getRoomOperations(String.valueOf(data.get("to"))).sendEvent("private-chat", data));
        server.addEventListener("group-chat", Map.class,
                (client, data, ack) -> server.getBroadcastOperations().sendEvent("group-chat", data));
        server.start();
    }
}
