/*
 * Shows the questions and chosen answers of one order, whose id comes from the "id" intent extra.
 * LoadData requests the order details and turns the reply's "radio_item" and "checkbox_item"
 * arrays into OrderDetail entries, one per question with its list of answers. An
 * OrderDetailAdapter then shows these entries in a vertical list. The reload image repeats the
 * request and the back image closes the screen, while the problem, empty and spinner panels switch
 * to match each outcome.
 */
package com.calmelin.sidra.views.orders;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calmelin.sidra.APIController.APIClient;
import com.calmelin.sidra.APIController.APIInterface;
import com.calmelin.sidra.R;
import com.calmelin.sidra.adapters.OrderDetailAdapter;
import com.calmelin.sidra.models.OrderDetail;
import com.calmelin.sidra.utils.ServerConfig;

import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class OrderDetailActivity extends AppCompatActivity {

    /**
     * Holds the order id, read once from the intent and sent with every request, including
     * reloads.
     */
    private String id;
    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    private LinearLayout problemHolder,emptyHolder;
    private ImageView btnBack,btnReload;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_detail);

        id = getIntent().getStringExtra("id");

        SetUpViews();
    }


    private void SetUpViews()
    {
        problemHolder = findViewById(R.id.problem_holder);
        emptyHolder = findViewById(R.id.empty_holder);
        progressBar = findViewById(R.id.progress_loading);
        btnReload = findViewById(R.id.btn_reload);
        progressBar = findViewById(R.id.progress_loading);
        recyclerView = findViewById(R.id.order_detail_list_rec);
        btnBack = findViewById(R.id.order_details_btn_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        btnReload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LoadData();
            }
        });

        LoadData();
    }

    /**
     * Clears the problem and empty panels before each request, so a reload starts with only the
     * spinner showing.
     */
    private void LoadData()
    {
        problemHolder.setVisibility(View.GONE);
        emptyHolder.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);

        APIInterface apiInterface = APIClient.getApiClient().create(APIInterface.class);
        apiInterface.get_service_details(ServerConfig.getApiKey(),id).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                try
                {
                    String result = response.body().string();
                    JSONObject jsonData = new JSONObject(result);

                    List<OrderDetail> temp = new ArrayList<>();

                    // Radio questions are added before checkbox questions, each group in server
                    // order. For example, two radio questions and one checkbox question fill
                    // positions 0 and 1 from "radio_item" and position 2 from "checkbox_item".
                    for (int i=0;i<jsonData.getJSONArray("radio_item").length();i++)
                    {
                        OrderDetail orderDetail = new OrderDetail();
                        orderDetail.setTitle(jsonData.getJSONArray("radio_item").getJSONObject(i).getString("question"));
                        // now add Items
                        ArrayList<String> items = new ArrayList<>();
                        // Each question's "fields" array supplies its answers. A question with an
                        // empty "fields" array still appears, with an empty item list.
                        for (int j=0;j<jsonData.getJSONArray("radio_item").getJSONObject(i).getJSONArray("fields").length();j++)
                        {
                            items.add(jsonData.getJSONArray("radio_item").getJSONObject(i).getJSONArray("fields").getJSONObject(j).getString("answer"));
                        }
                        orderDetail.setItems(items);

                        temp.add(orderDetail);
                    }

                    // If either array key is missing, getJSONArray throws and the whole reply is
                    // treated as a problem, even when the other array was complete.
                    for (int i=0;i<jsonData.getJSONArray("checkbox_item").length();i++)
                    {
                        OrderDetail orderDetail = new OrderDetail();
                        orderDetail.setTitle(jsonData.getJSONArray("checkbox_item").getJSONObject(i).getString("question"));
                        // now add Items
                        ArrayList<String> items = new ArrayList<>();
                        for (int j=0;j<jsonData.getJSONArray("checkbox_item").getJSONObject(i).getJSONArray("fields").length();j++)
                        {
                            items.add(jsonData.getJSONArray("checkbox_item").getJSONObject(i).getJSONArray("fields").getJSONObject(j).getString("answer"));
                        }
                        orderDetail.setItems(items);

                        temp.add(orderDetail);
                    }

                    // An empty result still installs a new adapter, so any earlier entries are
                    // cleared from the list while the empty panel shows.
                    if (temp.size() == 0)
                        emptyHolder.setVisibility(View.VISIBLE);
                    OrderDetailAdapter orderDetailAdapter = new OrderDetailAdapter(temp,OrderDetailActivity.this);
                    recyclerView.setAdapter(orderDetailAdapter);
                    recyclerView.setLayoutManager(new LinearLayoutManager(OrderDetailActivity.this));
                }
                catch (Exception e)
                {
                    // Any thrown error, from a null body to a missing key, ends here; the reload
                    // image retries the request.
                    problemHolder.setVisibility(View.VISIBLE);
                }
                finally {

                    // The spinner is hidden on both success and error.
                    progressBar.setVisibility(View.GONE);
                }

            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // Transport failures never reach onResponse, so the same problem-panel and spinner
                // updates are repeated here.
                problemHolder.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
            }
        });
    }


}
