/*
 * Shows CompanyEvent entries read from SpHelper, binding each to a name line and a details line.
 * The adapter owns its items list: getItems hands out that same list, and refresh reloads it from
 * storage. A tap passes the entry to AddCompanyActivity, which shows it and rebuilds its options
 * menu.
 */
package com.developer.digital_parking.ui.dialog;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.developer.digital_parking.R;
import com.developer.digital_parking.util.SpHelper;

import java.util.ArrayList;

/**
 * The saved companies and events of AddCompanyActivity. The list is loaded when the adapter is
 * made, so saving adapter.items never drops stored entries. Tapping a row puts the screen into
 * edit mode for that entry.
 */
public class CompanyAdapter extends RecyclerView.Adapter<CompanyAdapter.ItemHolder> {
    private final AddCompanyActivity activity;
    /**
     * getItems returns this list directly, so a caller that changes it must notify the adapter or
     * call refresh for the rows to match.
     */
    private final ArrayList<CompanyEvent> items = new ArrayList<>();

    public CompanyAdapter(AddCompanyActivity activity) {
        this.activity = activity;
        items.addAll(SpHelper.getCompany(activity));
    }

    public ArrayList<CompanyEvent> getItems() {
        return items;
    }

    /**
     * The list is cleared before it is reloaded so entries are not doubled. notifyDataSetChanged
     * redraws every row, because any position may have shifted.
     */
    public void refresh() {
        items.clear();
        items.addAll(SpHelper.getCompany(activity));
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ItemHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_company, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ItemHolder holder, int position) {
        CompanyEvent item = items.get(position);
        holder.name.setText(item.getName());
        String validity = validity(item);
        // A null contact is treated as empty.
        String contact = item.getContact() == null ? "" : item.getContact();
        // The dot separator is added only when both parts are present. Contact "98" with SEVEN_DAY
        // gives "98 · 7 days", no contact gives "7 days", and a null type with no contact leaves
        // the line blank.
        holder.details.setText(TextUtils.isEmpty(contact) ? validity
                : TextUtils.isEmpty(validity) ? contact : contact + " · " + validity);
        holder.itemView.setOnClickListener(v -> {
            // selectedItem is set before the menu is rebuilt, so cancel and delete show.
            activity.setSelectedItem(item);
            activity.showSelectedItem(item);
            activity.invalidateOptionsMenu();
        });
    }

    /**
     * A null or unknown type gives an empty string. CUSTOM joins the stored from and to strings
     * exactly as they were saved.
     */
    private static String validity(CompanyEvent item) {
        if (item.getType() == null) return "";
        switch (item.getType()) {
            case ONE_DAY:
                return "1 day";
            case SEVEN_DAY:
                return "7 days";
            case MONTH:
                return "30 days";
            case CUSTOM:
                return item.getFromTime() + " to " + item.getToTime();
            default:
                return "";
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class ItemHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView details;

        ItemHolder(@NonNull View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.company_name);
            details = itemView.findViewById(R.id.company_details);
        }
    }
}
