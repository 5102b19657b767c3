/*
 * Shows the user's wallet balance with a count-up animation, plus buttons for the transaction
 * list, a top-up dialog and going back. onCreateView binds the views and then calls SetUpViews.
 * SetUpViews wires the clicks and starts LoadData. LoadData hides the balance behind a spinner
 * while the wallet request runs, then shows the balance again whether the request succeeds or
 * fails.
 */
package com.calmelin.sidra.views.profile;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.calmelin.sidra.APIController.APIClient;
import com.calmelin.sidra.APIController.APIInterface;
import com.calmelin.sidra.R;
import com.calmelin.sidra.utils.ConfigData;
import com.calmelin.sidra.utils.CustomToast;
import com.calmelin.sidra.utils.ServerConfig;
import com.calmelin.sidra.views.dialogs.IncreaseWalletDialog;
import com.daasuu.cat.CountAnimationTextView;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class WalletFragment extends Fragment {

    //buttons
    private ImageView btnBack ;
    private LinearLayout btnTransactions,incWallet;
    private ProgressBar progressBar;
    private CountAnimationTextView countAnimationTextView;
    private LinearLayout walletInfoHolder;


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_wallet,container,false);

        countAnimationTextView = view.findViewById(R.id.wallet_txt_value);
        walletInfoHolder = view.findViewById(R.id.wallet_info_holder);
        btnTransactions = view.findViewById(R.id.wallet_list_transactions_btn);
        progressBar = view.findViewById(R.id.wallet_spin);
        incWallet = view.findViewById(R.id.wallet_inc_wallet);
        btnBack = view.findViewById(R.id.wallet_btn_back);


        SetUpViews();


        return view;
    }

    private void SetUpViews() {
        // Back pops the activity's fragment back stack instead of finishing the activity.
        btnBack.setOnClickListener(view -> {
            getActivity().getSupportFragmentManager().popBackStack();
        });
        // The top-up dialog is shown through the activity's fragment manager, and nothing here
        // reloads the balance when the dialog closes.
        incWallet.setOnClickListener(view -> {
            new IncreaseWalletDialog().show(getActivity().getSupportFragmentManager(),"tag");
        });
        btnTransactions.setOnClickListener(view -> {
            Intent intent = new Intent(getActivity(), MyTransactions.class) ;
            getActivity().startActivity(intent);
        });
        LoadData();
    }

    private void LoadData() {
        // INVISIBLE, not GONE, keeps the balance's space in the layout, so the screen does not
        // shift when the value appears.
        walletInfoHolder.setVisibility(View.INVISIBLE);
        progressBar.setVisibility(View.VISIBLE);
        ConfigData configData = new ConfigData(getActivity()) ;
        APIInterface apiInterface = APIClient.getApiClient().create(APIInterface.class) ;
        // The "user_id" read here is the key that SignupFragment writes with ConfigData.setValue
        // after a successful registration.
        apiInterface.get_norm_info(ServerConfig.getApiKey(),configData.getValue("user_id","0nouser0"))
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        try{
                            // Retrofit's body() is null for a non-2xx response, and parseInt
                            // throws on a non-numeric "wallet". Both cases land in the catch and
                            // show the error toast with no balance. On success the text counts
                            // from 0 to the value over 500 ms, so a "wallet" of "2500" animates
                            // from 0 up to 2500.
                            String strRespond = response.body().string() ;
                            JSONObject jsonObject = new JSONObject(strRespond);
                            //show data
                            countAnimationTextView.setAnimationDuration(500).countAnimation(0,Integer.parseInt(jsonObject.getString("wallet")));
                        }catch (Exception e){
                            CustomToast.showToast("خطای برقراری ارتباط با سرور",getActivity());
                        }finally {
                            // Because this is in finally, the holder is revealed and the spinner
                            // removed on every path through onResponse. onFailure repeats the same
                            // two steps for transport errors.
                            walletInfoHolder.setVisibility(View.VISIBLE);
                            progressBar.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        CustomToast.showToast("خطای برقراری ارتباط با سرور",getActivity());
                        walletInfoHolder.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.GONE);
                    }
                });
    }


}
