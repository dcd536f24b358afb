/*
 * Listener for the asynchronous security-provider install started by init. Success sets the flag
 * that isSecurityProviderPatched reports; failure only logs the Play services error code.
 */
package com.solvavo.android;

import android.content.Intent;

import com.google.android.gms.security.ProviderInstaller;

final class ProviderInstallCallback implements
            ProviderInstaller.ProviderInstallListener
{
	private KonyStartupInitializer initializer;
	ProviderInstallCallback(KonyStartupInitializer initializer)
    {
	    this.initializer = initializer;
    }
	
	@Override
	public final void onProviderInstalled()
	{
		KonyStartupInitializer.securityProviderPatched = true;
		KonyApplication.getLogger()
				.log(4, KonyStartupInitializer.TAG,
						"Async Patching Security Provider  Success ");

	}

	/**
	 * The resolution intent is not used, so the flag stays false after a failure.
	 */
	@Override
	public final void onProviderInstallFailed(int gmsCode, Intent intent)
	{
		KonyApplication.getLogger().log(4, KonyStartupInitializer.TAG,
				   " Async Patching Security Provider failed with gmsCode::" + gmsCode);
	}
}
