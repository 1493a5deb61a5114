/*
 * Shows one row per stat name in the list, looking up the name's StatInfo and drawing its value as
 * text and, for most stats, as a progress bar. A second map, keyed by each StatInfo's name, holds
 * preview values: a lower one turns the text and bar red, a higher one green, and primary and
 * secondary progress mark the span between old and new. previewStatChanges swaps in that map and
 * redraws, while applyStatChanges empties it and replaces the stats and bucket names, redrawing
 * only on request. The bucket names decide, through CommonFunctions, whether values read as armor
 * or weapon stats.
 */
package com.zenlenia.destinyinventorymanager.recyclerViewAdapters.detailsFragment;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.zenlenia.destinyinventorymanager.R;
import com.zenlenia.destinyinventorymanager.dataModels.StatInfo;
import com.zenlenia.destinyinventorymanager.misc.CommonFunctions;

import java.util.ArrayList;
import java.util.HashMap;

public class StatsRecyclerAdapter extends RecyclerView.Adapter<StatsRecyclerViewHolder> {

    // region Variable Declarations
    private final Context mContext;
    /**
     * Sets the row order and the displayed names; a name absent from mStatsMap still gets a row,
     * shown with value 0.
     */
    private final ArrayList<String> mList;
    private HashMap<String, StatInfo> mStatsMap;
    /**
     * Starts empty, so no row shows a change until previewStatChanges is called; a stat with no
     * entry here is drawn as unchanged.
     */
    private HashMap<String, Integer> mStatChangesMap = new HashMap<>();
    /**
     * Both bucket names are read only in setStatValue, to choose the armor or weapon format and
     * the bar maximum.
     */
    private String mBucketName;
    private String mSecondaryBucketName;
    private final CommonFunctions mCommonFunctions = new CommonFunctions();
    // endregion

    // region Constructor
    public StatsRecyclerAdapter(Context context, ArrayList<String> list,
                                HashMap<String, StatInfo> statsMap, String bucketName,
                                String secondaryBucketName) {
        mContext = context;
        mList = list;
        mStatsMap = statsMap;
        mBucketName = bucketName;
        mSecondaryBucketName = secondaryBucketName;
    }
    // endregion

