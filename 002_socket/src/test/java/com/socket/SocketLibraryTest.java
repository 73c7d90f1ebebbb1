/*
 * Starts the stub ChatServer on a separate port for each test and connects users through
 * SocketLibrary.startSocket. Each user's listener feeds a blocking queue, which carries events
 * from the client's callback threads to the test thread. A poll that times out returns null and
 * fails the assertion.
 */
package com.socket;

import static org.junit.Assert.assertEquals;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;

import io.socket.client.Socket;
import stubs.ChatServer;

public class SocketLibraryTest {

    /** Starts a user whose listener queues what it receives, and waits for the server's greeting. */
    static Socket join(BlockingQueue<String> received, String url, String path, String id) throws Exception {
        // The listener joins the tag and the data's text, so "private" with {"id":"alice"} is
        // queued as private{"id":"alice"}.
        Socket socket = new SocketLibrary().startSocket(url, path, id, (tag, data) -> received.add(tag + data));
        // The greeting comes from the stub's "new user" handler, which also puts the client in a
        // room named by its id.
        assertEquals("private{\"id\":\"" + id + "\"}", received.poll(20, TimeUnit.SECONDS));
        return socket;
    }

    @Test
    public void chatsOverHttp() throws Exception {
        ChatServer.main(new String[] {"9301"});
        BlockingQueue<String> toAlice = new LinkedBlockingQueue<>(), toBob = new LinkedBlockingQueue<>();
        Socket alice = join(toAlice, "http://localhost:9301", "", "alice");
        Socket bob = join(toBob, "http://127.0.0.1:9301", "", "bob");

        alice.emit("private-chat", new JSONObject("{\"to\":\"bob\",\"text\":\"hi\"}"));
        // The stub sends private-chat to the room named by "to", which here is bob.
        assertEquals("private-chat{\"to\":\"bob\",\"text\":\"hi\"}", toBob.poll(20, TimeUnit.SECONDS));

        bob.emit("group-chat", new JSONObject("{\"text\":\"all\"}"));
        assertEquals("group-chat{\"text\":\"all\"}", toAlice.poll(20, TimeUnit.SECONDS));
        // The broadcast reaches its sender too.
        assertEquals("group-chat{\"text\":\"all\"}", toBob.poll(20, TimeUnit.SECONDS));
    }

    /** Starts a user that must fail to connect, and stops it. */
    static void refused(String url) throws Exception {
        BlockingQueue<String> received = new LinkedBlockingQueue<>();
        Socket socket = new SocketLibrary().startSocket(url, "/chat", "mallory", (tag, data) -> received.add(tag + data));
        // Errors go to the same queue, so the first item must be connect_error rather than a
        // greeting.
        socket.on(Socket.EVENT_CONNECT_ERROR, args -> received.add("connect_error"));
        assertEquals("connect_error", received.poll(20, TimeUnit.SECONDS));
        socket.close();
    }

    @Test
    public void checksCertificateAndHostAndUsesThePathOverHttps() throws Exception {
        ChatServer.main(new String[] {"9302", "/chat", "../stubs/localhost.jks"});
        // Before any trust store is set, this https connection must be refused.
        refused("https://localhost:9302");
        // These properties apply to the whole JVM and stay set after this test.
        System.setProperty("javax.net.ssl.trustStore", "../stubs/localhost.jks");
        System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
        // The certificate is now trusted, but this address must still be refused, so the host is
        // checked too.
        refused("https://127.0.0.2:9302");
        // The /chat path matches the context given to the server above.
        join(new LinkedBlockingQueue<>(), "https://localhost:9302", "/chat", "carol");
    }
}
