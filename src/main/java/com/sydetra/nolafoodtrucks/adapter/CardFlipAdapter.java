/*
 * Feeds a list of TruckObject rows and opens a truck's details when one is tapped. When
 * CardFlipActivity.isSearching is false, position 0 uses a large header layout and every other
 * position a compact row; while searching, every position uses the row layout. getView always
 * reads truckslist. TruckFilter matches queries against originallist, replaces truckslist with the
 * results, then refills the adapter's own item list so the two lists stay the same size.
 */
package com.sydetra.nolafoodtrucks.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.sydetra.nolafoodtrucks.CardFlipActivity;
import com.sydetra.nolafoodtrucks.MyApplication;
import com.sydetra.nolafoodtrucks.PicassoMarker;
import com.sydetra.nolafoodtrucks.R;
import com.sydetra.nolafoodtrucks.TruckDetails;
import com.sydetra.nolafoodtrucks.models.TruckObject;
import com.sydetra.nolafoodtrucks.network.Globals;
import com.sydetra.nolafoodtrucks.network.MySingleTon;
import com.sydetra.nolafoodtrucks.widgets.CircularNetworkImageView;

import java.util.ArrayList;

public class CardFlipAdapter extends ArrayAdapter<TruckObject> {
    PicassoMarker picassoMarker;
    public static TruckObject truckObject;
    /**
     * The list getView indexes. TruckFilter replaces it on each published result, so it may be a
     * filtered subset or the originallist object itself.
     */
    private ArrayList<TruckObject> truckslist;
    /**
     * Snapshot of the constructor's list. Searches always run against it, so clearing a query
     * brings back every truck.
     */
    private ArrayList<TruckObject> originallist;
    public ArrayList<Bitmap> bitmaps;
    private TruckFilter filter;
    Activity activity;

    /**
     * truckslist and originallist are separate copies of userList, so refilling the adapter in
     * publishResults never alters the snapshot that searches run against.
     */
    public CardFlipAdapter(CardFlipActivity activity, ArrayList<TruckObject> userList) {
        super(activity, 0, userList);
        this.activity = activity;
        this.truckslist = new ArrayList<>();
        truckslist.addAll(userList);
        this.originallist = new ArrayList<TruckObject>();
        originallist.addAll(userList);
        bitmaps = new ArrayList<>();
    }

    @Override
    public Filter getFilter() {
        if (filter == null) {
            filter = new TruckFilter();
        }
        return filter;
    }


