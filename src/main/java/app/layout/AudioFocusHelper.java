/*
 * Requests and abandons Android audio focus through one AudioManager kept in a static field, and
 * logs whether each request was granted. An instance must be constructed before requestFocus is
 * called, because the constructor is the only place the manager is set.
 */
package app.layout;

import android.content.Context;
import android.media.AudioManager;

import com.solvavo.android.KonyApplication;

public final class AudioFocusHelper {

	private static AudioManager audioManager;

	public AudioFocusHelper(Context context) {
		audioManager = (AudioManager) context
				.getSystemService(Context.AUDIO_SERVICE);
	}

	/**
	 * streamType and focusGain are ignored; the request is always for music stream, full gain.
	 */
	public static boolean requestFocus(
			AudioManager.OnAudioFocusChangeListener afChangeListener,
			int streamType, int focusGain) {
		int result = audioManager.requestAudioFocus(afChangeListener,
				AudioManager.STREAM_MUSIC,
				AudioManager.AUDIOFOCUS_GAIN);
		// Returns true only for AUDIOFOCUS_REQUEST_GRANTED; any other result gives false.
		if (result == android.media.AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
			KonyApplication.getLogger().log(0, "AudioFocus",
					"AudioFocus Audio focus received");
			return true;
		} else {
			KonyApplication.getLogger().log(0, "AudioFocus",
					"AudioFocus Audio focus not received");
			return false;
		}

	}

	public static void abandonFocus(
			AudioManager.OnAudioFocusChangeListener afChangeListener) {
		// Does nothing when no instance has been created yet.
		if (audioManager != null) {
			audioManager.abandonAudioFocus(afChangeListener);
		}
	}
}
