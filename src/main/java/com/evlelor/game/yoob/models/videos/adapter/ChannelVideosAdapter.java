/*
 * Adds no behaviour of its own. It passes every argument, including the channel id, to
 * VideosAdapter, giving one channel's list a distinct type.
 */
package com.evlelor.game.yoob.models.videos.adapter;

import android.app.Activity;

import com.evlelor.game.yoob.interfaces.IVideosAdapter;
import com.evlelor.game.yoob.models.videos.parser.Video;

import java.util.List;

/**
 * The videos of one channel: VideosAdapter's channel constructor keeps the videos whose
 * channelID is the channel's id.
 */
public class ChannelVideosAdapter extends VideosAdapter {

	public ChannelVideosAdapter(Activity ctx, int catID, List<Video> list, int screenHeight, int screenWidth, IVideosAdapter listener, int channelID) {
		super(ctx, catID, list, screenHeight, screenWidth, listener, channelID);
	}
}
