/*
 * Screen dimming control screen. Settings come from PreferenceManager, the backlight and the
 * brightness mode are driven through Utils, and MainService draws the translucent overlay. Apply
 * saves the checkbox, posts a sticky notice and closes. Remove restores the saved brightness and
 * auto mode, cancels the notice and stops the service.
 */
package mark.eikep;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.SeekBar;

public class MainActivity extends Activity {
	/**
	 * The same id is used to post the notice and to cancel it, so remove clears the one that apply
	 * posted.
	 */
	private static final int NOTICE_ID = 1;

	private Context mContext;
	private Activity mActivity;
	private NotificationManager notificationManager;
	private CheckBox mSystemCheck;
	private SeekBar mAlphaSeekBar;
	private PreferenceManager mPrefs;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		mActivity = this;
		setContentView(R.layout.main);
		mPrefs = PreferenceManager.getInstance(mContext);

		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		mSystemCheck = findViewById(R.id.systemEnable);
		mSystemCheck.setChecked(mPrefs.getSystemDimEnabled());
		// With dimming already on, the saved brightness and auto mode are left as they are,
		// keeping the values captured on the last launch with the box unchecked, which remove
		// later restores.
		if (mSystemCheck.isChecked()) {
			// close auto brightness
			Utils.closeAutoBrightness(mActivity);
			// dim the screen
			Utils.setScreenBrightness(1);
		} else {
			// save the current brightness and auto brightness
			mPrefs.setBrightness(Utils.getScreenBrightness(mActivity));
			mPrefs.setAutoBrightnessEnabled(Utils.isAutoBrightness(mActivity));

			// The level read from Settings is written back to the backlight, which undoes an
			// earlier raw write of 1.
			Utils.setScreenBrightness(mPrefs.getBrightness());
		}
		mSystemCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					Utils.closeAutoBrightness(mActivity);
					Utils.setScreenBrightness(1);
				} else {
					// Unchecking restores the mode and level captured in onCreate.
					if (mPrefs.getAutoBrightnessEnabled()) {
						Utils.openAutoBrightness(mActivity);
					} else {
						Utils.closeAutoBrightness(mActivity);
					}
					Utils.setScreenBrightness(mPrefs.getBrightness());
				}
			}
		});
		mAlphaSeekBar = findViewById(R.id.alphaControl);
		mAlphaSeekBar.setProgress(mPrefs.getAlpha());
		mAlphaSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Every change, including ones not made by the user, starts MainService again. A
				// running service then only reruns onStartCommand, which recolors the overlay, or
				// removes it at alpha 0.
				mPrefs.setAlpha(mAlphaSeekBar.getProgress());
				Intent intent = new Intent(mContext, MainService.class);
				startService(intent);
			}
		});
	}

	public void enterNight() {
		if (mPrefs.getSystemDimEnabled()) {
			Utils.systemDim();
		}
		updateColor();
		showNotification();
		finish();
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.apply:
			// The checkbox is stored only here. Toggling it without apply changes the live
			// backlight but not the choice read on the next launch.
			mPrefs.setSystemDimEnabled(mSystemCheck.isChecked());
			enterNight();
			break;
		case R.id.remove: {
			if (mPrefs.getAutoBrightnessEnabled()) {
				Utils.openAutoBrightness(mActivity);
			} else {
				Utils.closeAutoBrightness(mActivity);
			}
			Utils.setScreenBrightness(mPrefs.getBrightness());

			notificationManager.cancel(NOTICE_ID);
			Intent intent = new Intent(mContext, MainService.class);
			stopService(intent);
			finish();
		}
			break;
		default:
			break;
		}
	}

	private void updateColor() {
		Intent intent = new Intent(mContext, MainService.class);
		startService(intent);
	}

	private void showNotification() {
		Notification notification = new Notification(R.drawable.ic_notice, mContext.getResources().getString(R.string.app_name), System.currentTimeMillis());
		Intent intent = new Intent(mContext, MainActivity.class);
		PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 0, intent, 1);
		notification.setLatestEventInfo(mContext, mContext.getResources().getString(R.string.app_name), mContext.getResources().getString(R.string.notice),
				pendingIntent);
		// FLAG_NO_CLEAR keeps the notice until remove cancels it, and tapping it reopens this
		// activity.
		notification.flags |= Notification.FLAG_NO_CLEAR;
		notificationManager.notify(NOTICE_ID, notification);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
