/*
 * Lists workers with a photo, name and star rating, and lets the user single-select one. The
 * choice is kept in each Worker's selected flag and shown as a background drawable. A row click
 * clears every flag, reports the worker's id through OnItemSelected and highlights that row at
 * once. The info button instead opens a MasterInfo dialog for that worker.
 */
package com.calmelin.sidra.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.calmelin.sidra.R;
import com.calmelin.sidra.models.Worker;
import com.calmelin.sidra.views.dialogs.MasterInfo;
import com.bumptech.glide.Glide;

import java.util.List;

public class WorkersAdapter extends RecyclerView.Adapter<WorkersAdapter.MyViewHolder> {

    public class MyViewHolder extends RecyclerView.ViewHolder{

        public ImageView imgMain;
        public TextView txtTitle;
        public RatingBar ratingBar;
        public TextView btnInfo;
        public LinearLayout mainHolder;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            imgMain = itemView.findViewById(R.id.rec_workmen_item_image);
            txtTitle = itemView.findViewById(R.id.rec_workmen_item_title);
            ratingBar = itemView.findViewById(R.id.rec_workmen_item_rating);
            btnInfo = itemView.findViewById(R.id.rec_workmen_item_btn_info);
            mainHolder = itemView.findViewById(R.id.rec_worker_item_holder);
        }
    }

    private List<Worker> items;
    private Context context;
    /**
     * Public, so callers can replace the listener after construction.
     */
    public OnItemSelected onItemSelected;

    public interface OnItemSelected{
        public void OnSelected(String worker_id);
    }

    public WorkersAdapter(List<Worker> items , Context context , OnItemSelected onItemSelected){
        this.items = items;
        this.context = context;
        this.onItemSelected = onItemSelected;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(context).inflate(R.layout.rec_workman_item , parent , false);
        return new MyViewHolder(view);

    }

    @Override
    public void onBindViewHolder(@NonNull final MyViewHolder holder, final int position) {

        holder.btnInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is shown through the context's support fragment manager. The adapter
                // must therefore be built with an AppCompatActivity as its context, or this cast
                // throws ClassCastException.
                MasterInfo masterInfo = new MasterInfo(items.get(holder.getAdapterPosition()).getId());
                masterInfo.show(((AppCompatActivity)context).getSupportFragmentManager() , "tag");
            }
        });

        // The background is set in both branches because a recycled holder may still carry the
        // highlight of the row it showed before.
        if(items.get(position).isSelected()) {
            holder.mainHolder.setBackground(ContextCompat.getDrawable(context, R.drawable.back_worker_item_selected));
        }
        else{
            holder.mainHolder.setBackground(ContextCompat.getDrawable(context, R.drawable.bacl_worker_item));
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Flags are cleared and a rebind is requested before this item is marked, so the
                // pending rebind paints only this row as selected. The background is also set
                // directly for immediate feedback.
                deselectAll();
                onItemSelected.OnSelected(items.get(position).getId());
                items.get(position).setSelected(true);
                holder.mainHolder.setBackground(ContextCompat.getDrawable(context, R.drawable.back_worker_item_selected));

            }
        });

        holder.txtTitle.setText(items.get(position).getFull_name());
        // The star value is held as text and Float.parseFloat throws NumberFormatException if it
        // is not numeric. For example, "4.5" gives a rating of 4.5.
        holder.ratingBar.setRating(Float.parseFloat(items.get(position).getStar()));

        Glide.with(holder.itemView).load(items.get(holder.getAdapterPosition()).getP_photo())
                .fitCenter()
                .into(holder.imgMain);

    }

    private void deselectAll(){
        for(int i=0 ; i < items.size(); i++){
            items.get(i).setSelected(false);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }


}
