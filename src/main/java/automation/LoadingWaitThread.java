package automation;

import android.util.Log;

import com.solvavo.android.KonyApplication;

/**
 * The thread that checks if progress is happening or not.
 */
final class LoadingWaitThread extends Thread {

    /**
     * The flag that is used internally to make the decision.
     */
    private Boolean[] resultFlag;

    /**
     * Constructor for the class.
     * @param resultFlag The flag that is used internally to make the decision.
     */
    LoadingWaitThread(Boolean[] resultFlag) {
        this.resultFlag = resultFlag;
    }

    @Override
    public void run() {
        try {
            // Starts false, so a timeout while progress still shows reports loading.
            resultFlag[0] = false;
            // Polls every 500 ms until no progress shows; an interrupt during the sleep ends the
            // loop through the catch.
            while (!isInterrupted()) {
                if (AutomationWaits.isProgressShowing()) {
                    Thread.sleep(500);
                } else {
                    resultFlag[0] = true;
                    break;
                }
            }
        } catch (InterruptedException e) {
            KonyApplication.getLogger().log(2, "AutomationThread", Log.getStackTraceString(e));
        }
    }
}
