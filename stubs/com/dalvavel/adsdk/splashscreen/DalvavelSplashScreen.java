// Stand-in for the Dalvavel ad SDK: a full-window splash showing an ad page in a WebView, with a close button,
// laid over the activity given as context.
package com.dalvavel.adsdk.splashscreen;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.dalvavel.adsdk.DalvavelAd;

public class DalvavelSplashScreen {

    protected Context context;
    protected WebView webView;
    protected Button closeButton;
    protected RelativeLayout mainLayout;

    private final DalvavelSplashScreenListener listener;

    /** The stand-in ad network serves, for any ad id, a small page naming that id. */
    public DalvavelSplashScreen(Context context, String adId, DalvavelSplashScreenListener listener, boolean fullscreen, boolean browserSize, boolean autoWidth) {
        this(context, new DalvavelAd(adId, "data:text/html;charset=utf-8,"
                + Uri.encode("<html><body><h2>Ad " + TextUtils.htmlEncode(String.valueOf(adId)) + "</h2></body></html>")),
                listener, fullscreen, browserSize, autoWidth);
    }

    public DalvavelSplashScreen(Context context, DalvavelAd ad, DalvavelSplashScreenListener listener, boolean fullscreen) {
        this(context, ad, listener, fullscreen, false, false);
    }

    private DalvavelSplashScreen(Context context, DalvavelAd ad, DalvavelSplashScreenListener listener, boolean fullscreen, boolean browserSize, boolean autoWidth) {
        this.context = context;
        this.listener = listener;

        mainLayout = new RelativeLayout(context);
        mainLayout.setBackgroundColor(Color.WHITE);

        webView = new WebView(context);
        WebSettings settings = webView.getSettings();
        settings.setUseWideViewPort(browserSize);
        settings.setLoadWithOverviewMode(autoWidth);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            @SuppressWarnings("deprecation")
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return DalvavelSplashScreen.this.shouldOverrideUrlLoading(view, url);
            }
        });
        mainLayout.addView(webView, new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

        closeButton = new Button(context);
        closeButton.setText("X");
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                close();
            }
        });
        RelativeLayout.LayoutParams closeParams = new RelativeLayout.LayoutParams(pxToDp(40), pxToDp(40));
        closeParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        closeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        mainLayout.addView(closeButton, closeParams);

        webView.loadUrl(ad.getUrl());

        Activity activity = (Activity) context;
        if (fullscreen) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        activity.addContentView(mainLayout, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /** Called for each url the page navigates to; false lets the WebView load it. */
    protected boolean shouldOverrideUrlLoading(WebView view, String url) {
        return false;
    }

    /** Despite the name, turns a size in dp into pixels with the display density. */
    protected int pxToDp(int px) {
        return Math.round(px * context.getResources().getDisplayMetrics().density);
    }

    /** Takes the splash off the screen (the WebView is not destroyed) and tells the listener. */
    public void close() {
        ViewGroup parent = (ViewGroup) mainLayout.getParent();
        if (parent != null) {
            parent.removeView(mainLayout);
        }
        if (listener != null) {
            listener.onSplashScreenClosed();
        }
    }

    protected void setBackgroundToImageButton(ImageButton button, Drawable drawable) {
        button.setBackground(drawable);
    }

    protected void setBackgroundToButton(Button button, Drawable drawable) {
        button.setBackground(drawable);
    }
}
