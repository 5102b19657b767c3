/*
 * Shows one question's answers as a single-choice list of radio buttons. The chosen answer is kept
 * in each Field's selected flag rather than in the views, so recycled rows are redrawn from the
 * data. A tap clears every flag, sets the tapped one and refreshes the list.
 */
package com.calmelin.sidra.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.calmelin.sidra.R;
import com.calmelin.sidra.models.Field;

import java.util.List;

@SuppressLint("NotifyDataSetChanged")
public class RadioOneItemAdpter extends RecyclerView.Adapter<RadioOneItemAdpter.MyViewHolder> {

    private List<Field> items;
    private Context context;

    public RadioOneItemAdpter(List<Field> items, Context context) {
        this.items = items;
        this.context = context;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.rec_radio_one_item,parent,false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        // The button's checked state is copied from the flag on each bind, so a recycled button
        // never keeps a stale check.
        if (items.get(position).isSelected()){
            holder.btnRadio.setChecked(true);
            items.get(position).setSelected(true);
        }else {
            holder.btnRadio.setChecked(false);
            items.get(position).setSelected(false);
        }
        // The divider line is hidden only under the last answer and shown again on any other row a
        // recycled view moves to.
        if (position == items.size()-1)
            holder.line.setVisibility(View.GONE);
        else
            holder.line.setVisibility(View.VISIBLE);
        holder.btnRadio.setText(items.get(position).getAnswer());
        holder.btnRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // deselectAll clears every flag first, so the check below always sees false and
                // the tapped answer ends up the only one selected. Tapping it again keeps it
                // selected. position is the value captured at bind time.
                deselectAll();
                if (items.get(position).isSelected()){
                    holder.btnRadio.setChecked(false);
                    items.get(position).setSelected(false);
                }else{
                    holder.btnRadio.setChecked(true);
                    items.get(position).setSelected(true);
                }
            }
        });
        if (position == items.size()-1)
            holder.line.setVisibility(View.GONE);
    }

    /**
     * Clears the flag on every field and redraws all rows, so the previously checked button is
     * unchecked.
     */
    private void deselectAll(){
        for (int i =0 ; i<items.size();i++){
            items.get(i).setSelected(false);
        }

        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder{
        public RadioButton btnRadio;
        public View line;
        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            btnRadio = itemView.findViewById(R.id.radio_one_check);
            line = itemView.findViewById(R.id.rec_radio_detail_line);
        }
    }
}
