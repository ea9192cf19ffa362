/*
 * Receives broadcasts and shows a short "network disconnected" toast only when the connectivity
 * service reports no active network; every other state is ignored.
 */
package framework.networkBase;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

public class NetworkStatusMonitor extends BroadcastReceiver{

	@Override
	public void onReceive(Context arg0, Intent arg1) {
		
		ConnectivityManager  nManager =(ConnectivityManager)arg0.getSystemService(Context.CONNECTIVITY_SERVICE);
		
		NetworkInfo info = nManager.getActiveNetworkInfo();
		if (info == null) {
			Toast.makeText(arg0, "网络已经断开", Toast.LENGTH_SHORT).show();
		}
	}

}
