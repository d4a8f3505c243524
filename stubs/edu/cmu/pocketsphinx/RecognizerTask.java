/*
 * Stand-in for pocketsphinx's recognizer task: there is no microphone or decoder here. What it
 * hears is the text of the file speech.txt in the model path; the words of that text that the
 * dictionary holds make the hypothesis, sent as a partial result when listening starts and as the
 * final result on stop. A file that can't be read gives onError.
 */
package edu.cmu.pocketsphinx;

import android.os.Bundle;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashSet;
import java.util.Set;

public class RecognizerTask implements Runnable {
	private final String mPath;
	private final String mDic;
	private RecognitionListener mListener = null;
	private boolean mStarted = false;
	private boolean mStopped = false;

	public RecognizerTask(String path, String dic, String lm) {
		mPath = path;
		mDic = dic;
	}

	public void setRecognitionListener(RecognitionListener listener) {
		mListener = listener;
	}

	public synchronized void start() {
		mStarted = true;
		notifyAll();
	}

	public synchronized void stop() {
		mStopped = true;
		notifyAll();
	}

	@Override
	public void run() {
		try {
			waitUntil(true);
			String hyp;
			try {
				hyp = hear();
			} catch (IOException e) {
				mListener.onError(-1);
				return;
			}
			mListener.onPartialResults(result(hyp));
			waitUntil(false);
			mListener.onResults(result(hyp));
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	private synchronized void waitUntil(boolean started) throws InterruptedException {
		while (started ? !mStarted : !mStopped) {
			wait();
		}
	}

	private String hear() throws IOException {
		Set<String> words = new HashSet<String>();
		for (String line : Files.readAllLines(Paths.get(mPath + mDic), StandardCharsets.UTF_8)) {
			String[] parts = line.trim().split("\\s+");
			if (!parts[0].isEmpty()) {
				words.add(parts[0]);
			}
		}
		StringBuilder hyp = new StringBuilder();
		String speech = new String(Files.readAllBytes(Paths.get(mPath, "speech.txt")), StandardCharsets.UTF_8);
		for (String word : speech.trim().split("\\s+")) {
			if (words.contains(word)) {
				hyp.append(hyp.length() == 0 ? "" : " ").append(word);
			}
		}
		return hyp.toString();
	}

	private static Bundle result(String hyp) {
		Bundle b = new Bundle();
		b.putString("hyp", hyp);
		return b;
	}
}
