/*
 * Groups the start-up steps: setting the locale and the look and feel, keeping the machine awake,
 * reading the configuration and adding a log file. It also holds the check before a run, which
 * connects to TWS and prints the connection, the index's last price and the time left to the
 * window. setLanguagFile has to come before check_tws_and_market_data, which takes all its texts
 * from that file.
 */
package de.ralteno.twsorderbot.utils.ibclient;

import com.formdev.flatlaf.FlatLightLaf;
import com.ib.client.Contract;

import de.ralteno.twsorderbot.utils.LanguageFile;
import de.ralteno.twsorderbot.utils.TimeUtil;
import de.ralteno.twsorderbot.utils.TradeWindow;

import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.Robot;
import java.io.File;
import java.io.IOException;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

import org.apache.commons.configuration2.PropertiesConfiguration;
import org.apache.commons.configuration2.ex.ConfigurationException;
import org.apache.commons.configuration2.io.FileHandler;

/** Start-up helpers of the program and the check of TWS before a scheduled run. */
public class Helpers {

	private LanguageFile language;

	public final void setLocaleEnglish() {
		Locale.setDefault(Locale.ENGLISH);
	}

	public final void initflatlaf(Logger logger) {
		if (!FlatLightLaf.setup()) logger.warning("FlatLaf look and feel not set");
	}

	public final void setLanguagFile(LanguageFile language) {
		this.language = language;
	}

	/** Keeps the machine awake: every minute the mouse is moved by one pixel and back. */
	public final void preventSleep() {
		// A daemon timer thread that first fires after one minute and then every minute; a failed
		// move, as on a headless machine, is logged at fine level and the timer goes on.
		new Timer("preventSleep", true).schedule(new TimerTask() {
			@Override
			public void run() {
				try {
					Point p = MouseInfo.getPointerInfo().getLocation();
					Robot robot = new Robot();
					robot.mouseMove(p.x + 1, p.y);
					robot.mouseMove(p.x, p.y);
				} catch (Exception e) {
					Logger.getGlobal().fine("preventSleep: " + e);
				}
			}
		}, 60000, 60000);
	}

	public final PropertiesConfiguration readConfigFile(String name, Logger logger) {
		PropertiesConfiguration config = new PropertiesConfiguration();
		try {
			new FileHandler(config).load(new File(name));
			return config;
		} catch (ConfigurationException e) {
			logger.severe(e.getMessage());
			// The error is logged and then rethrown, so a missing or unreadable file stops the
			// caller.
			throw new RuntimeException(e);
		}
	}

	/** Logs to the file &lt;keyName&gt;.log; the window shows only what printLogAndUI hands it. */
	public final void initLoggerNoTextGUILogging(Logger logger, String keyName) {
		try {
			// true appends to an existing log file instead of replacing it.
			java.util.logging.FileHandler file = new java.util.logging.FileHandler(keyName + ".log", true);
			file.setFormatter(new SimpleFormatter());
			logger.addHandler(file);
			logger.setLevel(Level.ALL);
		} catch (IOException e) {
			logger.warning("no log file: " + e.getMessage());
		}
	}

	/** Before a scheduled run: whether TWS is connected, the symbol's price and the time left. */
	public final void check_tws_and_market_data(Logger logger, long seconds, String symbol,
			PropertiesConfiguration config, TradeWindow window) {
		// Uses the shared connection, which getInstance rebuilds if the configured port has
		// changed.
		EWrapperImpl wrapper = EWrapperImpl.getInstance(config.getInt("client_id"), config.getInt("port"), logger, language);
		if (!wrapper.isConnected()) {
			window.printLogAndUI(language.getText("no_connection_to_tws"));
			return;
		}
		window.printLogAndUI(language.getText("connected"));
		try {
			// A TWS error or the ten-second timeout of the snapshot only prints no_market_data
			// with the reason, and the time left is still shown.
			window.printLogAndUI(symbol + ": " + wrapper.snapshot(index(symbol)).lastPrice);
		} catch (RuntimeException e) {
			window.printLogAndUI(language.getText("no_market_data") + " " + symbol + ": " + e.getMessage());
		}
		window.printLogAndUI(language.getText("time_until_run") + " " + new TimeUtil(language).formatDuration(seconds));
	}

	/**
	 * An index contract on CBOE, also used by TradeBotModules for SPX.
	 */
	static Contract index(String symbol) {
		Contract contract = new Contract();
		contract.symbol(symbol);
		contract.secType("IND");
		contract.exchange("CBOE");
		return contract;
	}
}
