/*
 * Shows three labelled values side by side in a one-row grid: the TWS connection, the bot's state
 * and the next run, each starting as "-". Each method replaces the value of one panel, with a text
 * from the language file or the caller's own text.
 */
package de.ralteno.twsorderbot.utils;

import java.awt.GridLayout;

import javax.swing.JPanel;

/** The status panel: TWS connection, the bot's state and the next run. */
public class TradeStatus extends JPanel {

	private final LanguageFile language;
	private final InfoPanel connection;
	private final InfoPanel state;
	private final InfoPanel nextRun;

	public TradeStatus(LanguageFile language) {
		super(new GridLayout(1, 3));
		this.language = language;
		connection = new InfoPanel("connection.png", language.getText("connection"), "-");
		state = new InfoPanel("state.png", language.getText("state"), "-");
		nextRun = new InfoPanel("next_run.png", language.getText("next_run"), "-");
		add(connection);
		add(state);
		add(nextRun);
	}

	/**
	 * The state panel holds one value at a time, so showStarted, showReady, showRunning,
	 * showAborted and showScheduled each overwrite whichever came before.
	 */
	public final void showStarted() {
		state.setValue(language.getText("started"));
	}

	public final void showReady() {
		state.setValue(language.getText("ready"));
	}

	public final void showRunning() {
		state.setValue(language.getText("running"));
	}

	public final void showAborted() {
		state.setValue(language.getText("aborted"));
	}

	public final void showScheduled() {
		state.setValue(language.getText("scheduled"));
	}

	public final void showNoRunScheduled() {
		nextRun.setValue(language.getText("no_run_scheduled"));
	}

	/**
	 * Puts back the "-" that the next-run panel starts with.
	 */
	public final void clearRunState() {
		nextRun.setValue("-");
	}

	public final void showConnected() {
		connection.setValue(language.getText("connected"));
	}

	public final void showDisconnected() {
		connection.setValue(language.getText("disconnected"));
	}

	public final void setConnectionText(String text) {
		connection.setValue(text);
	}

	public final void setNextRunText(String text) {
		nextRun.setValue(text);
	}
}
