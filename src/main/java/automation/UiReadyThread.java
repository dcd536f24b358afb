package automation;

/**
 * Waits for the first widget, then notifies the waiting caller.
 */
final class UiReadyThread extends Thread {
    @Override
    public final void run() {
        // The notify is reached only once at least one widget exists.
        synchronized (AutomationWaits.lock) {
            AutomationWaits.waitForWidgets();
            AutomationWaits.lock.notify();
        }
    }
}
