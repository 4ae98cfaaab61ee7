/*
 * Fills each list row from a ModelDialogCat. The row layout is inflated only when the list offers
 * no recycled view, and the row's picture resource and text are then set.
 */
package com.bellelor.sape;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * The rows of dialog_custom's list: each phrase's picture and text.
 */
public class CustomAdapter extends ArrayAdapter<ModelDialogCat> {
    Activity activity;

    public CustomAdapter(Activity activity, ArrayList<ModelDialogCat> list) {
        super(activity, 0, list);
        this.activity = activity;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row already has the custom_dialog_row layout, so only a null convertView
        // needs inflating.
        if (convertView == null) {
            convertView = activity.getLayoutInflater().inflate(R.layout.custom_dialog_row, parent, false);
        }
        ModelDialogCat item = getItem(position);
        ((ImageView) convertView.findViewById(R.id.img)).setImageResource(item.getImage());
        ((TextView) convertView.findViewById(R.id.txt)).setText(item.getName());
        return convertView;
    }
}
