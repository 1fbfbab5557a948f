/*
 * Runs on the UI thread to show the two-page consent dialog with the task's npa flag.
 */
package evnelia;

class ConsentRunnable implements Runnable {
    final DelayedConsentTask delayedTask;

    ConsentRunnable(DelayedConsentTask task) {

        delayedTask = task;
    }

    @Override
    public void run() {
        delayedTask.evneLia.displayNotreConsent(delayedTask.forceNpa);
    }
}
