/*
 * Shows a fixed four-page intro carousel in a RecyclerView. Each holder inflates intro_item, and
 * binding chooses an image and hard-coded text from the position alone, with no backing list.
 * getItemCount fixes the count at four, and the branches in onBindViewHolder cover positions 0 to
 * 3. Glide loads each drawable scaled to fit the image view.
 */
package com.calmelin.sidra.adapters;

import android.content.Context;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calmelin.sidra.R;
import com.bumptech.glide.Glide;

public class IntroAdapter extends RecyclerView.Adapter<IntroAdapter.MyViewHolder> {

    /**
     * Used only to get the LayoutInflater in onCreateViewHolder.
     */
    private Context context;

    public IntroAdapter(Context context) {
        this.context = context;
    }


    public class MyViewHolder extends RecyclerView.ViewHolder {
        public ImageView imageView;
        public TextView textView;
        public TextView txtHeader;

        public MyViewHolder(View view) {
            super(view);
            imageView = view.findViewById(R.id.pager_animation);
            textView = view.findViewById(R.id.pager_txt_text);
            txtHeader = view.findViewById(R.id.intro_text_header);
        }
    }

    @Override
    public IntroAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.intro_item, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(IntroAdapter.MyViewHolder holder, int position) {
        // Setting a ScrollingMovementMethod on each bind lets text longer than the view scroll
        // inside it instead of being cut off.
        holder.textView.setMovementMethod(new ScrollingMovementMethod());

        // Pages 0 and 1 clear and hide the header, while pages 2 and 3 set only the image and the
        // body text.
        if (position == 0) {
            Glide.with(holder.itemView).load(R.drawable.intro1).fitCenter().into(holder.imageView);
            holder.txtHeader.setText("");
            holder.txtHeader.setVisibility(View.GONE);
            holder.textView.setText("به اپلیکیشن خدماتی سیدرا خوش آمدید\n کلیه خدمات منزل و نگهداری و پرستاری از سالمندان\nو خدمات اتومبیل خود را به سیدرا بسپارید");
        } else if (position == 1) {
            Glide.with(holder.itemView).load(R.drawable.intro2).fitCenter().into(holder.imageView);
            holder.txtHeader.setText("");
            holder.txtHeader.setVisibility(View.GONE);
            holder.textView.setText("استادکاران سیدرا  در زمان مشخص شده توسط شما \nدر محل حضور پیدا میکنند و دیگر نگران کارهایتان نباشید");
        } else if (position == 2) {
            Glide.with(holder.itemView).load(R.drawable.intro3).fitCenter().into(holder.imageView);
            holder.textView.setText("سیدرا به هر مناسبت کد تخفیف هدیه میده که میتونید در\nسفارشات به کار ببرید و از خدمات استفاده کنید.");
        } else if (position == 3) {
            Glide.with(holder.itemView).load(R.drawable.intro4).fitCenter().into(holder.imageView);
            holder.textView.setText("در نهایت اگر از خدمت سیدرا راضی بودید\nستاره یادتون نره!");
        }
    }

    @Override
    public int getItemCount() {
        // Fixed at four to match the branches in onBindViewHolder, so any larger count would bind
        // positions that no branch handles.
        return 4;
    }
}
