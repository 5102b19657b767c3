/*
 * Lists Field answers as rows, each with a switch that writes its checked state back into that
 * item's selected flag. getItems returns the same list object, so the caller can read the user's
 * choices from it. A divider line separates rows and is hidden under the last one.
 */
package com.calmelin.sidra.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.calmelin.sidra.R;
import com.calmelin.sidra.models.Field;

import java.util.List;

public class CheckBoxAdapter extends RecyclerView.Adapter<CheckBoxAdapter.MyViewHolder> {
    /**
     * This list is shared with the caller and mutated as switches change.
     */
    private List<Field> items;
    private Context context;

    public CheckBoxAdapter(List<Field> items, Context context) {
        this.items = items;
        this.context = context;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public SwitchCompat switchCompat;
        public TextView txtTitle;
        public View line;

        public MyViewHolder(View view) {
            super(view);
            switchCompat = view.findViewById(R.id.rec_check_detail_switch);
            txtTitle = view.findViewById(R.id.rec_check_detail_title);
            line = view.findViewById(R.id.rec_check_detail_line);
        }
    }

    @Override
    public CheckBoxAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context)
                .inflate(R.layout.rec_check_detail_item, parent, false);

        return new CheckBoxAdapter.MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final CheckBoxAdapter.MyViewHolder holder, final int position) {
        holder.txtTitle.setText(items.get(position).getAnswer());
        // The listener is attached before setChecked. On a recycled view, setChecked therefore
        // triggers this row's listener, which writes back the item's own value. If the order were
        // swapped, the old listener would write this item's state into whichever item the view
        // showed before.
        holder.switchCompat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                items.get(position).setSelected(isChecked);
            }
        });
        // A recycled row shows this item's choice, not the one its view held before.
        holder.switchCompat.setChecked(items.get(position).isSelected());
        // The divider is hidden only on the final row. With three items, positions 0 and 1 show it
        // and position 2 does not.
        if (position == items.size() - 1) {
            holder.line.setVisibility(View.GONE);
        } else {
            holder.line.setVisibility(View.VISIBLE);
        }
    }


    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Returns the live list, so any later change to the switches is visible through it.
     */
    public List<Field> getItems() {
        return items;
    }
}
