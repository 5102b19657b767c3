/*
 * Covers scoring a finished service and paying for a priced one, both against fixture orders on
 * the test server. SubmitScore and SubmitScoreDialog send a score for order "6", while PayDialog
 * checks discount codes and pays order "5"'s 200000 from the user's wallet. TestActivity hosts
 * both dialogs, so each test shows a dialog on its fragment manager, recreates the host and checks
 * that the dialog comes back with its arguments.
 */
package com.calmelin.sidra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.calmelin.sidra.views.dialogs.PayDialog;
import com.calmelin.sidra.views.dialogs.SubmitScoreDialog;
import com.calmelin.sidra.views.main_page.SubmitScore;
import com.calmelin.sidra.views.test_case.TestActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Scoring a finished service, paying a priced one, and the test screen. */
public class PaymentTest extends ServerTestCase {

    @Test
    public void theScoreScreenNeedsAChoiceAndSendsTheScore() {
        // The back button finishes a first instance with nothing sent; a second instance is then
        // built from the same intent for the real score.
        signInAs("1");
        Intent intent = new Intent().setClassName("com.calmelin.sidra", SubmitScore.class.getName())
                .putExtra("sid", "6").putExtra("master_name", "علی کریمی");
        SubmitScore closed = Robolectric.buildActivity(SubmitScore.class, intent).setup().get();
        closed.findViewById(R.id.submit_score_back_btn).performClick();
        assertTrue(closed.isFinishing());
        SubmitScore activity = Robolectric.buildActivity(SubmitScore.class, intent).setup().get();
        assertTrue(((TextView) activity.findViewById(R.id.submit_score_header_text)).getText().toString().endsWith(" علی کریمی"));
        View submit = activity.findViewById(R.id.submit_score_btn_submit);
        submit.performClick();
        assertEquals("لطفا یکی از امتیاز های موجود را انتخاب کنید", toast());

        // The rating view's children are the smileys. Child 3 carries the top label and sends
        // score "4", one more than its index.
        ViewGroup smileys = activity.findViewById(R.id.smile_rating);
        assertEquals("عالی", ((TextView) smileys.getChildAt(3)).getText().toString());
        smileys.getChildAt(3).performClick();
        ((EditText) activity.findViewById(R.id.submit_score_text_description)).setText("خوب و تمیز");
        submit.performClick();
        waitUntil("the score", () -> activity.isFinishing());
        JsonObject order = MainScreenTest.order("6");
        // Scoring sets order "6" to status "6", the value aPricedServiceOpensPayDialog sets to
        // skip the score screen.
        assertEquals("6", order.get("status").getAsString());
        assertEquals("4", order.get("score").getAsString());
        assertEquals("خوب و تمیز", order.get("comment").getAsString());
    }

    @Test
    public void theScoreDialogSendsAPlaceholderForAnEmptyComment() {
        // The dialog's back button dismisses it. A second dialog, opened and then rotated with its
        // host, comes back with the worker's name in its header.
        ActivityController<TestActivity> host = host("1");
        new SubmitScoreDialog("6", "علی کریمی").show(host.get().getSupportFragmentManager(), "score");
        dialog(host.get(), SubmitScoreDialog.class).getView().findViewById(R.id.submit_score_back_btn).performClick();
        assertNull(dialog(host.get(), SubmitScoreDialog.class));

        new SubmitScoreDialog("6", "علی کریمی").show(host.get().getSupportFragmentManager(), "score");
        idle();
        TestActivity activity = host.recreate().get();
        View dialog = dialog(activity, SubmitScoreDialog.class).getView();
        assertTrue(((TextView) dialog.findViewById(R.id.submit_score_header_text)).getText().toString().endsWith(" علی کریمی"));
        dialog.findViewById(R.id.submit_score_btn_submit).performClick();
        assertEquals("لطفا یکی از امتیاز های موجود را انتخاب کنید", toast());
        ((ViewGroup) dialog.findViewById(R.id.smile_rating)).getChildAt(0).performClick();
        dialog.findViewById(R.id.submit_score_btn_submit).performClick();
        waitUntil("the score", () -> dialog(activity, SubmitScoreDialog.class) == null);
        assertEquals("1", MainScreenTest.order("6").get("score").getAsString());
        assertEquals("توضیحی ندارد", MainScreenTest.order("6").get("comment").getAsString());
    }

