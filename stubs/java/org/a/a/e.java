// Stand-in for org.a.a.e, an obfuscated helper of the Anko library (view properties), which is not served.
package org.a.a;

import android.view.View;
import android.widget.TextView;

public final class e {
    /** Sets a view's background resource. */
    public static void a(View view, int resId) {
        view.setBackgroundResource(resId);
    }

    /** Sets a text view's text colour. */
    public static void a(TextView view, int color) {
        view.setTextColor(color);
    }

    /** Sets a text view's text from a string resource. */
    public static void b(TextView view, int resId) {
        view.setText(resId);
    }
}
