// Stand-in for the maker's net.synero.exview recorder widgets (not served by any registry): only the members this app calls.
package net.synero.exview.widget.recorder;

import android.graphics.Color;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.LinearLayout;

/**
 * Records sound from the microphone (AAC in an MPEG-4 container) into the file named by the
 * "EXTRA_PATH" extra. 录音 starts, 停止 ends: RESULT_OK with the file as data. Back or leaving the
 * screen while recording drops the file: RESULT_CANCELED.
 */
public class RecorderAudioActivity extends RecorderActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = controls("录音", 32, Gravity.CENTER);
        root.setBackgroundColor(Color.BLACK);
        setContentView(root);
    }

    @Override
    protected String what() {
        return "录音";
    }

    @Override
    protected void configure(MediaRecorder recorder) {
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        recorder.setOutputFile(mPath);
    }
}
