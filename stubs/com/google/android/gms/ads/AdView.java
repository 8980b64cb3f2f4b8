// Stand-in for Google Mobile Ads: a banner ad view; here a plain placeholder, a coloured box saying "Ad".
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class AdView extends FrameLayout {

    public AdView(Context context) {
        super(context);
        setBackgroundColor(Color.parseColor("#FFCC80"));
        TextView label = new TextView(context);
        label.setText("Ad");
        label.setTextColor(Color.parseColor("#333333"));
        addView(label, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }
}
