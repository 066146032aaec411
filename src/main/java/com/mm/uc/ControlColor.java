/*
 * Holds a normal and a focus background for views, each as a resource id or a parsed color.
 * setColor tries each name as a resource, then as a "#" color, then falls back to the default. The
 * setters prefer the resource id.
 */
package com.mm.uc;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

public class ControlColor {
	int mNormal_Color;
	int mFocus_Color;
	int mNormal_ID;
	int mFocus_ID;

	public static int getColorValue(String strColor) {
		return Color.parseColor(strColor);
	}

	public static boolean isColorValue(String strColor) {
		if (strColor == null)
			return false;
		// Accepts "#" followed by at least six characters; parseColor can still reject the string.
		return (strColor.length() > 6) && (strColor.charAt(0) == '#');
	}

	public int getResourceID(String name, Context context) {
		if (name == null) {
			return 0;
		}
		// With a null type, the name must carry its type, such as "color/name"; an unknown name
		// gives 0.
		return context.getResources().getIdentifier(name, null,
				context.getPackageName());
	}

	public void setColor(Context context, String strNormal,
			String strFocus, int defColor) {
		this.mFocus_ID = getResourceID(strFocus, context);
		if ((this.mFocus_ID == 0) && (isColorValue(strFocus)))
			this.mFocus_Color = getColorValue(strFocus);
		else
			this.mFocus_Color = defColor;
		this.mNormal_ID = getResourceID(strNormal, context);
		if ((this.mNormal_ID == 0) && (isColorValue(strNormal)))
			this.mNormal_Color = getColorValue(strNormal);
		else
			this.mNormal_Color = defColor;
	}

	public void setFocusBackground(View view) {
		if (this.mFocus_ID != 0) {
			view.setBackgroundResource(this.mFocus_ID);
		} else {
			view.setBackgroundColor(this.mFocus_Color);
		}
	}

	public void setNormalBackground(View view) {
		if (this.mNormal_ID != 0) {
			view.setBackgroundResource(this.mNormal_ID);
		} else {
			view.setBackgroundColor(this.mNormal_Color);
		}
	}
}
