/*
 * Shows a list of contact maps and keeps the chosen ones as keys built by contactKey, so a choice
 * is found again by its name, number and icon rather than its row. The constructor rebuilds the
 * choices from the stored string. onItemClicked toggles them, and selectedContactsToString writes
 * them back in the same form.
 */
package com.evlelor.game.yoob.adapter;

import android.content.Context;
import android.net.Uri;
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
 * The device's contacts, one row per phone number (maps with "icon", "name" and "number"); a tap
 * chooses or drops a row. The choice is kept as a HashMap<String, Boolean> whose keys are
 * name|number|icon and whose toString(), "{key=true, key2=true}", is the profile's
 * selected_contacts string that the dialer reads. Choices not shown in the list are kept.
 */
public class ContactListAdapter extends BaseAdapter {

	public static final String SEPARATOR = "|";

	private Context ctx;
	private ArrayList<HashMap<String, String>> contacts;
	private HashMap<String, Boolean> selectedContacts = new HashMap<String, Boolean>();

	public ContactListAdapter(Context ctx, ArrayList<HashMap<String, String>> contacts, String selectedContacts) {
		this.ctx = ctx;
		this.contacts = contacts;
		// "" (new profile) and "{}" mean nothing chosen; otherwise "{a=true, b=true}".
		if (selectedContacts != null && selectedContacts.length() > 2) {
			// Worked example: "{a|1|null=true, b|2|null=true}" minus the first character and the
			// closing "=true}" is "a|1|null=true, b|2|null", which splits into the two keys.
			String[] keys = selectedContacts.substring(1, selectedContacts.length() - 6).split("=true, ");
			for (int i = 0; i < keys.length; i++)
				this.selectedContacts.put(keys[i], true);
		}
	}

	public void reload(ArrayList<HashMap<String, String>> contacts) {
		this.contacts = contacts;
		notifyDataSetChanged();
	}

	public static String contactKey(HashMap<String, String> contact) {
		// A missing field is written as the text null, which is how DialListAdapter recognises a
		// contact without a photo.
		return contact.get("name") + SEPARATOR + contact.get("number") + SEPARATOR + contact.get("icon");
	}

	public void onItemClicked(int position) {
		String key = contactKey(contacts.get(position));
		// The list is not redrawn here; the caller refreshes it to show the new mark.
		if (selectedContacts.containsKey(key))
			selectedContacts.remove(key);
		else
			selectedContacts.put(key, true);
	}

	public String selectedContactsToString() {
		// HashMap order is not fixed, so the order inside the string may differ between saves.
		return selectedContacts.toString();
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
			convertView = LayoutInflater.from(ctx).inflate(R.layout.row_contact, parent, false);

		HashMap<String, String> contact = contacts.get(position);
		((TextView) convertView.findViewById(R.id.contact_name)).setText(contact.get("name"));
		((TextView) convertView.findViewById(R.id.contact_number)).setText(contact.get("number"));

		ImageView icon = (ImageView) convertView.findViewById(R.id.contact_icon);
		// The default icon goes first so a recycled row drops the previous photo and a failed Uri
		// still shows something.
		icon.setImageResource(R.drawable.contact_default_icon);
		if (contact.get("icon") != null) {
			try {
				icon.setImageURI(Uri.parse(contact.get("icon")));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		((ImageView) convertView.findViewById(R.id.contact_check)).setImageResource(
				selectedContacts.containsKey(contactKey(contact)) ? R.drawable.circle_selected_button : R.drawable.circle_unselected_button);
		return convertView;
	}
}
