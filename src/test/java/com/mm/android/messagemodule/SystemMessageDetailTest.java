package com.mm.android.messagemodule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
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

/** A system message opened from the list: its detail screen under the title bar, whose back closes it. */
@RunWith(RobolectricTestRunner.class)
public class SystemMessageDetailTest {

    @Test
    public void showsMessageAndTitleBackClosesScreen() {
        SystemMessageInfo message = new SystemMessageInfo();
        message.setTitle("Firmware update");
        message.setContent("A new firmware is available for your recorder.");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailActivity.class)
                .putExtra("system_message_detail", true)
                .putExtra(SystemMessageContentFragment.ARG_SYSTEM_MESSAGE_INFO, message);
        DetailActivity activity = Robolectric.buildActivity(DetailActivity.class, intent).setup().get();

        assertEquals("Firmware update", ((TextView) activity.findViewById(R.id.tv_content_title)).getText().toString());
        ViewGroup title = activity.findViewById(R.id.title);
        assertEquals(activity.getString(R.string.message_module_system), ((TextView) title.getChildAt(1)).getText().toString());

        title.getChildAt(0).performClick();
        assertTrue(activity.isFinishing());
    }
}
