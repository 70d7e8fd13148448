/*
 * Lets a fragment supply its title text and title background drawable.
 */
package com.bradalor.android.frag;

import android.content.Context;
import android.graphics.drawable.Drawable;

public interface TitleFragment {
	String getTitle(Context context);

	Drawable getTitleBackground(Context context);
}
