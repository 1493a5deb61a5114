/*
 * Shows details for the currently selected emblem item. It takes the item and the selected
 * character from CharacterInfoSingleton, sets a styled title and loads the item icon. It then
 * fetches the banner image asynchronously into a Picasso Target, which fills in the character's
 * class, race and gender and fades the banner in. Setup and window resizing run only when the
 * membership type's string form is not "-5".
 */
package com.zenlenia.destinyinventorymanager.destiny2.dialogFragments;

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

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.zenlenia.destinyinventorymanager.R;
import com.zenlenia.destinyinventorymanager.characterAndItemDefinitionObjects.CharacterInfoObject;
import com.zenlenia.destinyinventorymanager.characterAndItemDefinitionObjects.CharacterInfoSingleton;
import com.zenlenia.destinyinventorymanager.destiny2.CommonFunctions;
import com.zenlenia.destinyinventorymanager.destiny2.itemDataObjects.D2ItemCompleteDefinition;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

public class D2FragmentEmblemDialog extends DialogFragment
{
    /**
     * Created in onCreateView. onViewCreated always runs after onCreateView, so it is set before
     * being used to style the title.
     */
    private CommonFunctions mCommonFunctions;

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them.
     */
    public D2FragmentEmblemDialog(){}

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        View view = inflater.inflate(R.layout.d2_fragment_emblem_dialog_layout, container, false);

        mCommonFunctions = new CommonFunctions(getContext());

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        CharacterInfoSingleton infoSingleton = CharacterInfoSingleton.getInstance();
        if(!infoSingleton.getMembershipType().toString().equals("-5"))
        {
            D2ItemCompleteDefinition selectedItem = infoSingleton.getD2SelectedItem();
            // Uses the selected character index to pick an element of the character list and casts
            // it to CharacterInfoObject. That object is final so the Target callbacks can read it
            // later.
            final CharacterInfoObject selectedCharacter = (CharacterInfoObject) infoSingleton.getCharacterList().get(infoSingleton.getSelectedCharacter());

            TextView title = (TextView) view.findViewById(R.id.emblem_dialog_title);
            final LinearLayout bannerLayout = (LinearLayout) view.findViewById(R.id.emblem_dialog_banner_layout);
            final TextView className = (TextView) view.findViewById(R.id.emblem_dialog_class_name);
            final TextView raceGenderName = (TextView) view.findViewById(R.id.emblem_dialog_race_gender_name);
            ImageView icon = (ImageView) view.findViewById(R.id.emblem_dialog_icon);
            LinearLayout trackedValueLayout = (LinearLayout) view.findViewById(R.id.emblem_dialog_tracked_value_layout);
            ImageView trackedValueIcon = (ImageView) view.findViewById(R.id.emblem_dialog_tracked_value_icon);
            TextView trackedValueNumber = (TextView) view.findViewById(R.id.emblem_dialog_tracked_value_quantity);
            LinearLayout progressLayout = (LinearLayout) view.findViewById(R.id.emblem_dialog_progress_layout);
            LinearLayout descriptionLayout = (LinearLayout) view.findViewById(R.id.emblem_dialog_description_layout);
            ImageView descriptionIcon = (ImageView) view.findViewById(R.id.emblem_dialog_description_icon);
            TextView description = (TextView) view.findViewById(R.id.emblem_dialog_description_text);
            RecyclerView objectivesRecView = (RecyclerView) view.findViewById(R.id.emblem_dialog_recyclerview);

            // The typeface is loaded from assets each time the dialog's view is created.
            Typeface tf = Typeface.createFromAsset(getContext().getAssets(), "fonts/helveticaNeueRoman.otf");
            title.setTypeface(tf);
            title.setText(selectedItem.getItemName());
            mCommonFunctions.setColorSchemeWithNoTransfer(title);

            // The item's icon path is relative, so it is joined to the host prefix before loading.
            Picasso.with(getContext()).load("https://www.bungie.net" + selectedItem.getIconUrl()).into(icon);

            // Only the title and banner are left showing; the icon, progress, description and
            // tracked-value views start hidden.
            icon.setVisibility(View.INVISIBLE);
            progressLayout.setVisibility(View.GONE);
            descriptionLayout.setVisibility(View.GONE);
            trackedValueLayout.setVisibility(View.GONE);

            try
            {
                // Picasso delivers these callbacks on the main thread, so views can be updated
                // directly. The banner text is filled only on success. If the load fails, the
                // class and race views keep their layout defaults.
                final Target target = new Target()
                {
                    @Override
                    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from)
                    {
                        // The banner starts fully transparent and then fades to opaque over 300 ms
                        // once the bitmap is set as its background.
                        bannerLayout.setAlpha(0);
                        className.setText(selectedCharacter.getClassName());
                        // Race and gender are joined with one space; for example, race "Human" and
                        // gender "Male" give "Human Male".
                        String genderRaceName = selectedCharacter.getRaceName() + " " +  selectedCharacter.getGenderName();
                        raceGenderName.setText(genderRaceName);

                        // Context can be null here, so it is checked to avoid a crash.
                        if(getContext() != null)
                        {
                            bannerLayout.setBackground(new BitmapDrawable(getContext().getResources(), bitmap));
                            bannerLayout.animate().setDuration(300).alpha(1).start();
                        }
                    }

                    @Override
                    public void onBitmapFailed(Drawable errorDrawable)
                    {
                        Log.d("DEVLOG", "onBitmapFailed: ");
                    }

                    @Override
                    public void onPrepareLoad(Drawable placeHolderDrawable)
                    {
                        Log.d("DEVLOG", "onPrepareLoad: ");
                    }
                };

                // Picasso holds a Target only weakly. Storing it as the view's tag keeps a strong
                // reference so the Target is not garbage-collected before the callbacks run.
                bannerLayout.setTag(target);
                Picasso.with(getContext()).load("https://www.bungie.net" + selectedItem.getBannerUrl()).into(target);
            } catch(Exception e)
            {
                e.printStackTrace();
            }
        }


        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onResume()
    {
        // The resize is skipped under the same "-5" gate used in onViewCreated.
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
