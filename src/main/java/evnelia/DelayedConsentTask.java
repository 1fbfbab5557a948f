/*
 * Fires on a Timer thread and posts a ConsentRunnable to the activity's UI thread to show consent.
 */
package evnelia;

import java.util.TimerTask;

class DelayedConsentTask extends TimerTask {
    final boolean forceNpa;
    final EvneLia evneLia;

    DelayedConsentTask(EvneLia evneLia, boolean npa) {

        this.evneLia = evneLia;
        forceNpa = npa;
    }

    @Override
    public void run() {
        evneLia.activity.runOnUiThread(new ConsentRunnable(this));
    }

}
