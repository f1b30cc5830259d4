/*
 * Reacts to screen broadcasts for one service. Screen off passes false and screen on passes true
 * to the service's user-presence dispatch, and user unlock calls onUserUnlocked. Other actions are
 * ignored. The receiver does not register itself and only handles the intents delivered to it.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ixberia.qservicelib.PersonalizationService;

public final class ScreenStateReceiver extends BroadcastReceiver {
    public ScreenStateReceiver(PersonalizationService service) {
        this.service = service;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        if(intent.getAction().equals(Intent.ACTION_SCREEN_OFF))
            PersonalizationService.dispatchUserPresence(service, false);
        else
        if(intent.getAction().equals(Intent.ACTION_SCREEN_ON))
            PersonalizationService.dispatchUserPresence(service, true);
        else
        if(intent.getAction().equals(Intent.ACTION_USER_PRESENT))
            service.onUserUnlocked();
    }

    private PersonalizationService service;
}
