/*
 * Shows the user's wallet transactions in a RecyclerView and fetches them from the server one page
 * at a time. The constructor requests the first page. Each later page is requested from
 * onBindViewHolder once the furthest bound position reaches the last loaded item, but only while
 * page is below max_page and no request is in flight. Each JSON response is parsed into
 * Transaction objects, which are appended to the shared items list before notifyDataSetChanged is
 * called. OnWaitNeeded hears when each request starts and ends, receiving either the item count or
 * a negative code for the outcome.
 */
package com.calmelin.sidra.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calmelin.sidra.APIController.APIClient;
import com.calmelin.sidra.APIController.APIInterface;
import com.calmelin.sidra.R;
import com.calmelin.sidra.models.Transaction;
import com.calmelin.sidra.utils.ConfigData;
import com.calmelin.sidra.utils.ServerConfig;

import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MyTransactionsPaging extends RecyclerView.Adapter<MyTransactionsPaging.MyViewHolder> {

    /**
     * Used to inflate rows, read the stored user id and resolve the red tint.
     */
    private Context context;
    /**
     * The caller's list is appended to directly, so it grows with every page that loads.
     */
    private List<Transaction> items;
    private OnWaitNeeded onWaitNeeded;
    /**
     * Index of the next page to request, which rises by one only after a response parses fully.
     */
    private int page=0;
    /**
     * Page count taken from the "pages" field of the latest response. It stays zero until that
     * response arrives, so no further page can be requested before the first one returns.
     */
    private int max_page=0;
    /**
     * Highest adapter position bound so far. It only grows, so scrolling back up never resets the
     * load trigger.
     */
    private int max_position=0;
    /** True while a page request is out, so binding the last item again does not ask twice. */
    private boolean loading=false;

    /**
     * item_count is -1 when a request starts or a later page fails, -2 when the first page fails,
     * and the total item count (0 if empty) after a success.
     */
    public interface OnWaitNeeded {
        void OnWait(boolean show, int item_count);
    }

    public MyTransactionsPaging(List<Transaction> items, Context context,OnWaitNeeded onWaitNeeded) {
        this.items = items;
        this.context = context;
        this.onWaitNeeded = onWaitNeeded;
        // Starts the first request at once, so OnWait(true, -1) reaches the listener while the
        // constructor is still running.
        loadMoreData();
    }


    public class MyViewHolder extends RecyclerView.ViewHolder {
        public ImageView image;
        public TextView txtPriceLabel;
        public TextView txtPrice;
        public TextView txtTime;
        public TextView txtDate;
        public TextView txtDescription;
        public RelativeLayout imageHolder;

        public MyViewHolder(View view) {
            super(view);
            imageHolder = view.findViewById(R.id.rec_transaction_image_holder);
            image = view.findViewById(R.id.rec_transaction_image);
            txtPrice = view.findViewById(R.id.rec_transaction_txt_price);
            txtPriceLabel = view.findViewById(R.id.rec_transaction_txt_price_label);
            txtDate = view.findViewById(R.id.rec_transaction_txt_date);
            txtTime = view.findViewById(R.id.rec_transaction_txt_time);
            txtDescription = view.findViewById(R.id.rec_transaction_txt_description);
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View itemView = LayoutInflater.from(context).inflate(R.layout.rec_transaction_item, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        holder.txtDate.setText(items.get(holder.getAdapterPosition()).getDate());
        holder.txtTime.setText(items.get(holder.getAdapterPosition()).getTime());
        holder.txtPrice.setText(items.get(holder.getAdapterPosition()).getValue());
        holder.txtDescription.setText(items.get(holder.getAdapterPosition()).getDescription());

        // Only the exact type "inc" gets green text and no tint, and every other type gets red
        // text, a red tint and the rule icon.
        if (items.get(holder.getAdapterPosition()).getType().equals("inc")) {
            holder.txtPrice.setTextColor(Color.GREEN);
            holder.txtPriceLabel.setTextColor(Color.GREEN);
            holder.imageHolder.setBackgroundTintList(null);
            holder.image.setImageResource(R.drawable.ic_transaction_inc);
        } else {
            holder.txtPrice.setTextColor(Color.RED);
            holder.txtPriceLabel.setTextColor(Color.RED);
            holder.imageHolder.setBackgroundTintList(context.getResources().getColorStateList(R.color.red));
            holder.image.setImageResource(R.drawable.ic_baseline_horizontal_rule_24);
        }

        // For example, with 20 items loaded after the first page, binding position 19 sets
        // max_position to 19, and 19 + 1 == 20, so page 1 is requested if max_page is above 1.
        if(holder.getAdapterPosition() > max_position)
            max_position = holder.getAdapterPosition();

        // Fires only when the furthest position seen is exactly the last item. Once a page is
        // added, items.size() grows, so this stays false until the user scrolls to the new end.
        if(((max_position) + 1) == items.size()) {
            if(page < max_page && !loading) {
                loadMoreData();
            }
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    private void loadMoreData() {
        // Here -1 with show set to true signals that a request is starting, not an item count.
        onWaitNeeded.OnWait(true, -1);
        loading = true;

        APIInterface apiService = APIClient.getApiClient().create(APIInterface.class);

        ConfigData data = new ConfigData(context);

        // Requests the current page for the stored user_id, falling back to a fixed placeholder id
        // when none is saved.
        Call<ResponseBody> call = apiService.get_wallet_page(ServerConfig.getApiKey(), data.getValue("user_id", "0nouser0"),page);

        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // Cleared before parsing, so a later page that fails can be requested again when
                // the last item is bound again.
                loading = false;

                try {
                    // A missing body or any JSON error jumps to the catch below, which reports
                    // failure without adding items or advancing page.
                    String result = response.body().string();
                    JSONObject res = new JSONObject(result);

                    // "pages" arrives as a string and is parsed to an int, so a non-numeric value
                    // throws and counts as a failure.
                    MyTransactionsPaging.this.max_page = Integer.parseInt(res.getString("pages"));

                    JSONArray jsonArray = res.getJSONArray("list");

                    List<Transaction> transactions = new ArrayList<Transaction>();

                    for (int i = 0; i < jsonArray.length(); i++) {
                        Transaction item = new Transaction();

                        item.setDate(jsonArray.getJSONObject(i).getString("date"));
                        item.setTime(jsonArray.getJSONObject(i).getString("time"));
                        item.setDescription(jsonArray.getJSONObject(i).getString("description"));
                        item.setValue(jsonArray.getJSONObject(i).getString("value"));
                        item.setType(jsonArray.getJSONObject(i).getString("type"));
                        item.setDay(jsonArray.getJSONObject(i).getString("day"));

                        transactions.add(item);
                    }

                    // Items are added only after the whole array has parsed, so one bad record
                    // drops the entire page rather than part of it.
                    MyTransactionsPaging.this.items.addAll(transactions);
                    MyTransactionsPaging.this.page++;
                    // Redraws every row, not just the newly appended range.
                    MyTransactionsPaging.this.notifyDataSetChanged();

                    if (MyTransactionsPaging.this.items.size() == 0) {
                        onWaitNeeded.OnWait(false, 0);
                    } else {
                        onWaitNeeded.OnWait(false, MyTransactionsPaging.this.items.size());
                    }
                } catch (Exception e) {
                    // page has not advanced yet, so 0 here means nothing has loaded so far.
                    if(page == 0) {
                        onWaitNeeded.OnWait(false, -2);
                    }
                    else {
                        onWaitNeeded.OnWait(false, -1);
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // Network failures report the same codes as a parse failure and leave items and
                // page unchanged.
                loading = false;

                if(page == 0) {
                    onWaitNeeded.OnWait(false, -2);
                }
                else {
                    onWaitNeeded.OnWait(false, -1);
                }
            }
        });
    }
}
