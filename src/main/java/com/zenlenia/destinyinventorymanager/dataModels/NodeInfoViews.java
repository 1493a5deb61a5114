/*
 * Groups the views that show one node's details (a container, a name, a description, stat-change
 * text and an apply button) so callers can pass and reach them as a single object. It only holds
 * references and does not inflate, fill or listen to any view.
 */
package com.zenlenia.destinyinventorymanager.dataModels;

import android.widget.LinearLayout;
import android.widget.TextView;

public class NodeInfoViews {

    private LinearLayout mLinearLayoutMain;
    private TextView mTextViewName;
    private TextView mTextViewDescription;
    private TextView mTextViewStatChanges;
    private TextView mTextViewApplyButton;
    /**
     * This is not a constructor argument, so it stays null until setLinearLayoutRecommended is
     * called, and callers of getLinearLayoutRecommended must handle null.
     */
    private LinearLayout mLinearLayoutRecommended = null;

    /**
     * Stores the five views as given. Null arguments are accepted and only cause trouble later,
     * when a getter's result is used.
     */
    public NodeInfoViews(LinearLayout mLinearLayoutMain, TextView mTextViewName, TextView mTextViewDescription, TextView mTextViewStatChanges, TextView mTextViewApplyButton)
    {
        this.mLinearLayoutMain = mLinearLayoutMain;
        this.mTextViewName = mTextViewName;
        this.mTextViewDescription = mTextViewDescription;
        this.mTextViewStatChanges = mTextViewStatChanges;
        this.mTextViewApplyButton = mTextViewApplyButton;
    }

    public LinearLayout getLinearLayoutMain() {
        return mLinearLayoutMain;
    }

    public void setLinearLayoutMain(LinearLayout mLinearLayoutMain) {
        this.mLinearLayoutMain = mLinearLayoutMain;
    }

    public TextView getTextViewName() {
        return mTextViewName;
    }

    public void setTextViewName(TextView mTextViewName) {
        this.mTextViewName = mTextViewName;
    }

    public TextView getTextViewDescription() {
        return mTextViewDescription;
    }

    public void setTextViewDescription(TextView mTextViewDescription) {
        this.mTextViewDescription = mTextViewDescription;
    }

    public TextView getTextViewStatChanges() {
        return mTextViewStatChanges;
    }

    public void setTextViewStatChanges(TextView mTextViewStatChanges) {
        this.mTextViewStatChanges = mTextViewStatChanges;
    }

    public TextView getTextViewApplyButton() {
        return mTextViewApplyButton;
    }

    public void setTextViewApplyButton(TextView mTextViewApplyButton) {
        this.mTextViewApplyButton = mTextViewApplyButton;
    }

    public LinearLayout getLinearLayoutRecommended() {
        return mLinearLayoutRecommended;
    }

    public void setLinearLayoutRecommended(LinearLayout linearLayoutRecommended) {
        mLinearLayoutRecommended = linearLayoutRecommended;
    }
}
