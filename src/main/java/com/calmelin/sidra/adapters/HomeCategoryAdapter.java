/*
 * Shows categories as tappable tiles, each with a title and an image that Glide loads from the
 * item's getPic() value. A tap starts OrderMainActivity with the category's id and under_cat_num
 * as extras. HomeRowsAdapter uses it as the inner adapter of each home row.
 */
package com.calmelin.sidra.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calmelin.sidra.R;
import com.calmelin.sidra.models.Category;
import com.calmelin.sidra.views.orders.OrderMainActivity;
import com.bumptech.glide.Glide;

import java.util.List;

public class HomeCategoryAdapter extends RecyclerView.Adapter<HomeCategoryAdapter.MyViewHolder> {
    private List<Category> items;
    private Context context;


    public HomeCategoryAdapter(List<Category> items, Context context) {
        this.items = items;
        this.context = context;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder{
        private ImageView pic;
        private TextView txtTitle;

        public MyViewHolder(View view) {
            super(view);
            pic = view.findViewById(R.id.rec_home_category_pic);
            txtTitle = view.findViewById(R.id.rec_home_category_title);
        }
    }
    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context)
                .inflate(R.layout.rec_home_category, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        // The holder's adapter position is used in place of the position argument, so bind and
        // click both read the row's current place.
        holder.txtTitle.setText(items.get(holder.getAdapterPosition()).getTitle());
        // A TextView runs a marquee only while it is selected, so this lets a long title scroll if
        // its layout asks for marquee ellipsizing.
        holder.txtTitle.setSelected(true);
        // Glide.with on the item view ties the request to that view's lifecycle. fitCenter scales
        // the whole image inside the ImageView without cropping.
        Glide.with(holder.itemView)
                .load(items.get(holder.getAdapterPosition()).getPic())
                .fitCenter()
                .into(holder.pic);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(context,OrderMainActivity.class);
                // The position is read again at click time, so the extras match the item shown
                // when the tile is tapped. The keys "under_cat_num" and "cat_id" must match what
                // OrderMainActivity reads.
                intent.putExtra("under_cat_num",items.get(holder.getAdapterPosition()).getUnder_cat_num());
                intent.putExtra("cat_id",items.get(holder.getAdapterPosition()).getId());
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

}
