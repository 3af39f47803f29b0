/*
 * Checks findNext and findToday on runs built from delays relative to the current New York time,
 * and checks formatDuration against the German language file.
 */
package de.ralteno.twsorderbot.utils;

import static org.junit.jupiter.api.Assertions.*;

import java.time.*;
import java.util.ArrayList;
import java.util.logging.Logger;

import org.junit.jupiter.api.Test;

class ScheduledRunTest {

	private static final Logger logger = Logger.getGlobal();

	private static ArrayList<ScheduledRun> schedule(Duration... delays) {
		ArrayList<ScheduledRun> runs = new ArrayList<>();
		for (Duration delay : delays) {
			ScheduledRun run = new ScheduledRun();
			run.setName("in " + delay);
			run.setDelay(delay);
			runs.add(run);
		}
		return runs;
	}

	@Test
	void findNextSkipsPassedRunsAndFindTodayKeepsThem() {
		ZonedDateTime now = TimeUtil.now();
		// Half the negative span back to midnight is a moment earlier today, so this run's delay
		// is negative.
		Duration passedToday = Duration.between(now, now.toLocalDate().atStartOfDay(now.getZone())).dividedBy(2);
		Duration tomorrow = Duration.between(now, now.toLocalDate().plusDays(1).atTime(14, 15).atZone(now.getZone()));
		ArrayList<ScheduledRun> runs = schedule(tomorrow.plusDays(3), passedToday, tomorrow);
		// The runs are tomorrow plus three days, passed and tomorrow. The smallest delay that is
		// not negative is tomorrow's at index 2, while only the passed run lies on today's date.
		assertEquals(runs.get(2), ScheduledRun.findNext(logger, runs));
		assertEquals(runs.get(1), ScheduledRun.findToday(logger, runs));
		// a weekend: every run lies on another day
		ArrayList<ScheduledRun> weekend = schedule(tomorrow, tomorrow.plusDays(1));
		assertNull(ScheduledRun.findToday(logger, weekend));
		assertNull(ScheduledRun.findNext(logger, schedule(passedToday)));
		assertNull(ScheduledRun.findNext(logger, schedule()));
	}

	@Test
	void formatDurationInGerman() {
		TimeUtil time = new TimeUtil(new LanguageFile("de"));
		// 102930 seconds are 1 day, 4 hours and 15 minutes; the 30 leftover seconds are dropped.
		assertEquals("1 Tag 4 Std 15 Min", time.formatDuration(86400 + 4 * 3600 + 15 * 60 + 30));
		assertEquals("2 Tage 0 Std 5 Min", time.formatDuration(2 * 86400 + 300));
	}
}
