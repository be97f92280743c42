/*
 * Parses the stored contacts string once in the constructor into name, number and icon triples,
 * sorted by key and therefore by name first. getView lays out each row at a size derived from the
 * screen and loads photos lazily through getPhoto. getPhoto keeps every result, failures included,
 * until cleanCache recycles and forgets them. Taps go through onItemClicked to the listener as
 * tel: URIs.
 */
package com.evlelor.game.yoob.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evlelor.game.yoob.R;
import com.evlelor.game.yoob.interfaces.IDialAdapter;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The child's phone book: one row per chosen contact, with its photo, name and number. The
 * contacts string is the profile's selected_contacts, "{name|number|icon=true, ...}" as
 * ContactListAdapter writes it (icon is a photo Uri or "null"). A tap dials "tel:<number>".
 */
public class DialListAdapter extends BaseAdapter {

	private static final String SEPARATOR = "|";

	private Activity activity;
	private IDialAdapter listener;
	private int rowHeight;
	private List<String[]> contacts = new ArrayList<String[]>();
	private Map<String, Bitmap> photos = new HashMap<String, Bitmap>();

	public DialListAdapter(Activity activity, String selectedContacts, IDialAdapter listener, int screenWidth, int screenHeight) {
		this.activity = activity;
		this.listener = listener;
		// A tenth of the screen's mean side: 1080 x 1920 gives sqrt(2073600) = 1440, so rows of
		// 144 px, names of 50.4 px and numbers of 36 px.
		this.rowHeight = (int) (0.1 * Math.sqrt(screenWidth * screenHeight));

		List<String> keys = new ArrayList<String>();
		if (selectedContacts != null && selectedContacts.length() > 2) {
			// Same parsing as ContactListAdapter: the leading brace and the trailing =true} are
			// cut off, then the text splits on "=true, ".
			String[] entries = selectedContacts.substring(1, selectedContacts.length() - 6).split("=true, ");
			Collections.addAll(keys, entries);
		}
		Collections.sort(keys);

		// Split from the right: the name may itself hold the separator.
		for (String key : keys) {
			// "Ann|555|null" gives numberEnd 7 and nameEnd 3, so name Ann, number 555 and icon
			// null. A key with fewer than two separators gets nameEnd -1 and is skipped.
			int numberEnd = key.lastIndexOf(SEPARATOR);
			int nameEnd = key.lastIndexOf(SEPARATOR, numberEnd - 1);
			if (nameEnd < 0)
				continue;
			contacts.add(new String[] {key.substring(0, nameEnd), key.substring(nameEnd + 1, numberEnd), key.substring(numberEnd + 1)});
		}
	}

	public void onItemClicked(int position) {
		listener.dialNumber("tel:" + contacts.get(position)[1]);
	}

	/** Frees the contact photos. */
	public void cleanCache() {
		// Recycled bitmaps must not stay in the map; clearing it makes getPhoto load them again.
		for (Bitmap bitmap : photos.values()) {
			if (bitmap != null)
				bitmap.recycle();
		}
		photos.clear();
	}

	@Override
	public int getCount() {
		return contacts.size();
	}

	@Override
	public Object getItem(int position) {
		return contacts.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = LayoutInflater.from(activity).inflate(R.layout.dial_list_row, parent, false);

		String[] contact = contacts.get(position);

		TextView name = (TextView) convertView.findViewById(R.id.dial_row_name);
		name.setText(contact[0]);
		name.setTextSize(TypedValue.COMPLEX_UNIT_PX, rowHeight * 0.35f);

		TextView number = (TextView) convertView.findViewById(R.id.dial_row_number);
		number.setText(contact[1]);
		number.setTextSize(TypedValue.COMPLEX_UNIT_PX, rowHeight * 0.25f);

		ImageView photo = (ImageView) convertView.findViewById(R.id.dial_row_photo);
		photo.getLayoutParams().width = rowHeight;
		photo.getLayoutParams().height = rowHeight;
		Bitmap bitmap = getPhoto(contact[2]);
		if (bitmap != null)
			photo.setImageBitmap(bitmap);
		else
			photo.setImageResource(listener.getIntResourceByName("drawable", "dial_default_contact"));

		return convertView;
	}

	private Bitmap getPhoto(String icon) {
		// The text null marks a contact saved without a photo; the row then uses the default
		// drawable.
		if (icon.equals("null"))
			return null;
		if (!photos.containsKey(icon)) {
			Bitmap bitmap = null;
			try {
				InputStream in = activity.getContentResolver().openInputStream(Uri.parse(icon));
				bitmap = BitmapFactory.decodeStream(in);
				in.close();
			}
			catch (Exception e) {
				e.printStackTrace();
			}
			// A failed load stores null, so the same Uri is not tried again until cleanCache.
			photos.put(icon, bitmap);
		}
		return photos.get(icon);
	}
}
