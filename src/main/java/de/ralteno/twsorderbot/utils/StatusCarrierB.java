package de.ralteno.twsorderbot.utils;

public class StatusCarrierB extends StatusBase{

	private TradeStatus status;
	/**
	 * status is private and never assigned here, so this returns null.
	 */
	public final TradeStatus getStatus() {
		return status;
	}

}
