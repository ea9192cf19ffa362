/*
 * Vibrates the device for the given number of milliseconds through the system vibrator service,
 * and does nothing if that service is missing.
 */
package framework.utilBase;

import android.content.Context;
import android.os.Vibrator;

public class SimpleVibratorHandler {
	public static void Vibrate(Context context, long milliseconds) {
		Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		if (vibrator != null) {
			vibrator.vibrate(milliseconds);
		}
	}
}