    // region Methods
    @Override
    public StatsRecyclerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View adapterView = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.recycler_view_stats, parent, false);
        return new StatsRecyclerViewHolder(adapterView);
    }

    @Override
    public void onBindViewHolder(@NonNull StatsRecyclerViewHolder viewHolder, int position) {
        setLayout(viewHolder, position);
    }

    /**
     * Every bind resets the typefaces and the bar's color filter because the holder may be
     * recycled from another stat's row.
     */
    private void setLayout(StatsRecyclerViewHolder viewHolder, int position) {
        // Set font.
        viewHolder.mTextViewStatName.setTypeface(mCommonFunctions.getRegularFont(mContext));
        viewHolder.mTextViewStatValue.setTypeface(mCommonFunctions.getRegularFont(mContext));
        String statName = mList.get(position);
        StatInfo statInfo = mStatsMap.get(statName);

        if (statInfo != null) {
            setStatName(viewHolder, statName); // Set stat name.

            // Reset progress bar color before making any changes.
            viewHolder.mProgressBarStatValue.getProgressDrawable().setColorFilter(
                    mContext.getResources().getColor(R.color.colorWhite), PorterDuff.Mode.SRC_IN);

            // Stat value changed. Check for improvement or worsening. Change progress bar color.
            if (mStatChangesMap.get(statInfo.getName()) != null) {
                int statValue = statInfo.getValue();
                int changeValue = mStatChangesMap.get(statInfo.getName());
                // The cast requires the progress drawable to be a LayerDrawable, or a
                // ClassCastException is thrown; layers 0 and 2 are recoloured separately below.
                LayerDrawable progressDrawable = (LayerDrawable)
                        viewHolder.mProgressBarStatValue.getProgressDrawable();
                // Progress Drawable
                Drawable progress = progressDrawable.getDrawable(0);
                // Secondary Progress Drawable
                Drawable secondaryProgress = progressDrawable.getDrawable(2);

                // For a drop, the red filter set on the whole drawable is then overridden to white
                // on layers 0 and 2, so only the other layers keep the red; the green branch below
                // does the same for a gain.
                if (changeValue < statValue) {
                    viewHolder.mProgressBarStatValue.getProgressDrawable().setColorFilter(
                                    mContext.getResources().getColor(R.color.colorToastRed),
                                    PorterDuff.Mode.SRC_OVER);
                    progress.setColorFilter(mContext.getResources().getColor(R.color.colorWhite),
                            PorterDuff.Mode.SRC_IN);
                    secondaryProgress.setColorFilter(mContext.getResources().getColor(R.color.colorWhite),
                            PorterDuff.Mode.SRC_IN);
                } else if (changeValue > statValue) {
                    viewHolder.mProgressBarStatValue.getProgressDrawable().setColorFilter(
                                    mContext.getResources().getColor(R.color.colorProgressGreen),
                                    PorterDuff.Mode.SRC_OVER);
                    progress.setColorFilter(mContext.getResources().getColor(R.color.colorWhite),
                            PorterDuff.Mode.SRC_IN);
                    secondaryProgress.setColorFilter(mContext.getResources().getColor(R.color.colorWhite),
                            PorterDuff.Mode.SRC_IN);
                } else {
                    // Equal preview and stored values are drawn like an unchanged stat.
                    viewHolder.mProgressBarStatValue.getProgressDrawable().setColorFilter(
                            mContext.getResources().getColor(R.color.colorWhite),
                            PorterDuff.Mode.SRC_IN);
                }
            } else {
                viewHolder.mProgressBarStatValue.getProgressDrawable().setColorFilter(
                        mContext.getResources().getColor(R.color.colorWhite),
                        PorterDuff.Mode.SRC_IN);
            }

            // Starts as the stored value and is replaced only when a preview differs: stored 60
            // with preview 55 shows 55 in red, while preview 60 shows 60 in white.
            int statValue = statInfo.getValue();

            if (mStatChangesMap.get(statInfo.getName()) != null) {
                // Update stat value if change was made.
                int originalValue = statInfo.getValue();
                int changeValue = mStatChangesMap.get(statInfo.getName());
                if (changeValue < originalValue) {
                    statValue = changeValue;
                    viewHolder.mTextViewStatValue.setTextColor(
                            ContextCompat.getColor(mContext, R.color.colorToastRed));
                } else if (changeValue > originalValue) {
                    statValue = changeValue;
                    viewHolder.mTextViewStatValue.setTextColor(
                            ContextCompat.getColor(mContext, R.color.colorProgressGreen));
                } else {
                    viewHolder.mTextViewStatValue.setTextColor(
                            ContextCompat.getColor(mContext, R.color.colorWhite));
                }
            } else {
                viewHolder.mTextViewStatValue.setTextColor(ContextCompat.getColor(mContext,
                        R.color.colorWhite));
            }

            // Runs before the progress calls below, so the bar's maximum for armor or weapon is
            // already set when progress is applied.
            setStatValue(viewHolder, statName, statValue); // Update and set stat value with changes.

            // Do not display progress bars for these stats.
            if (statName.equals("Rounds Per Minute") || statName.equals("Magazine") ||
                    statName.equals("Total") || statName.equals("Charge Time") ||
                    statName.equals("Ammo Capacity") || statName.equals("Draw Time") ||
                    statName.equals("Recoil Direction")) {
                // These stats show only their number, and the bar is hidden.
                viewHolder.mProgressBarStatValue.setVisibility(View.GONE);
            } else {
                // Update and set progress with changes.
                if (mStatChangesMap.get(statInfo.getName()) != null) {
                    int originalValue = statInfo.getValue();
                    int changedValue = mStatChangesMap.get(statInfo.getName());
                    // Set progress if change made.
                    if (changedValue < originalValue) {
                        // The bar shows the span between the two values: stored 60 with preview 45
                        // gives progress 45 and secondary 60, while preview 70 gives progress 60
                        // and secondary 70.
                        viewHolder.mProgressBarStatValue.setProgress(changedValue);
                        viewHolder.mProgressBarStatValue.setSecondaryProgress(originalValue);
                    } else if (changedValue > originalValue) {
                        viewHolder.mProgressBarStatValue.setProgress(originalValue);
                        viewHolder.mProgressBarStatValue.setSecondaryProgress(changedValue);
                    } else {
                        viewHolder.mProgressBarStatValue.setProgress(statInfo.getValue());
                        // Secondary progress is cleared so a recycled row does not keep an earlier
                        // change span.
                        viewHolder.mProgressBarStatValue.setSecondaryProgress(0);
                    }
                } else {
                    viewHolder.mProgressBarStatValue.setProgress(statInfo.getValue());
                    viewHolder.mProgressBarStatValue.setSecondaryProgress(0);
                }
                // Made visible again because a recycled holder may have been hidden for one of the
                // text-only stats.
                viewHolder.mProgressBarStatValue.setVisibility(View.VISIBLE);
            }
        } else {
            // Reset progress bar color and set stat name and value if stat does not exist for item.
            viewHolder.mProgressBarStatValue.getProgressDrawable().setColorFilter(
                    mContext.getResources().getColor(R.color.colorWhite), PorterDuff.Mode.SRC_IN);
            setStatName(viewHolder, statName);
            // Shown as 0 through setStatValue, so an armor stat reads "+0" and the bar maximum is
            // still set.
            setStatValue(viewHolder, statName, 0);
        }
    }

    private void setStatName(StatsRecyclerViewHolder viewHolder, String statName) {
        viewHolder.mTextViewStatName.setText(statName);
        // The full name is set first, and only this one name is replaced by a shorter label.
        if (statName.equals("Airborne Effectiveness")) {
            viewHolder.mTextViewStatName.setText("Airborne Eff.");
        }
    }

    private void setStatValue(StatsRecyclerViewHolder viewHolder, String statName, int statValue) {
        // Set stat value. Change max value depending on armor or weapon.
        String formattedValue = "";
        // Armor is checked before weapon; if neither matches, the text is empty and the bar
        // maximum is left unchanged.
        if (mCommonFunctions.isArmor(mBucketName, mSecondaryBucketName)) {
            if (statName.equals("Total")) {
                // The armor Total stays plain, so 60 shows "60", while other armor stats get a
                // plus sign, so 10 shows "+10".
                formattedValue = String.valueOf(statValue);
            } else {
                formattedValue = "+" + statValue;
            }

            // Armor bars run from 0 to 42 and weapon bars from 0 to 100; ProgressBar clamps
            // progress to this maximum.
            viewHolder.mProgressBarStatValue.setMax(42);
        } else if (mCommonFunctions.isWeapon(mBucketName, mSecondaryBucketName)) {
            formattedValue = String.valueOf(statValue);
            viewHolder.mProgressBarStatValue.setMax(100);
        }

        viewHolder.mTextViewStatValue.setText(formattedValue);
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    /**
     * The given map is kept by reference and every row is rebound; an empty map clears the
     * preview.
     */
    public void previewStatChanges(HashMap<String, Integer> changesMap) {
        // Replace stat changes map with the changed stats to preview.
        mStatChangesMap = changesMap;
        notifyDataSetChanged();
    }

    /**
     * Drops any preview and adopts the given stats map and bucket names; with refresh false the
     * rows keep showing the old data until the next rebind.
     */
    public void applyStatChanges(HashMap<String, StatInfo> statsMap, String bucketName,
                                 String secondaryBucketName, boolean refresh) {
        // Replace original stats with changed stats.
        mStatChangesMap = new HashMap<>();
        mStatsMap = statsMap;
        mBucketName = bucketName;
        mSecondaryBucketName = secondaryBucketName;

        if (refresh) {
            notifyDataSetChanged();
        }
    }
    // endregion
}
