/*
 * Stands in for the script debugger's front-end agent (DevTools protocol), which is not here: it only
 * listens on its port, on 127.0.0.1, and holds the connection it accepts.
 */
package com.solvavo.js.debug;

import android.util.Log;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

public class JSDebugAgent
{
	private final int port;
	private ServerSocket server;
	private volatile Socket connection;

	public JSDebugAgent(int port)
	{
		this.port = port;
	}

	/** Listens on the port, in a thread of its own. */
	public void start()
	{
		try {
			server = new ServerSocket(port, 1, InetAddress.getLoopbackAddress());
		} catch (IOException e) {
			Log.e("JSDebugAgent", "cannot listen on port " + port, e);
			return;
		}
		Thread listener = new Thread(() -> {
			try {
				while (true) {
					Socket accepted = server.accept();
					close(connection);
					connection = accepted;
				}
			} catch (IOException e) {
				Log.d("JSDebugAgent", "stopped listening on port " + port);
			}
		}, "JSDebugAgent");
		listener.setDaemon(true);
		listener.start();
	}

	/** Drops the connection and stops listening. */
	public void disconnectDebugger()
	{
		close(connection);
		close(server);
	}

	private static void close(java.io.Closeable closeable)
	{
		try {
			if (closeable != null) {
				closeable.close();
			}
		} catch (IOException e) {
			Log.d("JSDebugAgent", "close: " + e);
		}
	}
}
