// Stand-in for the Dalvavel ad SDK: told when a splash screen has been closed.
package com.dalvavel.adsdk.splashscreen;

public interface DalvavelSplashScreenListener {
    void onSplashScreenClosed();
}
