/*
 * Abstract click listener whose onClick does nothing until overridden.
 */
package com.mm.android.direct.gdmssphone.baseclass;

import android.view.View;

public abstract class BaseClickListener implements View.OnClickListener{
	
	@Override
	public void onClick(View view) {
	}
	
}
