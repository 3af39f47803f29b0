package com.ib.client;

import java.io.Serializable;

/** Stand-in for the TWS API client library: one instrument. */
public class Contract implements Serializable {
	/**
	 * Holds only the fields this program uses; the real Contract has many more, such as currency,
	 * multiplier and localSymbol.
	 */
	private String symbol, secType, exchange, lastTradeDateOrContractMonth, tradingClass;
	private double strike;
	private Types.Right right;
	private int conId;

	public String symbol() { return symbol; }
	public void symbol(String v) { symbol = v; }
	public String secType() { return secType; }
	public void secType(String v) { secType = v; }
	public String exchange() { return exchange; }
	public void exchange(String v) { exchange = v; }
	public String lastTradeDateOrContractMonth() { return lastTradeDateOrContractMonth; }
	public void lastTradeDateOrContractMonth(String v) { lastTradeDateOrContractMonth = v; }
	public String tradingClass() { return tradingClass; }
	public void tradingClass(String v) { tradingClass = v; }
	public double strike() { return strike; }
	public void strike(double v) { strike = v; }
	public Types.Right right() { return right; }
	public void right(Types.Right v) { right = v; }
	public int conId() { return conId; }
	public void conId(int v) { conId = v; }

	@Override
	public String toString() {
		return symbol + " " + secType + " " + (right == null ? "" : lastTradeDateOrContractMonth + " " + strike + " " + right);
	}
}
