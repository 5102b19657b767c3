/*
 * Supplies slides to the auto image slider library. Each slide loads its image URL with Glide, and
 * when tapped opens OrderMainActivity with the slide's under_cat_num and cat_id as extras.
 * renewItems swaps in a new list, while deleteItem and addItem change the current one; each then
 * redraws all slides.
 */
package com.calmelin.sidra.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calmelin.sidra.R;
import com.calmelin.sidra.models.SliderItem;
import com.calmelin.sidra.views.orders.OrderMainActivity;
import com.bumptech.glide.Glide;
import com.smarteist.autoimageslider.SliderViewAdapter;

import java.util.ArrayList;
import java.util.List;

public class SliderAdapter extends SliderViewAdapter<SliderAdapter.SliderAdapterVH> {

   private List<SliderItem> mSliderItems = new ArrayList<>();
    private Context context;
   public SliderAdapter(Context context) {
       this.context = context;
   }

   /**
    * Keeps the passed list by reference, so later deleteItem and addItem calls change the caller's
    * list.
    */
   public void renewItems(List<SliderItem> sliderItems) {
       this.mSliderItems = sliderItems;
       notifyDataSetChanged();
   }

   /**
    * position must be a valid index in the current list, or List.remove throws.
    */
   public void deleteItem(int position) {
       this.mSliderItems.remove(position);
       notifyDataSetChanged();
   }

   public void addItem(SliderItem sliderItem) {
       this.mSliderItems.add(sliderItem);
       notifyDataSetChanged();
   }

   @Override
   public SliderAdapterVH onCreateViewHolder(ViewGroup parent) {
       // Inflated with a null parent, so no parent layout params are applied to the slide's root
       // view.
       View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.image_slider_layout_item, null);
       return new SliderAdapterVH(inflate);
   }

   @Override
   public void onBindViewHolder(SliderAdapterVH viewHolder, final int position) {

       SliderItem sliderItem = mSliderItems.get(position);
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The slide is read from mSliderItems at tap time, using the position captured at
                // bind, so a list swapped in by renewItems is the one consulted.
                Intent intent = new Intent(context, OrderMainActivity.class);
                intent.putExtra("under_cat_num",mSliderItems.get(position).getUnder_cat_num());
                intent.putExtra("cat_id",mSliderItems.get(position).getCat_id());
                context.startActivity(intent);
            }
        });
       Glide.with(viewHolder.itemView)
               .load(sliderItem.getImageUrl())
               .fitCenter()
               .into(viewHolder.imageViewBackground);
   }
   @Override
   public int getCount() {
       return mSliderItems.size();
   }

   /**
    * Holds the slide's root view and the background image view that Glide fills.
    */
   class SliderAdapterVH extends SliderViewAdapter.ViewHolder {

       View itemView;
       ImageView imageViewBackground;
       ImageView imageGifContainer;
       TextView textViewDescription;

       public SliderAdapterVH(View itemView) {
           super(itemView);
           imageViewBackground = itemView.findViewById(R.id.iv_auto_image_slider);
           this.itemView = itemView;
       }
   }

}
