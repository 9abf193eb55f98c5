/*
 * Drives the app end to end under Robolectric. Each test launches MainActivity through the
 * launcher intent and clicks its views. It then checks the saved preferences, the system
 * brightness settings, the backlight node written through the su stub, started and stopped
 * services, overlay windows and the posted notification. setUp clears the PreferenceManager
 * singleton and sets brightness 120 in automatic mode before each test, so every launch records
 * the same restore point. Services do not run on their own here: startedService pops the intent
 * the activity queued, and each test calls startCommand itself.
 */
package mark.eikep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.SeekBar;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** The jobs of the app, from the launcher's start on, with stubs/su standing for the rooted device. */
@RunWith(RobolectricTestRunner.class)
public class DimmerTest {
	/**
	 * The path is relative to the working directory. setUp deletes the file, so a missing file
	 * later means nothing was written since then.
	 */
	private static final File BACKLIGHT = new File("target/sys/class/leds/lcd-backlight/brightness");
	private static final int AUTO = Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC;
	private static final int MANUAL = Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL;

	private final Application app = RuntimeEnvironment.getApplication();
	private final NotificationManager notificationManager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
	/**
	 * This is fetched again in setUp after the singleton is cleared, so it reads this test's
	 * application.
	 */
	private PreferenceManager prefs;

