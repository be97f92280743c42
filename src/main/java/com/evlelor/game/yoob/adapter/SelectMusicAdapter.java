/*
 * Lets the parent switch videos off for the child. The constructor splits the saved
 * comma-separated ids into the disabled list, and onItemClicked toggles the tapped video's id in
 * it. getView draws the unselected mark for ids in that list, and getDisabledMusic joins the list
 * back into the same form for saving.
 */
package com.evlelor.game.yoob.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evlelor.game.yoob.R;
import com.evlelor.game.yoob.models.videos.parser.Video;

import java.util.ArrayList;
import java.util.List;

/**
 * The parent's list of videos, each with a mark that shows whether the child sees it. The
 * disabled ones are kept as video ids, comma-separated ("12,15"), the form VideosAdapter reads.
 */
public class SelectMusicAdapter extends BaseAdapter {

	private Context ctx;
	private List list;
	private List<String> disabled = new ArrayList<String>();

	public SelectMusicAdapter(Activity act, Context ctx, List list, String disabledMusic) {
		this.ctx = ctx;
		this.list = list;
		// A null or empty string leaves every video on; "12,15" gives the ids "12" and "15".
		if(disabledMusic != null && !disabledMusic.equals("")) {
			String[] ids = disabledMusic.split(",");
			for(int i = 0; i < ids.length; i++) {
				disabled.add(ids[i]);
			}
		}
	}

	/**
	 * Turns the video at position off, or back on.
	 */
	public void onItemClicked(int position) {
		// Ids are compared as text, so the numeric id is turned into a string the same way here
		// and in getView.
		String id = String.valueOf(((Video) list.get(position)).getId());
		if(disabled.contains(id)) {
			disabled.remove(id);
		} else {
			disabled.add(id);
		}
	}

	public String getDisabledMusic() {
		// Ids come out in the order they were turned off: disabling 15 and then 12 gives "15,12",
		// and an empty list gives "".
		StringBuilder result = new StringBuilder();
		for(int i = 0; i < disabled.size(); i++) {
			if(i > 0) {
				result.append(",");
			}
			result.append(disabled.get(i));
		}
		return result.toString();
	}

	@Override
	public int getCount() {
		// A null list shows no rows instead of failing.
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		if(row == null) {
			LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			row = inflater.inflate(R.layout.select_music_row, parent, false);
		}
		Video video = (Video) list.get(position);
		((TextView) row.findViewById(R.id.select_title)).setText(video.getTitle());
		boolean off = disabled.contains(String.valueOf(video.getId()));
		((ImageView) row.findViewById(R.id.select_mark)).setImageResource(off ? R.drawable.circle_unselected_button : R.drawable.circle_selected_button);
		return row;
	}
}
