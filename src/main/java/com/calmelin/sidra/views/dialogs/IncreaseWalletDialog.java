/*
 * A dialog with an amount field and a pay button. For a non-empty amount it builds a pay/wallet
 * URL from the server host, the saved user_id and the amount. It hands that URL to whatever app
 * handles ACTION_VIEW, then closes.
 */
package com.calmelin.sidra.views.dialogs;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.DialogFragment;

import com.calmelin.sidra.R;
import com.calmelin.sidra.utils.ConfigData;
import com.calmelin.sidra.utils.CustomToast;
import com.calmelin.sidra.utils.ServerConfig;

/**
 * Asks for an amount and opens the server's wallet payment page for it in the browser. The
 * payment itself happens on that page; the wallet shows the new balance once the server has it.
 */
public class IncreaseWalletDialog extends DialogFragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_increase_wallet, container, false);
        EditText textAmount = view.findViewById(R.id.increase_wallet_text_amount);
        AppCompatButton btnPay = view.findViewById(R.id.increase_wallet_btn_pay);

        btnPay.setOnClickListener(v -> {
            // Only emptiness is checked; the typed text goes into the URL as written.
            if (textAmount.getText().toString().equals("")) {
                CustomToast.showToast("لطفا مبلغ مورد نظر را وارد کنید", getActivity());
            } else {
                ConfigData configData = new ConfigData(getActivity());
                Uri uri = Uri.parse(ServerConfig.getBaseHostURL() + "pay/wallet?user_id="
                        + configData.getValue("user_id", "0nouser0") + "&amount=" + textAmount.getText().toString());
                startActivity(new Intent(Intent.ACTION_VIEW, uri));
                // The dialog closes right after starting the viewer, whether or not a payment
                // follows.
                dismiss();
            }
        });
        return view;
    }
}
