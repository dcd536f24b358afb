package com.solvavo.api.ui;

import android.app.AlertDialog;
import android.content.Context;

/**
 * An alert dialog with an OK button (button type 1) or OK and Cancel; the listener hears which.
 */
public class AlertPopup
{
	public interface Listener
	{
		void onResult(boolean ok);
	}

	private final Context context;
	private String title;
	private String message;
	private int buttonType;
	private Listener listener;

	public AlertPopup(Context context)
	{
		this.context = context;
	}

	public void setTitle(String title)
	{
		this.title = title;
	}

	public void setMessage(String message)
	{
		this.message = message;
	}

	public void setButtonType(int buttonType)
	{
		this.buttonType = buttonType;
	}

	public void setListener(Listener listener)
	{
		this.listener = listener;
	}

	public void show()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(title).setMessage(message)
				.setCancelable(false)
				.setPositiveButton(android.R.string.ok, (dialog, which) -> notifyResult(true));
		if (buttonType != 1) {
			builder.setNegativeButton(android.R.string.cancel, (dialog, which) -> notifyResult(false));
		}
		builder.show();
	}

	private void notifyResult(boolean ok)
	{
		if (listener != null) {
			listener.onResult(ok);
		}
	}
}
