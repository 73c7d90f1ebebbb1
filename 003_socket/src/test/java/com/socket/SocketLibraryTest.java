/*
 * Checks that the three-argument startSocket, given a URL, an id and a listener, connects to the
 * stub server on port 9303. The listener must then receive the private greeting that carries that
 * id.
 */
package com.socket;

import static org.junit.Assert.assertEquals;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

import stubs.ChatServer;

public class SocketLibraryTest {

    @Test
    public void receivesPrivateAfterConnecting() throws Exception {
        ChatServer.main(new String[] {"9303"});
        BlockingQueue<String> received = new LinkedBlockingQueue<>();
        new SocketLibrary().startSocket("http://localhost:9303", "dave", (tag, data) -> received.add(tag + data));
        // poll returns null after 20 seconds, which fails the check.
        assertEquals("private{\"id\":\"dave\"}", received.poll(20, TimeUnit.SECONDS));
    }
}
