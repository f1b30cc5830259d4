package unnamed;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/** Hands the bound service to the client, and drops it when the service goes away. */
public final class QServiceConnection implements ServiceConnection {
	private final IxberiaServiceClient client;

	public QServiceConnection(IxberiaServiceClient client) {
		this.client = client;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder binder) {
		client.service = (IQService) binder;
		client.bound = true;
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		client.service = null;
		client.bound = false;
	}
}
