/*
 * Spinner adapter over BusinessType items. Both the closed spinner and its dropdown rows are
 * inflated from layout_business_type_adapter, and each row shows the item's name in textName.
 */
package app.masterpos.parking.ui.usuarios;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;

import app.masterpos.parking.R;
import app.masterpos.parking.model.BusinessType;

import java.util.List;

/**
 * Spinner adapter that shows each entry's name through layout_business_type_adapter.
 */
public class BusinessTypeSpinnerAdapter extends ArrayAdapter<BusinessType> {

    public BusinessTypeSpinnerAdapter(Context context, List<BusinessType> list) {
        super(context, R.layout.layout_business_type_adapter, list);
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        // A recycled row is reused as it is; a new one is inflated only when the spinner has none
        // to hand back.
        View view = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(R.layout.layout_business_type_adapter, parent, false);
        TextView textName = view.findViewById(R.id.textName);
        textName.setText(getItem(position).getName());
        return view;
    }

    @Override
    public View getDropDownView(int position, View convertView, @NonNull ViewGroup parent) {
        // Uses the same layout for the dropdown, so the open list looks like the closed spinner.
        return getView(position, convertView, parent);
    }
}
