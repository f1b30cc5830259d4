package unnamed;

import com.ixberia.qservicelib.PersonalizationService;

/**
 * Listener that ignores every event it receives.
 */
public final class NoOpServiceListener extends QServiceStub {
    public NoOpServiceListener(PersonalizationService service)
    {
    }

    @Override
    public final void reportEvent(String s, String s1)
    {
    }

    @Override
    public final void reportEventAt(String s, String s1, long l)
    {
    }
}
