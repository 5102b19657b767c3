/*
 * Support screen where the user picks a ticket category, writes a description and sends it as a
 * ticket, dials the support phone, or opens their ticket list. onCreate runs SetUpViews and then
 * load_phone, which fetches the support number from the server's settings. The category buttons
 * share the choice field with checkTicket and the send handler. Each button sets choice to its own
 * label, and clearChoice restyles all four so only one looks selected. Sending first validates
 * with checkTicket, then posts the category and description with the API key and the stored
 * user_id.
 */
package com.calmelin.sidra.views.profile;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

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

public class SupportActivity extends AppCompatActivity {

    private ImageView backBtn;
    private EditText textDescription;
    private TextView btnJudge, btnPriceDisaggrement, btnLateArrival, btnOther, btnMyTickets,txtSendTicket;
    private LinearLayout btnSendTicket, btnCall;
    /**
     * Holds the label of the picked category; none is the sentinel that checkTicket treats as no
     * choice.
     */
    private String choice = "none";
    /**
     * Replaced by load_phone, and btnCall is enabled only after that replacement, so the button
     * never dials this placeholder.
     */
    private String phone_number="000";

    private void load_phone()
    {
        APIInterface apii= APIClient.getApiClient().create(APIInterface.class);
        apii.setting("test").enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try{
                    String string=response.body().string();
                    JSONObject object=new JSONObject(string);
                    // The call button is enabled only after the number is stored; a parse error or
                    // a network failure leaves it disabled and shows an error toast.
                    phone_number=object.getString("support_tel");
                    btnCall.setEnabled(true);
                }catch (Exception ex){
                    CustomToast.showToast("خطایی پیش آمد",SupportActivity.this);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                CustomToast.showToast("خطایی پیش آمد",SupportActivity.this);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_support);

        SetUpViews();
        // Runs after SetUpViews because its callback enables btnCall, which must already be looked
        // up.
        load_phone();

    }

