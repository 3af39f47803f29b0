package com.ib.client;

import java.lang.reflect.Method;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/** Stand-in for the TWS API client library: reads messages; processMsgs calls the EWrapper method of each. */
public class EReader extends Thread {
	private final EClientSocket client;
	private final EJavaSignal signal;
	private final Queue<Object[]> messages = new ConcurrentLinkedQueue<>();

	public EReader(EClientSocket client, EJavaSignal signal) {
		this.client = client;
		this.signal = signal;
		setDaemon(true);
	}

	@Override
	public void run() {
		try {
			while (true) {
				messages.add((Object[]) client.in.readObject());
				signal.issueSignal();
			}
		} catch (Exception e) {
			messages.add(new Object[] {"connectionClosed"});
			client.eDisconnect();
			signal.issueSignal();
		}
	}

	/**
	 * Finds the callback by matching the message name against EWrapper methods through reflection,
	 * where the real reader decodes TWS's wire format.
	 */
	public void processMsgs() {
		for (Object[] message; (message = messages.poll()) != null;) {
			Object[] args = java.util.Arrays.copyOfRange(message, 1, message.length);
			try {
				for (Method m : EWrapper.class.getMethods()) {
					if (m.getName().equals(message[0])) m.invoke(client.wrapper(), args);
				}
			} catch (ReflectiveOperationException e) {
				client.wrapper().error(-1, 0, message[0] + ": " + (e.getCause() == null ? e : e.getCause()));
			}
		}
	}
}
