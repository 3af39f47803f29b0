package com.ib.client;

import java.util.concurrent.Semaphore;

/** Stand-in for the TWS API client library: wakes the message loop. */
public class EJavaSignal {
	private final Semaphore messages = new Semaphore(0);

	public void issueSignal() { messages.release(); }
	public void waitForSignal() { messages.acquireUninterruptibly(); }
}
