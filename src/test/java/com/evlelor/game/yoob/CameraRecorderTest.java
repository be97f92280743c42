/*
 * Each test builds the screens with Robolectric, from the intents the app itself produces, and
 * clicks their buttons. It then checks the files under the child's folder in the public Pictures
 * directory and the state of the shadowed camera, recorders and players.
 */
package com.evlelor.game.yoob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.evlelor.game.yoob.activities.DialogActivity;
import com.evlelor.game.yoob.activities.UserAppsActivity;
import com.evlelor.game.yoob.framework.os.HomeKeyLock;
import com.evlelor.game.yoob.models.camera.activities.CameraGalleryActivity;
import com.evlelor.game.yoob.models.camera.activities.CameraKidActivity;
import com.evlelor.game.yoob.models.camera.activities.PlayVideoActivity;
import com.evlelor.game.yoob.models.camera.activities.ShowPhotoActivity2;
import com.evlelor.game.yoob.models.recorder.PlayAudioActivity;
import com.evlelor.game.yoob.models.recorder.RecorderActivity;
import com.evlelor.game.yoob.models.recorder.RecorderGalleryActivity;
import com.evlelor.game.yoob.profile.Profile;
import com.evlelor.game.yoob.profile.ProfilesManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Issue 8: the camera, the photo gallery and viewer, the voice recorder and the recordings
 * gallery, driven through their screens as the app starts them.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraRecorderTest {

	/**
	 * Child name used in the folder path and in every child_name extra.
	 */
	private static final String NAME = "Dana";
	/**
	 * Root of this child's files. Photos and videos go in Photos, voice clips in Recorder.
	 */
	private File child;

	@Before
	public void setUp() {
		// Set by the home screen on a device; every child screen registers with it on resume.
		UserAppsActivity.homeKeyLock = new HomeKeyLock();
		// Rebuilt for each test from the same public Pictures directory.
		child = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Yoob/" + NAME);
	}

	@Test
	public void cameraShotSavesJpegAndVideoGoesToPhotos() throws Exception {
		// The camera screen takes a whole profile rather than just a name.
		Intent intent = new Intent().putExtra("child_profile", profile());
		CameraKidActivity camera = Robolectric.buildActivity(CameraKidActivity.class, intent).setup().get();
		SurfaceView preview = (SurfaceView) camera.findViewById(R.id.camera_preview);
		// Robolectric creates no real surface, so each registered callback is told the surface
		// exists; that is what starts the preview.
		for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceCreated(preview.getHolder());
		}
		// camera is a private field, read by reflection to inspect its shadow.
		Camera device = ReflectionHelpers.getField(camera, "camera");
		assertTrue(shadowOf(device).isPreviewing());

		// A shutter click must write exactly one .jpg and leave the preview running for the next
		// shot.
		camera.findViewById(R.id.shutter_button).performClick();
		File[] photos = new File(child, "Photos").listFiles();
		assertEquals(1, photos.length);
		assertTrue(photos[0].getName().endsWith(".jpg"));
		assertTrue(shadowOf(device).isPreviewing());

		// The first video click starts recording and the second stops it. In between, the output
		// is an .mp4 in the same Photos folder.
		camera.findViewById(R.id.video_button).performClick();
		MediaRecorder recorder = ReflectionHelpers.getField(camera, "recorder");
		ShadowMediaRecorder video = shadowOf(recorder);
		assertEquals(ShadowMediaRecorder.STATE_RECORDING, video.getState());
		assertEquals(new File(child, "Photos"), new File(video.getOutputPath()).getParentFile());
		assertTrue(video.getOutputPath().endsWith(".mp4"));
		camera.findViewById(R.id.video_button).performClick();
		assertEquals(ShadowMediaRecorder.STATE_RELEASED, video.getState());
	}

	@Test
	public void galleryTapOpensViewerAtThatPicture() throws Exception {
		// Two pictures, so each grid cell can be checked to open its own file.
		write("Photos/1000.jpg");
		write("Photos/2000.jpg");
		CameraGalleryActivity gallery = Robolectric.buildActivity(CameraGalleryActivity.class,
				new Intent().putExtra("child_name", NAME)).setup().get();
		// The grid must be measured and laid out before getChildAt returns cells that can be
		// clicked.
		GridView grid = layout(gallery);
		assertEquals(2, grid.getAdapter().getCount());

		// Each cell must open the viewer on the file that the adapter holds for that cell.
		for (int cell = 0; cell < 2; cell++) {
			grid.getChildAt(cell).performClick();
			Intent open = shadowOf(gallery).getNextStartedActivity();
			assertEquals(ShowPhotoActivity2.class.getName(), open.getComponent().getClassName());
			assertEquals(NAME, open.getStringExtra("child_name"));
			ShowPhotoActivity2 viewer = Robolectric.buildActivity(ShowPhotoActivity2.class, open).setup().get();
			assertEquals(((File) grid.getAdapter().getItem(cell)).toString(), shownPath(viewer));
		}
		// Guards against both cells opening the same file.
		assertFalse(grid.getAdapter().getItem(0).equals(grid.getAdapter().getItem(1)));
	}

	@Test
	public void viewerDeletesPictureAndPlaysVideo() throws Exception {
		// Two pictures and one video, so the viewer has both kinds to step through.
		File photo = write("Photos/1000.jpg");
		File movie = write("Photos/2000.mp4");
		File other = write("Photos/3000.jpg");
		CameraGalleryActivity gallery = Robolectric.buildActivity(CameraGalleryActivity.class,
				new Intent().putExtra("child_name", NAME)).setup().get();
		GridView grid = layout(gallery);
		// The adapter's order is not assumed, so the video's cell is searched for.
		int movieCell = 0;
		while (!movie.equals(grid.getAdapter().getItem(movieCell))) movieCell++;

		grid.getChildAt(movieCell).performClick();
		ShowPhotoActivity2 viewer = Robolectric.buildActivity(ShowPhotoActivity2.class,
				shadowOf(gallery).getNextStartedActivity()).setup().get();
		View play = viewer.findViewById(R.id.play_button);
		// The play button shows only for a video.
		assertEquals(View.VISIBLE, play.getVisibility());
		play.performClick();
		Intent video = shadowOf(viewer).getNextStartedActivity();
		// The video player is asked for landscape.
		assertTrue(video.getBooleanExtra("landscape", false));
		PlayVideoActivity player = Robolectric.buildActivity(PlayVideoActivity.class, video).setup().get();
		// The player must have set the video's path and started it.
		ShadowVideoView screen = shadowOf((VideoView) player.findViewById(R.id.video_view));
		assertEquals(movie.toString(), screen.getVideoPath());
		assertEquals(ShadowVideoView.START, screen.getCurrentVideoState());

		// The next item is a picture, so the play button hides again.
		viewer.findViewById(R.id.right_arrow).performClick();
		String deleted = shownPath(viewer);
		assertEquals(View.GONE, play.getVisibility());
		viewer.findViewById(R.id.delete_button).performClick();
		Intent ask = shadowOf(viewer).getNextStartedActivity();
		// The delete click must open the confirmation dialog with this type.
		assertEquals(3, ask.getIntExtra("dialog_type", 0));
		DialogActivity dialog = Robolectric.buildActivity(DialogActivity.class, ask).setup().get();
		dialog.findViewById(R.id.dialog_button).performClick();
		// The dialog's result is delivered to the viewer by hand, as Robolectric does not pass it
		// between separately built activities.
		shadowOf(viewer).receiveResult(ask, shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());
		// Only the picture shown when confirming is removed; the video stays.
		assertFalse(new File(deleted).exists());
		assertTrue(movie.exists());
		// the picture that followed the deleted one, before the video again
		assertEquals((deleted.equals(photo.toString()) ? other : photo).toString(), shownPath(viewer));
	}

	@Test
	public void recordingGoesToChildsRecorderFolder() throws Exception {
		// The controller is kept so the lifecycle can be driven later in the test.
		ActivityController<RecorderActivity> screen = Robolectric.buildActivity(RecorderActivity.class,
				new Intent().putExtra("child_name", NAME)).setup();
		RecorderActivity recorder = screen.get();
		recorder.findViewById(R.id.record_button).performClick();
		// recorder is a private field, read after the click because recording creates it.
		ShadowMediaRecorder mic = shadowOf((MediaRecorder) ReflectionHelpers.getField(recorder, "recorder"));
		assertEquals(ShadowMediaRecorder.STATE_RECORDING, mic.getState());
		assertEquals(MediaRecorder.AudioSource.MIC, mic.getAudioSource());
		File clip = new File(mic.getOutputPath());
		assertEquals(new File(child, "Recorder"), clip.getParentFile());
		// The clip is named by digits only, with .wav.
		assertTrue(clip.getName().matches("\\d+\\.wav"));
		recorder.findViewById(R.id.record_button).performClick();
		assertEquals(ShadowMediaRecorder.STATE_RELEASED, mic.getState());

		// The gallery button must open the recordings gallery for the same child.
		recorder.findViewById(R.id.audio_gallery).performClick();
		Intent open = shadowOf(recorder).getNextStartedActivity();
		assertEquals(RecorderGalleryActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(NAME, open.getStringExtra("child_name"));

		// the hardware back key while recording: the recorder and the timer stop with the screen
		recorder.findViewById(R.id.record_button).performClick();
		// Read again because each recording creates a new recorder.
		mic = shadowOf((MediaRecorder) ReflectionHelpers.getField(recorder, "recorder"));
		assertEquals(ShadowMediaRecorder.STATE_RECORDING, mic.getState());
		recorder.onBackPressed();
		// Back is followed by the lifecycle that a device would run, and the recorder must end
		// released.
		screen.pause().stop().destroy();
		assertEquals(ShadowMediaRecorder.STATE_RELEASED, mic.getState());
		// Two seconds of simulated time would show any timer still ticking; the timer text must
		// have been cleared instead.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals("", ((TextView) recorder.findViewById(R.id.timer)).getText().toString());
	}

	@Test
	public void recordingsGalleryTapPlaysRecording() throws Exception {
		// Robolectric's MediaRecorder writes no file, so the clip a device records is put in place.
		File clip = write("Recorder/1765843200000.wav");
		// Registers a 3000 ms duration for this path so that ShadowMediaPlayer can prepare and
		// start it.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(clip.toString()), new ShadowMediaPlayer.MediaInfo(3000, 0));
		RecorderGalleryActivity gallery = Robolectric.buildActivity(RecorderGalleryActivity.class,
				new Intent().putExtra("child_name", NAME)).setup().get();
		GridView grid = layout(gallery);
		assertEquals(1, grid.getAdapter().getCount());

		grid.getChildAt(0).performClick();
		Intent open = shadowOf(gallery).getNextStartedActivity();
		assertEquals(clip.toString(), open.getStringExtra("audio_path"));
		// The tapped clip is position 0, the only one in the list.
		assertEquals(0, open.getIntExtra("audio_position", -1));
		PlayAudioActivity player = Robolectric.buildActivity(PlayAudioActivity.class, open).setup().get();
		MediaPlayer media = ReflectionHelpers.getField(player, "player");
		assertEquals(DataSource.toDataSource(clip.toString()), shadowOf(media).getDataSource());
		// The player screen must start playback of that same file straight away.
		assertTrue(media.isPlaying());
	}

	@Test
	public void missingFoldersShowEmptyGalleries() {
		// Neither folder exists in this test.
		CameraGalleryActivity photos = Robolectric.buildActivity(CameraGalleryActivity.class,
				new Intent().putExtra("child_name", NAME)).setup().get();
		// The photo gallery sets an adapter with no items.
		assertEquals(0, layout(photos).getAdapter().getCount());
		RecorderGalleryActivity clips = Robolectric.buildActivity(RecorderGalleryActivity.class,
				new Intent().putExtra("child_name", NAME)).setup().get();
		// The recordings gallery sets no adapter at all.
		assertNull(((GridView) clips.findViewById(R.id.gallery)).getAdapter());
		// Both screens stay open with nothing to show.
		assertFalse(photos.isFinishing() || clips.isFinishing());
	}

	/**
	 * Creates a stored profile with a built-in picture id through ProfilesManager, as the app
	 * does.
	 */
	private Profile profile() throws Exception {
		return new ProfilesManager(Robolectric.buildActivity(Activity.class).create().get())
				.createNewProfile(NAME, 1262304000000L, false, null, "profile_photo_1", "[]", "");
	}

	/**
	 * mkdirs creates the child's folder and subfolder. Three bytes are enough, since only the
	 * file's existence, name and path are checked.
	 */
	private File write(String name) throws Exception {
		File file = new File(child, name);
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(new byte[] {1, 2, 3});
		}
		return file;
	}

	private static GridView layout(Activity activity) {
		// Runs pending main-thread work, such as the adapter being set, before the grid is looked
		// up.
		shadowOf(Looper.getMainLooper()).idle();
		GridView grid = (GridView) activity.findViewById(R.id.gallery);
		// A fixed 960 x 1600 size makes the GridView create its cell views.
		grid.measure(View.MeasureSpec.makeMeasureSpec(960, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
		grid.layout(0, 0, 960, 1600);
		return grid;
	}

	/** The file the viewer decoded into its picture. */
	private static String shownPath(ShowPhotoActivity2 viewer) {
		ImageView picture = (ImageView) viewer.findViewById(R.id.image_show);
		assertNotNull(picture.getDrawable());
		// The shadow bitmap records the path it was decoded from, which names the file shown.
		return shadowOf(((BitmapDrawable) picture.getDrawable()).getBitmap()).getCreatedFromPath();
	}
}
