/*
 * Handler that keeps no reference to the service it is given and passes every message to Handler's
 * default handling, which does nothing.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;

import com.ixberia.qservicelib.PersonalizationService;

public final class ServiceMessageHandler extends Handler
{
    public ServiceMessageHandler(PersonalizationService service)
    {
    }

    @Override
    public final void handleMessage(Message message)
    {
        super.handleMessage(message);
    }
}
