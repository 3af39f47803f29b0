package de.ralteno.twsorderbot.utils;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

/** The user texts of one language, from the UTF-8 resource /language_&lt;language&gt;.properties. */
public final class LanguageFile {

	private final Properties texts = new Properties();

	public LanguageFile(String language) {
		try (Reader reader = new InputStreamReader(
				getClass().getResourceAsStream("/language_" + language + ".properties"), StandardCharsets.UTF_8)) {
			texts.load(reader);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** A missing key gives the key itself. */
	public final String getText(String key) {
		return texts.getProperty(key, key);
	}
}
