/*
 * Shows the stored user's orders as RecyclerView rows and fetches them from the server page by
 * page. The constructor requests the first page. Each bind records the furthest position reached,
 * and when that is the last loaded row and the server reported more pages, it requests the next
 * one. loadMoreData parses the JSON reply into Order objects, appends them to the shared items
 * list, advances page and redraws every row. The OnWaitNeeded listener gets wait=true as each
 * request starts, and wait=false with an item count or an error code when it ends.
 */
package com.calmelin.sidra.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.recyclerview.widget.RecyclerView;

import com.calmelin.sidra.APIController.APIClient;
import com.calmelin.sidra.APIController.APIInterface;
import com.calmelin.sidra.R;
import com.calmelin.sidra.models.Order;
import com.calmelin.sidra.utils.ConfigData;
import com.calmelin.sidra.utils.CustomToast;
import com.calmelin.sidra.utils.ServerConfig;
import com.calmelin.sidra.views.dialogs.MapDialog;
import com.calmelin.sidra.views.orders.CancelOrder;
import com.calmelin.sidra.views.orders.OrderDetailActivity;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

@SuppressLint("NotifyDataSetChanged")
public class OrderPagingAdapter extends RecyclerView.Adapter<OrderPagingAdapter.MyViewHolder> {
    /**
     * List passed in by the caller and kept by reference; loadMoreData appends each page to it and
     * rows are drawn straight from it.
     */
    private List<Order> items;
    private Context context;
    private OnWaitNeeded onWaitNeeded;

    /**
     * Zero-based index of the next page to request. It advances only after a page is parsed, so a
     * failed page is asked for again on the next trigger.
     */
    private int page = 0;
    /**
     * Page count read from the reply's "page" field. It stays 0 until the first reply arrives,
     * which blocks the bind-time check from loading until then.
     */
    private int max_page = 0;
    private int max_position = 0;
    /** True while a page request is out, so binding the last row again does not ask twice. */
    private boolean loading = false;

