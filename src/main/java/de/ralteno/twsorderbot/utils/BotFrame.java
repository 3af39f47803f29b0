package de.ralteno.twsorderbot.utils;

import java.util.logging.Logger;

import javax.swing.JFrame;

public class BotFrame extends JFrame{

	private TradeStatus status;

	/**
	 * status is never assigned in this class, so this returns null.
	 */
	public final TradeStatus getStatus() {
		return status;
	}

	private Logger logger;

	public final void initLogger() {
		// logger is never assigned, so this always fails
		throw new NullPointerException();
	}

}
