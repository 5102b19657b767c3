/*
 * Shows a list of categories as radio-button rows and keeps at most one of them selected. The
 * choice is stored in each Category's own selected flag rather than in the adapter. Binding copies
 * that flag onto the button. A click clears every flag through deselectAll, which also triggers a
 * full rebind, then marks the clicked item and hands its id to the OnCategorySelected listener.
 */
package com.calmelin.sidra.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.calmelin.sidra.R;
import com.calmelin.sidra.models.Category;

import java.util.List;

public class SubCategoriesAdapter extends RecyclerView.Adapter<SubCategoriesAdapter.MyViewHolder> {

    public class MyViewHolder extends RecyclerView.ViewHolder{
        public RadioButton radioBtn;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            radioBtn = itemView.findViewById(R.id.rec_category_select_item_radio);


        }
    }

    //variables
    private List<Category> items;
    private Context context;
    private OnCategorySelected onCategorySelected;

    /**
     * Callback that receives the id of a category the user has just picked; its only call site is
     * the selecting branch of the click handler.
     */
    public interface OnCategorySelected{
        public void OnSelected(String id);
    }


    public SubCategoriesAdapter(Context context , List<Category> items , OnCategorySelected onCategorySelected){
        this.context = context;
        this.items = items;
        this.onCategorySelected = onCategorySelected;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(context).inflate(R.layout.rec_category_select_item , parent , false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final MyViewHolder holder, final int position) {

        // The flag is written back unchanged in both branches. The radio button is set either way
        // because a recycled holder may still show the previous row's checked state.
        if(items.get(position).isSelected()) {
            holder.radioBtn.setChecked(true);
            items.get(position).setSelected(true);
        }
        else{
            holder.radioBtn.setChecked(false);
            items.get(position).setSelected(false);
        }

        holder.radioBtn.setText(items.get(position).getTitle());

        holder.radioBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Clearing every item first and requesting a full rebind is what unchecks the
                // other rows. The clicked item is marked afterwards, so that rebind shows only it
                // as checked.
                deselectAll();
                if(items.get(position).isSelected()) {
                    holder.radioBtn.setChecked(false);
                    items.get(position).setSelected(false);
                }
                else{
                    holder.radioBtn.setChecked(true);
                    items.get(position).setSelected(true);
                    onCategorySelected.OnSelected(items.get(position).getId());
                }

            }
        });


    }

    private void deselectAll(){
        for(int i= 0 ; i < items.size() ; i++){
            items.get(i).setSelected(false);
        }
        notifyDataSetChanged();
    }



    @Override
    public int getItemCount() {
        return items.size();
    }



}
