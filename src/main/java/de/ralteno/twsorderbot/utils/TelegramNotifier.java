package de.ralteno.twsorderbot.utils;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.logging.Logger;

/**
 * Sends messages through the Telegram Bot API, whose base address (token included) is the system
 * property telegram_url. A failure is logged, never thrown.
 */
public class TelegramNotifier {

	public final void sendMessage(String chatId, String text, Logger logger) {
		try (InputStream answer = new URL(System.getProperty("telegram_url") + "/sendMessage?chat_id="
				+ URLEncoder.encode(chatId, StandardCharsets.UTF_8) + "&text="
				+ URLEncoder.encode(text, StandardCharsets.UTF_8)).openStream()) {
			logger.fine("Telegram: " + new String(answer.readAllBytes(), StandardCharsets.UTF_8));
		} catch (Exception e) {
			logger.warning("Telegram message not sent: " + e);
		}
	}
}
