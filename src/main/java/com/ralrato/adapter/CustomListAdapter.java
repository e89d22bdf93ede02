/*
 * Binds a list of quake records to list_row views, showing magnitude, relative time and region,
 * colouring each row by magnitude and opening DetailActivity when a row is tapped. getView reuses
 * a recycled row and its ViewHolder when one is offered, inflates a new one otherwise, and rebinds
 * every value and the click listener on each call. The L2 string given to the constructor is only
 * passed along in the detail intent.
 */
package com.ralrato.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.google.gson.Gson;
import com.ralrato.DetailActivity;
import com.ralrato.R;
import com.ralrato.model.Data;

import java.util.List;

public class CustomListAdapter extends BaseAdapter {
    private Context context;
    /**
     * Held as given rather than copied, so getCount and getItem read the caller's list live.
     */
    private List<Data> rowItem;
    private String L2;

    public CustomListAdapter(Context context, List<Data> item,String L2) {
        this.context = context;
        rowItem = item;
        this.L2 = L2;
    }

    @Override
    public int getCount() {
        return rowItem.size();
    }

    @Override
    public Object getItem(int i) {
        return rowItem.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so ids follow positions rather than particular rows.
        return i;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        ViewHolder holder = null;

        if (convertView == null) {
            LayoutInflater mInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = mInflater.inflate(R.layout.list_row, viewGroup, false);
            holder = new ViewHolder();
            holder.text_number = (TextView) convertView.findViewById(R.id.text_number);
            holder.time = (TextView) convertView.findViewById(R.id.tv_time);
            holder.title = (TextView) convertView.findViewById(R.id.title);

            convertView.setTag(holder);
        } else
            holder = (ViewHolder) convertView.getTag();

        final Data rowData = rowItem.get(position);

        // The magnitude is turned into text and parsed, so "5.3" gives 5.3, while non-numeric text
        // throws NumberFormatException out of getView.
        double magnitude = Double.parseDouble(String.valueOf(rowData.getMagnitude()));
        // Colour bands: up to 4.0 gray, above 4 to 5 yellow, above 5 to 6 orange, above 6 red; for
        // example 5.3 is orange.
        if (magnitude <= 4.0) {
            convertView.setBackgroundColor(context.getResources().getColor(R.color.dark_gray));
        } else if (magnitude > 4.0 && magnitude <=5) {
            convertView.setBackgroundColor(context.getResources().getColor(R.color.yellow));
        } else if (magnitude > 5 && magnitude <=6) {
            convertView.setBackgroundColor(context.getResources().getColor(R.color.orange));
        }else if (magnitude > 6) {
            // If no band matches, which happens only for NaN, a recycled row keeps the colour it
            // had before.
            convertView.setBackgroundColor(context.getResources().getColor(R.color.red1));
        }

            holder.text_number.setText(""+rowData.getMagnitude());
            holder.time.setText(""+rowData.getDate());
            holder.title.setText(rowData.getRegion());

        // A new listener is set on every bind so a recycled row opens its current Data, not the
        // one it first showed; the Data travels as Gson JSON under "data", with L2 under "L2".
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, DetailActivity.class);
                intent.putExtra("data",new Gson().toJson(rowData));
                intent.putExtra("L2",L2);
                context.startActivity(intent);
            }
        });

        return convertView;
    }

    /**
     * Caches the three TextViews in the row's tag so recycled rows skip findViewById.
     */
    static class ViewHolder {
        TextView text_number;
        TextView time;
        TextView title;
    }
}
