package com.welnetec.BPP.V2;

import android.content.Intent;
import android.support.v7.app.ActionBar;
import android.webkit.WebView;
import android.widget.ListView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.parse.ParseInstallation;
import com.welnetec.BPP.V2.fragments.ClipboardContainerFragment;
import com.welnetec.BPP.V2.fragments.DrillsContainerFragment;
import com.welnetec.BPP.V2.fragments.PROContainerFragment;
import com.welnetec.BPP.V2.fragments.PlaybookContainerFragment;
import com.welnetec.BPP.V2.fragments.PracticeContainerFragment;
import com.welnetec.BPP.V2.model.AppStructure;
import com.welnetec.BPP.V2.model.PlaybookType;
import com.welnetec.BPP.V2.utils.SharePref;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StartTest extends AppTestBase {

    /** The start reads the plist, opens the database and shows the drill library. */
    @Test
    public void startShowsDrillLibraryFromPlistAndBackend() throws Exception {
        // Seeds a pending clipboard value. After start it reads back as an empty string, so
        // starting consumes and clears it.
        SharePref.putString(RuntimeEnvironment.getApplication(), "temp_clipboard", "{\"Shapes\":\"[]\"}");
        startApp();
        ListView list = waitForRows(find(R.id.lvDrills), 2);
        // The drill counts such as "2 Drills" are polled, because they can arrive after the type
        // names.
        idleUntil("drill counts", () -> texts(list).containsAll(Arrays.asList("Hitting Drills", "Fielding Drills", "2 Drills")));

        AppStructure structure = Blueprint.getSharedApplication().getAppStructure();
        assertEquals("Coach Practice Planner", structure.getAppName());
        assertEquals(7, structure.getNumberOfProTourPages());
        assertTrue(structure.getContactUrl().endsWith("/contact/"));
        List<String> playbooks = structure.getPlaybookTypes().stream().map(PlaybookType::getName).collect(Collectors.toList());
        assertEquals(Arrays.asList("Bunt Defense", "Pickoff Plays"), playbooks);
        assertEquals("ic_clipboard_50", structure.getClipboard().getB_Background());

        assertEquals(0, Blueprint.getSharedApplication().getPracticePlanDao().count());
        // A first start from no stored count leaves running_count at 1.
        assertEquals(1, SharePref.getInt(home, "running_count", 0));
        assertEquals("", SharePref.getString(home, "temp_clipboard", null));
        assertTrue(home.getSupportFragmentManager().findFragmentByTag("Drills") instanceof DrillsContainerFragment);
    }

    /** A start with nothing bought puts this installation on the Non-Purchased-Users channel. */
    @Test
    public void nonBuyerIsOnNonPurchasedChannel() throws Exception {
        startApp();
        ParseInstallation installation = ParseInstallation.getCurrentInstallation();
        // An objectId with no unsaved changes means the installation has been saved to the server.
        idleUntil("installation saved", () -> installation.getObjectId() != null && !installation.isDirty());
        String id = installation.getObjectId();
        // The channels are checked on the server's copy. A failed request counts as not yet, and
        // polling goes on.
        idleUntil("channel on the server", () -> {
            try {
                return serverChannels(id).equals(Arrays.asList("Non-Purchased-Users"));
            } catch (Exception e) {
                return false;
            }
        });
        assertFalse(home.isProUser());
    }

    /** Owning the pro product adds its channel and drops Non-Purchased-Users. */
    @Test
    @Config(shadows = ShadowBillingProcessor.class, instrumentedPackages = "com.anjlab.android.iab.v3")
    public void proOwnerJoinsProductChannel() {
        // The pro channel is the product id with dots turned into hyphens:
        // com.blueprint.baseball.upgrade_to_pro becomes com-blueprint-baseball-upgrade_to_pro.
        ShadowBillingProcessor.owned.add("com.blueprint.baseball.upgrade_to_pro");
        startApp();
        assertTrue(home.isProUser());
        ParseInstallation installation = ParseInstallation.getCurrentInstallation();
        idleUntil("installation saved", () -> installation.getObjectId() != null && !installation.isDirty());
        String id = installation.getObjectId();
        idleUntil("pro channel on the server", () -> {
            try {
                List<String> channels = serverChannels(id);
                return channels.contains("com-blueprint-baseball-upgrade_to_pro") && !channels.contains("Non-Purchased-Users");
            } catch (Exception e) {
                return false;
            }
        });
    }

    /** Each drawer item shows its section; up and back pop child screens, then ask to quit. */
    @Test
    public void drawerSectionsAndBack() {
        startApp();
        // Indexed like the drawer items. Index 0 is null because the loop stops at 1 and Drills is
        // checked separately below.
        Class<?>[] sections = {null, PracticeContainerFragment.class, PlaybookContainerFragment.class,
                ClipboardContainerFragment.class, PROContainerFragment.class};
        String[] tags = {"Drills", "Practice", "Playbook", "Clipboard", "PRO"};
        // Works from PRO down to Practice, reopening the drawer with the menu button each time and
        // letting it settle before choosing a section.
        for (int i = 4; i >= 1; i--) {
            find(R.id.btnMenu).performClick();
            settleDrawer();
            assertTrue(home.getDrawer().isDrawerOpen());
            openSection(i);
            assertTrue(sections[i].isInstance(home.getSupportFragmentManager().findFragmentByTag(tags[i])));
        }
        openSection(0);
        ListView drillTypes = waitForRows(find(R.id.lvDrills), 2);
        // Tapping the first drill type opens a child list, which turns on the up arrow.
        tapRow(drillTypes, 0);
        waitForRows(find(R.id.lvDrills), 2);
        assertTrue(home.getSupportActionBar().isShowing());
        assertTrue((home.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);

        // Up pops the child list without a quit dialog, and the first text on screen is the
        // library title again.
        shadowOf(home).clickMenuItem(android.R.id.home);
        idleFor(200);
        assertNull(shownDialog());
        assertEquals("Drill Library", texts(home.getWindow().getDecorView()).get(0));

        // Back at the top level asks to quit. No keeps the activity, and Yes finishes it.
        home.onBackPressed();
        MaterialDialog quit = latestDialog();
        assertTrue(dialogText(quit).contains("Are you sure to quit?"));
        press(quit, DialogAction.NEGATIVE);
        assertFalse(home.isFinishing());
        home.onBackPressed();
        press(latestDialog(), DialogAction.POSITIVE);
        assertTrue(home.isFinishing());
    }

    /** With the config's register flag the first start opens the register page, later ones don't. */
    @Test
    public void registerForFreeDrillsOpensOnce() {
        startApp();
        // peekNextStartedActivity only looks without removing the intent, so
        // getNextStartedActivity can still take it next.
        idleUntil("register page", () -> shadowOf(home).peekNextStartedActivity() != null);
        Intent register = shadowOf(home).getNextStartedActivity();
        assertEquals(RegisterActivity.class.getName(), register.getComponent().getClassName());
        RegisterActivity page = Robolectric.buildActivity(RegisterActivity.class, register).setup().get();
        WebView web = (WebView) page.findViewById(R.id.webView);
        assertEquals("http://127.0.0.1:1337/register/", shadowOf(web).getLastLoadedUrl());

        // A second start within the same test must not open the register page again, even after
        // 1500 ms.
        startApp();
        idleFor(1500);
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    /** The third start asks for a review; Yes, Yes opens the store listing. */
    @Test
    public void thirdStartAsksForReview() {
        // Seeds firstFree and two earlier starts so that this start is the third one.
        SharePref.putBoolean(RuntimeEnvironment.getApplication(), "firstFree", true);
        SharePref.putInt(RuntimeEnvironment.getApplication(), "running_count", 2);
        startApp();
        MaterialDialog prompt = latestDialog();
        assertTrue(dialogText(prompt).contains("Hey Coach! Has Coach Practice Planner met your expectations?"));
        press(prompt, DialogAction.POSITIVE);
        press(latestDialog(), DialogAction.POSITIVE);
        Intent store = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=" + home.getPackageName(), store.getDataString());
        // The seeded 2 ends at 4, one more than the single increment a start makes (0 to 1 in the
        // first test).
        assertEquals(4, SharePref.getInt(home, "running_count", 0));
    }

    /** No, then Yes opens the feedback page on the plist's contact URL. */
    @Test
    public void unhappyCoachIsAskedForFeedback() {
        SharePref.putBoolean(RuntimeEnvironment.getApplication(), "firstFree", true);
        SharePref.putInt(RuntimeEnvironment.getApplication(), "running_count", 2);
        startApp();
        // No on the first prompt leads to the feedback dialog, whose Yes opens RegisterActivity on
        // the plist's contact URL.
        press(latestDialog(), DialogAction.NEGATIVE);
        MaterialDialog feedback = latestDialog();
        assertTrue(dialogText(feedback).startsWith("Sorry to hear that"));
        press(feedback, DialogAction.POSITIVE);
        Intent register = shadowOf(home).getNextStartedActivity();
        assertEquals(RegisterActivity.class.getName(), register.getComponent().getClassName());
        assertEquals("http://127.0.0.1:1337/contact/", register.getStringExtra("url"));
    }
}
