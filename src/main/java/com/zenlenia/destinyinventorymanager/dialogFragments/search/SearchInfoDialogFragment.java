/*
 * Builds a read-only help dialog that lists the keywords the search accepts, with worked examples
 * styled in bold and in the power colour. onCreateView removes the title bar and the default
 * background before it inflates the layout. onViewCreated then fills the layout in four
 * independent passes: the blur, the title, the prose sections and the keyword grids. onStart
 * widens the window once it is shown. The only shared state is one helper object used for fonts
 * and blur, and every keyword list is copied, sorted alphabetically and shown in its own
 * three-column grid, so users do not see the order written in the arrays.
 */
package com.zenlenia.destinyinventorymanager.dialogFragments.search;

import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenlenia.destinyinventorymanager.R;
import com.zenlenia.destinyinventorymanager.misc.CommonFunctions;
import com.zenlenia.destinyinventorymanager.recyclerViewAdapters.search.SearchInfoRecyclerAdapter;

import eightbitlab.com.blurview.BlurView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

/**
 * Takes no arguments and reports nothing back to its host; all of its content is fixed in code.
 */
public class SearchInfoDialogFragment extends DialogFragment {

    /**
     * One helper instance, reused by every setup method for the regular and bold fonts and for
     * setting up the blur view.
     */
    private final CommonFunctions mCommonFunctions = new CommonFunctions();

