package com.ib.client;

import java.io.Serializable;

/** Stand-in for the TWS API client library: an order's terms. */
public class Order implements Serializable {
	private String action, orderType, account, orderRef;
	/**
	 * Starts at 0 here, where the real Order starts lmtPrice at Double.MAX_VALUE, meaning no price
	 * set.
	 */
	private double lmtPrice;
	private Decimal totalQuantity;

	public String action() { return action; }
	public void action(String v) { action = v; }
	public String orderType() { return orderType; }
	public void orderType(String v) { orderType = v; }
	public String account() { return account; }
	public void account(String v) { account = v; }
	public String orderRef() { return orderRef; }
	public void orderRef(String v) { orderRef = v; }
	public double lmtPrice() { return lmtPrice; }
	public void lmtPrice(double v) { lmtPrice = v; }
	public Decimal totalQuantity() { return totalQuantity; }
	public void totalQuantity(Decimal v) { totalQuantity = v; }
}
