// Stand-in for the maker's net.synero.exview recorder widgets (not served by any registry): only the members this app calls.
package net.synero.exview.widget.recorder;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.Locale;

/**
 * Records a video with the back camera into the file named by the "EXTRA_PATH" extra.
 * 录制 starts, 停止 ends: RESULT_OK with the file as data. Back or leaving the screen while
 * recording drops the file: RESULT_CANCELED.
 */
public class RecorderVideoActivity extends Activity implements SurfaceHolder.Callback {
    private static final String EXTRA_PATH = "EXTRA_PATH";

    private final Handler mHandler = new Handler();
    private String mPath;
    private SurfaceView mSurface;
    private Button mButton;
    private TextView mTimer;
    private Camera mCamera;
    private int mCameraRotation;
    private MediaRecorder mRecorder;
    private long mStartTime;

    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            mTimer.setText(formatTime(System.currentTimeMillis() - mStartTime));
            mHandler.postDelayed(this, 1000);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPath = getIntent().getStringExtra(EXTRA_PATH);
        setResult(RESULT_CANCELED);

        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);
        mSurface = new SurfaceView(this);
        root.addView(mSurface, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        LinearLayout bar = new LinearLayout(this);
        bar.setOrientation(LinearLayout.VERTICAL);
        bar.setGravity(Gravity.CENTER_HORIZONTAL);
        mTimer = new TextView(this);
        mTimer.setTextColor(Color.WHITE);
        mTimer.setTextSize(18);
        mTimer.setText(formatTime(0));
        bar.addView(mTimer);
        mButton = new Button(this);
        mButton.setText("录制");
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
        root.addView(bar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        setContentView(root);

        mSurface.getHolder().addCallback(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            int id = backCameraId();
            mCamera = Camera.open(id);
            mCameraRotation = previewRotation(id);
            mCamera.setDisplayOrientation(mCameraRotation);
            mCamera.setPreviewDisplay(holder);
            mCamera.startPreview();
        } catch (Exception e) {
            releaseCamera();
            Toast.makeText(this, "无法打开相机", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        releaseCamera();
    }

    private void startRecording() {
        if (mCamera == null || mPath == null) {
            return;
        }
        MediaRecorder recorder = new MediaRecorder();
        try {
            mCamera.unlock();
            recorder.setCamera(mCamera);
            boolean audio = checkCallingOrSelfPermission(Manifest.permission.RECORD_AUDIO)
                    == PackageManager.PERMISSION_GRANTED;
            if (audio) {
                recorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
            }
            recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            int quality = CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_480P)
                    ? CamcorderProfile.QUALITY_480P : CamcorderProfile.QUALITY_LOW;
            CamcorderProfile profile = CamcorderProfile.get(quality);
            if (audio) {
                recorder.setProfile(profile);
            } else {
                recorder.setOutputFormat(profile.fileFormat);
                recorder.setVideoFrameRate(profile.videoFrameRate);
                recorder.setVideoSize(profile.videoFrameWidth, profile.videoFrameHeight);
                recorder.setVideoEncodingBitRate(profile.videoBitRate);
                recorder.setVideoEncoder(profile.videoCodec);
            }
            recorder.setOrientationHint(mCameraRotation);
            recorder.setOutputFile(mPath);
            recorder.setPreviewDisplay(mSurface.getHolder().getSurface());
            recorder.prepare();
            recorder.start();
        } catch (Exception e) {
            recorder.release();
            mCamera.lock();
            new File(mPath).delete();
            Toast.makeText(this, "无法开始录像", Toast.LENGTH_SHORT).show();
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
            Toast.makeText(this, "录像失败", Toast.LENGTH_SHORT).show();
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
        if (mCamera != null) {
            mCamera.lock();
        }
        return ok;
    }

    private void releaseCamera() {
        if (mCamera != null) {
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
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

    private static int backCameraId() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                return i;
            }
        }
        return 0;
    }

    /** Degrees to turn the camera picture so it stands upright on this screen. */
    private int previewRotation(int cameraId) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        int degrees;
        switch (getWindowManager().getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
            default:
                degrees = 0;
        }
        return (info.orientation - degrees + 360) % 360;
    }

    static String formatTime(long millis) {
        long s = millis / 1000;
        return String.format(Locale.CHINA, "%02d:%02d", s / 60, s % 60);
    }
}
