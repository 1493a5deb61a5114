/*
 * Shows a consent dialog for personalized versus non-personalized ads and for analytics and other
 * vendor technology. It keeps the answers in the "user_preferences" SharedPreferences file. On
 * open it reads two stored flags and hides the sections already answered. The radio buttons and
 * their labels record the ad choice in a nullable field. The accept button saves that choice to
 * ConsentInformation, logs an analytics event, writes the flags, notifies the listener and
 * dismisses. All text changes, listeners and window resizing run only when the membership type's
 * string form is not "-5"; otherwise the inflated layout shows with no handlers attached.
 */
package com.zenlenia.destinyinventorymanager.destiny2.dialogFragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.zenlenia.destinyinventorymanager.R;
import com.zenlenia.destinyinventorymanager.characterAndItemDefinitionObjects.CharacterInfoSingleton;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.firebase.analytics.FirebaseAnalytics;

public class D2FragmentConsentDialog extends DialogFragment
{
    /**
     * Optional callback supplied by the host through setConsentListener. It is null-checked before
     * use, so a host that sets none still gets its preferences saved and the dialog dismissed.
     */
    private ConsentListener mConsentListener;
    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Null means no ad choice has been made yet, and accept refuses to proceed while it stays
     * null. The personalized controls set it to true and the non-personalized controls set it to
     * false.
     */
    private Boolean isUserSelectionPersonalized = null;

    /**
     * Called only from the branch that stores a fresh ad choice, after the preferences are
     * committed. It receives the same value that was written under
     * "gdpr_did_user_choose_personalized_ads".
     */
    public interface ConsentListener
    {
        void onConsentGiven(boolean isUserConsentPersonalized);
    }

