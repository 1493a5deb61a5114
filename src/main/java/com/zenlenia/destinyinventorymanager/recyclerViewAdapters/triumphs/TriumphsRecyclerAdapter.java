/*
 * Shows presentation nodes as cells with an icon, a name and a progress count. Styling depends on
 * mPresentationNodeIndex, which is fixed at construction: index 0 or 3 adds an icon background,
 * and index 2 hides progress and uses its own margin rule. Tapping a node that has child nodes or
 * records stores that node in the DataStorage singleton, then starts RecordsActivity with the
 * index as an extra, so the activity can find the node there. updateValues replaces the list and
 * rebinds every cell.
 */
package com.zenlenia.destinyinventorymanager.recyclerViewAdapters.triumphs;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.zenlenia.destinyinventorymanager.R;
import com.zenlenia.destinyinventorymanager.activities.RecordsActivity;
import com.zenlenia.destinyinventorymanager.dataModels.PresentationNodeFullDefinition;
import com.zenlenia.destinyinventorymanager.misc.CommonFunctions;
import com.zenlenia.destinyinventorymanager.singleton.DataStorage;

import java.util.ArrayList;

public class TriumphsRecyclerAdapter extends RecyclerView.Adapter<TriumphsRecyclerViewHolder> {

  private final Context mContext;
  /**
   * Not final, because updateValues replaces this reference.
   */
  private ArrayList<PresentationNodeFullDefinition> mList;

  private final CommonFunctions mCommonFunctions = new CommonFunctions();
  private final DataStorage mDataStorage = DataStorage.getInstance();

  /**
   * Fixed for the adapter's lifetime, so every cell follows the same branch in setIcon,
   * setTriumphNameAndProgress and setMargins.
   */
  private final int mPresentationNodeIndex;


  public TriumphsRecyclerAdapter(Context context, ArrayList<PresentationNodeFullDefinition> presentationNodeFullDefinitionList, int presentationNodeIndex) {
    this.mContext = context;
    this.mList = presentationNodeFullDefinitionList;
    this.mPresentationNodeIndex = presentationNodeIndex;
  }


  @NonNull
  @Override
  public TriumphsRecyclerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

    LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
    View triumpsView = layoutInflater.inflate(R.layout.recycler_view_triumphs, parent, false);

    return new TriumphsRecyclerViewHolder(triumpsView);
  }


  @Override
  public void onBindViewHolder(@NonNull TriumphsRecyclerViewHolder holder, int position) {

    setIcon(holder, position);
    setTriumphNameAndProgress(holder, position);
    setMargins(holder, position);
    setClickListener(holder);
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


  private void setIcon(TriumphsRecyclerViewHolder holder, int position) {
    // Load the icon.
    mCommonFunctions.loadImageWithPlaceholder(mContext, mList.get(position).getIconUrl(), holder.mImageViewTriumphIcon, R.drawable.transparent_placeholder_96x96);

    // Set background for presentation node indices 0 and 3.
    if (mPresentationNodeIndex == 0 || mPresentationNodeIndex == 3) {
      // The background is only ever set and never cleared. Because the index is the same for every
      // holder, recycled cells never need it removed.
      holder.mImageViewTriumphIcon.setBackground(ContextCompat.getDrawable(mContext, R.drawable.triumph_background));
    }
  }


  private void setTriumphNameAndProgress(TriumphsRecyclerViewHolder holder, int position) {
    holder.mTextViewTriumphName.setTypeface(mCommonFunctions.getRegularFont(mContext));
    holder.mTextViewTriumphProgress.setTypeface(mCommonFunctions.getRegularFont(mContext));

    String triumphName = mList.get(position).getName();
    holder.mTextViewTriumphName.setText(triumphName);

    String progress = "";
    // Index 2 leaves the progress text empty. Other indices show progress and completion, for
    // example "3/10", and read getObjectiveInfo for each node.
    if (mPresentationNodeIndex != 2) {
      progress = mList.get(position).getObjectiveInfo().getProgressValue() + "/" + mList.get(position).getObjectiveInfo().getCompletionValue();
    }


    holder.mTextViewTriumphProgress.setText(progress);
  }


  private void setMargins(TriumphsRecyclerViewHolder holder, int position) {
    ViewGroup.MarginLayoutParams params = ((ViewGroup.MarginLayoutParams)holder.mLinearLayoutTriumphsMain.getLayoutParams());

    // Outside index 2, with an even count the last two positions get only a bottom margin. For
    // example, with 6 items, positions 0 to 3 get 5 dp right and bottom and positions 4 and 5 get
    // bottom only. With an odd count, only the last position loses the right margin.
    if (mPresentationNodeIndex != 2) {
      if (mList.size() % 2 == 0) {
        if (position == mList.size() - 1 || position == mList.size() - 2) {
          params.setMargins(0, 0, 0, mCommonFunctions.convertDpToPx(mContext, 5));
        } else {
          params.setMargins(0, 0, mCommonFunctions.convertDpToPx(mContext, 5), mCommonFunctions.convertDpToPx(mContext, 5));
        }
      } else {
        if (position == mList.size() - 1) {
          params.setMargins(0, 0, 0, mCommonFunctions.convertDpToPx(mContext, 5));
        } else {
          params.setMargins(0, 0, mCommonFunctions.convertDpToPx(mContext, 5), mCommonFunctions.convertDpToPx(mContext, 5));
        }
      }
    } else {
      // For index 2, only the last position drops the right margin, and every position keeps the 5
      // dp bottom margin.
      if (position == mList.size()-1) {
        params.setMargins(0, 0, 0, mCommonFunctions.convertDpToPx(mContext, 5));
      } else {
        params.setMargins(0, 0, mCommonFunctions.convertDpToPx(mContext, 5), mCommonFunctions.convertDpToPx(mContext, 5));
      }
    }
  }


  private void setClickListener(TriumphsRecyclerViewHolder holder) {
    holder.mLinearLayoutTriumphsMain.setOnClickListener(view -> {
      if (holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
        PresentationNodeFullDefinition presentationNodeFullDefinition = mList.get(holder.getAdapterPosition());
        // Nodes with no child nodes and no records do nothing when tapped.
        if (presentationNodeFullDefinition.getChildPresentationNodesList().size() > 0 || presentationNodeFullDefinition.getRecordsList().size() > 0) {
          // The node is stored before startActivity because only the index travels in the intent;
          // the node itself is read from the singleton.
          mDataStorage.setPresentationNodeFullDefinition(presentationNodeFullDefinition);
          Intent intent = new Intent(mContext, RecordsActivity.class);
          intent.putExtra("presentation_node_index", mPresentationNodeIndex);
          mContext.startActivity(intent);
        }
      }
    });
  }


  /**
   * Replaces the list reference, and notifyDataSetChanged rebinds every visible cell, since no
   * finer change information is available.
   */
  public void updateValues(ArrayList<PresentationNodeFullDefinition> presentationNodeFullDefinitionArrayList) {
    mList = presentationNodeFullDefinitionArrayList;
    notifyDataSetChanged();
  }
}
