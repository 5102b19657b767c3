/*
 * Completes registration: first name, last name, a city picked from a server list, and an optional
 * referral code. Tapping the city row fetches the city list, builds a two-level Category list and
 * opens Category_Dialog with this fragment as its listener. The chosen city comes back through
 * OnCategoryChange, which sets city_id and city_name. Submit runs check() and then register with
 * the phone number from the fragment's "phonenumber" argument. On success the returned user_id is
 * saved under "user_id", which WalletFragment later reads, and MainActivity replaces the current
 * activity.
 */
package com.calmelin.sidra.views.signinup;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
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
import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.Fragment;

import com.calmelin.sidra.APIController.APIClient;
import com.calmelin.sidra.APIController.APIInterface;
import com.calmelin.sidra.R;
import com.calmelin.sidra.models.Category;
import com.calmelin.sidra.utils.ConfigData;
import com.calmelin.sidra.utils.CustomToast;
import com.calmelin.sidra.utils.ServerConfig;
import com.calmelin.sidra.views.dialogs.Category_Dialog;
import com.calmelin.sidra.views.main_page.MainActivity;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SignupFragment extends Fragment implements Category_Dialog.OnCategoryChanged {

    private EditText textFirstName,textLastName,textRefcode ;
    private AppCompatButton btnSubmit ;
    private ImageView imgCity ;
    private TextView txtCity ;
    /**
     * "none" marks that no city has been chosen yet. check() refuses to submit while it holds this
     * value, and only OnCategoryChange replaces it.
     */
    private String city_id = "none" ;
    /**
     * The label shown on the city row. It starts as the placeholder word and becomes the chosen
     * city's title, and the city request restores it after its loading text.
     */
    private String city_name = "شهر" ;
    private LinearLayout cityHolder ;
    private ProgressBar progressBar ;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_signup,container,false);

        //firnd views
        textFirstName = view.findViewById(R.id.signup_text_firstname) ;
        textLastName = view.findViewById(R.id.signup_text_lastname) ;
        textRefcode = view.findViewById(R.id.signup_text_refcode) ;
        txtCity = view.findViewById(R.id.signup_city_text) ;
        imgCity = view.findViewById(R.id.signup_city_image);
        cityHolder = view.findViewById(R.id.signup_city_holder) ;
        btnSubmit = view.findViewById(R.id.signup_btn_send) ;
        progressBar = view.findViewById(R.id.signup_spin) ;

        //setup views
        SetUpViews();
        return view;
    }



    /**
     * Two click handlers are wired. The city row loads and shows the picker, and submit validates
     * and registers. They share city_id and city_name, which the picker callback fills in.
     */
    private void SetUpViews() {
        //clicks
        cityHolder.setOnClickListener(view -> {
            //change text to waiting
            txtCity.setText("در حال بارگذاری...");
            //request to server
            APIInterface apiInterface = APIClient.getApiClient().create(APIInterface.class) ;
            // Each tap on the city row sends a new request. Nothing caches the list or blocks a
            // second tap while one is pending.
            apiInterface.get_city(ServerConfig.getApiKey())
                    .enqueue(new Callback<ResponseBody>() {
                        @Override
                        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                            try{
                                // The body must be a JSON array. Each element needs "id",
                                // "parent_title" and a "child" array whose entries have "id" and
                                // "title". For example,
                                // [{"id":"1","parent_title":"A","child":[{"id":"5","title":"B"}]}]
                                // becomes one Category with one child. Any missing key throws, so
                                // the error toast shows and no dialog opens. On success
                                // Category_Dialog gets the list, its title, this fragment as
                                // listener and the "city" tag.
                                String strRespond = response.body().string() ;
                                //parse result
                                JSONArray jsonArray = new JSONArray(strRespond) ;
                                List<Category> categoryList = new ArrayList<>() ;
                                // Parents keep their own "id" and the "parent_title" text, and
                                // children use "title". Both levels are passed to the dialog.
                                for (int i=0;i<jsonArray.length();i++){
                                    Category category = new Category();
                                    category.setTitle(jsonArray.getJSONObject(i).getString("parent_title"));
                                    category.setId(jsonArray.getJSONObject(i).getString("id"));
                                    List<Category> children = new ArrayList<>() ;
                                    for(int j=0;j<jsonArray.getJSONObject(i).getJSONArray("child").length();j++){
                                        Category tempCat = new Category() ;
                                        tempCat.setId(jsonArray.getJSONObject(i).getJSONArray("child").getJSONObject(j).getString("id"));
                                        tempCat.setTitle(jsonArray.getJSONObject(i)
                                                .getJSONArray("child")
                                                .getJSONObject(j)
                                                .getString("title"));
                                        children.add(tempCat) ;
                                    }
                                    category.setChildren(children);
                                    categoryList.add(category);
                                }
                                Gson gson = new Gson();
                                gson.toJson(categoryList) ;
                                Log.d("TAG", "onResponse: "+gson.toString());
                                //open city picker
                                new Category_Dialog(categoryList,"انتخاب شهر",SignupFragment.this,"city")
                                        .show(getActivity().getSupportFragmentManager(),"test");
                            }catch (Exception e){
                                CustomToast.showToast("خطای برقراری ارتباط با سرور",getActivity());
                            }finally {
                                // finally runs right after the dialog is shown, not after a choice
                                // is made. The row therefore drops the loading text and shows the
                                // previous city name until OnCategoryChange updates it.
                                txtCity.setText(city_name);
                            }
                        }

                        @Override
                        public void onFailure(Call<ResponseBody> call, Throwable t) {
                            CustomToast.showToast("خطای برقراری ارتباط با سرور",getActivity());
                            txtCity.setText(city_name);
                        }
                    });
        });

        btnSubmit.setOnClickListener(view -> {
           //check
            String result = check() ;
            if(result.equals("ok")){
                //send request
                APIInterface apiInterface = APIClient.getApiClient().create(APIInterface.class) ;
                // An empty referral field is sent as "0" rather than an empty string. Any
                // non-empty text is sent as typed.
                String ref_code = "0";
                if(!textRefcode.getText().toString().equals(""))
                    ref_code = textRefcode.getText().toString() ;
                // The button is blanked and disabled with the spinner showing, so a second tap
                // cannot send another registration while this one is pending.
                btnSubmit.setText("");
                btnSubmit.setEnabled(false);
                progressBar.setVisibility(View.VISIBLE);

                // getArguments() must carry a "phonenumber" string. This fragment reads nothing
                // else from its arguments.
                apiInterface.register(ServerConfig.getApiKey(),getArguments().getString("phonenumber"),textFirstName.getText().toString(),textLastName.getText().toString(),city_id,ref_code)
                        .enqueue(new Callback<ResponseBody>() {
                            @Override
                            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                                try{
                                    String strRespond = response.body().string() ;
                                    JSONObject jsonObject = new JSONObject(strRespond) ;
                                    // Three outcomes are handled by "status". On "ok" the returned
                                    // "user_id" is stored. On "not_valid_identifier_code" the
                                    // referral-code toast shows. Every other status gets the
                                    // generic toast, and the user stays on this screen.
                                    if(jsonObject.getString("status").equals("ok")){
                                        //save user id in sharedpref
                                        new ConfigData(getActivity()).setValue("user_id",jsonObject.getString("user_id"));
                                        //finish activity
                                        Intent intent = new Intent(getActivity(), MainActivity.class);
                                        // Starting MainActivity and then finishing the host
                                        // activity removes the sign-up flow from the task, so back
                                        // from the main screen does not return here.
                                        getActivity().startActivity(intent);
                                        getActivity().finish();
                                    }else if(jsonObject.getString("status").equals("not_valid_identifier_code")){
                                        CustomToast.showToast("کد معرف معتبر نمی باشد",getActivity());
                                    }else{
                                        CustomToast.showToast("خطای برقراری ارتباط با سرور",getActivity());
                                    }
                                }catch (Exception e){
                                    // Unlike the other error toasts in these screens, this one
                                    // appends the exception message to the text.
                                    CustomToast.showToast("خطای برقراری ارتباط با سرور"+e.getMessage(),getActivity());
                                }finally {
                                    // The button and spinner are restored even after a successful
                                    // registration, when the activity is already finishing.
                                    btnSubmit.setText("تکمیل ثبت نام");
                                    btnSubmit.setEnabled(true);
                                    progressBar.setVisibility(View.GONE);
                                }
                            }

                            @Override
                            public void onFailure(Call<ResponseBody> call, Throwable t) {
                                btnSubmit.setText("تکمیل ثبت نام");
                                btnSubmit.setEnabled(true);
                                progressBar.setVisibility(View.GONE);
                                CustomToast.showToast("خطای برقراری ارتباط با سرور",getActivity());
                            }
                        });
            }else{
                CustomToast.showToast(result,getActivity());
            }

        });
    }

    /**
     * Fields are checked in order: first name, last name, then city. The first failure's message
     * is returned. The referral code is optional and never checked here.
     */
    private String check() {
        if (textFirstName.getText().toString().equals(""))
            return "نام نمیتواند خالی باشد";
        if (textLastName.getText().toString().equals(""))
            return "نام خانوادگی نمیتواند خالی باشد";
        if (city_id.equals("none"))
            return "لطفا یک شهر را انتخاب کنید";
        return "ok" ;
    }

    /**
     * The dialog calls this with the chosen Category. The "from" tag is not read, so any category
     * the dialog returns becomes the city. Name and id are set together, so the row label and the
     * value that check() and register use always match.
     */
    @Override
    public void OnCategoryChange(Category category, String from) {
        city_name = category.getTitle();
        txtCity.setText(city_name);
        city_id = category.getId() ;

    }
}
