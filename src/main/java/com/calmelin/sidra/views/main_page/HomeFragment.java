/*
 * Builds the home screen from one main_page request: the user's city, an image slider, a pager of
 * favorite services and vertical rows of categories with their child services. A search box shares
 * the screen. Non-empty text hides the home content and queries matching categories into
 * searchBox, and clearing the text shows the home content again. After a successful load, the
 * response may open SubmitScore for an ended service or a PayDialog for a payment. A version
 * string different from BuildConfig.VERSION_NAME offers an APK download. The search and load paths
 * both toggle the same progressBar, problemHolder, mainHolder and searchBox.
 */
package com.calmelin.sidra.views.main_page;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calmelin.sidra.APIController.APIClient;
import com.calmelin.sidra.APIController.APIInterface;
import com.calmelin.sidra.BuildConfig;
import com.calmelin.sidra.R;
import com.calmelin.sidra.adapters.HomeCategorySearchAdapter;
import com.calmelin.sidra.adapters.HomePagerAdapter;
import com.calmelin.sidra.adapters.HomeRowsAdapter;
import com.calmelin.sidra.adapters.SliderAdapter;
import com.calmelin.sidra.models.Category;
import com.calmelin.sidra.models.SliderItem;
import com.calmelin.sidra.utils.ConfigData;
import com.calmelin.sidra.utils.CustomToast;
import com.calmelin.sidra.utils.ServerConfig;
import com.calmelin.sidra.views.dialogs.PayDialog;
import com.github.islamkhsh.CardSliderViewPager;
import com.smarteist.autoimageslider.SliderView;

