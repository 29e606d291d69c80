/*
 * Drives the drawing board section through Robolectric with synthetic touch events and the control
 * buttons. It checks the outcome through the board's shape list, which holds one JSON object per
 * shape with its type, color, position and points. For a non-pro user, every locked control
 * answers with the unavailable-product toast. Each pro test first marks the upgrade product as
 * owned in the shadowed billing processor and then starts the app. The tests cover drawing and
 * moving shapes, tool and field choice, undo and erase, saving and loading boards, keeping the
 * board across section changes, and sharing a JPEG.
 */
package com.welnetec.BPP.V2;

import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.welnetec.BPP.V2.ui.clipboard.DrawingView;
import com.welnetec.BPP.V2.utils.SharePref;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ClipboardTest extends AppTestBase {

    /**
     * The board controls that a non-pro user finds locked, including the lock icon itself;
     * lockedForNonPro clicks each one in turn and expects the toast every time.
     */
    private static final int[] CONTROLS = {R.id.btnSelectField, R.id.btnSelectColor, R.id.btnSelectShape,
            R.id.btnSelectClipboard, R.id.btnSave, R.id.btnUndo, R.id.btnErase, R.id.btnShare, R.id.ivLockClipboard};

    private DrawingView board() {
        return find(R.id.drawingView);
    }

    /**
     * Builds a single-pointer event with both down time and event time set to now and meta state
     * 0, and sends it through the board's normal touch dispatch. It then recycles the event, since
     * obtain() hands out pooled objects.
     */
    private void touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        board().dispatchTouchEvent(event);
        event.recycle();
    }

    /**
     * A tap is a down and an up at the same point with no move between, which places the selected
     * shape there.
     */
    private void tap(float x, float y) {
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_UP, x, y);
    }

    /**
     * Ownership is recorded before startApp so the app sees the pro purchase from the start; only
     * tests that install ShadowBillingProcessor can use this.
     */
    private void openProBoard() {
        ShadowBillingProcessor.owned.add("com.blueprint.baseball.upgrade_to_pro");
        startApp();
        openSection(3);
    }

    private JSONObject shape(int index) throws Exception {
        return board().getShapes().getJSONObject(index);
    }

    /**
     * Clicks a control, idles so its dialog can appear, then taps each given row in whichever
     * dialog is newest at that moment; for example (btnSelectShape, 0, 3) taps row 0 and then row
     * 3.
     */
    private void choose(int control, int... items) {
        find(control).performClick();
        idleFor(100);
        for (int item : items) {
            tapRow(latestDialog().getListView(), item);
        }
    }

    /**
     * Reads the resource id that the Robolectric shadow recorded when the drawable was loaded, so
     * icons are compared by resource rather than by pixels.
     */
    private static int resourceOf(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    /** For a non-pro user every control but the menu offers the upgrade. */
    @Test
    public void lockedForNonPro() {
        startApp();
        openSection(3);
        assertEquals(View.VISIBLE, find(R.id.ivLockClipboard).getVisibility());
        for (int control : CONTROLS) {
            find(control).performClick();
            assertEquals("Product unavailable", latestToast());
        }
        assertEquals(0, board().getShapes().length());
        // The menu button is the one control still working for a non-pro user: it opens the
        // drawer.
        find(R.id.btnMenu).performClick();
        settleDrawer();
        assertTrue(home.getDrawer().isDrawerOpen());
    }

    /** Drawing, moving, tools, undo and erase on the board of a pro user. */
    @Test
    @Config(shadows = ShadowBillingProcessor.class, instrumentedPackages = "com.anjlab.android.iab.v3")
    public void proDrawsShapes() throws Exception {
        openProBoard();
        assertEquals(View.GONE, find(R.id.ivLockClipboard).getVisibility());
        assertEquals(R.drawable.ic_clipboard_20, resourceOf(find(R.id.ivField)));

        // Row 0 and then row 3 select the line tool; the shape below stores LineType 3.
        choose(R.id.btnSelectShape, 0, 3);
        // A down, two moves and an up add a single Line whose Points array gets one entry per
        // event, 4 in all.
        touch(MotionEvent.ACTION_DOWN, 100, 600);
        touch(MotionEvent.ACTION_MOVE, 150, 650);
        touch(MotionEvent.ACTION_MOVE, 200, 700);
        touch(MotionEvent.ACTION_UP, 200, 700);
        assertEquals("Line", shape(0).getString("Type"));
        assertEquals(3, shape(0).getInt("LineType"));
        assertEquals(4, shape(0).getJSONArray("Points").length());

        // One click on the color button switches it to red, as both its icon and the next shape's
        // Color show.
        find(R.id.btnSelectColor).performClick();
        assertEquals(R.drawable.ic_red, resourceOf(find(R.id.btnSelectColor)));
        choose(R.id.btnSelectShape, 1);
        assertEquals(R.drawable.ic_circle, resourceOf(find(R.id.btnSelectShape)));
        tap(300, 300);
        assertEquals("Circle", shape(1).getString("Type"));
        assertEquals(android.graphics.Color.RED, shape(1).getInt("Color"));
        // The circle's X is stored 20 less than the tap's x: a tap at 300 gives 280.
        assertEquals(280, shape(1).getDouble("X"), 0.01);

        // Touching down on an existing shape drags it instead of drawing a new one. The count
        // stays 2, and X moves by the drag's 50, from 280 to 330. Y ends at 300 after a 20-pixel
        // drag downward.
        touch(MotionEvent.ACTION_DOWN, 300, 300);
        touch(MotionEvent.ACTION_MOVE, 350, 320);
        touch(MotionEvent.ACTION_UP, 350, 320);
        assertEquals(2, board().getShapes().length());
        assertEquals(330, shape(1).getDouble("X"), 0.01);
        assertEquals(300, shape(1).getDouble("Y"), 0.01);

        choose(R.id.btnSelectShape, 2);
        tap(600, 600);
        assertEquals("Cross", shape(2).getString("Type"));

        // Clicking the field button swaps both the board's field image and the button's own icon.
        find(R.id.btnSelectField).performClick();
        assertEquals(R.drawable.ic_clipboard_50, resourceOf(find(R.id.ivField)));
        assertEquals(R.drawable.ic_20, resourceOf(find(R.id.btnSelectField)));

        // Undo removes the last shape added, the Cross, which leaves the line and the circle.
        find(R.id.btnUndo).performClick();
        assertEquals(2, board().getShapes().length());
        // Erase clears nothing until its confirmation dialog is accepted.
        find(R.id.btnErase).performClick();
        MaterialDialog erase = latestDialog();
        assertTrue(dialogText(erase).contains("Erase All?"));
        press(erase, DialogAction.POSITIVE);
        assertEquals(0, board().getShapes().length());
    }

    /** Saving under a name and loading it back; none saved says so. */
    @Test
    @Config(shadows = ShadowBillingProcessor.class, instrumentedPackages = "com.anjlab.android.iab.v3")
    public void saveAndLoadClipboards() throws Exception {
        openProBoard();
        // Opening the saved list when nothing has been saved only shows a toast; no dialog opens.
        find(R.id.btnSelectClipboard).performClick();
        assertEquals("There is not any saved clipboard.", latestToast());

        choose(R.id.btnSelectShape, 2);
        tap(200, 200);
        find(R.id.btnSave).performClick();
        MaterialDialog save = latestDialog();
        // The save button stays disabled for an empty name and for a name made only of spaces.
        assertFalse(save.getActionButton(DialogAction.POSITIVE).isEnabled());
        EditText name = (EditText) save.getCustomView().findViewById(R.id.edtName);
        name.setText(" ");
        assertFalse(save.getActionButton(DialogAction.POSITIVE).isEnabled());
        name.setText("Cutoff");
        press(save, DialogAction.POSITIVE);
        // The saved board is keyed by its name in the shared preferences store, and it is the only
        // entry there.
        assertEquals(Arrays.asList("Cutoff"), Arrays.asList(SharePref.getClipboards(home).keySet().toArray()));

        // Undo empties the board, so the load below is what brings the Cross back.
        find(R.id.btnUndo).performClick();
        assertEquals(0, board().getShapes().length());
        // Row 0 is the only saved board, and it is applied only after the positive button is
        // pressed.
        choose(R.id.btnSelectClipboard, 0);
        press(latestDialog(), DialogAction.POSITIVE);
        assertEquals(1, board().getShapes().length());
        assertEquals("Cross", shape(0).getString("Type"));
    }

    /** The board survives leaving the section, and a new start clears it. */
    @Test
    @Config(shadows = ShadowBillingProcessor.class, instrumentedPackages = "com.anjlab.android.iab.v3")
    public void boardSurvivesLeavingUntilRestart() throws Exception {
        openProBoard();
        find(R.id.btnSelectColor).performClick();
        choose(R.id.btnSelectShape, 1);
        tap(400, 400);
        // Leaving for another section and coming back must keep the shapes as well as the chosen
        // shape and color tools.
        openSection(0);
        openSection(3);
        assertEquals(1, board().getShapes().length());
        assertEquals("Circle", shape(0).getString("Type"));
        assertEquals(R.drawable.ic_circle, resourceOf(find(R.id.btnSelectShape)));
        assertEquals(R.drawable.ic_red, resourceOf(find(R.id.btnSelectColor)));

        // A fresh start of the app gives an empty board.
        startApp();
        openSection(3);
        assertEquals(0, board().getShapes().length());
    }

    /** Share writes a JPEG of the board and offers the apps to send it with. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(shadows = ShadowBillingProcessor.class, instrumentedPackages = "com.anjlab.android.iab.v3")
    public void shareWritesJpeg() {
        // Native graphics mode lets the board actually render pixels into the JPEG. The board is
        // laid out first so it has a size to draw at.
        openProBoard();
        layout(board());
        tap(300, 300);
        find(R.id.btnShare).performClick();
        // Share starts a chooser that wraps a send intent; the send intent's stream points at the
        // written file, whose length must be above zero.
        Intent chooser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/jpeg", send.getType());
        File jpeg = new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        assertTrue(jpeg.length() > 0);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("http://127.0.0.1:1337"));
    }
}
