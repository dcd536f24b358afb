/*
 * Shows an image from a src path or from base64 data in a FIT_CENTER ImageView that fits its
 * bounds to the image. Other properties go to LuaWidget.
 */
package com.solvavo.api.ui;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;

import com.solvavo.vm.LuaTable;

/**
 * Image2: an ImageView showing its src (an image of the app's assets) or its base64 image.
 */
public class ImageWidget extends LuaWidget {
    public ImageWidget(LuaTable properties, LuaTable layoutProperties, LuaTable platformProperties) {
        super(properties, layoutProperties, platformProperties);
    }

    @Override
    public String getType() {
        return "Image2";
    }

    @Override
    protected View createView(Context context) {
        ImageView image = new ImageWidgetView(context);
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        image.setAdjustViewBounds(true);
        return wrapForParent(image);
    }

    @Override
    protected void applyViewProperty(Object key, Object value) {
        // createView may have wrapped the image view, so the view is unwrapped before the cast.
        ImageView image = (ImageView) unwrap(widgetView);
        // Interning lets the == tests below match the literal property names. key must be a
        // String.
        String name = ((String) key).intern();
        if (name == "src") {
            // A src that is not a String clears the image.
            image.setImageDrawable(value instanceof String ? Skin.loadImage((String) value) : null);
        } else if (name == "base64" && value instanceof String) {
            // A base64 value that is not a String falls through to super instead.
            byte[] bytes = Base64.decode((String) value, Base64.DEFAULT);
            // Bytes that do not decode to a bitmap give a drawable with a null bitmap.
            image.setImageDrawable(new BitmapDrawable(image.getResources(), BitmapFactory.decodeByteArray(bytes, 0, bytes.length)));
        } else {
            super.applyViewProperty(key, value);
        }
    }
}
