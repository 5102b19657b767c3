/*
 * Drives the profile tab and the screens it leads to (my profile, wallet, transactions, support
 * and tickets) against the shared server, whose state a test may edit before building a screen or
 * read afterwards. Each test clicks views, then runs the main looper through idle, waitUntil or
 * waitForAllAnswers before it checks views, started intents, toasts, the clipboard or server data.
 * profileTab is the common entry for the main-screen tests, while the list screens are built
 * directly after signInAs. The paging tests wait for a first page of 10 rows, bind the last row
 * twice, then check the final count once every answer is in.
 */
package com.calmelin.sidra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.calmelin.sidra.utils.ConfigData;
import com.calmelin.sidra.utils.ServerConfig;
import com.calmelin.sidra.views.dialogs.IncreaseWalletDialog;
import com.calmelin.sidra.views.main_page.MainActivity;
import com.calmelin.sidra.views.main_page.ProfileFragment;
import com.calmelin.sidra.views.profile.MyTransactions;
import com.calmelin.sidra.views.profile.ShowProfile;
import com.calmelin.sidra.views.profile.SupportActivity;
import com.calmelin.sidra.views.profile.TicketList;
import com.calmelin.sidra.views.profile.WalletFragment;
import com.calmelin.sidra.views.signinup.MainSigninUp;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** The profile tab, my profile, the wallet and support. */
public class ProfileTest extends ServerTestCase {

    @Test
    public void theProfileTabOpensItsLinksAndScreens() {
        // Signs in user "2" via MainScreenTest.mainScreen and taps the bottom user holder, so the
        // profile fragment is showing before any of its buttons is clicked.
        MainActivity activity = profileTab("2");
        activity.findViewById(R.id.profile_btn_invite).performClick();
        // nextStarted removes each started intent as it is read, so every click must be checked
        // before the next one; a skipped check would shift each later assertion onto the wrong
        // intent.
        assertEquals("http://shop.example/", nextStarted(activity).getDataString());
        activity.findViewById(R.id.profile_law_holder).performClick();
        assertEquals(ServerConfig.getBaseHostURL() + "page/law", nextStarted(activity).getDataString());
        activity.findViewById(R.id.profile_about_us_holder).performClick();
        assertEquals(ServerConfig.getBaseHostURL() + "page/about-us", nextStarted(activity).getDataString());
        activity.findViewById(R.id.profile_btn_support).performClick();
        assertEquals(SupportActivity.class.getName(), nextStarted(activity).getComponent().getClassName());

        // These buttons swap fragments in frame_main rather than start activities; fragmentIn
        // idles first so the pending transaction is committed before the lookup.
        activity.findViewById(R.id.profile_btn_my_profile).performClick();
        assertTrue(fragmentIn(activity, R.id.frame_main) instanceof ShowProfile);
        activity.findViewById(R.id.show_profile_btn_back).performClick();
        // Back must restore ProfileFragment, otherwise the wallet button on the next line could
        // not be found.
        assertTrue(fragmentIn(activity, R.id.frame_main) instanceof ProfileFragment);
        activity.findViewById(R.id.profile_btn_wallet).performClick();
        assertTrue(fragmentIn(activity, R.id.frame_main) instanceof WalletFragment);
    }

