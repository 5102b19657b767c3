/*
 * First order step: fetches the category's questions, keeps those of type "price" and lists the
 * options of the first one so the user can pick their request. The adapter reports a pick through
 * OnSelected, which stores the Field and unlocks Next. Next then replaces this fragment with step
 * two and adds a "price" question holding that Field to the shared order request in
 * OrderMainActivity. When the category has no price question, step two is loaded straight from the
 * response callback and no answer is added.
 */
package com.calmelin.sidra.views.orders;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calmelin.sidra.APIController.APIClient;
import com.calmelin.sidra.APIController.APIInterface;
import com.calmelin.sidra.R;
import com.calmelin.sidra.adapters.YourRequestAdapter;
import com.calmelin.sidra.models.Field;
import com.calmelin.sidra.models.Question;
import com.calmelin.sidra.utils.CustomToast;
import com.calmelin.sidra.utils.ServerConfig;

import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONArray;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SubmitOrderOne extends Fragment implements YourRequestAdapter.OnItemSelected {
    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    private LinearLayout problemHolder, emptyHolder;
    private ImageView btnReload;
    /**
     * Set to true only by OnSelected and never reset, so after the first pick Next always
     * advances.
     */
    private boolean is_selected = false;
    /**
     * Last option reported by the adapter; it starts as an empty Field until the first pick.
     */
    private Field field;
    private String cat_id;
    private CardView btnNext;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_submit_order_one, container, false);

        this.emptyHolder = view.findViewById(R.id.empty_holder);
        this.problemHolder = view.findViewById(R.id.problem_holder);
        this.progressBar = view.findViewById(R.id.loading_progress_bar);
        this.btnReload = view.findViewById(R.id.btn_reload);
        this.recyclerView = view.findViewById(R.id.order_one_rec);
        this.btnNext = view.findViewById(R.id.order_one_btn_next);
        this.cat_id = getArguments().getString("cat_id");
        this.field = new Field();
        SetUpViews();

        return view;
    }

    private void SetUpViews() {
        btnNext.setOnClickListener(v -> {
            // Only a pick made through the adapter allows advancing; otherwise a toast asks the
            // user to choose.
            if (is_selected) {
                Bundle args = new Bundle();
                args.putString("cat_id", cat_id);
                // Step two is requested first, and the answer below is still added during the same
                // click, because commit only schedules the transaction.
                loadFragment(new SubmitOrderTwo(), args);

                // The choice is wrapped as a question of type "price", the one type that step four
                // keeps when it clears earlier answers.
                Question question = new Question();
                question.setQuestion("درخواست شما");
                question.setType("price");
                List<Field> fieldList = new ArrayList<>();
                fieldList.add(field);
                question.setFields(fieldList);
                ((OrderMainActivity) getActivity()).getOrderRequest().addQuestion(question);

            } else
                CustomToast.showToast("لطفا یکی از موارد را انتخاب کنید", getActivity());
        });

        btnReload.setOnClickListener(v -> {
            LoadData();
        });

        // Loading starts as soon as the views are set up; Reload repeats it after a failure.
        LoadData();
    }

    private String validate() {

        return "ok";
    }

    private void LoadData() {
        emptyHolder.setVisibility(View.GONE);
        problemHolder.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);

        APIInterface apiInterface = APIClient.getApiClient().create(APIInterface.class);
        // The id is read from the arguments again and matches the cat_id field.
        apiInterface.get_questions(ServerConfig.getApiKey(), getArguments().getString("cat_id")).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    String res = response.body().string();
                    JSONArray jsonArray = new JSONArray(res);
                    // Set when any entry has type "price"; it decides between listing options and
                    // skipping the step, and it ensures that priceFields below is non-empty.
                    Boolean hasContent = false;
                    List<Question> questionList = new ArrayList<>();
                    // Each entry needs question, type and fields, and each field needs id, answer,
                    // description and price; a missing key sends the whole response to the catch.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        Question question = new Question();
                        question.setQuestion(jsonArray.getJSONObject(i).getString("question"));
                        if (jsonArray.getJSONObject(i).getString("type").equals("price"))
                            hasContent = true;
                        question.setType(jsonArray.getJSONObject(i).getString("type"));
                        JSONArray f = jsonArray.getJSONObject(i).getJSONArray("fields");
                        List<Field> fieldList = new ArrayList<>();
                        for (int z = 0; z < f.length(); z++) {
                            Field field = new Field();
                            field.setId(f.getJSONObject(z).getString("id"));
                            field.setAnswer(f.getJSONObject(z).getString("answer"));
                            field.setDescription(f.getJSONObject(z).getString("description"));
                            field.setPrice(f.getJSONObject(z).getString("price"));
                            fieldList.add(field);
                        }
                        question.setFields(fieldList);
                        questionList.add(question);
                    }
                    if (hasContent) {
                        List<Question> priceFields = new ArrayList<>();
                        for (int i = 0; i < questionList.size(); i++) {
                            if (questionList.get(i).getType().equals("price")) {
                                Question question = new Question();
                                question.setFields(questionList.get(i).getFields());
                                question.setType(questionList.get(i).getType());
                                question.setQuestion(questionList.get(i).getQuestion());
                                priceFields.add(question);
                            }
                        }

                        // Only the first price question's options are listed, and any further
                        // price questions are ignored; picks come back through OnSelected.
                        YourRequestAdapter yourRequestAdapter = new YourRequestAdapter(priceFields.get(0).getFields(), getActivity(), SubmitOrderOne.this::OnSelected);
                        recyclerView.setAdapter(yourRequestAdapter);
                        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

                    } else {
                        // With no price question, the step is skipped before the user sees it.
                        Bundle args = new Bundle();
                        args.putString("cat_id", cat_id);
                        loadFragment(new SubmitOrderTwo(), args);
                    }

                } catch (Exception e) {
                    // A null body from a non-2xx reply, non-JSON text or a missing key ends here
                    // and shows the reload panel.
                    CustomToast.showToast("در ارتباط با سرور خطایی رخ داد", getActivity());
                    problemHolder.setVisibility(View.VISIBLE);
                } finally {
                    progressBar.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // Unlike the parse-error path, a transport failure shows no toast, only the reload
                // panel.
                progressBar.setVisibility(View.GONE);
                problemHolder.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Replaces whatever the frame holds and adds no back-stack entry for this transaction.
     */
    private void loadFragment(Fragment fragment, Bundle args) {
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragment.setArguments(args);
        fragmentTransaction.replace(R.id.order_main_frame, fragment);
        fragmentTransaction.commit();
    }

    @Override
    public void OnSelected(Field field) {
        this.field = field;
        this.is_selected = true;
    }
}
