/*
 * Shows the details of one character chosen by index from the shared singleton's character list: a
 * header with emblem and background banner, then the power level and six stats fetched through
 * DestinyApiCallObject. onViewCreated reads the index argument, sets the title, starts two Picasso
 * image loads for the banner and requests the stats. When the stats arrive, setCharacterStats
 * fills the texts, fades in the stats area, hides the progress layout and writes the power level
 * back into the matching character in the singleton. Both asynchronous callbacks check
 * getContext() so a result that arrives after the dialog is detached does not touch resources.
 * Nothing is loaded, and the window is not widened, when membership type is "-5".
 */
package com.zenlenia.destinyinventorymanager.destiny2.dialogFragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.zenlenia.destinyinventorymanager.R;
import com.zenlenia.destinyinventorymanager.characterAndItemDefinitionObjects.CharacterInfoObject;
import com.zenlenia.destinyinventorymanager.characterAndItemDefinitionObjects.CharacterInfoSingleton;
import com.zenlenia.destinyinventorymanager.destiny2.itemDataObjects.D2StatDefinition;
import com.zenlenia.destinyinventorymanager.mainApiCallObject.DestinyApiCallObject;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.HashMap;

public class D2CharacterDetailsDialog extends DialogFragment
{
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return inflater.inflate(R.layout.d2_fragment_character_details_dialog_layout, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View v, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(v, savedInstanceState);

        CharacterInfoSingleton characterInfoSingleton = CharacterInfoSingleton.getInstance();

        //Only load the character details content when membership type isn't -5
        if(!characterInfoSingleton.getMembershipType().toString().equals("-5"))
        {
            // The caller must put "selected_character_index" in the arguments; getInt yields 0
            // when the key is absent, and an index outside the character list makes get throw
            // IndexOutOfBoundsException.
            int selectedCharacterIndex = getArguments().getInt("selected_character_index");
            final CharacterInfoObject selectedCharacter = characterInfoSingleton.getCharacterList().get(selectedCharacterIndex);

            setTitle(v);
            setCharacterBanner(v, selectedCharacter);
            getCharacterStats(v, selectedCharacter, characterInfoSingleton);
        }
    }

    private void setTitle(View v)
    {
        TextView title = v.findViewById(R.id.character_details_dialog_title);
        Typeface helveticaRegularTypeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/helveticaNeueRoman.otf");
        title.setTypeface(helveticaRegularTypeface);

        title.setText("Character Details");
    }

    private void setCharacterBanner(View v, CharacterInfoObject selectedCharacter)
    {
        ImageView emblemImage = v.findViewById(R.id.character_details_dialog_icon);
        LinearLayout bannerLayout = v.findViewById(R.id.character_details_dialog_banner_layout);
        TextView className = v.findViewById(R.id.character_details_dialog_class_name);
        TextView raceGenderName = v.findViewById(R.id.character_details_dialog_race_gender_name);
        TextView normalLevel = v.findViewById(R.id.character_details_dialog_normal_level);

        // The emblem is loaded into the view and then hidden with INVISIBLE, which keeps its space
        // in the layout.
        Picasso.with(getContext())
                .load("https://www.bungie.net" + selectedCharacter.getEmblemUrl())
                .into(emblemImage);
        emblemImage.setVisibility(View.INVISIBLE);

        try
        {
            // The class, race and gender, and level texts are filled only when the background
            // bitmap loads, so if it fails they keep whatever the layout defines. The banner is
            // set to alpha 0 first and faded to 1 over 300 ms once the bitmap is its background.
            Target target = new Target()
            {
                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from)
                {
                    bannerLayout.setAlpha(0);

                    className.setText(selectedCharacter.getClassName());

                    String raceGenderText = selectedCharacter.getRaceName() + " " + selectedCharacter.getGenderName();
                    raceGenderName.setText(raceGenderText);

                    normalLevel.setText(selectedCharacter.getNormalLevel());

                    // Picasso may call back after the dialog has closed; getContext() is then null
                    // and the background is skipped.
                    if(getContext() != null)
                    {
                        bannerLayout.setBackground(new BitmapDrawable(getContext().getResources(), bitmap));
                        bannerLayout.animate().setDuration(300).alpha(1f).start();
                    }
                }

                @Override
                public void onBitmapFailed(Drawable errorDrawable)
                {
                    // A failed background load is only logged; the banner texts stay unset.
                    Log.d("DIALOG_LOG", "onBitmapFailed: ");
                }

                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable)
                {
                    Log.d("DIALOG_LOG", "onPrepareLoad: ");
                }
            };
            //Keep a strong reference to the target so it isn't garbage collected before loading
            bannerLayout.setTag(target);

