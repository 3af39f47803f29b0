package com.ib.client;

import java.util.Set;

/** Stand-in for the TWS API client library: the callbacks, one for each TWS message name. */
public interface EWrapper {
	void nextValidId(int orderId);
	void managedAccounts(String accountsList);
	void currentTime(long time);
	void error(int id, int errorCode, String errorMsg);
	void connectionClosed();
	void contractDetails(int reqId, ContractDetails contractDetails);
	void contractDetailsEnd(int reqId);
	void securityDefinitionOptionalParameter(int reqId, String exchange, int underlyingConId, String tradingClass,
			String multiplier, Set<String> expirations, Set<Double> strikes);
	void securityDefinitionOptionalParameterEnd(int reqId);
	/** field: 1 bid, 2 ask, 4 last. */
	void tickPrice(int tickerId, int field, double price);
	/**
	 * The real callback also takes a tick type, attributes, dividend value, gamma, vega and
	 * underlying price.
	 */
	void tickOptionComputation(int tickerId, double impliedVol, double delta, double optPrice, double theta);
	void tickSnapshotEnd(int reqId);
	void openOrder(int orderId, Contract contract, Order order, OrderState orderState);
	void orderStatus(int orderId, String status, Decimal filled, Decimal remaining, double avgFillPrice, long permId,
			int parentId, double lastFillPrice, int clientId, String whyHeld, double mktCapPrice);
	void position(String account, Contract contract, Decimal pos, double avgCost);
	void positionEnd();
	void pnl(int reqId, double dailyPnL, double unrealizedPnL, double realizedPnL);
}
