package unnamed;

import android.os.Binder;

/** Binder side of IQService: the service returns one from onBind (used within the process). */
public abstract class QServiceStub extends Binder implements IQService {
}
