/*
 * Shows a live back-camera preview and lets the child take photos or record videos into the
 * profile's Photos folder. The camera is opened in onResume and freed in onPause, while the
 * surface callbacks track whether a display exists. The preview starts only when both a camera and
 * a ready surface exist, from whichever of the two arrives second. takingPicture holds off a new
 * shot until the JPEG callback returns, and RECORDING switches the video button between start and
 * stop. For video the camera is unlocked and handed to a MediaRecorder, then locked again when the
 * recorder is released.
 */
package com.evlelor.game.yoob.models.camera.activities;

import android.app.Activity;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.evlelor.game.yoob.R;
import com.evlelor.game.yoob.activities.UserAppsActivity;
import com.evlelor.game.yoob.analytics.MyAnalytics;
import com.evlelor.game.yoob.profile.Profile;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The child's camera: a live preview of the back camera, a shutter for photos and a button that
 * starts and stops a video. Both go to Pictures/Yoob/<child name>/Photos, the folder that
 * CameraGalleryActivity and ShowPhotoActivity2 read.
 */
public class CameraKidActivity extends Activity implements SurfaceHolder.Callback {

    /**
     * Intent extra key under which the child's Profile arrives as a Parcelable; its name becomes
     * part of the storage path.
     */
    public static final String PROFILE_KEY = "child_profile";
    private Profile currentProfile;

    /**
     * Null while paused, when no camera could be opened, and after release; each use checks it
     * first.
     */
    private Camera camera;
    private MediaRecorder recorder;
    private SurfaceHolder previewHolder;
    /**
     * True between surfaceCreated and surfaceDestroyed; a preview is started only while it holds,
     * because setPreviewDisplay needs a live surface.
     */
    private boolean surfaceReady = false;
    private boolean takingPicture = false;
    /**
     * True from a successful recorder start until stopVideo; it decides what the video button does
     * and keeps the surface callbacks from touching the preview.
     */
    private boolean RECORDING = false;

    private ImageView SHUTTER_BUTTON, VIDEO_BUTTON;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UserAppsActivity.RETURN_ACTIVITY = this.getClass().getName();
        ((MyAnalytics) getApplication()).getTracker(MyAnalytics.TrackerName.APP_TRACKER);
        setContentView(R.layout.activity_camera_kid);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // IMMERSIVE_STICKY exists only from KITKAT, hence the version check.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }
        // Must run before any file is written, since getPhotosFolder reads
        // currentProfile.getName(). finish() does not end onCreate, so the listeners below are
        // still set up.
        setBundle();

        previewHolder = ((SurfaceView) findViewById(R.id.camera_preview)).getHolder();
        // Registers this activity for the surface callbacks that drive surfaceReady and the
        // preview.
        previewHolder.addCallback(this);

        SHUTTER_BUTTON = (ImageView) findViewById(R.id.shutter_button);
        VIDEO_BUTTON = (ImageView) findViewById(R.id.video_button);