import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class HomeFragment extends Fragment {

    /**
     * recBest pages through the favorite services, recCategories lists the category rows and
     * searchRec holds the search results.
     */
    private CardSliderViewPager recBest;
    private RecyclerView recCategories, searchRec;
    private SliderView sliderView;
    private ProgressBar progressBar;
    /**
     * mainHolder wraps the home content and searchBox the search results. The search listener and
     * LoadData hide and show them against each other.
     */
    private LinearLayout problemHolder, mainHolder, searchBox;
    private ImageView btnReload;
    private TextView txtCity;
    private EditText searchText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);

        recBest = view.findViewById(R.id.home_pager_best);
        recCategories = view.findViewById(R.id.home_rec_categories);
        sliderView = view.findViewById(R.id.home_slider);
        progressBar = view.findViewById(R.id.home_progress);
        problemHolder = view.findViewById(R.id.problem_holder);
        btnReload = view.findViewById(R.id.btn_reload);
        mainHolder = view.findViewById(R.id.home_main_holder);
        txtCity = view.findViewById(R.id.home_txt_city);
        searchText = view.findViewById(R.id.home_search_text);
        searchBox = view.findViewById(R.id.home_search_holder);
        searchRec = view.findViewById(R.id.home_search_rec);



        // SetUpViews ends with LoadData, so the home data is fetched once each time the view is
        // created, not on every resume.
        SetUpViews();

        return view;
    }

    private void SetUpViews() {
        btnReload.setOnClickListener(view -> {
            LoadData();
        });

        searchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Every keystroke sends a new request. Earlier requests are not cancelled, but an
                // answer for text that is no longer in the box is dropped.
                problemHolder.setVisibility(View.GONE);
                // The text is captured here so that both callbacks below can compare it with what
                // the box holds when the answer arrives.
                String text = charSequence.toString();
                // Clearing the box sends no request. It reveals the home content already loaded,
                // without calling LoadData again.
                if (text.equals("")) {
                    mainHolder.setVisibility(View.VISIBLE);
                    searchBox.setVisibility(View.GONE);
                    progressBar.setVisibility(View.GONE);
                } else {
                    mainHolder.setVisibility(View.GONE);
                    progressBar.setVisibility(View.VISIBLE);
                    APIInterface apiInterface = APIClient.getApiClient().create(APIInterface.class);
                    // The raw box text is sent as the query, including surrounding spaces.
                    apiInterface.get_search_category(ServerConfig.getApiKey(),text).enqueue(new Callback<ResponseBody>() {
                        @Override
                        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                            // Example: the user types "ab" and then "abc". When the answer for
                            // "ab" arrives, the box holds "abc", so it returns early and leaves
                            // the spinner for the "abc" request to hide.
                            if (!text.equals(searchText.getText().toString()))
                                return;
                            try {
                                String r = response.body().string();
                                JSONArray jsonArray = new JSONArray(r);
                                List<Category> categories = new ArrayList<>();
                                for (int j = 0; j < jsonArray.length(); j++) {
                                    Category category = new Category();
                                    // Search results are flat categories. The title comes from
                                    // "parent_title" and no children are read.
                                    category.setTitle(jsonArray.getJSONObject(j).getString("parent_title"));
                                    category.setId(jsonArray.getJSONObject(j).getString("id"));
                                    category.setUnder_cat_num(jsonArray.getJSONObject(j).getString("under_cat_num"));
                                    categories.add(category);
                                }
                                HomeCategorySearchAdapter adapter = new HomeCategorySearchAdapter(getActivity(), categories);
                                searchRec.setAdapter(adapter);
                                searchRec.setLayoutManager(new LinearLayoutManager(getActivity()));

                                // Results become visible only after the whole array parsed.
                                searchBox.setVisibility(View.VISIBLE);
                            }catch (Exception e) {

                                CustomToast.showToast("خطای برقراری ارتباط با سرور", getActivity());
                                problemHolder.setVisibility(View.VISIBLE);

                            } finally {
                                progressBar.setVisibility(View.GONE);
                            }
                        }

                        @Override
                        public void onFailure(Call<ResponseBody> call, Throwable t) {
                            // The same text check stops an error from an outdated request from
                            // showing the problem holder over newer results.
                            if (!text.equals(searchText.getText().toString()))
                                return;
                            CustomToast.showToast("خطای برقراری ارتباط با سرور", getActivity());
                            problemHolder.setVisibility(View.VISIBLE);
                            progressBar.setVisibility(View.GONE);
                        }
                    });
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // The first home load runs once the listeners are in place.
        LoadData();
    }

    private void LoadData() {

        // During a load, both the search results and the home content are hidden, and only the
        // spinner shows.
        searchBox.setVisibility(View.GONE);
        problemHolder.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        mainHolder.setVisibility(View.GONE);
        APIInterface apiInterface = APIClient.getApiClient().create(APIInterface.class);

        ConfigData configData = new ConfigData(getActivity());
        // The stored "user_id" is sent, or the literal "0nouser0" when ConfigData has none.
        apiInterface.main_page(ServerConfig.getApiKey(), configData.getValue("user_id", "0nouser0"))
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                        try {
                        String r = response.body().string();
                        // The response must be one JSON object with "user_city_title", "slider",
                        // "favorite_service", "services_category" and "version". A missing key
                        // throws into the catch below.
                        JSONObject jsonObject = new JSONObject(r);
                        Log.d("TAG", "onResponse: " + r);

                        txtCity.setText(jsonObject.getString("user_city_title"));

                        // Each slider item carries the category id and "under_cat_num" along with
                        // its photo and title.
                        SliderAdapter sliderAdapter = new SliderAdapter(getActivity());
                        JSONArray js_slider = jsonObject.getJSONArray("slider");
                        for (int i = 0; i < js_slider.length(); i ++) {
                            SliderItem sliderItem = new SliderItem();
                            sliderItem.setImageUrl(js_slider.getJSONObject(i).getString("photo"));
                            sliderItem.setDescription(js_slider.getJSONObject(i).getString("title"));
                            sliderItem.setCat_id(js_slider.getJSONObject(i).getString("cat_id"));
                            sliderItem.setUnder_cat_num(js_slider.getJSONObject(i).getString("under_cat_num"));
                            sliderAdapter.addItem(sliderItem);
                        }

                        sliderView.setSliderAdapter(sliderAdapter);
                        JSONArray favorites = jsonObject.getJSONArray("favorite_service");
                        List<Category> fcategories = new ArrayList<>();
                        // Favorite services are flat entries with a photo. They go to the card
                        // pager, not to the rows.
                        for (int i = 0; i < favorites.length(); i++) {
                            Category category = new Category();
                            JSONObject js_service = favorites.getJSONObject(i);
                            category.setTitle(js_service.getString("title"));
                            category.setId(js_service.getString("id"));
                            category.setPic(js_service.getString("photo"));
                            category.setUnder_cat_num(js_service.getString("under_cat_num"));
                            fcategories.add(category);
                        }

                        HomePagerAdapter adapter = new HomePagerAdapter(getActivity(), fcategories);
                        recBest.setAdapter(adapter);

                        // Same parent/"child" shape as the category screen, except that each child
                        // here also has a "photo".
                        JSONArray js_category = jsonObject.getJSONArray("services_category");
                            List<Category> categories = new ArrayList<>();
                            for (int i = 0; i < js_category.length(); i++) {
                                Category category = new Category();
                                JSONObject r_js_category = js_category.getJSONObject(i);
                                category.setTitle(r_js_category.getString("parent_title"));
                                category.setId(r_js_category.getString("id"));

                                JSONArray s_array = r_js_category.getJSONArray("child");

                                List<Category> services = new ArrayList<>();

                                for (int j = 0; j < s_array.length(); j++) {
                                    Category service = new Category();
                                    service.setId(s_array.getJSONObject(j).getString("id"));
                                    service.setTitle(s_array.getJSONObject(j).getString("title"));
                                    service.setPic(s_array.getJSONObject(j).getString("photo"));
                                    service.setUnder_cat_num(s_array.getJSONObject(j).getString("under_cat_num"));
                                    services.add(service);
                                }

                                category.setChildren(services);
                                categories.add(category);
                            }

                        // HomeRowsAdapter takes the list first and the context second, the reverse
                        // of the other adapters here.
                        HomeRowsAdapter rowsAdapter = new HomeRowsAdapter(categories, getActivity());
                        recCategories.setAdapter(rowsAdapter);
                        recCategories.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));

                        // The home content shows only after all three lists parsed. A failure
                        // before this line keeps it hidden. A later failure, such as a missing
                        // "version", shows problemHolder with the content still visible.
                        mainHolder.setVisibility(View.VISIBLE);

                        // has plus isNull skips both an absent key and a JSON null. If both
                        // "end_service" and "pay_service" are present, only SubmitScore opens.
                        if (jsonObject.has("end_service") && !jsonObject.isNull("end_service")) {
                            Intent intent = new Intent(getActivity(), SubmitScore.class);
                            intent.putExtra("sid", jsonObject.getJSONObject("end_service").getString("services_id"));
                            intent.putExtra("master_name", jsonObject.getJSONObject("end_service").getString("full_name"));
                            getActivity().startActivity(intent);
                        } else if (jsonObject.has("pay_service") && !jsonObject.isNull("pay_service")) {
                            // The dialog gets the name, service id and price strings in that
                            // order, taken from the same "pay_service" object.
                            PayDialog payDialog = new PayDialog(
                                    jsonObject.getJSONObject("pay_service").getString("full_name"),
                                    jsonObject.getJSONObject("pay_service").getString("services_id"),
                                    jsonObject.getJSONObject("pay_service").getString("price")
                            );
                            payDialog.show(getActivity().getSupportFragmentManager(), "tag");
                        }
                        
                        // Offer the newer APK when the server reports a different version
                        if (!jsonObject.getString("version").equals(BuildConfig.VERSION_NAME)) {
                            // The comparison is exact string equality, so any difference, such as
                            // "1.3" against "1.2", shows the prompt. The dialog has no negative
                            // button, so it is left by dismissing it.
                            new AlertDialog.Builder(getActivity(), R.style.AlertDialogTheme)
                                    .setMessage("نسخه جدید تری از برنامه در دسترس است")
                                    .setPositiveButton("دانلود نسخه جدید", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            // The path is joined with no separator, so the URL is
                                            // only valid if the base host URL ends with "/".
                                            Uri uri = Uri.parse(ServerConfig.getBaseHostURL() + "dl/sidraa.apk");
                                            // ACTION_VIEW passes the URL to whatever app handles
                                            // it, so the download happens outside this app.
                                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                            startActivity(intent);
                                        }
                                    }).show();

                        }
                        
                    }catch (Exception e) {
                            // Unlike the search and category handlers, this path logs instead of
                            // showing a toast. The reload button then reruns LoadData.
                            Log.d("TAG", "onResponse: " + e.getMessage());
                            problemHolder.setVisibility(View.VISIBLE);
                        } finally {
                            progressBar.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        // A network failure shows only the problem holder. mainHolder and
                        // searchBox stay hidden from the start of LoadData.
                        progressBar.setVisibility(View.GONE);
                        problemHolder.setVisibility(View.VISIBLE);
                    }
                });
    }
}
