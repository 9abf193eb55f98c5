package mark.eikep;

import android.app.Activity;
import android.content.ContentResolver;
import android.net.Uri;
import android.provider.Settings;

import java.io.DataOutputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Brightness helpers of two kinds: root shell writes to the lcd-backlight sysfs node, and calls to
 * the system settings provider.
 */
public class Utils {

	private final static int DEFAULT_STATUS_BAR_HEIGHT_DP = 25;
	private final static int DEFAULT_NAV_BAR_HEIGHT_DP = 48;
	// One thread runs every backlight write, in the order of the calls.
	final static ExecutorService BACKLIGHT_WRITER = Executors.newSingleThreadExecutor();

	/**
	 * Forces the backlight to 1 through su on BACKLIGHT_WRITER, so the caller never blocks on the root
	 * prompt. Any failure, such as no su or a denial, is ignored.
	 */
	public static void systemDim() {
		BACKLIGHT_WRITER.execute(new Runnable() {
			@Override
			public void run() {
				try {
					Process process = Runtime.getRuntime().exec("su");
					DataOutputStream outputStream = new DataOutputStream(process.getOutputStream());
					String cdCommand = "cd /sys/class/leds/lcd-backlight;";
					// Makes the brightness node writable before the echo.
					String chmodCommand = "chmod 0644 brightness;";
					String echoCommand = "echo \"1\" > brightness;";
					outputStream.writeBytes(cdCommand);
					outputStream.writeBytes(chmodCommand);
					outputStream.writeBytes(echoCommand);
					outputStream.writeBytes("exit\n");
					outputStream.flush();
					process.waitFor();
				} catch (Exception e) {

				}

			}
		});
	}

	/**
	 * Same as systemDim with a chosen level, written raw to sysfs, so the accepted range depends
	 * on the driver. It returns before the write, and back-to-back calls write in the order made.
	 */
	public static void setScreenBrightness(final int brightness) {
		BACKLIGHT_WRITER.execute(new Runnable() {
			@Override
			public void run() {
				try {
					Process process = Runtime.getRuntime().exec("su");
					DataOutputStream outputStream = new DataOutputStream(process.getOutputStream());
					String cdCommand = "cd /sys/class/leds/lcd-backlight;";
					String chmodCommand = "chmod 0644 brightness;";
					String echoCommand = "echo \"" + brightness + "\" > brightness;";
					outputStream.writeBytes(cdCommand);
					outputStream.writeBytes(chmodCommand);
					outputStream.writeBytes(echoCommand);
					outputStream.writeBytes("exit\n");
					outputStream.flush();
					process.waitFor();
				} catch (Exception e) {
				}
			}
		});
	}

	/**
	 * Returns 0 when the setting cannot be read.
	 */
	public static int getScreenBrightness(Activity activity) {
		int nowBrightnessValue = 0;
		ContentResolver resolver = activity.getContentResolver();
		try {
			nowBrightnessValue = Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return nowBrightnessValue;
	}

	public static void setScreenBrightness(Activity activity, int brightness) {
		Uri uri = Settings.System.getUriFor(Settings.System.SCREEN_BRIGHTNESS);
		ContentResolver resolver = activity.getContentResolver();
		Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS, brightness);
		// Notifying the URI lets observers of the brightness setting see the new value.
		resolver.notifyChange(uri, null);
	}

	/**
	 * Returns false when the mode cannot be read.
	 */
	public static boolean isAutoBrightness(Activity activity) {
		boolean automaticBrightness = false;
		ContentResolver resolver = activity.getContentResolver();
		try {
			automaticBrightness = Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS_MODE) == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return automaticBrightness;
	}

	/**
	 * Changing system settings needs permission to write them.
	 */
	public static void closeAutoBrightness(Activity activity) {
		ContentResolver resolver = activity.getContentResolver();
		Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
	}

	public static void openAutoBrightness(Activity activity) {
		ContentResolver resolver = activity.getContentResolver();
		Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
	}

}
