/*
 * Runs on the main thread after ProtectedLibraryLoader. On a clean device it clears the pending
 * flag, calls startMain, and replays create, start and resume on an activity that deferred them.
 * On a compromised device it has the current activity handle that.
 */
package com.solvavo.android;

final class RootCheckTask implements Runnable
{
    private ProtectedLibraryLoader rootLoader;
    RootCheckTask(ProtectedLibraryLoader rootLoader)
    {
        this.rootLoader = rootLoader;
    }

    @Override
    public final void run()
    {
        if (!KonyApplication.isDeviceCompromised()) {
            KonyApplication.isRootDetectionPending = false;
            rootLoader.startup.startMain();
            if (KonyMain.getActivityContext() != null) {
                KonyMain actContext = KonyMain.getActivityContext();
                // pendingLifecycle marks an activity that held back its lifecycle during
                // detection. The three steps are replayed in create, start, resume order.
                if (actContext.pendingLifecycle) {
                    actContext.continueCreate();
                    actContext.continueStart();
                    actContext.continueResume();
                }
            }
        }
        // This check is separate from the one above. A compromised device is handled only when an
        // activity exists; otherwise nothing happens and isRootDetectionPending stays true.
        if (KonyApplication.isDeviceCompromised() && KonyMain.getActivityContext() != null) {
            KonyMain.getActivityContext().handleCompromisedDevice(KonyMain.getActivityContext());
        }

    }
}
