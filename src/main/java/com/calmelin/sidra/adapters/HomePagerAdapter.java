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
import com.github.islamkhsh.CardSliderAdapter;

import java.util.List;

/**
 * Supplies the home card slider with one card per category, using the same title and Glide image
 * binding and the same tap action as HomeCategoryAdapter. Binding happens in bindVH, the hook
 * CardSliderAdapter calls, not in onBindViewHolder. A tap opens OrderMainActivity with the
 * category's under_cat_num and cat_id.
 */
public class HomePagerAdapter extends CardSliderAdapter<HomePagerAdapter.MyViewHolder> {

    private Context context;
    private List<Category> items;

    public HomePagerAdapter(Context context, List<Category> items) {
        this.context = context;
        this.items = items;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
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
        // The card uses its own layout, rec_home_pager_item. That layout must contain the
        // rec_home_category_pic and rec_home_category_title ids the holder looks up.
        View itemView = LayoutInflater.from(context)
                .inflate(R.layout.rec_home_pager_item, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void bindVH(MyViewHolder myViewHolder, int position) {
        // The title and image both come from the holder's adapter position, not the position
        // argument.
        myViewHolder.txtTitle.setText(items.get(myViewHolder.getAdapterPosition()).getTitle());
        Glide.with(myViewHolder.itemView)
                .load(items.get(myViewHolder.getAdapterPosition()).getPic())
                .fitCenter()
                .into(myViewHolder.pic);
        myViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The click reads the holder's position again when the card is tapped. The extras
                // keys must match those read by OrderMainActivity, the same as in
                // HomeCategoryAdapter.
                Intent intent=new Intent(context,OrderMainActivity.class);
                intent.putExtra("under_cat_num",items.get(myViewHolder.getAdapterPosition()).getUnder_cat_num());
                intent.putExtra("cat_id",items.get(myViewHolder.getAdapterPosition()).getId());
                context.startActivity(intent);
            }
        });

    }
}
