/*
 * Stands in for the device camera, which is not here: a picture is a plain image of the asked
 * size, its colour changing with every shot and its shot number written on it.
 */
package com.solvavo.api.ui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

final class CameraSource
{
	private static int shots;

	private CameraSource()
	{
	}

	static synchronized Bitmap takePicture(int width, int height)
	{
		shots++;
		Bitmap picture = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(picture);
		canvas.drawColor(Color.HSVToColor(new float[] {(shots * 47) % 360, 0.5F, 0.9F}));
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.BLACK);
		paint.setTextSize(height / 4F);
		canvas.drawText("#" + shots, width / 10F, height / 2F, paint);
		return picture;
	}
}
