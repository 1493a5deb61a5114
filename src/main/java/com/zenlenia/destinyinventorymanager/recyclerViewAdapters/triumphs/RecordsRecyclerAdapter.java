/*
 * Binds a list of record definitions to rows of a list, one row per record, and styles each row by
 * the record's redeemed, completed or obscured state. onBindViewHolder calls seven helpers in a
 * fixed order on the same holder and position. setRecordUI changes the margins of the nested
 * progress list, and setRecordProgress then fills that same list. Rewards and progress use nested
 * lists with their own adapters, which are rebuilt on bind when there is something to show.
 * Tapping a row passes the record in a Bundle to a progress dialog or a lore dialog, using the
 * context's fragment manager.
 */
package com.zenlenia.destinyinventorymanager.recyclerViewAdapters.triumphs;

import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenlenia.destinyinventorymanager.R;
import com.zenlenia.destinyinventorymanager.dataModels.ObjectiveInfo;
import com.zenlenia.destinyinventorymanager.dataModels.RecordFullDefinition;
import com.zenlenia.destinyinventorymanager.dataModels.RecordStateInfo;
import com.zenlenia.destinyinventorymanager.dataModels.RewardInfo;
import com.zenlenia.destinyinventorymanager.dialogFragments.triumphs.LoreDialogFragment;
import com.zenlenia.destinyinventorymanager.dialogFragments.triumphs.RecordProgressDialogFragment;
import com.zenlenia.destinyinventorymanager.misc.CommonFunctions;

import java.util.ArrayList;

public class RecordsRecyclerAdapter extends RecyclerView.Adapter<RecordsRecyclerViewHolder> {

  private final Context mContext;
  /**
   * The adapter keeps the list reference it was given. Changes made to that list elsewhere appear
   * only when the adapter is told to refresh.
   */
  private final ArrayList<RecordFullDefinition> mList;

  private final CommonFunctions mCommonFunctions = new CommonFunctions();


  public RecordsRecyclerAdapter(Context context, ArrayList<RecordFullDefinition> recordsList) {
    this.mContext = context;
    this.mList = recordsList;
  }


  @NonNull
  @Override
  public RecordsRecyclerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

    LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
    // attachToRoot is false because the RecyclerView attaches the row itself. The parent is still
    // passed so the row's XML layout params are resolved against it.
    View recordsView = layoutInflater.inflate(R.layout.recycler_view_records, parent, false);

