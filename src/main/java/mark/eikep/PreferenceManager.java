/*
 * Process-wide store for the dimming settings, backed by the private "settings" SharedPreferences
 * file. getInstance builds one instance from the application context, so the activity and the
 * service share it. Getters fall back to defaults and setters write through apply.
 */
package mark.eikep;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceManager {
	private static final String PREFERENCES = "settings";

	private static PreferenceManager mInstance;
	private static SharedPreferences mPrefs;

	public static PreferenceManager getInstance(Context context) {
		// Only the first caller's context is used, and later arguments are ignored.
		if (mInstance == null) {
			mInstance = new PreferenceManager(context);
		}
		return mInstance;
	}

	private PreferenceManager(Context context) {
		mPrefs = context.getApplicationContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}

	public int getAlpha() {
		// The default 0x33 is 51 of 255, about 20% black, and is used by both the seek bar and the
		// overlay when nothing is stored.
		return mPrefs.getInt(Name.ALPHA, 0x33);
	}

	public void setAlpha(int alpha) {
		putInt(Name.ALPHA, alpha);
	}

	public boolean getSystemDimEnabled() {
		return mPrefs.getBoolean(Name.SYSTEM, false);
	}

	public void setSystemDimEnabled(boolean enabled) {
		putBoolean(Name.SYSTEM, enabled);
	}

	public int getBrightness() {
		// The default 0x14 is level 20, the value restored when no brightness has been saved yet.
		return mPrefs.getInt(Name.BRIGHTNESS, 0x14);
	}

	public void setBrightness(int brightness) {
		putInt(Name.BRIGHTNESS, brightness);
	}

	public boolean getAutoBrightnessEnabled() {
		return mPrefs.getBoolean(Name.AUTO_BRIGHTNESS, false);
	}

	public void setAutoBrightnessEnabled(boolean enabled) {
		putBoolean(Name.AUTO_BRIGHTNESS, enabled);
	}

	private void putBoolean(String name, boolean value) {
		// apply commits to disk asynchronously, while the new value is readable at once through
		// this object.
		mPrefs.edit().putBoolean(name, value).apply();
	}

	private void putInt(String name, int value) {
		mPrefs.edit().putInt(name, value).apply();
	}

	private void putString(String name, String value) {
		if (value != null) {
			mPrefs.edit().putString(name, value).apply();
		}
	}

	private static class Name {
		public static final String ALPHA = "alpha";
		public static final String SYSTEM = "system";
		public static final String BRIGHTNESS = "brightness";
		public static final String AUTO_BRIGHTNESS = "auto_brightness";
	}
}
