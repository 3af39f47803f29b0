package de.ralteno.twsorderbot.utils;

/** Common superclass of the status carriers: holds the status that they return. */
public class StatusBase {

	protected TradeStatus status;

	public final void setStatus(TradeStatus status) {
		this.status = status;
	}
}
