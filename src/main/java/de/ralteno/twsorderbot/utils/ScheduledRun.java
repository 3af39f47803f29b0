package de.ralteno.twsorderbot.utils;

import java.time.Duration;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.logging.Logger;

/** One planned run: its name and the delay from the moment the schedule was built. */
public class ScheduledRun {

	private int id;
	private String name;
	private Duration delay;

	public final void setId(int id) {
		this.id = id;
	}

	public final void setName(String name) {
		this.name = name;
	}

	public final void setDelay(Duration delay) {
		this.delay = delay;
	}

	public final String getName() {
		return name;
	}

	public final long getDelaySeconds() {
		return delay.getSeconds();
	}

	/** The run with the smallest delay that is not negative, null if none. */
	public static ScheduledRun findNext(Logger logger, ArrayList<ScheduledRun> runs) {
		ScheduledRun next = runs.stream().filter(r -> !r.delay.isNegative())
				.min(Comparator.comparing(r -> r.delay)).orElse(null);
		logger.fine("next run: " + next);
		return next;
	}

	/** The run that falls on today's New York date, passed or not; null if none, as on weekends. */
	public static ScheduledRun findToday(Logger logger, ArrayList<ScheduledRun> runs) {
		ZonedDateTime now = TimeUtil.now();
		ScheduledRun today = runs.stream().filter(r -> now.plus(r.delay).toLocalDate().equals(now.toLocalDate()))
				.findFirst().orElse(null);
		logger.fine("run today: " + today);
		return today;
	}

	@Override
	public String toString() {
		return "ScheduledRun{id=" + id + ", name='" + name + "', delay=" + delay + '}';
	}
}
