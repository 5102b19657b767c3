/*
 * Lets the user pick a category by drilling down a tree. Tapping a row that has children replaces
 * the contents of the shared items list with those children and redraws, moving the list one level
 * down. Tapping a row with no children reports that category through OnCategoryStateChanged.
 */
package com.calmelin.sidra.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.calmelin.sidra.R;
import com.calmelin.sidra.models.Category;

import java.util.List;

@SuppressLint("NotifyDataSetChanged")
public class SelectCategoryAdapter extends RecyclerView.Adapter<SelectCategoryAdapter.MyViewHolder> {

    /**
     * Kept by reference and changed in place when drilling down, so the caller's list ends up
     * holding the level now shown.
     */
    private List<Category> items;
    private Context context;
    private OnCategoryStateChanged onCategoryStateChanged;

    public SelectCategoryAdapter(List<Category> items, Context context, OnCategoryStateChanged onCategoryStateChanged) {
        this.items = items;
        this.context = context;
        this.onCategoryStateChanged = onCategoryStateChanged;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.rec_category_selected_item,parent,false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        // A null and an empty children list both count as a leaf. The listener is set again on
        // each bind because a recycled row may change between the two kinds.
        if (items.get(holder.getAdapterPosition()).getChildren() != null && items.get(holder.getAdapterPosition()).getChildren().size() > 0) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The children are read before items is cleared, because after the clear the
                    // tapped row can no longer be looked up by position.
                    List<Category> items_temp = items.get(holder.getAdapterPosition()).getChildren();
                    items.clear();
                    items.addAll(items_temp);
                    notifyDataSetChanged();
                }
            });
        } else {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onCategoryStateChanged.OnCategorySelected(items.get(holder.getAdapterPosition()));
                }
            });
        }
        holder.txtTitle.setText(items.get(holder.getAdapterPosition()).getTitle());
    }


    @Override
    public int getItemCount() {
        return items.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView txtTitle;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            txtTitle = itemView.findViewById(R.id.rec_category_select__item_txt);
        }
    }


    /**
     * Called only for rows without children, with the tapped Category object.
     */
    public interface OnCategoryStateChanged {
        void OnCategorySelected(Category category);
    }
}