    /**
     * Fragments must keep a public no-argument constructor so the framework can recreate the
     * dialog after a configuration change or process restart; nothing is passed in here.
     */
    public SearchInfoDialogFragment() {

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Window features must be requested before the dialog's content is set, which happens
        // after onCreateView returns, so this call has to run here rather than in onViewCreated.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // The transparent background removes the default dialog frame, so only the inflated
        // layout, blur view included, is drawn.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // attachToRoot stays false because DialogFragment itself installs the returned view as the
        // dialog's content.
        return inflater.inflate(R.layout.fragment_search_info_dialog, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Each of the four passes looks up only its own view ids, so their order among themselves
        // does not matter, but all of them need the view inflated above.
        blurBackground(view);
        setTitleText(view);
        setAdvancedSearchInfo(view);
        setRecyclerViews(view);
    }

    private void blurBackground(View view) {
        BlurView blurView = view.findViewById(R.id.blur_view_search_info_main);

        // Hands the blur setup to the shared helper with the arguments 1f and true; the sort
        // dialog makes the same call, so both dialogs blur alike.
        mCommonFunctions.blurBackground(getContext(), 1f, blurView, true);
    }

    private void setTitleText(View view) {
        TextView titleText = view.findViewById(R.id.text_view_search_info_title);

        // The title uses the bold font, while the body texts below use the regular one.
        titleText.setTypeface(mCommonFunctions.getBoldRegularFont(getContext()));

        String titleString = "SEARCH CHEAT SHEET";
        titleText.setText(titleString);
    }

    /**
     * Each help section has a title, one or two syntax lines and a body. Each body is built by one
     * setText call followed by append calls. setText replaces the whole text, so it must come
     * first, or it would wipe out the styled examples appended after it.
     */
    private void setAdvancedSearchInfo(View view) {
        TextView bodyText = view.findViewById(R.id.text_view_search_info_body);

        TextView perksTitleText = view.findViewById(R.id.text_view_search_info_perks_title);
        TextView perksExampleText = view.findViewById(R.id.text_view_search_info_perks_example);
        TextView perksBodyText = view.findViewById(R.id.text_view_search_info_perks_body);

        TextView powerTitleText = view.findViewById(R.id.text_view_search_info_power_title);
        TextView powerExample1Text = view.findViewById(R.id.text_view_search_info_power_example_1);
        TextView powerExample2Text = view.findViewById(R.id.text_view_search_info_power_example_2);
        TextView powerBodyText = view.findViewById(R.id.text_view_search_info_power_body);

        TextView tagsTitleText = view.findViewById(R.id.text_view_search_info_tags_title);
        TextView tagsExampleText = view.findViewById(R.id.text_view_search_info_tags_example);
        TextView tagsBodyText = view.findViewById(R.id.text_view_search_info_tags_body);

        TextView notesTitleText = view.findViewById(R.id.text_view_search_info_notes_title);
        TextView notesExample1Text = view.findViewById(R.id.text_view_search_info_notes_example_1);
        TextView notesExample2Text = view.findViewById(R.id.text_view_search_info_notes_example_2);
        TextView notesBodyText = view.findViewById(R.id.text_view_search_info_notes_body);

        // getContext() is called for every font lookup; all of these calls run inside
        // onViewCreated, while the fragment is attached, so it returns a context here.
        bodyText.setTypeface(mCommonFunctions.getRegularFont(getContext()));

        perksTitleText.setTypeface(mCommonFunctions.getBoldRegularFont(getContext()));
        perksExampleText.setTypeface(mCommonFunctions.getRegularFont(getContext()));
        perksBodyText.setTypeface(mCommonFunctions.getRegularFont(getContext()));

        powerTitleText.setTypeface(mCommonFunctions.getBoldRegularFont(getContext()));
        powerExample1Text.setTypeface(mCommonFunctions.getRegularFont(getContext()));
        powerExample2Text.setTypeface(mCommonFunctions.getRegularFont(getContext()));
        powerBodyText.setTypeface(mCommonFunctions.getRegularFont(getContext()));

        tagsTitleText.setTypeface(mCommonFunctions.getBoldRegularFont(getContext()));
        tagsExampleText.setTypeface(mCommonFunctions.getRegularFont(getContext()));
        tagsBodyText.setTypeface(mCommonFunctions.getRegularFont(getContext()));

        notesTitleText.setTypeface(mCommonFunctions.getBoldRegularFont(getContext()));
        notesExample1Text.setTypeface(mCommonFunctions.getRegularFont(getContext()));
        notesExample2Text.setTypeface(mCommonFunctions.getRegularFont(getContext()));
        notesBodyText.setTypeface(mCommonFunctions.getRegularFont(getContext()));


        // A plain string with embedded line breaks; the lone newline pieces give a blank line
        // between the paragraphs.
        String bodyString = "Item Search feature will display only transferable items as results.\n" +
                "Items at your postmaster are excluded from this list.\n" +
                "\n" +
                "You can further sort and filter your results by using the buttons next to the \"Results\" title.\n" +
                "\n" +
                "Please familiarize yourself with the keywords below to fully take advantage of smart search capabilities.";
        bodyText.setText(bodyString);

        // Item Mods and Perks Text:
        // perk: perk name
        String perksTitleString = "Item Perks and Mods".toUpperCase();
        perksTitleText.setText(perksTitleString);

        String perksExampleString = "perk: perk name";
        perksExampleText.setText(perksExampleString);

        // The first body fragment is set as the initial text; everything after it is appended
        // piece by piece, so only the example commands carry styling.
        SpannableString perksBodyString = new SpannableString("Item mods are also treated as perks. You can use this search for mods, too.\n" +
                "For example, type ");
        perksBodyText.setText(perksBodyString);
        String boldPerkExample = "perk: kill clip";
        SpannableString boldPerkSpan = new SpannableString(boldPerkExample);
        // The span runs from 0 to the example's length, so all 15 characters of "perk: kill clip"
        // turn bold; SPAN_EXCLUSIVE_EXCLUSIVE keeps the plain text appended right after it from
        // taking on the bold style or the colour.
        boldPerkSpan.setSpan(new StyleSpan(Typeface.BOLD), 0, boldPerkSpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Colours the example with the colorPower resource; every example command in this dialog
        // uses this same colour.
        boldPerkSpan.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorPower)), 0, boldPerkSpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        perksBodyText.append(boldPerkSpan);
        // Wrapped in a SpannableString that has no spans, so it renders as normal text in the
        // TextView's own typeface.
        perksBodyText.append(new SpannableString(" to search for weapons with the Kill Clip perk or "));
        String boldModExample = "perk: dynamo";
        SpannableString boldModSpan = new SpannableString(boldModExample);
        boldModSpan.setSpan(new StyleSpan(Typeface.BOLD), 0, boldModSpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        boldModSpan.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorPower)), 0, boldModSpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        perksBodyText.append(boldModSpan);
        perksBodyText.append(new SpannableString(" for armor with the Dynamo mod."));


        // Power Level Text:
        // power >= number / power <= number
        String powerTitleString = "Power Level".toUpperCase();
        powerTitleText.setText(powerTitleString);

        String powerExample1String = "power >= number";
        powerExample1Text.setText(powerExample1String);

        String powerExample2String = "power <= number";
        powerExample2Text.setText(powerExample2String);

