package com.mm.android.direct.more;

import android.content.Intent;
import android.widget.ListView;

import com.mm.android.direct.gdmssphone.FaqActvivity;
import com.mm.android.direct.gdmssphone.setting.UniAboutActivity;
import com.mm.android.direct.gdmssphone.setting.UniHelpListActivity;
import com.mm.android.direct.more.guide.GuideActivity;
import com.mm.android.direct.more.view.AboutActivity;
import com.mm.android.direct.more.view.HelpListActivity;
import com.mm.android.direct.more.view.MoreActivity;
import com.mm.android.direct.qseeplus.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The more screen opens about, help, the FAQ at the code given, user experience and the guide. */
@RunWith(RobolectricTestRunner.class)
public class MoreTest {

    /**
     * Takes the next started intent and returns its class name; if nothing was started, this
     * throws and the test fails.
     */
    private static String started(android.app.Activity from) {
        return shadowOf(from).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void moreOpensAboutHelpUserExperienceAndGuide() {
        MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
        // Each click is checked right away, since the queue is read in order.
        more.findViewById(R.id.more_about).performClick();
        assertEquals(AboutActivity.class.getName(), started(more));
        more.findViewById(R.id.more_help).performClick();
        assertEquals(HelpListActivity.class.getName(), started(more));

        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        about.findViewById(R.id.user_experience).performClick();
        assertEquals(UserExperienceActivity.class.getName(), started(about));
        about.findViewById(R.id.new_fun_introduction).performClick();
        Intent guide = shadowOf(about).getNextStartedActivity();
        assertEquals(GuideActivity.class.getName(), guide.getComponent().getClassName());
        // The extra's default is false, so a guide opened without isCanCanle set to true fails.
        assertTrue(guide.getBooleanExtra("isCanCanle", false));
    }

    @Test
    public void helpListOpensTheTopicPage() {
        HelpListActivity help = Robolectric.buildActivity(HelpListActivity.class).setup().get();
        ListView list = help.findViewById(R.id.list);
        assertTrue(list.getAdapter().getCount() > 1);
        // the last topic is the FAQ that the list always appends
        int last = list.getAdapter().getCount() - 1;
        // Looper time, not sleeping, moves the clock the guard measures; sixty seconds puts the
        // click well past it.
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS); // past the list's double-tap guard
        shadowOf(list).performItemClick(last);
        Intent page = shadowOf(help).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        // Only the file name suffix is checked, so whichever folder the locale picks still passes.
        assertTrue(page.getStringExtra("URL").endsWith("help_FAQ.html"));
    }

    @Test
    public void faqScrollsToTheEntryOfTheCode() {
        // The code is passed as an int extra, and for it the list is expected to smooth-scroll to
        // position 13.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FaqActvivity.class).putExtra("code", -2147483623);
        FaqActvivity faq = Robolectric.buildActivity(FaqActvivity.class, intent).setup().get();
        // Idling runs the posted scroll before its position is read.
        ShadowLooper.idleMainLooper();
        ListView list = faq.findViewById(R.id.list);
        assertTrue(list.getAdapter().getCount() > 1);
        assertEquals(13, shadowOf(list).getSmoothScrolledPosition());
    }

    /** The page a row opened is one the app ships in its assets. */
    private static void assertShipped(Intent page) throws java.io.IOException {
        String url = page.getStringExtra("URL");
        // The URL doubles as the assertion message, so a failure shows which page was wrong.
        assertTrue(url, url.startsWith("file:///android_asset/"));
        // Opening the path after the prefix throws IOException if no such asset ships; the stream
        // is closed at once because only its existence matters.
        RuntimeEnvironment.getApplication().getAssets().open(url.substring("file:///android_asset/".length())).close();
    }

    /**
     * Clicks every row of the help list in order and requires each to open a shipped page.
     */
    private static void assertEachRowOpensAShippedPage(android.app.Activity help) throws java.io.IOException {
        ListView list = help.findViewById(R.id.list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            ShadowLooper.idleMainLooper(120, TimeUnit.SECONDS); // past the list's double-tap guard
            // The looper's clock alone does not clear the guard here, so the last tap kept in
            // static state is forgotten as well.
            com.mm.android.direct.StandInDevices.forgetLastTap();
            shadowOf(list).performItemClick(i);
            assertShipped(shadowOf(help).getNextStartedActivity());
        }
    }

    /** The help folder follows the phone's country: each one the lists name ships its pages. */
    @Test
    public void eachHelpRowOpensAPageTheAppShipsInEachCountryNamed() throws java.io.IOException {
        // The phone's locale is saved and put back in finally, so later tests keep it even when
        // one country fails.
        java.util.Locale phone = java.util.Locale.getDefault();
        try {
            for (String country : new String[]{"CN", "ES", "PL", "VN", "HU", "JP", "DE", "BG", "NL"}) {
                // Each default locale has an empty language and only the country set.
                java.util.Locale.setDefault(new java.util.Locale("", country));
                eachHelpAndAboutRowOpensAPageTheAppShips();
            }
        } finally {
            java.util.Locale.setDefault(phone);
        }
    }

    /**
     * Covers both help lists and both about screens; on the about screens, the declare and
     * user_protect_guide rows must also open shipped pages.
     */
    @Test
    public void eachHelpAndAboutRowOpensAPageTheAppShips() throws java.io.IOException {
        assertEachRowOpensAShippedPage(Robolectric.buildActivity(HelpListActivity.class).setup().get());
        assertEachRowOpensAShippedPage(Robolectric.buildActivity(UniHelpListActivity.class).setup().get());
        for (Class<? extends android.app.Activity> type : java.util.Arrays.asList(AboutActivity.class, UniAboutActivity.class)) {
            android.app.Activity about = Robolectric.buildActivity(type).setup().get();
            about.findViewById(R.id.declare).performClick();
            assertShipped(shadowOf(about).getNextStartedActivity());
            about.findViewById(R.id.user_protect_guide).performClick();
            assertShipped(shadowOf(about).getNextStartedActivity());
        }
    }
}
