/*
 * Grid adapter that shows vehicle types as tappable chips and holds a single selected type. Each
 * constructor installs a GridLayoutManager on the given RecyclerView, attaches itself, and loads
 * the type list either from the saved default vehicles or, for the ticket variant, from
 * DefaultVehicleHelper. A tap stores that row's type, rebinds every row so matching chips are
 * highlighted, then runs the optional selection listener, which can read getSelectedVehicle.
 * Selection can be frozen with setSelectionEnabled and set from a saved value with
 * restoreSelection.
 */
package com.developer.digital_parking.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.developer.digital_parking.R;
import com.developer.digital_parking.util.DefaultVehicleHelper;
import com.developer.digital_parking.util.PrefManager;

import java.util.ArrayList;

public class VehicleTypeAdapter extends RecyclerView.Adapter<VehicleTypeAdapter.ItemHolder> {
    private ArrayList<String> defaultVehicles;
    /**
     * Null means nothing is selected; rows compare their text against this with equals.
     */
    private String selectedVehicle = null;
    private Runnable selectionListener;
    /**
     * When false, rows are drawn disabled and taps are ignored, but the current selection is kept.
     */
    private boolean selectionEnabled = true;

    public VehicleTypeAdapter(RecyclerView rvVehicleList) {
        // Five columns, the same count the boolean constructor uses.
        rvVehicleList.setLayoutManager(new GridLayoutManager(rvVehicleList.getContext(), 5));
        rvVehicleList.setAdapter(this);
        defaultVehicles = PrefManager.getDefaultVehicles();
    }

    public VehicleTypeAdapter(RecyclerView rvVehicleList, int spanCount) {
        rvVehicleList.setLayoutManager(new GridLayoutManager(rvVehicleList.getContext(), spanCount));
        rvVehicleList.setAdapter(this);
        defaultVehicles = PrefManager.getDefaultVehicles();
    }

    /**
     * isThisTicket picks DefaultVehicleHelper's list instead of the saved default vehicles.
     */
    public VehicleTypeAdapter(RecyclerView rvVehicleList, boolean isThisTicket) {
        rvVehicleList.setLayoutManager(new GridLayoutManager(rvVehicleList.getContext(), 5));
        rvVehicleList.setAdapter(this);
        if (isThisTicket) {
            defaultVehicles = DefaultVehicleHelper.getVehicleTypes();
        } else {
            defaultVehicles = PrefManager.getDefaultVehicles();
        }

    }

    public void setSelectionEnabled(boolean enabled) {
        selectionEnabled = enabled;
        // Rebinds all rows so each item view picks up the new enabled state.
        notifyDataSetChanged();
    }

    public void setSelectionListener(Runnable listener) {
        selectionListener = listener;
    }

    /**
     * Matching ignores case; unknown or null types fall back to the bike icon, the same one 2W
     * uses.
     */
    public static int getVehicleIcon(String vehicleType) {
        if ("2W".equalsIgnoreCase(vehicleType))
            return R.drawable.vp_ic_bike;
        else if ("3W".equalsIgnoreCase(vehicleType))
            return R.drawable.auto;
        else if ("4W".equalsIgnoreCase(vehicleType))
            return R.drawable.vp_ic_car;
        else if ("BUS".equalsIgnoreCase(vehicleType))
            return R.drawable.bus;
        else if ("TRUCK".equalsIgnoreCase(vehicleType))
            return R.drawable.truck;
        return R.drawable.vp_ic_bike;
    }

    public void restoreSelection(String vehicle) {
        // A null value or one not in the current list leaves the selection unchanged, so it can't
        // point at a chip that isn't shown.
        if (vehicle != null && defaultVehicles.contains(vehicle)) {
            selectedVehicle = vehicle;
            notifyDataSetChanged();
        }
    }

    public String getSelectedVehicle() {
        return selectedVehicle;
    }

    @NonNull
    @Override
    public ItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View view = layoutInflater.inflate(R.layout.item_vehicle_type, parent, false);
        return new ItemHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ItemHolder holder, int position) {
        String vehicle = defaultVehicles.get(position);
        // A row counts as selected only on an exact, case-sensitive match with selectedVehicle.
        int visibility = selectedVehicle != null && selectedVehicle.equals(vehicle) ? View.VISIBLE : View.GONE;
        holder.checked.setVisibility(visibility);
        TextView label = holder.itemView.findViewById(R.id.type_label);
        label.setText(vehicle);
        // Text colour, chip background and icon tint are set in both states on every bind because
        // a recycled holder keeps whatever the previous row left.
        label.setTextColor(ContextCompat.getColor(holder.itemView.getContext(), visibility == View.VISIBLE ? R.color.white : R.color.vp_ink));
        holder.itemView.findViewById(R.id.type_chip).setBackgroundResource(visibility == View.VISIBLE ? R.drawable.vp_primary : R.drawable.vp_card);
        holder.icon.setColorFilter(ContextCompat.getColor(holder.itemView.getContext(), visibility == View.VISIBLE ? R.color.white : R.color.colorPrimary));
        holder.icon.setImageResource(getVehicleIcon(defaultVehicles.get(position)));
        holder.itemView.setEnabled(selectionEnabled);
        // Replaced on every bind, so the captured vehicle always matches the row now shown.
        holder.itemView.setOnClickListener(v -> {
            // Checked at click time as well as through setEnabled on the item view.
            if (!selectionEnabled) return;
            selectedVehicle = vehicle;
            notifyDataSetChanged();

            // Runs after the selection is stored, so the listener reads the new value from
            // getSelectedVehicle.
            if (selectionListener != null) selectionListener.run();
        });
    }

    @Override
    public int getItemCount() {
        return defaultVehicles.size();
    }

    /**
     * Caches the icon and check-mark views; the label and chip background are looked up again on
     * each bind.
     */
    class ItemHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        View checked;

        public ItemHolder(@NonNull View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.icon);
            checked = itemView.findViewById(R.id.checked);
        }
    }
}