        // setText starts the power body afresh; the two examples and their explanations are
        // appended after it.
        powerBodyText.setText(new SpannableString("For example, type "));
        // "power >= 1750" is 13 characters long, so the bold and colour spans below cover indices
        // 0 to 13.
        String boldGreaterExample = "power >= 1750";
        SpannableString boldGreaterSpan = new SpannableString(boldGreaterExample);
        boldGreaterSpan.setSpan(new StyleSpan(Typeface.BOLD), 0, boldGreaterSpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        boldGreaterSpan.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorPower)), 0, boldGreaterSpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        powerBodyText.append(boldGreaterSpan);
        powerBodyText.append(new SpannableString(" to search for items with power level greater than or equal to 1750 or "));
        String boldLessExample = "power <= 1700";
        SpannableString boldLessSpan = new SpannableString(boldLessExample);
        boldLessSpan.setSpan(new StyleSpan(Typeface.BOLD), 0, boldLessSpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        boldLessSpan.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorPower)), 0, boldLessSpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        powerBodyText.append(boldLessSpan);
        powerBodyText.append(new SpannableString(" to search for items with power level less than or equal to 1700."));

        // Tags Text:
        String tagsTitleString = "Tags".toUpperCase();
        tagsTitleText.setText(tagsTitleString);

        String tagsExampleString = "tag: tag name";
        tagsExampleText.setText(tagsExampleString);

        SpannableString tagsBodyString = new SpannableString("For example, type ");
        tagsBodyText.setText(tagsBodyString);
        // Only this single tag example is styled; the rest of the tags body is plain text.
        String boldTagExample = "tag: favorite";
        SpannableString boldTagSpan = new SpannableString(boldTagExample);
        boldTagSpan.setSpan(new StyleSpan(Typeface.BOLD), 0, boldTagSpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        boldTagSpan.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorPower)), 0, boldTagSpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tagsBodyText.append(boldTagSpan);
        tagsBodyText.append(new SpannableString(" to search for items which you have tagged as favorite in the \"Actions\" tab of item details."));

        // Notes Text:
        // notes / notes with: keyword

        String notesTitleString = "Notes".toUpperCase();
        notesTitleText.setText(notesTitleString);

        String notesExample1String = "notes";
        notesExample1Text.setText(notesExample1String);

        String notesExample2String = "notes with:";
        notesExample2Text.setText(notesExample2String);

        String notesBodyFixedString = "Type ";
        // Unlike the other bodies, the notes body starts from a plain String; TextView.append
        // accepts any CharSequence, so plain Strings and styled SpannableStrings can be mixed in
        // the sequence below.
        notesBodyText.setText(notesBodyFixedString);

        String notesBoldSpanString = "notes";
        SpannableString notesBoldSpan = new SpannableString(notesBoldSpanString);
        notesBoldSpan.setSpan(new StyleSpan(Typeface.BOLD), 0, notesBoldSpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        notesBoldSpan.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorPower)), 0, notesBoldSpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        notesBodyText.append(notesBoldSpan);

        String notesBodyString2 = " to search for all items with notes and ";
        // A plain String appended between two styled examples; it gets no span, so it shows in the
        // regular font set above.
        notesBodyText.append(notesBodyString2);

        String notesBoldSpan2String = "notes with:";
        SpannableString notesBoldSpan2 = new SpannableString(notesBoldSpan2String);
        notesBoldSpan2.setSpan(new StyleSpan(Typeface.BOLD), 0, notesBoldSpan2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        notesBoldSpan2.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorPower)), 0, notesBoldSpan2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        notesBodyText.append(notesBoldSpan2);

        // The embedded newline starts a new line inside the same body text, ahead of the worked
        // example.
        String notesBodyString3 = " to search for items with a specific keyword in their notes.\n" +
                "For example, type ";
        notesBodyText.append(notesBodyString3);

        // "notes with: s tier" is 18 characters long, so its spans cover indices 0 to 18.
        String notesBoldSpan3String = "notes with: s tier";
        SpannableString notesBoldSpan3 = new SpannableString(notesBoldSpan3String);
        notesBoldSpan3.setSpan(new StyleSpan(Typeface.BOLD), 0, notesBoldSpan3.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        notesBoldSpan3.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorPower)), 0, notesBoldSpan3.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        notesBodyText.append(notesBoldSpan3);

        String notesBodyString4 = " to search for items which have \"s tier\" keyword in the notes you have added.";
        notesBodyText.append(notesBodyString4);
    }

    /**
     * Pairs each of the eight category titles with a grid of keywords; each array goes to
     * setSpecificRecyclerView, which sorts it and displays it.
     */
    private void setRecyclerViews(View view) {
        TextView itemStateTitleText = view.findViewById(R.id.text_view_search_info_item_state_title);
        TextView damageTypeTitleText = view.findViewById(R.id.text_view_search_info_damage_type_title);
        TextView rarityTitleText = view.findViewById(R.id.text_view_search_info_rarity_title);
        TextView classTypeTitleText = view.findViewById(R.id.text_view_search_info_class_type_title);
        TextView ammoTypeTitleText = view.findViewById(R.id.text_view_search_info_ammo_type_title);
        TextView weaponTypeTitleText = view.findViewById(R.id.text_view_search_info_weapon_type_title);
        TextView armorTypeTitleText = view.findViewById(R.id.text_view_search_info_armor_type_title);
        TextView invAndMiscTypeTitleText = view.findViewById(R.id.text_view_search_info_inv_and_misc_title);

        RecyclerView itemStateRecycler = view.findViewById(R.id.recycler_view_search_info_item_state);
        RecyclerView damageTypeRecycler = view.findViewById(R.id.recycler_view_search_info_damage_type);
        RecyclerView rarityRecycler = view.findViewById(R.id.recycler_view_search_info_rarity);
        RecyclerView classTypeRecycler = view.findViewById(R.id.recycler_view_search_info_class_type);
        RecyclerView ammoTypeRecycler = view.findViewById(R.id.recycler_view_search_info_ammo_type);
        RecyclerView weaponTypeRecycler = view.findViewById(R.id.recycler_view_search_info_weapon_type);
        RecyclerView armorTypeRecycler = view.findViewById(R.id.recycler_view_search_info_armor_type);
        RecyclerView invAndMiscTypeRecycler = view.findViewById(R.id.recycler_view_search_info_inv_and_misc);

        // Set Titles:
        itemStateTitleText.setTypeface(mCommonFunctions.getBoldRegularFont(getContext()));
        damageTypeTitleText.setTypeface(mCommonFunctions.getBoldRegularFont(getContext()));
        rarityTitleText.setTypeface(mCommonFunctions.getBoldRegularFont(getContext()));
        classTypeTitleText.setTypeface(mCommonFunctions.getBoldRegularFont(getContext()));
        ammoTypeTitleText.setTypeface(mCommonFunctions.getBoldRegularFont(getContext()));
        weaponTypeTitleText.setTypeface(mCommonFunctions.getBoldRegularFont(getContext()));
        armorTypeTitleText.setTypeface(mCommonFunctions.getBoldRegularFont(getContext()));
        invAndMiscTypeTitleText.setTypeface(mCommonFunctions.getBoldRegularFont(getContext()));

        // The labels are upper-cased in code, like the section titles above, rather than written
        // in capitals.
        itemStateTitleText.setText("Item State".toUpperCase());
        damageTypeTitleText.setText("Damage Type".toUpperCase());
        rarityTitleText.setText("Rarity".toUpperCase());
        classTypeTitleText.setText("Class Type".toUpperCase());
        ammoTypeTitleText.setText("Ammo Type".toUpperCase());
        weaponTypeTitleText.setText("Weapon Type".toUpperCase());
        armorTypeTitleText.setText("Armor Type".toUpperCase());
        invAndMiscTypeTitleText.setText("Inventory & Misc".toUpperCase());

        // Set Recyclers: Item States
        String[] itemStates = new String[]{
                "duplicate",
                "equipped",
                "locked",
                "masterwork",
                "crafted",
                "enhanced",
                "deepsight resonance",
                "featured",
                "holofoil",
                "adept",
        };
        // A trailing comma after the last entry is legal in a Java array initialiser and adds no
        // empty element.
        setSpecificRecyclerView(itemStates, itemStateRecycler);

        // Set Recyclers: Damage Types
        String[] damageTypes = new String[]{
                "damage type arc",
                "damage type kinetic",
                "damage type solar",
                "damage type void",
                "damage type stasis",
                "damage type strand",
        };
        setSpecificRecyclerView(damageTypes, damageTypeRecycler);

        // Set Recyclers: Rarities
        String[] rarityTypes = new String[]{
                "exotic",
                "legendary",
                "rare",
                "uncommon",
                "common"
        };
        // After sorting, these show as common, exotic, legendary, rare, uncommon: the five entries
        // fill one full row of three and a second row of two.
        setSpecificRecyclerView(rarityTypes, rarityRecycler);

        // Set Recyclers: Class Types
        String[] classTypes = new String[]{
                "hunter",
                "warlock",
                "titan",
        };
        setSpecificRecyclerView(classTypes, classTypeRecycler);

        // Set Recyclers: Ammo Types
        String[] ammoTypes = new String[]{
                "primary ammo",
                "special ammo",
                "heavy ammo",
        };
        setSpecificRecyclerView(ammoTypes, ammoTypeRecycler);

        // Set Recyclers: Weapon Types
        String[] weaponTypes = new String[]{
                "auto rifle",
                "bow",
                "fusion rifle",
                "grenade launcher",
                "hand cannon",
                "linear fusion rifle",
                "machine gun",
                "pulse rifle",
                "rifle",
                "rocket launcher",
                "scout rifle",
                "shotgun",
                "sidearm",
                "sniper rifle",
                "submachine gun",
                "sword",
                "trace rifle",

                "glaive",

                "kinetic weapon",
                "energy weapon",
                "power weapon",

                "weapon",

                "weapon tier: 1",
                "weapon tier: 2",
                "weapon tier: 3",
                "weapon tier: 4",
                "weapon tier: 5",
        };
        // The blank lines in the array only group the source. Sorting places "weapon" directly
        // before "weapon tier: 1", because a shorter prefix sorts first, and it places "glaive"
        // and "trace rifle" among the other names alphabetically.
        setSpecificRecyclerView(weaponTypes, weaponTypeRecycler);

        // Set Recyclers: Armor Types
        String[] armorTypes = new String[]{
                "chest armor",
                "class armor",
                "gauntlets",
                "ghost",
                "helmet",
                "leg armor",

                "bond",
                "cloak",
                "mark",

                "armor",

                "armor v1",
                "armor v2",
                "armor v3",

                "armor set",

                "archetype: gunner",
                "archetype: bulwark",
                "archetype: specialist",
                "archetype: grenadier",
                "archetype: paragon",
                "archetype: brawler",

                "armor tier: 1",
                "armor tier: 2",
                "armor tier: 3",
                "armor tier: 4",
                "armor tier: 5",
        };
        // Sorting compares character codes, so the "archetype: ..." entries come before "armor" (c
        // before m), and "armor set" lands before "armor tier: 1", which lands before "armor v1".
        setSpecificRecyclerView(armorTypes, armorTypeRecycler);

        // Set Recyclers: Inventory and Misc
        String[] invAndMiscTypes = new String[]{
                "transmat effect",
                "consumable",
                "ghost projection",
                "modifications",
                "ornament",
                "redeemable",
                "sparrow",
                "ship",
        };
        setSpecificRecyclerView(invAndMiscTypes, invAndMiscTypeRecycler);
    }

    /**
     * Copies the array into a new ArrayList before sorting, so the caller's array keeps its
     * written order and the adapter gets its own resizable list. Collections.sort uses String's
     * natural, case-sensitive order; every keyword here is lower-case, so the result is plain
     * alphabetical order.
     */
    private void setSpecificRecyclerView(String[] items, RecyclerView currentRecycler) {
        ArrayList<String> listData = new ArrayList<>(Arrays.asList(items));

        Collections.sort(listData);

        // Three columns per row, so a list of n keywords takes n/3 rows rounded up; for example,
        // the 3 class types fill exactly one row and the 5 rarities take two.
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 3);
        SearchInfoRecyclerAdapter adapter = new SearchInfoRecyclerAdapter(getContext(), listData);

        // A new layout manager is created on every call because one LayoutManager cannot be
        // attached to two RecyclerViews at once.
        currentRecycler.setLayoutManager(layoutManager);
        currentRecycler.setAdapter(adapter);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The dialog's window exists and is being shown by the time super.onStart returns, so the
        // attributes set below apply to the visible dialog.
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        Resources resources = getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // The width is 90% of the screen width in pixels, truncated by the int cast: a
        // 1080-pixel-wide screen gives 972, and 1081 also gives 972 (972.9 truncated).
        params.width = (int) (metrics.widthPixels * 0.9);
        // The height wraps the content, so the inflated layout decides how tall the dialog is.
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getDialog().getWindow().setAttributes(params);
    }
}
