/*
 * Runs a countdown for one drill: the drill name and its length in seconds arrive as intent
 * extras. One button starts and pauses a CountDownTimer. At zero a whistle plays, and dismissing
 * the completion dialog closes the screen. The seconds field is shared state: each tick writes the
 * time left into it, and each start builds a new timer from it, which is how pause and resume
 * work.
 */
package com.welnetec.BPP.V2;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.common.base.Strings;
import com.welnetec.BPP.V2.helpers.UIHelper;
import com.welnetec.BPP.V2.utils.Utils;

public class PracticeTimerActivity extends AppCompatActivity {
    private TextView tvDrillName;
    private TextView tvSeconds;
    Button btnStart;

    String drillName;
    int seconds;

    CountDownTimer timer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_practice_timer);

        tvDrillName = (TextView)findViewById(R.id.tvDrillName);
        tvSeconds = (TextView)findViewById(R.id.tvSeconds);
        btnStart = (Button)findViewById(R.id.btnStart);

        // With no extras, both fields keep their defaults, so the screen shows an empty name and
        // 0:00; getInt also yields 0 when the Seconds key is missing.
        Bundle b = getIntent().getExtras();
        if(b != null) {
            drillName = b.getString("DrillName");
            seconds = b.getInt("Seconds");
        }

        // After this point drillName is never null, so code that reads it can rely on a string.
        if(Strings.isNullOrEmpty(drillName)) {
            drillName = "";
        }

        tvDrillName.setText(drillName);
        tvSeconds.setText(getSecondString(seconds));
    }

    /**
     * The button label holds the state. Pausing cancels the timer but keeps the remaining
     * seconds, so the next START builds a new timer from the remaining time.
     */
    public void onClickStart(View v) {
        // Any label other than exactly START counts as running, so this text must match the labels
        // set in both branches below.
        if(btnStart.getText().toString().equals("START")) {
            btnStart.setText("PAUSE");
            btnStart.setTextColor(Color.parseColor("#ffa500"));

            // start timer
            timer = new CountDownTimer((long)seconds * 1000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // The field follows the time left, in whole seconds rounded up, so that a pause
                    // can resume from it. The first tick comes at once, with the full time left.
                    seconds = (int) ((millisUntilFinished + 999) / 1000);
                    tvSeconds.setText(getSecondString(seconds));
                }

                @Override
                public void onFinish() {
                    // The last tick can leave a rounded-up 0:01 on screen, so the label is set to
                    // zero explicitly.
                    tvSeconds.setText(getSecondString(0));
                    // The whistle is queued on this thread's message queue rather than played
                    // inline, so onFinish shows the dialog before the sound starts.
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            Utils.playSoundFile(PracticeTimerActivity.this, R.raw.whistle);
                        }
                    });
                    // Only dismissing this dialog ends the activity; until then the screen stays
                    // on 0:00.
                    UIHelper.showMessageDialogWithDismissListener(PracticeTimerActivity.this, "DRILL COMPLETE", new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            finish();
                        }
                    });
                }
            };

            timer.start();
        } else {
            btnStart.setText("START");
            btnStart.setTextColor(Color.parseColor("#00ff00"));

            // pause timer
            if(timer != null) {
                // Cancelling stops further ticks, and seconds keeps the last tick's rounded-up
                // value, so the next START resumes from it.
                timer.cancel();
                timer = null;
            }
        }
    }

    public void onClickCancel(View v) {
        if(timer != null) {
            timer.cancel();
            timer = null;
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        // Cancelling here stops ticks and onFinish from touching views or opening a dialog after
        // the activity is gone.
        super.onDestroy();
        if(timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    private String getSecondString(int second) {
        // Minutes are not capped at 59: 125 gives 2:05 and 3600 gives 60:00.
        int min = second / 60;
        int sec = second % 60;

        return String.format("%d:%02d", min, sec);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
