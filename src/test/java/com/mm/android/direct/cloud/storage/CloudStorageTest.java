package com.mm.android.direct.cloud.storage;

import android.app.Application;
import android.os.Looper;
import android.widget.GridView;

import com.cloud.buss.task.UserLoginTask;
import com.cloud.db.DatabaseHelper;
import com.cloud.db.dao.ChannelDao;
import com.mm.android.direct.gdmssphone.CCTVMainActivity;
import com.mm.android.direct.gdmssphone.MainActivity;
import com.mm.android.direct.qseeplus.R;
import com.mm.android.session.AppSession;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * J25 from the app's start: with the cloud account's devices fetched, the cloud storage page of the
 * CCTV tab host lists the channels that have cloud storage (the stand-in's camera has it, the
 * recorder has not) and marks them open in the cloud database.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudStorageTest {
    private static final String USER = "tester@example.com";
    private final Application app = RuntimeEnvironment.getApplication();

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Before
    public void signIn() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        DatabaseHelper.clearHelper();
        String[] token = new String[1];
        new UserLoginTask(app, USER, "Cloud1234", (code, info) -> token[0] = info.getToken()).execute("");
        idle();
        AppSession.getLoginManager().saveLogin(USER, token[0]);
        Robolectric.buildActivity(MainActivity.class).setup();
        idle();
    }

    @Test
    public void storagePageListsTheChannelsWithCloudStorage() throws Exception {
        CCTVMainActivity host = Robolectric.buildActivity(CCTVMainActivity.class).setup().get();
        host.showCloudStorage();
        idle();
        // The page checks each channel's package on a worker thread and posts the list back.
        GridView grid = null;
        for (int i = 0; i < 100 && (grid == null || grid.getAdapter() == null); i++) {
            Thread.sleep(20);
            idle();
            grid = (GridView) host.findViewById(R.id.cloud_storage_gv);
        }
        assertNotNull(grid.getAdapter());
        assertEquals(1, grid.getAdapter().getCount());
        assertEquals(2, ChannelDao.getInstance(app, USER).getChannelBySNAndNum("4C0123PAZ00001", 0).getCloudState());
    }
}
