package com.evlelor.game.yoob.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProfileStorageTest {

	@Test
	public void profilesAndTheirChangesAreReadBackByAnotherScreen() throws Exception {
		Activity first = Robolectric.buildActivity(Activity.class).create().get();
		ProfilesManager manager = new ProfilesManager(first);
		Profile dana = manager.createNewProfile("Dana", 1262304000000L, false, null, "profile_photo_1",
				"[\"com.example.one\"]", "");
		manager.createNewProfile("Omer", 1293840000000L, true, null, "profile_photo_0", "[]", "");
		dana.setName("Dana B");
		assertTrue(manager.updateProfile(dana, dana.getId()));

		Activity second = Robolectric.buildActivity(Activity.class).create().get();
		List<Profile> stored = new ProfilesManager(second).getAllProfiles();
		assertEquals(2, stored.size());
		assertEquals("Dana B", stored.get(0).getName());
		assertEquals("profile_photo_1", stored.get(0).getProfileImageId());
		assertEquals("Omer", stored.get(1).getName());
		assertTrue(stored.get(1).isMale());
	}
}
