package mark.eikep;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered by MainService for screen on and unlock. The system puts its own brightness back on
 * the backlight then, so system dim is forced again when it is the saved choice.
 */
public class ScreenReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (PreferenceManager.getInstance(context).getSystemDimEnabled()) {
			Utils.systemDim();
		}
	}
}
