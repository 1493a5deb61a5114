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

import com.zenlenia.destinyinventorymanager.misc.CommonFunctions;

/**
 * Class that handles the display formatting of the sort array options
 */
public class SortArrayAdapter extends ArrayAdapter<String> {

    /**
     * Created once here so getView doesn't reload the font for every row.
     */
    private final Typeface mRegularFont;

    /**
     * Constructor that sets up the adapter and loads the regular font
     *
     * @param context current application context
     * @param resource resource id for the layout of the spinner ui
     * @param objects strings for the sort options
     */
    public SortArrayAdapter(final Context context, int resource, String[] objects){
        super(context, resource, objects);
        mRegularFont = new CommonFunctions().getRegularFont(context);
    }

    /**
     * Gets the spinner item's view
     *
     * @param position position of current item
     * @param convertView recycled view to reuse, if any
     * @param parent parent view
     * @return spinner item view
     */
    @NonNull
    @Override
    public View getView(int position, View convertView,@NonNull ViewGroup parent) {
        // The resource's root view must be a TextView or this cast fails.
        TextView v = (TextView)super.getView(position, convertView, parent);

        v.setTypeface(mRegularFont);
        v.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        // A long sort label is cut with an ellipsis instead of wrapping onto a second line.
        v.setSingleLine();
        v.setEllipsize(TextUtils.TruncateAt.END);

        // No getDropDownView override here, so the drop-down rows keep the default ArrayAdapter
        // styling.
        return v;
    }
}
