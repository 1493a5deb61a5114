/*
 * Shows the third stored character's progress page, taken from index 2 of the shared singleton's
 * character list. After the layout is inflated, the banner is filled and then the faction recycler
 * is bound, but only when the membership type's string form is not "-5". Faction data is read from
 * the singleton's faction map under that character's id. Text views are set synchronously, while
 * the emblem and background images load through Picasso.
 */
package com.zenlenia.destinyinventorymanager.destiny2.fragments.progressViewPagerFragments;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenlenia.destinyinventorymanager.R;
import com.zenlenia.destinyinventorymanager.characterAndItemDefinitionObjects.CharacterInfoObject;
import com.zenlenia.destinyinventorymanager.characterAndItemDefinitionObjects.CharacterInfoSingleton;
import com.zenlenia.destinyinventorymanager.destiny2.itemDataObjects.FactionDefinition;
import com.zenlenia.destinyinventorymanager.destiny2.recyclerViewAdapters.progress.D2ProgressRecyclerAdapter;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.List;

public class D2FragmentProgressChar2 extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // false keeps the inflater from attaching the view, because the fragment machinery adds it
        // to the container itself.
        return inflater.inflate(R.layout.d2_fragment_progress_char2_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The membership type is compared by its toString value; "-5" skips both the banner and
        // the faction list.
        if (!CharacterInfoSingleton.getInstance().getMembershipType().toString().equals("-5")) {
            setCharacterBanner(view);
            setFactions(view);

        }
    }

    public void setFactions(View view) {
        //factions
        List<FactionDefinition> factionDefinitionList = CharacterInfoSingleton.getInstance().getFactionCompleteMap().get(CharacterInfoSingleton.getInstance().getCharacterList().get(2).getCharacterId());
        // When there is no list, the recycler is left without an adapter and stays empty.
        if (factionDefinitionList != null) {
            RecyclerView factionRecycler = view.findViewById(R.id.progress_char2_recyclerview);
            // One column with vertical scrolling disabled, so the recycler itself never scrolls
            // its rows.
            factionRecycler.setLayoutManager(new GridLayoutManager(getContext(),1) {
                @Override
                public boolean canScrollVertically() {
                    return false;
                }
            });
            D2ProgressRecyclerAdapter progressRecyclerAdapter = new D2ProgressRecyclerAdapter(factionDefinitionList);
            factionRecycler.setAdapter(progressRecyclerAdapter);

        }
    }

    public void setCharacterBanner(View view) {
        // Reads the same index 2 character that setFactions uses, so the banner and the rows
        // belong to one character.
        CharacterInfoObject characterInfoObject = CharacterInfoSingleton.getInstance().getCharacterList().get(2);

        LinearLayout bannerBackground = view.findViewById(R.id.progress_background_layout);
        TextView classname = view.findViewById(R.id.progress_classname);
        TextView race_and_gender = view.findViewById(R.id.progress_race_and_gender);
        TextView normalLevel = view.findViewById(R.id.progress_normal_level);
        TextView lightLevel = view.findViewById(R.id.progress_lightlevel);
        ImageView emblem = view.findViewById(R.id.progress_emblem_icon);

        // Builds the emblem URL from the fixed host prefix plus the relative path stored on the
        // character.
        Picasso.with(view.getContext()).load("https://www.bungie.net" + characterInfoObject.getEmblemUrl()).into(emblem);

        // Hidden immediately after its load is queued, so the image is fetched but not drawn
        // unless its visibility changes.
        emblem.setVisibility(View.INVISIBLE);

        try {
            Target target = new Target() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                    // Picasso calls this on the main thread after decoding. Using the view's
                    // resources gives the bitmap the screen density.
                    bannerBackground.setBackground(new BitmapDrawable(view.getContext().getResources(), bitmap));
                }
                @Override
                public void onBitmapFailed(Drawable errorDrawable) {
                    // If loading fails, the banner's layout background stays.
                    Log.d("DEVTAG", "onBitmapFailed: ");

                }
                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) {
                    Log.d("DEVTAG", "onPrepareLoad: ");
                }
            };
            // keep a strong reference so the target is not garbage collected before loading
            bannerBackground.setTag(target);
            Picasso.with(view.getContext()).load("https://www.bungie.net" + characterInfoObject.getBackgroundUrl()).into(target);
        } catch (Exception ex) {
            // Exceptions while starting the request are printed and not rethrown, so the text
            // fields below are still filled.
            ex.printStackTrace();
        }

        classname.setText(characterInfoObject.getClassName());
        // Race and gender are joined by one space; for example "Exo" and "Male" become "Exo Male".
        race_and_gender.setText(characterInfoObject.getRaceName() + " " + characterInfoObject.getGenderName());
        normalLevel.setText(characterInfoObject.getNormalLevel());
        lightLevel.setText(characterInfoObject.getLightLevel());

    }
}