    return new RecordsRecyclerViewHolder(recordsView);
  }


  @Override
  public void onBindViewHolder(@NonNull RecordsRecyclerViewHolder holder, int position) {

    // Each helper sets its views again on every bind, because a recycled holder still carries the
    // values of the row it showed before.
    setRecordUI(holder, position);
    setRecordIcon(holder, position);
    setRecordNameAndDescription(holder, position);
    setRecordRewards(holder, position);
    setRecordProgress(holder, position);
    setMargins(holder, position);
    setOnClickListener(holder);
  }


  @Override
  public int getItemCount() {
    return mList.size();
  }


  /*
      *****************
      Helper functions.
      *****************
  */


  private void setRecordUI(RecordsRecyclerViewHolder holder, int position) {
    // The checks run in priority order: redeemed, then objectives complete but not redeemed, then
    // obscured, then in progress. A record that is both redeemed and obscured therefore gets the
    // redeemed look.
    RecordStateInfo stateInfo = mList.get(position).getRecordStateInfo();

    // These are the view's live layout params, so setMargins below changes them in place. The
    // obscured branch leaves them as they are.
    ViewGroup.MarginLayoutParams progressParams = ((ViewGroup.MarginLayoutParams)holder.mRecyclerViewRecordProgress.getLayoutParams());

    if (stateInfo.isRecordRedeemed()) {
      holder.mLinearLayoutRecordsMain.setBackground(ContextCompat.getDrawable(mContext, R.drawable.border_record_redeemed));
      holder.mImageViewRecordSeparator.setImageDrawable(ContextCompat.getDrawable(mContext, R.color.colorRecordCompleteTransparentAlpha70));
      holder.mTextViewRecordName.setTextColor(ContextCompat.getColor(mContext, R.color.colorRecordComplete));
      holder.mTextViewRecordDescription.setTextColor(ContextCompat.getColor(mContext, R.color.colorRecordCompleteTransparentAlpha70));
      // The progress list gets 1 dp on the left, right and bottom, converted to pixels, and no top
      // margin.
      int margin = mCommonFunctions.convertDpToPx(mContext, 1);
      progressParams.setMargins(margin, 0, margin, margin);
    } else if (!stateInfo.isObjectiveNotCompleted()) {
      holder.mLinearLayoutRecordsMain.setBackground(ContextCompat.getDrawable(mContext, R.drawable.border_record_not_redeemed));
      holder.mImageViewRecordSeparator.setImageDrawable(ContextCompat.getDrawable(mContext, R.color.colorWhiteTransparentAlpha54));
      holder.mTextViewRecordName.setTextColor(ContextCompat.getColor(mContext, R.color.colorWhite));
      holder.mTextViewRecordDescription.setTextColor(ContextCompat.getColor(mContext, R.color.colorWhiteTransparentAlpha54));
      // A record with completed objectives that has not been redeemed gets a wider 2 dp side inset
      // and a 1 dp bottom inset.
      progressParams.setMargins(mCommonFunctions.convertDpToPx(mContext, 2),
              0,
              mCommonFunctions.convertDpToPx(mContext, 2),
              mCommonFunctions.convertDpToPx(mContext, 1));
    } else if (stateInfo.isObscured()) {
      holder.mLinearLayoutRecordsMain.setBackground(ContextCompat.getDrawable(mContext, R.drawable.border_record_obscured));
      holder.mImageViewRecordSeparator.setImageDrawable(ContextCompat.getDrawable(mContext, R.color.colorWhiteTransparentAlpha36));
      holder.mTextViewRecordName.setTextColor(ContextCompat.getColor(mContext, R.color.colorWhiteTransparentAlpha36));
      holder.mTextViewRecordDescription.setTextColor(ContextCompat.getColor(mContext, R.color.colorWhiteTransparentAlpha36));
    } else {
      holder.mLinearLayoutRecordsMain.setBackground(ContextCompat.getDrawable(mContext, R.drawable.border_vendors_list));
      holder.mImageViewRecordSeparator.setImageDrawable(ContextCompat.getDrawable(mContext, R.color.colorWhiteTransparentAlpha54));
      holder.mTextViewRecordName.setTextColor(ContextCompat.getColor(mContext, R.color.colorWhite));
      holder.mTextViewRecordDescription.setTextColor(ContextCompat.getColor(mContext, R.color.colorWhiteTransparentAlpha54));
      int margin = mCommonFunctions.convertDpToPx(mContext, 1);
      progressParams.setMargins(margin, 0, margin, margin);
    }
  }


  private void setRecordIcon(RecordsRecyclerViewHolder holder, int position) {
    // The icon is chosen in order: obscured records show the fixed undiscovered drawable, a real
    // URL is loaded, and the missing-icon path hides the view.
    String iconUrl = mList.get(position).getIconUrl();

    if (mList.get(position).getRecordStateInfo().isObscured()) {
      holder.mImageViewRecordIcon.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.record_undiscovered));
    } else if (!iconUrl.equals("/img/misc/missing_icon.png")) {
      mCommonFunctions.loadImageWithPlaceholder(mContext, iconUrl, holder.mImageViewRecordIcon, R.drawable.transparent_placeholder_96x96);
      // Visibility is set back to VISIBLE because a recycled holder may have been GONE for a
      // record without an icon.
      holder.mImageViewRecordIcon.setVisibility(View.VISIBLE);
    } else {
      holder.mImageViewRecordIcon.setVisibility(View.GONE);
    }
  }


  private void setRecordNameAndDescription(RecordsRecyclerViewHolder holder, int position) {
    holder.mTextViewRecordName.setTypeface(mCommonFunctions.getBoldRegularFont(mContext));
    holder.mTextViewRecordDescription.setTypeface(mCommonFunctions.getRegularFont(mContext));

    String name = mList.get(position).getName();
    String description = mList.get(position).getDescription();
    // A loreHash of -1 means the record has no lore. setOnClickListener uses the same test to pick
    // which dialog opens.
    long loreHash = mList.get(position).getLoreHash();


    // Obscured records show a fixed name and an empty description, so their real text never
    // reaches the row.
    if (mList.get(position).getRecordStateInfo().isObscured()) {
      String obscuredName = "Secret Triumph";
      holder.mTextViewRecordName.setText(obscuredName);
      String emptyString = "";
      holder.mTextViewRecordDescription.setText(emptyString);
    } else {
      holder.mTextViewRecordName.setText(name);
      // When the record has lore, the description becomes a tap prompt, because tapping opens the
      // lore dialog instead of the progress dialog.
      if (loreHash != -1) {
        description = "Tap to read.";
      }
      holder.mTextViewRecordDescription.setText(description);
    }
  }


  private void setRecordRewards(RecordsRecyclerViewHolder holder, int position) {
    // Three cases: an obscured record hides both the check and the rewards, a redeemed record
    // shows only the tinted check, and otherwise the rewards list is shown if the record has any
    // rewards.
    boolean obscured = mList.get(position).getRecordStateInfo().isObscured();
    boolean recordRedeemed = mList.get(position).getRecordStateInfo().isRecordRedeemed();
    ArrayList<RewardInfo> rewardInfoArrayList = mList.get(position).getRewardsList();


    if (obscured) {
      holder.mImageViewRedeemedCheck.setVisibility(View.GONE);
      holder.mRecyclerViewRecordRewards.setVisibility(View.GONE);
    } else if (recordRedeemed) {
      // MULTIPLY tints the check drawable with the completion colour.
      holder.mImageViewRedeemedCheck.setColorFilter(ContextCompat.getColor(mContext, R.color.colorRecordComplete), PorterDuff.Mode.MULTIPLY);
      holder.mImageViewRedeemedCheck.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_check_bold_24dp));

      holder.mImageViewRedeemedCheck.setVisibility(View.VISIBLE);
      holder.mRecyclerViewRecordRewards.setVisibility(View.GONE);
    } else {
      if (rewardInfoArrayList.size() > 0) {
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(mContext, RecyclerView.HORIZONTAL, false);
        holder.mRecyclerViewRecordRewards.setLayoutManager(layoutManager);
        RecordRewardsRecyclerAdapter adapter = new RecordRewardsRecyclerAdapter(mContext, mList.get(position).getRewardsList(), true);
        holder.mRecyclerViewRecordRewards.setAdapter(adapter);

        holder.mImageViewRedeemedCheck.setVisibility(View.GONE);
        holder.mRecyclerViewRecordRewards.setVisibility(View.VISIBLE);

        // Freezes layout and scrolling of the nested rewards list once its adapter is in place.
        holder.mRecyclerViewRecordRewards.setLayoutFrozen(true);
      } else {
        holder.mImageViewRedeemedCheck.setVisibility(View.GONE);
        holder.mRecyclerViewRecordRewards.setVisibility(View.GONE);
      }
    }
  }


  private void setRecordProgress(RecordsRecyclerViewHolder holder, int position) {
    // Interval objectives take precedence. The plain objectives list is used only when there are
    // no intervals.
    ArrayList<ObjectiveInfo> intervalObjectivesList = mList.get(position).getIntervalObjectivesList();
    ArrayList<ObjectiveInfo> objectiveInfoArrayList = mList.get(position).getObjectivesList();

    if (intervalObjectivesList.size() > 0) {
      int redeemedCount = mList.get(position).getIntervalsRedeemedCount();
      setProgressRecyclerAdapter(holder.mRecyclerViewRecordProgress, redeemedCount, mList.get(position).getRecordStateInfo(), intervalObjectivesList);
      holder.mRecyclerViewRecordProgress.setVisibility(View.VISIBLE);
    } else if (objectiveInfoArrayList.size() > 0) {
      // Hidden with INVISIBLE rather than GONE, so the row keeps the space the progress bar would
      // take.
      if (objectiveInfoArrayList.size() == 1 && objectiveInfoArrayList.get(0).getCompletionValue() == 1) {
        // Single objective records that have a completion value of 1 do not require progress displays. They're inherently 0/1 or 1/1.
        holder.mRecyclerViewRecordProgress.setVisibility(View.INVISIBLE);
      } else {
        RecordStateInfo stateInfo = mList.get(position).getRecordStateInfo();

        ArrayList<ObjectiveInfo> progressList = new ArrayList<>();
        int redeemedCount = 0;
        int progress = 0;
        int completion = 0;
        // Sums all objectives into one total. For example, 3/5 and 7/4 become 3 + 4 = 7 out of 5 +
        // 4 = 9, shown as a single 7/9 bar.
        for (int i = 0; i < objectiveInfoArrayList.size(); i++) {
          int tempProgress = objectiveInfoArrayList.get(i).getProgressValue();
          int tempCompletion = objectiveInfoArrayList.get(i).getCompletionValue();
          // Clamping stops extra progress on one objective from covering a shortfall on another.
          // Without it, 7/4 plus 3/5 would read 10/9.
          if (tempProgress > tempCompletion) {
            tempProgress = tempCompletion;
          }

          progress += tempProgress;
          completion += tempCompletion;
        }

        // A redeemedCount of 1 marks the single combined bar as done once all objectives are
        // complete.
        if (!stateInfo.isObjectiveNotCompleted()) {
          redeemedCount = 1;
        }

        // One ObjectiveInfo is built from the summed progress and completion, with its completed
        // flag taken from the record state. The other constructor arguments get fixed values.
        progressList.add(new ObjectiveInfo(-1, progress, completion, -1, -1,
            !stateInfo.isObjectiveNotCompleted(), false, false, "not_found", "not_found"));
        setProgressRecyclerAdapter(holder.mRecyclerViewRecordProgress, redeemedCount, mList.get(position).getRecordStateInfo(), progressList);

        // Obscured records still get the adapter, but the bar is kept invisible so their progress
        // is not shown.
        if (stateInfo.isObscured()) {
          holder.mRecyclerViewRecordProgress.setVisibility(View.INVISIBLE);
        } else {
          holder.mRecyclerViewRecordProgress.setVisibility(View.VISIBLE);
        }

      }
    } else {
      holder.mRecyclerViewRecordProgress.setVisibility(View.INVISIBLE);
    }
  }


  private void setProgressRecyclerAdapter(RecyclerView recyclerView, int redeemedCount, RecordStateInfo stateInfo, ArrayList<ObjectiveInfo> intervalObjectivesList) {

    // The span count equals the list size, so all entries share one row. A span count of 0 throws,
    // and the callers only pass a non-empty list: the interval list when it has items, or the
    // one-item combined list.
    GridLayoutManager layoutManager = new GridLayoutManager(mContext, intervalObjectivesList.size()) {
      @Override
      public boolean canScrollVertically() {
        // Vertical scrolling is turned off so the nested grid does not scroll inside the outer
        // list.
        return false;
      }
    };
    recyclerView.setLayoutManager(layoutManager);

    RecordProgressRecyclerAdapter adapter = new RecordProgressRecyclerAdapter(mContext, redeemedCount, stateInfo, intervalObjectivesList);
    recyclerView.setAdapter(adapter);
  }


  private void setMargins(RecordsRecyclerViewHolder holder, int position) {
    ViewGroup.MarginLayoutParams params = ((ViewGroup.MarginLayoutParams)holder.mLinearLayoutRecordsMain.getLayoutParams());

    // Every row except the last gets a 5 dp bottom gap. The last row gets none, so the list ends
    // flush.
    if (position == mList.size()-1) {
      params.setMargins(0, 0, 0, 0);
    } else {
      params.setMargins(0, 0, 0, mCommonFunctions.convertDpToPx(mContext, 5));
    }
  }


  private void setOnClickListener(RecordsRecyclerViewHolder holder) {
    holder.mLinearLayoutRecordsMain.setOnClickListener(view -> {
      // The position is read when the click happens, not captured at bind time, because rows can
      // move. NO_POSITION means the row was removed or is waiting for layout.
      if (holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
        RecordFullDefinition recordFullDefinition = mList.get(holder.getAdapterPosition());
        Bundle bundle = new Bundle();
        // The dialogs receive the record as a Parcelable under the key "record_definition".
        bundle.putParcelable("record_definition", recordFullDefinition);

        // This cast requires the adapter's context to be an AppCompatActivity. Any other context
        // throws ClassCastException on tap.
        FragmentManager fragmentManager = ((AppCompatActivity)mContext).getSupportFragmentManager();

        // Records without lore open the progress dialog. Records with lore open the lore dialog
        // only when they are not obscured, so tapping an obscured lore record does nothing.
        if (recordFullDefinition.getLoreHash() == -1) {
          RecordProgressDialogFragment recordProgressDialogFragment = new RecordProgressDialogFragment();
          recordProgressDialogFragment.setArguments(bundle);
          recordProgressDialogFragment.show(fragmentManager, "Sample Fragment");
        } else {
          if (!recordFullDefinition.getRecordStateInfo().isObscured()) {
            LoreDialogFragment loreDialogFragment = new LoreDialogFragment();
            loreDialogFragment.setArguments(bundle);
            loreDialogFragment.show(fragmentManager, "Sample Fragment");
          }
        }
      }
    });
  }


}
