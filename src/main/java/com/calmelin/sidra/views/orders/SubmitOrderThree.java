/*
 * Third step of the order flow, where the user either picks one worker for the category or shares
 * the order with all workers. On creation it reads "cat_id" from its arguments and asynchronously
 * fetches the category's worker list from the server into a horizontal RecyclerView. The adapter
 * reports taps back through OnSelected into worker_id. Next writes the master id and select type
 * into the hosting OrderMainActivity's order request and stacks SubmitOrderFour with the same
 * cat_id.
 */
package com.calmelin.sidra.views.orders;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calmelin.sidra.APIController.APIClient;
import com.calmelin.sidra.APIController.APIInterface;
import com.calmelin.sidra.R;
import com.calmelin.sidra.adapters.WorkersAdapter;
import com.calmelin.sidra.models.Worker;
import com.calmelin.sidra.utils.CustomToast;
import com.calmelin.sidra.utils.ServerConfig;

import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONArray;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SubmitOrderThree extends Fragment implements WorkersAdapter.OnItemSelected {

    private RadioButton radioOne, radioAll;
    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    private ImageView btnNext;
    private CardView btnPrevious;


    /**
     * Category id from the arguments; sent with the worker query and forwarded unchanged to the
     * next step.
     */
    private String cat_id;

    /**
     * "none" means no worker has been tapped yet; Next refuses to continue while radioOne is
     * checked and this value is still "none".
     */
    private String worker_id = "none";


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_submit_order_three, container, false);
        radioOne = view.findViewById(R.id.order_three_radio_one);
        radioAll = view.findViewById(R.id.order_three_radio_all);
        recyclerView = view.findViewById(R.id.order_three_rec);
        progressBar = view.findViewById(R.id.order_three_rec_spin);

        // Throws NullPointerException if the fragment was created without arguments;
        // SubmitOrderTwo always supplies a bundle holding "cat_id".
        cat_id = getArguments().getString("cat_id");

        btnNext = view.findViewById(R.id.order_three_next);
        btnPrevious = view.findViewById(R.id.order_three_btn_previous);

        // Must run after the views above are bound, because it attaches listeners to them and
        // starts the network load.
        SetUpViews();

        return view;
    }

    private void SetUpViews() {


        btnNext.setOnClickListener(v -> {

            // Any state other than radioOne checked, including neither radio checked, takes the
            // share path with master id "0", so a worker tapped earlier is ignored there.
            if (radioOne.isChecked()) {
                if (!worker_id.equals("none")) {
                    ((OrderMainActivity) getActivity()).getOrderRequest().getOrderInfo().setMaster_id(worker_id);
                    ((OrderMainActivity) getActivity()).getOrderRequest().getOrderInfo().setMaster_select_type("selected");
                    Bundle bundle = new Bundle();
                    bundle.putString("cat_id", cat_id);
                    loadFragment(new SubmitOrderFour(), bundle);
                } else {
                    CustomToast.showToast("لطفا یکی از استادکاران را انتخاب کنید", getActivity());
                }
            } else {
                ((OrderMainActivity) getActivity()).getOrderRequest().getOrderInfo().setMaster_id("0");
                ((OrderMainActivity) getActivity()).getOrderRequest().getOrderInfo().setMaster_select_type("share");
                Bundle bundle = new Bundle();
                bundle.putString("cat_id", cat_id);
                loadFragment(new SubmitOrderFour(), bundle);
            }
        });

        btnPrevious.setOnClickListener(v -> {

            getActivity().getSupportFragmentManager().popBackStack();
        });

        // Alpha only dims or restores the list visually; it does not clear worker_id or block
        // taps.
        radioOne.setOnClickListener(v -> recyclerView.setAlpha(1f));

        radioAll.setOnClickListener(v -> recyclerView.setAlpha(0.5f));

        LoadData();
    }

    /**
     * Adds rather than replaces, so this fragment stays under the new one, and the back-stack
     * entry lets the next step's Previous button pop back here with selections intact.
     */
    private void loadFragment(Fragment fragment, Bundle bundle) {
        FragmentManager supportFragmentManager = getActivity().getSupportFragmentManager();
        FragmentTransaction transaction = supportFragmentManager.beginTransaction();

        fragment.setArguments(bundle);
        transaction.add(R.id.order_main_frame, fragment);
        transaction.addToBackStack("test");
        transaction.commit();
    }

    /**
     * Shows the spinner, then enqueues the request; Retrofit delivers the callbacks on the main
     * thread, so views can be touched directly, and both callbacks hide the spinner.
     */
    private void LoadData() {
        progressBar.setVisibility(View.VISIBLE);
        APIClient.getApiClient().create(APIInterface.class).get_favorite_master(ServerConfig.getApiKey(),
                cat_id).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    // For a non-2xx response body() is null, so this throws and falls into the
                    // catch, showing the same error toast as a network failure.
                    String res = response.body().string();

                    // Expects a top-level JSON array whose objects each carry id, star,
                    // description, full_name and p_photo; one missing key throws JSONException and
                    // discards the whole list.
                    JSONArray jsonArray = new JSONArray(res);

                    List<Worker> workerList = new ArrayList<>();

                    for (int i = 0; i < jsonArray.length(); ++i) {
                        Worker worker = new Worker();
                        worker.setId(jsonArray.getJSONObject(i).getString("id"));
                        worker.setStar(jsonArray.getJSONObject(i).getString("star"));
                        worker.setDescription(jsonArray.getJSONObject(i).getString("description"));
                        worker.setFull_name(jsonArray.getJSONObject(i).getString("full_name"));
                        worker.setP_photo(jsonArray.getJSONObject(i).getString("p_photo"));

                        workerList.add(worker);
                    }

                    // The adapter is only set on a successful parse; on error the list stays
                    // empty.
                    WorkersAdapter workersAdapter = new WorkersAdapter( workerList, getActivity(), SubmitOrderThree.this::OnSelected);
                    recyclerView.setAdapter(workersAdapter);
                    recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));

                } catch (Exception e) {
                    CustomToast.showToast("خطای برقراری ارتباط با سرور", getActivity());
                } finally {
                    // Runs whether parsing succeeded or threw, so the spinner never stays visible
                    // after a response.
                    progressBar.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                CustomToast.showToast("خطای برقراری ارتباط با سرور", getActivity());
                progressBar.setVisibility(View.GONE);
            }
        });
    }


    /**
     * Each tap overwrites the previous choice, so the last worker tapped is the one submitted.
     */
    @Override
    public void OnSelected(String worker_selected) {
        worker_id = worker_selected;
    }
}
