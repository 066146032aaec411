package com.mm.android.usermodule.account;

import android.app.Activity;
import android.app.Application;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.mm.android.direct.StandInDevices;
import com.mm.android.direct.cloud.account.UserAccountInfoActivity;
import com.mm.android.direct.gdmssphone.view.SplashCountrySelectActivity;
import com.mm.android.session.AppSession;
import com.mm.android.mobilecommon.dialog.BottomMenuDialog;
import com.mm.android.usermodule.R;
import com.mm.android.usermodule.UserLoginActivityTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.Locale;

import static com.mm.android.direct.commonmodule.smartconfig.SmartConfigTest.assertReachable;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The account info, opened from the account screen, for an account that has no nickname yet:
 * a nickname is set on its screen and shown, and the country picked is shown in its row; a turn of
 * the phone keeps the account shown; taking a picture hands the camera a content URI of its file.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountInfoActivityTest {
    private static final String USER = "tester@example.com";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The screen under test, built fresh before each test.
     */
    private AccountInfoActivity info;

    @Before
    public void openAccountInfo() throws Exception {
        // AsyncTasks run inline, so that sign-in and the screens' loads finish without waiting.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        StandInDevices.signIn(USER);
        UserAccountInfoActivity account = UserLoginActivityTest.openAccount();
        account.findViewById(com.mm.android.direct.qseeplus.R.id.account_info_name).performClick();
        info = Robolectric.buildActivity(AccountInfoActivity.class, shadowOf(account).getNextStartedActivity()).setup().get();
    }

    /** Delivers the result the screen started for back to the account info. */
    private void returnResult(Activity screen, ShadowActivity.IntentForResult started) {
        // The result is matched to the request the intent was started with, so onActivityResult
        // gets the finished screen's result code and data.
        shadowOf(info).receiveResult(started.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    @Test
    public void nicknameIsSetAndShown() {
        // the rows hold their values and can be tapped
        assertReachable(info.findViewById(R.id.nickname_layout));
        assertReachable(info.findViewById(R.id.country_layout));
        info.findViewById(R.id.nickname_layout).performClick();
        ShadowActivity.IntentForResult started = shadowOf(info).getNextStartedActivityForResult();
        AccountNickNameActivity nickname = Robolectric.buildActivity(AccountNickNameActivity.class, started.intent).setup().get();
        // The field is empty because the account has no nickname yet.
        assertEquals("", ((EditText) nickname.findViewById(R.id.acc_modify_nickname_confirm)).getText().toString());

        ((EditText) nickname.findViewById(R.id.acc_modify_nickname_confirm)).setText("Garden");
        ((ViewGroup) nickname.findViewById(R.id.title)).getChildAt(2).performClick();
        // Runs the save the title's third child started, after which the nickname screen finishes.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(nickname.isFinishing());
        returnResult(nickname, started);

        assertEquals("Garden", ((TextView) info.findViewById(R.id.nickname_tv)).getText().toString());
        // The session's user info returns the new nickname from getSerial.
        assertEquals("Garden", AppSession.getUserModule().getUserInfo().getSerial());
    }

    /** Picks the country at position on the list the country row opens. */
    private void pickCountry(int position) {
        info.findViewById(R.id.country_layout).performClick();
        ShadowActivity.IntentForResult started = shadowOf(info).getNextStartedActivityForResult();
        // The account info matches the country list's result by this request code.
        assertEquals(2004, started.requestCode);
        SplashCountrySelectActivity countries = Robolectric.buildActivity(SplashCountrySelectActivity.class, started.intent).setup().get();
        ListView list = countries.findViewById(com.mm.android.direct.qseeplus.R.id.country_list);
        // Clicking through the shadow calls the list's item listener, which sets the result.
        shadowOf(list).performItemClick(position);
        returnResult(countries, started);
    }

    @Test
    public void countryPickedIsShown() {
        pickCountry(3); // Germany
        // The country is shown by its display name in the default locale.
        assertEquals(new Locale("", "DE").getDisplayCountry(), ((TextView) info.findViewById(R.id.country_tv)).getText().toString());
    }

    @Test
    public void canadaSignsOutAndClosesTheAccountInfo() {
        // Picking position 1 signs the account out and closes the account info.
        pickCountry(1);
        assertFalse(AppSession.getInstance().isLoggedIn());
        assertTrue(info.isFinishing());
    }

    @Test
    public void turningThePhoneKeepsTheAccountShown() {
        // A second instance is built from the same intent, because configurationChange is called
        // on its controller.
        ActivityController<AccountInfoActivity> controller = Robolectric.buildActivity(AccountInfoActivity.class, info.getIntent()).setup();
        Configuration landscape = new Configuration(app.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // The activity shown after the change, which must not be finishing.
        AccountInfoActivity turned = controller.configurationChange(landscape).get();
        assertFalse(turned.isFinishing());
        assertEquals("te****@example.com", ((TextView) turned.findViewById(R.id.tv_email)).getText().toString());
    }

    @Test
    public void takePictureHandsTheCameraAContentUriOfItsFile() {
        info.findViewById(R.id.head_img_layout).performClick();
        // Idling lets the bottom menu's fragment transaction commit.
        shadowOf(Looper.getMainLooper()).idle();
        BottomMenuDialog menu = (BottomMenuDialog) info.getSupportFragmentManager()
                .findFragmentByTag(BottomMenuDialog.class.getSimpleName());
        // The menu's items sit in the first child of the dialog's content view.
        ViewGroup items = (ViewGroup) ((ViewGroup) menu.getDialog().findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(info.getString(R.string.user_account_info_take_picture), ((TextView) items.getChildAt(0)).getText().toString());
        items.getChildAt(0).performClick();

        ShadowActivity.IntentForResult camera = shadowOf(info).getNextStartedActivityForResult();
        // The camera's result comes back with request code 3.
        assertEquals(3, camera.requestCode);
        // Android 7 and newer refuse to start an intent that carries a file:// URI
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The output URI's scheme is content, not file.
        assertEquals("content", output.getScheme());
        // The URI names the file the picture is written to.
        assertEquals("temp_image_capture1.jpg", output.getLastPathSegment());
    }
}
