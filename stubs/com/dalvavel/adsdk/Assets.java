// Stand-in for the Dalvavel ad SDK: icons of the splash screen's navigation bar, decoded from the PNGs beside this class.
package com.dalvavel.adsdk;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

public class Assets {

    private Assets() {
    }

    public static Bitmap navBackButtonBitmap() {
        return decode("nav_back.png");
    }

    public static Bitmap navNextButtonBitmap() {
        return decode("nav_next.png");
    }

    public static Bitmap navRefreshButtonBitmap() {
        return decode("nav_refresh.png");
    }

    public static Bitmap navOpenBrowserButtonBitmap() {
        return decode("nav_open_browser.png");
    }

    private static Bitmap decode(String name) {
        InputStream in = Assets.class.getResourceAsStream(name);
        if (in == null) {
            throw new IllegalStateException("missing resource " + name);
        }
        try {
            return BitmapFactory.decodeStream(in);
        } finally {
            try {
                in.close();
            } catch (IOException ignored) {
            }
        }
    }
}
