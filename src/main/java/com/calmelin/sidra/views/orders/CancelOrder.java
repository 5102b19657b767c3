/*
 * Lets the user cancel an order, identified by the "sid" intent extra, by picking one of up to
 * four reasons supplied by the server and typing a description. On start, LoadData fetches the
 * reason list and writes each title onto a radio button, while it switches between the spinner,
 * the content panel and the problem panel; the reload image repeats that fetch. Pressing the
 * cancel button runs check(), which validates the form and stores the chosen reason text in
 * choiceText. Only then is the cancellation sent, with that text, the stored user id and the
 * description. While the request is in flight the submit spinner shows and the button is disabled,
 * until a callback resets them.
 */
package com.calmelin.sidra.views.orders;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;

import com.calmelin.sidra.APIController.APIClient;
import com.calmelin.sidra.APIController.APIInterface;
import com.calmelin.sidra.R;
import com.calmelin.sidra.utils.ConfigData;
import com.calmelin.sidra.utils.CustomToast;
import com.calmelin.sidra.utils.ServerConfig;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CancelOrder extends AppCompatActivity {

    /**
     * sid is read once from the launching intent. choiceText is written only by check() and read
     * by the submit request, so it holds the reason from the last successful validation.
     */
    private String sid,choiceText;
    private RadioButton radio1,radio2,radio3,radio4;
    private ProgressBar progressBar,progressBarSubmit;
    private LinearLayout contentHolder,problemHolder;
    private ImageView btnReload;
    private AppCompatButton btnCancel;
    private EditText txtDescription;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cancel_order);

        sid = getIntent().getStringExtra("sid");
        SetUpViews();
    }

    private void SetUpViews()
    {
        radio1 = findViewById(R.id.cancel_radio1);
        radio2 = findViewById(R.id.cancel_radio2);
        radio3 = findViewById(R.id.cancel_radio3);
        radio4 = findViewById(R.id.cancel_radio4);
        progressBar = findViewById(R.id.cancel_spin);
        contentHolder = findViewById(R.id.cancel_holder);
        problemHolder = findViewById(R.id.cancel_problem_holder);
        btnReload = findViewById(R.id.cancel_btn_reload);
        btnCancel = findViewById(R.id.cancel_order_btn);
        txtDescription = findViewById(R.id.cancel_order_text);
        progressBarSubmit = findViewById(R.id.cancel_order_submit_spin);


        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // check() must run before the request: it both validates the form and fills
                // choiceText, which the request below sends.
                String checkResult = check();
                if(checkResult.equals("ok")) {
                    APIInterface apiInterface = APIClient.getApiClient().create(APIInterface.class);
                    // ConfigData is used here only to read the stored user id for the request.
                    ConfigData configData = new ConfigData(CancelOrder.this);

                    // The button is disabled and blanked while the spinner shows, so a second tap
                    // cannot send a duplicate cancel. Both callbacks undo this.
                    progressBarSubmit.setVisibility(View.VISIBLE);
                    btnCancel.setEnabled(false);
                    btnCancel.setText("");

                    // When no user id is stored, the fixed default passed here is sent instead.
                    // The description is sent exactly as typed, with no trimming.
                    apiInterface.norm_cancell_service(
                        ServerConfig.getApiKey(),
                            sid,
                            configData.getValue("user_id","0nouser0"),
                             choiceText,
                            txtDescription.getText().toString()
                    ).enqueue(new Callback<ResponseBody>() {
                        @Override
                        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                            try
                            {
                                // A null body throws here. Like a malformed JSON reply or a
                                // missing "status" key, it lands in the catch below and shows the
                                // connection-error toast.
                                String result = response.body().string();
                                JSONObject jsonData = new JSONObject(result);

                                // Only a "status" of "ok" closes the screen. Any other status shows
                                // an error and the form is re-enabled in the finally block.
                                if(jsonData.getString("status").equals("ok"))
                                {
                                    CustomToast.showToast("درخواست با موفقیت لغو شد",CancelOrder.this);
                                    finish();
                                }
                                else
                                    CustomToast.showToast("خطایی پیش آمد لطفا دوباره تلاش کنید",CancelOrder.this);

                            }
                            catch (Exception e)
                            {
                                CustomToast.showToast("خطای برقراری ارتباط با سرور",CancelOrder.this);
                            }
                            finally {

                                // This runs on every outcome of onResponse, including after
                                // finish(), so the form is usable again whenever the screen stays
                                // open.
                                progressBarSubmit.setVisibility(View.GONE);
                                btnCancel.setEnabled(true);
                                btnCancel.setText("لغو درخواست");
                            }

                        }

                        @Override
                        public void onFailure(Call<ResponseBody> call, Throwable t) {
                            // Transport failures never reach onResponse, so the same reset as its
                            // finally block is repeated here.
                            CustomToast.showToast("خطای برقراری ارتباط با سرور",CancelOrder.this);
                            progressBarSubmit.setVisibility(View.GONE);
                            btnCancel.setEnabled(true);
                            btnCancel.setText("لغو درخواست");
                        }
                    });
                }
                else
                {
                    // A failed check() returns the user-facing message itself, so it is shown
                    // directly.
                    CustomToast.showToast(checkResult,CancelOrder.this);
                }


            }
        });

        btnReload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LoadData();
            }
        });

        // This is the first fetch of the reasons; it happens once when the views are built.
        LoadData();
    }

    /**
     * Hides the form and the problem panel and shows the spinner before each request, so a reload
     * starts from the spinner alone. The form becomes visible only after every title in the reply
     * has been parsed.
     */
    private void LoadData()
    {
        contentHolder.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        problemHolder.setVisibility(View.GONE);
        APIInterface apiInterface = APIClient.getApiClient().create(APIInterface.class);
        apiInterface.get_norm_cancell_reason(ServerConfig.getApiKey()).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                try
                {
                    String result = response.body().string();
                    JSONArray jsonData = new JSONArray(result);
                    // Entries are mapped by index to radio1 through radio4, and entries beyond the
                    // fourth are ignored. With fewer than four, the remaining buttons keep
                    // whatever text they already had. For example, a two-item array sets only
                    // radio1 and radio2.
                    for (int i=0;i<jsonData.length();i++) {
                        switch (i)
                        {
                            case 0 : radio1.setText(jsonData.getJSONObject(i).getString("title"));  break;
                            case 1 : radio2.setText(jsonData.getJSONObject(i).getString("title")); break;
                            case 2 : radio3.setText(jsonData.getJSONObject(i).getString("title")); break;
                            case 3 : radio4.setText(jsonData.getJSONObject(i).getString("title")); break;
                        }
                    }

                    contentHolder.setVisibility(View.VISIBLE);

                }
                catch (Exception e)
                {
                    // Any parse error, a null body or a missing "title" key leaves the form hidden
                    // and shows the problem panel, from which the reload image retries.
                    CustomToast.showToast("خطای برقراری ارتباط با سرور",CancelOrder.this);
                    problemHolder.setVisibility(View.VISIBLE);
                }
                finally {
                    // The spinner is hidden on both success and error.
                    progressBar.setVisibility(View.GONE);
                }


            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                CustomToast.showToast("خطای برقراری ارتباط با سرور",CancelOrder.this);
                problemHolder.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Returns the literal "ok" when the form is valid, otherwise a message to show. The
     * description is tested first, so an empty description is reported even when no reason is
     * chosen; a description of only spaces passes. On success it copies the text of the first
     * checked radio, tested in order 1 to 4, into choiceText.
     */
    private String check()
    {
        if(txtDescription.getText().toString().equals(""))
        {
            return "متن توضیحات را نمیتوانید حالی بگذارید";
        }
        else if(!radio1.isChecked() && !radio2.isChecked() && !radio3.isChecked() && !radio4.isChecked())
        {
            return "لطفا حداقل یکی از گزینه های موجود را انتخاب کنید";
        }
        else
        {

            if(radio1.isChecked())
            {
                choiceText = radio1.getText().toString();
            }
            else if(radio2.isChecked()) {
                choiceText = radio2.getText().toString();
            }
            else if(radio3.isChecked()) {
                choiceText = radio3.getText().toString();
            }
            else if(radio4.isChecked()) {
                choiceText = radio4.getText().toString();
            }

            return "ok";
        }
    }

}