    public void setConsentListener(ConsentListener listener)
    {
        mConsentListener = listener;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // A window feature must be requested before content is placed in the window, so this runs
        // here, before the inflated view is handed back to the DialogFragment.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // attachToRoot is false because the DialogFragment installs the returned view itself.
        View view = inflater.inflate(R.layout.d2_fragment_consent_dialog, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        final TextView admobText3 = (TextView) view.findViewById(R.id.consent_fragment_admob_text_3);
        TextView admobTextPersonalized = (TextView) view.findViewById(R.id.consent_fragment_admob_text_personalized);
        TextView admobTextNonPersonalized = (TextView) view.findViewById(R.id.consent_fragment_admob_text_nonpersonalized);
        final TextView otherVendorsText1 = (TextView) view.findViewById(R.id.consent_fragment_other_vendors_text1);
        TextView otherVendorsText2 = (TextView) view.findViewById(R.id.consent_fragment_other_vendors_text2);
        final AppCompatRadioButton admobPersonalizedCheckbox = (AppCompatRadioButton) view.findViewById(R.id.consent_fragment_admob_radiobutton_personalized);
        final AppCompatRadioButton admobNonPersonalizedCheckbox = (AppCompatRadioButton) view.findViewById(R.id.consent_fragment_admob_radiobutton_nonpersonalized);
        final Button acceptButton = (Button) view.findViewById(R.id.consent_fragment_button_accept);
        final LinearLayout admobPartLayout = (LinearLayout) view.findViewById(R.id.consent_fragment_admob_part_layout);

        // Every piece of setup below is skipped when the membership type reads "-5".
        if(!CharacterInfoSingleton.getInstance().getMembershipType().toString().equals("-5"))
        {
            mFirebaseAnalytics = FirebaseAnalytics.getInstance(getContext());

            // One editor is created here and shared by the accept handler. Both stored flags
            // default to false, so on a first run every section is shown.
            final SharedPreferences userPrefs = getContext().getSharedPreferences("user_preferences", Context.MODE_PRIVATE);
            final SharedPreferences.Editor userPrefsEditor = userPrefs.edit();
            final boolean isAdmobConsentCollected = userPrefs.getBoolean("gdpr_is_admob_consent_collected", false);
            final boolean isFirebaseConsentCollected = userPrefs.getBoolean("gdpr_is_firebase_consent_collected", false);

            // Once ad consent has been stored, the whole ad section disappears and only the vendor
            // text remains to be accepted.
            if(isAdmobConsentCollected)
                admobPartLayout.setVisibility(View.GONE);

            // Once vendor consent has been stored, the vendor paragraph is hidden and the second
            // text is replaced with ad-only wording.
            if(isFirebaseConsentCollected)
            {
                otherVendorsText1.setVisibility(View.GONE);
                otherVendorsText2.setText("We and our partners use technology such as cookies to display ads.\n\nTap the button below to consent to the use of this technology.");
            }

            // setText followed by append keeps the plain sentence and adds a separately coloured
            // trailing sentence. The span runs from 0 to the length of the appended string only,
            // so only "Learn more" is tinted.
            admobText3.setText("You can change your choice anytime under the 'Settings' page. Our ad partners will collect data and use a unique identifier on your device to show you ads. ");
            Spannable spannableText3 = new SpannableString("Learn more about our ad partners.");
            spannableText3.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.item_color_rare)), 0, spannableText3.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            admobText3.append(spannableText3);

            otherVendorsText1.setText(new SpannableString("We and our partners use technology such as cookies on our app to personalize content, provide social features (e.g. item comments and ratings) and analyze our traffic. "));
            Spannable spannableVendorText = new SpannableString("Learn more about us and our technology partners.");
            spannableVendorText.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.item_color_rare)), 0, spannableVendorText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            otherVendorsText1.append(spannableVendorText);

            // A tap anywhere on this text view opens the partners dialog with
            // "gdpr_is_ad_partners" set to true. The vendor text opens the same dialog with false,
            // so this argument is the only difference between the two.
            admobText3.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("gdpr_is_ad_partners",true);
                    // The cast assumes the host context is an AppCompatActivity; any other context
                    // throws ClassCastException here.
                    FragmentManager fm = ((AppCompatActivity)getContext()).getSupportFragmentManager();
                    D2FragmentPartnersPrivacyDialog privPolicyDialog = new D2FragmentPartnersPrivacyDialog();
                    privPolicyDialog.setArguments(bundle);
                    privPolicyDialog.show(fm, "Sample Fragment");
                }
            });

            otherVendorsText1.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("gdpr_is_ad_partners",false);
                    FragmentManager fm = ((AppCompatActivity)getContext()).getSupportFragmentManager();
                    D2FragmentPartnersPrivacyDialog privPolicyDialog = new D2FragmentPartnersPrivacyDialog();
                    privPolicyDialog.setArguments(bundle);
                    privPolicyDialog.show(fm, "Sample Fragment");
                }
            });

            // Each radio button and its label run the same two steps, so tapping the label acts
            // like tapping the button. The field must be set before the helper runs because the
            // helper reads it.
            admobPersonalizedCheckbox.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    isUserSelectionPersonalized = true;
                    checkUncheckRadioButtons(admobPersonalizedCheckbox, admobNonPersonalizedCheckbox);
                }
            });
            admobTextPersonalized.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    isUserSelectionPersonalized = true;
                    checkUncheckRadioButtons(admobPersonalizedCheckbox, admobNonPersonalizedCheckbox);
                }
            });

            admobNonPersonalizedCheckbox.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    isUserSelectionPersonalized = false;
                    checkUncheckRadioButtons(admobPersonalizedCheckbox, admobNonPersonalizedCheckbox);
                }
            });
            admobTextNonPersonalized.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    isUserSelectionPersonalized = false;
                    checkUncheckRadioButtons(admobPersonalizedCheckbox, admobNonPersonalizedCheckbox);
                }
            });

            // Handles two cases. If ad consent was stored earlier, only the vendor flag is saved.
            // Otherwise a fresh ad choice is required and stored.
            acceptButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // In this branch the ad section is hidden, so nothing about the ad choice is
                    // read or written here.
                    if(isAdmobConsentCollected)
                    {
                        if(!isFirebaseConsentCollected)
                        {
                            userPrefsEditor.putBoolean("gdpr_is_firebase_consent_collected",true);
                            userPrefsEditor.commit();
                            dismiss();
                        }
                    }
                    else
                    {
                        // With no selection yet, a toast is shown and the dialog stays open.
                        if(isUserSelectionPersonalized == null)
                        {
                            Toast.makeText(getContext(), "Please select your ad preference first", Toast.LENGTH_LONG).show();
                        } else
                            {
                                if(isUserSelectionPersonalized)
                                {
                                    // The consent status is written before the analytics call. The
                                    // try block ensures a logging failure cannot stop the
                                    // preferences from being saved or the dialog from dismissing.
                                    ConsentInformation.getInstance(getContext()).setConsentStatus(ConsentStatus.PERSONALIZED);

                                    try
                                    {
                                        Bundle bundle = new Bundle();
                                        bundle.putString("consent_dialog","personalized_ads");
                                        mFirebaseAnalytics.logEvent("android_consent", bundle);
                                    } catch(Exception e)
                                    {
                                        e.printStackTrace();
                                    }
                                }
                                else
                                {
                                    ConsentInformation.getInstance(getContext()).setConsentStatus(ConsentStatus.NON_PERSONALIZED);

                                    try
                                    {
                                        Bundle bundle = new Bundle();
                                        bundle.putString("consent_dialog","non_personalized_ads");
                                        mFirebaseAnalytics.logEvent("android_consent", bundle);
                                    }catch (Exception e)
                                    {
                                        e.printStackTrace();
                                    }
                                }

                                // All three flags are written in one commit. commit writes
                                // synchronously, so the values are stored before the listener runs
                                // and before dismiss.
                                userPrefsEditor.putBoolean("gdpr_is_firebase_consent_collected", true);
                                userPrefsEditor.putBoolean("gdpr_is_admob_consent_collected", true);
                                // Unboxing is safe at this point because the null case was handled
                                // above.
                                userPrefsEditor.putBoolean("gdpr_did_user_choose_personalized_ads", isUserSelectionPersonalized);
                                userPrefsEditor.commit();

                                if(mConsentListener != null)
                                    mConsentListener.onConsentGiven(isUserSelectionPersonalized);

                                dismiss();
                        }
                    }
                }
            });
        }
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Reads isUserSelectionPersonalized rather than the clicked view, so callers must assign the
     * field first. It sets both buttons explicitly, so exactly one stays checked even without a
     * RadioGroup. For example, true checks persButton and unchecks nonPersButton.
     */
    public void checkUncheckRadioButtons(AppCompatRadioButton persButton, AppCompatRadioButton nonPersButton)
    {
        if(isUserSelectionPersonalized)
        {
            persButton.setChecked(true);
            nonPersButton.setChecked(false);
        }
        else
        {
            persButton.setChecked(false);
            nonPersButton.setChecked(true);
        }
    }

    @Override
    public void onResume()
    {
        // Uses the same "-5" gate as onViewCreated; when it applies, the dialog keeps its default
        // window size.
        if(!CharacterInfoSingleton.getInstance().getMembershipType().toString().equals("-5"))
        {
            // Make the dialog full width and wrap its height
            WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            Window window = getDialog().getWindow();
            window.setAttributes(params);
        }
        super.onResume();
    }



}
