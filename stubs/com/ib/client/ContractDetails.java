package com.ib.client;

import java.io.Serializable;

/** Stand-in for the TWS API client library: what TWS knows of a contract. */
public class ContractDetails implements Serializable {
	private Contract contract;

	public Contract contract() { return contract; }
	public void contract(Contract v) { contract = v; }
}
