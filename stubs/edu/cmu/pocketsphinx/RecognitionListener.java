/*
 * Stand-in for pocketsphinx's listener type: results carry the hypothesis under the key "hyp".
 */
package edu.cmu.pocketsphinx;

import android.os.Bundle;

public interface RecognitionListener {
	void onPartialResults(Bundle b);

	void onResults(Bundle b);

	void onError(int err);
}
