package com.seltezo.jingubang.p360;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the game activity as a phone launches it, with Robolectric as the host and the log on
 * standard output. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
	@Test
	public void start() {
		ShadowLog.stream = System.out;
		Robolectric.buildActivity(xiyoujilua.class).setup();
	}
}
