/*
 * Drives the settings screen row by row. setUp clears the shared singletons and builds a fresh
 * SettingsActivity. Each test taps a row and checks the stored Configs value, the started intent
 * or the dialog that opens. The password test stops the settings screen so the app counts as left,
 * opens a ViewActivity to meet the lock, and then restarts the settings screen to switch
 * protection off.
 */
package com.velsadex.afterwards;

import static com.velsadex.afterwards.ScreenSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velsadex.slib.activity.SAuthorsWorksActivity;
import com.velsadex.slib.activity.STermsOfUseActivity;
import com.velsadex.slib.platform.SFaq;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Every row of the settings screen. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * Kept so the password test can move the settings screen through pause and stop, then start
     * and resume.
     */
    private ActivityController<SettingsActivity> mController;
    private SettingsActivity mSettings;

    @Before
    public void setUp() {
        // Must run before the activity is built, so DataController and the library's preferences
        // are created again over this test's fresh data dir.
        TestSupport.reset();
        mController = Robolectric.buildActivity(SettingsActivity.class).setup();
        mSettings = mController.get();
        // Runs the work posted during setup, so views and listeners are in place before any tap.
        idle();
    }

    private String started(int rowId) {
        mSettings.findViewById(rowId).performClick();
        Intent intent = shadowOf(mSettings).getNextStartedActivity();
        // Explicit intents are named by their target class; implicit ones, such as the share
        // chooser, are named by their action.
        return intent.getComponent() != null ? intent.getComponent().getClassName() : intent.getAction();
    }

    @Test
    public void sortAndCardStyleDialogsStoreTheChoice() {
        mSettings.findViewById(R.id.lay_set_sort_mode).performClick();
        // The second entry of the sort dialog stores SORT_BY_TITLE_DESC, and the test checks that
        // DataController marks list 0 as updated after the change.
        dialog(mSettings, "SortTypeDialog").findViewById(R.id.sts_dlg_tv_2).performClick();
        assertEquals(SortType.SORT_BY_TITLE_DESC, Configs.getSortMethod());
        assertTrue(dc().isListUpdated(0));

        mSettings.findViewById(R.id.lay_set_display_style).performClick();
        RecyclerView styles = dialog(mSettings, "CardStyleDialog").findViewById(R.id.css_dlg_slv_list);
        // row lays the list out first, so a holder exists for position 2; tapping that row's item
        // stores 2 as the card style.
        row(styles, 2).findViewById(R.id.item_lay_item).performClick();
        assertEquals(2, Configs.getCardStyle());
    }

    @Test
    public void rowsStartTheirScreens() {
        assertEquals(Intent.ACTION_CHOOSER, started(R.id.lay_set_share));
        mSettings.findViewById(R.id.lay_set_score).performClick();
        Intent market = shadowOf(mSettings).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=" + mSettings.getPackageName(), market.getDataString());
        assertEquals(SAuthorsWorksActivity.class.getName(), started(R.id.lay_set_authors_works));
        assertEquals(SFaq.class.getName(), started(R.id.lay_set_faq));
        assertEquals(STermsOfUseActivity.class.getName(), started(R.id.lay_set_terms_of_use));
        assertEquals("V1.8.54", ((TextView) mSettings.findViewById(R.id.tv_set_ver)).getText().toString());
    }

    private static void typePassword(View panel, String password) {
        ((EditText) panel.findViewById(com.velsadex.slib.R.id.slib_pwd_et_input)).setText(password);
        panel.findViewById(com.velsadex.slib.R.id.slib_pwd_btn_ok).performClick();
    }

    @Test
    public void passwordProtectionLocksNewScreensUntilTyped() {
        mSettings.findViewById(R.id.pps_set_password_protection).performClick();
        // Turning the switch on shows the panel; typing 2468 turns protection on and removes the
        // panel.
        typePassword(tagged(mSettings, "SPwdProtSwitcher.panel"), "2468");
        assertTrue(Configs.needPasswordProtection());
        assertNull(tagged(mSettings, "SPwdProtSwitcher.panel"));

        // Once the app has left the screen, a new screen shows the lock until the password is typed.
        mController.pause().stop();
        ViewActivity view = Robolectric.buildActivity(ViewActivity.class,
                new Intent().putExtra("EXTRA_ID", record("Secret", 1, false).id)).setup().get();
        View lock = tagged(view, "SPwdProtSwitcher.lock");
        assertNotNull(lock);
        // A wrong password keeps the lock shown, and its title changes to the library's
        // wrong-password text.
        typePassword(lock, "1111");
        assertEquals(view.getString(com.velsadex.slib.R.string.slib_pwd_wrong),
                ((TextView) lock.findViewById(com.velsadex.slib.R.id.slib_pwd_tv_title)).getText().toString());
        typePassword(lock, "2468");
        assertNull(tagged(view, "SPwdProtSwitcher.lock"));

        // Turning it off asks for the password.
        mController.start().resume();
        // The settings screen is brought back to the front first, so its switch can be tapped
        // again and ask for the same password.
        mSettings.findViewById(R.id.pps_set_password_protection).performClick();
        typePassword(tagged(mSettings, "SPwdProtSwitcher.panel"), "2468");
        assertFalse(Configs.needPasswordProtection());
    }

    @Test
    public void copyPicturesAndNotificationWindowSwitches() {
        mSettings.findViewById(R.id.cps_set_copy_pics).performClick();
        // Runs the work posted by the switch before the stored flag is read.
        idle();
        assertTrue(Configs.isCopyPicsOn());

        // Starts off because TestSupport.reset puts the library's default for this flag back to
        // false.
        assertFalse(Configs.isNotificationWindowOn());
        mSettings.findViewById(R.id.sis_set_notification_window).performClick();
        assertTrue(Configs.isNotificationWindowOn());
        // The started service is read from the application's shadow, and it must be MainService.
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(MainService.class.getName(), service.getComponent().getClassName());
        mSettings.findViewById(R.id.sis_set_notification_window).performClick();
        assertFalse(Configs.isNotificationWindowOn());
    }
}
