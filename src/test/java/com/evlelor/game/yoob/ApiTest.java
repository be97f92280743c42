/*
 * Each test calls an API method or posts a request, waits for the asynchronous reply by polling,
 * and then checks either the body the server echoes back or the failure status.
 */
package com.evlelor.game.yoob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.provider.Settings;

import com.evlelor.game.yoob.api.API;
import com.evlelor.game.yoob.api.ConnectionStatus;
import com.evlelor.game.yoob.api.IApi;
import com.evlelor.game.yoob.framework.connection.HttpPostRequest;
import com.evlelor.game.yoob.framework.connection.IRequest;
import com.evlelor.game.yoob.profile.ProfilesManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** API's calls without a caller in the app and its post request, against the stand-in server (bash stubs/start-server.sh). */
@RunWith(RobolectricTestRunner.class)
public class ApiTest {

	/**
	 * Index 0 holds a success body and index 1 a failure. Both stay null until a reply arrives,
	 * which is what awaitAnswer polls. JUnit builds a new instance per test, so each test starts
	 * empty.
	 */
	private final String[] answer = new String[2];
	private final IApi listener = new IApi() {
		public void onSuccess(String body) { answer[0] = body; }
		public void onFailed(ConnectionStatus status) { answer[1] = status.name(); }
	};

	@Test
	public void getSettingsHandsTheServersAnswerToTheListener() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		new API(activity).getSettings(listener);
		awaitAnswer();
		assertNull(answer[1]);
		// The body is passed as the assertion message, so a failure shows what the server actually
		// returned.
		assertTrue(answer[0], answer[0].startsWith("{\"status\":\"OK\",\"stored\":\"settings\""));
	}

	@Test
	public void newDeviceSendsTheDeviceAndItsKidsAndHandsTheAnswerToTheListener() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// A fresh id on every run means the server has not seen this device before. That is why
		// the expected answer carries updated false.
		String udid = "test-device-" + System.nanoTime();
		// API reads the device id from the ANDROID_ID secure setting, so writing it here controls
		// what is sent.
		Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, udid);
		// Creates exactly one profile, so the server should count one kid.
		new ProfilesManager(activity).createNewProfile("Dana", 1262304000000L, false, null, "p", "[]", "");
		new API(activity).newDevice(listener);
		awaitAnswer();
		assertNull(answer[1]);
		assertTrue(answer[0], answer[0].contains("\"stored\":\"newDevice\",\"udid\":\"" + udid + "\",\"updated\":false,\"kids\":1"));
	}

	@Test
	public void newDeviceWithoutProfilesStillSendsTheDevice() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		String udid = "test-device-" + System.nanoTime();
		Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, udid);
		new API(activity).newDevice(listener);
		awaitAnswer();
		assertNull(answer[1]);
		assertTrue(answer[0], answer[0].contains("\"stored\":\"newDevice\",\"udid\":\"" + udid + "\",\"updated\":false,\"kids\":0"));
	}

	@Test
	public void postSendsTheFieldsAddedWithAddPostField() throws Exception {
		// IRequest reports three outcomes. Errors and timeouts both go to index 1, so awaitAnswer
		// stops on any of them.
		HttpPostRequest post = new HttpPostRequest(new IRequest() {
			public void onRequestComplete(String body) { answer[0] = body; }
			public void onError(Exception e) { answer[1] = e.getMessage(); }
			public void onTimeout() { answer[1] = "timeout"; }
		});
		// The server echoes the field back, so the check below finds the same JSON under the key
		// "report".
		post.addPostField("report", "{\"tube_id\":\"stubVideo03\",\"reason\":\"1\"}");
		post.execute("http://api.reports.example/videoReport.php");
		awaitAnswer();
		assertNull(answer[1]);
		assertTrue(answer[0], answer[0].contains("\"report\":{\"tube_id\":\"stubVideo03\",\"reason\":\"1\"}"));
	}

	@Test
	public void newDeviceWithoutADeviceIdFailsWithoutSending() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// With no device id, newDevice fails before sending. The failure arrives before the call
		// returns, so no wait is needed.
		Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, null);
		new API(activity).newDevice(listener);
		assertEquals(ConnectionStatus.OTHER.name(), answer[1]);
		assertNull(answer[0]);
	}

	private void awaitAnswer() throws Exception {
		// Gives up after 600 rounds of 25 ms, about 15 s. Idling the main looper each round runs
		// callbacks that the request posts to the main thread.
		for (int i = 0; i < 600 && answer[0] == null && answer[1] == null; i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}
