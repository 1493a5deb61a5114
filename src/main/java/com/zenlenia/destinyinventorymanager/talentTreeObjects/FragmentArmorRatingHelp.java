/*
 * Inflates the armor rating help layout without a title, fills its title and body TextViews with
 * fixed English strings in onViewCreated, and closes on a click on the root view. The text is set
 * in code, not in the layout.
 */
package com.zenlenia.destinyinventorymanager.talentTreeObjects;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.zenlenia.destinyinventorymanager.R;

/*
Dialog fragment explaining the armor quality rating of the Destiny 1 item detail. Tapping anywhere closes it.
*/

public class FragmentArmorRatingHelp extends DialogFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// this line removes the default title on the dialog fragment
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		return inflater.inflate(R.layout.fragment_armor_rating_help_dialog, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		TextView titleText = (TextView) view.findViewById(R.id.armor_rating_help_title);
		TextView bodyText = (TextView) view.findViewById(R.id.armor_rating_help_text);

		// Both strings are hard-coded here, so changing the help text means editing these lines.
		titleText.setText("Armor quality");
		bodyText.setText("The percentage rates the stat rolls of this armor against the best rolls possible for its type, "
				+ "scaled to the highest light level. Bonus stats from an activated stat node are left out.\n\n"
				+ "100% is a perfect roll; a range is shown when the roll can't be told exactly.");

		// The listener is on the root view, so touches on child views that have no click handling
		// of their own also dismiss.
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}
}
