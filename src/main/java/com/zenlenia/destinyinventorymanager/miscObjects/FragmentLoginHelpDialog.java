/*
 * Walks the user through several screens inside one inflated layout by toggling view visibility
 * rather than swapping fragments. A tap on the root leaves the intro, and only once. Choosing an
 * older console shows a fixed message and hides the choices. Choosing a newer one records a
 * membership type and shows explanation text with an ID entry field. Submitting a non-empty ID
 * only changes the text and hides the entry controls. onResume widens the window, and dismissal
 * notifies an optional listener.
 */
package com.zenlenia.destinyinventorymanager.miscObjects;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.zenlenia.destinyinventorymanager.R;

/*
Dialog fragment with help for users who cannot log in.
It displays a 'choose your own adventure' style dialog related to getting set up for a first time user.
*/

public class FragmentLoginHelpDialog extends DialogFragment {
	// vars
	private boolean isFirstScreen = true;
	private FragmentDismissListener mFragmentDismissListener;
	/**
	 * -1 until a newer-console button is tapped; then 2 for the PS4 button or 1 for the Xbox One
	 * button.
	 */
	private int mMembershipType = -1;

	public void setFragmentDismissListener(FragmentDismissListener pListener) {
		mFragmentDismissListener = pListener;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// this line removes the default title on the dialog fragment
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		View view = inflater.inflate(R.layout.fragment_no_login_dialog, container, false);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {


		// Here are all of the elements for the dialog
		// Starting with the ghost photo and the initial question
		final LinearLayout rootLayout = (LinearLayout) view.findViewById(R.id.no_login_whole_layout);
		final LinearLayout platformScreenLayout = (LinearLayout) view.findViewById(R.id.no_login_platform_screen_layout);
		final LinearLayout ghostLayout = (LinearLayout) view.findViewById(R.id.no_login_ghost_image_layout);
		final LinearLayout allChoicesLayout = (LinearLayout) view.findViewById(R.id.no_login_all_buttons_layout);
		final LinearLayout newGenExplain = (LinearLayout) view.findViewById(R.id.no_login_ps4_xboxone_user_layout);
		final TextView initialQuestion1 = (TextView) view.findViewById(R.id.no_login_initial_question_textview);
		final TextView initialQuestion2 = (TextView) view.findViewById(R.id.no_login_initial_question_textview_2);
		final TextView sorryOldGen = (TextView) view.findViewById(R.id.no_login_sorry_text);

		// the main button selection platforums
		final TextView ps3Button = (TextView) view.findViewById(R.id.no_login_button_PS3);
		final TextView ps4Button = (TextView) view.findViewById(R.id.no_login_button_PS4);
		final TextView x360Button = (TextView) view.findViewById(R.id.no_login_button_Xbox360);
		final TextView xbOneButton = (TextView) view.findViewById(R.id.no_login_button_XboxOne);

		final TextView psnIdGamerTagButton = (TextView) view.findViewById(R.id.no_login_button_send_psnid_gamertag);

		final TextView newGenExplain2A = (TextView) view.findViewById(R.id.no_login_new_gen_text);
		final TextView newGenExplain2B = (TextView) view.findViewById(R.id.no_login_new_gen_text_continued);
		final TextView newGenExplain2C = (TextView) view.findViewById(R.id.no_login_check_serverStatus_text);

		final EditText psnIdGamerTagEditText = (EditText) view.findViewById(R.id.no_login_psnid_gamertag_edittext);

		// The root gets taps that no child with its own click listener takes; after the first
		// switch this handler does nothing.
		rootLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isFirstScreen == true) {
					isFirstScreen = false;
					ghostLayout.setVisibility(View.GONE);
					initialQuestion1.setVisibility(View.GONE);
					initialQuestion2.setVisibility(View.GONE);
					platformScreenLayout.setVisibility(View.VISIBLE);
				}
			}
		});

		// The PS3 and Xbox 360 buttons show the same message and hide the whole choice area,
		// ending the flow with no membership type set.
		ps3Button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sorryOldGen.setText(R.string.no_login_old_gen);
				allChoicesLayout.setVisibility(View.GONE);
			}
		});

		x360Button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sorryOldGen.setText(R.string.no_login_old_gen);
				allChoicesLayout.setVisibility(View.GONE);
			}
		});

		// The PS4 and Xbox One handlers differ only in the stored membership type and the entry
		// hint; both swap the platform screen for the explanation block.
		ps4Button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mMembershipType = 2;
				platformScreenLayout.setVisibility(View.GONE);
				newGenExplain.setVisibility(View.VISIBLE);
				newGenExplain2A.setText(R.string.no_login_new_gen);
				newGenExplain2C.setText(R.string.no_login_checkDestinyServer);
				newGenExplain2B.setText(R.string.no_login_final_suggestion);
				psnIdGamerTagEditText.setHint("Your PSN ID");
			}
		});

		xbOneButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mMembershipType = 1;
				platformScreenLayout.setVisibility(View.GONE);
				newGenExplain.setVisibility(View.VISIBLE);
				newGenExplain2A.setText(R.string.no_login_new_gen);
				newGenExplain2C.setText(R.string.no_login_checkDestinyServer);
				newGenExplain2B.setText(R.string.no_login_final_suggestion);
				psnIdGamerTagEditText.setHint("Your GamerTag");
			}
		});

		psnIdGamerTagButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// only the UI is updated here; nothing is sent
				if (psnIdGamerTagEditText.getText().toString().equals("")) {
					psnIdGamerTagEditText.setError("This field cannot be empty!");
				} else {
					// The first explanation line is reused for the confirmation and the rest is
					// hidden, leaving no way back to the form.
					newGenExplain2A.setText(R.string.no_login_id_sent);
					newGenExplain2A.setGravity(Gravity.CENTER_HORIZONTAL);
					newGenExplain2C.setVisibility(View.GONE);
					newGenExplain2B.setVisibility(View.GONE);
					psnIdGamerTagEditText.setVisibility(View.GONE);
					psnIdGamerTagButton.setVisibility(View.GONE);
				}
			}
		});

		psnIdGamerTagEditText.setHintTextColor(getResources().getColor(R.color.item_color_exotic));

		// Opens the link in whatever app handles ACTION_VIEW for it; if no app does, startActivity
		// throws ActivityNotFoundException.
		newGenExplain2C.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/BungieHelp"));
				startActivity(browserIntent);
			}
		});


		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void onResume() {
		// function to set the size of the fragment, since I am using a custom size
		WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
		// Full screen width, with height sized to the content, set again on every resume so it
		// replaces the dialog's default width.
		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		getDialog().getWindow().setAttributes(params);
		super.onResume();
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		// The listener is called after the superclass has handled the dismissal, and only if one
		// was set; it is not told which screen the user reached.
		super.onDismiss(dialog);
		if (mFragmentDismissListener != null) {
			mFragmentDismissListener.onFragmentDismissed();
		}
	}

	public interface FragmentDismissListener {
		void onFragmentDismissed();
	}
}
