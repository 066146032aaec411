/*
 * Checks DetailActivity showing a system message built by detail(). One case checks the content
 * title and the title bar's text, then taps the bar's first child and expects the screen to
 * finish. The other recreates the screen in landscape and checks its content holds a single
 * message still showing its title.
 */
package com.mm.android.messagemodule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.res.Configuration;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mm.android.messagemodule.ui.activity.DetailActivity;
import com.mm.android.messagemodule.ui.activity.SystemMessageContentFragment;
import com.mm.android.mobilecommon.entity.message.SystemMessageInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** A system message opened from the list: its detail screen under the title bar, whose back closes it. */
@RunWith(RobolectricTestRunner.class)
public class SystemMessageDetailTest {

    @Test
    public void showsMessageAndTitleBackClosesScreen() {
        DetailActivity activity = Robolectric.buildActivity(DetailActivity.class,
                detail("Firmware update", "A new firmware is available for your recorder.")).setup().get();

        assertEquals("Firmware update", ((TextView) activity.findViewById(R.id.tv_content_title)).getText().toString());
        ViewGroup title = activity.findViewById(R.id.title);
        // Relies on the title bar's child order: child 1 is the text, child 0 the back control
        // tapped below.
        assertEquals(activity.getString(R.string.message_module_system), ((TextView) title.getChildAt(1)).getText().toString());

        title.getChildAt(0).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void turningThePhoneKeepsOneMessage() {
        ActivityController<DetailActivity> controller = Robolectric.buildActivity(DetailActivity.class,
                detail("Service notice", "The cloud service pauses tonight.")).setup();

        DetailActivity turned = controller.configurationChange(landscape()).get();
        ViewGroup content = turned.findViewById(R.id.comment);
        assertEquals(1, content.getChildCount()); // the one message, not a second over it
        assertEquals("Service notice", ((TextView) content.findViewById(R.id.tv_content_title)).getText().toString());
    }

    /** The detail screen's intent for a system message with this title and content. */
    private static Intent detail(String title, String content) {
        // Only title and content are set; the message travels in the intent under the fragment's
        // argument key beside the system_message_detail flag.
        SystemMessageInfo message = new SystemMessageInfo();
        message.setTitle(title);
        message.setContent(content);
        return new Intent(RuntimeEnvironment.getApplication(), DetailActivity.class)
                .putExtra("system_message_detail", true)
                .putExtra(SystemMessageContentFragment.ARG_SYSTEM_MESSAGE_INFO, message);
    }

    private static Configuration landscape() {
        // Copies the current configuration so only the orientation differs and the application's
        // own configuration is left unchanged.
        Configuration turned = new Configuration(RuntimeEnvironment.getApplication().getResources().getConfiguration());
        turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
        return turned;
    }
}
