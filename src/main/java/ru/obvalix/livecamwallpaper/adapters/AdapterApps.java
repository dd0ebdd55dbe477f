/*
 * Shows a list of ItemApp entries as rows inflated from the item_app layout, filling each row's
 * name, price, install count, rating and icon. The constructor loads the Roboto Medium font once,
 * and getView applies it only when a row is first inflated. Recycled rows get back their Holder
 * from the view tag, so findViewById and font setup run once per row view rather than on every
 * scroll.
 */
package ru.obvalix.livecamwallpaper.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import ru.obvalix.livecamwallpaper.R;
import ru.obvalix.livecamwallpaper.objects.ItemApp;

public class AdapterApps extends ArrayAdapter<ItemApp> {
    Typeface tfRobotoMedium;
    Context context;


    private class Holder {
        TextView tvAppName;
        TextView tvAppCost;
        TextView tvCountInstal;
        TextView tvRateApp;
        ImageView ivAppIcon;
    }

    /**
     * The constructor replaces this empty list with the caller's list, which is the same list
     * given to the superclass.
     */
    ArrayList<ItemApp> listMenu = new ArrayList<>();


    public AdapterApps(Context context, int resource, ArrayList<ItemApp> objects) {
        super(context, resource, objects);
        listMenu = objects;
        this.context = context;
        // Loaded once per adapter, not once per row, and shared by every Holder.
        tfRobotoMedium = Typeface.createFromAsset(context.getAssets(), "Roboto-Medium.ttf");

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        // A null convertView means there is no recycled row to reuse, so a new one is inflated and
        // wired up.
        if (convertView == null) {

            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(R.layout.item_app, parent, false);

            holder = new Holder();

            holder.tvAppName = (TextView) convertView.findViewById(R.id.tvAppName);
            holder.tvAppCost = (TextView) convertView.findViewById(R.id.tvAppCost);
            holder.tvCountInstal = (TextView) convertView.findViewById(R.id.tvCountInstal);
            holder.tvRateApp = (TextView) convertView.findViewById(R.id.tvRateApp);
            holder.ivAppIcon = (ImageView) convertView.findViewById(R.id.ivAppIcon);


            holder.tvAppName.setTypeface(tfRobotoMedium);
            holder.tvAppCost.setTypeface(tfRobotoMedium);
            holder.tvCountInstal.setTypeface(tfRobotoMedium);
            holder.tvRateApp.setTypeface(tfRobotoMedium);

            // Storing the Holder in the tag lets the else branch skip the view lookups and font
            // setup.
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();

        }


        ItemApp item_app = listMenu.get(position);


        holder.tvAppName.setText(item_app.getNameApp());
        holder.tvAppCost.setText(item_app.getPrice());
        // No separator is added, so "10000+" is joined directly to the installs string and any
        // space must come from that resource.
        holder.tvCountInstal.setText(item_app.getCounterLoadApp() + context.getString(R.string.installs));
        // Concatenation turns the double into text, so a rating of 4.8 shows as "4.8".
        holder.tvRateApp.setText(item_app.getRating() + "");
        holder.ivAppIcon.setImageResource(item_app.getIconId());

        return convertView;


    }


}
