/*
 * Script Camera widget. Its view starts as the system camera icon, and a tap opens a dialog with a
 * quarter-size frame from CameraSource and an OK button. OK takes a full 640×480 picture and
 * stores it as PNG under rawBytes and as Base64 under base64. It then shows the picture in the
 * view, closes the dialog and fires onCapture. The preview field tracks the one open dialog.
 */
package com.solvavo.api.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.solvavo.vm.LuaTable;

import java.io.ByteArrayOutputStream;

/**
 * Camera: a tap on its view launches the camera (launchCamera), a preview with a capture button; capturing
 * (capturePicture) takes the picture, keeps it as rawBytes (PNG) and base64, shows it and sends onCapture.
 */
public class CameraWidget extends LuaWidget {
    public static final String EVENT_ON_CAPTURE = "onCapture";
    private static final int PICTURE_WIDTH = 640;
    private static final int PICTURE_HEIGHT = 480;

    /**
     * The open preview, or null after a capture; transient, like the other view state.
     */
    private transient Dialog preview;

    public CameraWidget(LuaTable properties, LuaTable layoutProperties, LuaTable platformProperties) {
        super(properties, layoutProperties, platformProperties);
    }

    @Override
    public String getType() {
        return "Camera";
    }

    @Override
    protected View createView(Context context) {
        ImageView view = new CameraView(context);
        view.setImageResource(android.R.drawable.ic_menu_camera);
        // Keeps the view's bounds in the image's aspect ratio.
        view.setAdjustViewBounds(true);
        return view;
    }

    @Override
    protected void setWidgetEvents() {
        widgetView.setOnClickListener(view -> launchCamera());
    }

    /** Launches the camera: the preview, whose capture button takes the picture. */
    public void launchCamera() {
        Context context = getWidget().getContext();
        // A tap while a preview is showing is ignored, so only one dialog exists at a time.
        if (preview != null && preview.isShowing()) {
            return;
        }
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        ImageView frame = new ImageView(context);
        // The preview frame is a quarter of each side, 160×120, a sixteenth of the final picture's
        // pixels.
        frame.setImageBitmap(CameraSource.takePicture(PICTURE_WIDTH / 4, PICTURE_HEIGHT / 4));
        layout.addView(frame);
        Button capture = new Button(context);
        capture.setText(android.R.string.ok);
        capture.setOnClickListener(view -> capturePicture());
        layout.addView(capture);
        preview = new Dialog(context);
        preview.setContentView(layout);
        preview.show();
    }

    /** Takes the picture: keeps it, shows it, closes the preview and sends onCapture. */
    public void capturePicture() {
        Bitmap picture = CameraSource.takePicture(PICTURE_WIDTH, PICTURE_HEIGHT);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument of 100 has no effect.
        picture.compress(Bitmap.CompressFormat.PNG, 100, png);
        // Both keys hold the same PNG: the byte array itself and its one-line Base64 text.
        setTable("rawBytes", png.toByteArray());
        setTable("base64", Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP));
        ((ImageView) getWidget()).setImageBitmap(picture);
        if (preview != null) {
            preview.dismiss();
            // Cleared so the next tap opens a fresh preview.
            preview = null;
        }
        // Sent last, so handlers find rawBytes, base64 and the shown picture already in place.
        sendEvent(EVENT_ON_CAPTURE);
    }
}
