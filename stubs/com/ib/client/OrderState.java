package com.ib.client;

import java.io.Serializable;

/** Stand-in for the TWS API client library: an order's state. */
public class OrderState implements Serializable {
	private final String status;

	public OrderState(String status) { this.status = status; }
	public String status() { return status; }
}
