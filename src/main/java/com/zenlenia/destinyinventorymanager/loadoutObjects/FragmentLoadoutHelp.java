package com.zenlenia.destinyinventorymanager.loadoutObjects;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.zenlenia.destinyinventorymanager.R;

/*
Dialog fragment with help for the loadout creation screens (Destiny 1 and Destiny 2).
It explains the item slots and the buttons of the screen. Tapping anywhere closes it.
*/

public class FragmentLoadoutHelp extends DialogFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// this line removes the default title on the dialog fragment
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		return inflater.inflate(R.layout.fragment_loadout_help_dialog, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		TextView titleText = (TextView) view.findViewById(R.id.loadout_help_title);
		TextView bodyText = (TextView) view.findViewById(R.id.loadout_help_text);

		titleText.setText("How to use loadouts");
		bodyText.setText("Tap a slot to choose an item for it from all of your characters and the vault. "
				+ "Tap and hold an item to see its details.\n\n"
				+ "SAVE keeps the set on this device under its name.\n"
				+ "EQUIP moves the items this character doesn't hold to it first, then equips the whole set. "
				+ "Only one exotic weapon and one exotic armor piece can be equipped at a time.\n"
				+ "IMPORT fills the set with the items this character has equipped.\n"
				+ "REFRESH reads your items again, e.g. after you moved items in the game.\n"
				+ "CLEAR empties every slot and DELETE removes the set.");

		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}
}
