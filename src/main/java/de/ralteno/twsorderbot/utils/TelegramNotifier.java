/*
 * Sends one text to a Telegram chat as a GET request to sendMessage under the base URL in the
 * system property telegram_url.
 */
package de.ralteno.twsorderbot.utils;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.logging.Logger;

/** Sends through the Telegram Bot API at the property telegram_url; a failure is logged. */
public class TelegramNotifier {

	public final void sendMessage(String chatId, String text, Logger logger) {
		try (InputStream answer = new URL(System.getProperty("telegram_url") + "/sendMessage?chat_id="
				+ URLEncoder.encode(chatId, StandardCharsets.UTF_8) + "&text="
				+ URLEncoder.encode(text, StandardCharsets.UTF_8)).openStream()) {
			logger.fine("Telegram: " + new String(answer.readAllBytes(), StandardCharsets.UTF_8));
		} catch (Exception e) {
			// Every failure, an unset telegram_url included, is only logged and never reaches the
			// caller.
			logger.warning("Telegram message not sent: " + e);
		}
	}
}