    /**
     * Starts fetching page 0 at once, so onWaitNeeded must be ready to receive calls before the
     * constructor returns. Replies are appended after any rows already in items.
     */
    public OrderPagingAdapter(List<Order> items, Context context, OnWaitNeeded onWaitNeeded) {
        this.items = items;
        this.context = context;
        this.onWaitNeeded = onWaitNeeded;
        loadMoreData();
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.rec_order_item, parent, false);
        return new MyViewHolder(view);
    }

    /**
     * Every read uses getAdapterPosition, and the click listeners call it again when tapped, so a
     * click acts on the row's position at that moment rather than the one it was bound at.
     */
    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        // Only status "0" or "1" orders get a visible cancel button, which passes the order id as
        // "sid"; a reused row of any other status hides it again.
        if (items.get(holder.getAdapterPosition()).getStatus().equals("0") || items.get(holder.getAdapterPosition()).getStatus().equals("1")) {
            holder.btnCancel.setVisibility(View.VISIBLE);
            holder.btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent cancelIntent = new Intent(context, CancelOrder.class);
                    cancelIntent.putExtra("sid", items.get(holder.getAdapterPosition()).getId());
                    context.startActivity(cancelIntent);
                }
            });
        } else {
            holder.btnCancel.setVisibility(View.GONE);
        }

        Glide.with(holder.itemView)
                .load(items.get(holder.getAdapterPosition())
                        .getPic())
                .fitCenter()
                .into(holder.pic);

        // loadMoreData stores "0" as the phone for orders whose full_name came back as the text
        // "null", so the call button is disabled for them. The else branch re-enables it on a
        // recycled row.
        if (items.get(holder.getAdapterPosition()).getPhonenumber().equals("0")) {
            holder.btnCallWorker.setEnabled(false);
        } else {
            holder.btnCallWorker.setEnabled(true);
        }

        // Opens the dialer with a tel: URI built from the row's phone; ACTION_DIAL only fills in
        // the number, and the user still places the call.
        holder.btnCallWorker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = null;
                try {
                    intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + items.get(holder.getAdapterPosition()).getPhonenumber()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                context.startActivity(intent);
            }
        });

        // The context must be an AppCompatActivity, because the map dialog is shown through its
        // support fragment manager; lat and log are passed as the stored strings.
        holder.btnLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new MapDialog(items.get(holder.getAdapterPosition()).getLat(),
                        items.get(holder.getAdapterPosition()).getLog())
                        .show(((AppCompatActivity) context)
                        .getSupportFragmentManager(), "tag");
            }
        });
        holder.txtTime.setText(items.get(holder.getAdapterPosition()).getDate_time() + " " + items.get(holder.getAdapterPosition()).getTime_item());
        holder.txtPrice.setText(getPrice(items.get(holder.getAdapterPosition()).getPrice()));
        holder.txtWorkerName.setText(items.get(holder.getAdapterPosition()).getFull_name());
        holder.txtAddress.setText(items.get(holder.getAdapterPosition()).getAddress());
        holder.txtState.setText(getStatusText(items.get(holder.getAdapterPosition()).getStatus()));
        holder.txtTitle.setText(items.get(holder.getAdapterPosition()).getCategory_title());
        // Only the exact value "wallet" gets the wallet label; every other pay_type shows the cash
        // label.
        if (items.get(holder.getAdapterPosition()).getPay_type().equals("wallet")) {
            holder.txtPayType.setText("کیف پول");
        } else {
            holder.txtPayType.setText("نقدی");
        }

        holder.btnDetails.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, OrderDetailActivity.class);
                intent.putExtra("id", items.get(holder.getAdapterPosition()).getId());
                context.startActivity(intent);
            }
        });

        // Raises max_position to this row when it is further down; scrolling back up never lowers
        // it, so the check below compares the furthest row reached with the list size.
        if (holder.getAdapterPosition() > max_position)
            max_position = holder.getAdapterPosition();

        // Example: with 10 items loaded, binding position 9 gives 9 + 1 == 10, so the next page is
        // requested if page < max_page and no page request is out.
        if (max_position + 1 == items.size() && page < max_page && !loading)
            loadMoreData();
    }

    /**
     * Maps the status codes "0" to "6" to Persian labels: ongoing, accepted, cancelled by the
     * user, cancelled by the worker, priced, paid, and reviewed. Any other string yields the
     * unknown label.
     */
    private String getStatusText(String status) {
        if (status.equals("0")) {
            return "جاری";
        } else if (status.equals("1")) {
            return "پذیرفته شده";
        } else if (status.equals("2")) {
            return "لغو شده توسط کاربر";
        } else if (status.equals("3")) {
            return "لغو شده توسط استاد کار";
        } else if (status.equals("4")) {
            return "قیمت گذاری شده(اتمام توسط استادکار)";
        } else if (status.equals("5")) {
            return "پرداخت شده(اتمام)";
        } else if (status.equals("6")) {
            return "ثبت نظر";
        } else
            return "نامشخص";
    }

    /**
     * A price of "0" shows the negotiable label. Any other string is shown as is with the toman
     * unit appended, so "50000" becomes "50000 تومان".
     */
    private String getPrice(String price) {
        if (price.equals("0")) {
            return "توافقی";
        } else {
            return price + " تومان";
        }
    }


    /**
     * Sends the request for the current page. The loading flag set here is what the bind check
     * reads to avoid a second request while one is out.
     */
    public void loadMoreData() {
        // -1 with wait=true is the value sent at the start of every request.
        onWaitNeeded.OnWait(true, -1);
        loading = true;
        APIInterface apii = APIClient.getApiClient().create(APIInterface.class);
        ConfigData data = new ConfigData(context);
        // The request carries the API key, the stored user_id and the page index.
        apii.get_norm_service(ServerConfig.getApiKey(), data.getValue("user_id", "0nouser0"), page)
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        // Cleared before parsing, so a parse failure still leaves paging able to
                        // retry.
                        loading = false;
                        try {
                            // For an unsuccessful HTTP status Retrofit's body() is null. That
                            // case, like malformed JSON, lands in the catch below.
                            JSONObject root = new JSONObject(response.body().string());
                            // Example: if the first reply says "page" is "3", page becomes 1 and
                            // loading continues while page < 3, so pages 0, 1 and 2 are fetched.
                            max_page = Integer.parseInt(root.getString("page"));
                            JSONArray jsonArray = root.getJSONArray("list");
                            List<Order> orders = new ArrayList<>();
                            Order order;
                            for (int i = 0; i < jsonArray.length(); i++) {
                                order = new Order();
                                order.setId(jsonArray.getJSONObject(i).getString("id"));
                                order.setPrice(jsonArray.getJSONObject(i).getString("price"));
                                order.setStatus(jsonArray.getJSONObject(i).getString("status"));
                                order.setAddress(jsonArray.getJSONObject(i).getString("address"));
                                order.setDate_time(jsonArray.getJSONObject(i).getString("date_item"));
                                order.setTime_item(jsonArray.getJSONObject(i).getString("time_item"));
                                order.setCategory_title(jsonArray.getJSONObject(i).getString("category_title"));
                                order.setPay_type(jsonArray.getJSONObject(i).getString("pay_type"));
                                order.setPic(jsonArray.getJSONObject(i).getString("p_photo"));
                                // An order whose full_name is the text "null" gets a placeholder
                                // name meaning not accepted, phone "0" so its call button is
                                // disabled, and a logo from the server host in place of p_photo.
                                // phone is only read when a name is present.
                                if(!jsonArray.getJSONObject(i).getString("full_name").equals("null")) {
                                    order.setFull_name(jsonArray.getJSONObject(i).getString("full_name"));
                                    order.setPhonenumber(jsonArray.getJSONObject(i).getString("phone"));
                                }else {
                                    order.setFull_name("پذیرفته نشده");
                                    order.setPhonenumber("0");
                                    order.setPic(ServerConfig.getBaseHostURL()+"photo/public/logo.png");
                                }
                                order.setPay_status(jsonArray.getJSONObject(i).getString("pay_status"));
                                order.setLat(jsonArray.getJSONObject(i).getString("latitude"));
                                order.setLog(jsonArray.getJSONObject(i).getString("longitude"));
                                orders.add(order);
                            }
                            // Rows are appended before page is advanced and the whole list is
                            // redrawn. The listener then gets the total count, which is 0 when the
                            // list is still empty.
                            items.addAll(orders);
                            page++;
                            notifyDataSetChanged();
                            if (items.size() == 0){
                                onWaitNeeded.OnWait(false, 0);
                            }else {
                                onWaitNeeded.OnWait(false, items.size());
                            }
                        } catch (Exception e) {
                            CustomToast.showToast(e.getMessage(),context);
                            // page 0 here means no page has loaded yet, so -2 marks a failed first
                            // load and -1 a failure on a later page.
                            if (page == 0) {
                                onWaitNeeded.OnWait(false, -2);
                            } else {
                                onWaitNeeded.OnWait(false, -1);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        loading = false;
                        if (page == 0) {
                            onWaitNeeded.OnWait(false, -2);
                        } else {
                            onWaitNeeded.OnWait(false, -1);
                        }
                    }
                });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Holds the views of one rec_order_item row, looked up once when the row is inflated.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public ImageView pic;
        public TextView txtTime;
        public TextView txtPrice;
        public TextView txtAddress;
        public TextView btnLocation;
        public TextView btnCallWorker;
        public TextView txtWorkerName;
        public TextView txtState;
        public TextView btnDetails;
        public AppCompatButton btnCancel;
        public TextView txtTitle;
        public TextView txtPayType;

        public MyViewHolder(View itemView) {
            super(itemView);
            pic = itemView.findViewById(R.id.rec_order_user_pic);
            txtTime = itemView.findViewById(R.id.rec_order_txt_time);
            txtPrice = itemView.findViewById(R.id.rec_order_txt_price);
            txtAddress = itemView.findViewById(R.id.rec_order_txt_address);
            btnLocation = itemView.findViewById(R.id.rec_order_btn_location);
            btnCallWorker = itemView.findViewById(R.id.rec_order_btn_worker_call);
            txtWorkerName = itemView.findViewById(R.id.rec_order_txt_worker_name);
            txtState = itemView.findViewById(R.id.rec_order_txt_order_state);
            btnDetails = itemView.findViewById(R.id.rec_order_btn_details);
            btnCancel = itemView.findViewById(R.id.rec_order_btn_cancel);
            txtTitle = itemView.findViewById(R.id.rec_order_txt_title);
            txtPayType = itemView.findViewById(R.id.rec_order_txt_pay_type);
        }
    }

    /**
     * wait is true when a request starts and false when it ends. numOfItems is then the total
     * loaded on success, -2 for a failed first page, or -1 for a later failure.
     */
    public interface OnWaitNeeded {
        void OnWait(boolean wait, int numOfItems);
    }
}
