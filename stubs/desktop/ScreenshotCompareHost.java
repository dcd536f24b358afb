/*
 * Stands in for the desktop side of the cross-app WebSocket that compares screenshots (the host and its
 * "compareClient"), which is not here: a server on 127.0.0.1 that answers each "screenshotCompare" message
 * with "screenshotCompareResult". The new screenshot (the message's filePath) is compared with the stored one
 * of its fileName, {@code <stored>/<fileName>.png}: no stored image, another size, or a share of differing
 * pixels above the threshold (in percent) fails, with the error the app raises.
 */
package desktop;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.concurrent.CountDownLatch;

import javax.imageio.ImageIO;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;
import org.json.JSONException;
import org.json.JSONObject;

public final class ScreenshotCompareHost extends WebSocketServer
{
	private final File stored;
	private final CountDownLatch started = new CountDownLatch(1);

	public ScreenshotCompareHost(int port, File stored)
	{
		super(new InetSocketAddress("127.0.0.1", port));
		this.stored = stored;
	}

	/** Starts listening and returns once it does (or failed to). */
	public void startAndWait() throws InterruptedException
	{
		start();
		started.await();
	}

	@Override
	public void onStart()
	{
		started.countDown();
	}

	@Override
	public void onMessage(WebSocket conn, String message)
	{
		try {
			JSONObject in = new JSONObject(message);
			if (!"screenshotCompare".equals(in.optString("eventName"))) {
				return;
			}
			String error;
			try {
				error = compare(in.getJSONObject("data"));
			} catch (IOException e) {
				error = e.toString();
			}
			JSONObject out = new JSONObject().put("eventName", "screenshotCompareResult").put("eventSuccess", error == null);
			conn.send((error == null ? out : out.put("error", error)).toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/** Null when the screenshot matches the stored one within the threshold, else why it does not. */
	private String compare(JSONObject data) throws JSONException, IOException
	{
		String name = data.getString("fileName");
		String screenshot = "Screenshot " + name + " of " + data.getString("formName") + ": ";
		File expected = new File(stored, name + ".png");
		if (!expected.exists()) {
			return screenshot + "no stored screenshot " + expected.getName();
		}
		BufferedImage a = ImageIO.read(new File(data.getString("filePath")));
		BufferedImage e = ImageIO.read(expected);
		if (a.getWidth() != e.getWidth() || a.getHeight() != e.getHeight()) {
			return screenshot + a.getWidth() + "x" + a.getHeight() + ", the stored one " + e.getWidth() + "x" + e.getHeight();
		}
		long differing = 0;
		for (int y = 0; y < a.getHeight(); y++) {
			for (int x = 0; x < a.getWidth(); x++) {
				if (a.getRGB(x, y) != e.getRGB(x, y)) {
					differing++;
				}
			}
		}
		double percent = differing * 100.0 / ((long) a.getWidth() * a.getHeight());
		double threshold = data.optDouble("threshold", 0);
		return percent <= threshold ? null
				: String.format("%sdiffers from the stored one in %.2f%% of its pixels (threshold %s%%)", screenshot, percent, threshold);
	}

	@Override
	public void onOpen(WebSocket conn, ClientHandshake handshake)
	{
		// The app registers itself with its first message; nothing is kept per connection.
	}

	@Override
	public void onClose(WebSocket conn, int code, String reason, boolean remote)
	{
		// Nothing is kept per connection.
	}

	@Override
	public void onError(WebSocket conn, Exception ex)
	{
		ex.printStackTrace();
		started.countDown();
	}
}
