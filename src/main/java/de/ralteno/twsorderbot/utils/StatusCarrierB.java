package de.ralteno.twsorderbot.utils;

public class StatusCarrierB extends StatusBase{

	/**
	 * The status set through the base class.
	 */
	public final TradeStatus getStatus() {
		return status;
	}

}
