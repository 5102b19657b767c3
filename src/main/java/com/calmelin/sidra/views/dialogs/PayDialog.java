/*
 * Shows a payment confirmation dialog for one service and sends the payment request, with an
 * optional discount code, through the Retrofit API client. The caller passes the name, service id
 * and price to the constructor; onSaveInstanceState and onCreateView carry them across a dialog
 * rebuild under shared keys. onCreateView inflates the layout, fills the header and price, then
 * SetUpViews wires two independent buttons. One button checks the typed discount code; the other
 * submits the payment, which reads the discount field again when clicked.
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

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PayDialog extends DialogFragment {

    private TextView txtHeader;
    private TextView txtPrice;
    private AppCompatButton btnSubmit;
    private AppCompatButton btnCheck;
    private EditText txtDiscount;
    private ProgressBar progressBar;
    /**
     * Kept as plain strings: price is only shown to the user and never sent, while service_id is
     * the value the server receives.
     */
    private String service_id, master_name, price;

    /**
     * The name comes first here, unlike SubmitScoreDialog, whose constructor takes service_id
     * first.
     */
    public PayDialog(String master_name, String service_id, String price) {
        this.service_id = service_id;
        this.master_name = master_name;
        this.price = price;
    }

    /** Used when the dialog is recreated; onCreateView then takes the values from the saved state. */
    public PayDialog() {
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys must match the getString calls in onCreateView, or a rebuilt dialog would
        // show and send null values.
        outState.putString("master_name", master_name);
        outState.putString("service_id", service_id);
        outState.putString("price", price);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_pay, container, false);
        // A null bundle means a fresh dialog, so the constructor's values are kept; otherwise they
        // are replaced by the saved ones.
        if (savedInstanceState != null) {
            master_name = savedInstanceState.getString("master_name");
            service_id = savedInstanceState.getString("service_id");
            price = savedInstanceState.getString("price");
        }
        // requestFeature has to run before the dialog's content is set, which is why it is done
        // here and not later. The transparent background lets the layout's own shape show instead
        // of the default window frame.
        if (getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }

        btnCheck = v.findViewById(R.id.pay_check_discount);
        btnSubmit = v.findViewById(R.id.pay_submit);
        txtDiscount = v.findViewById(R.id.pay_text_discount);
        txtHeader = v.findViewById(R.id.pay_txt_header);
        txtPrice = v.findViewById(R.id.pay_txt_price);
        progressBar = v.findViewById(R.id.pay_spin);

        // Appends to whatever header text the layout already holds, so the name follows that text.
        txtHeader.append(master_name);
        // The price string is shown exactly as given, with no number formatting.
        txtPrice.setText("پرداخت مبلغ: "+price+" تومان");

        SetUpViews();
        return v;
    }

    private void SetUpViews() {
        // While the request runs, the button is cleared and disabled and the spinner shown, so a
        // second tap cannot send a duplicate payment.
        btnSubmit.setOnClickListener(view -> {
            APIInterface apii = APIClient.getApiClient().create(APIInterface.class);
            ConfigData cd = new ConfigData(getActivity());
            progressBar.setVisibility(View.VISIBLE);
            btnSubmit.setText("");
            btnSubmit.setEnabled(false);
            // Sends the stored user_id, or the literal "0nouser0" when none is saved, plus the raw
            // discount text, which is an empty string when the field is blank. An earlier discount
            // check is not needed and its result is not used.
            apii.norm_pay_service(ServerConfig.getApiKey(), service_id, cd.getValue("user_id", "0nouser0"), txtDiscount.getText().toString()).enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    try {
                        // A missing body or malformed JSON throws here and ends in the catch,
                        // which adds the exception message to the error toast.
                        String s = response.body().string();
                        JSONObject jsonObject = new JSONObject(s);
                        // Only "ok" closes the dialog; "not_enough_wallet" and any other status
                        // leave it open so the user can retry.
                        if (jsonObject.getString("status").equals("ok")) {
                            CustomToast.showToast("پرداخت با موفقیت انجام شد", getActivity());
                            getDialog().dismiss();
                        }else if (jsonObject.getString("status").equals("not_enough_wallet")){
                            CustomToast.showToast("اعتبار کیف پول شما کافی نیست", getActivity());
                        }else
                            CustomToast.showToast("خطایی پیش آمد", getActivity());
                    }catch (Exception e){
                        CustomToast.showToast("خطای برقراری ارتباط با سرور"+e.getMessage(),getActivity());
                    }finally {
                        // The finally block restores the button and spinner on every path of
                        // onResponse, including after a successful dismiss.
                        progressBar.setVisibility(View.GONE);
                        btnSubmit.setText("تایید");
                        btnSubmit.setEnabled(true);
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    // Covers network-level failures, where no response arrived; it restores the
                    // same controls as the finally block above.
                    CustomToast.showToast("خطای برقراری ارتباط با سرور", getActivity());
                    progressBar.setVisibility(View.GONE);
                    btnSubmit.setText("تایید");
                    btnSubmit.setEnabled(true);
                }
            });
        });

        // Checks only whether the code is valid and shows the result; nothing is stored, and the
        // price text is not updated.
        btnCheck.setOnClickListener( view -> {
            APIInterface apii = APIClient.getApiClient().create(APIInterface.class);
            btnCheck.setEnabled(false);
            btnCheck.setText("بررسی...");
            apii.check_discount_code(ServerConfig.getApiKey(), txtDiscount.getText().toString()).enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    try {
                        String s = response.body().string();
                        JSONObject jsonObject = new JSONObject(s);
                        // Any status other than "ok" is reported as an invalid code.
                        if (jsonObject.getString("status").equals("ok")){
                            CustomToast.showToast("کد تخفیف معتبر می باشد", getActivity());
                        }else {
                            CustomToast.showToast("متاسفانه کد تخفیف وارد شده معتبر نمی باشد", getActivity());
                        }
                    }catch (Exception e){
                        CustomToast.showToast("خطای برقراری ارتباط با سرور", getActivity());
                    }finally {
                        // Puts the button back to its idle label whether the check succeeded, was
                        // rejected or threw.
                        btnCheck.setEnabled(true);
                        btnCheck.setText("بررسی کد تخفیف");
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    btnCheck.setEnabled(true);
                    btnCheck.setText("بررسی کد تخفیف");
                    CustomToast.showToast("خطای برقراری ارتباط با سرور", getActivity());
                }
            });
        });
    }

}
