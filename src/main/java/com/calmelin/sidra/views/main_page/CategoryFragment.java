/*
 * Fetches the service category tree and shows it as a two-level expandable list, with parent
 * categories whose children are the tappable entries. Each onResume calls LoadData, which hides
 * the empty and problem states, shows the spinner and enqueues the request. The callback either
 * fills the list, shows the empty holder for zero parents, or shows the problem holder with a
 * reload button that calls LoadData again. Tapping a child opens OrderMainActivity with that
 * child's id and "under_cat_num". The back button swaps HomeFragment into frame_main.
 */
package com.calmelin.sidra.views.main_page;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.calmelin.sidra.APIController.APIClient;
import com.calmelin.sidra.APIController.APIInterface;
import com.calmelin.sidra.R;
import com.calmelin.sidra.adapters.CustomExpandAdapter;
import com.calmelin.sidra.models.Category;
import com.calmelin.sidra.utils.CustomToast;
import com.calmelin.sidra.utils.ServerConfig;
import com.calmelin.sidra.views.orders.OrderMainActivity;

import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CategoryFragment extends Fragment {

    private ExpandableListView expandableListView;
    private ProgressBar progressBar;
    /**
     * emptyHolder is shown when the server returns no parents, and problemHolder on any request or
     * parse failure. LoadData hides both at its start.
     */
    private LinearLayout emptyHolder, problemHolder;
    private ImageView btnReload, backBtn;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_category, container, false);
        expandableListView = view.findViewById(R.id.category_expand_list);
        progressBar = view.findViewById(R.id.category_spin);
        emptyHolder = view.findViewById(R.id.empty_holder);
        problemHolder = view.findViewById(R.id.problem_holder);
        btnReload = view.findViewById(R.id.btn_reload);
        backBtn = view.findViewById(R.id.category_back_btn);

        // Only listeners are wired here. The data is loaded in onResume.
        SetUpViews();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Loading here refetches and rebuilds the list every time the fragment comes back to the
        // foreground, for example after OrderMainActivity closes.
        LoadData();
    }

    private void SetUpViews() {
        btnReload.setOnClickListener(view -> {
            LoadData();
        });

        backBtn.setOnClickListener(view -> {
            // Animations must be set before replace to apply to it. With no addToBackStack, this
            // fragment is dropped, not kept under HomeFragment.
            FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
            fragmentTransaction.setCustomAnimations(R.anim.slide_left, R.anim.slide_right);
            fragmentTransaction.replace(R.id.frame_main, new HomeFragment());
            fragmentTransaction.commit();
        });
    }

    private void LoadData() {
        // Hiding both states first lets a reload after a failed or empty result start from a clean
        // screen.
        emptyHolder.setVisibility(View.GONE);
        problemHolder.setVisibility(View.GONE);
        // Retrofit runs the call in the background and delivers onResponse or onFailure on the
        // Android main thread, so the callbacks can touch views directly.
        APIInterface apiInterface = APIClient.getApiClient().create(APIInterface.class);
        progressBar.setVisibility(View.VISIBLE);

            apiInterface.get_service_category(ServerConfig.getApiKey()).enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    try {
                        // A null body or an unreadable stream throws here and goes to the catch
                        // below, like every parse error.
                        String r = response.body().string();

                        // The response must be a JSON array of objects, each with "id",
                        // "parent_title" and a "child" array whose items have "title", "id" and
                        // "under_cat_num". Any missing key throws a JSONException and shows the
                        // problem state.
                        JSONArray jsonArray = new JSONArray(r);

                        List<Category> parents = new ArrayList<>();

                        for (int i = 0; i <jsonArray.length(); i++) {
                            JSONObject object = jsonArray.getJSONObject(i);
                            Category parent = new Category();

                            parent.setId(object.getString("id"));
                            parent.setTitle(object.getString("parent_title"));

                            // Only children get "under_cat_num", because only a child is passed on
                            // to OrderMainActivity.
                            JSONArray childArray = object.getJSONArray("child");
                            List<Category> children = new ArrayList<>();
                            for (int j = 0; j < childArray.length(); j++) {
                                Category child = new Category();
                                child.setTitle(childArray.getJSONObject(j).getString("title"));
                                child.setId(childArray.getJSONObject(j).getString("id"));
                                child.setUnder_cat_num(childArray.getJSONObject(j).getString("under_cat_num"));
                                children.add(child);
                            }

                            parent.setChildren(children);
                            parents.add(parent);
                        }

                        // An empty array such as "[]" gives parents.size() of 0, so the empty
                        // holder shows. The adapter is still set, which clears any list from an
                        // earlier load.
                        if (parents.size() == 0)
                            emptyHolder.setVisibility(View.VISIBLE);
                        CustomExpandAdapter adapter = new CustomExpandAdapter(getActivity(), parents);
                        expandableListView.setAdapter(adapter);
                        expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
                            @Override
                            public boolean onChildClick(ExpandableListView expandableListView, View view, int groupPosition, int childPosition, long childId) {
                                // groupPosition indexes the adapter's parent list and
                                // childPosition that parent's children. For example, group 1 and
                                // child 0 give the first child of the second parent.
                                String id = adapter.getParent_items().get(groupPosition).getChildren().get(childPosition).getId();
                                String title = adapter.getParent_items().get(groupPosition).getChildren().get(childPosition).getTitle();
                                String under_cat_num = adapter.getParent_items().get(groupPosition).getChildren().get(childPosition).getUnder_cat_num();
                                Intent intent = new Intent(getActivity(), OrderMainActivity.class);
                                intent.putExtra("under_cat_num", under_cat_num);
                                intent.putExtra("cat_id", id);
                                getActivity().startActivity(intent);

                                // Returning true marks the click as handled.
                                return true;
                            }
                        });


                    } catch (Exception e) {
                        // A null body, invalid JSON or a missing key all end here with a toast and
                        // the problem holder, and the reload button can retry.
                        CustomToast.showToast("خطای برقراری ارتباط با سرور", getActivity());
                        problemHolder.setVisibility(View.VISIBLE);
                    } finally {
                        // The spinner is hidden on success and on error alike.
                        progressBar.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    // onFailure covers network and I/O errors where no response arrived. It leaves
                    // the same screen state as the parse-error path.
                    CustomToast.showToast("خطای برقراری ارتباط با سرور", getActivity());
                    progressBar.setVisibility(View.GONE);
                    problemHolder.setVisibility(View.VISIBLE);
                }
            });

    }


}
