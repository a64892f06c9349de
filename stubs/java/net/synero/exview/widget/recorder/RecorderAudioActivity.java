// Stand-in for the maker's net.synero.exview recorder widgets (not served by any registry): only the members this app calls.
package net.synero.exview.widget.recorder;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;

/**
 * Records sound from the microphone (AAC in an MPEG-4 container) into the file named by the
 * "EXTRA_PATH" extra. 录音 starts, 停止 ends: RESULT_OK with the file as data. Back or leaving the
 * screen while recording drops the file: RESULT_CANCELED.
 */
public class RecorderAudioActivity extends Activity {
    private static final String EXTRA_PATH = "EXTRA_PATH";

    private final Handler mHandler = new Handler();
    private String mPath;
    private Button mButton;
    private TextView mTimer;
    private MediaRecorder mRecorder;
    private long mStartTime;

    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            mTimer.setText(RecorderVideoActivity.formatTime(System.currentTimeMillis() - mStartTime));
            mHandler.postDelayed(this, 1000);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPath = getIntent().getStringExtra(EXTRA_PATH);
        setResult(RESULT_CANCELED);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);
        root.setBackgroundColor(Color.BLACK);
        mTimer = new TextView(this);
        mTimer.setTextColor(Color.WHITE);
        mTimer.setTextSize(32);
        mTimer.setText(RecorderVideoActivity.formatTime(0));
        root.addView(mTimer);
        mButton = new Button(this);
        mButton.setText("录音");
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
        root.addView(mButton);
        setContentView(root);
    }

    private void startRecording() {
        if (mPath == null) {
            return;
        }
        MediaRecorder recorder = new MediaRecorder();
        try {
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            recorder.setOutputFile(mPath);
            recorder.prepare();
            recorder.start();
        } catch (Exception e) {
            recorder.release();
            new File(mPath).delete();
            Toast.makeText(this, "无法开始录音", Toast.LENGTH_SHORT).show();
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
            Toast.makeText(this, "录音失败", Toast.LENGTH_SHORT).show();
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
}