	@Before
	public void setUp() throws Exception {
		// The singleton would keep the preferences of an earlier test's application.
		Field instance = PreferenceManager.class.getDeclaredField("mInstance");
		instance.setAccessible(true);
		instance.set(null, null);
		prefs = PreferenceManager.getInstance(app);
		// Without this, a value written by an earlier test would satisfy or break the checks in
		// this one, for example the null expected before any dim.
		BACKLIGHT.delete();
		// 120 and automatic mode are what launch saves as the restore point, and what later checks
		// expect back as "120" and AUTO.
		Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 120);
		Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, AUTO);
	}

	private MainActivity launch() {
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// This checks that the manifest's launcher entry resolves to MainActivity, not only that
		// the class exists.
		assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
	}

	/** Waits for the root shell writes in flight, then reads the backlight node. */
	private static String backlight() throws Exception {
		// An empty task is submitted and awaited for at most five seconds; get throws if it does
		// not finish in time, and the test fails.
		Utils.BACKLIGHT_WRITER.submit(() -> { }).get(5, TimeUnit.SECONDS);
		// Returns null while no write has created the file; trim drops the trailing newline a
		// shell write leaves.
		return BACKLIGHT.exists() ? new String(Files.readAllBytes(BACKLIGHT.toPath())).trim() : null;
	}

	private int mode() throws Exception {
		return Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE);
	}

	private Intent startedService() {
		// Each call consumes one queued start, so tests call this after every slider change to
		// keep later calls in step; with an empty queue the next line fails on null.
		Intent intent = shadowOf(app).getNextStartedService();
		assertEquals(MainService.class.getName(), intent.getComponent().getClassName());
		return intent;
	}

	private List<View> overlays() {
		ShadowWindowManagerImpl windows = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
		// Only system overlays are counted, so any other window Robolectric tracks is ignored.
		return windows.getViews().stream()
				.filter(view -> ((WindowManager.LayoutParams) view.getLayoutParams()).type == WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY)
				.collect(Collectors.toList());
	}

	private void screenOn(String action) {
		app.sendBroadcast(new Intent(action));
		// Running the main looper delivers the broadcast, so the receiver has acted before the
		// caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void launchShowsSavedChoicesAndKeepsBrightnessAsRestorePoint() throws Exception {
		MainActivity activity = launch();
		SeekBar slider = activity.findViewById(R.id.alphaControl);
		assertEquals(51, slider.getProgress());
		assertEquals(255, slider.getMax());
		assertFalse(((CheckBox) activity.findViewById(R.id.systemEnable)).isChecked());
		assertNotNull(activity.findViewById(R.id.remove));
		assertNotNull(activity.findViewById(R.id.apply));
		assertEquals(120, prefs.getBrightness());
		assertTrue(prefs.getAutoBrightnessEnabled());
		// Launch writes the saved 120 back to the node, which proves it both stored and applied
		// the restore point.
		assertEquals("120", backlight());
	}

	@Test
	public void launchWithSystemDimOnForcesBacklightAndSavesNothing() throws Exception {
		prefs.setSystemDimEnabled(true);
		prefs.setBrightness(90);
		assertTrue(((CheckBox) launch().findViewById(R.id.systemEnable)).isChecked());
		assertEquals(MANUAL, mode());
		assertEquals("1", backlight());
		// With system dim saved, launch keeps the stored 90 and the false auto flag instead of
		// copying the current 120 and automatic mode.
		assertEquals(90, prefs.getBrightness());
		assertFalse(prefs.getAutoBrightnessEnabled());
	}

	@Test
	public void tickingDimsBacklightAndUntickingRestoresSavedBrightness() throws Exception {
		CheckBox check = launch().findViewById(R.id.systemEnable);
		assertEquals("120", backlight());
		check.performClick();
		assertEquals(MANUAL, mode());
		assertEquals("1", backlight());
		check.performClick();
		assertEquals(AUTO, mode());
		assertEquals("120", backlight());
		check.performClick();
		check.performClick();
		assertEquals("120", backlight());
		// Ticking alone only previews; nothing is saved until apply, so the preference stays
		// false.
		assertFalse(prefs.getSystemDimEnabled());
	}

	@Test
	public void sliderSavesAlphaAndRunningOverlayFollowsIt() {
		SeekBar slider = launch().findViewById(R.id.alphaControl);
		slider.setProgress(100);
		assertEquals(100, prefs.getAlpha());
		ServiceController<MainService> service = Robolectric.buildService(MainService.class, startedService()).create().startCommand(0, 1);
		// The alpha goes into the top byte of black: 100 is 0x64, giving 0x64000000; later 30
		// gives 0x1e000000.
		assertEquals(0x64000000, ((ColorDrawable) overlays().get(0).getBackground()).getColor());
		slider.setProgress(0);
		startedService();
		service.startCommand(0, 2);
		// Alpha 0 removes the overlay; the second start with alpha still 0 must not add or fail.
		assertTrue(overlays().isEmpty());
		service.startCommand(0, 3);
		assertTrue(overlays().isEmpty());
		slider.setProgress(30);
		startedService();
		service.startCommand(0, 4);
		// Exactly one overlay after raising alpha again shows no view was left behind or
		// duplicated.
		assertEquals(1, overlays().size());
		assertEquals(0x1e000000, ((ColorDrawable) overlays().get(0).getBackground()).getColor());
	}

	@Test
	public void applySavesChoiceStartsOverlayAndPostsNotification() throws Exception {
		MainActivity activity = launch();
		((CheckBox) activity.findViewById(R.id.systemEnable)).performClick();
		backlight();
		// Draining the tick's write and deleting the node proves that the "1" checked below comes
		// from apply itself.
		BACKLIGHT.delete();
		activity.findViewById(R.id.apply).performClick();
		assertTrue(prefs.getSystemDimEnabled());
		assertEquals("1", backlight());
		startedService();
		Notification notification = shadowOf(notificationManager).getNotification(1);
		assertEquals(R.drawable.ic_notice, notification.icon);
		assertEquals(app.getString(R.string.app_name), notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals(app.getString(R.string.notice), notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// FLAG_NO_CLEAR keeps the notice through clear-all while dimming is active.
		assertTrue((notification.flags & Notification.FLAG_NO_CLEAR) != 0);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void touchingNotificationOpensMainScreen() throws Exception {
		launch().findViewById(R.id.apply).performClick();
		shadowOf(notificationManager).getNotification(1).contentIntent.send();
		Intent opened = shadowOf(app).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
	}

	@Test
	public void removeRestoresSavedBrightnessAndStopsOverlay() throws Exception {
		MainActivity first = launch();
		((CheckBox) first.findViewById(R.id.systemEnable)).performClick();
		first.findViewById(R.id.apply).performClick();
		// The service must run so that destroying it below can remove the overlay and unregister
		// the screen receiver.
		ServiceController<MainService> service = Robolectric.buildService(MainService.class, startedService()).create().startCommand(0, 1);
		MainActivity again = launch();
		assertEquals("1", backlight());
		again.findViewById(R.id.remove).performClick();
		assertEquals(AUTO, mode());
		// The 120 restored here is the restore point saved by the first launch; the second launch
		// did not overwrite it with the dimmed value.
		assertEquals("120", backlight());
		assertNull(shadowOf(notificationManager).getNotification(1));
		assertEquals(MainService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		assertTrue(again.isFinishing());
		service.destroy();
		assertTrue(overlays().isEmpty());
		assertFalse(shadowOf(app).hasReceiverForIntent(new Intent(Intent.ACTION_SCREEN_ON)));
	}

	@Test
	public void screenOnRedimsBacklightOnlyWhenSystemDimIsSaved() throws Exception {
		Robolectric.buildService(MainService.class).create().startCommand(0, 1);
		screenOn(Intent.ACTION_SCREEN_ON);
		// The service is built without an intent. With system dim not saved, the receiver writes
		// nothing, so the node stays absent.
		assertNull(backlight());
		prefs.setSystemDimEnabled(true);
		// The preference is read on each broadcast, so setting it after registration still takes
		// effect, and unlock is handled like screen on.
		screenOn(Intent.ACTION_USER_PRESENT);
		assertEquals("1", backlight());
	}
}
