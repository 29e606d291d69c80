/*
 * Drives the practice timer activity under Robolectric by building it from an intent that carries
 * a drill name and a second count, clicking its buttons, and moving the main looper's clock
 * forward by hand. The countdown only moves when advance is called, so each check reads the
 * display at a known number of elapsed seconds.
 */
package com.welnetec.BPP.V2;

import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The practice timer counts down, pauses, resumes, whistles and closes. */
public class PracticeTimerTest extends AppTestBase {

    private PracticeTimerActivity timer;

    /**
     * setup() takes the activity through create, start and resume, so its views are ready when
     * this returns. The controller goes into the base class's controllers list.
     */
    private void start(int seconds) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PracticeTimerActivity.class)
                .putExtra("DrillName", "Tee Work").putExtra("Seconds", seconds);
        ActivityController<PracticeTimerActivity> controller = Robolectric.buildActivity(PracticeTimerActivity.class, intent).setup();
        controllers.add(controller);
        timer = controller.get();
    }

    private String shown() {
        return ((TextView) timer.findViewById(R.id.tvSeconds)).getText().toString();
    }

    /**
     * Runs every task due within the given span of the paused main looper's virtual clock, which
     * is how the countdown ticks.
     */
    private static void advance(long seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void countsDownPausesResumesAndCompletes() {
        // ShadowMediaPlayer only accepts data sources that have been registered, so the whistle
        // resource is given media info with a 500 ms duration and no preparation delay before the
        // timer can play it.
        String whistle = "android.resource://" + RuntimeEnvironment.getApplication().getPackageName() + "/" + R.raw.whistle;
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(whistle), new ShadowMediaPlayer.MediaInfo(500, 0));
        start(65);
        assertEquals("Tee Work", ((TextView) timer.findViewById(R.id.tvDrillName)).getText().toString());
        // 65 seconds are shown as minutes and seconds, 1:05.
        assertEquals("1:05", shown());

        Button button = (Button) timer.findViewById(R.id.btnStart);
        button.performClick();
        assertEquals("PAUSE", button.getText().toString());
        advance(10);
        String paused = shown();
        // Ten seconds into 65 should show about 0:55. The string bounds (between 0:50 and 1:00)
        // leave a tick of slack either way and compare correctly because every value here has the
        // form m:ss.
        assertTrue(paused, paused.compareTo("1:00") < 0 && paused.compareTo("0:50") > 0);

        // A second click pauses. Another ten seconds must leave the display unchanged.
        button.performClick();
        assertEquals("START", button.getText().toString());
        advance(10);
        assertEquals(paused, shown());

        // The third click resumes. 70 seconds is more than the roughly 55 left, so the count
        // reaches 0:00 and the completion dialog opens.
        button.performClick();
        advance(70);
        assertEquals("0:00", shown());
        MaterialDialog done = latestDialog();
        assertEquals("DRILL COMPLETE", ((TextView) done.getContentView()).getText().toString());
        press(done, DialogAction.POSITIVE);
        assertTrue(timer.isFinishing());
    }

    @Test
    public void cancelCloses() {
        start(30);
        // The handler is called with a null view, and the test still expects the activity to
        // finish.
        timer.onClickCancel(null);
        assertTrue(timer.isFinishing());
    }
}
