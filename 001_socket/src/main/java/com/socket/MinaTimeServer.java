/*
 * Starts a MINA TCP server on port 9123 that turns UTF-8 text lines into messages for
 * TimeServerHandler and marks a session idle after 10 seconds with no reads or writes. The
 * acceptor stays in a static field so callers such as tests can dispose it later.
 */
package com.socket;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.Charset;

import org.apache.mina.core.service.IoAcceptor;
import org.apache.mina.core.session.IdleStatus;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.filter.codec.textline.TextLineCodecFactory;
import org.apache.mina.transport.socket.nio.NioSocketAcceptor;

public class MinaTimeServer {
	private static final int PORT = 9123;

	public static IoAcceptor ioAcceptor;

	public static void main(String[] args) throws IOException {
		NioSocketAcceptor acceptor = new NioSocketAcceptor();
		// lets a restart bind while sessions the server closed still linger in TIME_WAIT
		acceptor.setReuseAddress(true);
		ioAcceptor = acceptor;
		ioAcceptor.getFilterChain().addLast("codec",
				new ProtocolCodecFilter(new TextLineCodecFactory(Charset.forName("UTF-8"))));
		ioAcceptor.setHandler(new TimeServerHandler());
		ioAcceptor.getSessionConfig().setIdleTime(IdleStatus.BOTH_IDLE, 10);
		// Binding comes last so the codec, handler and idle time are set before the first
		// connection is accepted.
		ioAcceptor.bind(new InetSocketAddress(PORT));
	}
}
