// Stand-in for the maker's net.synero.exview recorder widgets (not served by any registry): only the members this app calls.
package net.synero.exview.widget.recorder;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.Locale;

/**
 * What both recorders share: the file named by the "EXTRA_PATH" extra, a timer and a start/stop
 * button. Stop gives RESULT_OK with the file as data; back or leaving the screen while recording
 * drops the file: RESULT_CANCELED.
 */
abstract class RecorderActivity extends Activity {
    private static final String EXTRA_PATH = "EXTRA_PATH";

    private final Handler mHandler = new Handler();
    protected String mPath;
    private Button mButton;
    private TextView mTimer;
    private MediaRecorder mRecorder;
    private long mStartTime;

    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            mTimer.setText(formatTime(System.currentTimeMillis() - mStartTime));
            mHandler.postDelayed(this, 1000);
        }
    };

    /** What is recorded, for the messages: 录音 or 录像. */
    protected abstract String what();

    /** Whether recording can start now. */
    protected boolean canRecord() {
        return true;
    }

    /** Sets the recorder's sources, format and output file (mPath). */
    protected abstract void configure(MediaRecorder recorder) throws Exception;

    /** Called each time a recorder has been released. */
    protected void afterRelease() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPath = getIntent().getStringExtra(EXTRA_PATH);
        setResult(RESULT_CANCELED);
    }

    /** The timer above the button that starts (label startText) and stops recording. */
    protected LinearLayout controls(String startText, float timerSize, int gravity) {
        LinearLayout bar = new LinearLayout(this);
        bar.setOrientation(LinearLayout.VERTICAL);
        bar.setGravity(gravity);
        mTimer = new TextView(this);
        mTimer.setTextColor(Color.WHITE);
        mTimer.setTextSize(timerSize);
        mTimer.setText(formatTime(0));
        bar.addView(mTimer);
        mButton = new Button(this);
        mButton.setText(startText);
        mButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mRecorder == null) {
                    startRecording();
                } else {
                    stopRecording();
                }
            }
        });
        bar.addView(mButton);
        return bar;
    }

    private void startRecording() {
        if (mPath == null || !canRecord()) {
            return;
        }
        MediaRecorder recorder = new MediaRecorder();
        try {
            configure(recorder);
            recorder.prepare();
            recorder.start();
        } catch (Exception e) {
            recorder.release();
            afterRelease();
            new File(mPath).delete();
            Toast.makeText(this, "无法开始" + what(), Toast.LENGTH_SHORT).show();
            return;
        }
        mRecorder = recorder;
        mButton.setText("停止");
        mStartTime = System.currentTimeMillis();
        mHandler.post(mTick);
    }

    private void stopRecording() {
        boolean ok = releaseRecorder();
        File file = new File(mPath);
        if (ok && file.exists()) {
            setResult(RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        } else {
            file.delete();
            Toast.makeText(this, what() + "失败", Toast.LENGTH_SHORT).show();
        }
        finish();
    }

    /** Stops and frees the recorder; false when nothing usable was recorded. */
    private boolean releaseRecorder() {
        if (mRecorder == null) {
            return false;
        }
        mHandler.removeCallbacks(mTick);
        boolean ok = true;
        try {
            mRecorder.stop();
        } catch (RuntimeException e) {
            // stop() right after start() leaves no valid file
            ok = false;
        }
        mRecorder.release();
        mRecorder = null;
        afterRelease();
        return ok;
    }

    @Override
    public void onBackPressed() {
        discard();
        super.onBackPressed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mRecorder != null) {
            discard();
            finish();
        }
    }

    private void discard() {
        if (mRecorder != null) {
            releaseRecorder();
            new File(mPath).delete();
        }
        setResult(RESULT_CANCELED);
    }

    private static String formatTime(long millis) {
        long s = millis / 1000;
        return String.format(Locale.CHINA, "%02d:%02d", s / 60, s % 60);
    }
}
