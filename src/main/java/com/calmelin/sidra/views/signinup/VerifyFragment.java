/*
 * Runs the one-time-code step of sign-in for the phone number passed in the "phonenumber"
 * argument: it shows a countdown and sends the entered code to the server with the "verify_otp"
 * action. onCreateView binds the views and then calls SetUpViews, which starts the timer and
 * installs the submit listener. The listener checks the input with check(), locks the button and
 * queues a Retrofit call, and both callbacks unlock it again. A reply with status "ok" either
 * opens SignupFragment or stores the user_id and moves on to MainActivity. The countdown and the
 * request callbacks both change btnSubmit's enabled state.
 */
package com.calmelin.sidra.views.signinup;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.calmelin.sidra.APIController.APIClient;
import com.calmelin.sidra.APIController.APIInterface;
import com.calmelin.sidra.R;
import com.calmelin.sidra.utils.ConfigData;
import com.calmelin.sidra.utils.CustomToast;
import com.calmelin.sidra.utils.ServerConfig;
import com.calmelin.sidra.views.main_page.MainActivity;
import com.chaos.view.PinView;

import java.util.Timer;
import java.util.TimerTask;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class VerifyFragment extends Fragment {

    /**
     * These are bound in onCreateView before SetUpViews runs, because SetUpViews and the timer use
     * them directly.
     */
    private TextView txtHeader, txtTimer;
    private PinView pinView;
    private AppCompatButton btnSubmit;
    private ProgressBar progressBar;

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_verify, container, false);

        txtHeader = view.findViewById(R.id.verify_txt_header);
        pinView = view.findViewById(R.id.verify_pin_view);
        txtTimer = view.findViewById(R.id.verify_txt_timer);
        progressBar = view.findViewById(R.id.verify_spin);
        btnSubmit = view.findViewById(R.id.verify_btn_send);

        SetUpViews();

        return view;
    }

    private void SetUpViews()
    {
        // getArguments() must hold "phonenumber", since the same value is sent to the server and
        // passed on to SignupFragment.
        txtHeader.setText("لطفا کد ارسال شده برای شماره "+getArguments().getString("phonenumber")+" را وارد کنید");

        // The timer enables the button now and disables it when the count reaches zero, so the
        // code can only be submitted during the countdown.
        Activate_Timer();

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // check() returns either "ok" or the message to show, so one string serves as both
                // the result and the error text.
                String check = check();
                if(check.equals("ok"))
                {
                    // The button is cleared and disabled while the request is pending, so repeated
                    // taps cannot queue duplicate requests.
                    progressBar.setVisibility(View.VISIBLE);
                    btnSubmit.setText("");
                    btnSubmit.setEnabled(false);

                    // The arguments are the API key, the "verify_otp" action, the phone number,
                    // the entered code and "norm".
                    Call<ResponseBody> call = APIClient.getApiClient().create(APIInterface.class).otp(ServerConfig.getApiKey(),"verify_otp",getArguments().getString("phonenumber"),pinView.getText().toString() ,"norm");
                    call.enqueue(new Callback<ResponseBody>() {
                        @Override
                        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                            try {
                                // Any exception from here on, such as a null body on an
                                // unsuccessful response or malformed JSON, goes to the catch and
                                // shows the connection-error toast.
                                String res = response.body().string();
                                JSONObject jObj = new JSONObject(res);
                                // Any status other than "ok" is treated as a wrong code.
                                if(jObj.getString("status").equals("ok"))
                                {
                                    JSONObject jObjUser = jObj.getJSONObject("user");
                                    // a user_id of "0" means no account exists yet, so continue to sign-up
                                    if(jObjUser.getString("user_id").equals("0"))
                                    {
                                        // add is used rather than replace, with a back-stack
                                        // entry, so this fragment stays underneath and Back
                                        // returns to it.
                                        FragmentTransaction fTranc = getActivity().getSupportFragmentManager().beginTransaction();
                                        fTranc.setCustomAnimations(R.anim.sliding_in_left,R.anim.sliding_out_right);
                                        Bundle bundle = new Bundle();
                                        bundle.putString("phonenumber",getArguments().getString("phonenumber"));
                                        SignupFragment signupFragment = new SignupFragment();
                                        signupFragment.setArguments(bundle);
                                        fTranc.add(R.id.signinup_frame,signupFragment);
                                        fTranc.addToBackStack("test");
                                        fTranc.commit();
                                    }
                                    else
                                    {
                                        // The user_id is saved before MainActivity starts, and
                                        // finish() removes this sign-in activity so Back does not
                                        // return to it.
                                        ConfigData configData = new ConfigData(getActivity());
                                        configData.setValue("user_id",jObjUser.getString("user_id"));
                                        Intent signup_intent = new Intent(getActivity(),MainActivity.class);
                                        getActivity().startActivity(signup_intent);
                                        getActivity().finish();
                                    }

                                }
                                else
                                    CustomToast.showToast("کد وارد شده صحیح نمی باشد",getActivity());
                            } catch (Exception e) {
                                CustomToast.showToast("خطای برقراری ارتباط با سرور",getActivity());
                            } finally {
                                // The finally block runs on every path, including success, so the
                                // button is re-enabled whatever state the timer left it in.
                                progressBar.setVisibility(View.GONE);
                                btnSubmit.setText("تایید");
                                btnSubmit.setEnabled(true);
                            }
                        }

                        @Override
                        public void onFailure(Call<ResponseBody> call, Throwable t) {
                            // A transport failure gets the same restore as the finally block
                            // above.
                            progressBar.setVisibility(View.GONE);
                            btnSubmit.setText("تایید");
                            btnSubmit.setEnabled(true);
                            CustomToast.showToast("خطای برقراری ارتباط با سرور",getActivity());
                        }
                    });
                }
                else
                {
                    CustomToast.showToast(check,getActivity());
                }
            }
        });

    }

    // Counts the "0:SS" timer text down once a second; at zero the submit button is disabled
    private void Activate_Timer()
    {
        btnSubmit.setEnabled(true);
        // Timer runs its task on its own thread. The first tick comes at once (delay 0), then
        // every 1000 ms.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // TimerTask runs on a background thread and may fire after the fragment is
                // detached, which ends the timer. Views are only touched on the UI thread.
                if(getActivity() != null)
                {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The remaining seconds are read back from the displayed text, which
                            // must be "0:SS". For example, "0:45" becomes 44 and shows "0:44",
                            // while "0:1" becomes 0, shows the resend text and cancels the timer.
                            String[] split = txtTimer.getText().toString().split(":");
                            int seconds = Integer.parseInt(split[1]) - 1;
                            if(seconds == 0)
                            {
                                txtTimer.setText("ارسال مجدد کد");
                                btnSubmit.setEnabled(false);
                                timer.cancel();
                            }
                            else
                            {
                                txtTimer.setText("0:" + seconds);
                            }
                        }
                    });
                }
                else
                    timer.cancel();
            }
        },0,1000);
    }

    /**
     * Only an empty code is rejected; the length and the characters are not checked here.
     */
    private String check()
    {
        if(pinView.getText().toString().equals(""))
        {
            return "لطفا کد ارسال شده را وارد کنید";
        }
        return "ok";
    }
}
