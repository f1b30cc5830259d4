/*
 * Service binder stub whose event reports do nothing. The service passed to it is not kept, so
 * every event sent through this stub is dropped.
 */
package unnamed;

import com.ixberia.qservicelib.PersonalizationService;

public final class NoOpServiceListener extends QServiceStub {
    public NoOpServiceListener(PersonalizationService service)
    {
    }

    @Override
    public final void reportEvent(String name, String value)
    {
    }

    @Override
    public final void reportEventAt(String name, String value, long time)
    {
    }
}
