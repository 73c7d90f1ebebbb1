/*
 * Treats incoming text as commands from sessions that registered an eight-character id in the id_
 * attribute. Sessions without an id are closed. Commands reach other sessions through the shared
 * MinaTimeServer.ioAcceptor. Every handled message except @quit gets the current date back.
 */
package com.socket;

import java.util.Date;
import java.util.Map;

import org.apache.mina.core.service.IoHandlerAdapter;
import org.apache.mina.core.session.IdleStatus;
import org.apache.mina.core.session.IoSession;

public class TimeServerHandler extends IoHandlerAdapter {
	private Map<Long, IoSession> sessions;

	@Override
	public void exceptionCaught(IoSession session, Throwable cause) throws Exception {
		cause.printStackTrace();

	}

	@Override
	public void messageReceived(IoSession session, Object message) throws Exception {
		try {
			// For "login/AB12CD34" the second part has eight characters and is stored; text
			// without "/" throws here and keeps any earlier id.
			String id = message.toString().split("/")[1];
			if (id.length() == 8)
				session.setAttribute("id_", id);
		} catch (ArrayIndexOutOfBoundsException ae) {
			// message carries no id part
		}

		// An id stored by an earlier message passes this check.
		if (session.getAttribute("id_") == null) {
			session.close();
			return;
		}

		String str = message.toString();
		if (str.trim().equals("@quit")) {

			session.close();
			return;
		} else if (str.trim().equals("@queryOnline")) {
			sessions = MinaTimeServer.ioAcceptor.getManagedSessions();
			for (Map.Entry<Long, IoSession> entry : sessions.entrySet()) {
				System.out.println("key:" + entry.getKey() + "\tvalue:" + entry.getValue().getAttribute("id_"));
			}
		} else if (str.trim().startsWith("@sendAll?")) {
			MinaTimeServer.ioAcceptor.broadcast(str.trim().substring(9));
		} else if (str.trim().startsWith("@sendTo?")) {
			sessions = MinaTimeServer.ioAcceptor.getManagedSessions();			
			for (Map.Entry<Long, IoSession> entry : sessions.entrySet()) {
				// For "@sendTo?AB12CD34 hi", indexes 8 to 15 give the target id, and the text from
				// index 17 is sent.
				if(str.trim().length() > 16 && str.trim().substring(8, 16).equals(entry.getValue().getAttribute("id_")))
					entry.getValue().write(str.trim().substring(17));
			}
		}

		Date date = new Date();
		session.write(date.toString());
		System.out.println("Message written:" + str);
	}

	@Override
	public void sessionIdle(IoSession session, IdleStatus status) throws Exception {
		System.out.println("IDLE:" + session.getIdleCount(status));
	}
}