        SHUTTER_BUTTON.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                takePhoto();
            }
        });

        VIDEO_BUTTON.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!RECORDING) {
                    startVideo();
                } else {
                    stopVideo();
                }
            }
        });

        findViewById(R.id.back_button_container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * Finishes when there are no extras or the parcelable is not a Profile; a null result also
     * fails instanceof. An exception from the read is only printed, and currentProfile stays null.
     */
    public void setBundle() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            try {
                currentProfile = (Profile) bundle.getParcelable(PROFILE_KEY);
                if (!(currentProfile instanceof Profile)) {
                    finish();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            finish();
        }
    }

    /**
     * Pictures/Yoob/<child name>/Photos, made when missing.
     */
    private File getPhotosFolder() {
        // For a profile named N the path is <public Pictures>/Yoob/N/Photos; mkdirs also creates
        // any missing Yoob and N folders.
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Yoob/" + currentProfile.getName() + "/Photos");
        if (!folder.exists()) {
            folder.mkdirs();
        }
        return folder;
    }

    private void openCamera() {
        try {
            // The first back-facing camera, or null when the device has none.
            camera = Camera.open();
        } catch (RuntimeException e) {
            // The camera is missing or in use by another app.
            e.printStackTrace();
            camera = null;
        }
        // When the surface already exists, surfaceCreated will not fire again, so the preview is
        // started here; otherwise surfaceCreated starts it.
        if (camera != null && surfaceReady) {
            startPreview();
        }
    }

    private void startPreview() {
        try {
            // If setPreviewDisplay throws, startPreview is skipped and the exception is only
            // printed.
            camera.setPreviewDisplay(previewHolder);
            camera.startPreview();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void releaseCamera() {
        if (camera != null) {
            // The preview is stopped before release so the camera is idle when it is handed back.
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        // Cleared here so a shot still pending at release cannot block takePhoto after the next
        // openCamera.
        takingPicture = false;
    }

    public void takePhoto() {
        // One shot at a time, and none while a video records.
        if (camera == null || takingPicture || RECORDING) {
            return;
        }
        // Set before takePicture, so a second tap that arrives before the callback is ignored.
        takingPicture = true;
        // Only the JPEG callback is given; the shutter and raw callbacks are null, so the bytes
        // saved are the compressed JPEG.
        camera.takePicture(null, null, new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera cam) {
                // The file is written before the flag clears, so no new shot starts during the
                // write.
                savePhoto(data);
                takingPicture = false;
                // Taking a picture stops the preview, so it is started again for the next shot.
                if (camera != null && surfaceReady) {
                    startPreview();
                }
            }
        });
    }

    /**
     * Writes the JPEG the camera gave as <millis>.jpg.
     */
    private void savePhoto(byte[] data) {
        // The millisecond clock as the name makes files sort by the time they were taken.
        File photo = new File(getPhotosFolder(), System.currentTimeMillis() + ".jpg");
        try {
            FileOutputStream out = new FileOutputStream(photo);
            out.write(data);
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Records the camera and microphone into <millis>.mp4; the viewer plays a file by that ending.
     */
    public void startVideo() {
        // Refused while a photo is pending, because the camera is still busy with takePicture.
        if (camera == null || takingPicture) {
            return;
        }
        recorder = new MediaRecorder();
        // MediaRecorder can use the camera only after unlock; releaseRecorder locks it again so
        // preview and photos work afterwards.
        camera.unlock();
        recorder.setCamera(camera);
        // MediaRecorder needs this order: sources, then profile or format and encoders, then
        // output file and preview, then prepare.
        recorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
        recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
        // setProfile sets format, encoders, frame size and bit rates together. The fallback sets
        // only format and encoders and leaves the rest at recorder defaults.
        CamcorderProfile profile = CamcorderProfile.get(CamcorderProfile.QUALITY_HIGH);
        if (profile != null) {
            recorder.setProfile(profile);
        } else {
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        }
        recorder.setOutputFile(new File(getPhotosFolder(), System.currentTimeMillis() + ".mp4").toString());
        // The recorder draws its own preview on the same surface while it records.
        recorder.setPreviewDisplay(previewHolder.getSurface());
        try {
            recorder.prepare();
            recorder.start();
            // Set only after start succeeds. On failure the recorder is released and the camera
            // locked again, so the screen stays in photo mode.
            RECORDING = true;
            VIDEO_BUTTON.setImageResource(R.drawable.camera_video_stop_button);
        } catch (Exception e) {
            e.printStackTrace();
            releaseRecorder();
        }
    }

    public void stopVideo() {
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            // stop() right after start() has no data to write.
            e.printStackTrace();
        }
        // Released even after a failed stop, so the camera is always locked back.
        releaseRecorder();
        RECORDING = false;
        VIDEO_BUTTON.setImageResource(R.drawable.camera_video_button);
    }

    private void releaseRecorder() {
        // The recorder must let go of the camera before lock() returns it to this process.
        recorder.release();
        recorder = null;
        camera.lock();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
        if (camera != null) {
            startPreview();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // While recording the recorder owns the surface, so the camera preview is left alone;
        // otherwise it is restarted on the changed surface.
        if (camera != null && !RECORDING) {
            camera.stopPreview();
            startPreview();
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // While recording the camera is unlocked to MediaRecorder, so stopPreview is skipped.
        surfaceReady = false;
        if (camera != null && !RECORDING) {
            camera.stopPreview();
        }
    }

    @Override
    protected void onResume() {
        try {
            UserAppsActivity.unlockManager();
            UserAppsActivity.homeKeyLock.setCurrentActivity(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onResume();
        // Opened on every resume because onPause always releases it.
        openCamera();
    }

    @Override
    protected void onPause() {
        // The camera is shared with other apps, so it is given back whenever this screen leaves.
        if (RECORDING) {
            // Stopping first lets stopVideo finish the file and lock the camera back before
            // releaseCamera frees it.
            stopVideo();
        }
        releaseCamera();
        super.onPause();
    }

    @Override
    protected void onStart() {
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
        super.onStart();
    }

    @Override
    protected void onStop() {
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
        super.onStop();
    }
}
