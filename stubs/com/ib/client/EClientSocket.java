package com.ib.client;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.Socket;

/** Stand-in for the TWS API client library: requests, sent as Object[] {name, args...}. */
public class EClientSocket {
	private final EWrapper wrapper;
	private Socket socket;
	private ObjectOutputStream out;
	ObjectInputStream in;

	public EClientSocket(EWrapper wrapper, EJavaSignal signal) { this.wrapper = wrapper; }

	EWrapper wrapper() { return wrapper; }

	/**
	 * Sends serialized Object[] messages instead of the TWS wire protocol, with no version
	 * handshake.
	 */
	public void eConnect(String host, int port, int clientId) {
		try {
			socket = new Socket(host, port);
			socket.setTcpNoDelay(true);
			out = new ObjectOutputStream(socket.getOutputStream());
			out.flush();
			in = new ObjectInputStream(socket.getInputStream());
			send("startApi", clientId);
		} catch (IOException e) {
			eDisconnect();
			wrapper.error(-1, 502, "Couldn't connect to TWS at " + host + ":" + port + ": " + e.getMessage());
		}
	}

	public boolean isConnected() { return socket != null && !socket.isClosed(); }

	public void eDisconnect() {
		try {
			if (socket != null) socket.close();
		} catch (IOException e) {
			// already closed
		}
	}

	public void reqCurrentTime() { send("reqCurrentTime"); }
	public void reqMarketDataType(int marketDataType) { send("reqMarketDataType", marketDataType); }
	public void reqContractDetails(int reqId, Contract contract) { send("reqContractDetails", reqId, contract); }
	/**
	 * The real call also takes a futures-options exchange before the underlying security type.
	 */
	public void reqSecDefOptParams(int reqId, String underlyingSymbol, String underlyingSecType, int underlyingConId) {
		send("reqSecDefOptParams", reqId, underlyingSymbol, underlyingSecType, underlyingConId);
	}
	/**
	 * The real reqMktData also takes a generic tick list, snapshot flags and market data options.
	 */
	public void reqMktData(int tickerId, Contract contract) { send("reqMktData", tickerId, contract); }
	public void placeOrder(int id, Contract contract, Order order) { send("placeOrder", id, contract, order); }
	public void reqPositions() { send("reqPositions"); }
	public void reqPnL(int reqId, String account, String modelCode) { send("reqPnL", reqId, account, modelCode); }

	private synchronized void send(Object... message) {
		try {
			out.writeObject(message);
			out.reset();
			out.flush();
		} catch (IOException | NullPointerException e) {
			wrapper.error(-1, 504, "Not connected: " + e.getMessage());
		}
	}
}
