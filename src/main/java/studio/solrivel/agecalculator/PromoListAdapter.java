/*
 * Builds each grid cell with ArrayAdapter's default text view and adds a click listener that
 * starts an ACTION_VIEW intent on the Play Store details URL made from that item's package name.
 */
package studio.solrivel.agecalculator;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import androidx.annotation.NonNull;

import java.util.List;

/**
 * Shows each promo item's title; a click opens the item's store page.
 */
public class PromoListAdapter extends ArrayAdapter<PromoItemsData>
{
    public PromoListAdapter(Context context, int resource, List<PromoItemsData> items)
    {
        super(context, resource, items);
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent)
    {
        View view = super.getView(position, convertView, parent);
        PromoItemsData item = getItem(position);
        // The listener is set on every call, since a reused convertView may still hold the
        // listener for another position.
        view.setOnClickListener(v -> getContext().startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/apps/details?id=" + item.getPackageName()))));
        return view;
    }
}
