package com.calmelin.sidra.views.signinup;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.calmelin.sidra.R;
import com.calmelin.sidra.utils.ConfigData;
import com.calmelin.sidra.views.intro.IntroActivity;
import com.calmelin.sidra.views.main_page.MainActivity;

/**
 * The launcher. A first run goes to the intro, a signed-in user to the main screen; anyone else
 * signs in here, with SigninFragment, VerifyFragment and SignupFragment in signinup_frame.
 */
public class MainSigninUp extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ConfigData configData = new ConfigData(this);
        if (!configData.getValue("is_first", "yes").equals("no")) {
            startActivity(new Intent(this, IntroActivity.class));
            finish();
            return;
        }
        if (!configData.getValue("user_id", "0nouser0").equals("0nouser0")) {
            startActivity(new Intent(this, MainActivity.class));
            finish();
            return;
        }
        setContentView(R.layout.activity_main_signinup);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.signinup_frame, new SigninFragment())
                    .commit();
        }
    }
}
