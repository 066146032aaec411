/*
 * Runs one activity of the app inside Robolectric with native graphics and reports what it shows.
 * start picks the activity class, either from the package manager's launcher match (launcher) or
 * from the activity system property, and fills the intent with string extras. It then builds and
 * sets up the activity and lets the main looper run three seconds. It prints the application
 * class, any toast, the visible view tree (print), and the next started activity, then draws the
 * decor view into a PNG (screenshot).
 */
package com.mm.android.direct.qseeplus;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command: runs the app in Robolectric as Android would (the Application from the manifest,
 * then the launcher activity, or the activity named by -Dactivity= with -Dextras=key=value,...),
 * prints each visible view of the screen and saves a screenshot to target/screenshot-NAME.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        // An empty value, the default, takes the launcher branch; any other value must be a fully
        // qualified class name.
        String name = System.getProperty("activity", "");
        Intent intent = new Intent();
        Class<? extends Activity> cls;
        if (name.isEmpty()) {
            // Only the launcher branch gets the MAIN action and LAUNCHER category; a named
            // activity gets a bare intent plus the extras.
            intent.setAction(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
            cls = launcher();
        } else {
            // Class.forName throws for an unknown name, and asSubclass throws ClassCastException
            // for a class that is not an Activity, so the command fails before anything is built.
            cls = Class.forName(name).asSubclass(Activity.class);
        }
        // With no property, split yields one empty string whose indexOf is -1, so nothing is
        // added; a pair like "=x" (eq 0) is skipped too, and "a=b=c" gives key "a" with value
        // "b=c". Every value is put as a String.
        for (String pair : System.getProperty("extras", "").split(",")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                intent.putExtra(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        System.out.println("== application: " + org.robolectric.RuntimeEnvironment.getApplication().getClass().getName());
        Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
        // Advances the paused main looper by three seconds so delayed posts, such as timed screen
        // changes, run before the screen is read.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
        System.out.println("== activity: " + cls.getName() + (activity.isFinishing() ? " (finishing)" : ""));
        if (ShadowToast.getLatestToast() != null) {
            System.out.println("== toast: " + ShadowToast.getTextOfLatestToast());
        }
        View root = activity.getWindow().getDecorView();
        // Printing starts at the content frame at depth 0, so the root is printed even if it is
        // not visible.
        print(root.findViewById(android.R.id.content), activity.getResources(), 0);
        // getNextStartedActivity removes the intent it returns, so it is read once here.
        Intent next = shadowOf(activity).getNextStartedActivity();
        if (next != null) {
            System.out.println("== started next: " + next.getComponent() + " " + next.getExtras());
        }
        screenshot(root, cls.getSimpleName());
    }

    /**
     * Takes the first activity in the app's own package that answers MAIN/LAUNCHER; get(0) throws
     * IndexOutOfBoundsException when there is none.
     */
    private Class<? extends Activity> launcher() throws Exception {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(org.robolectric.RuntimeEnvironment.getApplication().getPackageName());
        String cls = org.robolectric.RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(main, 0).get(0).activityInfo.name;
        return Class.forName(cls).asSubclass(Activity.class);
    }

    private void print(View view, Resources res, int depth) {
        // Views that are invisible or gone are skipped with their whole subtree, one two-space
        // indent per depth.
        if (depth > 0 && view.getVisibility() != View.VISIBLE) {
            return;
        }
        StringBuilder line = new StringBuilder();
        for (int i = 0; i < depth; i++) {
            line.append("  ");
        }
        line.append(view.getClass().getName());
        if (view.getId() != View.NO_ID) {
            try {
                // Ids created at runtime have no resource entry, so the NotFoundException branch
                // prints the raw number instead.
                line.append(" #").append(res.getResourceEntryName(view.getId()));
            } catch (Resources.NotFoundException e) {
                line.append(" #").append(view.getId());
            }
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            line.append(" \"").append(((TextView) view).getText()).append('"');
        }
        System.out.println(line);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), res, depth + 1);
            }
        }
    }

    private void screenshot(View root, String name) {
        try {
            // A view that was never laid out reports 0, so the bitmap falls back to 480 by 800.
            int w = root.getWidth() > 0 ? root.getWidth() : 480;
            int h = root.getHeight() > 0 ? root.getHeight() : 800;
            Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File file = new File("target/screenshot-" + name + ".png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("== screenshot: " + file.getAbsolutePath());
        } catch (Throwable e) {
            System.out.println("== no screenshot: " + e);
        }
    }
}
