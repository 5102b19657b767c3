/*
 * Lists answer options as cards showing answer text, description and price, and lets the user
 * single-select one. Selection is stored in each Field's selected flag. A click clears all flags
 * via deselectAll, marks the clicked Field, passes the whole Field to OnItemSelected and
 * highlights its card.
 */
package com.calmelin.sidra.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.calmelin.sidra.R;
import com.calmelin.sidra.models.Field;

import java.util.List;

public class YourRequestAdapter extends RecyclerView.Adapter<YourRequestAdapter.MyViewHolder> {

    public class MyViewHolder extends RecyclerView.ViewHolder{
        public TextView txtTitle;
        public TextView txtDescription;
        public AppCompatButton btnSubmit;
        public TextView txtPrice;
        public LinearLayout mainHolder;


        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            txtTitle = itemView.findViewById(R.id.rec_your_request_txt_title);
            txtDescription = itemView.findViewById(R.id.rec_your_request_txt_description);
            txtPrice = itemView.findViewById(R.id.rec_your_request_txt_price);
            mainHolder = itemView.findViewById(R.id.your_request_main_holder);
        }
    }

    /**
     * The list is used in place, so selection changes are written into these Field objects and are
     * visible to the caller.
     */
    private List<Field> items;
    private Context context;
    private OnItemSelected onItemSelected;


    public YourRequestAdapter(List<Field> items , Context context , OnItemSelected onItemSelected){
        this.items = items;
        this.context = context;
        this.onItemSelected = onItemSelected;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.rec_your_request_item , parent , false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final MyViewHolder holder, final int position) {

        // Set in both branches so a recycled holder never keeps a previous row's highlight.
        if(items.get(position).isSelected()) {
            holder.mainHolder.setBackground(ContextCompat.getDrawable(context, R.drawable.back_white_item_selected));
        }
        else {
            holder.mainHolder.setBackground(ContextCompat.getDrawable(context, R.drawable.back_white_item));
        }

        // The price is shown as given, followed by a space and a fixed currency word.
        holder.txtPrice.setText(items.get(position).getPrice() + " " + "تومان");
        holder.txtTitle.setText(items.get(position).getAnswer());
        holder.txtDescription.setText(items.get(position).getDescription());

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Order matters: all flags are cleared and a full rebind is requested before this
                // Field is marked, so the rebind shows only it as selected.
                deselectAll();
                items.get(position).setSelected(true);
                onItemSelected.OnSelected(items.get(position));
                holder.mainHolder.setBackground(ContextCompat.getDrawable(context, R.drawable.back_white_item_selected));

            }
        });

    }


    private void deselectAll(){
        for (int i=0; i< items.size();i++){
            items.get(i).setSelected(false);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Receives the selected Field itself, so the caller can read its price and other values
     * without looking it up again.
     */
    public interface OnItemSelected{
        public void OnSelected(Field field);
    }


}
