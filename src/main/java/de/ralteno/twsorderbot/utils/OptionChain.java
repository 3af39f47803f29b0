/*
 * Carries one option chain description: exchange, trading class, multiplier, and the sets of
 * expirations and strikes for an underlying contract id.
 */
package de.ralteno.twsorderbot.utils;

import java.util.Set;

public class OptionChain {
	private int reqId;
	public String exchange;
	private int underlyingConId;
	public String tradingClass;
	public String multiplier;
	public Set<String> expirations;
	public Set<Double> strikes;
	
	/**
	 * The two sets are stored as passed, so later changes the caller makes to them show up here.
	 * reqId and underlyingConId have no accessor and appear only in toString.
	 */
	public OptionChain(int reqId, String exchange, int underlyingConId,
			String tradingClass, String multiplier, Set<String> expirations, Set<Double> strikes) {
		this.reqId = reqId;
		this.exchange = exchange;
		this.underlyingConId = underlyingConId;
		this.tradingClass = tradingClass;
		this.multiplier = multiplier;
		this.expirations = expirations;
		this.strikes = strikes;
	}
	
	@Override
	public String toString() {
	    return "OptChain{" +
	        "reqId=" + reqId +
	        ", exchange='" + exchange + '\'' +
	        ", underlyingConId=" + underlyingConId +
	        ", tradingClass='" + tradingClass + '\'' +
	        ", multiplier=" + "'" + multiplier + '\'' +
	        ", expirations=" + expirations +
	        ", strikes=" + strikes +
	        '}';
	}
	
	
}
