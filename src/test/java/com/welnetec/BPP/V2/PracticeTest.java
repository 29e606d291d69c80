/*
 * Checks practice plans, which come from two places. Local plans are kept through PracticePlanDao,
 * with their drills stored as a JSON array string of names and durations in minutes. Backend plans
 * are read through Parse and pinned to its local datastore. Tests insert local plans directly
 * through the DAO after the app starts, then drive the Practice section's list, dialogs, menu
 * items and timers, checking both the screen and the stored JSON. One test changes the backend's
 * class permissions and restores them in a finally block so later tests still see the backend
 * plans.
 */
package com.welnetec.BPP.V2;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.applidium.headerlistview.HeaderListView;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.welnetec.BPP.V2.db.PracticePlan;
import com.welnetec.BPP.V2.db.PracticePlanDao;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PracticeTest extends AppTestBase {

    /**
     * Uses the application's own DAO, so plans inserted here are the ones the app lists.
     */
    private PracticePlanDao plans() {
        return Blueprint.getSharedApplication().getPracticePlanDao();
    }

    private ListView openPractice() {
        startApp();
        openSection(1);
        return waitForRows(find(R.id.lvPracticePlans), 2);
    }

    /**
     * Inserts with a null index so the DAO assigns one, then reads the plan back by name to learn
     * that index. unique() expects names not to repeat within a test.
     */
    private PracticePlan addLocalPlan(String name, String drills) {
        plans().insert(new PracticePlan(null, name, drills, ""));
        return plans().queryBuilder().where(PracticePlanDao.Properties.PlanName.eq(name)).unique();
    }

    /** Starts the app with a local plan of these drills and opens it from the Practice section. */
    private PracticePlan openLocalPlan(String name, String drills) {
        // The app must start before the insert, and the section opens after it, so the list holds
        // the new plan plus the two backend ones, 3 rows.
        startApp();
        PracticePlan plan = addLocalPlan(name, drills);
        openSection(1);
        ListView list = waitForRows(find(R.id.lvPracticePlans), 3);
        tapRow(list, positionOf(list, name));
        return plan;
    }

    /** Add, then the library (0) or custom (1) choice, on an open local plan. */
    private void addDrillFrom(int choice) {
        tapMenu(R.id.action_add);
        tapRow(latestDialog().getListView(), choice);
        idleFor(100);
    }

    /** Local plans, then the backend's by rank; "+" adds a named plan that stays. */
    @Test
    public void practicePlansListAndNewPlan() throws Exception {
        ListView list = openPractice();
        assertEquals(Arrays.asList("Opening Day Practice", "Defensive Practice"),
                Arrays.asList(texts(row(list, 0)).get(0), texts(row(list, 1)).get(0)));
        // Both backend plans are also pinned in Parse's local datastore.
        List<ParseObject> pinned = ParseQuery.getQuery("practicePlan").fromLocalDatastore().find();
        assertEquals(2, pinned.size());

        find(R.id.ibActionAdd).performClick();
        idleFor(100);
        MaterialDialog dialog = latestDialog();
        assertTrue(dialogText(dialog).contains("New Practice"));
        View ok = dialog.getActionButton(DialogAction.POSITIVE);
        EditText name = (EditText) dialog.getCustomView().findViewById(R.id.edtName);
        // OK stays disabled until the name has a character other than a space.
        assertFalse(ok.isEnabled());
        name.setText("   ");
        assertFalse(ok.isEnabled());
        name.setText("Thursday Practice");
        assertTrue(ok.isEnabled());
        press(dialog, DialogAction.POSITIVE);
        // The new plan goes to the top of the list, which now has 3 rows.
        assertEquals("Thursday Practice", texts(row(list, 0)).get(0));
        assertEquals(3, list.getAdapter().getCount());

        // After a restart the plan is still first, which shows it was stored and not only shown.
        startApp();
        openSection(1);
        ListView again = waitForRows(find(R.id.lvPracticePlans), 3);
        assertEquals("Thursday Practice", texts(row(again, 0)).get(0));
    }

    /** When the backend's plans can't be read, the local plans still show. */
    @Test
    public void localPlansShowWhenServerPlansFail() throws Exception {
        // The class-level permissions body for practicePlan; %1$s fills find, get and count
        // together, so one format call sets all three.
        String permissions = "{\"classLevelPermissions\":{\"find\":%1$s,\"get\":%1$s,\"count\":%1$s,\"create\":{},"
                + "\"update\":{},\"delete\":{},\"addField\":{},\"protectedFields\":{\"*\":[]}}}";
        // An empty object for those permissions lets no one read the class, so loading the backend
        // plans fails.
        serverRequest("PUT", "schemas/practicePlan", String.format(permissions, "{}"));
        try {
            startApp();
            addLocalPlan("Saturday", "");
            openSection(1);
            ListView list = waitForRows(find(R.id.lvPracticePlans), 1);
            // Only the local plan shows; the failed backend read doesn't stop the list from
            // loading.
            assertEquals(Arrays.asList("Saturday"), texts(list));
        } finally {
            // Restores public read access even when an assertion fails, because later tests rely
            // on the backend plans.
            serverRequest("PUT", "schemas/practicePlan", String.format(permissions, "{\"*\":true}"));
        }
    }

    /** A backend plan's groups, drills, water break and wrap-up rows, locks and timer. */
    @Test
    public void serverPlanDetail() {
        openPractice();
        ListView plans = find(R.id.lvPracticePlans);
        tapRow(plans, positionOf(plans, "Opening Day Practice"));
        // The plan detail's HeaderListView is found by its tag, and its first child is the
        // ListView that holds the rows.
        HeaderListView header = (HeaderListView) home.getWindow().getDecorView().findViewWithTag("HeaderListView");
        ListView list = (ListView) header.getChildAt(0);
        // There are nine rows: three section headings, five drills and the water break. texts
        // flattens them into the 15 strings below, 3 + 5 × 2 + 2.
        waitForRows(list, 9);
        idleUntil("drill names and wrap-up rows", () -> {
            // Layout runs inside the wait so that rows whose drill names arrive later are drawn
            // and their texts can be read.
            layout(list);
            return texts(list).containsAll(Arrays.asList("Tee Work", "Double Play Feeds", "Ground Ball Basics", "Stretching"));
        });
        assertEquals(Arrays.asList(
                "Warm Up", "Tee Work", "10 mins", "Water Break 1-3 minutes", "2 mins",
                "Team Defense", "Double Play Feeds", "15 mins", "Ground Ball Basics", "5 mins",
                "Wrap Up", "Team Talk", "5 mins", "Stretching", "10 mins"), texts(list));
        // Row 4 is Double Play Feeds, which is locked: its lock shows, its timer is GONE, and
        // tapping it gives the unavailable-product toast.
        View locked = row(list, 4);
        assertEquals(View.VISIBLE, locked.findViewById(R.id.ivLock).getVisibility());
        assertEquals(View.GONE, locked.findViewById(R.id.ivTimer).getVisibility());
        tapRow(list, 4);
        assertEquals("Product unavailable", latestToast());

        // The timer receives the drill name and its minutes converted to seconds: Tee Work's 10
        // mins becomes 600.
        row(list, 1).findViewById(R.id.ivTimer).performClick();
        Intent timer = shadowOf(home).getNextStartedActivity();
        assertEquals(PracticeTimerActivity.class.getName(), timer.getComponent().getClassName());
        assertEquals("Tee Work", timer.getStringExtra("DrillName"));
        assertEquals(600, timer.getIntExtra("Seconds", 0));

        tapRow(list, 1);
        idleUntil("drill detail", () -> "Tee Work".contentEquals(home.getSupportActionBar().getTitle()));
    }

    /** A local plan's drills; Edit and delete a drill; timer; delete the plan. */
    @Test
    public void localPlanDetailEditAndDelete() throws Exception {
        // Durations are strings in the stored JSON and are shown as "N mins".
        PracticePlan plan = openLocalPlan("Monday", "[{\"name\":\"Tee Work\",\"duration\":\"10\"},{\"name\":\"Long Toss\",\"duration\":\"5\"}]");
        ListView drills = waitForRows(find(R.id.lvPracticePlans), 2);
        assertEquals("Monday", home.getSupportActionBar().getTitle());
        assertEquals(Arrays.asList("Tee Work", "10 mins", "Long Toss", "5 mins"), texts(drills));
        // The delete buttons stay GONE until Edit mode is on.
        assertEquals(View.GONE, row(drills, 0).findViewById(R.id.ivDelete).getVisibility());

        row(drills, 1).findViewById(R.id.ivTimer).performClick();
        Intent timer = shadowOf(home).getNextStartedActivity();
        assertEquals("Long Toss", timer.getStringExtra("DrillName"));
        // Long Toss's 5 minutes reach the timer as 300 seconds.
        assertEquals(300, timer.getIntExtra("Seconds", 0));

        // Edit changes the menu item's title to Done and shows each row's delete button.
        tapMenu(R.id.action_edit);
        assertEquals("Done", ((android.support.v7.widget.Toolbar) find(R.id.toolbar)).getMenu().findItem(R.id.action_edit).getTitle());
        drills = find(R.id.lvPracticePlans);
        row(drills, 0).findViewById(R.id.ivDelete).performClick();
        MaterialDialog ask = latestDialog();
        assertTrue(dialogText(ask).contains("Are you sure to delete?"));
        // Deleting asks for confirmation first. After yes, both the list and the stored JSON drop
        // Tee Work, leaving one drill.
        press(ask, DialogAction.POSITIVE);
        drills = find(R.id.lvPracticePlans);
        assertEquals(Arrays.asList("Long Toss", "5 mins"), texts(drills));
        assertEquals(1, new JSONArray(plans().load(plan.getIndex()).getDrills()).length());

        // Tapping a local drill opens its detail, headed by the drill's name; back returns to the
        // plan.
        tapRow(drills, 0);
        idleFor(200);
        assertEquals("Long Toss", texts(find(R.id.tvDrillName)).get(0));
        home.onBackPressed();
        idleFor(200);

        // Deleting the plan removes it from the DAO and returns to the plans list, where Monday no
        // longer appears.
        tapMenu(R.id.action_delete);
        press(latestDialog(), DialogAction.POSITIVE);
        assertNull(plans().load(plan.getIndex()));
        ListView list = waitForRows(find(R.id.lvPracticePlans), 2);
        assertFalse(texts(list).contains("Monday"));
    }

    /** A drill with no instructions, image or video opens; a detail left before the backend answers closes quietly. */
    @Test
    public void localPlanBareDrillAndLeavingEarly() throws Exception {
        // The bare drill must be on the backend before the start, so the local plan's first row
        // can open it.
        addBareServerDrill("Base Running");
        openLocalPlan("Sunday", "[{\"name\":\"Base Running\",\"duration\":\"5\"},{\"name\":\"Tee Work\",\"duration\":\"10\"}]");
        tapRow(waitForRows(find(R.id.lvPracticePlans), 2), 0);
        TextView purpose = find(R.id.tvDrillPurpose);
        idleUntil("purpose", () -> "Run hard.".contentEquals(purpose.getText()));
        assertEquals("", ((TextView) find(R.id.tvDrillInstruction)).getText().toString());
        // Earlier launches are cleared, so the null check below sees only what the play button
        // starts; with no video, it starts nothing.
        shadowOf(home).clearNextStartedActivities();
        find(R.id.ivPlayVideo).performClick();
        assertNull(shadowOf(home).getNextStartedActivity());

        home.onBackPressed();
        // Row 1, Tee Work, is left before its detail loads, and the plan's title must come back.
        tapRowAndLeave(waitForRows(find(R.id.lvPracticePlans), 2), 1);
        assertEquals("Sunday", home.getSupportActionBar().getTitle());
    }

    /** Add a library drill to a local plan for some minutes. */
    @Test
    @Config(shadows = ShadowBillingProcessor.class, instrumentedPackages = "com.anjlab.android.iab.v3")
    public void addLibraryDrillToPlan() throws Exception {
        PracticePlan plan = openLocalPlan("Tuesday", "");
        // Choice 0 opens the drill library inside the plan builder.
        addDrillFrom(0);
        ListView types = waitForRows(find(R.id.lvDrills), 2);
        tapRow(types, positionOf(types, "Hitting Drills"));
        ListView drills = waitForRows(find(R.id.lvDrills), 2);
        View locked = row(drills, positionOf(drills, "Live Pitch Timing"));
        assertEquals(View.VISIBLE, locked.findViewById(R.id.ivLock).getVisibility());
        // In the builder, a locked drill shows its lock and no add button.
        assertEquals(View.GONE, locked.findViewById(R.id.ivAdd).getVisibility());

        row(drills, positionOf(drills, "Tee Work")).findViewById(R.id.ivAdd).performClick();
        MaterialDialog minutes = latestDialog();
        assertTrue(dialogText(minutes).contains("For how many minutes?"));
        // The minutes dialog keeps OK disabled until a number is typed.
        assertFalse(minutes.getActionButton(DialogAction.POSITIVE).isEnabled());
        ((EditText) minutes.getCustomView().findViewById(R.id.edtMinutes)).setText("12");
        press(minutes, DialogAction.POSITIVE);
        assertEquals("Drill Added!", latestToast());
        // The drill joins the plan's JSON with its minutes stored as the typed string.
        assertEquals("[{\"name\":\"Tee Work\",\"duration\":\"12\"}]", plans().load(plan.getIndex()).getDrills());

        // Unlocking the pack sends exactly one purchase request, for the hitting pack's product,
        // to the shadowed billing processor.
        find(R.id.btnUnlockThisPack).performClick();
        assertEquals(Arrays.asList("com.blueprint.baseball.hitting"), ShadowBillingProcessor.purchaseRequests);

        // Two backs leave the drill list and then the type list, returning to the plan, which now
        // shows the added drill.
        home.onBackPressed();
        home.onBackPressed();
        idleFor(200);
        assertEquals(Arrays.asList("Tee Work", "12 mins"), texts(find(R.id.lvPracticePlans)));
    }

    /** Upgrade to PRO in the practice builder opens the PRO section. */
    @Test
    public void builderUpgradeOpensPro() {
        openLocalPlan("Wednesday", "");
        addDrillFrom(0);
        ListView types = waitForRows(find(R.id.lvDrills), 2);
        tapRow(types, 0);
        // The builder's upgrade button switches to the PRO section at drawer index 4.
        find(R.id.btnUpgradeToPro).performClick();
        idleFor(300);
        assertEquals(4, home.getDrawer().getCurrentSelection());
        find(R.id.btnUpgradeNow);
    }

    /** A custom drill needs a name and a duration, then is added and the fields clear. */
    @Test
    public void addCustomDrill() throws Exception {
        PracticePlan plan = openLocalPlan("Friday", "");
        addDrillFrom(1);
        assertEquals("Custom Drill", home.getSupportActionBar().getTitle());

        // With both fields empty, adding reports the missing name first; each message dialog is
        // dismissed before the next try.
        tapMenu(R.id.action_add);
        assertTrue(dialogText(latestDialog()).contains("Please input drill name"));
        latestDialog().dismiss();
        EditText name = find(R.id.edtDrillName);
        EditText duration = find(R.id.edtDuration);
        name.setText("Bunting");
        tapMenu(R.id.action_add);
        // With a name but no duration, the duration message shows.
        assertTrue(dialogText(latestDialog()).contains("Please input duration"));
        latestDialog().dismiss();
        duration.setText("8");
        tapMenu(R.id.action_add);
        // Once both fields are set, the drill is saved, the toast shows, and both fields are
        // emptied for the next drill.
        assertEquals("Drill Added!", latestToast());
        assertEquals("", name.getText().toString());
        assertEquals("", duration.getText().toString());
        assertEquals("[{\"name\":\"Bunting\",\"duration\":\"8\"}]", plans().load(plan.getIndex()).getDrills());
    }
}
