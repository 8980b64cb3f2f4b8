package com.rennenia.applib.scaling;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

//Klasa do skalowania elementow

public class ScaleUIElement {

	private int screenWidth;
	private int screenHeight;

	// Liczymy wymiary wyswietlacza.
	public int[] getDisplaySize(Activity activity, int width, int height) {

		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);

		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;

		Log.d("SLEEP_SHEEP", "width: " + screenWidth);
		Log.d("SLEEP_SHEEP", "height: " + screenHeight);
		
		return new int[] { screenWidth, screenHeight };
	}

	// Mnoznik width to przyjeta szerokosc dopasowywanego elementu wyrazona
	// jako czesc szerokosci ekranu. forceWidth zostawia pelna szerokosc
	// ekranu, forceRatio wymusza przeskalowane wymiary nawet gdy obraz sie
	// miesci, a bigger zostawia oryginalna wysokosc obrazu.
	public int fitView(Resources resources, View view, double width,
			int resourceId, boolean forceWidth, boolean forceRatio,
			boolean bigger) {

		// Pobieramy parametry ukladu tego elementu.
		ViewGroup.LayoutParams lp = view.getLayoutParams();
		// Tworze obiekt typu opcje i deklaruje ze chce tylko wymiary obrazu.
		BitmapFactory.Options op = new BitmapFactory.Options();
		// Only the image dimensions are decoded, and no bitmap is allocated.
		op.inJustDecodeBounds = true;
		// Odczytuje z zasobow same wymiary obrazu
		BitmapFactory.decodeResource(resources, resourceId, op);

		// Pozyskuje wymiary
		int w = op.outWidth;
		int h = op.outHeight;

		// Stosunek szerokosci ekranu do szerokosci elementu, pomnozony przez
		// przyjeta szerokosc.
		double difference = screenWidth * width / w;
		// Nowa wysokosc obliczona jest za pomoca tego stosunku
		int nh = h;
		if (!bigger) {
			nh = (int) (h * difference);
		}

		int nw = screenWidth;
		if (!forceWidth) {
			nw = (int) (screenWidth * width);
		}

		// When the image already fits in nw and forceRatio is false, the view gets the image's raw
		// pixel size.
		boolean rollBack = op.outWidth <= nw && !forceRatio;
		if (rollBack) {
			// Ustawia szerokosc i wysokosc elementu
			lp.height = op.outHeight;
			lp.width = op.outWidth;
			view.setLayoutParams(lp);
		} else {
			lp.height = nh;
			lp.width = nw;
			view.setLayoutParams(lp);
		}

		// Returns nw even when the raw image size was applied.
		return nw;

	}

	public void addMargins(View view, int left, int top, int right, int bottom) {

		// The view must sit in a RelativeLayout, or this cast throws ClassCastException.
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) view.getLayoutParams();

		// -1 means keep the current margin, so -1 itself can never be set as a margin.
		if (bottom != -1) {
			lp.bottomMargin = bottom;
		}
		if (top != -1) {
			lp.topMargin = top;
		}
		if (left != -1) {
			lp.leftMargin = left;
		}
		if (right != -1) {
			lp.rightMargin = right;
		}
		view.setLayoutParams(lp);

	}

	public int getScreenHeight() {
		return this.screenHeight;
	}

}
