/*
 * Starts the real time server once for the class, talks to it through line-based TCP clients, and
 * disposes the acceptor afterwards. The tests cover registering with a name/id line, the date
 * replies, closed sessions, the @sendTo, @sendAll, @queryOnline and @quit commands, and the idle
 * report printed to standard output.
 */
package com.socket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.Locale;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class MinaTimeServerTest {

	/** A plain TCP client of the time server on localhost:9123. */
	static class Client {
		final BufferedReader in;
		final PrintWriter out;

		Client() throws Exception {
			Socket socket = new Socket("localhost", 9123);
			// A missing reply then throws after 20 seconds instead of blocking the test forever.
			socket.setSoTimeout(20000);
			in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
			out = new PrintWriter(socket.getOutputStream(), true);
		}

		String send(String line) throws Exception {
			out.println(line);
			// A null result means the server closed the connection.
			return in.readLine();
		}
	}

	static void assertDate(String line) throws Exception {
		// Throws ParseException unless the reply has Date.toString's layout with US names. The
		// parsed value is discarded.
		new SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyyy", Locale.US).parse(line);
	}

	@BeforeClass
	public static void start() throws Exception {
		// main returns once the port is bound, and MINA's own threads serve the connections.
		MinaTimeServer.main(new String[0]);
	}

	@AfterClass
	public static void stop() {
		MinaTimeServer.ioAcceptor.dispose();
	}

	@Test
	public void answersRegisteredSessionsWithTheDateAndClosesOthers() throws Exception {
		Client client = new Client();
		assertDate(client.send("hello/AAAAAAAA"));
		assertDate(client.send("again"));
		// A first line with no '/' id, or with the five-character id SHORT, must end that session.
		assertNull(new Client().send("no id"));
		assertNull(new Client().send("hello/SHORT"));
		assertNull(client.send("@quit"));
	}

	@Test
	public void sendsToAllAndToOneId() throws Exception {
		Client one = new Client(), two = new Client();
		assertDate(one.send("one/11111111"));
		assertDate(two.send("two/22222222"));
		// The sender still gets its date reply, and client two gets the bare text as its next
		// line.
		assertDate(one.send("@sendTo?22222222 just two"));
		assertEquals("just two", two.in.readLine());
		// The sender's first line after @sendAll is the broadcast text, and its date reply comes
		// after it.
		assertEquals("to all", one.send("@sendAll?to all"));
		assertDate(one.in.readLine());
		assertEquals("to all", two.in.readLine());
	}

	@Test
	public void printsOnlineIdsAndIdleSessions() throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream captured = new ByteArrayOutputStream();
		System.setOut(new PrintStream(captured, true));
		try {
			Client client = new Client();
			assertDate(client.send("me/33333333"));
			assertDate(client.send("@queryOnline"));
			// The @queryOnline listing goes to standard output, not to the socket.
			assertTrue(captured.toString().contains("\tvalue:33333333"));
			// Eleven seconds is longer than the server's 10-second BOTH_IDLE time, so the idle
			// output must have appeared by then.
			Thread.sleep(11000);
			assertTrue(captured.toString().contains("IDLE:1"));
		} finally {
			System.setOut(out);
		}
	}
}
