/*
 * Collects a phone number and asks the server to send it a one-time code, then opens
 * VerifyFragment with that number. Before any request, check() validates the input and returns
 * either the sentinel "ok" or the message to toast. The submit click runs check() and then the otp
 * call. While the call is pending, the button is blanked and disabled and a spinner shows. Both
 * callbacks restore the button afterwards. The law and privacy labels open pages under the
 * server's base URL in an external viewer.
 */
package com.calmelin.sidra.views.signinup;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.calmelin.sidra.APIController.APIClient;
import com.calmelin.sidra.APIController.APIInterface;
import com.calmelin.sidra.R;
import com.calmelin.sidra.utils.CustomToast;
import com.calmelin.sidra.utils.ServerConfig;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SigninFragment extends Fragment {

    private EditText textPhonenumber ;
    private AppCompatButton btnSubmit;
    private TextView txtPrivacy,txtLaw;
    private CheckBox checkBox ;
    private ProgressBar progressBar;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_signin,container,false);

        //find views
        btnSubmit = view.findViewById(R.id.signin_btn_send);
        progressBar = view.findViewById(R.id.signin_spin);
        textPhonenumber = view.findViewById(R.id.signin_text_phonenumber) ;
        checkBox = view.findViewById(R.id.signin_law_check);
        txtPrivacy = view.findViewById(R.id.signin_txt_privacy);
        txtLaw = view.findViewById(R.id.signin_txt_law);

        //stup views
        SetUpViews() ;

        return view;
    }

    private void SetUpViews() {
        //clicks
        txtLaw.setOnClickListener(view -> {
            // The page URL is the base host URL with "page/law" appended, so the base URL must end
            // with a slash for the path to join correctly. It opens through ACTION_VIEW, so
            // whichever app handles the link shows it.
            Uri address = Uri.parse(ServerConfig.getBaseHostURL() + "page/law");
            Intent openlink = new Intent(Intent.ACTION_VIEW, address);
            startActivity(openlink);
        });
        txtPrivacy.setOnClickListener(view -> {
            Uri address = Uri.parse(ServerConfig.getBaseHostURL() + "page/privacy");
            Intent openlink = new Intent(Intent.ACTION_VIEW, address);
            startActivity(openlink);
        });
        btnSubmit.setOnClickListener(view -> {
            //check data
            String result = check() ;
            // check() returns either "ok" or a user-facing message, so any other string is treated
            // as an error and toasted unchanged.
            if(result.equals("ok")){
                //send smss
                APIInterface apiInterface = APIClient.getApiClient().create(APIInterface.class) ;

                // Blanking and disabling the button while the spinner shows stops a second tap
                // from sending another code request while one is pending.
                progressBar.setVisibility(View.VISIBLE);
                btnSubmit.setText("");
                btnSubmit.setEnabled(false);

                // The typed number is sent exactly as entered. check() has already guaranteed it
                // is 11 characters and starts with "09".
                apiInterface.otp(ServerConfig.getApiKey(),"send_otp",textPhonenumber.getText().toString(),"","norm")
                        .enqueue(new Callback<ResponseBody>() {
                            @Override
                            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                                try{
                                    String strRespond = response.body().string() ;
                                    JSONObject jsonObject = new JSONObject(strRespond);
                                    // Only a JSON "status" of "ok" moves on. Any other status
                                    // shows the retry toast. A missing key, bad JSON or a null
                                    // body (non-2xx) throws into the connection-error toast.
                                    if(jsonObject.getString("status").equals("ok")){
                                        //change fragment
                                        FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction() ;
                                        // VerifyFragment is added on top of this fragment in
                                        // signinup_frame rather than replacing it, and the
                                        // transaction goes on the back stack. Pressing back
                                        // therefore returns to this screen with the number still
                                        // typed. The number travels as the "phonenumber" argument,
                                        // the same key SignupFragment later reads.
                                        fragmentTransaction.setCustomAnimations(R.anim.sliding_in_left,R.anim.sliding_out_right);
                                        Bundle bundle = new Bundle();
                                        bundle.putString("phonenumber",textPhonenumber.getText().toString());
                                        Fragment fragment = new VerifyFragment();
                                        fragment.setArguments(bundle);
                                        fragmentTransaction.add(R.id.signinup_frame,fragment) ;
                                        fragmentTransaction.addToBackStack("test") ;
                                        fragmentTransaction.commit();
                                    }
                                    else
                                        CustomToast.showToast("خطایی پیش آمد لطفا دوباره تلاش کنید",getActivity());
                                }catch (Exception e){
                                    CustomToast.showToast("خطای برقراری ارتباط با سرور",getActivity());
                                }finally {
                                    // This runs even after navigating, so the button is usable
                                    // again if the user comes back to this fragment.
                                    progressBar.setVisibility(View.GONE);
                                    btnSubmit.setText("دریافت کد فعالسازی");
                                    btnSubmit.setEnabled(true);
                                }
                            }

                            @Override
                            public void onFailure(Call<ResponseBody> call, Throwable t) {
                                CustomToast.showToast("خطای برقراری ارتباط با سرور",getActivity());
                                progressBar.setVisibility(View.GONE);
                                btnSubmit.setText("دریافت کد فعالسازی");
                                btnSubmit.setEnabled(true);
                            }
                        });






            }else{
                //show error
                CustomToast.showToast(result,getActivity());
            }
        });
    }

    /**
     * The checks run in order, and the first failure's message is returned. An empty field gets
     * its own message before the format check. "0912345678" (10 digits) and "9123456789" (no "09"
     * prefix) both fail the format check. The terms checkbox is checked last, so a valid number is
     * still rejected until the box is ticked.
     */
    private String check() {
        if (textPhonenumber.getText().toString().equals(""))
            return "شماره تلفن را نمیتوانید خالی بگذارید";
        if(!textPhonenumber.getText().toString().startsWith("09") || textPhonenumber.getText().toString().length()!=11)
            return "شماره تلفن نامعتبر" ;
        if(!checkBox.isChecked())
            return "لطفا ابتدا با شرایط و قوانین موافقت بفرمایید";
        return "ok" ;
    }
}
