/*
 * Final order step: the user picks cash or wallet payment, and Submit writes that payment type and
 * a fixed discount code into the order request held by OrderMainActivity. It then posts the whole
 * request, as filled in by the earlier steps, to add_service. While the call runs, the button is
 * disabled and blanked and the spinner is shown; both callbacks restore them. A JSON reply whose
 * "status" is "ok" closes the activity, while any other status, parse error or network failure
 * shows a toast and leaves the user here to retry.
 */
package com.calmelin.sidra.views.orders;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RadioButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.Fragment;

import com.calmelin.sidra.APIController.APIClient;
import com.calmelin.sidra.APIController.APIInterface;
import com.calmelin.sidra.R;
import com.calmelin.sidra.utils.CustomToast;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SubmitOrderFive extends Fragment {
    private RadioButton radioCash, radioWallet;
    private AppCompatButton btnSubmit;
    private ProgressBar progressBar;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_submit_order_five, container, false);

        this.radioCash = view.findViewById(R.id.order_five_cash);
        this.btnSubmit = view.findViewById(R.id.five_btn_submit);
        this.radioWallet = view.findViewById(R.id.order_five_wallet);
        this.progressBar = view.findViewById(R.id.order_five_spin);

        SetUpViews();

        return view;
    }

    private void SetUpViews() {
        btnSubmit.setOnClickListener(v -> {
            // One option must be checked before anything is sent; otherwise the else branch only
            // shows a toast.
            if (radioCash.isChecked() || radioWallet.isChecked()) {
                // Wallet is tested first, so every case other than wallet checked is sent as
                // "cash", and the discount code is then always set to "0".
                if (radioWallet.isChecked())
                    ((OrderMainActivity) getActivity()).getOrderRequest().getOrderInfo().setPay_type("wallet");
                else
                    ((OrderMainActivity) getActivity()).getOrderRequest().getOrderInfo().setPay_type("cash");
                ((OrderMainActivity) getActivity()).getOrderRequest().getOrderInfo().setDiscount_code("0");
                APIInterface apiInterface = APIClient.getApiClient().create(APIInterface.class);
                progressBar.setVisibility(View.VISIBLE);
                // Disabling the button before enqueuing keeps a second tap from posting the same
                // order again while the first call is still pending.
                btnSubmit.setEnabled(false);
                btnSubmit.setText("");
                apiInterface.add_service(((OrderMainActivity) getActivity()).getOrderRequest()).enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        try {
                            // Retrofit gives a null body for non-2xx replies, so those reach the
                            // catch and show the server-error toast with the exception message
                            // appended.
                            String res = response.body().string();
                            JSONObject jsonObject = new JSONObject(res);
                            if (jsonObject.getString("status").equals("ok")) {
                                CustomToast.showToast("درخواست شما با موفقیت ثبت شد", getActivity());
                                getActivity().finish();
                            } else {
                                CustomToast.showToast("خطایی رخ داد و درخواست شما ثبت نشد", getActivity());
                            }

                        } catch (Exception e) {
                            CustomToast.showToast("خطای برقراری ارتباط با سرور" + e.getMessage(), getActivity());
                        }finally {
                            // Runs on every onResponse path, including success, where the activity
                            // is already finishing.
                            progressBar.setVisibility(View.GONE);
                            btnSubmit.setText("ثبت سفارش");
                            btnSubmit.setEnabled(true);
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        // Transport failures such as no connection or a timeout arrive here
                        // instead of onResponse, so the button and spinner reset is repeated.
                        CustomToast.showToast("خطای برقراری ارتباط با سرور", getActivity());
                        progressBar.setVisibility(View.GONE);
                        btnSubmit.setText("ثبت سفارش");
                        btnSubmit.setEnabled(true);
                    }
                });

            } else
                CustomToast.showToast("لطفا یکی از روش های پرداخت را انتخاب کنید", getActivity());
        });

    }
}