    @Test
    public void myProfileShowsTheServersFieldsCopiesTheCodeAndSignsOut() {
        MainActivity activity = profileTab("2");
        activity.findViewById(R.id.profile_btn_my_profile).performClick();
        idle();
        TextView code = activity.findViewById(R.id.show_profile_ref_code);
        // The fields fill only after the server answers, so the wait keys on the referral code
        // being non-empty and the other fields are read right after it.
        waitUntil("the profile", () -> code.getText().length() > 0);
        assertEquals("SID1002", code.getText().toString());
        assertEquals("حسن", text(activity, R.id.show_profile_first_name));
        assertEquals("رضایی", text(activity, R.id.show_profile_last_name));
        assertEquals("09120000002", text(activity, R.id.show_profile_ohonenumber));
        assertEquals("اصفهان", text(activity, R.id.show_profile_city));

        // Copy places the referral code on the system clipboard; the check reads the first item of
        // the primary clip.
        activity.findViewById(R.id.show_profile_copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("SID1002", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        activity.findViewById(R.id.show_profile_exit_holder).performClick();
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The default "none" would come back if the key were removed, so this proves user_id is
        // reset to the signed-out marker.
        assertEquals("0nouser0", new ConfigData(activity).getValue("user_id", "none"));
        assertEquals(MainSigninUp.class.getName(), nextStarted(activity).getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theWalletShowsTheBalanceAndOpensThePaymentPage() {
        // Gives the second user entry a wallet of 45000 before the screen loads, so the shown
        // balance can only have come from the server; startServer resets the data before the next
        // test.
        server.state().getAsJsonArray("users").get(1).getAsJsonObject().addProperty("wallet", "45000");
        MainActivity activity = profileTab("2");
        activity.findViewById(R.id.profile_btn_wallet).performClick();
        idle();
        TextView balance = activity.findViewById(R.id.wallet_txt_value);
        // The exact text match means the balance is shown exactly as the server sends it, with no
        // added formatting.
        waitUntil("the balance", () -> balance.getText().toString().equals("45000"));
        activity.findViewById(R.id.wallet_list_transactions_btn).performClick();
        assertEquals(MyTransactions.class.getName(), nextStarted(activity).getComponent().getClassName());

        activity.findViewById(R.id.wallet_inc_wallet).performClick();
        View dialog = dialog(activity, IncreaseWalletDialog.class).getView();
        dialog.findViewById(R.id.increase_wallet_btn_pay).performClick();
        assertEquals("لطفا مبلغ مورد نظر را وارد کنید", toast());
        // With no amount, the pay button shows a toast and starts nothing.
        assertEquals(null, nextStarted(activity));
        ((EditText) dialog.findViewById(R.id.increase_wallet_text_amount)).setText("50000");
        dialog.findViewById(R.id.increase_wallet_btn_pay).performClick();
        Intent pay = nextStarted(activity);
        assertEquals(Intent.ACTION_VIEW, pay.getAction());
        // For example, user 2 with amount 50000 gives the query user_id=2&amount=50000 on
        // pay/wallet under the base host.
        assertEquals(ServerConfig.getBaseHostURL() + "pay/wallet?user_id=2&amount=50000", pay.getDataString());
    }

    @Test
    public void transactionsShowTheUsersRowsAndPageOn() {
        // The user id is stored before the activity is built, so its first request already carries
        // it.
        signInAs("1");
        MyTransactions activity = Robolectric.buildActivity(MyTransactions.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.transactions_list_rec);
        // The first page holds 10 rows; the wait ends only at exactly 10.
        waitUntil("the first page", () -> list.getAdapter().getItemCount() == 10);
        // Row 0 is the first row of the first page; its date, time and price fields are checked as
        // text.
        View newest = row(list, 0);
        assertEquals("1403/5/12", ((TextView) newest.findViewById(R.id.rec_transaction_txt_date)).getText().toString());
        assertEquals("19:35", ((TextView) newest.findViewById(R.id.rec_transaction_txt_time)).getText().toString());
        assertEquals("50000", ((TextView) newest.findViewById(R.id.rec_transaction_txt_price)).getText().toString());
        // Binding the last row asks for the next page; binding it again before any answer returns,
        // then waiting for every call, means an exact 12 would catch a page appended twice.
        bindLastRowTwice(list);
        waitForAllAnswers();
        assertEquals(12, list.getAdapter().getItemCount());
        // Walks up from the last row so row() scrolls back over views the list may have reused; a
        // green price marks an increase, which must have no background tint and a GradientDrawable
        // icon, while every other row must have both differ.
        for (int position = 11; position >= 0; position--) {
            View row = row(list, position);
            boolean inc = ((TextView) row.findViewById(R.id.rec_transaction_txt_price)).getCurrentTextColor() == Color.GREEN;
            assertEquals("row " + position, inc, row.findViewById(R.id.rec_transaction_image_holder).getBackgroundTintList() == null);
            assertEquals("row " + position, inc, ((ImageView) row.findViewById(R.id.rec_transaction_image)).getDrawable() instanceof GradientDrawable);
        }
    }

    @Test
    public void supportChecksAndSendsATicketAndDialsSupport() {
        signInAs("1");
        SupportActivity activity = Robolectric.buildActivity(SupportActivity.class).setup().get();
        View send = activity.findViewById(R.id.support_btn_send_ticket);
        // The sends check input in order: no topic picked, then no description, each with its own
        // toast.
        send.performClick();
        assertEquals("لطفا موضوع تیکت خود را انتخاب کنید", toast());
        // Picks the topic whose label the server then stores as the ticket title.
        activity.findViewById(R.id.support_btn_late_arrival).performClick();
        send.performClick();
        assertEquals("لطفا متن تیکت خود را وارد کنید", toast());
        ((EditText) activity.findViewById(R.id.support_text_description)).setText("استادکار نیامد");
        send.performClick();
        // The success toast appears only after the server answers, so it is awaited rather than
        // read at once.
        waitForToast("تیکت شما با موفقیت ارسال شد");
        JsonArray tickets = server.state().getAsJsonArray("tickets");
        // The last ticket in the server's array is the one just sent.
        JsonObject ticket = tickets.get(tickets.size() - 1).getAsJsonObject();
        assertEquals("تاخیر در حضور", ticket.get("title").getAsString());
        assertEquals("استادکار نیامد", ticket.get("description").getAsString());
        assertEquals("1", ticket.get("user_id").getAsString());

        View call = activity.findViewById(R.id.support_btn_call);
        // The call button is enabled only once the support number has arrived, so clicking earlier
        // would start nothing.
        waitUntil("the support number", call::isEnabled);
        call.performClick();
        Intent dial = nextStarted(activity);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:02188776655", dial.getDataString());
        activity.findViewById(R.id.support_btn_my_tickets).performClick();
        assertEquals(TicketList.class.getName(), nextStarted(activity).getComponent().getClassName());
    }

    @Test
    public void myTicketsListTheUsersTicketsAndPageOn() {
        signInAs("1");
        TicketList activity = Robolectric.buildActivity(TicketList.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.ticket_list_rec);
        // The first page is 10 tickets, and row 0 and row 1 come from different senders.
        waitUntil("the first page", () -> list.getAdapter().getItemCount() == 10);
        assertEquals("کاربر عادی", ((TextView) row(list, 0).findViewById(R.id.rec_ticket_sender)).getText().toString());
        assertEquals("ممنون از پیگیری", ((TextView) row(list, 0).findViewById(R.id.rec_ticket_description)).getText().toString());
        assertEquals("مدیریت", ((TextView) row(list, 1).findViewById(R.id.rec_ticket_sender)).getText().toString());
        bindLastRowTwice(list);
        waitForAllAnswers();
        // After paging, 11 tickets, so the second page added one ticket, and added it once.
        assertEquals(11, list.getAdapter().getItemCount());
    }

    /**
     * Builds the main screen signed in as the given user and opens the profile tab, idling so the
     * fragment is in place.
     */
    private static MainActivity profileTab(String userId) {
        MainActivity activity = MainScreenTest.mainScreen(userId);
        activity.findViewById(R.id.main_bottom_user_holder).performClick();
        idle();
        return activity;
    }

    /**
     * Reads a TextView's current text as a String.
     */
    private static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
