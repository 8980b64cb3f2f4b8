/*
 * Adds a bottom navigation bar under the splash screen's web view, with back, forward, reload,
 * open-in-browser and done controls. Both constructors run the superclass constructor and then
 * init, which hides the inherited close button, builds the bar and places a thin grey line above
 * it. A custom chrome client and the overridden shouldOverrideUrlLoading both call
 * refreshNavigationButtons, which dims and disables back or forward whenever the web view's
 * history allows no move that way. Every button acts on the inherited webView, and the
 * open-in-browser and done buttons end by calling close().
 */
package com.dalvavel.adsdk.splashscreen;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dalvavel.adsdk.Assets;
import com.dalvavel.adsdk.DalvavelAd;

public class DalvavelSplashScreenWithNavigationBar extends DalvavelSplashScreen {
    
    /**
     * Fixed view id for the bar, so the grey line can be placed above it with a RelativeLayout
     * ABOVE rule; it must not match the id of any other child of mainLayout.
     */
    private static final int NAVIGATION_BUTTONS_LAYOUT_ID = 101010101;
    
    /**
     * Back and forward are kept as fields because refreshNavigationButtons changes their state
     * later; the other buttons stay local to createNavigationButtons.
     */
    private LinearLayout navigationButtonsLayout;
    private ImageButton navBackButton;
    private ImageButton navNextButton;
    
    public DalvavelSplashScreenWithNavigationBar(Context context, String adId, DalvavelSplashScreenListener listener, boolean fullscreen, boolean browserSize, boolean autoWidth) {
        super(context, adId, listener, fullscreen, browserSize, autoWidth);
        // Runs after the superclass constructor because init uses the inherited webView,
        // closeButton and mainLayout.
        init();
    }
    
    public DalvavelSplashScreenWithNavigationBar(Context context, DalvavelAd ad, DalvavelSplashScreenListener listener, boolean fullscreen) {
        super(context, ad, listener, fullscreen);
        init();
    }
    
    private void init() {
        // Set before the buttons exist, so an early progress callback reaches
        // refreshNavigationButtons while the button fields are still null, and its null check
        // covers that case.
        webView.setWebChromeClient(createWebChromeClient());
        
        // The done button in the bar takes over closing, through close().
        closeButton.setVisibility(View.GONE);
        createNavigationButtons();
        
        View strokeView = new View(context);
        strokeView.setBackgroundColor(Color.parseColor("#DDDDDD"));
        RelativeLayout.LayoutParams strokeLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                pxToDp(1));
        strokeLayoutParams.addRule(RelativeLayout.ABOVE, NAVIGATION_BUTTONS_LAYOUT_ID);
        // Bottom padding of pxToDp(41) matches the bar height of pxToDp(40) plus the one-unit
        // line, so page content is not hidden behind them.
        webView.setPadding(0, 0, 0, pxToDp(41));
        
