/*
 * Shows a rating dialog for a finished service, where the user picks a smiley and may add a note,
 * and sends both to the server. The service id and name come through the constructor and are kept
 * across a dialog rebuild through onSaveInstanceState and the saved bundle read in onCreateView.
 * onCreateView inflates the layout and fills the header, then SetUpViews sets the smiley labels
 * and wires the back and submit buttons. Submitting first checks that a smiley is chosen and
 * closes the dialog only when the server answers "ok".
 */
package com.calmelin.sidra.views.dialogs;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.DialogFragment;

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

public class SubmitScoreDialog extends DialogFragment {

    private SmileyRating smileRating;
    private EditText textDescription;
    private AppCompatButton btnSubmitScore;
    private TextView txtHeader;
    private ImageView btnBack;
    private ProgressBar progressBar;
    private String service_id, master_name;

    /**
     * Takes service_id before master_name, the reverse of PayDialog's constructor, so swapped
     * arguments would still compile but show the id in the header.
     */
    public SubmitScoreDialog(String service_id, String master_name) {
        this.service_id = service_id;
        this.master_name=master_name;
    }

    /** Used when the dialog is recreated; onCreateView then takes the values from the saved state. */
    public SubmitScoreDialog() {
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // The same keys are read back in onCreateView; renaming one side alone would lose that
        // value on rebuild.
        outState.putString("service_id", service_id);
        outState.putString("master_name", master_name);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_submit_score, container,false);
        // Saved values win over the constructor's values only when the dialog is being rebuilt.
        if (savedInstanceState != null) {
            service_id = savedInstanceState.getString("service_id");
            master_name = savedInstanceState.getString("master_name");
        }

        // The window must be set up before the dialog's content exists for requestFeature to work;
        // the transparent background hides the default frame.
        if (getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        }
        btnBack=view.findViewById(R.id.submit_score_back_btn);
        textDescription=view.findViewById(R.id.submit_score_text_description);
        btnSubmitScore=view.findViewById(R.id.submit_score_btn_submit);
        smileRating=view.findViewById(R.id.smile_rating);
        progressBar=view.findViewById(R.id.submit_score_spin);
        txtHeader = view.findViewById(R.id.submit_score_header_text);

        // A space is added so the name does not run into the header text already in the layout.
        txtHeader.append(" "+master_name);

        SetUpViews();
        return view;
    }

    private void SetUpViews() {
        // Gives each of the five smiley types its own label, ordered from the lowest rating to the
        // highest.
        smileRating.setTitle(SmileyRating.Type.TERRIBLE, "ضعیف");
        smileRating.setTitle(SmileyRating.Type.BAD, "متوسط");
        smileRating.setTitle(SmileyRating.Type.OKAY, "خوب");
        smileRating.setTitle(SmileyRating.Type.GOOD, "عالی");
        smileRating.setTitle(SmileyRating.Type.GREAT, "خیلی عالی");

        // Closes the dialog without sending anything.
        btnBack.setOnClickListener(view -> dismiss());

        btnSubmitScore.setOnClickListener(view -> {
                // -1 means no smiley has been selected
                if (smileRating.getSelectedSmiley().getRating() == -1){
                    CustomToast.showToast("لطفا یکی از امتیاز های موجود را انتخاب کنید", getActivity());
                }else {
                    APIInterface apii = APIClient.getApiClient().create(APIInterface.class);
                    // The button is cleared and disabled until a callback runs, so one tap sends
                    // one rating.
                    progressBar.setVisibility(View.VISIBLE);
                    btnSubmitScore.setText("");
                    btnSubmitScore.setEnabled(false);
                    ConfigData cd = new ConfigData(getActivity());
                    String desc;
                    // A blank note is replaced by a fixed text, so the server never receives an
                    // empty description.
                    if (!textDescription.getText().toString().equals(""))
                        desc = textDescription.getText().toString();
                    else
                        desc = "توضیحی ندارد";
                    // The chosen rating is sent as a string, together with the stored user_id or
                    // "0nouser0" when none is saved.
                    apii.set_score_service(ServerConfig.getApiKey(), cd.getValue("user_id", "0nouser0"), service_id, String.valueOf(smileRating.getSelectedSmiley().getRating()), desc).enqueue(new Callback<ResponseBody>() {
                        @Override
                        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                            try {
                                // A missing body or invalid JSON throws and is reported through
                                // the catch with a connection-error toast.
                                String s = response.body().string();
                                JSONObject jsonObject = new JSONObject(s);
                                // Only "ok" closes the dialog; any other status keeps it open with
                                // the text and rating still filled in, so the user can submit
                                // again.
                                if (jsonObject.getString("status").equals("ok")){
                                    CustomToast.showToast("با تشکر از شما، نظر با موفقیت ثبت شد", getActivity());
                                    getDialog().dismiss();
                                }else {
                                    CustomToast.showToast("خطایی پیش آمد", getActivity());
                                }
                            }catch (Exception e){
                                CustomToast.showToast("خطای برقراری ارتباط با سرور", getActivity());
                            }finally {
                                // Runs on every exit from onResponse, so the button is always
                                // re-enabled.
                                progressBar.setVisibility(View.GONE);
                                btnSubmitScore.setText("ثبت نظر");
                                btnSubmitScore.setEnabled(true);
                            }
                        }

                        @Override
                        public void onFailure(Call<ResponseBody> call, Throwable t) {
                            // Network failures reset the same controls that the finally block
                            // resets.
                            CustomToast.showToast("خطای برقراری ارتباط با سرور", getActivity());
                            progressBar.setVisibility(View.GONE);
                            btnSubmitScore.setText("ثبت نظر");
                            btnSubmitScore.setEnabled(true);
                        }
                    });
                }
        });
    }

}
