/*
 * Lists questions, each row showing the question text above a nested RecyclerView whose
 * RadioOneItemAdpter shows that question's answer fields. Selections are stored on the Field
 * objects, and getItems returns the same list so a caller can read them.
 */
package com.calmelin.sidra.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calmelin.sidra.R;
import com.calmelin.sidra.models.Question;

import java.util.List;

public class RadioGroupAdapter extends RecyclerView.Adapter<RadioGroupAdapter.MyViewHolder> {

    private List<Question> items;
    private Context context;


    public RadioGroupAdapter(List<Question> items, Context context) {
        this.items = items;
        this.context = context;
    }

    /**
     * Returns the list by reference, not a copy, so selection flags set by the nested adapters are
     * visible through it.
     */
    public List<Question> getItems(){
        return items;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.rec_radio_detail_item,parent,false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {

        holder.txtTitle.setText(items.get(position).getQuestion());
        // A fresh inner adapter and layout manager are attached on every bind, so the answers
        // redraw from the Field flags of the question now at this position.
        RadioOneItemAdpter oneItemAdpter = new RadioOneItemAdpter(items.get(position).getFields(),context);
        holder.recyclerView.setAdapter(oneItemAdpter);
        holder.recyclerView.setLayoutManager(new LinearLayoutManager(context));
    }


    @Override
    public int getItemCount() {
        return items.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder{
        public TextView txtTitle;
        public RecyclerView recyclerView;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            txtTitle = itemView.findViewById(R.id.rec_radio_item_text);
            recyclerView = itemView.findViewById(R.id.rec_radio_item_questions);
        }
    }
}
