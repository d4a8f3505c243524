/*
 * Tests the static voice-recognition calls of xiyoujilua. initVR extracts the model files into the
 * app's files directory, and startVR and stopVR drive a recognizer thread. Results reach the
 * engine as onVoiceRecognitionEvent log lines. The recognizer hears the text of speech.txt and
 * keeps only the words its dictionary holds.
 */
package com.seltezo.jingubang.p360;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class VoiceTest {
	private File files;

	@Before
	public void setUp() {
		files = Robolectric.buildActivity(xiyoujilua.class).setup().get().getFilesDir();
	}

	private List<String> engineEvents() throws InterruptedException {
		// Waits up to five seconds for the recognizer thread, then idles the main looper so
		// callbacks posted there run before the log is read.
		xiyoujilua.rec_thread.join(5000);
		shadowOf(Looper.getMainLooper()).idle();
		List<String> events = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("engine")) {
			if (item.msg.startsWith("onVoiceRecognitionEvent")) {
				events.add(item.msg);
			}
		}
		return events;
	}

	@Test
	public void initExtractsTheModelOnce() throws Exception {
		assertTrue(xiyoujilua.initVR("model/test.dic", "model/test.lm"));
		String[] model = {"tdt_sc_8k/feat.params", "tdt_sc_8k/mdef", "tdt_sc_8k/means", "tdt_sc_8k/noisedict",
				"tdt_sc_8k/sendump", "tdt_sc_8k/transition_matrices", "tdt_sc_8k/variances", "test.dic", "test.lm"};
		for (String name : model) {
			assertTrue(name, new File(files, "model/" + name).length() > 0);
		}

		File dic = new File(files, "model/test.dic");
		// Overwriting test.dic and calling initVR again checks that files already present are not
		// extracted a second time.
		Files.write(dic.toPath(), "kept\n".getBytes(StandardCharsets.UTF_8));
		assertTrue(xiyoujilua.initVR("model/test.dic", "model/test.lm"));
		assertEquals("kept\n", new String(Files.readAllBytes(dic.toPath()), StandardCharsets.UTF_8));
	}

	@Test
	public void heardCommandsReachTheEngine() throws Exception {
		// stopVR before any start must send nothing to the engine.
		xiyoujilua.stopVR();
		assertFalse(ShadowLog.getLogsForTag("engine").toString().contains("onVoiceRecognitionEvent"));

		xiyoujilua.initVR("model/test.dic", "model/test.lm");
		// Only 攻击 and 跳 appear in the expected events, the words test.dic holds; the same
		// hypothesis arrives twice, as the partial result on start and the final result on stop,
		// both with code 0.
		Files.write(new File(files, "speech.txt").toPath(), "攻击 你好 跳\n".getBytes(StandardCharsets.UTF_8));
		xiyoujilua.startVR();
		xiyoujilua.stopVR();
		assertEquals(Arrays.asList("onVoiceRecognitionEvent(0, 攻击 跳)", "onVoiceRecognitionEvent(0, 攻击 跳)"), engineEvents());
	}

	@Test
	public void anUnreadableDictionaryIsAnError() throws Exception {
		// A dictionary that can't be read gives a single event with code 1 and empty text.
		xiyoujilua.initVR("model/missing.dic", "model/test.lm");
		xiyoujilua.startVR();
		assertEquals(Arrays.asList("onVoiceRecognitionEvent(1, )"), engineEvents());
	}
}
