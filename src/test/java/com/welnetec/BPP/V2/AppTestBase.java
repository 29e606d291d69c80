/*
 * Boots HomeActivity under Robolectric and waits on it by turning the main looper in short steps
 * while sleeping in real time, because backend answers arrive on other threads. startApp must run
 * first, since find, openSection and tapMenu read the home field. Each activity started is
 * recorded so that tearDown can destroy it. Drills a test adds to the server are deleted
 * afterwards, along with the Parse and billing shadow state.
 */
package com.welnetec.BPP.V2;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.parse.ParseTestHelper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as its host does (Blueprint, then HomeActivity) against the local backend, and
 * drives it through its real views.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    /**
     * Holds every controller started, so tearDown can close each one and not only the latest.
     */
    protected final List<ActivityController<?>> controllers = new ArrayList<>();
    protected HomeActivity home;
    private final List<String> serverObjects = new ArrayList<>();

    protected HomeActivity startApp() {
        // setup drives the activity through create, start and resume and makes it visible.
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        controllers.add(controller);
        home = controller.get();
        idleFor(200);
        return home;
    }

    @After
    public void tearDown() throws Exception {
        for (ActivityController<?> controller : controllers) {
            try {
                // An exception from one activity is ignored, so the other activities and the
                // cleanup below still run.
                controller.pause().stop().destroy();
            } catch (RuntimeException ignored) {
            }
        }
        // Runs even when an activity failed to close, since those errors are swallowed above.
        ParseTestHelper.destroy();
        for (String path : serverObjects) {
            // Each path came from addBareServerDrill, so drills a test added don't leak into later
            // tests.
            serverRequest("DELETE", path, null);
        }
        // The billing shadow's static records outlive the test, so they are emptied here.
        ShadowBillingProcessor.owned.clear();
        ShadowBillingProcessor.purchaseRequests.clear();
        ShadowBillingProcessor.restoreRequests = 0;
    }

    /** Runs the main looper until the condition holds; the backend answers on other threads. */
    protected static void idleUntil(String what, BooleanSupplier condition) {
        // Twenty seconds of wall-clock time, long enough for the local backend to answer.
        long deadline = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < deadline) {
            // Advances the paused main looper by 10 ms of virtual time, running whatever was
            // posted for that span.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (condition.getAsBoolean()) {
                return;
            }
            // The real sleep gives the backend's threads time to post their results.
            sleep(10);
        }
        throw new AssertionError("Timed out waiting for " + what);
    }

    protected static void idleFor(long millis) {
        long deadline = System.currentTimeMillis() + millis;
        // The do-while runs at least one step, so idleFor(0) still turns the looper once.
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            sleep(10);
        } while (System.currentTimeMillis() < deadline);
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    protected <T extends View> T find(int id) {
        @SuppressWarnings("unchecked") T view = (T) home.findViewById(id);
        // Fails at once when the id isn't in the current view tree, instead of letting a null
        // surface later.
        assertTrue("view on screen", view != null);
        return view;
    }

    /** Lets the drawer's slide run; DrawerLayout moves only while it is drawn. */
    protected void settleDrawer() {
        View decor = home.getWindow().getDecorView();
        // Drawing onto an offscreen 1080 by 1920 bitmap is what advances the drawer's animation
        // here.
        Canvas canvas = new Canvas(Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888));
        // Twenty rounds, each of at least 20 ms of real time, so the drawer gets at least 400 ms
        // in all.
        for (int i = 0; i < 20; i++) {
            idleFor(20);
            layout(decor);
            decor.draw(canvas);
        }
    }

    /** Opens a drawer section (0 Drills ... 4 PRO) by tapping its drawer item. */
    protected void openSection(int position) {
        home.openDrawer();
        idleFor(100);
        ListView items = home.getDrawer().getListView();
        layout(items);
        // getChildAt(position) assumes the drawer list is scrolled to its top, so the child index
        // equals the adapter position.
        items.performItemClick(items.getChildAt(position), position, items.getAdapter().getItemId(position));
        idleFor(300);
    }

    /** A request to the backend with the master key (taken from this machine only), and its answer. */
    protected static JSONObject serverRequest(String method, String path, String body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:1337/parse/" + path).openConnection();
        connection.setRequestMethod(method);
        connection.setRequestProperty("X-Parse-Application-Id", "YOUR_PARSE_APPLICATION_ID");
        connection.setRequestProperty("X-Parse-Master-Key", "bpp-local-master-key");
        if (body != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            connection.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
        }
        // getInputStream throws an IOException for an error status, so a failed request fails the
        // test instead of returning error JSON.
        try (InputStream in = connection.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    /** Adds a free fielding drill with only a name and a purpose (no instructions, no files) until the test ends. */
    protected void addBareServerDrill(String name) throws Exception {
        // The new object's id comes from the POST answer, and its path is kept for deletion in
        // tearDown.
        serverObjects.add("classes/drill/" + serverRequest("POST", "classes/drill",
                new JSONObject().put("drillname", name).put("drilltype", "fielding").put("locked", false)
                        .put("purpose", "Run hard.").toString()).getString("objectId"));
    }

    /** The channels of this installation as the backend holds them. */
    protected static List<String> serverChannels(String installationId) throws Exception {
        // getJSONArray throws when the installation has no channels field, so a missing list fails
        // the test.
        JSONArray channels = serverRequest("GET", "installations/" + installationId, null).getJSONArray("channels");
        List<String> result = new ArrayList<>();
        for (int i = 0; i < channels.length(); i++) {
            result.add(channels.getString(i));
        }
        return result;
    }

    protected static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // An invisible or gone view hides its whole subtree, so none of its texts are collected.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        // Goes depth-first in child order, so texts come out in the order the view tree lists
        // them.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** Waits until the list shows at least count rows, then lays them out. */
    protected static ListView waitForRows(ListView list, int count) {
        // The adapter's count is checked, not the drawn children; the layout afterwards makes the
        // rows exist.
        idleUntil(count + " rows", () -> list.getAdapter() != null && list.getAdapter().getCount() >= count);
        layout(list);
        return list;
    }

    /** Lays the window out at the screen's size, as the device does, so lists make their rows. */
    protected static void layout(View view) {
        View root = view.getRootView();
        DisplayMetrics screen = root.getResources().getDisplayMetrics();
        // EXACTLY specs give the root the full screen size, whatever its own layout params ask
        // for.
        root.measure(View.MeasureSpec.makeMeasureSpec(screen.widthPixels, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(screen.heightPixels, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, screen.widthPixels, screen.heightPixels);
    }

    protected static View row(ListView list, int position) {
        layout(list);
        // Converts an adapter position to a child index; for example, with position 3 first
        // visible, position 5 is child 2. A row off screen gives null.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    protected static void tapRow(ListView list, int position) {
        View row = row(list, position);
        list.performItemClick(row, position, list.getAdapter().getItemId(position));
        idleFor(200);
    }

    /** Taps a row and goes back at once, so the opened screen is gone when the backend answers it. */
    protected void tapRowAndLeave(ListView list, int position) {
        // No idle runs between the click and the back press, so the opened screen's requests are
        // still in flight when it leaves.
        list.performItemClick(row(list, position), position, list.getAdapter().getItemId(position));
        home.onBackPressed();
        // Done when no dialog is showing, that is, once every loading indicator has been
        // dismissed.
        idleUntil("every answer", () -> ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
    }

    protected static int positionOf(ListView list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (texts(row(list, i)).contains(text)) {
                return i;
            }
        }
        throw new AssertionError("No row " + text);
    }

    protected static Dialog shownDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Null once the latest dialog has been dismissed, so a test can check that nothing shows.
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    protected static MaterialDialog latestDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue("a dialog shows", dialog instanceof MaterialDialog && dialog.isShowing());
        return (MaterialDialog) dialog;
    }

    protected static String dialogText(MaterialDialog dialog) {
        // All visible texts of the dialog window (title, content and buttons), one per line.
        return String.join("\n", texts(dialog.getWindow().getDecorView()));
    }

    protected static void press(MaterialDialog dialog, DialogAction action) {
        dialog.getActionButton(action).performClick();
        idleFor(200);
    }

    /** Selects an options menu item of the action bar, as a tap on it does. */
    protected void tapMenu(int id) {
        idleFor(100);
        MenuItem item = ((Toolbar) find(R.id.toolbar)).getMenu().findItem(id);
        assertTrue("menu item shows", item != null && item.isVisible());
        // Goes through the activity's menu dispatch with FEATURE_OPTIONS_PANEL, the feature id the
        // framework uses for options items.
        home.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
        idleFor(200);
    }

    protected static String latestToast() {
        return ShadowToast.getTextOfLatestToast();
    }
}
