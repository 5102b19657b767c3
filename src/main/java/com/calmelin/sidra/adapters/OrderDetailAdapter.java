/*
 * Lists an order's details as rows, each pairing a question title with a nested ListView of its
 * answers. Every bind builds a fresh ArrayAdapter over that row's item list using the platform's
 * simple one-line layout, so each answer appears as plain text from its toString. The rows come
 * straight from the list passed to the constructor, and the adapter never changes that list.
 */
package com.calmelin.sidra.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calmelin.sidra.R;
import com.calmelin.sidra.models.OrderDetail;

import java.util.List;

public class OrderDetailAdapter extends RecyclerView.Adapter<OrderDetailAdapter.MyViewHolder>{

    private Context context;
    private List<OrderDetail> items;

    public OrderDetailAdapter(List<OrderDetail> items,Context context) {
        this.items = items;
        this.context = context;
    }


    public class MyViewHolder extends RecyclerView.ViewHolder {
        public ListView answersList;
        public TextView txtQuestion;

        public MyViewHolder(View view) {
            super(view);
            txtQuestion = view.findViewById(R.id.rec_order_detail_item_questions);
            answersList = view.findViewById(R.id.rec_order_detail_item_answers);
        }
    }

    @Override
    public OrderDetailAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View itemView = LayoutInflater.from(context).inflate(R.layout.rec_order_detail_item, parent, false);
        return new OrderDetailAdapter.MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(OrderDetailAdapter.MyViewHolder holder, int position) {
        holder.txtQuestion.setText(items.get(holder.getAdapterPosition()).getTitle());

        // A new adapter is built on every bind, so a recycled holder's ListView always shows the
        // current row's answers and never keeps the previous row's.
        ArrayAdapter mArrayAdapter = new ArrayAdapter(context,
                android.R.layout.simple_list_item_1,
                items.get(holder.getAdapterPosition()).getItems());

        holder.answersList.setAdapter(mArrayAdapter);
    }

    @Override
    public int getItemCount() {
        // One row per OrderDetail, so an empty list shows no rows.
        return items.size();
    }
}
