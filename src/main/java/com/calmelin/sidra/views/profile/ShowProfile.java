/*
 * Shows the signed-in user's profile fetched from the server, and lets the user copy their user
 * code or sign out. onCreateView inflates the layout and looks up every view before SetUpViews
 * wires the back and copy buttons and calls LoadData. LoadData attaches the sign-out dialog and
 * starts the asynchronous profile request, sending the API key and the user_id stored in
 * ConfigData. Its callbacks fill the text views and swap the spinner back for the info block.
 */
package com.calmelin.sidra.views.profile;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.calmelin.sidra.APIController.APIClient;
import com.calmelin.sidra.APIController.APIInterface;
import com.calmelin.sidra.R;
import com.calmelin.sidra.utils.ConfigData;
import com.calmelin.sidra.utils.CustomToast;
import com.calmelin.sidra.utils.ServerConfig;
import com.calmelin.sidra.views.signinup.MainSigninUp;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ShowProfile extends Fragment {


    private ImageView btnBack;
    private TextView txtFirstName, txtLastName, txtPhone, txtCity, txtUserCode;
    private RelativeLayout exitHolder;
    private ImageView btnCopy;
    private LinearLayout infoHolder;
    private ProgressBar progressBar;

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {

        View view = inflater.inflate(R.layout.fragment_show_profile, container, false);

        txtPhone = view.findViewById(R.id.show_profile_ohonenumber);
        txtFirstName = view.findViewById(R.id.show_profile_first_name);
        txtLastName = view.findViewById(R.id.show_profile_last_name);
        progressBar = view.findViewById(R.id.show_profile_spin);
        infoHolder = view.findViewById(R.id.show_profile_info_holder);
        exitHolder = view.findViewById(R.id.show_profile_exit_holder);
        txtUserCode = view.findViewById(R.id.show_profile_ref_code);
        btnBack = view.findViewById(R.id.show_profile_btn_back);
        btnCopy = view.findViewById(R.id.show_profile_copy);
        txtCity = view.findViewById(R.id.show_profile_city);

        SetUpViews();
        return view;
    }

    private void SetUpViews() {

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back pops the host activity's fragment back stack rather than finishing the
                // activity.
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });
        btnCopy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                // Copies whatever text the user code view shows at click time, so a click before
                // the profile arrives copies that earlier text.
                ClipData clip = ClipData.newPlainText("code", txtUserCode.getText().toString());
                clipboard.setPrimaryClip(clip);
                CustomToast.showToast("کد معرف با موفقیت کپی شد", getActivity());
            }
        });
        LoadData();
    }

    private void LoadData() {

        // Sign-out only acts after the dialog's positive button; the negative button has no
        // listener and just closes the dialog.
        exitHolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new MaterialAlertDialogBuilder(getActivity(), R.style.AlertDialogTheme)
                        .setMessage("آیا مطمئن هستید که میخواهید از حساب کاربری خود خارج شوید؟")
                        .setPositiveButton("بله", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ConfigData configData = new ConfigData(getActivity());
                                CustomToast.showToast("لطفا منتظر بمانید...", getActivity());
                                // Signing out overwrites user_id with the same value LoadData uses
                                // as its default when no id is stored.
                                configData.setValue("user_id", "0nouser0");
                                Intent intent = new Intent(getActivity(), MainSigninUp.class);
                                startActivity(intent);
                                // MainSigninUp is started before the host activity finishes, so
                                // the user lands on sign-in and the profile's activity is gone
                                // from the back stack.
                                getActivity().finish();
                            }
                        })
                        .setNegativeButton("خیر", null)
                        .show();
            }
        });
        // INVISIBLE keeps the info block's space in the layout while the spinner shows, so the
        // page does not shift when the block returns.
        infoHolder.setVisibility(View.INVISIBLE);
        progressBar.setVisibility(View.VISIBLE);
        APIInterface apii = APIClient.getApiClient().create(APIInterface.class);
        ConfigData configData = new ConfigData(getActivity());
        // The request runs asynchronously; Retrofit delivers both callbacks below on the main
        // thread, which is why they can touch the views directly.
        apii.get_norm_info(ServerConfig.getApiKey(), configData.getValue("user_id", "0nouser0")).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    // Any exception from here on, such as a missing JSON key, lands in the catch.
                    // The fields are set in order, so a response with no user_code still shows the
                    // name and phone, while the code and city keep their old text.
                    String string = response.body().string();
                    JSONObject object = new JSONObject(string);
                    txtFirstName.setText(object.getString("first_name"));
                    txtLastName.setText(object.getString("last_name"));
                    txtPhone.setText(object.getString("phone"));
                    txtUserCode.setText(object.getString("user_code"));
                    txtCity.setText(object.getString("city_title"));
                } catch (Exception e) {
                    CustomToast.showToast("خطای برقراری ارتباط با سرور", getActivity());

                } finally {
                    // finally shows the info block and hides the spinner whether parsing succeeded
                    // or not.
                    infoHolder.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // A network failure gets the same error toast and view reset as a failed parse.
                CustomToast.showToast("خطای برقراری ارتباط با سرور", getActivity());
                infoHolder.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);

            }
        });

    }
}
