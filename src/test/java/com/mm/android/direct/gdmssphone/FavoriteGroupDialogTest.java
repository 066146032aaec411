/*
 * Opens DialogActivity with the type extra 5 as the group-naming dialog, enters a name and
 * confirms through one helper, then checks the result, the stored groups and the toast. The second
 * naming reuses the first name, because the stored groups persist across both activities within
 * the test.
 */
package com.mm.android.direct.gdmssphone;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.mm.android.direct.gdmssphone.view.DialogActivity;
import com.mm.android.direct.qseeplus.R;
import com.mm.device.DeviceGroup;
import com.mm.device.GroupDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A favourite group is named in the dialog and saved; a name already taken is refused.
 */
@RunWith(RobolectricTestRunner.class)
public class FavoriteGroupDialogTest {

    /**
     * Builds a fresh dialog activity on each call, puts the name into the AlertDialog's custom
     * view and presses OK. Idling the main looper lets posted work run before the caller checks
     * the outcome.
     */
    private DialogActivity nameGroup(String name) {
        DialogActivity activity = Robolectric.buildActivity(DialogActivity.class, new Intent().putExtra("type", 5))
                .setup().get();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // The shadow's getView returns the dialog's custom view, used here as the name field.
        EditText input = (EditText) shadowOf(dialog).getView();
        input.setText(name);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void addsGroupAndRefusesTakenName() {
        DialogActivity first = nameGroup("Garden");
        assertTrue(first.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(first).getResultCode());
        boolean found = false;
        // The loop ORs each name match into found, so any group named "Garden" passes, duplicates
        // included.
        for (DeviceGroup group : GroupDao.getInstance().getAllGroups(first, "")) {
            found |= "Garden".equals(group.getName());
        }
        assertTrue(found);

        DialogActivity second = nameGroup("Garden");
        // A taken name leaves the activity open and shows the "exists" message instead of
        // finishing.
        assertFalse(second.isFinishing());
        assertEquals(second.getString(R.string.dev_msg_dev_exsit), ShadowToast.getTextOfLatestToast());
    }
}
