/*
 * Serves as the first step of the order flow when a category has subcategories. It fetches the
 * subcategories of the category passed as the "cat_id" argument and lists them through a
 * SubCategoriesAdapter. The adapter reports the user's pick through OnSelected, which stores the
 * id in category_id. The next button checks that a pick was made, writes it into the host
 * OrderMainActivity's request and replaces this fragment with SubmitOrderOne, passing the same id.
 * The reload image repeats the fetch, and the spinner, list, empty and problem panels switch to
 * match its result.
 */
package com.calmelin.sidra.views.orders;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calmelin.sidra.APIController.APIClient;
import com.calmelin.sidra.APIController.APIInterface;
import com.calmelin.sidra.R;
import com.calmelin.sidra.adapters.SubCategoriesAdapter;
import com.calmelin.sidra.models.Category;
import com.calmelin.sidra.utils.CustomToast;
import com.calmelin.sidra.utils.ServerConfig;

import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONArray;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class OrderSubCategory extends Fragment implements SubCategoriesAdapter.OnCategorySelected {

    private RecyclerView recyclerView;
    private ImageView btnNext,btnReload;
    private List<Category> items;
    /**
     * category_id starts as the value "none", which the next button reads as "nothing picked";
     * OnSelected overwrites it.
     */
    private String cat_id = "",category_id = "none";
    private ProgressBar progressBar;
    private SubCategoriesAdapter subCategoriesAdapter;
    private LinearLayout emptyHolder,problemHolder;



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_order_sub_category, container, false);

        recyclerView = view.findViewById(R.id.order_category_rec);
        btnNext = view.findViewById(R.id.order_category_next);
        progressBar = view.findViewById(R.id.progress_loading);
        emptyHolder = view.findViewById(R.id.empty_holder);
        problemHolder = view.findViewById(R.id.problem_holder);
        btnReload = view.findViewById(R.id.btn_reload);
        // The host must set an arguments Bundle holding "cat_id"; OrderMainActivity does this
        // before loading this fragment.
        cat_id = getArguments().getString("cat_id");
        items = new ArrayList<>();
        SetUpViews();

        return view;
    }

    private void SetUpViews()
    {
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This blocks moving on until the adapter has reported a selection at least once.
                if(category_id.equals("none"))
                {
                    CustomToast.showToast("لطفا یکی از دسته بندی های موجود را انتخاب کنید",getActivity());
                }
                else
                {
                    // The chosen id goes both into the next fragment's arguments and, through the
                    // cast to the host OrderMainActivity, into the shared request, so the next
                    // step sees it either way.
                    Bundle bundle = new Bundle();
                    bundle.putString("cat_id",category_id);

                    ((OrderMainActivity)getActivity()).getOrderRequest().getOrderInfo().setCat_id(category_id);

                    loadFragment(new SubmitOrderOne(),bundle);
                }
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
     * Unlike the activity's version, this transaction sets no custom animations, so this step
     * switch is not animated.
     */
    private void loadFragment(Fragment fragmentToLoad,Bundle mBundle) {
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentToLoad.setArguments(mBundle);
        fragmentTransaction.replace(R.id.order_main_frame, fragmentToLoad);
        fragmentTransaction.commit();
    }

    /**
     * Hides the list as well as the panels before each request, so stale entries are not shown
     * while a reload is running.
     */
    private void LoadData()
    {
        problemHolder.setVisibility(View.GONE);
        emptyHolder.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);

        APIInterface apiInterface = APIClient.getApiClient().create(APIInterface.class);
        apiInterface.get_sub_service_category(ServerConfig.getApiKey(),cat_id).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                try
                {
                    String result = response.body().string();
                    JSONArray jsonData = new JSONArray(result);

                    List<Category> temp = new ArrayList<>();

                    // Each element becomes a Category with its "id" and with "parent_title" as the
                    // shown title. A missing key throws and sends the whole reply to the catch
                    // below.
                    for (int i=0;i<jsonData.length();i++)
                    {
                        Category category = new Category();
                        category.setId(jsonData.getJSONObject(i).getString("id"));
                        category.setTitle(jsonData.getJSONObject(i).getString("parent_title"));
                        temp.add(category);
                    }

                    // An empty result still installs an empty adapter below, so the empty panel
                    // appears alongside an empty list.
                    if(temp.size() == 0)
                    {
                        emptyHolder.setVisibility(View.VISIBLE);
                    }

                    // Each load builds a new adapter that replaces any earlier list, and
                    // OnSelected is passed in as the selection callback.
                    subCategoriesAdapter = new SubCategoriesAdapter(getActivity(),temp,OrderSubCategory.this::OnSelected);
                    recyclerView.setAdapter(subCategoriesAdapter);
                    recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
                    recyclerView.setVisibility(View.VISIBLE);
                }
                catch (Exception e)
                {
                    // Parse errors and a null body end here. The list stays hidden and the reload
                    // image retries.
                    CustomToast.showToast("خطای برقراری ارتباط با سرور",getActivity());
                    problemHolder.setVisibility(View.VISIBLE);
                }
                finally {
                    progressBar.setVisibility(View.GONE);
                }

            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // Transport failures never reach onResponse, so the toast and panel updates are
                // repeated here.
                CustomToast.showToast("خطای برقراری ارتباط با سرور",getActivity());
                progressBar.setVisibility(View.GONE);
                problemHolder.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * The adapter calls this when the user selects an item. The last selection wins, and the id is
     * stored without any check.
     */
    @Override
    public void OnSelected(String category_id) {
        this.category_id = category_id;
    }
}
