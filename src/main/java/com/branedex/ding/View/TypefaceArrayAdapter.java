/*
 * Array adapter for string lists that applies the typeface from getIranSansTypeface to both the
 * selected view and the drop-down rows. Both overrides cast to TextView, so the row resource must
 * inflate to a TextView.
 */
package com.branedex.ding.View;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.branedex.ding.DingApplication;

import java.util.List;

public class TypefaceArrayAdapter extends ArrayAdapter<String> {

    public TypefaceArrayAdapter(Context context, int resource, List<String> list) {
        super(context, resource, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView v = (TextView) super.getView(position, convertView, parent);
        v.setTypeface(DingApplication.getInstance().getIranSansTypeface());
        return v;
    }

    @Override
    public View getDropDownView(int position, View convertView,ViewGroup parent) {
        TextView v =(TextView) super.getDropDownView(position, convertView,parent);
        v.setTypeface(DingApplication.getInstance().getIranSansTypeface());
        return v;
    }
}
