/*
 * Fetches the notification setting for one query through the service's static helpers and stores
 * it on the service. Any exception leads to a random wait and another attempt, until a fetch
 * succeeds or an interrupt during the wait ends the thread without storing anything.
 */
package unnamed;

import com.ixberia.qservicelib.PersonalizationService;

public final class FetchRetryThread extends Thread {
    public FetchRetryThread(PersonalizationService service, String query) {
        this.service = service;
        this.query = query;
    }

    @Override
    public final void run() {
        while(true) {
            try {
                PersonalizationService.setNotificationSetting(service, PersonalizationService.fetchNotificationSetting(service, query));
                break;
            } catch(Exception e) {
                try {
                    // Retry after 20 to 40 minutes.
                    sleep(1200000L + PersonalizationService.getRandom(service).nextInt(1200000));
                } catch(InterruptedException interrupted) {
                    return;
                }
            }
        }
    }

    private PersonalizationService service;

    private String query;
}
