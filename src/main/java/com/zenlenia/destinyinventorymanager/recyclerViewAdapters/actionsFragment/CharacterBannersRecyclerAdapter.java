/*
 * Shows one banner row per CharacterInfo in the given list and turns a tap on a row into a
 * transfer request for the one selected item. Binding branches on the character id. The entry
 * whose id equals "vault" gets a local vault image, with race and power views hidden. Every other
 * entry has its emblem image fetched by Picasso, and only once that load succeeds does it get its
 * border, power icon tint and text. Both branches then attach click and long click handlers that
 * read the row's current character id and pass the selected item, its full quantity and an equip
 * flag to the registered TransferButtonListener, if any.
 */
package com.zenlenia.destinyinventorymanager.recyclerViewAdapters.actionsFragment;

import android.content.Context;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.zenlenia.destinyinventorymanager.R;
import com.zenlenia.destinyinventorymanager.dataModels.CharacterInfo;
import com.zenlenia.destinyinventorymanager.dataModels.ItemFullDefinition;
import com.zenlenia.destinyinventorymanager.misc.CommonFunctions;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

//--------------------------------------------------------------------------------------------------------------------------------------------------------------------------
//-- Holds the views for the character banners recycler view
//--------------------------------------------------------------------------------------------------------------------------------------------------------------------------
public class CharacterBannersRecyclerAdapter extends RecyclerView.Adapter<CharacterBannersRecyclerAdapterViewHolder>
{
    /**
     * Shared helper that supplies the regular and bold fonts used for the banner text views.
     */
    private CommonFunctions mCommonFunctions = new CommonFunctions();

    /**
     * Used by Picasso and ContextCompat to load images, drawables, colours and fonts.
     */
    private Context mContext;
    /**
     * Held by reference, as passed to the constructor. Row positions and adapter positions index
     * into it, and the image callback compares its entries against the captured bound character.
     */
    private ArrayList<CharacterInfo> mList;
    /**
     * The item that every row would transfer; its quantity is sent unchanged on each click or long
     * click.
     */
    private ItemFullDefinition mSelectedItem;

    /**
     * Null until setTransferButtonListener is called. Until then a click does nothing, and a long
     * click still consumes the event.
     */
    private TransferButtonListener mTransferButtonListener;

    //--------------------------------------------------------------------------------------------------------------------------------------------------------------------------
    //-- Construct the class variables
    //--------------------------------------------------------------------------------------------------------------------------------------------------------------------------
    public CharacterBannersRecyclerAdapter(Context context, ItemFullDefinition selectedItem, ArrayList<CharacterInfo> list)
    {
        // No listener is set here, so callers must also call setTransferButtonListener to receive
        // transfer events.
        mContext = context;
        mList = list;
        mSelectedItem = selectedItem;
    }

    //--------------------------------------------------------------------------------------------------------------------------------------------------------------------------
    //-- Create a listener which is triggered when item transfer is performed
    //--------------------------------------------------------------------------------------------------------------------------------------------------------------------------
    public interface TransferButtonListener
    {
         /**
          * Called with the selected item and the tapped row's character id, which is "vault" for
          * the vault row. It also gets the item's whole quantity and equip, which is true only for
          * a long click.
          */
         void onItemTransferred(ItemFullDefinition fullItemDefinition, String characterId, int quantity_transfer, boolean equip);
    }

    /**
     * Replaces any earlier listener; passing null silences the handlers without removing them from
     * the rows.
     */
    public void setTransferButtonListener(TransferButtonListener transferButtonListener)
    {
        mTransferButtonListener = transferButtonListener;
    }

    //--------------------------------------------------------------------------------------------------------------------------------------------------------------------------
    //-- Associate the recycler views to the xml file which display the characters
    //--------------------------------------------------------------------------------------------------------------------------------------------------------------------------
    @NonNull
    @Override
    public CharacterBannersRecyclerAdapterViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        // Inflated with attachToRoot false so the RecyclerView, not this call, adds the row to the
        // parent.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_view_character_banners, parent, false);

        return new CharacterBannersRecyclerAdapterViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull CharacterBannersRecyclerAdapterViewHolder holder, int position)
    {
        // The literal id "vault" marks the vault entry; every other id takes the character path
        // with a downloaded emblem.
        if (!mList.get(position).getCharacterId().equals("vault"))
        {
            setCharacterBanners(holder, position);
        }
        else
        {
            setAsVaultBanner(holder);
        }

        // Listeners are reattached on every bind, replacing those from the holder's previous use.
        // They read the holder's adapter position at click time rather than this bind's position.
        setOnClickListener(holder);
    }

    @Override
    public int getItemCount()
    {
        return mList.size();
    }

    //--------------------------------------------------------------------------------------------------------------------------------------------------------------------------
    //-- Downloads and sets all the banners
    //--------------------------------------------------------------------------------------------------------------------------------------------------------------------------
    private void setCharacterBanners(final CharacterBannersRecyclerAdapterViewHolder holder, int position)
    {
        // Captured so the asynchronous callback can tell whether the holder has since been rebound
        // to another character.
        final CharacterInfo boundCharacter = mList.get(position);
        String emblemWithBackground = mList.get(position).getEmblemWithBackground();

        // Race, power icon and power level are made visible again because a recycled holder may
        // have had them hidden by setAsVaultBanner.
        holder.mTextViewRaceName.setVisibility(View.VISIBLE);
        holder.mImageViewPowerIcon.setVisibility(View.VISIBLE);
        holder.mTextViewPowerLevel.setVisibility(View.VISIBLE);

        // The emblem path is appended to a fixed host prefix. The transparent placeholder fills
        // the view until the download finishes, and the remaining styling waits for a successful
        // load.
        Picasso.with(mContext)
                .load("https://www.bungie.net" + emblemWithBackground)
                .placeholder(R.drawable.transparent_placeholder_474x96)
                .into(holder.mImageViewCharacterBanner, new Callback()
                {
                    @Override
                    public void onSuccess()
                    {
                        // The holder may have been recycled, or its row removed, while the image
                        // was downloading.
                        int currentPosition = holder.getAdapterPosition();
                        // Reference comparison: if the row now holds a different CharacterInfo
                        // object, for example after scrolling reused this holder, the styling is
                        // left to that row's own bind.
                        if (currentPosition == RecyclerView.NO_POSITION || mList.get(currentPosition) != boundCharacter)
                            return;

                        setBorders(holder);
                        setPowerIconColor(holder);
                        setValues(holder);
                    }

                    // On failure the placeholder stays, and no border, power icon or text is set,
                    // so those views are left as they were.
                    @Override
                    public void onError()
                    {

                    }
                });
    }

    //--------------------------------------------------------------------------------------------------------------------------------------------------------------------------
    //-- Set the borders for the recycler view items
    //--------------------------------------------------------------------------------------------------------------------------------------------------------------------------
    private void setBorders(final CharacterBannersRecyclerAdapterViewHolder holder)
    {
        // Clears any background on the main frame so only the banner image's own border drawable
        // frames the row.
        holder.mFrameLayoutMain.setBackground(null);
        holder.mImageViewCharacterBanner.setBackground(ContextCompat.getDrawable(mContext, R.drawable.border_character_banner));
    }

    //--------------------------------------------------------------------------------------------------------------------------------------------------------------------------
    //-- Set the colour of the power icon
    //--------------------------------------------------------------------------------------------------------------------------------------------------------------------------
    private void setPowerIconColor(final CharacterBannersRecyclerAdapterViewHolder holder)
    {
        // SRC_IN keeps the icon's shape and replaces its pixels with the power colour.
        holder.mImageViewPowerIcon.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_power));
        holder.mImageViewPowerIcon.setColorFilter(ContextCompat.getColor(mContext, R.color.colorPower), PorterDuff.Mode.SRC_IN);
    }

    //--------------------------------------------------------------------------------------------------------------------------------------------------------------------------
    //-- Set all the text values for the recycler view
    //--------------------------------------------------------------------------------------------------------------------------------------------------------------------------
    private void setValues(final CharacterBannersRecyclerAdapterViewHolder holder)
    {
        // Reads the current adapter position rather than a bound one; the caller has already
        // checked that it is valid and still holds the bound character.
        final CharacterInfo characterInfo = mList.get(holder.getAdapterPosition());

        holder.mTextViewClassName.setTypeface(mCommonFunctions.getRegularFont(mContext));
        holder.mTextViewRaceName.setTypeface(mCommonFunctions.getRegularFont(mContext));
        holder.mTextViewPowerLevel.setTypeface(mCommonFunctions.getBoldRegularFont(mContext));

        // Class and race are set as CharacterInfo returns them, while the power level goes through
        // String.valueOf so setText receives text.
        holder.mTextViewClassName.setText(characterInfo.getClassType());
        holder.mTextViewRaceName.setText(characterInfo.getRaceType());
        holder.mTextViewPowerLevel.setText(String.valueOf(characterInfo.getPowerLevel()));
    }

    //--------------------------------------------------------------------------------------------------------------------------------------------------------------------------
    //-- Changes the recycler view item to be a vault item instead
    //--------------------------------------------------------------------------------------------------------------------------------------------------------------------------
    private void setAsVaultBanner(final CharacterBannersRecyclerAdapterViewHolder holder)
    {
        // GONE rather than INVISIBLE, so the hidden views take no space; setCharacterBanners makes
        // them visible again when the holder is reused.
        holder.mTextViewRaceName.setVisibility(View.GONE);
        holder.mImageViewPowerIcon.setVisibility(View.GONE);
        holder.mTextViewPowerLevel.setVisibility(View.GONE);

        // Set from local drawables with no download, so the vault row is styled at once during the
        // bind.
        holder.mImageViewCharacterBanner.setBackground(ContextCompat.getDrawable(mContext, R.drawable.border_character_banner));
        holder.mImageViewCharacterBanner.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.banner_vault));

        holder.mTextViewClassName.setTypeface(mCommonFunctions.getRegularFont(mContext));
        // Only the class name view is reused, as the vault's label.
        holder.mTextViewClassName.setText("Vault");
    }

    //--------------------------------------------------------------------------------------------------------------------------------------------------------------------------
    //-- Adds the click and long click listeners
    //--------------------------------------------------------------------------------------------------------------------------------------------------------------------------
    private void setOnClickListener(final CharacterBannersRecyclerAdapterViewHolder holder)
    {
        // A short tap requests the transfer without equipping.
        holder.mFrameLayoutMain.setOnClickListener(view ->
        {
            // Looked up at click time from the holder's current adapter position, so the id
            // matches the row shown even after the list has changed.
            String characterId = mList.get(holder.getAdapterPosition()).getCharacterId();

            if (mTransferButtonListener != null)
                mTransferButtonListener.onItemTransferred(mSelectedItem, characterId, mSelectedItem.getQuantity(), false);
        });

        // A long press requests the same transfer of the full quantity, but with equip true.
        holder.mFrameLayoutMain.setOnLongClickListener(view ->
        {
            String characterId = mList.get(holder.getAdapterPosition()).getCharacterId();

            if (mTransferButtonListener != null)
                mTransferButtonListener.onItemTransferred(mSelectedItem, characterId, mSelectedItem.getQuantity(), true);

            // Returning true consumes the long press so the ordinary click listener does not also
            // fire.
            return true;
        });
    }

}
