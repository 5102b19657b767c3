/*
 * Binds a list of categories to single-title rows from rec_home_search_item. A tap starts the
 * order screen with that row's under_cat_num and id, both passed as string extras. The list is
 * held by reference, so a caller that changes it must notify the adapter for the rows to follow.
 */
package com.calmelin.sidra.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calmelin.sidra.R;
import com.calmelin.sidra.models.Category;
import com.calmelin.sidra.views.orders.OrderMainActivity;

import java.util.List;

/**
 * Search results on Home, one row per category. Tapping a row opens OrderMainActivity for it, with
 * the same extras HomeCategoryAdapter sends.
 */
public class HomeCategorySearchAdapter extends RecyclerView.Adapter<HomeCategorySearchAdapter.MyViewHolder> {
    /**
     * The same context inflates each row and starts OrderMainActivity from a click.
     */
    private Context context;
    private List<Category> items;

    public HomeCategorySearchAdapter(Context context, List<Category> items) {
        this.context = context;
        this.items = items;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView txtTitle;

        public MyViewHolder(View view) {
            super(view);
            txtTitle = view.findViewById(R.id.rec_home_search_title);
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context)
                .inflate(R.layout.rec_home_search_item, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        holder.txtTitle.setText(items.get(position).getTitle());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, OrderMainActivity.class);
                // The position is read when the tap happens rather than captured at bind time, so
                // a row that was rebound or moved since binding opens the category it now shows.
                intent.putExtra("under_cat_num", items.get(holder.getAdapterPosition()).getUnder_cat_num());
                intent.putExtra("cat_id", items.get(holder.getAdapterPosition()).getId());
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        // An empty list produces no rows.
        return items.size();
    }
}