            Picasso.with(getContext())
                    .load("https://www.bungie.net" + selectedCharacter.getBackgroundUrl())
                    .into(target);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    private void getCharacterStats(View v, CharacterInfoObject selectedCharacter, CharacterInfoSingleton characterInfoSingleton)
    {
        // The token is read from "user_preferences"; when "access_token" is absent an empty string
        // is passed on unchanged.
        SharedPreferences pref = getContext().getSharedPreferences("user_preferences", Context.MODE_PRIVATE);
        String authToken = pref.getString("access_token", "");
        String membershipId = characterInfoSingleton.getMembershipId();
        String membershipType = characterInfoSingleton.getMembershipType().toString();

        DestinyApiCallObject mDestinyApiCallObject = new DestinyApiCallObject(getContext());
        mDestinyApiCallObject.getCharacterStats(selectedCharacter.getCharacterId(), authToken, membershipType, membershipId);
        mDestinyApiCallObject.setDestinyCharacterDetailsListener(new DestinyApiCallObject.DestinyCharacterDetailsListener()
        {
            @Override
            public void onCharacterDetailsReady(HashMap<String, D2StatDefinition> data)
            {
                // The dialog may be gone by the time the response comes back; then getContext() is
                // null and the views are left alone.
                if(getContext() != null)
                {
                    setCharacterStats(v, data, selectedCharacter);
                }
            }
        });
    }

    /**
     * Runs on each stats result. The map is keyed by stat display name, and a name with no entry
     * leaves its row as the layout defines it.
     */
    private void setCharacterStats(View v, HashMap<String, D2StatDefinition> data, CharacterInfoObject selectedCharacter)
    {
        TextView lightLevel = v.findViewById(R.id.character_details_dialog_power_level);
        TextView mobilityText = v.findViewById(R.id.character_details_mobility_text);
        TextView resilienceText = v.findViewById(R.id.character_details_resilience_text);
        TextView recoveryText = v.findViewById(R.id.character_details_recovery_text);
        TextView disciplineText = v.findViewById(R.id.character_details_discipline_text);
        TextView intellectText = v.findViewById(R.id.character_details_intellect_text);
        TextView strengthText = v.findViewById(R.id.character_details_strength_text);
        ImageView mobilityImage = v.findViewById(R.id.character_details_mobility_icon);
        ImageView resilienceImage = v.findViewById(R.id.character_details_resilience_icon);
        ImageView recoveryImage = v.findViewById(R.id.character_details_recovery_icon);
        ImageView disciplineImage = v.findViewById(R.id.character_details_discipline_icon);
        ImageView intellectImage = v.findViewById(R.id.character_details_intellect_icon);
        ImageView strengthImage = v.findViewById(R.id.character_details_strength_icon);
        LinearLayout progressLayout = v.findViewById(R.id.character_details_progress_layout);
        LinearLayout statsLayout = v.findViewById(R.id.character_details_stats_layout);

        // Power is optional. When present it is shown, faded in, and stored as a string on the
        // first character in the shared list whose ID matches, so the list holds the freshly
        // fetched value.
        if(data.get("Power") != null)
        {
            Integer powerLevel = data.get("Power").getValue();
            lightLevel.setText(powerLevel.toString());
            lightLevel.animate().setDuration(300).alpha(1f).start();

            //Update character info's light level in character info object
            final CharacterInfoSingleton characterInfoSingleton = CharacterInfoSingleton.getInstance();
            for(int i = 0; i < characterInfoSingleton.getCharacterList().size(); i++)
            {
                if(characterInfoSingleton.getCharacterList().get(i).getCharacterId().equals(selectedCharacter.getCharacterId()))
                {
                    characterInfoSingleton.getCharacterList().get(i).setLightLevel(powerLevel.toString());
                    break;
                }
            }
        }

        // Each call looks up one name; for example a map without "Strength" leaves the strength
        // text and icon untouched while the other five are filled.
        setStatInfo("Mobility", data, mobilityText, mobilityImage);
        setStatInfo("Resilience", data, resilienceText, resilienceImage);
        setStatInfo("Recovery", data, recoveryText, recoveryImage);
        setStatInfo("Discipline", data, disciplineText, disciplineImage);
        setStatInfo("Intellect", data, intellectText, intellectImage);
        setStatInfo("Strength", data, strengthText, strengthImage);

        // The stats area is revealed and the spinner removed even when the map is empty, so an
        // empty result shows an unfilled stats area.
        statsLayout.setVisibility(View.VISIBLE);
        statsLayout.animate().setDuration(300).alpha(1f).start();

        progressLayout.setVisibility(View.GONE);
    }

    private void setStatInfo(String statName, HashMap<String, D2StatDefinition> data, TextView mText, ImageView mImage)
    {
        // Example: an entry for "Mobility" with value 7 gives the text "Mobility: 7", and its icon
        // path is appended to the image host prefix before Picasso loads it into the icon view.
        D2StatDefinition singleStatLevel = data.get(statName);
        if(singleStatLevel != null)
        {
            mText.setText(statName + ": " + singleStatLevel.getValue().toString());
            Picasso.with(getContext())
                    .load("https://www.bungie.net" + singleStatLevel.getIconUrl())
                    .into(mImage);
        }
    }

    @Override
    public void onResume()
    {
        // Same guard as onViewCreated: full width and content height are applied only when the
        // content was loaded, and before super.onResume.
        if(!CharacterInfoSingleton.getInstance().getMembershipType().toString().equals("-5"))
        {
            WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            getDialog().getWindow().setAttributes(params);
        }

        super.onResume();
    }
}
