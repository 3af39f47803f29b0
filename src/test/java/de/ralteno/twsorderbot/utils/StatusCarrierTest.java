/*
 * Sets one TradeStatus on two carrier classes through StatusBase's setStatus and checks that each
 * getStatus returns that same object.
 */
package de.ralteno.twsorderbot.utils;

import static org.junit.jupiter.api.Assertions.assertSame;

import org.junit.jupiter.api.Test;

class StatusCarrierTest {

	@Test
	void carriersReturnTheStatusSetThroughTheBase() {
		TradeStatus status = new TradeStatus(new LanguageFile("de"));
		StatusCarrierA a = new StatusCarrierA();
		StatusCarrierB b = new StatusCarrierB();
		a.setStatus(status);
		b.setStatus(status);
		assertSame(status, a.getStatus());
		assertSame(status, b.getStatus());
	}
}
