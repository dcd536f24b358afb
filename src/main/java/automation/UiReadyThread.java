package automation;

/**
 * Waits for the first widget, then notifies the waiting caller.
 */
final class UiReadyThread extends Thread {
    @Override
    public final void run() {
        // The notify is reached only once at least one widget exists. The lock is taken only to
        // notify, so the caller's timed wait can end while this thread still polls.
        AutomationWaits.waitForWidgets();
        synchronized (AutomationWaits.lock) {
            AutomationWaits.lock.notify();
        }
    }
}
