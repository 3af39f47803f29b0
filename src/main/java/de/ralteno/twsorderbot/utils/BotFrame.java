package de.ralteno.twsorderbot.utils;

import java.util.logging.Logger;

import javax.swing.JFrame;

public class BotFrame extends JFrame{

	/**
	 * Assigned by the subclass's constructor.
	 */
	protected TradeStatus status;

	public final TradeStatus getStatus() {
		return status;
	}

	private Logger logger;

	public final void initLogger() {
		// logger is never assigned, so this always fails
		throw new NullPointerException();
	}

}
