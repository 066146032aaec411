// Stand-in for org.a.a.a.a_2, an obfuscated helper of the Anko library (starting activities), which is not served.
package org.a.a.a;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.io.Serializable;

import kotlin.Pair;

public final class a_2 {
    /** Starts the activity with the pairs as extras. */
    public static void b(Context context, Class<?> activity, Pair[] params) {
        context.startActivity(intent(context, activity, params));
    }

    /** Starts the activity for a result with the pairs as extras. */
    public static void a(Activity activity, Class<?> target, int requestCode, Pair[] params) {
        activity.startActivityForResult(intent(activity, target, params), requestCode);
    }

    private static Intent intent(Context context, Class<?> target, Pair[] params) {
        Intent intent = new Intent(context, target);
        for (Pair pair : params) {
            String key = (String) pair.getFirst();
            Object value = pair.getSecond();
            if (value == null) {
                intent.putExtra(key, (Serializable) null);
            } else if (value instanceof Integer) {
                intent.putExtra(key, (Integer) value);
            } else if (value instanceof Long) {
                intent.putExtra(key, (Long) value);
            } else if (value instanceof Boolean) {
                intent.putExtra(key, (Boolean) value);
            } else if (value instanceof String) {
                intent.putExtra(key, (String) value);
            } else if (value instanceof CharSequence) {
                intent.putExtra(key, (CharSequence) value);
            } else if (value instanceof Bundle) {
                intent.putExtra(key, (Bundle) value);
            } else if (value instanceof Serializable) {
                intent.putExtra(key, (Serializable) value);
            } else {
                // A Parcelable value that is not also Serializable ends here in this stub and
                // throws, whereas Anko puts Parcelable values into the intent as extras.
                throw new IllegalArgumentException("Extra " + key + " has an unsupported type");
            }
        }
        return intent;
    }
}
