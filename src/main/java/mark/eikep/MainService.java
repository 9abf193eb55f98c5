/*
 * Keeps a full-screen, non-focusable system overlay whose background is black with the stored
 * alpha. onCreate builds and attaches the view and registers ScreenReceiver. Each start request
 * recolors the view and detaches it at alpha 0 or reattaches it otherwise, and onDestroy detaches
 * it and unregisters the receiver.
 */
package mark.eikep;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.os.IBinder;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.FrameLayout;

public class MainService extends Service {

	private Context mContext;
	private ScreenReceiver mReceiver;
	private FrameLayout mView;
	private LayoutParams wmParams;
	private PreferenceManager mPrefs;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mContext = this;

		mPrefs = PreferenceManager.getInstance(mContext);

		mView = new FrameLayout(mContext);
		mView.setBackgroundColor(getColor());
		wmParams = new WindowManager.LayoutParams();
		wmParams.type = LayoutParams.TYPE_SYSTEM_OVERLAY;
		wmParams.flags = LayoutParams.FLAG_NOT_FOCUSABLE
				| LayoutParams.FLAG_NOT_TOUCH_MODAL | LayoutParams.FLAG_LAYOUT_IN_SCREEN
				| LayoutParams.FLAG_FULLSCREEN;
		wmParams.width = LayoutParams.MATCH_PARENT;
		wmParams.height = LayoutParams.MATCH_PARENT;
		// TRANSLUCENT lets the alpha in the background color show the screen beneath.
		wmParams.format = PixelFormat.TRANSLUCENT;
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		wm.addView(mView, wmParams);

		mReceiver = new ScreenReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Intent.ACTION_SCREEN_ON);
		intentFilter.addAction(Intent.ACTION_USER_PRESENT);
		registerReceiver(mReceiver, intentFilter);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mView != null && mView.isShown()) {
			WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
			wm.removeView(mView);
		}
		unregisterReceiver(mReceiver);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		mView.setBackgroundColor(getColor());

		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

		// isShown serves as the attached test. Alpha 0 drops the view, a nonzero alpha re-adds a
		// removed one, and any other case only recolors.
		if (mPrefs.getAlpha() == 0 && mView != null && mView.isShown()) {
			wm.removeView(mView);
		} else if (mPrefs.getAlpha() != 0 && (mView == null || !mView.isShown())) {
			wm.addView(mView, wmParams);
		}
		return super.onStartCommand(intent, flags, startId);
	}

	private int getColor() {
		// Places alpha as the top byte of an ARGB value. The default 0x33 gives "33000000", which
		// parses to 0x33000000, black at 51 of 255 opacity. Parsing as a long avoids overflow for
		// alpha 0x80 and above, and the cast keeps the low 32 bits.
		return (int) Long.parseLong(String.format("%02x%02x%02x%02x", mPrefs.getAlpha(), 0, 0, 0), 16);
	}
}
