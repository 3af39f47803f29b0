package de.ralteno.twsorderbot;

import de.ralteno.twsorderbot.utils.BotSettings;

import java.util.logging.Logger;

/**
 * Base class whose execute is final and cannot be overridden.
 */
public class BotBase {

	private final static Logger logger = Logger.getGlobal(); 
	private BotSettings settings;
	
	public final void execute() {
		// settings is never assigned, so this always fails
		throw new NullPointerException();
	}
}
