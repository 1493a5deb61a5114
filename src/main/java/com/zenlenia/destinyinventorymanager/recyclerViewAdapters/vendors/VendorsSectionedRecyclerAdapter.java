/*
 * Shows a flat list of vendor entries in a RecyclerView and picks one of four row layouts from
 * each entry's view type: vendor banner, section header, sale item or sub-vendor link. Banner rows
 * load a background image with Fresco and fill in the border, name and subtitle only once that
 * image is set, or at once when the path is the placeholder icon path. Item rows host a nested
 * cost list. A tap opens either an item details dialog or a simpler dialog, using per-vendor item
 * component data from the DataStorage singleton. That data is requested at most once per vendor,
 * until an error "210" clears the vendor's request mark. The selected vendor hash, selected
 * instance id and open-dialog fields are shared between the click path and the asynchronous vendor
 * response, so an open details dialog can be refreshed when data arrives; updateAndResetValues
 * swaps in new data and clears the request marks.
 */
package com.zenlenia.destinyinventorymanager.recyclerViewAdapters.vendors;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenlenia.destinyinventorymanager.R;
import com.zenlenia.destinyinventorymanager.api.VendorsCalls;
import com.zenlenia.destinyinventorymanager.dataModels.ItemFullDefinition;
import com.zenlenia.destinyinventorymanager.dataModels.VendorCurrencyInfo;
import com.zenlenia.destinyinventorymanager.dialogFragments.inventory.ItemDetailsDialogFragment;
import com.zenlenia.destinyinventorymanager.dialogFragments.inventory.NonArmorWeaponsDialogFragment;
import com.zenlenia.destinyinventorymanager.dialogFragments.vendors.SubVendorDialogFragment;
import com.zenlenia.destinyinventorymanager.misc.CommonFunctions;
import com.zenlenia.destinyinventorymanager.recyclerViewAdapters.inventoryFragment.InventoryChildRecyclerAdapterViewHolder;
import com.zenlenia.destinyinventorymanager.singleton.DataStorage;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Every view type shares one holder class, so each bind and recycle step touches only the holder
 * views that belong to that row's layout.
 */
public class VendorsSectionedRecyclerAdapter extends RecyclerView.Adapter<InventoryChildRecyclerAdapterViewHolder>{

    private static final String BASE_URL = "https://www.bungie.net";

    private final Context mContext;
    private final CommonFunctions mCommonFunctions;
    private final DataStorage mDataStorage;

    /**
     * Set when a details dialog is opened from this adapter and cleared when that dialog reports
     * back; the vendor response compares against it to decide whether to reload the dialog.
     */
    private String mSelectedVendorHash;
    /**
     * Holds the selected entry's instance id, not a list index; it is the inner key of the vendor
     * component map.
     */
    private String mSelectedItemIndex;
    /**
     * Vendor hashes whose single-vendor request has already been sent; an entry is removed on
     * error "210" and all are removed by updateAndResetValues.
     */
    private final ArrayList<String> mComponentRequestedVendorsList;

    private ArrayList<ItemFullDefinition> mList;
    private String mCharacterId;
    /**
     * Passed unchanged to every nested cost adapter and to the sub-vendor dialog's arguments.
     */
    private HashMap<Long, Integer> mCurrencyQuantitiesMap;

    /**
     * Non-null only between opening a details dialog here and that dialog's listener firing.
     */
    private ItemDetailsDialogFragment mItemDetailsDialogFragment;

    /**
     * Keeps the caller's list and map objects themselves rather than copies, so the caller must
     * call updateAndResetValues or a notify method after changing them.
     */
    public VendorsSectionedRecyclerAdapter(Context context, ArrayList<ItemFullDefinition> list, HashMap<Long, Integer> currencyQuantities, String characterId){
        mContext = context;
        mCommonFunctions = new CommonFunctions();
        mDataStorage = DataStorage.getInstance();
        mComponentRequestedVendorsList = new ArrayList<>();
        mList = list;
        mCurrencyQuantitiesMap = currencyQuantities;
        mCharacterId = characterId;
    }


    @Override
    public int getItemViewType(int position) {
        // Types used below: 0 banner, 1 section header, 2 sale item, 3 sub-vendor.
        return mList.get(position).getViewType();
    }

