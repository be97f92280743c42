package com.evlelor.game.yoob.models.hopy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.evlelor.game.yoob.models.hopy.parsers.TimeStampParse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TimeStampParseTest {

	@Test
	public void readsTheFeedVersionAndKeepsItWhenTheLinkIsMissing() {
		TimeStampParse full = new TimeStampParse("{\"version\":\"v7\",\"link\":\"http://content.example/pack.zip\"}");
		assertEquals("v7", full.getVersion());
		assertEquals("http://content.example/pack.zip", full.getLink());

		TimeStampParse noLink = new TimeStampParse("{\"version\":\"v8\"}");
		assertEquals("v8", noLink.getVersion());
		assertNull(noLink.getLink());

		TimeStampParse broken = new TimeStampParse(null);
		assertEquals("", broken.getVersion());
		assertNull(broken.getLink());
	}
}
