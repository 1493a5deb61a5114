/*
 * Displays the items of one in-game loadout as a grid of item tiles. The list is indexed by slot,
 * and a null entry marks a slot whose item could not be found. Binding first resets the recycled
 * holder, then either loads the icon and decorates the tile once the image arrives, or marks the
 * slot as missing. The loadout type is fixed at construction and decides the tile borders and the
 * gestures. With type 0 a tap opens the item or subclass details. With type 1 a tap is passed to
 * the selection listener and a long press opens the details.
 */
package com.zenlenia.destinyinventorymanager.recyclerViewAdapters.inGameLoadouts;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenlenia.destinyinventorymanager.R;
import com.zenlenia.destinyinventorymanager.dataModels.ItemFullDefinition;
import com.zenlenia.destinyinventorymanager.dialogFragments.inventory.ItemDetailsDialogFragment;
import com.zenlenia.destinyinventorymanager.dialogFragments.inventory.SubclassDetailsDialogFragment;
import com.zenlenia.destinyinventorymanager.misc.CommonFunctions;
import com.zenlenia.destinyinventorymanager.recyclerViewAdapters.inventoryFragment.InventoryChildRecyclerAdapterViewHolder;
import com.zenlenia.destinyinventorymanager.singleton.DataStorage;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class InGameLoadoutDetailsRecyclerAdapter extends RecyclerView.Adapter<InventoryChildRecyclerAdapterViewHolder> {

    /**
     * Optional and may stay null; only type 1 taps use it, and they are skipped when it is null.
     */
    private LoadoutItemSelectionListener mLoadoutItemSelectionListener;

    private final Context mContext;
    private final String mCharacterId;
    /**
     * Selects the slot-label table in getAdapterBucketName: 1 for the weapon slots, 2 for the
     * armor slots.
     */
    private final int mCategoryIndex;
    /**
     * Expected to be 0 or 1; any other value gets no click handling and none of the border logic
     * below.
     */
    private final int mLoadoutType;
    /**
     * Kept by reference and replaced only through reloadAdapter; entries may be null for missing
     * items.
     */
    private ArrayList<ItemFullDefinition> mList;

    private final CommonFunctions mCommonFunctions = new CommonFunctions();
    private final DataStorage mDataStorage = DataStorage.getInstance();

    public InGameLoadoutDetailsRecyclerAdapter(Context context, String characterId, int category, int type, ArrayList<ItemFullDefinition> list) {
        this.mContext = context;
        this.mCharacterId = characterId;
        this.mCategoryIndex = category;
        this.mLoadoutType = type;
        this.mList = list;
    }

    public void setLoadoutItemSelectionListener(LoadoutItemSelectionListener listener) {
        this.mLoadoutItemSelectionListener = listener;
    }

    @NonNull
    @Override
    public InventoryChildRecyclerAdapterViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_view_inventory_fragment_child, parent, false);
        return new InventoryChildRecyclerAdapterViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull InventoryChildRecyclerAdapterViewHolder holder, int position) {

        // Clears whatever state the recycled holder kept from its previous item before this slot
        // is drawn.
        mCommonFunctions.resetViews(mContext, holder, false);

        if (mList.get(position) != null) {
            setItemIcon(holder, position);
        } else {
            setAsItemNotFound(holder);
        }

        // Listeners are attached on every bind, so a recycled holder never keeps a handler meant
        // for another loadout type.
        setOnClickListener(holder);
        setOnLongClickListener(holder);
    }

    @Override
    public int getItemCount() { return mList.size(); }

    @Override
    public void onViewRecycled(@NonNull InventoryChildRecyclerAdapterViewHolder holder) {
        super.onViewRecycled(holder);
        // Stops a pending image load aimed at the holder's first overlay view so it cannot land
        // after the holder is reused.
        Picasso.with(mContext).cancelRequest(holder.mImageViewOverlays1);
    }

    /**
     * Starts an asynchronous icon load by prefixing a fixed host to the item's relative icon path.
     * Overlays, border, power, damage type, ammo type and the crafted icons are applied only in
     * onSuccess, so a tile whose icon fails to load shows just the placeholder with the borders
     * reset.
     */
    private void setItemIcon(@NonNull InventoryChildRecyclerAdapterViewHolder holder, int position) {

        Picasso.with(mContext)
                .load("https://www.bungie.net" + mList.get(position).getIconUrl())
                .placeholder(R.drawable.transparent_placeholder_96x96)
                .into(holder.mImageViewIcon, new Callback() {
                    @Override
                    public void onSuccess() {

                        // Make sure the context is still available
                        if(mContext != null) {

                            mCommonFunctions.setItemOverlays(mContext, mList, holder);

                            // Type 0 uses this adapter's own border rules, which compare the
                            // item's owner with this character; type 1 uses the shared border
                            // helper instead.
                            if (mLoadoutType == 0) {
                                setBorder(holder, position);
                            } else if (mLoadoutType == 1) {
                                mCommonFunctions.setBorder(mContext, mList, holder, false);
                            }

                            mCommonFunctions.setPowerAndQuantity(mContext, mList, holder);

                            // The callback can fire after the holder has moved or been detached,
                            // so the current adapter position is checked again before the item is
                            // read.
                            if (holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                                ItemFullDefinition itemFullDefinition = mList.get(holder.getAdapterPosition());

                                if (mCommonFunctions.isWeapon(
                                        itemFullDefinition.getBucketName(),
                                        itemFullDefinition.getSecondaryBucketName())
                                ) {
                                    mCommonFunctions.setDamageType(mContext, mList, holder);
                                } else {
                                    // Non-weapons hide the damage-type view so a recycled holder
                                    // does not keep a weapon's icon.
                                    holder.mImageViewDamageType.setVisibility(View.GONE);
                                }
                            }

                            mCommonFunctions.setAmmoType(mContext, mList, holder);
                            mCommonFunctions.setCraftedAndEnhancedIcons(mContext, mList, holder);
                        }
                    }

                    @Override
                    public void onError() { }
                });
    }

    /**
     * Picks the tile background from the item's owner and masterwork flag. Items on this character
     * or in the profile inventory get the masterwork or regular border, while subclasses get none.
     * Items held by another character always get the other-character border and keep only the
     * masterwork inner border. Every branch assigns the overlay background so no stale border
     * survives recycling.
     */
    private void setBorder(@NonNull final InventoryChildRecyclerAdapterViewHolder holder, int position) {

        if (holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
            String characterId = mList.get(position).getCharacterId();
            String bucketName = mList.get(position).getBucketName();
            boolean isMasterwork = mList.get(position).isMasterwork();

            // Item is on this character or in the profile inventory
            if (characterId.equals(mCharacterId) || characterId.equals("profileInventory")) {

                // Subclass gets no border
                if (!bucketName.equals("Subclass")) {
                    if (isMasterwork) {
                        holder.mFrameLayoutMain.setBackground(ContextCompat.getDrawable(mContext, R.drawable.border_item_masterwork));
                        holder.mImageViewOverlays1.setBackground(ContextCompat.getDrawable(mContext, R.drawable.border_item_masterwork_inside));
                    } else {
                        holder.mFrameLayoutMain.setBackground(ContextCompat.getDrawable(mContext, R.drawable.border_item_regular));
                        holder.mImageViewOverlays1.setBackground(null);
                    }
                } else {
                    holder.mFrameLayoutMain.setBackground(null);
                }
            }

            // Item is on another character
            else {
                holder.mFrameLayoutMain.setBackground(ContextCompat.getDrawable(mContext, R.drawable.border_in_game_loadout_at_another_character));

                if (isMasterwork) {
                    holder.mImageViewOverlays1.setBackground(ContextCompat.getDrawable(mContext, R.drawable.border_item_masterwork_inside));
                } else {
                    holder.mImageViewOverlays1.setBackground(null);
                }
            }
        }
    }

    /**
     * Used for null slots; the icon gets a transparent placeholder because no image is ever loaded
     * for these.
     */
    private void setAsItemNotFound(@NonNull final InventoryChildRecyclerAdapterViewHolder holder) {

        // Mark the slot as not found
        holder.mFrameLayoutMain.setBackground(ContextCompat.getDrawable(mContext, R.drawable.border_in_game_loadout_not_found));

        // Show an empty icon
        holder.mImageViewIcon.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.transparent_placeholder_96x96));
    }

    /**
     * Turns a slot index into a readable slot label for the not-found message. For example,
     * category 2 with index 3 gives "Leg armor", so the toast reads "Leg armor of this loadout
     * cannot be found." Any index or category outside the two tables returns the empty starting
     * value.
     */
    private String getAdapterBucketName(int arrayIndex) {

        String bucketName = "";

        if (mCategoryIndex == 1) {

            switch (arrayIndex) {
                case 0: {
                    bucketName = "Kinetic weapon";
                    break;
                }
                case 1: {
                    bucketName = "Energy weapon";
                    break;
                }
                case 2: {
                    bucketName = "Power weapon";
                    break;
                }
            }

        } else if (mCategoryIndex ==2){

            switch (arrayIndex) {
                case 0: {
                    bucketName = "Helmet";
                    break;
                }
                case 1: {
                    bucketName = "Gauntlets";
                    break;
                }
                case 2: {
                    bucketName = "Chest armor";
                    break;
                }
                case 3: {
                    bucketName = "Leg armor";
                    break;
                }
                case 4: {
                    bucketName = "Class armor";
                    break;
                }
            }
        }

        return bucketName;
    }

    private void setOnClickListener(@NonNull final InventoryChildRecyclerAdapterViewHolder holder) {

        // Set onClick for item details
        if (mLoadoutType == 0) {
            holder.mFrameLayoutMain.setOnClickListener(v -> {

                if (holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                    ItemFullDefinition itemFullDefinition = mList.get(holder.getAdapterPosition());

                    // A null entry is a missing item, so the details dialog would have nothing to
                    // show and a toast names the slot instead.
                    if (itemFullDefinition != null) {
                        // Subclasses open their own dialog; every other bucket uses the generic
                        // item details dialog.
                        if (!itemFullDefinition.getBucketName().equals("Subclass")) {
                            displayItemDetailsDialogFragment(itemFullDefinition);
                        } else {
                            displaySubclassDialogFragment(itemFullDefinition);
                        }
                    } else {
                        String message = getAdapterBucketName(holder.getAdapterPosition()) + " of this loadout cannot be found.";
                        mCommonFunctions.displayToast(mContext, message, Toast.LENGTH_LONG, false);
                    }
                }
            });
        }

        // Clicking on an item notifies the selection listener
        else if (mLoadoutType == 1) {
            holder.mFrameLayoutMain.setOnClickListener(v -> {
                if (holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                    ItemFullDefinition itemFullDefinition = mList.get(holder.getAdapterPosition());

                    if(mLoadoutItemSelectionListener != null) {
                        // The entry is passed as it is, so the listener can receive null for a
                        // missing slot; this adapter always sends doEquip false.
                        mLoadoutItemSelectionListener.onLoadoutItemSelected(itemFullDefinition, false);
                    }
                }
            });
        }
    }

    /**
     * The dialog's item is handed over through the shared DataStorage singleton, not the bundle,
     * so it must be set before show. The context must be an AppCompatActivity or the cast throws.
     */
    private void displayItemDetailsDialogFragment(ItemFullDefinition itemFullDefinition) {

        // Set the selected item
        mDataStorage.setSelectedItem(itemFullDefinition);

        FragmentManager fragmentManager = ((AppCompatActivity) mContext).getSupportFragmentManager();

        Bundle bundle = new Bundle();
        // Source code 6 and the vendor flag are read by the details dialog to decide how it
        // presents the item.
        bundle.putInt("display_source", 6);
        bundle.putBoolean("vendor_components_status", true);

        ItemDetailsDialogFragment itemDetailsDialogFragment = new ItemDetailsDialogFragment();
        itemDetailsDialogFragment.setArguments(bundle);

        itemDetailsDialogFragment.show(fragmentManager, "Sample Fragment");
    }

    private void displaySubclassDialogFragment(ItemFullDefinition itemFullDefinition) {

        // Set the selected item
        mDataStorage.setSelectedItem(itemFullDefinition);

        FragmentManager fragmentManager = ((AppCompatActivity) mContext).getSupportFragmentManager();

        Bundle bundle = new Bundle();
        // Hides the subclass dialog's actions, because here the subclass is only being viewed as
        // part of a loadout.
        bundle.putBoolean("should_display_actions", false);

        SubclassDetailsDialogFragment subclassDialogFragment = new SubclassDetailsDialogFragment();
        subclassDialogFragment.setArguments(bundle);

        subclassDialogFragment.show(fragmentManager, "Sample Fragment");
    }

    /**
     * Only type 1 gets a long-press handler, because there a tap goes to the selection listener
     * and the details need another gesture.
     */
    private void setOnLongClickListener(@NonNull final InventoryChildRecyclerAdapterViewHolder holder) {

        // Long click shows item details only for loadout type 1
        if (mLoadoutType == 1) {

            holder.mFrameLayoutMain.setOnLongClickListener(v -> {

                // Both checks are needed: a detached holder has no position, and a null entry has
                // no bucket name to inspect.
                if (holder.getAdapterPosition() != RecyclerView.NO_POSITION && mList.get(holder.getAdapterPosition()) != null) {
                    ItemFullDefinition itemFullDefinition = mList.get(holder.getAdapterPosition());

                    if (!itemFullDefinition.getBucketName().equals("Subclass")) {
                        displayItemDetailsDialogFragment(itemFullDefinition);
                    } else {
                        displaySubclassDialogFragment(itemFullDefinition);
                    }
                }
                // Returning true consumes the long press, so no tap fires afterward and the
                // selection listener is not notified as well.
                return true;
            });
        }
    }

    /**
     * Replaces the list reference and redraws every tile, since slots may have changed or gone
     * null anywhere.
     */
    public void reloadAdapter(ArrayList<ItemFullDefinition> list) {
        this.mList = list;
        notifyDataSetChanged();
    }

    public interface LoadoutItemSelectionListener{
        /**
         * doEquip tells the receiver whether to equip the chosen item or only select it.
         */
        void onLoadoutItemSelected(ItemFullDefinition itemFullDefinition, boolean doEquip);
    }
}