    @Override
    public InventoryChildRecyclerAdapterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layoutId;
        // Java matches case labels regardless of their order, so case 3 still gets its own layout
        // even though it sits after default.
        switch (viewType) {
            case 0:
                layoutId = R.layout.recycler_view_vendor_info;
                break;
            case 1:
                layoutId = R.layout.recycler_view_inventory_sectioned_header;
                break;
            case 2:
            // Any type other than 0, 1 or 3 inflates the item layout, but onBindViewHolder has no
            // default branch, so such a row is left unbound.
            default:
                layoutId = R.layout.recycler_view_vendor_items;
                break;
            case 3:
                layoutId = R.layout.recycler_view_sub_vendor;
        }
        View view = LayoutInflater.from(parent.getContext())
                .inflate(layoutId, parent, false);
        return new InventoryChildRecyclerAdapterViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final InventoryChildRecyclerAdapterViewHolder holder, int position) {
        // Reads the type from the list, the same source getItemViewType used, so the branch
        // matches the inflated layout.
        int viewType = mList.get(position).getViewType();

        switch (viewType) {
            case 0:
                setBannerMargins(holder, position);
                setLargeIcon(holder, position);
                break;
            case 1:
                setHeaderMargins(holder);
                setDisplayCategoryName(holder, position);
                break;
            case 2:
                // The shared helper draws the item icon from the list entry at this position.
                mCommonFunctions.setItemIcon(mContext, mList, holder, position, true, false);
                setRecyclerViewAdapter(holder, position);
                setBodyClickListener(holder);
                break;
            case 3:
                setSubVendor(holder, position);
                setSubVendorClickListener(holder);
                break;
        }
    }


    @Override
    public void onViewRecycled(InventoryChildRecyclerAdapterViewHolder holder) {
        super.onViewRecycled(holder);
        // Uses the holder's own type because the list may already have changed by the time the
        // view is recycled.
        int viewType = holder.getItemViewType();

        switch (viewType) {
            case 0:
                // Restores the loading border and empties the text and images, so a reused banner
                // does not show the previous vendor while the next image loads; setBorder runs
                // again only after the new image is set.
                holder.mFrameLayoutVendorsMain.setBackground(ContextCompat.getDrawable(mContext, R.drawable.border_item_loading));
                holder.mSimpleDraweeViewLargeIcon.setImageDrawable(null);
                holder.mTextViewVendorName.setText("");
                holder.mTextViewVendorSubtitle.setText("");
                holder.mLinearLayoutVendorsInfo.setBackground(null);
                holder.mImageViewMapIcon.setImageDrawable(null);
                break;
            case 1:
                break;
            case 2:
                // Cancels any pending Picasso load into the overlay view, so a late result cannot
                // land on the row after it is reused.
                Picasso.with(mContext).cancelRequest(holder.mImageViewOverlays1);
                break;
            case 3:
                holder.mSimpleDraweeViewSubVendor.setImageDrawable(null);
                holder.mTextViewSubVendorName.setText("");
                break;
        }
    }

    @Override
    public int getItemCount() {
        int count;

        count = mList.size();

        return count;
    }

    /**
     * The first banner gets a 16dp top margin and each later banner 30dp, which separates vendor
     * groups; right and bottom margins are 4dp and 10dp.
     */
    private void setBannerMargins(@NonNull final InventoryChildRecyclerAdapterViewHolder holder, int position){
        ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) holder.mFrameLayoutVendorsMain.getLayoutParams();
        if(position != 0){
            mlp.setMargins(0, mCommonFunctions.convertDpToPx(mContext, 30),
                    mCommonFunctions.convertDpToPx(mContext, 4), mCommonFunctions.convertDpToPx(mContext, 10));
        }else{
            mlp.setMargins(0, mCommonFunctions.convertDpToPx(mContext, 16),
                    mCommonFunctions.convertDpToPx(mContext, 4), mCommonFunctions.convertDpToPx(mContext, 10));
        }
    }

    /**
     * Details are shown only after the image is ready, so the banner border and its text appear
     * together with the picture.
     */
    private void setLargeIcon(@NonNull final InventoryChildRecyclerAdapterViewHolder holder, int position){
        String url = mList.get(position).getEmblemJustBackground();

        // For the placeholder path no request is made: the image is cleared, and the border and
        // details are applied at once.
        if(!url.equals("/img/misc/missing_icon.png")){
            ControllerListener<ImageInfo> controllerListener =
                    new BaseControllerListener<ImageInfo>() {
                        // Runs after Fresco has set the final image. On failure nothing is done,
                        // so the row keeps the loading border and empty text.
                        @Override
                        public void onFinalImageSet(String id, @Nullable ImageInfo imageInfo, @Nullable Animatable animatable) {
                            setBorder(holder);
                            setVendorDetails(holder);
                        }

                        @Override
                        public void onFailure(String id, Throwable throwable) {
                        }
                    };

            // The stored path is relative and is joined to the base URL.
            DraweeController controller = Fresco.newDraweeControllerBuilder()
                    .setUri(BASE_URL + url)
                    .setControllerListener(controllerListener)
                    .build();
            holder.mSimpleDraweeViewLargeIcon.setController(controller);

        } else {
            holder.mSimpleDraweeViewLargeIcon.setImageDrawable(null);
            setBorder(holder);
            setVendorDetails(holder);
        }
    }

    private void setBorder(@NonNull final InventoryChildRecyclerAdapterViewHolder holder){
        holder.mFrameLayoutVendorsMain.setBackground(ContextCompat.getDrawable(mContext, R.drawable.border_vendors_list));
    }

    /**
     * Runs from the image callback, possibly after the holder has moved, so it re-reads the
     * holder's current position instead of using the bound one.
     */
    private void setVendorDetails(@NonNull final InventoryChildRecyclerAdapterViewHolder holder){
        holder.mTextViewVendorName.setTypeface(mCommonFunctions.getBoldRegularFont(mContext));
        holder.mTextViewVendorSubtitle.setTypeface(mCommonFunctions.getRegularFont(mContext));
        holder.mLinearLayoutVendorsInfo.setBackground(ContextCompat.getDrawable(mContext, R.drawable.gradient_power_damage_type));

        int adapterPosition = holder.getAdapterPosition();
        // With NO_POSITION only the typefaces and gradient are applied and no text or map icon is
        // set.
        if(adapterPosition != RecyclerView.NO_POSITION){
            String url = mList.get(holder.getAdapterPosition()).getIconUrl();
            ImageView imageHolder = holder.mImageViewMapIcon;
            mCommonFunctions.loadImage(mContext, url, imageHolder);

            String vendorName = mList.get(holder.getAdapterPosition()).getItemName();
            holder.mTextViewVendorName.setText(vendorName.toUpperCase());

            String vendorSubtitle = mList.get(holder.getAdapterPosition()).getDescription();
            holder.mTextViewVendorSubtitle.setText(vendorSubtitle);
        }
    }

    /**
     * Header rows get 4dp top and right margins and an 8dp bottom margin.
     */
    private void setHeaderMargins(@NonNull final InventoryChildRecyclerAdapterViewHolder holder){
        ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) holder.mLinearLayoutHeader.getLayoutParams();
        mlp.setMargins(0, mCommonFunctions.convertDpToPx(mContext, 4),
                mCommonFunctions.convertDpToPx(mContext, 4), mCommonFunctions.convertDpToPx(mContext, 8));
    }

    private void setDisplayCategoryName(@NonNull final InventoryChildRecyclerAdapterViewHolder holder, int position){
        holder.mTextViewBucketName.setTypeface(mCommonFunctions.getBoldRegularFont(mContext));

        String sectionName = mList.get(position).getBucketName();
        holder.mTextViewBucketName.setText(sectionName.toUpperCase());
    }

    /**
     * Builds a new cost adapter and layout manager on each bind; nested scrolling is off so the
     * outer list handles all scrolling.
     */
    private void setRecyclerViewAdapter(@NonNull final InventoryChildRecyclerAdapterViewHolder holder, int position){
        holder.mRecyclerViewItemCosts.setNestedScrollingEnabled(false);
        
        ArrayList<VendorCurrencyInfo> costsList = mList.get(position).getCostsList();
        VendorsItemCostsRecyclerAdapter powerDamageTypeAdapter = new VendorsItemCostsRecyclerAdapter(mContext, costsList, mCurrencyQuantitiesMap);

        LinearLayoutManager modsLayoutManager = new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false);
        holder.mRecyclerViewItemCosts.setLayoutManager(modsLayoutManager);
        holder.mRecyclerViewItemCosts.setAdapter(powerDamageTypeAdapter);
    }

    private void setBodyClickListener(@NonNull final InventoryChildRecyclerAdapterViewHolder holder){
        holder.mFrameLayoutMain.setOnClickListener(view -> {
            // The position is read at click time because rows can move after binding.
            int adapterPosition = holder.getAdapterPosition();
            if(adapterPosition != RecyclerView.NO_POSITION){
                ItemFullDefinition item = mList.get(holder.getAdapterPosition());
                // Forwarded to the details dialog as "vendor_components_status" so it knows
                // whether component data was present when it opened.
                boolean areItemComponentsAvailable = false;

                ItemFullDefinition itemComponent = checkIfItemComponentAvailable(item);
                if(itemComponent != null){
                    item = itemComponent;
                    areItemComponentsAvailable = true;
                }

                // The helper decides from the primary and secondary bucket names which of the two
                // dialogs fits the item.
                if(mCommonFunctions.shouldDisplayItemDetailsDialog(item.getBucketName(), item.getSecondaryBucketName())){
                    displayItemDetailsDialogFragment(item, areItemComponentsAvailable);
                }else{
                    displayNonArmorWeaponsDialogFragment(item);
                }
            }
        });
    }

    /**
     * Returns the component version of the item from the map keyed by vendor hash and then
     * instance id, or null. The vendor hash is read from the entry's character id field. For
     * example, two taps on items of the same vendor before any reply: the first marks the vendor
     * and sends a request, the second finds the mark and sends nothing, and both return null.
     */
    private ItemFullDefinition checkIfItemComponentAvailable(ItemFullDefinition item){
        HashMap<String, HashMap<String, ItemFullDefinition>> vendorItemComponentMap = mDataStorage.getVendorItemComponentMap();
        String vendorHash = item.getCharacterId();

        if(vendorItemComponentMap == null || !vendorItemComponentMap.containsKey(vendorHash)){  //Item components for this vendor have not been received yet
            boolean isComponentAlreadyRequested = mComponentRequestedVendorsList.contains(vendorHash);
            if(!isComponentAlreadyRequested){   //Avoids multiple calls if several items of the same vendor are clicked before a response is received
                mComponentRequestedVendorsList.add(vendorHash);
                getSingleVendor(vendorHash);
            }
        }else{
            if(vendorItemComponentMap.containsKey(vendorHash)){ //Vendor is returned with a list of components for at least one item
                if(vendorItemComponentMap.get(vendorHash).containsKey(item.getInstanceId())){
                    ItemFullDefinition item2 = vendorItemComponentMap.get(vendorHash).get(item.getInstanceId());
                    // Carries the listed item's failure indexes onto the stored component object,
                    // which is changed in place inside the shared map.
                    item2.setFailureIndexesList(item.getFailureIndexesList());
                    return item2;
                }
            }
        }

        return null;
    }

    /**
     * Requests one vendor for the current character. On success, if a details dialog is open for
     * this vendor, the selected item is replaced by its component version and the dialog reloads.
     * On error "210" the mark is removed so a later tap retries. Other failures keep the mark, so
     * no new request is sent until updateAndResetValues.
     */
    private void getSingleVendor(String vendorHash){
        VendorsCalls vendorsCalls = new VendorsCalls(mContext);
        vendorsCalls.getSingleVendor(mCharacterId, vendorHash);
        vendorsCalls.setSingleVendorListener(data -> {
            String result = data.getResult();
            String errorCode = data.getErrorCode();

            if (result.equals("success")) {
                if(mItemDetailsDialogFragment != null) {
                    String vendorHash1 = data.getVendorHash();
                    // Both checks are needed: the dialog may show an item of another vendor, or
                    // the selection may already have been cleared.
                    if (mSelectedItemIndex != null && vendorHash1.equals(mSelectedVendorHash)) {
                        HashMap<String, HashMap<String, ItemFullDefinition>> vendorItemComponentMap = mDataStorage.getVendorItemComponentMap();
                        if (vendorItemComponentMap.containsKey(vendorHash) && vendorItemComponentMap.get(vendorHash).containsKey(mSelectedItemIndex)) {
                            ItemFullDefinition item = vendorItemComponentMap.get(vendorHash).get(mSelectedItemIndex);
                            // Keeps the failure indexes of the item currently shown, because the
                            // component object comes straight from the map.
                            item.setFailureIndexesList(mDataStorage.getSelectedItem().getFailureIndexesList());
                            mDataStorage.setSelectedItem(item);
                            mItemDetailsDialogFragment.reloadComponentInfo();
                        }
                    }
                }

            } else if (errorCode.equals("210")) {   //Vendor has not returned item components information
                mComponentRequestedVendorsList.remove(vendorHash);
            }
        });
    }

    private void displayItemDetailsDialogFragment(ItemFullDefinition item, boolean isItemComponentDataAvailable){
        // Records the selection before showing the dialog, so a vendor response arriving
        // afterwards can match it.
        mSelectedVendorHash = item.getCharacterId();
        mSelectedItemIndex = item.getInstanceId();
        mDataStorage.setSelectedItem(item);

        // Casting the context requires this adapter to be created with an AppCompatActivity; any
        // other context throws ClassCastException here.
        FragmentManager fm = ((AppCompatActivity) mContext).getSupportFragmentManager();
        mItemDetailsDialogFragment = new ItemDetailsDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("display_source", 2);
        bundle.putBoolean("vendor_components_status", isItemComponentDataAvailable);
        mItemDetailsDialogFragment.setArguments(bundle);
        mItemDetailsDialogFragment.show(fm, "Sample Fragment");

        // Clearing all three fields when the dialog reports back makes later vendor responses skip
        // the reload.
        mItemDetailsDialogFragment.setBannerVisibilityListener(data -> {
            mSelectedVendorHash = null;
            mSelectedItemIndex = null;
            mItemDetailsDialogFragment = null;
        });
    }

    private void displayNonArmorWeaponsDialogFragment(ItemFullDefinition item){
        // Sets the shared selected item before showing the dialog, so the dialog can read it from
        // DataStorage.
        mDataStorage.setSelectedItem(item);

        FragmentManager fm = ((AppCompatActivity) mContext).getSupportFragmentManager();
        Bundle bundle = new Bundle();
        bundle.putInt("display_source", 2);
        NonArmorWeaponsDialogFragment nonArmorWeaponFragment = new NonArmorWeaponsDialogFragment();
        nonArmorWeaponFragment.setArguments(bundle);
        nonArmorWeaponFragment.show(fm, "Sample Fragment");
    }

    private void setSubVendor(@NonNull final InventoryChildRecyclerAdapterViewHolder holder, int position){
        final ItemFullDefinition item = mList.get(position);

        SimpleDraweeView simpleDraweeView = holder.mSimpleDraweeViewSubVendor;
        // Fixing the aspect ratio makes the height follow the width: a 410px wide view becomes
        // about 180px tall (410 / 2.2777777).
        simpleDraweeView.setAspectRatio(2.2777777f);
        simpleDraweeView.setImageURI(BASE_URL + item.getIconUrl());

        TextView textView = holder.mTextViewSubVendorName;
        textView.setTypeface(mCommonFunctions.getRegularFont(mContext));
        textView.setText(item.getItemName());
    }

    private void setSubVendorClickListener(@NonNull final InventoryChildRecyclerAdapterViewHolder holder){
        holder.mLinearLayoutSubVendor.setOnClickListener(v -> {
            int position = holder.getAdapterPosition();

            if(position != RecyclerView.NO_POSITION){
                // A hash of 0 counts as no vendor; the dialog opens only when the sub-vendors map
                // holds the hash, and otherwise a toast is shown.
                long vendorHash = mList.get(position).getVendorHash();
                if(vendorHash != 0 && mDataStorage.getSubVendorsMap() != null && mDataStorage.getSubVendorsMap().containsKey(vendorHash)){
                    displaySubVendorDialogFragment(vendorHash);
                }else{
                    mCommonFunctions.displayToast(mContext, "This vendor is not offering any items for this character.", Toast.LENGTH_LONG, false);
                }
            }
        });
    }

    private void displaySubVendorDialogFragment(long vendorHash){
        Bundle bundle = new Bundle();
        // The dialog receives the vendor hash, character id and currency map through its arguments
        // rather than through this adapter.
        bundle.putLong("sub_vendor_hash", vendorHash);
        bundle.putString("character_id", mCharacterId);
        bundle.putSerializable("currency_quantities_map", mCurrencyQuantitiesMap);

        SubVendorDialogFragment subVendorDialogFragment = new SubVendorDialogFragment();
        subVendorDialogFragment.setArguments(bundle);
        subVendorDialogFragment.show(((AppCompatActivity) mContext).getSupportFragmentManager(), "Sample Fragment");
    }

    /**
     * Clearing the request marks lets vendors be requested again for the new character. The
     * selection fields and dialog reference are left untouched, and notifyDataSetChanged rebinds
     * every row.
     */
    public void updateAndResetValues(ArrayList<ItemFullDefinition> newList, HashMap<Long, Integer> currencyQuantities, String characterId){
        mCharacterId = characterId;
        mList = newList;
        mCurrencyQuantitiesMap = currencyQuantities;
        mComponentRequestedVendorsList.clear();

        notifyDataSetChanged();
    }
}
