/*
 * Shows the user's support tickets, fetching them from the server one page at a time and appending
 * each page to the list passed in. The constructor requests the first page straight away. After
 * that, onBindViewHolder asks for the next page when three things hold: the furthest-bound row is
 * the last loaded ticket, the server's reported page count has not been reached, and no request is
 * in flight. Progress and outcome are reported through OnWaitNeeded, whose lastIndex carries
 * either the new item count or a negative status code.
 */
package com.calmelin.sidra.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.calmelin.sidra.APIController.APIClient;
import com.calmelin.sidra.APIController.APIInterface;
import com.calmelin.sidra.R;
import com.calmelin.sidra.models.Ticket;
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

public class TicketListPagingAdapter extends RecyclerView.Adapter<TicketListPagingAdapter.MyViewHolder> {

    public class MyViewHolder extends RecyclerView.ViewHolder{

        public TextView txtSender;
        public TextView txtDescription;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);

            txtSender = itemView.findViewById(R.id.rec_ticket_sender);
            txtDescription = itemView.findViewById(R.id.rec_ticket_description);

        }

    }
    //variables
    private List<Ticket> items;
    private Context context;
    /**
     * page is the next page number to request and only advances after a page parses. max_page is
     * the page count the server last reported, and max_position is the highest position bound so
     * far.
     */
    private int page = 0;
    private int max_page = 0;
    private int max_position = 0;
    // True while a page request is out, so binding the last ticket again does not ask twice.
    private boolean loading = false;
    private OnWaitNeeded onWaitNeeded;

    /**
     * isLoading is true only for the call made as a request starts, which passes lastIndex -1. On
     * completion, lastIndex is the item count on success, -2 for a failure before any page has
     * loaded, and -1 for a failure after that.
     */
    public interface OnWaitNeeded{
        public void OnWait(boolean isLoading, int lastIndex);
    }

    //methods
    public TicketListPagingAdapter(Context context , List<Ticket> mItems, OnWaitNeeded onWaitNeeded){
        this.context = context;
        this.items = mItems;
        this.onWaitNeeded = onWaitNeeded;
        loadMoreData();
    }

    /**
     * Maps the server's sender codes admin, master and norm to fixed display labels; any other
     * code keeps the default label assigned first.
     */
    private String getSender(String sender){

        String result = "نامشخص";
        switch (sender){
            case "admin":
                result = "مدیریت";
                break;
            case "master":
                result = "کاربر استادکار";
                break;
            case "norm":
                result = "کاربر عادی";
                break;
        }

        return result;

    }

    public void loadMoreData(){
        onWaitNeeded.OnWait(true , -1);
        loading = true;
        APIInterface apii = APIClient.getApiClient().create(APIInterface.class);
        ConfigData data = new ConfigData(context);
        apii.norm_get_tickets(ServerConfig.getApiKey(),data.getValue("user_id" , "0nouser0") , page).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                loading = false;
                try {
                    JSONObject object = new JSONObject(response.body().string());
                    // Example: if the server answers with page "3", binding keeps requesting while
                    // page is below 3, so pages 0, 1 and 2 are fetched.
                    max_page = Integer.parseInt(object.getString("page"));
                    JSONArray jsonArray = object.getJSONArray("list");
                    List<Ticket> tickets = new ArrayList<>();
                    for(int i = 0 ; i < jsonArray.length() ; i++){
                        Ticket ticket = new Ticket();
                        ticket.setDescription(jsonArray.getJSONObject(i).getString("description"));
                        ticket.setSender(jsonArray.getJSONObject(i).getString("sender"));
                        tickets.add(ticket);
                    }
                    items.addAll(tickets);
                    page++;
                    notifyDataSetChanged();

                    if(items.size() == 0){
                        onWaitNeeded.OnWait(false , 0);
                    }
                    else{
                        onWaitNeeded.OnWait(false , items.size() );
                    }

                }catch(Exception e){
                    // Any exception while reading or parsing the body lands here. page is not
                    // advanced, so the next request asks for the same page again.
                    if(page == 0){
                        onWaitNeeded.OnWait(false , -2);
                    }
                    else{
                        onWaitNeeded.OnWait(false,-1);
                    }

                }

            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                loading = false;

                if(page == 0){
                    onWaitNeeded.OnWait(false , -2);
                }
                else{
                    onWaitNeeded.OnWait(false,-1);
                }

            }
        });

    }


    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.rec_ticket_item , parent , false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final MyViewHolder holder, final int position) {
        holder.txtSender.setText(getSender(items.get(holder.getAdapterPosition()).getSender()));
        holder.txtDescription.setText(items.get(holder.getAdapterPosition()).getDescription());

        // max_position only grows, so scrolling back up never lowers it, and the load check below
        // keys off the deepest row reached.
        if (holder.getAdapterPosition() > max_position)
            max_position = holder.getAdapterPosition();

        // Binding the last loaded ticket asks for the next page while one is left.
        if (max_position + 1 == items.size() && page < max_page && !loading)
            loadMoreData();


    }

    @Override
    public int getItemCount() {
        return items.size();
    }


}
