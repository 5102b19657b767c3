/*
 * Profile tab page whose rows open other screens. The invite, rules and about-us rows hand a URI
 * to the system with ACTION_VIEW, the last two built by appending a page path to
 * ServerConfig.getBaseHostURL(). Support starts SupportActivity, My profile and Wallet are stacked
 * over this page in frame_main with back-stack entries, and the back arrow replaces the page with
 * HomeFragment.
 */
package com.calmelin.sidra.views.main_page;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.calmelin.sidra.R;
import com.calmelin.sidra.utils.ServerConfig;
import com.calmelin.sidra.views.profile.ShowProfile;
import com.calmelin.sidra.views.profile.SupportActivity;
import com.calmelin.sidra.views.profile.WalletFragment;

public class ProfileFragment extends Fragment {

    private LinearLayout btnMyProfile, btnWallet, btnSupport, lawHolder, aboutUs, btnInvite;
    private ImageView backBtn;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_profile, container, false);

        btnMyProfile = view.findViewById(R.id.profile_btn_my_profile);
        btnWallet = view.findViewById(R.id.profile_btn_wallet);
        btnSupport = view.findViewById(R.id.profile_btn_support);
        lawHolder = view.findViewById(R.id.profile_law_holder);
        aboutUs = view.findViewById(R.id.profile_about_us_holder);
        backBtn = view.findViewById(R.id.profile_back_btn);
        btnInvite = view.findViewById(R.id.profile_btn_invite);
        SetUpViews();

        return view;
    }

    private void SetUpViews()
    {
        btnInvite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If no installed app can handle ACTION_VIEW for the URI, startActivity throws
                // ActivityNotFoundException.
                Uri uri = Uri.parse("http://shop.example/");
                Intent it = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(it);
            }
        });
        lawHolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The path is appended with no separator, so the base URL must end in '/' for the
                // result to read base/page/law.
                Uri uri = Uri.parse(ServerConfig.getBaseHostURL() + "page/law");
                Intent it = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(it);
            }
        });
        aboutUs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri uri = Uri.parse(ServerConfig.getBaseHostURL() + "page/about-us");
                Intent it = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(it);
            }
        });
        btnMyProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // add, not replace, keeps ProfileFragment in frame_main beneath ShowProfile, and
                // addToBackStack lets Back pop ShowProfile and show this page again.
                FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                transaction.add(R.id.frame_main, new ShowProfile());
                transaction.addToBackStack("test");
                transaction.commit();
            }
        });
        btnSupport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), SupportActivity.class);
                getActivity().startActivity(intent);
            }
        });
        btnWallet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same add-plus-back-stack pattern as My profile, so Back from the wallet returns
                // here.
                FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                transaction.add(R.id.frame_main, new WalletFragment());
                transaction.addToBackStack("test");
                transaction.commit();
            }
        });
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Replaced with no back-stack entry, so Back cannot return to this page
                // afterwards.
                FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                transaction.setCustomAnimations(R.anim.slide_left, R.anim.slide_right);
                transaction.replace(R.id.frame_main, new HomeFragment());
                transaction.commit();
            }
        });
    }
}
