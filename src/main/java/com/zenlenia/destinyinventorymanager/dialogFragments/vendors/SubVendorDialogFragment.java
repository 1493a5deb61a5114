/*
 * Shows one sub-vendor as a dialog: its name in a header band and its items in a list, both read
 * from the shared DataStorage singleton's sub-vendor map by a hash passed in the fragment
 * arguments. onCreateView strips the window's title and background, and onViewCreated then reads
 * the arguments, blurs the backdrop and fills the name and list, skipping all of this when the
 * singleton has been destroyed. onStart sizes the dialog window once it exists.
 */
package com.zenlenia.destinyinventorymanager.dialogFragments.vendors;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.graphics.ColorUtils;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.zenlenia.destinyinventorymanager.R;
import com.zenlenia.destinyinventorymanager.dataModels.ItemFullDefinition;
import com.zenlenia.destinyinventorymanager.misc.CommonFunctions;
import com.zenlenia.destinyinventorymanager.recyclerViewAdapters.vendors.VendorsSectionedRecyclerAdapter;
import com.zenlenia.destinyinventorymanager.singleton.DataStorage;

import eightbitlab.com.blurview.BlurView;

import java.util.ArrayList;
import java.util.HashMap;

public class SubVendorDialogFragment extends DialogFragment {
    private final CommonFunctions mCommonFunctions = new CommonFunctions();
    private final DataStorage mDataStorage = DataStorage.getInstance();

    /**
     * These three fields are filled only by setReferences, so they keep their defaults if the
     * singleton was destroyed before the view was created.
     */
    private long mVendorHash;
    private String mCharacterId;
    private HashMap<Long, Integer> mCurrencyQuantitiesMap;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // requestFeature has to run before the window gets its content, which is why it sits here,
        // ahead of returning the inflated view.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        return inflater.inflate(R.layout.fragment_sub_vendor_dialog, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (!mCommonFunctions.isSingletonDestroyed()) {
            setReferences();
            blurBackground(view);
            setVendorNameAndItems(view);
        }
    }

    /**
     * The argument keys must match the ones the caller puts into the bundle; a missing long key
     * reads as 0 and a missing string as null.
     */
    private void setReferences() {
        Bundle bundle = getArguments();

        mVendorHash = bundle.getLong("sub_vendor_hash");
        mCharacterId = bundle.getString("character_id");
        // The currency map is handed on unchanged to the list adapter.
        mCurrencyQuantitiesMap = (HashMap<Long, Integer>) bundle.getSerializable("currency_quantities_map");
    }

    private void blurBackground(View view) {
        BlurView blurView = view.findViewById(R.id.blur_view_sub_vendor_main);
        mCommonFunctions.blurBackground(getContext(), 1.0f, blurView, true);
    }

    private void setVendorNameAndItems(View view) {
        // The first entry describes the vendor itself, the rest are its items
        ArrayList<ItemFullDefinition> itemDefinitions = (ArrayList<ItemFullDefinition>) mDataStorage.getSubVendorsMap().get(mVendorHash);
        // With no entries, the header and list stay as the layout defines them.
        if (itemDefinitions.isEmpty()) { return; }
        ItemFullDefinition vendorDefinition = itemDefinitions.get(0);

        LinearLayout linearLayoutDetails = view.findViewById(R.id.linear_layout_sub_vendor_details);
        TextView textViewName = view.findViewById(R.id.text_view_sub_vendor_details_name);
        // An alpha of 230 out of 255 makes the legendary-tier colour about 90% opaque.
        linearLayoutDetails.setBackgroundColor(ColorUtils.setAlphaComponent(getResources().getColor(R.color.colorTierLegendary), 230));
        textViewName.setTypeface(mCommonFunctions.getBoldRegularFont(getContext()));
        textViewName.setText(vendorDefinition.getItemName().toUpperCase());

        // Copies everything after the vendor entry: a list of four entries gives three items, and
        // a list with only the vendor entry gives an empty list.
        ArrayList<ItemFullDefinition> list = new ArrayList<>(itemDefinitions.subList(1, itemDefinitions.size()));
        RecyclerView recyclerView = view.findViewById(R.id.recycler_view_sub_vendor);
        recyclerView.setLayoutManager(mCommonFunctions.getLayoutManagerForVendors(getContext(), list));
        VendorsSectionedRecyclerAdapter adapter = new VendorsSectionedRecyclerAdapter(getContext(), list, mCurrencyQuantitiesMap, mCharacterId);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Width is 90% of the screen, truncated to whole pixels, so a 1080-pixel screen gives a
        // 972-pixel dialog, while the height follows the content.
        final int width = (int)(getResources().getDisplayMetrics().widthPixels * 0.9);
        final int height = WindowManager.LayoutParams.WRAP_CONTENT;
        WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
        params.width = width;
        params.height = height;
        getDialog().getWindow().setAttributes(params);
    }
}
