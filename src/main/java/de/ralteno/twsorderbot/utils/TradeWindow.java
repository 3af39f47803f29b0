/*
 * Builds the bot's one window in two stages: first a form with a labelled text field for each
 * configuration key and a start button, then, after showMainView, the status panel above a
 * read-only log. The start button only counts down the latch that the caller waits on, and the
 * edited values reach the file only through a separate call to applySettings. printLogAndUI sends
 * each line both to the logger and to the log area.
 */
package de.ralteno.twsorderbot.utils;

import de.ralteno.twsorderbot.utils.ibclient.Helpers;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.io.File;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.logging.Logger;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.apache.commons.configuration2.PropertiesConfiguration;
import org.apache.commons.configuration2.ex.ConfigurationException;
import org.apache.commons.configuration2.io.FileHandler;

/** First the settings and a start button that counts the latch down; then the status above the log. */
public class TradeWindow extends BotFrame {

	/**
	 * Public so that callers and tests can read or clear the log text directly.
	 */
	public JTextArea textArea = new JTextArea(20, 80);
	private final Logger logger;
	private final PropertiesConfiguration config;
	private final String configFile;
	/**
	 * Keyed by configuration key, so applySettings writes each field back to the key it was built
	 * from.
	 */
	private final Map<String, JTextField> fields = new LinkedHashMap<>();

	public TradeWindow(String title, Logger logger, PropertiesConfiguration config, Helpers helpers,
			CountDownLatch latch, String configFile, String iconPath, LanguageFile language) {
		super();
		setTitle(title);
		this.logger = logger;
		this.config = config;
		this.configFile = configFile;
		status = new TradeStatus(language);
		setIconImage(new ImageIcon(getClass().getResource(iconPath)).getImage());
		// Two columns, so for the k-th key the label is component 2k and its field is component
		// 2k+1.
		JPanel form = new JPanel(new GridLayout(0, 2, 5, 5));
		config.getKeys().forEachRemaining(key -> {
			JTextField field = new JTextField(config.getString(key), 30);
			fields.put(key, field);
			form.add(new JLabel(key));
			form.add(field);
		});
		JButton start = new JButton(language.getText("start"));
		start.addActionListener(e -> latch.countDown());
		JPanel settings = new JPanel(new BorderLayout(5, 5));
		settings.add(form, BorderLayout.CENTER);
		settings.add(start, BorderLayout.SOUTH);
		setContentPane(settings);
		// Closing the window ends the whole program.
		setDefaultCloseOperation(EXIT_ON_CLOSE);
		pack();
		setLocationRelativeTo(null);
		setVisible(true);
	}

	/** The fields' values into the configuration, which is then saved to the settings file. */
	public final void applySettings() {
		fields.forEach((key, field) -> config.setProperty(key, field.getText()));
		try {
			new FileHandler(config).save(new File(configFile));
		} catch (ConfigurationException e) {
			throw new RuntimeException(e);
		}
	}

	public final void showMainView() {
		textArea.setEditable(false);
		JPanel main = new JPanel(new BorderLayout());
		main.add(status, BorderLayout.NORTH);
		main.add(new JScrollPane(textArea), BorderLayout.CENTER);
		setContentPane(main);
		pack();
	}

	public final void printLogAndUI(String text) {
		logger.info(text);
		// The time stamp uses the machine's default time zone, not New York time.
		textArea.append(LocalTime.now().format(DateTimeFormatter.ofPattern("HH:mm:ss")) + " " + text + "\n");
	}
}
