package com.zenlenia.destinyinventorymanager.viewModels;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zenlenia.destinyinventorymanager.R;
import com.zenlenia.destinyinventorymanager.misc.CommonFunctions;

/**
 * Class that customizes the spinner for the filter option of the inventory page
 */
public class FilterArrayAdapter extends ArrayAdapter<String> {

    /**
     * Loaded once per adapter rather than on every getView call.
     */
    private final Typeface mRegularFont;

    /**
     * Constructor that customizes the spinner item and view
     *
     * @param context context
     * @param resource resource id to view to show item in spinner
     * @param objects default list of strings for the spinner
     */
    public FilterArrayAdapter(final Context context, int resource, String[] objects){
        super(context, resource, objects);
        mRegularFont = new CommonFunctions().getRegularFont(context);
    }

    /**
     * Function to change default view of spinner item
     *
     * @param position position of view
     * @param convertView recycled view to reuse, if any
     * @param parent parent view
     * @return new view of spinner
     */
    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        // The cast needs the layout resource's root view to be a TextView; any other root throws
        // ClassCastException.
        TextView v = (TextView)super.getView(position, convertView, parent);

        v.setTypeface(mRegularFont);
        // Text is 15sp, so it scales with the user's font size setting.
        v.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        // Single line with an end ellipsis keeps a long filter name from wrapping and growing the
        // spinner.
        v.setSingleLine();
        v.setEllipsize(TextUtils.TruncateAt.END);

        return v;
    }

    /**
     * Function to customize spinner drop down view
     *
     * @param position position of view
     * @param convertView recycled view to reuse, if any
     * @param parent parent view
     * @return new view for spinner
     */
    @Override
    public View getDropDownView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        TextView v =(TextView) super.getDropDownView(position, convertView, parent);
        v.setTypeface(mRegularFont);
        // Only the drop-down rows are forced to white; the closed spinner view keeps the layout's
        // own color.
        v.setTextColor(v.getContext().getResources().getColor(R.color.colorWhite));
        v.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);

        return v;
    }
}
