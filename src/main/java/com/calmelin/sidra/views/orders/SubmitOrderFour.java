/*
 * Fourth order step: fetches the category's questions again, shows the "radio" ones as
 * single-choice groups and flattens all "checkbox" options into one list of toggles, next to a
 * free-text description. Next turns the current selections into Question objects and swaps them
 * into the shared order request kept by OrderMainActivity, keeping step one's "price" answer. It
 * also stores the description and adds step five on top of this one. LoadData switches the
 * loading, error and content panels and builds the two adapters that the Next handler reads.
 */
package com.calmelin.sidra.views.orders;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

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
import com.calmelin.sidra.adapters.CheckBoxAdapter;
import com.calmelin.sidra.adapters.RadioGroupAdapter;
import com.calmelin.sidra.models.Field;
import com.calmelin.sidra.models.Question;
import com.calmelin.sidra.utils.CustomToast;
import com.calmelin.sidra.utils.ServerConfig;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONArray;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SubmitOrderFour extends Fragment {
    private RecyclerView recRadio, recChecks;
    private EditText textDescription;
    private ProgressBar progressBar;
    private LinearLayout problemHolder, contentHolder, emptyHolder;
    private ImageView btnReload;
    /**
     * Category id from the arguments, used for the question request and forwarded to step five.
     */
    private String cat_id;
    /**
     * Both adapters are created only in LoadData's success path, and the Next handler relies on
     * them being set.
     */
    private RadioGroupAdapter radioGroupAdapter;
    private CheckBoxAdapter checkBoxAdapter;
    private TextView textCheck;
    private CardView btnNext, btnPrevious;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_submit_order_four, container, false);

        this.recRadio = view.findViewById(R.id.rec_four_radio_item);
        this.recChecks = view.findViewById(R.id.rec_four_check_box_item);
        this.textDescription = view.findViewById(R.id.four_text_description);
        this.progressBar = view.findViewById(R.id.progress_loading);
        this.problemHolder = view.findViewById(R.id.problem_holder);
        this.emptyHolder = view.findViewById(R.id.empty_holder);
        this.btnReload = view.findViewById(R.id.btn_reload);
        this.contentHolder = view.findViewById(R.id.four_content_holder);
        // The fragment must be created with an arguments Bundle holding "cat_id".
        this.cat_id = getArguments().getString("cat_id");
        this.textCheck = view.findViewById(R.id.four_text_checks);
        this.btnNext = view.findViewById(R.id.order_four_btn_next);
        this.btnPrevious = view.findViewById(R.id.order_four_btn_previous);

        btnNext.setOnClickListener(v -> {
//            check user answers
            List<Question> questionList = new ArrayList<>();

            // Each radio group becomes one answer of type "radio" that carries only its selected
            // option's id and text; the inner loop stops at the first selected option.
            for (int i = 0; i < radioGroupAdapter.getItems().size(); i++) {
                Question question = new Question();
                question.setQuestion(radioGroupAdapter.getItems().get(i).getQuestion());
                question.setType("radio");
                for (int j = 0; j < radioGroupAdapter.getItems().get(i).getFields().size(); j++) {
                    // The list is rebuilt for each option but attached only when that option is
                    // selected, so a group with nothing selected is added without setFields being
                    // called.
                    List<Field> fieldList = new ArrayList<>();
                    if (radioGroupAdapter.getItems().get(i).getFields().get(j).isSelected()) {
                        Field field = new Field();
                        field.setId(radioGroupAdapter.getItems().get(i).getFields().get(j).getId());
                        field.setAnswer(radioGroupAdapter.getItems().get(i).getFields().get(j).getAnswer());
                        fieldList.add(field);
                        question.setFields(fieldList);
                        break;
                    }
                }
                questionList.add(question);
            }

            // Each flattened checkbox option becomes its own "checkbox" question, with the option
            // text as the question and one field holding the option id plus one of two fixed
            // strings chosen by isSelected. Example: x checked and y unchecked yield two
            // questions, x with the first string and y with the second.
            for (int i = 0; i < checkBoxAdapter.getItems().size(); i++) {
                Question question = new Question();
                List<Field> fieldList = new ArrayList<>();
                Field f = new Field();
                f.setId(checkBoxAdapter.getItems().get(i).getId());
                f.setAnswer(checkBoxAdapter.getItems().get(i).isSelected() ? "بله" : "خیر");
                fieldList.add(f);
                question.setType("checkbox");
                question.setQuestion(checkBoxAdapter.getItems().get(i).getAnswer());
                question.setFields(fieldList);
                questionList.add(question);
            }

            // A repeated Next replaces this step's earlier answers; step one's "price" answer stays.
            Iterator<Question> sent = ((OrderMainActivity) getActivity()).getOrderRequest().getAnswer().iterator();
            // Removing through the iterator is what allows deleting while iterating; removing from
            // the list itself inside this loop would throw ConcurrentModificationException.
            while (sent.hasNext()) {
                if (!sent.next().getType().equals("price")) sent.remove();
            }
            ((OrderMainActivity) getActivity()).getOrderRequest().getAnswer().addAll(questionList);

            // An empty box is stored as a fixed placeholder text rather than as an empty
            // description.
            if (textDescription.getText().toString().equals("")) {
                ((OrderMainActivity) getActivity()).getOrderRequest().getOrderInfo().setDescription("توضیحی وجود ندارد");
            }else{
                ((OrderMainActivity) getActivity()).getOrderRequest().getOrderInfo().setDescription(textDescription.getText().toString());
            }

            Bundle args = new Bundle();
            args.putString("cat_id", cat_id);
            loadFragment(new SubmitOrderFive(), args);
        });

        btnPrevious.setOnClickListener(v -> {
            // Undoes the most recent back-stack transaction of the activity's fragment manager.
            getActivity().getSupportFragmentManager().popBackStack();
        });

        SetUpViews();
        return view;
    }

    private void SetUpViews() {
        // Reload repeats the whole request, and LoadData resets the empty and problem panels
        // itself before each attempt.
        btnReload.setOnClickListener(v -> LoadData());
        LoadData();
    }

    private void LoadData() {
        emptyHolder.setVisibility(View.GONE);
        problemHolder.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        APIInterface apiInterface = APIClient.getApiClient().create(APIInterface.class);
        apiInterface.get_questions(ServerConfig.getApiKey(), cat_id).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    // A null body from a non-2xx reply, non-JSON text or a missing key all end in
                    // the catch, which shows the problem panel.
                    String res = response.body().string();
                    JSONArray jsonArray = new JSONArray(res);
                    List<Question> questionList = new ArrayList<>();
                    // Every entry needs question, type and fields, and every field needs id,
                    // answer, description and price as strings; one missing key aborts the whole
                    // list.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        Question question = new Question();
                        question.setQuestion(jsonArray.getJSONObject(i).getString("question"));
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
                    List<Question> radio = new ArrayList<>();
                    List<Question> check = new ArrayList<>();

                    // Splits by type: each radio question gets its first option preselected, so a
                    // group starts with an answer, and other types such as "price" are dropped.
                    // Example: [radio a,b; checkbox x,y; price p] gives one radio group with a
                    // selected and the check list [x,y].
                    for (int i = 0; i < questionList.size(); i++) {
                        Question question = new Question();
                        question.setQuestion(questionList.get(i).getQuestion());
                        question.setFields(questionList.get(i).getFields());
                        if (questionList.get(i).getType().equals("radio")) {
                            if (question.getFields().size() != 0)
                                question.getFields().get(0).setSelected(true);
                            radio.add(question);
                        } else if (questionList.get(i).getType().equals("checkbox"))
                            check.add(question);
                    }

                    // Options of all checkbox questions are merged into one flat list, so their
                    // grouping and question texts are lost; Next rebuilds one question per option.
                    List<Field> allCheckField = new ArrayList<>();
                    for (int i = 0; i < check.size(); i++) {
                        allCheckField.addAll(check.get(i).getFields());
                    }
                    checkBoxAdapter = new CheckBoxAdapter(allCheckField, getActivity());
                    recChecks.setAdapter(checkBoxAdapter);
                    recChecks.setLayoutManager(new LinearLayoutManager(getActivity()));
                    // With no checkbox options, both the list and its heading are hidden.
                    if (allCheckField.isEmpty()) {
                        recChecks.setVisibility(View.GONE);
                        textCheck.setVisibility(View.GONE);
                    }

                    radioGroupAdapter = new RadioGroupAdapter(radio, getActivity());
                    recRadio.setAdapter(radioGroupAdapter);
                    recRadio.setLayoutManager(new LinearLayoutManager(getActivity()));

                    // The content panel becomes visible only here, after both lists are bound.
                    contentHolder.setVisibility(View.VISIBLE);

                } catch (Exception e) {
                    CustomToast.showToast("خطای برقراری ارتباط با سرور", getActivity());
                    problemHolder.setVisibility(View.VISIBLE);
                } finally {
                    progressBar.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // On a transport failure no content is bound; the problem panel offers Reload.
                CustomToast.showToast("خطای برقراری ارتباط با سرور", getActivity());
                problemHolder.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Adds step five on top of this fragment instead of replacing it and records the transaction
     * on the back stack, so popping it from step five shows this step again with its views still
     * in place.
     */
    private void loadFragment(Fragment fragment, Bundle args) {
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragment.setArguments(args);
        fragmentTransaction.add(R.id.order_main_frame, fragment);
        fragmentTransaction.addToBackStack("test");
        fragmentTransaction.commit();
    }
}
