/*
 * Fills a RecyclerView of collectibles in one of three modes picked by the presentation node
 * index: collectibles with names, plain collectible items, or emblems sized to a fraction of the
 * screen width. On bind, an asynchronous Picasso icon load starts. Its callback then sets the
 * border, watermark, energy cost and name from the item at the holder's current adapter position,
 * and fades the views in. Recycled holders are reset to a blank, transparent state so a reused row
 * does not show the previous item while its new icon loads. Tapping an item that is neither
 * obscured nor invisible opens a details dialog chosen by its bucket name.
 */
package com.zenlenia.destinyinventorymanager.recyclerViewAdapters.collections;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenlenia.destinyinventorymanager.R;
import com.zenlenia.destinyinventorymanager.dataModels.CollectibleFullDefinition;
import com.zenlenia.destinyinventorymanager.dataModels.CollectibleStateInfo;
import com.zenlenia.destinyinventorymanager.dialogFragments.collections.CollectibleItemDetailsDialogFragment;
import com.zenlenia.destinyinventorymanager.dialogFragments.collections.CollectibleNonArmorWeaponsDialogFragment;
import com.zenlenia.destinyinventorymanager.misc.CommonFunctions;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class CollectiblesRecyclerAdapter extends RecyclerView.Adapter<CollectiblesRecyclerViewHolder>
{
    //***CONSTANTS
    private static final int COLLECTIBLES = 0;
    private static final int COLLECTIBLE_ITEMS = 1;
    private static final int EMBLEMS = 2;

    //***COLLECTIBLES & EMBLEMS FRAGMENT MEMBER VARIABLES
    private final Context mContext;

    //***OTHER MEMBER VARIABLES
    private ArrayList<CollectibleFullDefinition> mList;
    /**
     * Fixed for the adapter's lifetime; it decides the layout inflated, what is reset, which state
     * flag hides an item and which view receives clicks.
     */
    private final int mPresentationNodeIndex;

    //***HELPER MEMBER VARIABLES
    private final CommonFunctions mCommonFunctions = new CommonFunctions();

    //CONSTRUCTOR
    public CollectiblesRecyclerAdapter(Context context, ArrayList<CollectibleFullDefinition> list, int presentationNodeIndex)
    {
        mContext = context;
        // Not final because updateValues swaps in a new list.
        mList = list;
        mPresentationNodeIndex = presentationNodeIndex;
    }

    @NonNull
    @Override
    public CollectiblesRecyclerViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i)
    {
        View v = null;

        // Collectibles use their own layout; items and emblems share the second layout and differ
        // only in sizing, border and margins applied at bind time.
        if (mPresentationNodeIndex == COLLECTIBLES)
            v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.recycler_view_collectibles, viewGroup, false);
        else if (mPresentationNodeIndex == COLLECTIBLE_ITEMS || mPresentationNodeIndex == EMBLEMS)
            v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.recycler_view_collectible_items, viewGroup, false);

        return new CollectiblesRecyclerViewHolder(v);
    }

    @Override
    public void onViewRecycled(@NonNull CollectiblesRecyclerViewHolder holder)
    {
        super.onViewRecycled(holder);
        // Reset runs on recycle so the next bind starts from blank views and zero alpha, ready for
        // animateViews to fade them in.
        resetViews(holder);
    }

    @Override
    public int getItemCount() { return mList.size(); }

    private void resetViews(CollectiblesRecyclerViewHolder holder)
    {
        if (mPresentationNodeIndex == COLLECTIBLES)
        {
            // Shows the loading border until setCollectibleUI replaces it after the icon load
            // finishes.
            holder.mLinearLayoutCollectibleMain.setBackground(ContextCompat.getDrawable(mContext, R.drawable.border_item_loading));
            holder.mImageViewCollectibleIcon.setImageDrawable(null);
            holder.mImageViewCollectibleWatermark.setImageDrawable(null);
            // Name text and details frame are hidden at alpha 0 so they appear only through the
            // fade in animateViews.
            holder.mTextViewCollectibleName.setAlpha(0.0f);
            holder.mTextViewCollectibleName.setText("");
            holder.mTextViewCollectibleEnergyCost.setText("");
            holder.mFrameLayoutCollectibleDetails.setAlpha(0.0f);
            // Cancels a pending watermark load so it cannot land in this holder after it has been
            // rebound to another item.
            Picasso.with(mContext).cancelRequest(holder.mImageViewCollectibleWatermark);
        }
        else if (mPresentationNodeIndex == COLLECTIBLE_ITEMS || mPresentationNodeIndex == EMBLEMS)
        {
            // Clearing the frame background removes the emblem or invisible border left by the
            // previous item.
            holder.mFrameLayoutCollectibleDetails.setBackground(null);
            holder.mImageViewCollectibleIcon.setImageDrawable(null);
            holder.mImageViewCollectibleWatermark.setImageDrawable(null);
            holder.mTextViewCollectibleEnergyCost.setText("");
            Picasso.with(mContext).cancelRequest(holder.mImageViewCollectibleWatermark);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull CollectiblesRecyclerViewHolder holder, int i)
    {
        // Emblem cells are resized on every bind before the icon is loaded.
        if (mPresentationNodeIndex == EMBLEMS) setHeightAndWidth(holder);

        setIcon(holder, i);
        setOnClickListener(holder);
    }

    //*** SET VARIOUS VALUES FOR EMBLEMS WHEN INITIALIZING & BINDING THE VIEWS ***
    private void setHeightAndWidth(CollectiblesRecyclerViewHolder holder)
    {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((AppCompatActivity)mContext).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // The cell is a square one seventh of the display width, e.g. a 1080-pixel-wide screen
        // gives 154 by 154 pixels (integer division).
        int widthPixels = displayMetrics.widthPixels / 7;
        // The layout params object is changed in place rather than replaced.
        ViewGroup.LayoutParams p = holder.mFrameLayoutCollectibleDetails.getLayoutParams();
        p.width = widthPixels;
        p.height = widthPixels;
    }

    //*** GET & SET VARIOUS IMAGES IN THEIR VIEWS ***
    //SET EMBLEM, COLLECTIBLE OR COLLECTIBLE ITEM ICON
    private void setIcon(CollectiblesRecyclerViewHolder holder, int i)
    {
        CollectibleStateInfo s = mList.get(i).getCollectibleStateInfo();

        if (mPresentationNodeIndex == COLLECTIBLES)
        {
            // Obscured collectibles load nothing from the network and show the undiscovered
            // drawable; any pending icon request is cancelled first so a late load cannot
            // overwrite it.
            if (s.isObscured())
            {
                Picasso.with(mContext).cancelRequest(holder.mImageViewCollectibleIcon);
                Drawable drawableTierknown = ContextCompat.getDrawable(mContext, R.drawable.record_undiscovered);
                holder.mImageViewCollectibleIcon.setImageDrawable(drawableTierknown);

                setCollectibleUI(holder);
                setCollectibleName(holder);

                //After finishing, fade the views in
                animateViews(holder);
            }
            else
            {
                // The item's icon URL is a relative path, so it is prefixed with the host.
                String iconUrl = "https://www.bungie.net" + mList.get(i).getIconUrl();

                // The callback may run after the holder has been rebound, so the helpers re-read
                // the item through getAdapterPosition instead of using i, and do nothing when the
                // position is NO_POSITION.
                Picasso.with(mContext).load(iconUrl).placeholder(R.drawable.transparent_placeholder_96x96).into(holder.mImageViewCollectibleIcon, new Callback()
                {
                    @Override
                    public void onSuccess()
                    {
                        setCollectibleUI(holder);
                        setIconWatermark(holder);
                        setEnergyCost(holder);
                        setCollectibleName(holder);

                        //After finishing, fade the views in
                        animateViews(holder);
                    }

                    @Override
                    public void onError()
                    {
                        // On failure the border and name are still set and faded in, so the row
                        // does not stay transparent; watermark and energy cost are skipped.
                        setCollectibleUI(holder);
                        setCollectibleName(holder);
                        animateViews(holder);
                    }
                });
            }
        }
        else if (mPresentationNodeIndex == COLLECTIBLE_ITEMS || mPresentationNodeIndex == EMBLEMS)
        {
            if (s.isInvisible())
            {
                // Invisible items skip the icon load and show the invisible border at full opacity
                // straight away.
                holder.mFrameLayoutCollectibleDetails.setBackground(ContextCompat.getDrawable(mContext, R.drawable.border_collectible_invisible));
                holder.mFrameLayoutCollectibleDetails.setAlpha(1.0f);
            }
            else
            {
                String iconUrl = "https://www.bungie.net" + mList.get(i).getIconUrl();

                Picasso.with(mContext).load(iconUrl).placeholder(R.drawable.transparent_placeholder_96x96).into(holder.mImageViewCollectibleIcon, new Callback()
                {
                    @Override
                    public void onSuccess()
                    {
                        // Only emblems get the regular border and the icon margins, and only after
                        // the icon has loaded.
                        if (mPresentationNodeIndex == EMBLEMS)
                        {
                            setBorder(holder);
                            setMargins(holder);
                        }

                        setIconWatermark(holder);
                        setEnergyCost(holder);

                        animateViews(holder);
                    }

                    @Override
                    public void onError() { }
                });
            }
        }
    }

    //MAIN LINEAR LAYOUT BACKGROUND BORDER + TEXTVIEW TEXT COLOR
    private void setCollectibleUI(CollectiblesRecyclerViewHolder holder)
    {
        if (holder.getAdapterPosition() != RecyclerView.NO_POSITION)
        {
            CollectibleStateInfo c_info = mList.get(holder.getAdapterPosition()).getCollectibleStateInfo();

            // Obscured or not-acquired collectibles get the obscured border and a dimmed name
            // colour; acquired ones get the regular border and white text.
            if (c_info.isObscured() || c_info.isNotAcquired())
            {
                holder.mLinearLayoutCollectibleMain.setBackground(ContextCompat.getDrawable(mContext, R.drawable.border_record_obscured));
                holder.mTextViewCollectibleName.setTextColor(ContextCompat.getColor(mContext, R.color.colorWhiteTransparentAlpha54));
            }
            else
            {
                holder.mLinearLayoutCollectibleMain.setBackground(ContextCompat.getDrawable(mContext, R.drawable.border_vendors_list));
                holder.mTextViewCollectibleName.setTextColor(ContextCompat.getColor(mContext, R.color.colorWhite));
            }
        }
    }

    //COLLECTIBLE'S WATERMARK ICON
    private void setIconWatermark(CollectiblesRecyclerViewHolder holder)
    {
        if (holder.getAdapterPosition() != RecyclerView.NO_POSITION)
        {
            CollectibleFullDefinition d = mList.get(holder.getAdapterPosition());

            boolean isFeaturedItem = d.isFeaturedItem();
            String featuredWatermarkIconUrl = d.getFeaturedWatermarkIconUrl();
            String watermarkIconUrl = d.getWatermarkIconUrl();

            // The featured watermark wins only for featured items whose featured URL is not the
            // missing-icon path; otherwise the regular watermark is used, and if that is also the
            // missing-icon path the view is cleared.
            if (isFeaturedItem && !featuredWatermarkIconUrl.equals("/img/misc/missing_icon.png"))
            {
                mCommonFunctions.loadImageWithPlaceholder(mContext, featuredWatermarkIconUrl, holder.mImageViewCollectibleWatermark, R.drawable.transparent_placeholder_96x96);
            }
            else
            {
                if (!watermarkIconUrl.equals("/img/misc/missing_icon.png"))
                {
                    mCommonFunctions.loadImageWithPlaceholder(mContext, watermarkIconUrl, holder.mImageViewCollectibleWatermark, R.drawable.transparent_placeholder_96x96);
                }
                else
                {
                    holder.mImageViewCollectibleWatermark.setImageDrawable(null);
                }
            }
        }
    }

    private void setEnergyCost(CollectiblesRecyclerViewHolder holder)
    {
        if (holder.getAdapterPosition() != RecyclerView.NO_POSITION)
        {
            int energyCost = mList.get(holder.getAdapterPosition()).getEnergyCost();

            // -1 means no energy cost, which shows as empty text instead of "-1".
            if (energyCost != -1)
            {
                String energyCostString = String.valueOf(energyCost);
                holder.mTextViewCollectibleEnergyCost.setText(energyCostString);
            }
            else
            {
                holder.mTextViewCollectibleEnergyCost.setText("");
            }
        }
    }

    //COLLECTIBLE'S NAME
    private void setCollectibleName(CollectiblesRecyclerViewHolder holder)
    {
        if (holder.getAdapterPosition() != RecyclerView.NO_POSITION)
        {
            CollectibleStateInfo s = mList.get(holder.getAdapterPosition()).getCollectibleStateInfo();

            holder.mTextViewCollectibleName.setTypeface(mCommonFunctions.getRegularFont(mContext));

            // Obscured collectibles hide their real name behind "Unknown".
            if (s.isObscured())
                holder.mTextViewCollectibleName.setText("Unknown");
            else
                holder.mTextViewCollectibleName.setText(mList.get(holder.getAdapterPosition()).getName());
        }
    }

    //*** SET VARIOUS VIEW RELATED VALUES ***
    //FRAME LAYOUT BORDER
    private void setBorder(CollectiblesRecyclerViewHolder holder) { holder.mFrameLayoutCollectibleDetails.setBackground(ContextCompat.getDrawable(mContext, R.drawable.border_item_regular)); }

    /**
     * Adds a 2 dp margin on every side of the emblem icon, converted to pixels by the helper, so
     * the border drawn behind it stays visible.
     */
    private void setMargins(CollectiblesRecyclerViewHolder holder)
    {
        int pixelValue = mCommonFunctions.convertDpToPx(mContext, 2);

        ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) holder.mImageViewCollectibleIcon.getLayoutParams();
        marginLayoutParams.setMargins(pixelValue, pixelValue, pixelValue, pixelValue);
    }

    private void animateViews(CollectiblesRecyclerViewHolder holder)
    {
        if (holder.getAdapterPosition() != RecyclerView.NO_POSITION)
        {
            CollectibleStateInfo s = mList.get(holder.getAdapterPosition()).getCollectibleStateInfo();

            // Not-acquired items fade only to half opacity, acquired ones to full, e.g. a
            // not-acquired emblem ends at alpha 0.5.
            float f = 1.0f;
            if (s.isNotAcquired()) f = 0.5f;

            //Only collectibles show names
            if (mPresentationNodeIndex == COLLECTIBLES) holder.mTextViewCollectibleName.animate().alpha(1.0f).setDuration(200).setListener(null);

            // Clearing the listener drops any listener left on this view's animator from an
            // earlier animation.
            holder.mFrameLayoutCollectibleDetails.animate().alpha(f).setDuration(200).setListener(null);
        }
    }

    //*** SET ON CLICK LISTENER FOR EACH ITEM ***
    private void setOnClickListener(CollectiblesRecyclerViewHolder holder)
    {
        // The click target depends on the mode: the whole main layout for collectibles, the
        // details frame for items and emblems.
        if (mPresentationNodeIndex == COLLECTIBLES)
        {
            holder.mLinearLayoutCollectibleMain.setOnClickListener(v ->
            {
                // The position is read at click time, so the tap opens the item the holder shows
                // now, not the one it was first bound to.
                if (holder.getAdapterPosition() != RecyclerView.NO_POSITION)
                    displayDetails(mList.get(holder.getAdapterPosition()));
            });
        }
        else if (mPresentationNodeIndex == COLLECTIBLE_ITEMS || mPresentationNodeIndex == EMBLEMS)
        {
            holder.mFrameLayoutCollectibleDetails.setOnClickListener(v ->
            {
                if (holder.getAdapterPosition() != RecyclerView.NO_POSITION)
                    displayDetails(mList.get(holder.getAdapterPosition()));
            });
        }
    }

    //OPEN APPROPRIATE DIALOG FOR CHOSEN COLLECTIBLE/ITEM
    private void displayDetails(CollectibleFullDefinition d)
    {
        CollectibleStateInfo s = d.getCollectibleStateInfo();
        // Taps on obscured or invisible items do nothing.
        if (!s.isObscured() && !s.isInvisible())
        {
            Bundle bundle = new Bundle();
            // The whole definition is passed as a Parcelable under this key to whichever dialog is
            // shown.
            bundle.putParcelable("collectible_definition", d);

            FragmentManager fm = ((AppCompatActivity)mContext).getSupportFragmentManager();

            String itemType = d.getBucketName();
            // Weapons, armor and ghosts open the item details dialog; every other bucket opens the
            // non-armor-weapons dialog.
            if (mCommonFunctions.isWeapon(itemType, "not_found") || mCommonFunctions.isArmor(itemType, "not_found") || mCommonFunctions.isGhost(itemType, "not_found"))
            {
                CollectibleItemDetailsDialogFragment collectibleItemDetailsDialogFragment = new CollectibleItemDetailsDialogFragment();
                collectibleItemDetailsDialogFragment.setArguments(bundle);
                collectibleItemDetailsDialogFragment.show(fm, "Sample Fragment");
            }
            else
            {
                CollectibleNonArmorWeaponsDialogFragment collectibleNonArmorWeaponsDialogFragment = new CollectibleNonArmorWeaponsDialogFragment();
                collectibleNonArmorWeaponsDialogFragment.setArguments(bundle);
                collectibleNonArmorWeaponsDialogFragment.show(fm, "Sample Fragment");
            }
        }
    }

    //REPLACE THE COLLECTIBLES LIST AND REFRESH
    public void updateValues(ArrayList<CollectibleFullDefinition> list)
    {
        mList = list;
        // Rebinds every visible row, which re-runs the icon loads and fades for the new list.
        notifyDataSetChanged();
    }
}