        // The line and the bar are added after the existing children of mainLayout, so they draw
        // on top of them.
        mainLayout.addView(strokeView, strokeLayoutParams);
        mainLayout.addView(navigationButtonsLayout);
    }
    
    @Override
    protected boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Runs as a navigation begins, when history may not yet hold the new page; the progress
        // callback refreshes the buttons again later. Returning false handles no URL here.
        refreshNavigationButtons();
        return false;
    }
    
    private WebChromeClient createWebChromeClient() {
        return new WebChromeClient() {
            public void onProgressChanged(WebView view, int progress) {
                // Progress changes many times per load, so this refresh runs repeatedly for each
                // page.
                refreshNavigationButtons();
                super.onProgressChanged(view, progress);
            }
        };
    }
    
    private void createNavigationButtons() {
        navigationButtonsLayout = new LinearLayout(context);
        navigationButtonsLayout.setId(NAVIGATION_BUTTONS_LAYOUT_ID);
        navigationButtonsLayout.setOrientation(LinearLayout.HORIZONTAL);
        navigationButtonsLayout.setBackgroundColor(Color.parseColor("#FFFFFF"));
        RelativeLayout.LayoutParams navigationLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                pxToDp(40));
        navigationLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        navigationButtonsLayout.setLayoutParams(navigationLayoutParams);
        LinearLayout.LayoutParams navigationButtonLayoutParams = new LinearLayout.LayoutParams(
                pxToDp(40),
                pxToDp(40));
        
        // The pressed state must be added before the empty default state, because
        // StateListDrawable uses the first entry that matches and an empty state set matches every
        // state.
        StateListDrawable drawable = new StateListDrawable();
        int[] statePressed = { android.R.attr.state_pressed };
        int[] stateDefault = { };
        ShapeDrawable shapeDrawable = new ShapeDrawable(new RectShape());
        // ARGB colour: alpha 0x33 gives a faint blue tint while a button is pressed.
        shapeDrawable.getPaint().setColor(Color.parseColor("#330099FF"));
        drawable.addState(statePressed, shapeDrawable);
        
        shapeDrawable = new ShapeDrawable(new RectShape());
        shapeDrawable.getPaint().setColor(Color.parseColor("#00000000"));
        drawable.addState(stateDefault, shapeDrawable);
        
        navBackButton = new ImageButton(context);
        navBackButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
        navBackButton.setPadding(0, 0, 0, 0);
        navBackButton.setImageBitmap(Assets.navBackButtonBitmap());
        // Each button gets its own drawable from the shared constant state, so one button's
        // pressed state does not show on another.
        setBackgroundToImageButton(navBackButton, drawable.getConstantState().newDrawable());
        navBackButton.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View view) {
                // The same rule that refreshNavigationButtons uses to disable this button also
                // guards the call here.
                if (webView != null && webView.canGoBack()) {
                    webView.goBack();
                }
            }
        });
        
        navNextButton = new ImageButton(context);
        navNextButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
        navNextButton.setPadding(0, 0, 0, 0);
        navNextButton.setImageBitmap(Assets.navNextButtonBitmap());
        setBackgroundToImageButton(navNextButton, drawable.getConstantState().newDrawable());
        navNextButton.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View view) {
                if (webView != null && webView.canGoForward()) {
                    webView.goForward();
                }
            }
        });
        
        ImageButton refreshButton = new ImageButton(context);
        refreshButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
        refreshButton.setPadding(0, 0, 0, 0);
        refreshButton.setImageBitmap(Assets.navRefreshButtonBitmap());
        setBackgroundToImageButton(refreshButton, drawable.getConstantState().newDrawable());
        refreshButton.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View view) {
                if (webView != null) {
                    webView.reload();
                }
            }
        });
        
        ImageButton openBrowserButton = new ImageButton(context);
        openBrowserButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
        openBrowserButton.setPadding(0, 0, 0, 0);
        openBrowserButton.setImageBitmap(Assets.navOpenBrowserButtonBitmap());
        setBackgroundToImageButton(openBrowserButton, drawable.getConstantState().newDrawable());
        openBrowserButton.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View view) {
                if (webView != null) {
                    // Opens the current page in another app through ACTION_VIEW and then closes
                    // the splash screen; the cast requires context to be an Activity, and the
                    // request code is 1111.
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(webView.getUrl()));
                    ((Activity)context).startActivityForResult(browserIntent, 1111);
                    DalvavelSplashScreenWithNavigationBar.this.close();
                }
            }
        });
        
        // transparent spacer pushing the done button to the right edge
        View dummyView = new View(context);
        dummyView.setBackgroundColor(context.getResources().getColor(android.R.color.transparent));
        // Width 0 with weight 1 gives this view all of the bar's width left after the fixed-size
        // buttons.
        LinearLayout.LayoutParams dummyViewParams = new LinearLayout.LayoutParams(0, pxToDp(40));
        dummyViewParams.weight = 1;
        
        Button doneButton = new Button(context);
        doneButton.setText("Gotowe");
        doneButton.setTextColor(Color.parseColor("#303030"));
        doneButton.setTextSize(20);
        doneButton.setGravity(Gravity.CENTER);
        // The done button is fixed at pxToDp(100) by pxToDp(40); the spacer before it absorbs any
        // remaining width.
        LinearLayout.LayoutParams doneButtonParams = new LinearLayout.LayoutParams(pxToDp(100), pxToDp(40));
        setBackgroundToButton(doneButton, drawable.getConstantState().newDrawable());
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DalvavelSplashScreenWithNavigationBar.this.close();
            }
        });
        
        // Children are added in left-to-right order: back, forward, reload, open in browser,
        // spacer, done.
        navigationButtonsLayout.addView(navBackButton, navigationButtonLayoutParams);
        navigationButtonsLayout.addView(navNextButton, navigationButtonLayoutParams);
        navigationButtonsLayout.addView(refreshButton, navigationButtonLayoutParams);
        navigationButtonsLayout.addView(openBrowserButton, navigationButtonLayoutParams);
        navigationButtonsLayout.addView(dummyView, dummyViewParams);
        navigationButtonsLayout.addView(doneButton, doneButtonParams);
    }
    
    private void refreshNavigationButtons() {
        // Skips everything until both the web view and the two button fields exist.
        if (webView != null && navBackButton != null && navNextButton != null) {
            if (!webView.canGoBack()) {
                // A disabled button fades from full opacity to 0.3, and setFillAfter keeps it at
                // 0.3 once the animation ends; an enabled one fades from 0.3 back to 1. Each call
                // restarts the fade from its start value even when the state has not changed.
                AlphaAnimation animation = new AlphaAnimation(1f, 0.3f);
                animation.setFillAfter(true);
                navBackButton.startAnimation(animation);
                navBackButton.setEnabled(false);
            } else {
                AlphaAnimation animation = new AlphaAnimation(0.3f, 1f);
                animation.setFillAfter(true);
                navBackButton.startAnimation(animation);
                navBackButton.setEnabled(true);
            }
            
            // Forward follows the same rule as back, using canGoForward.
            if (!webView.canGoForward()) {
                AlphaAnimation animation = new AlphaAnimation(1f, 0.3f);
                animation.setFillAfter(true);
                navNextButton.startAnimation(animation);
                navNextButton.setEnabled(false);
            } else {
                AlphaAnimation animation = new AlphaAnimation(0.3f, 1f);
                animation.setFillAfter(true);
                navNextButton.startAnimation(animation);
                navNextButton.setEnabled(true);
            }
        }
    }
}
