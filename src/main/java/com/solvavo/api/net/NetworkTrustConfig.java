/*
 * Builds a key store from every file in the assets' certs folder and installs a TLS socket factory
 * trusting exactly those certificates as the HttpsURLConnection default. Connections made
 * afterwards accept only server chains that end in one of them. With no files the method returns
 * and the default stays as it was; security-provider failures surface as IOException.
 */
package com.solvavo.api.net;

import android.content.res.AssetManager;

import com.solvavo.android.KonyApplication;

import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateFactory;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * The app's network trust: HTTPS connections trust the certificates in the asset folder "certs".
 */
public class NetworkTrustConfig
{
	public static void loadTrustConfig() throws IOException
	{
		AssetManager assets = KonyApplication.getAppContext().getAssets();
		String[] names = assets.list("certs");
		if (names == null || names.length == 0) {
			return;
		}
		try {
			KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
			// load(null, null) creates an empty in-memory store; entries cannot be set before it.
			keyStore.load(null, null);
			CertificateFactory factory = CertificateFactory.getInstance("X.509");
			for (String name : names) {
				// Each file name becomes its alias. A file that is not a certificate makes
				// generateCertificate throw a CertificateException, which ends the whole setup.
				try (InputStream in = assets.open("certs/" + name)) {
					keyStore.setCertificateEntry(name, factory.generateCertificate(in));
				}
			}
			TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			trust.init(keyStore);
			SSLContext ssl = SSLContext.getInstance("TLS");
			ssl.init(null, trust.getTrustManagers(), null);
			// Applies to HttpsURLConnection objects created from now on; existing ones keep their
			// own factory.
			HttpsURLConnection.setDefaultSSLSocketFactory(ssl.getSocketFactory());
		} catch (GeneralSecurityException e) {
			throw new IOException(e);
		}
	}
}
