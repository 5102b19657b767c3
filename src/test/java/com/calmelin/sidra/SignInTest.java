/*
 * Tests the first-run flow: intro pages, phone sign-in with its input checks, the code screen and
 * sign-up with a city picker, against the shared server, whose sentCode gives the code issued for
 * a number. The helpers chain: signInScreen marks the intro as seen and builds MainSigninUp,
 * codeScreen enters a number, accepts the terms and sends, and signUpScreen enters the right code
 * for an unknown number and waits for SignupFragment. signInScreen keeps the controller in the
 * static screen field so a test can recreate the activity. Results are read from ConfigData,
 * started intents, toasts and the server's users array.
 */
package com.calmelin.sidra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calmelin.sidra.models.Category;
import com.calmelin.sidra.utils.ConfigData;
import com.calmelin.sidra.utils.ServerConfig;
import com.calmelin.sidra.views.dialogs.Category_Dialog;
import com.calmelin.sidra.views.intro.IntroActivity;
import com.calmelin.sidra.views.main_page.MainActivity;
import com.calmelin.sidra.views.signinup.MainSigninUp;
import com.calmelin.sidra.views.signinup.SignupFragment;
import com.calmelin.sidra.views.signinup.VerifyFragment;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The intro, sign-in by phone, the code check and sign-up. */
public class SignInTest extends ServerTestCase {

