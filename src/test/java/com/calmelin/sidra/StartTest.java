/*
 * Each test builds the launcher activity MainSigninUp and checks where it routes. On a first run
 * it starts IntroActivity and finishes. Once "is_first" is "no", it shows SigninFragment in its
 * frame. With a stored user, it starts MainActivity. The helpers nextStarted, fragmentIn and
 * signInAs come from ServerTestCase.
 */
package com.calmelin.sidra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.calmelin.sidra.utils.ConfigData;
import com.calmelin.sidra.views.intro.IntroActivity;
import com.calmelin.sidra.views.main_page.MainActivity;
import com.calmelin.sidra.views.signinup.MainSigninUp;
import com.calmelin.sidra.views.signinup.SigninFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The launcher routes a first run, a signed-out user and a signed-in user. */
public class StartTest extends ServerTestCase {

    @Test
    public void firstRunOpensTheIntro() {
        MainSigninUp activity = Robolectric.buildActivity(MainSigninUp.class).setup().get();
        assertEquals(IntroActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void afterTheIntroSignInIsShown() {
        // The flag is written before the activity is built, because routing happens during
        // setup().
        new ConfigData(org.robolectric.RuntimeEnvironment.getApplication()).setValue("is_first", "no");
        ActivityController<MainSigninUp> controller = Robolectric.buildActivity(MainSigninUp.class).setup();
        assertTrue(fragmentIn(controller.get(), R.id.signinup_frame) instanceof SigninFragment);
    }

    @Test
    public void aStoredUserOpensTheMainScreen() {
        // Runs before the build, so the stored user already exists when the launcher decides where
        // to go.
        signInAs("1");
        MainSigninUp activity = Robolectric.buildActivity(MainSigninUp.class).setup().get();
        assertEquals(MainActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
    }
}
