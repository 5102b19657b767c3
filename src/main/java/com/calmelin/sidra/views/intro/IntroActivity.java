/*
 * Runs a first-launch intro: a ViewPager2 filled by IntroAdapter, with a dot indicator and
 * back/forward arrows that step through the pages. A page-change callback swaps the forward arrow
 * for a start button on page index 3. That button stores "is_first" as "no" in ConfigData, opens
 * MainSigninUp and closes this activity.
 */
package com.calmelin.sidra.views.intro;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.viewpager2.widget.ViewPager2;

import com.calmelin.sidra.R;
import com.calmelin.sidra.adapters.IntroAdapter;
import com.calmelin.sidra.utils.ConfigData;
import com.calmelin.sidra.views.signinup.MainSigninUp;

import me.relex.circleindicator.CircleIndicator3;

public class IntroActivity extends AppCompatActivity {

    private AppCompatButton btnGo;
    private ImageView imgBack, imgForward;
    private ViewPager2 viewPager2;
    private CircleIndicator3 indicator3;
    private RelativeLayout relativeLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro);
        btnGo = findViewById(R.id.intro_btn_go);
        imgBack = findViewById(R.id.intro_btn_back);
        imgForward = findViewById(R.id.intro_btn_forward);
        viewPager2 = findViewById(R.id.into_pager);
        indicator3 = findViewById(R.id.intro_indicator);
        relativeLayout = findViewById(R.id.intro_mail_holder);

        IntroAdapter adapter = new IntroAdapter(IntroActivity.this);

        // onPageScrolled fires many times during a drag, and position is the leftmost visible
        // page. Swiping back from page 3 therefore restores the arrow as soon as the drag starts,
        // because position drops to 2.
        viewPager2.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels);
                // The last intro page swaps the forward arrow for the start button
                if (position == 3){
                    imgForward.setVisibility(View.INVISIBLE);
                    btnGo.setVisibility(View.VISIBLE);
                    btnGo.setText("شروع!");

                }
                else {
                    btnGo.setVisibility(View.INVISIBLE);
                    imgForward.setVisibility(View.VISIBLE);
                }
            }
        });

        viewPager2.setAdapter(adapter);
        // The indicator is bound after setAdapter so that it sees the pager's pages.
        indicator3.setViewPager(viewPager2);

        SetUpViews();
    }

    private void SetUpViews() {
        imgForward.setOnClickListener(view -> {
            // ViewPager2 clamps setCurrentItem to the adapter's range, so pressing forward on the
            // last page or back on the first page leaves the pager where it is.
            viewPager2.setCurrentItem(viewPager2.getCurrentItem() + 1);
        });

        imgBack.setOnClickListener(view -> {
            viewPager2.setCurrentItem(viewPager2.getCurrentItem() - 1);
        });

        btnGo.setOnClickListener(view -> {
            ConfigData configData = new ConfigData(IntroActivity.this);
            // The flag is written before the next screen starts.
            configData.setValue("is_first", "no");
            Intent intent = new Intent(IntroActivity.this, MainSigninUp.class);
            startActivity(intent);
            // finish removes the intro from the back stack, so Back from the sign-in screen does
            // not return here.
            finish();
        });
    }
}
