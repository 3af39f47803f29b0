package com.ib.client;

import java.io.Serializable;
import java.math.BigDecimal;

/** Stand-in for the TWS API client library: a quantity. */
public final class Decimal implements Serializable {
	/**
	 * Keeps a double, where the real Decimal keeps a BigDecimal, so exact decimal quantities are
	 * not preserved.
	 */
	private final double value;

	private Decimal(double value) { this.value = value; }
	public static Decimal get(double value) { return new Decimal(value); }
	public double doubleValue() { return value; }

	@Override
	public String toString() { return BigDecimal.valueOf(value).stripTrailingZeros().toPlainString(); }
}
