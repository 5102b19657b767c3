/*
 * Screen where the user rates a service and may leave a note. It reads the service id and a name
 * from the intent extras 'sid' and 'master_name', puts the name in the header and labels the five
 * smiley levels. Submitting sends the rating through the Retrofit APIInterface; a JSON status of
 * 'ok' shows a thank-you toast and closes the screen, and every other outcome shows an error toast
 * and re-enables the button.
 */
package com.calmelin.sidra.views.main_page;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;

import com.calmelin.sidra.APIController.APIClient;
import com.calmelin.sidra.APIController.APIInterface;
import com.calmelin.sidra.R;
import com.calmelin.sidra.utils.ConfigData;
import com.calmelin.sidra.utils.CustomToast;
import com.calmelin.sidra.utils.ServerConfig;
import com.hsalf.smileyrating.SmileyRating;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SubmitScore extends AppCompatActivity {

    private ImageView btnBack;
    private EditText textDescription;
    private AppCompatButton btnSubmitScore;
    private SmileyRating smileRating;
    private ProgressBar progressBar;
    /**
     * Both come from the launching intent and are null when the extra is absent; service_id is
     * sent to the server unchanged.
     */
    private String service_id, master_name;
    private TextView txtHeader;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_submit_score);

        service_id = getIntent().getStringExtra("sid");
        master_name = getIntent().getStringExtra("master_name");
        SetUpViews();
    }

    private void SetUpViews()
    {
        btnBack = findViewById(R.id.submit_score_back_btn);
        textDescription = findViewById(R.id.submit_score_text_description);
        btnSubmitScore = findViewById(R.id.submit_score_btn_submit);
        smileRating = findViewById(R.id.smile_rating);
        progressBar = findViewById(R.id.submit_score_spin);
        txtHeader = findViewById(R.id.submit_score_header_text);

        // append keeps the header text from the layout and adds the name after a space; with no
        // extra the string concatenation shows the word 'null'.
        txtHeader.append(" " + master_name);

        // Labels are set per SmileyRating.Type, from TERRIBLE up to GREAT.
        smileRating.setTitle(SmileyRating.Type.TERRIBLE, "ضعیف");
        smileRating.setTitle(SmileyRating.Type.BAD, "متوسط");
        smileRating.setTitle(SmileyRating.Type.OKAY, "خوب");
        smileRating.setTitle(SmileyRating.Type.GOOD, "عالی");
        smileRating.setTitle(SmileyRating.Type.GREAT, "خیلی عالی");

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        btnSubmitScore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A rating of -1 from the selected smiley counts as no choice made, so nothing is
                // sent until one is picked.
                if (smileRating.getSelectedSmiley().getRating() == -1)
                {
                    CustomToast.showToast("لطفا یکی از امتیاز های موجود را انتخاب کنید", SubmitScore.this);
                }
                else
                {
                    APIInterface apii = APIClient.getApiClient().create(APIInterface.class);
                    // Spinner shown, label cleared and button disabled before the call so a second
                    // tap cannot send a duplicate rating; both callbacks undo these three steps.
                    progressBar.setVisibility(View.VISIBLE);
                    btnSubmitScore.setText("");
                    btnSubmitScore.setEnabled(false);
                    ConfigData configData = new ConfigData(SubmitScore.this);
                    // An empty note is replaced by a fixed placeholder, so the server never
                    // receives an empty description; whitespace-only input is not empty and is
                    // sent as typed.
                    String submitText = !textDescription.getText().toString().equals("") ? textDescription.getText().toString() : "توضیحی ندارد";
                    // Arguments follow the interface order: API key, user id, service id, the
                    // rating as a string (a rating of 4 becomes '4'), then the note.
                    apii.set_score_service(ServerConfig.getApiKey(), configData.getValue("user_id", "0nouser0"), service_id, String.valueOf(smileRating.getSelectedSmiley().getRating()), submitText).enqueue(new Callback<ResponseBody>() {
                        @Override
                        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                            try {
                                // Retrofit's body() is null for non-2xx responses, so that case,
                                // unparsable JSON and a missing 'status' field all throw here and
                                // end in the catch as a connection-error toast.
                                String returnString = response.body().string();
                                JSONObject result = new JSONObject(returnString);
                                String check = result.getString("status");
                                if (check.equals("ok"))
                                {
                                    CustomToast.showToast("با تشکر از شما، نظر با موفقیت ثبت شد", SubmitScore.this);
                                    finish();
                                }
                                else
                                    CustomToast.showToast("خطایی پیش آمد", SubmitScore.this);
                            }
                            catch (Exception e)
                            {
                                CustomToast.showToast("خطای برقراری ارتباط با سرور", SubmitScore.this);
                            }
                            finally {
                                // finally restores the button after every response, including
                                // right after finish(), putting back the same label text that was
                                // cleared before the call.
                                progressBar.setVisibility(View.GONE);
                                btnSubmitScore.setText("ثبت نظر");
                                btnSubmitScore.setEnabled(true);
                            }
                        }

                        @Override
                        public void onFailure(Call<ResponseBody> call, Throwable t) {
                            // Network or conversion failures never reach onResponse, so the
                            // restore steps from its finally block are repeated here.
                            CustomToast.showToast("خطای برقراری ارتباط با سرور", SubmitScore.this);
                            progressBar.setVisibility(View.GONE);
                            btnSubmitScore.setText("ثبت نظر");
                            btnSubmitScore.setEnabled(true);

                        }
                    });
                }
            }
        });
    }
}