    @Test
    public void theIntroEndsOnItsStartButton() {
        // Built directly, with no stored settings, so the start button must be hidden on the first
        // page.
        IntroActivity activity = Robolectric.buildActivity(IntroActivity.class).setup().get();
        TextView go = activity.findViewById(R.id.intro_btn_go);
        assertFalse(shown(go));
        // Three forward clicks reach the page with the start button; the wait lets the page change
        // and its visibility update run on the looper.
        for (int page = 0; page < 3; page++) {
            activity.findViewById(R.id.intro_btn_forward).performClick();
        }
        waitUntil("the last page", () -> shown(go));

        go.performClick();
        // The default "yes" means a missing key would fail, so the start button must store "no".
        assertEquals("no", config().getValue("is_first", "yes"));
        assertEquals(MainSigninUp.class.getName(), nextStarted(activity).getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void signInChecksTheNumberAndTheTermsBeforeSending() {
        MainSigninUp activity = signInScreen();
        EditText phone = activity.findViewById(R.id.signin_text_phonenumber);
        CheckBox terms = activity.findViewById(R.id.signin_law_check);

        // Sends are checked in order: an empty number, a number without its leading zero, then a
        // valid number with the terms unchecked, each with its own toast.
        send(activity);
        assertEquals("شماره تلفن را نمیتوانید خالی بگذارید", toast());
        phone.setText("9120000009");
        send(activity);
        assertEquals("شماره تلفن نامعتبر", toast());
        phone.setText("09120000009");
        send(activity);
        assertEquals("لطفا ابتدا با شرایط و قوانین موافقت بفرمایید", toast());
        // No code was issued, so none of the refused sends reached the server.
        assertNull(server.sentCode("09120000009"));

        terms.setChecked(true);
        send(activity);
        // Once the terms are accepted, the server issues a code and the frame switches to
        // VerifyFragment, whose header repeats the number.
        waitUntil("the code screen", () -> fragmentIn(activity, R.id.signinup_frame) instanceof VerifyFragment);
        assertNotNull(server.sentCode("09120000009"));
        TextView header = activity.findViewById(R.id.verify_txt_header);
        assertTrue(header.getText().toString().contains("09120000009"));
    }

    @Test
    public void theLawAndPrivacyLinksOpenTheBrowser() {
        MainSigninUp activity = signInScreen();
        // Both links start ACTION_VIEW intents for pages under the base host.
        activity.findViewById(R.id.signin_txt_law).performClick();
        Intent law = nextStarted(activity);
        assertEquals(Intent.ACTION_VIEW, law.getAction());
        assertEquals(ServerConfig.getBaseHostURL() + "page/law", law.getDataString());
        activity.findViewById(R.id.signin_txt_privacy).performClick();
        assertEquals(ServerConfig.getBaseHostURL() + "page/privacy", nextStarted(activity).getDataString());
    }

    @Test
    public void theCodeCheckCountsDownAndRefusesAnEmptyOrWrongCode() throws Exception {
        MainSigninUp activity = codeScreen("09120000001");
        TextView timer = activity.findViewById(R.id.verify_txt_timer);
        // The wait on text starting "0:5" proves the countdown has started and is still in its
        // first ten seconds.
        waitUntil("the countdown", () -> timer.getText().toString().startsWith("0:5"));

        // An empty code is refused with a toast before any request.
        verify(activity, "");
        assertEquals("لطفا کد ارسال شده را وارد کنید", toast());

        // Chooses a code sure to differ from the issued one: if the issued code is 11111 it sends
        // 22222, otherwise 11111. The wrong code keeps VerifyFragment, starts nothing and leaves
        // user_id at its default.
        verify(activity, server.sentCode("09120000001").equals("11111") ? "22222" : "11111");
        assertTrue(fragmentIn(activity, R.id.signinup_frame) instanceof VerifyFragment);
        assertNull(nextStarted(activity));
        assertEquals("0nouser0", config().getValue("user_id", "0nouser0"));
    }

    @Test
    public void theRightCodeSignsAKnownUserIn() {
        MainSigninUp activity = codeScreen("09120000001");
        // This number belongs to a user already on the server, so the right code starts
        // MainActivity and stores that user's id "1".
        verify(activity, server.sentCode("09120000001"));
        assertEquals(MainActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
        assertEquals("1", config().getValue("user_id", "0nouser0"));
    }

    @Test
    public void signUpPicksACityAndRegisters() {
        // A number with no user leads to SignupFragment after the right code.
        MainSigninUp activity = signUpScreen("09120000007");
        activity.findViewById(R.id.signup_city_holder).performClick();
        // The city picker is a Category_Dialog fragment; the wait covers it being added after its
        // cities load.
        waitUntil("the city picker", () -> dialog(activity, Category_Dialog.class) != null);
        RecyclerView cities = dialog(activity, Category_Dialog.class).getView().findViewById(R.id.dialog_category_rec);
        assertEquals("تهران", ((TextView) row(cities, 0)).getText().toString());
        // Row 1 is clicked, its text checked and clicked again; the wait below shows the picker
        // closes after these clicks and the chosen title shows on the form.
        row(cities, 1).performClick();
        assertEquals("کاشان", ((TextView) row(cities, 1)).getText().toString());
        row(cities, 1).performClick();
        waitUntil("the picker to close", () -> dialog(activity, Category_Dialog.class) == null);
        assertEquals("کاشان", ((TextView) activity.findViewById(R.id.signup_city_text)).getText().toString());

        ((EditText) activity.findViewById(R.id.signup_text_firstname)).setText("سارا");
        ((EditText) activity.findViewById(R.id.signup_text_lastname)).setText("نوری");
        ((EditText) activity.findViewById(R.id.signup_text_refcode)).setText("SID1001");
        activity.findViewById(R.id.signup_btn_send).performClick();
        // The activity finishing marks the end of sign-up, since it starts the main screen and
        // closes itself.
        waitUntil("the main screen", () -> activity.isFinishing());

        assertEquals(MainActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
        JsonObject user = null;
        // Finds the new user by number in the server's data; a later match would overwrite an
        // earlier one.
        for (JsonElement e : server.state().getAsJsonArray("users")) {
            if (e.getAsJsonObject().get("phone").getAsString().equals("09120000007")) {
                user = e.getAsJsonObject();
            }
        }
        // The server stores the picked city's id "202", not its title.
        assertEquals("202", user.get("city").getAsString());
        assertEquals("سارا", user.get("first_name").getAsString());
        // The id saved on the device is the one the server assigned to the new user.
        assertEquals(user.get("user_id").getAsString(), config().getValue("user_id", "0nouser0"));
    }

    @Test
    public void signUpRefusesMissingFieldsAndAWrongReferralCode() {
        signUpScreen("09120000008").findViewById(R.id.signup_city_holder).performClick();
        waitUntil("the city picker", () -> dialog(screen.get(), Category_Dialog.class) != null);
        // Rotated: the picker closes, as its list and listener are gone, and sign-up stays.
        MainSigninUp activity = screen.recreate().get();
        // After recreation no Category_Dialog fragment remains.
        assertNull(dialog(activity, Category_Dialog.class));
        // Empty fields are refused in order: first name, last name, then city, each before any
        // request.
        activity.findViewById(R.id.signup_btn_send).performClick();
        assertEquals("نام نمیتواند خالی باشد", toast());
        ((EditText) activity.findViewById(R.id.signup_text_firstname)).setText("سارا");
        activity.findViewById(R.id.signup_btn_send).performClick();
        assertEquals("نام خانوادگی نمیتواند خالی باشد", toast());
        ((EditText) activity.findViewById(R.id.signup_text_lastname)).setText("نوری");
        activity.findViewById(R.id.signup_btn_send).performClick();
        assertEquals("لطفا یک شهر را انتخاب کنید", toast());

        SignupFragment signup = (SignupFragment) fragmentIn(activity, R.id.signinup_frame);
        Category city = new Category();
        city.setId("101");
        city.setTitle("تهران");
        // Sets the city straight through the fragment's OnCategoryChange with key "city", without
        // the picker, so only the referral code is left to fail.
        signup.OnCategoryChange(city, "city");
        ((EditText) activity.findViewById(R.id.signup_text_refcode)).setText("NOPE");
        activity.findViewById(R.id.signup_btn_send).performClick();
        // A wrong referral code is refused by the server, so its toast is awaited.
        waitForToast("کد معرف معتبر نمی باشد");
        // The users array still has the 2 entries of the reset data, so no user was created.
        assertEquals(2, server.state().getAsJsonArray("users").size());
    }

    private static ConfigData config() {
        return new ConfigData(RuntimeEnvironment.getApplication());
    }

    /**
     * Set by signInScreen each time; the rotation test reads and recreates it, since it does not
     * keep its own activity reference.
     */
    private static ActivityController<MainSigninUp> screen;

    private static MainSigninUp signInScreen() {
        // Marks the intro as seen so MainSigninUp is built without being sent back to the intro.
        config().setValue("is_first", "no");
        screen = Robolectric.buildActivity(MainSigninUp.class).setup();
        return screen.get();
    }

    private static void send(MainSigninUp activity) {
        activity.findViewById(R.id.signin_btn_send).performClick();
    }

    private static MainSigninUp codeScreen(String phone) {
        MainSigninUp activity = signInScreen();
        ((EditText) activity.findViewById(R.id.signin_text_phonenumber)).setText(phone);
        ((CheckBox) activity.findViewById(R.id.signin_law_check)).setChecked(true);
        send(activity);
        waitUntil("the code screen", () -> fragmentIn(activity, R.id.signinup_frame) instanceof VerifyFragment);
        return activity;
    }

    /** Enters a code and waits for the server's answer (the button is back). */
    private static void verify(MainSigninUp activity, String code) {
        ((EditText) activity.findViewById(R.id.verify_pin_view)).setText(code);
        TextView button = activity.findViewById(R.id.verify_btn_send);
        button.performClick();
        // The button counts as answered only when it is enabled and has text again, which is the
        // signal that the server's reply was handled.
        waitUntil("the answer", () -> button.isEnabled() && button.getText().length() > 0);
    }

    private static MainSigninUp signUpScreen(String phone) {
        MainSigninUp activity = codeScreen(phone);
        verify(activity, server.sentCode(phone));
        // Entering the issued code for an unknown number must switch the frame to SignupFragment.
        waitUntil("sign-up", () -> fragmentIn(activity, R.id.signinup_frame) instanceof SignupFragment);
        return activity;
    }
}
