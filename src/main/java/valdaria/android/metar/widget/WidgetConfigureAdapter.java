/*
 * Feeds the configuration list with one row per airport, showing "ICAO / IATA" as the title and
 * the airport name below it. Each newly inflated row stores a ViewHolder as its tag. Recycled rows
 * reuse those two TextView references instead of looking them up again.
 */
package valdaria.android.metar.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import valdaria.android.metar.R;
import valdaria.android.metar.model.Airport;
import valdaria.android.metar.model.AirportInfo;

import java.util.ArrayList;

public class WidgetConfigureAdapter extends BaseAdapter {

    /**
     * The constructor replaces this with the caller's list reference itself, so row positions
     * match the caller's indices.
     */
    private ArrayList<Airport> items = new ArrayList<>();

    private LayoutInflater inflater;

    public WidgetConfigureAdapter(Context context, ArrayList<Airport> objects) {
        items = objects;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // The holder is stored as the view's tag, so recycled rows skip findViewById and only
            // rebind text.
            convertView = inflater.inflate(R.layout.list_item_widget_configure, null);
            holder = new ViewHolder();

            holder.title = (TextView) convertView.findViewById(R.id.widget_configure_item_title);
            holder.name = (TextView) convertView.findViewById(R.id.widget_configure_item_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        AirportInfo info = getItem(position).getInfo();

        holder.title.setText(info.getICAO() + " / " + info.getIATA());
        holder.name.setText(info.getName());

        return convertView;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Airport getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the id, so ids are not stable across list changes.
        return position;
    }

    private static class ViewHolder {
        TextView title;
        TextView name;
    }

}
