package unnamed;

import android.os.RemoteException;

/** What the client can tell the personalization service. */
public interface IQService {
	void reportEvent(String name, String value) throws RemoteException;

	void reportEventAt(String name, String value, long time) throws RemoteException;
}
