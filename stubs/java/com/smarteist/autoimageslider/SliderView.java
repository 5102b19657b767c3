/*
 * Stand-in for the image slider (com.smarteist.autoimageslider), which no reachable registry
 * serves: a horizontal list that snaps to one full-width page at a time and swipes between them.
 */
package com.smarteist.autoimageslider;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

public class SliderView extends RecyclerView {

    /**
     * The library's slider can cycle through pages on its own and show a page indicator. This stub
     * moves between pages only on swipes.
     */
    public SliderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutManager(new LinearLayoutManager(context, HORIZONTAL, false));
        new PagerSnapHelper().attachToRecyclerView(this);
    }

    public <VH extends SliderViewAdapter.ViewHolder> void setSliderAdapter(SliderViewAdapter<VH> sliderAdapter) {
        Adapter<Page<VH>> pages = new Adapter<Page<VH>>() {
            @NonNull
            @Override
            public Page<VH> onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                VH holder = sliderAdapter.onCreateViewHolder(parent);
                holder.itemView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                return new Page<>(holder);
            }

            @Override
            public void onBindViewHolder(@NonNull Page<VH> page, int position) {
                sliderAdapter.onBindViewHolder(page.holder, position);
            }

            @Override
            public int getItemCount() {
                return sliderAdapter.getCount();
            }
        };
        sliderAdapter.setObserver(pages::notifyDataSetChanged);
        setAdapter(pages);
    }

    private static class Page<VH extends SliderViewAdapter.ViewHolder> extends ViewHolder {
        final VH holder;

        Page(VH holder) {
            super(holder.itemView);
            this.holder = holder;
        }
    }
}
