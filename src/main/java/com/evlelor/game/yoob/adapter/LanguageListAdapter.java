/*
 * Shows a list of language names with a parallel array of tags and tracks one chosen index,
 * starting from the tag given to the constructor. Taps move the index; getLanguage turns it back
 * into a tag.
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

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The app's languages by name, one chosen at a time: the one whose tag is stored is marked at
 * first, a tap marks another. getLanguage() gives the marked tag, or null while none is marked.
 */
public class LanguageListAdapter extends BaseAdapter {

	private Context ctx;
	private String[] langNames;
	private String[] langTags;
	private int selected = -1;

	public LanguageListAdapter(Activity act, Context ctx, String[] langNames, String[] langTags, String currentTag) {
		this.ctx = ctx;
		this.langNames = langNames;
		this.langTags = langTags;
		// With no matching tag, the index stays -1; with duplicate tags, the last match wins.
		for (int i = 0; i < langTags.length; i++) {
			if (langTags[i].equals(currentTag))
				selected = i;
		}
	}

	/** The list holds the languages only, so a reload just redraws it. */
	public void reload(ArrayList<HashMap<String, String>> list) {
		notifyDataSetChanged();
	}

	public void onItemClicked(int position) {
		// Nothing is redrawn here; the caller refreshes the list to move the mark.
		selected = position;
	}

	public String getLanguage() {
		return selected >= 0 ? langTags[selected] : null;
	}

	@Override
	public int getCount() {
		return langNames.length;
	}

	@Override
	public Object getItem(int position) {
		return langNames[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Each row's mark is recomputed from the index, so a recycled row never shows a stale
		// mark.
		if (convertView == null)
			convertView = LayoutInflater.from(ctx).inflate(R.layout.row_language, parent, false);
		((TextView) convertView.findViewById(R.id.language_name)).setText(langNames[position]);
		((ImageView) convertView.findViewById(R.id.language_check)).setImageResource(
				position == selected ? R.drawable.circle_selected_button : R.drawable.circle_unselected_button);
		return convertView;
	}
}
