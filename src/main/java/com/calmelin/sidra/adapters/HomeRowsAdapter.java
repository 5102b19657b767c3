/*
 * Builds the home screen's vertical list of rows, one per top-level Category. Each row shows its
 * title and a horizontal RecyclerView of the category's children, filled by a HomeCategoryAdapter.
 * When a category has no children, an empty placeholder appears and the inner list is cleared
 * instead.
 */
package com.calmelin.sidra.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calmelin.sidra.R;
import com.calmelin.sidra.models.Category;

import java.util.List;

public class HomeRowsAdapter extends RecyclerView.Adapter<HomeRowsAdapter.MyViewHolder> {
    private List<Category> items;
    private Context context;

    public HomeRowsAdapter(List<Category> items, Context context) {
        this.items = items;
        this.context = context;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView txtTitle;
        public RecyclerView recyclerView;
        public LinearLayout emptyHolder;

        public MyViewHolder(View view) {
            super(view);
            txtTitle = view.findViewById(R.id.home_one_row_title);
            recyclerView = view.findViewById(R.id.home_one_row_rec);
            emptyHolder = view.findViewById(R.id.home_one_row_empty_holder);
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context)
                .inflate(R.layout.rec_home_one_row_item, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        holder.txtTitle.setText(items.get(position).getTitle());
        // A category with zero children shows the placeholder. getChildren() must not be null, or
        // size() throws.
        if (items.get(position).getChildren().size() == 0) {
            holder.emptyHolder.setVisibility(View.VISIBLE);
            // Clearing the adapter keeps a recycled row from still showing the previous row's
            // children beside the placeholder.
            holder.recyclerView.setAdapter(null);
        } else {
            holder.emptyHolder.setVisibility(View.GONE);
            // Each bind creates a new inner adapter and layout manager. The inner list shares the
            // category's children list rather than a copy.
            HomeCategoryAdapter adapter = new HomeCategoryAdapter(items.get(position).getChildren(),context);
            holder.recyclerView.setAdapter(adapter);
            // The inner list scrolls horizontally and is not reversed.
            holder.recyclerView.setLayoutManager(new LinearLayoutManager(context,RecyclerView.HORIZONTAL,false));
        }

    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
