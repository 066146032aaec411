package com.mm.android.messagemodule.ui.activity;

import android.content.Intent;
import android.widget.TextView;

import com.mm.android.messagemodule.R;
import com.mm.android.mobilecommon.entity.message.SystemMessageInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;

/** J28: a system message opens in the detail screen with its title and text. */
@RunWith(RobolectricTestRunner.class)
public class MessageCentreTest {

    @Test
    public void systemMessageOpensInTheDetailScreen() {
        SystemMessageInfo info = new SystemMessageInfo();
        info.setTitle("Maintenance");
        info.setContent("The service pauses tonight.");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailActivity.class)
                .putExtra("system_message_detail", true)
                .putExtra(SystemMessageContentFragment.ARG_SYSTEM_MESSAGE_INFO, info);
        DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        assertEquals("Maintenance", ((TextView) detail.findViewById(R.id.tv_content_title)).getText().toString());
        assertEquals("The service pauses tonight.", ((TextView) detail.findViewById(R.id.tv_content)).getText().toString());
    }
}
