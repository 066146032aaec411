// Stand-in for org.a.a.b, an obfuscated helper of the Anko library (listeners), which is not served.
package org.a.a;

import android.view.View;
import android.widget.AdapterView;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function4;

public final class b {
    /** A click calls the function with the clicked view. */
    public static void onClick(View view, final Function1 handler) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handler.invoke(v);
            }
        });
    }

    /** An item click calls the function with the list, the row view, its position and id. */
    public static void a(AdapterView view, final Function4 handler) {
        view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View row, int position, long id) {
                handler.invoke(parent, row, position, id);
            }
        });
    }
}