    @Test
    public void payDialogChecksDiscountCodes() {
        // The price line is built from the amount given to PayDialog. Discount codes are checked
        // on the server, so the test waits for each toast.
        View dialog = payDialog(host("1").get());
        assertEquals("پرداخت مبلغ: 200000 تومان", ((TextView) dialog.findViewById(R.id.pay_txt_price)).getText().toString());
        ((EditText) dialog.findViewById(R.id.pay_text_discount)).setText("NOPE");
        dialog.findViewById(R.id.pay_check_discount).performClick();
        waitForToast("متاسفانه کد تخفیف وارد شده معتبر نمی باشد");
        ((EditText) dialog.findViewById(R.id.pay_text_discount)).setText("SIDRA10");
        dialog.findViewById(R.id.pay_check_discount).performClick();
        waitForToast("کد تخفیف معتبر می باشد");
    }

    @Test
    public void aShortWalletIsRefusedAndAPaymentDebitsIt() {
        // The first fixture user is the one whose wallet the payment below debits.
        JsonObject user = server.state().getAsJsonArray("users").get(0).getAsJsonObject();
        user.addProperty("wallet", "90000");
        ActivityController<TestActivity> host = host("1");
        View refused = payDialog(host.get());
        ((EditText) refused.findViewById(R.id.pay_text_discount)).setText("SIDRA50");
        // A 90000 wallet is refused with code SIDRA50: order "5" stays at status "4" and the
        // dialog stays open.
        refused.findViewById(R.id.pay_submit).performClick();
        waitForToast("اعتبار کیف پول شما کافی نیست");
        assertEquals("4", MainScreenTest.order("5").get("status").getAsString());
        assertNotNull(dialog(host.get(), PayDialog.class));

        // Rotated: the dialog comes back with its service and amount.
        TestActivity activity = host.recreate().get();
        View dialog = dialog(activity, PayDialog.class).getView();
        assertTrue(((TextView) dialog.findViewById(R.id.pay_txt_header)).getText().toString().endsWith("رضا محمدی"));
        assertEquals("پرداخت مبلغ: 200000 تومان", ((TextView) dialog.findViewById(R.id.pay_txt_price)).getText().toString());

        // With 300000 in the wallet, payment debits 100000, half the 200000 amount, leaving
        // 200000. It moves order "5" to status "5" and appends a "dec" row of 100000 to the wallet
        // log.
        user.addProperty("wallet", "300000");
        dialog.findViewById(R.id.pay_submit).performClick();
        waitForToast("پرداخت با موفقیت انجام شد");
        assertEquals("200000", user.get("wallet").getAsString());
        assertEquals("5", MainScreenTest.order("5").get("status").getAsString());
        JsonArray wallet = server.state().getAsJsonArray("wallet");
        JsonObject row = wallet.get(wallet.size() - 1).getAsJsonObject();
        assertEquals("100000", row.get("value").getAsString());
        assertEquals("dec", row.get("type").getAsString());
        // The dialog dismisses itself only after the queued work has run, hence idle() before the
        // check.
        idle();
        assertNull(dialog(activity, PayDialog.class));
    }

    @Test
    public void theTestScreenShowsItsLayout() {
        // The layout's first child's first child holds the screen's title text.
        TestActivity activity = Robolectric.buildActivity(TestActivity.class).setup().get();
        ViewGroup content = activity.findViewById(android.R.id.content);
        assertEquals("صفحه آزمایشی", ((TextView) ((ViewGroup) content.getChildAt(0)).getChildAt(0)).getText().toString());
    }

    /** TestActivity, the app's plain screen, hosts the dialogs that Home and the orders open. */
    private static ActivityController<TestActivity> host(String userId) {
        // Signs in before building, since the dialogs' requests are made for the signed-in user.
        signInAs(userId);
        return Robolectric.buildActivity(TestActivity.class).setup();
    }

    /**
     * Shows a PayDialog for worker "رضا محمدی", order "5" and amount "200000", checks that the
     * header ends with the worker's name, and returns the dialog's view.
     */
    private static View payDialog(TestActivity activity) {
        new PayDialog("رضا محمدی", "5", "200000").show(activity.getSupportFragmentManager(), "pay");
        View dialog = dialog(activity, PayDialog.class).getView();
        assertTrue(((TextView) dialog.findViewById(R.id.pay_txt_header)).getText().toString().endsWith("رضا محمدی"));
        return dialog;
    }
}
