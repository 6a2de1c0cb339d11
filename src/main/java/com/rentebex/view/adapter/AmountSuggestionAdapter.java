/*
 * Supplies amount suggestions, showing each stored amount as formatted currency and narrowing the
 * list by digit matching. getView renders rows from items, while the Filter builds matches from
 * its own copy of allValues and pushes them into the adapter with clear and add. Matching ignores
 * every non-digit character on both sides, so separators or currency marks do not affect results.
 */
package com.rentebex.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.rentebex.R;
import com.rentebex.utils.AyoUtils;
import com.rentebex.view.widgets.textview.CustomTextView;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AmountSuggestionAdapter extends ArrayAdapter {

    private List<String> items;

    /**
     * Both start as copies of the allValues argument; filteredValues is cleared and refilled on
     * each filtering pass and handed to publishResults, and being copy-on-write lets that
     * iteration run on a snapshot even if another pass clears it meanwhile.
     */
    private CopyOnWriteArrayList<String> filteredValues;
    private CopyOnWriteArrayList<String> allValues;

    private Context context;

    public AmountSuggestionAdapter(@NonNull Context context, int resource, @NonNull List<String> objects, List<String> allValues) {
        super(context, resource, objects);
        this.context = context;
        items = objects;

        filteredValues = new CopyOnWriteArrayList<>(allValues);
        this.allValues = new CopyOnWriteArrayList<>(allValues);
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        View v = convertView;
        if (v == null) {
            LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.edit_invoice_amount_row, parent, false);
        }
        final String item = items.get(position);
        if (item != null) {
            CustomTextView text = v.findViewById(R.id.row_name);
            if (text != null) {
                // The stored text is reduced to digits before formatCurrency, so the row shows the
                // formatted number whatever separators the stored string had.
                text.setText(AyoUtils.formatCurrency(AyoUtils.stripNonDigits(item)));
            }
        }
        return v;
    }

    private Filter filter = new Filter() {
        @Override
        public String convertResultToString(Object value) {
            // A chosen suggestion is inserted as the stored raw string, not the currency-formatted
            // text the row displays.
            return (String) value;
        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            if (constraint != null) {
                filteredValues.clear();

                // all strings are changed to digits-only to allow easier matching
                for (String s : allValues) {
                    String filterText = AyoUtils.stripNonDigits(s);
                    // Example: typing "Rp 50" gives "50"; "50.000" becomes "50000" and is kept,
                    // while "100.000" becomes "100000" and is dropped.
                    if (filterText.contains(AyoUtils.stripNonDigits(constraint.toString()))) {
                        filteredValues.add(s);
                    }
                }

                FilterResults filterResults = new FilterResults();
                filterResults.values = filteredValues;
                filterResults.count = filteredValues.size();
                return filterResults;
            } else {
                // A null constraint yields empty results with count zero, which publishResults
                // ignores.
                return new FilterResults();
            }
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            CopyOnWriteArrayList<String> filteredList = (CopyOnWriteArrayList<String>) results.values;
            // When nothing matches, the list is left as it was rather than emptied.
            if (results.count > 0) {
                clear();
                for (String c : filteredList) {
                    add(c);
                    notifyDataSetChanged();
                }
            }
        }
    };

    @Override
    public Filter getFilter() {
        return filter;
    }
}
