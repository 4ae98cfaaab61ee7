/*
 * Adapts a list of ModelCat items to grid cells: each cell shows the item's catname in upper case
 * and its imgcat image, loaded by Picasso at 80x80.
 */
package com.bellelor.sape;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class CatAdapter extends ArrayAdapter<ModelCat>{
    /**
     * Holds the same list reference passed to the superclass, and getCount reads its size.
     */
    ArrayList<ModelCat> list=new ArrayList<>();
    Context cnt;
    public CatAdapter(@NonNull Context context, @NonNull ArrayList<ModelCat> objects) {
        super(context, 0, objects);
        cnt=context;
        list=objects;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        ModelCat modelCat=getItem(position);
        // Inflates custom_grid only when there is no recycled view to reuse.
        if (convertView==null){
            convertView= LayoutInflater.from(getContext()).inflate(R.layout.custom_grid,parent,false);
        }
        TextView nametxt=(TextView)convertView.findViewById(R.id.txtitem);
        ImageView catimg=(ImageView)convertView.findViewById(R.id.imgitem);
        nametxt.setText(modelCat.catname.toUpperCase());

        // Picasso loads imgcat and resizes it to 80x80 pixels before placing it in the cell.
        Picasso.with(cnt)
                .load(modelCat.imgcat)
                .resize(80, 80)
                .into(catimg);


        return convertView;
    }
}
