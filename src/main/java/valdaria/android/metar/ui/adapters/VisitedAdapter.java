/*
 * Shows visited airports in a ListView, each row with ICAO / IATA codes and the airport name. Each
 * row's TextViews are cached in a ViewHolder stored in the row's tag, so recycled rows skip the
 * view lookups. updateData swaps in a copy of a new list and redraws.
 */
package valdaria.android.metar.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import valdaria.android.metar.R;
import valdaria.android.metar.model.Airport;

import java.util.ArrayList;

/**
 * Class for list Visited adapter.
 */
public class VisitedAdapter extends BaseAdapter {

    private ArrayList<Airport> mItemsVisited = new ArrayList<>();
    private LayoutInflater mInflater;

    /**
     * Instantiates a new Visited adapter.
     *
     * @param context      the context
     * @param itemsVisited the items visited
     */
    public VisitedAdapter(Context context, ArrayList<Airport> itemsVisited) {
        // Keeps the caller's list by reference, while updateData stores a copy.
        mItemsVisited = itemsVisited;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return mItemsVisited.size();
    }

    @Override
    public Airport getItem(int i) {
        return mItemsVisited.get(i);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Update data by airports list.
     *
     * @param visited the data
     */
    public void updateData(ArrayList<Airport> visited) {
        // The copy stops later edits to the passed list from changing the rows, and
        // notifyDataSetChanged redraws them.
        this.mItemsVisited = new ArrayList<>(visited);
        notifyDataSetChanged();
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // With a null parent, the layout_ attributes on the row's root element are ignored.
            convertView = mInflater.inflate(R.layout.list_item_visited, null);
            holder = new ViewHolder();
            holder.visitedTitle = (TextView) convertView.findViewById(R.id.visited_item_title);
            holder.visitedName = (TextView) convertView.findViewById(R.id.visited_item_name);
            // The holder is stored on the view, so findViewById runs only when a row is first
            // inflated.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Airport visited = getItem(position);


        holder.visitedTitle.setText(visited.getInfo().getICAO() + " / " + visited.getInfo().getIATA());
        holder.visitedName.setText(visited.getInfo().getName());

        return convertView;
    }

    /**
     * Static, so holders keep no reference to the adapter.
     */
    private static class ViewHolder {
        TextView visitedTitle;
        TextView visitedName;
    }


}
