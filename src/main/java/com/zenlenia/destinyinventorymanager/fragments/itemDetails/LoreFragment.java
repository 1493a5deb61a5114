/*
 * Shows an item's lore text. onViewCreated reads a lore hash from the fragment arguments, creates
 * the API helper, asks it to define that hash, and registers a listener that puts the matching
 * definition's description into an italic text view. Setup is skipped entirely when the shared
 * singleton is reported destroyed, and each step is skipped when no context is attached.
 */
package com.zenlenia.destinyinventorymanager.fragments.itemDetails;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.zenlenia.destinyinventorymanager.R;
import com.zenlenia.destinyinventorymanager.api.ApiHelperFunctions;
import com.zenlenia.destinyinventorymanager.misc.CommonFunctions;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class LoreFragment extends Fragment
{
    // Common
    private final CommonFunctions mCommonFunctions = new CommonFunctions();


    // References
    private ApiHelperFunctions mApiHelperFunctions;




    // --------------- 1: Lifecycle methods ---------------

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_lore, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        if(!mCommonFunctions.isSingletonDestroyed())
        {
            // Retrieve and assign values from the fragment's arguments
            long loreHash = getArguments().getLong("lore_hash");


            // Must run before defineAndSetLore, which calls the helper created here; with no
            // context attached the helper stays null.
            setReferences();

            defineAndSetLore(view, loreHash);
        }
    }
    // endregion




    // --------------- 2: Setup functions ---------------

    private void setReferences()
    {
        if(getContext() != null)
        {
            mApiHelperFunctions = new ApiHelperFunctions(getContext());
        }
    }


    private void defineAndSetLore(View rootView, long loreHash)
    {
        if(getContext() != null)
        {
            TextView textViewLoreDescription = (TextView) rootView.findViewById(R.id.text_view_lore_description);

            // Set font
            textViewLoreDescription.setTypeface(mCommonFunctions.getRegularFont(getContext()), Typeface.ITALIC);


            // Convert lore hash to string and define it
            StringBuilder loreHashString = new StringBuilder().append(loreHash);

            // The hash goes in as its decimal text, so 12345 becomes "12345"; the result comes
            // back through the listener below, keyed by the numeric hash.
            mApiHelperFunctions.defineLore(loreHashString);

            mApiHelperFunctions.setDefinitionsListener((HashMap<Long, JSONObject> definitions) ->
            {
                // The callback may run after the fragment detaches, so the view is only updated
                // while a context exists.
                if(getContext() != null) // Only update while attached to a context
                {
                    // Get the definition of the current lore entry
                    JSONObject definition = definitions.get(loreHash);

                    // Set the lore description
                    try
                    {
                        // A definition lacking displayProperties or description throws
                        // JSONException, which is caught below and leaves the text view unchanged.
                        textViewLoreDescription.setText(definition.getJSONObject("displayProperties").getString("description"));
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                }
            });
        }
    }
    // endregion
}
