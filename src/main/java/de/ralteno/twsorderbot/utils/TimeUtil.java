package de.ralteno.twsorderbot.utils;

import java.time.ZoneId;
import java.time.ZonedDateTime;

/** Times of the US market, which runs on New York time. */
public class TimeUtil {

	private final LanguageFile language;

	public TimeUtil(LanguageFile language) {
		this.language = language;
	}

	public static ZonedDateTime now() {
		return ZonedDateTime.now(ZoneId.of("America/New_York"));
	}

	/** Whole days, hours and minutes, e.g. "1 Tag 4 Std 15 Min". */
	public final String formatDuration(long seconds) {
		long days = seconds / 86400;
		return days + " " + language.getText(days == 1 ? "day" : "days") + " " + seconds % 86400 / 3600 + " "
				+ language.getText("hours") + " " + seconds % 3600 / 60 + " " + language.getText("minutes");
	}
}
