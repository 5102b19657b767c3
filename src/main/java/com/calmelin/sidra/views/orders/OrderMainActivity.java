/*
 * Hosts the multi-step order flow. It builds one OrderRequest, which its fragments reach through
 * getOrderRequest(), and it swaps those fragments into R.id.order_main_frame. On first creation it
 * picks the first step from the "under_cat_num" extra: "0" goes straight to SubmitOrderOne with
 * the category id already set on the request, and any other value shows OrderSubCategory so the
 * user picks a subcategory first. The request survives recreation as a Gson JSON string in the
 * saved state.
 */
package com.calmelin.sidra.views.orders;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.calmelin.sidra.R;
import com.calmelin.sidra.models.OrderInfo;
import com.calmelin.sidra.models.OrderRequest;
import com.calmelin.sidra.utils.ConfigData;
import com.calmelin.sidra.utils.ServerConfig;
import com.google.gson.Gson;

public class OrderMainActivity extends AppCompatActivity {

    private String under_cat_num, cat_id;
    /**
     * Fragments read and fill this object through the activity, so it is the state the whole flow
     * writes into.
     */
    private OrderRequest orderRequest;
    private TextView btnCancel;

    public OrderRequest getOrderRequest() {
        return orderRequest;
    }

    public void setOrderRequest(OrderRequest orderRequest) {
        this.orderRequest = orderRequest;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_main);

        btnCancel = findViewById(R.id.order_main_btn_cancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        under_cat_num = getIntent().getStringExtra("under_cat_num");
        cat_id = getIntent().getStringExtra("cat_id");

        OrderInfo orderInfo = new OrderInfo();
        // A fresh request with the API key and the stored user id is built on every creation. On a
        // restore it is then replaced by the saved copy.
        orderRequest = new OrderRequest();
        orderRequest.setOrderInfo(orderInfo);
        orderRequest.getOrderInfo().setMikhay(ServerConfig.getApiKey());
        ConfigData configData = new ConfigData(OrderMainActivity.this);
        orderRequest.getOrderInfo().setUser_id(configData.getValue("user_id","0nouser0"));
        // When the activity is recreated (a rotation, or the process restored) the step on screen
        // comes back by itself, and the request filled so far comes back from the saved state.
        if (savedInstanceState == null)
            SetUpViews();
        else
            orderRequest = new Gson().fromJson(savedInstanceState.getString("order_request"), OrderRequest.class);
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the whole request under the key that onCreate reads back on a restore.
        outState.putString("order_request", new Gson().toJson(orderRequest));
    }

    private void SetUpViews()
    {
        Bundle bundle = new Bundle();
        bundle.putString("cat_id",cat_id);

        // equals is called on the extra, so under_cat_num must be present. For example, "0" loads
        // SubmitOrderOne, while "3" loads the subcategory step.
        if(under_cat_num.equals("0"))
        {
            loadFragment(new SubmitOrderOne(),bundle);
            // On this path no subcategory is picked, so the parent category id goes into the
            // request directly.
            orderRequest.getOrderInfo().setCat_id(cat_id);
        }
        else
        {
            loadFragment(new OrderSubCategory(),bundle);
        }
    }


    private void loadFragment(Fragment fragmentToLoad,Bundle mBundle) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // Every step change made through this activity uses the same slide animations.
        fragmentTransaction.setCustomAnimations(R.anim.slide_left, R.anim.slide_right);
        fragmentToLoad.setArguments(mBundle);
        fragmentTransaction.replace(R.id.order_main_frame, fragmentToLoad);
        fragmentTransaction.commit();
    }

    /**
     * Same as the method above, except that the fragment's arguments are left untouched.
     */
    private void loadFragment(Fragment fragmentToLoad) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.setCustomAnimations(R.anim.slide_left, R.anim.slide_right);
        fragmentTransaction.replace(R.id.order_main_frame, fragmentToLoad);
        fragmentTransaction.commit();
    }
}
