/*
 * Checks that App.main prints exactly one line, "Hello World!", capturing System.out and restoring
 * it even if main throws.
 */
package com.socket;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class AppTest {

	@Test
	public void printsHelloWorld() {
		PrintStream out = System.out;
		ByteArrayOutputStream captured = new ByteArrayOutputStream();
		System.setOut(new PrintStream(captured, true));
		try {
			App.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		// Uses the platform separator, so the test passes on any OS.
		assertEquals("Hello World!" + System.lineSeparator(), captured.toString());
	}
}