    private void SetUpViews() {

        backBtn = findViewById(R.id.support_btn_back);
        textDescription = findViewById(R.id.support_text_description);
        btnJudge = findViewById(R.id.support_btn_judge);
        btnLateArrival = findViewById(R.id.support_btn_late_arrival);
        btnOther = findViewById(R.id.support_btn_other);
        btnPriceDisaggrement = findViewById(R.id.support_btn_price_disaggrement);
        txtSendTicket = findViewById(R.id.support_txt_send_ticket);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Each category button follows the same steps: reset all four with clearChoice, tint
        // itself blue with white text, and store its visible label as choice, so the label text is
        // what the server receives as the category.
        btnJudge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearChoice();
                btnJudge.setBackgroundTintList(ColorStateList.valueOf(Color.rgb(41, 182, 246)));
                btnJudge.setTextColor(ColorStateList.valueOf(Color.WHITE));
                choice = btnJudge.getText().toString();

            }
        });
        btnLateArrival.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearChoice();
                btnLateArrival.setBackgroundTintList(ColorStateList.valueOf(Color.rgb(41, 182, 246)));
                btnLateArrival.setTextColor(ColorStateList.valueOf(Color.WHITE));
                choice = btnLateArrival.getText().toString();
            }
        });
        btnOther.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearChoice();
                btnOther.setBackgroundTintList(ColorStateList.valueOf(Color.rgb(41, 182, 246)));
                btnOther.setTextColor(ColorStateList.valueOf(Color.WHITE));
                choice = btnOther.getText().toString();
            }
        });
        btnPriceDisaggrement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearChoice();
                btnPriceDisaggrement.setBackgroundTintList(ColorStateList.valueOf(Color.rgb(41, 182, 246)));
                btnPriceDisaggrement.setTextColor(ColorStateList.valueOf(Color.WHITE));
                choice = btnPriceDisaggrement.getText().toString();
            }
        });
        btnSendTicket = findViewById(R.id.support_btn_send_ticket);
        btnCall = findViewById(R.id.support_btn_call);
        // Disabled until load_phone has stored a number from the server; its success callback
        // turns it on.
        btnCall.setEnabled(false);
        btnMyTickets = findViewById(R.id.support_btn_my_tickets);
        btnCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = null;
                try {
                    // ACTION_DIAL opens the dialer with the number filled in, and the user still
                    // has to place the call.
                    intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone_number));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                startActivity(intent);
            }
        });

        btnMyTickets.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens TicketList on top of this activity, which stays in the back stack.
                Intent intent = new Intent(SupportActivity.this, TicketList.class);
                startActivity(intent);
            }
        });
        btnSendTicket.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // checkTicket returns either ok or the message to show, so any result other than
                // ok is shown as a toast exactly as returned.
                String check = checkTicket();
                if (check.equals("ok")) {
                    // The label marks the send in progress and the button is off until the answer.
                    // Both callbacks put the original label back and turn the button on.
                    txtSendTicket.setText("درحال ارسال....");
                    btnSendTicket.setEnabled(false);
                    APIInterface apii = APIClient.getApiClient().create(APIInterface.class);
                    ConfigData configData = new ConfigData(SupportActivity.this);
                    // The user_id comes from ConfigData, defaulting to 0nouser0 when none is
                    // stored; choice goes as the category and the description text as the body.
                    apii.norm_send_ticket(ServerConfig.getApiKey(), configData.getValue("user_id", "0nouser0"), choice, textDescription.getText().toString()).enqueue(new Callback<ResponseBody>() {
                        @Override
                        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                            try {
                                String string = response.body().string();
                                JSONObject object = new JSONObject(string);
                                // Only a status of ok counts as sent. It clears the description
                                // but keeps the selected category, so a second ticket can reuse
                                // it.
                                if (object.getString("status").equals("ok")) {
                                    CustomToast.showToast("تیکت شما با موفقیت ارسال شد", SupportActivity.this);
                                    textDescription.setText("");
                                } else
                                    CustomToast.showToast("خطایی پیش آمد لطفا دوباره تلاش کنید", SupportActivity.this);
                            } catch (Exception ex) {
                                // Reached when the body is not JSON or has no status key, among
                                // other exceptions.
                                CustomToast.showToast("خطای برقراری ارتباط با سرور", SupportActivity.this);
                            } finally {
                                txtSendTicket.setText("ارسال تیکت");
                                btnSendTicket.setEnabled(true);
                            }
                        }

                        @Override
                        public void onFailure(Call<ResponseBody> call, Throwable t) {
                            CustomToast.showToast("خطای برقراری ارتباط با سرور", SupportActivity.this);
                            txtSendTicket.setText("ارسال تیکت");
                            btnSendTicket.setEnabled(true);
                        }
                    });
                } else {

                    CustomToast.showToast(check, SupportActivity.this);
                }
            }
        });

    }

    /**
     * Resets all four category buttons to grey text on a white tint and leaves choice unchanged,
     * since every caller sets choice right after.
     */
    private void clearChoice() {
        btnJudge.setTextColor(Color.rgb(111, 111, 111));
        btnLateArrival.setTextColor(Color.rgb(111, 111, 111));
        btnPriceDisaggrement.setTextColor(Color.rgb(111, 111, 111));
        btnOther.setTextColor(Color.rgb(111, 111, 111));
        btnJudge.setBackgroundTintList(ColorStateList.valueOf(Color.WHITE));
        btnPriceDisaggrement.setBackgroundTintList(ColorStateList.valueOf(Color.WHITE));
        btnLateArrival.setBackgroundTintList(ColorStateList.valueOf(Color.WHITE));
        btnOther.setBackgroundTintList(ColorStateList.valueOf(Color.WHITE));

    }

    private String checkTicket() {
        // The category is checked before the text, so with neither set only the category message
        // is shown. Only an exactly empty description is rejected, so a description made only of
        // spaces passes.
        if (choice.equals("none"))
            return "لطفا موضوع تیکت خود را انتخاب کنید";
        else if (textDescription.getText().toString().equals(""))
            return "لطفا متن تیکت خود را وارد کنید";
        return "ok";
    }


}