    @Override
    public int getViewTypeCount() {
        // Two view types keep header and row views in separate recycling pools, so a header view
        // is never handed back as convertView for a row position.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 is type 0 (header) and, for example, position 3 is type 1 (row). Position 0
        // is reported this way even while searching, when it is drawn as a row.
        return (position==0) ? 0 : 1;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        RowHolder holder = null;
        HeaderHolder headerHolder = null;
        if (!CardFlipActivity.isSearching) {
            if (position == 0) {
                // Discarding convertView makes the header inflate fresh on every bind, so it never
                // keeps a border or text from an earlier bind.
                convertView = null;
                if (convertView == null) {
                    headerHolder = new HeaderHolder();
                    LayoutInflater inflater = (LayoutInflater) activity.getSystemService(activity.LAYOUT_INFLATER_SERVICE);
                    convertView = inflater.inflate(R.layout.listitem_header, null);
                    headerHolder.headerImageView = (NetworkImageView) convertView.findViewById(R.id.header_truck_img);
                    headerHolder.headerTruckLogo = (CircularNetworkImageView) convertView.findViewById(R.id.header_truck_logo);
                    headerHolder.headerTitle = (TextView) convertView.findViewById(R.id.header_trucktitle_txt);
                    headerHolder.headerContent = (TextView) convertView.findViewById(R.id.header_truckcontent_txt);
                    headerHolder.headerTitle.setTypeface(Globals.getTitleFont(activity));
                    headerHolder.headerContent.setTypeface(Globals.getGillSansLightFont(activity));
                    convertView.setTag(headerHolder);
                } else {
                    headerHolder = (HeaderHolder) convertView.getTag();
                }
                headerHolder.headerImageView.setImageUrl(truckslist.get(position).photo, MySingleTon.getInstance(activity).getImageLoader());
                headerHolder.headerTruckLogo.setImageUrl(truckslist.get(position).truckLogo, MySingleTon.getInstance(activity).getImageLoader());
                headerHolder.headerTitle.setText(truckslist.get(position).truckName);
                headerHolder.headerContent.setText(truckslist.get(position).truckTagLine);
                // Active trucks get the action bar colored border. An inactive one keeps the
                // layout's default border, since the view is new.
                if (truckslist.get(position).active()) {
                    headerHolder.headerTruckLogo.setBorderColor(activity.getResources().getColor(R.color.actionbar_background));
                }
            } else {
                // Rows reuse a recycled view when one is given, reading the cached child views
                // from its RowHolder tag instead of looking them up again.
                if (convertView == null) {
                    holder = new RowHolder();
                    LayoutInflater inflater = (LayoutInflater) activity.getSystemService(activity.LAYOUT_INFLATER_SERVICE);
                    convertView = inflater.inflate(R.layout.list_item, null);
                    holder.truckTitle = (TextView) convertView.findViewById(R.id.txt_trucktitle);
                    holder.truckContent = (TextView) convertView.findViewById(R.id.txt_truckcontent);
                    holder.truckAddress = (TextView) convertView.findViewById(R.id.txt_truckaddress);
                    holder.truckImage = (CircularNetworkImageView) convertView.findViewById(R.id.img_truck);
                    holder.truckTitle.setTypeface(Globals.getTitleFont(convertView.getContext()));
                    holder.truckContent.setTypeface(Globals.getGillSansLightFont(activity));
                    holder.truckAddress.setTypeface(Globals.getGillSansLightFont(activity));
                    convertView.setTag(holder);
                } else {
                    holder = (RowHolder) convertView.getTag();
                }
                holder.truckTitle.setText(truckslist.get(position).truckName);
                // The row parses the tagline as HTML, whereas the header sets it as plain text.
                holder.truckContent.setText(Html.fromHtml(truckslist.get(position).truckTagLine));
                Log.v("ImagesUrl", truckslist.get(position).truckLogo);
                // Both branches set address visibility and border color because a recycled row
                // still carries the last truck's state. For example, an active truck's row reused
                // for an inactive truck would otherwise keep the address and the colored border.
                if (truckslist.get(position).active()) {
                    holder.truckAddress.setVisibility(View.VISIBLE);
                    holder.truckImage.setBorderColor(activity.getResources().getColor(R.color.actionbar_background));
                    holder.truckAddress.setText(truckslist.get(position).truckAddress);
                } else {
                    holder.truckAddress.setVisibility(View.GONE);
                    holder.truckImage.setBorderColor(activity.getResources().getColor(R.color.black));
                }
                holder.truckImage.setImageUrl(truckslist.get(position).truckLogo, MySingleTon.getInstance(activity).getImageLoader());

            }

        } else {
            // While searching, recycled views are dropped, and each row is inflated fresh and then
            // filled as in the non-search row branch.
            convertView = null;
            if (convertView == null) {
                holder = new RowHolder();
                LayoutInflater inflater = (LayoutInflater) activity.getSystemService(activity.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.list_item, null);
                holder.truckTitle = (TextView) convertView.findViewById(R.id.txt_trucktitle);
                holder.truckContent = (TextView) convertView.findViewById(R.id.txt_truckcontent);
                holder.truckAddress = (TextView) convertView.findViewById(R.id.txt_truckaddress);
                holder.truckImage = (CircularNetworkImageView) convertView.findViewById(R.id.img_truck);
                holder.truckTitle.setTypeface(Globals.getTitleFont(convertView.getContext()));
                holder.truckContent.setTypeface(Globals.getGillSansLightFont(activity));
                holder.truckAddress.setTypeface(Globals.getGillSansLightFont(activity));
                convertView.setTag(holder);
            } else {
                holder = (RowHolder) convertView.getTag();
            }
            holder.truckTitle.setText(truckslist.get(position).truckName);
            holder.truckContent.setText(Html.fromHtml(truckslist.get(position).truckTagLine));
            Log.v("ImagesUrl", truckslist.get(position).truckLogo);
            if (truckslist.get(position).active()) {
                holder.truckAddress.setVisibility(View.VISIBLE);
                holder.truckImage.setBorderColor(activity.getResources().getColor(R.color.actionbar_background));
                holder.truckAddress.setText(truckslist.get(position).truckAddress);
            } else {
                holder.truckAddress.setVisibility(View.GONE);
                holder.truckImage.setBorderColor(activity.getResources().getColor(R.color.black));
            }
            holder.truckImage.setImageUrl(truckslist.get(position).truckLogo, MySingleTon.getInstance(activity).getImageLoader());

        }
        // A new listener is attached on every bind and captures this position. truckslist is read
        // at click time, so the truck opened is whatever sits at that index when the row is
        // tapped.
        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent truckdetailsIntent = new Intent(activity, TruckDetails.class);
                // The extra is "inactive" for every truck, whatever active() returns.
                truckdetailsIntent.putExtra("truck_type","inactive");
                // The truck is passed through the static MyApplication.truckDetails field rather
                // than the Intent. TruckDetails is started for a result with request code
                // CardFlipActivity.fromTruckDetails.
                MyApplication.truckDetails = truckslist.get(position);
                activity.startActivityForResult(truckdetailsIntent, CardFlipActivity.fromTruckDetails);

            }
        });

        return convertView;
    }


    /**
     * Child views of a row, stored as the row's tag so rebinding skips view lookups.
     */
    public static class RowHolder {
        TextView truckTitle;
        TextView truckAddress;
        TextView truckContent;
        CircularNetworkImageView truckImage;
    }

    public static class HeaderHolder {
        NetworkImageView headerImageView;
        CircularNetworkImageView headerTruckLogo;
        TextView headerTitle;
        TextView headerContent;
    }


    /**
     * Case-insensitive substring search over each truck's name followed by its description.
     */
    private class TruckFilter extends Filter {


        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // Lowercasing and trimming first means "  Taco " searches for "taco", and a query of
            // only spaces becomes empty.
            constraint = constraint.toString().toLowerCase().trim();
            FilterResults result = new FilterResults();
            // An empty query returns originallist itself, not a copy, so after publishing,
            // truckslist and originallist are the same object.
            if (constraint != null && constraint.toString().length() > 0) {
                ArrayList<TruckObject> filteredItems = new ArrayList<TruckObject>();

                for (int i = 0, l = originallist.size(); i < l; i++) {
                    TruckObject truck = originallist.get(i);
                    // Name and description are joined with no separator, so a query can match
                    // across the join. For example, name "Pho" with description "Good food" gives
                    // "phogood food", which contains "hogo".
                    String search = truck.truckName + truck.truckDescription;
                    Log.v("search", search);
                    if (search.toLowerCase().contains(constraint))
                        filteredItems.add(truck);
                }
                result.count = filteredItems.size();
                result.values = filteredItems;
            } else {
                synchronized (this) {
                    result.values = originallist;
                    result.count = originallist.size();
                }
            }
            return result;

        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint,
                                      FilterResults results) {
            // Runs on the UI thread. truckslist is swapped first so that getView reads the new
            // results.
            truckslist = (ArrayList<TruckObject>) results.values;
            CardFlipAdapter.this.notifyDataSetChanged();
            // The adapter's own item list, which drives getCount, is cleared and refilled with the
            // same trucks. This keeps its size equal to truckslist, so getView never indexes past
            // the end.
            CardFlipAdapter.this.clear();
            for (int i = 0, l = truckslist.size(); i < l; i++)
                CardFlipAdapter.this.add(truckslist.get(i));
            CardFlipAdapter.this.notifyDataSetInvalidated();
        }
    }


}
