/*
 * Tests the orders tab of MainActivity for user "1": its paging, what each row shows for a given
 * status, and where the row buttons lead. It also covers CancelOrder's form checks and their
 * effect on the server, and OrderDetailActivity's answer list. Orders are read through
 * server.state() and MainScreenTest.order.
 */
package com.calmelin.sidra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calmelin.sidra.views.dialogs.MapDialog;
import com.calmelin.sidra.views.main_page.MainActivity;
import com.calmelin.sidra.views.orders.CancelOrder;
import com.calmelin.sidra.views.orders.OrderDetailActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The orders list, cancelling an order and an order's details. */
public class OrdersTest extends ServerTestCase {

    @Test
    public void theOrdersListPagesAndEachRowOpensWhatItShould() {
        // The sixth fixture order is moved to status "6", so the list holds one more state to test
        // the cancel-button rule against.
        server.state().getAsJsonArray("orders").get(5).getAsJsonObject().addProperty("status", "6");
        signInAs("1");
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = main.get();
        activity.findViewById(R.id.main_bottom_orders_holder).performClick();
        idle();
        RecyclerView list = activity.findViewById(R.id.order_rec);
        // The first page holds 10 rows. The next page is requested when the last row is bound.
        waitUntil("the first page", () -> list.getAdapter().getItemCount() == 10);
        // The last row is bound again before the next page is back: that page is asked for once.
        bindLastRowTwice(list);
        waitForAllAnswers();
        // The total is 11: the first page's 10 plus one row from the second page. A repeated
        // request would append that row again and give 12.
        assertEquals(11, list.getAdapter().getItemCount());

        // Row 0 is a paid order: it offers a score, shows a price of 50000 paid from the wallet,
        // and has no cancel button. Call dials the worker's number, and details opens order "11".
        View paid = row(list, 0);
        assertEquals("لوله کشی", label(paid, R.id.rec_order_txt_title));
        assertEquals("ثبت نظر", label(paid, R.id.rec_order_txt_order_state));
        assertEquals("50000 تومان", label(paid, R.id.rec_order_txt_price));
        assertEquals("کیف پول", label(paid, R.id.rec_order_txt_pay_type));
        assertFalse(shown(paid.findViewById(R.id.rec_order_btn_cancel)));
        paid.findViewById(R.id.rec_order_btn_worker_call).performClick();
        assertEquals("tel:09122222222", nextStarted(activity).getDataString());
        paid.findViewById(R.id.rec_order_btn_details).performClick();
        Intent details = nextStarted(activity);
        assertEquals(OrderDetailActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("11", details.getStringExtra("id"));

        // Row 10 is an open order with no worker: price by agreement, call disabled, cancel shown.
        // Cancel opens CancelOrder for sid "1".
        View open = row(list, 10);
        assertEquals("جاری", label(open, R.id.rec_order_txt_order_state));
        assertEquals("توافقی", label(open, R.id.rec_order_txt_price));
        assertEquals("پذیرفته نشده", label(open, R.id.rec_order_txt_worker_name));
        assertFalse(open.findViewById(R.id.rec_order_btn_worker_call).isEnabled());
        assertTrue(shown(open.findViewById(R.id.rec_order_btn_cancel)));
        open.findViewById(R.id.rec_order_btn_cancel).performClick();
        Intent cancel = nextStarted(activity);
        assertEquals(CancelOrder.class.getName(), cancel.getComponent().getClassName());
        assertEquals("1", cancel.getStringExtra("sid"));

        // The cancel button must show exactly when the state label is one of the two open states.
        // The state itself is the assert's message, so a failure names the row's state.
        for (int position = 10; position >= 0; position--) {
            View row = row(list, position);
            String state = label(row, R.id.rec_order_txt_order_state);
            assertEquals(state, state.equals("جاری") || state.equals("پذیرفته شده"), shown(row.findViewById(R.id.rec_order_btn_cancel)));
        }

        // The location button opens a MapDialog, and the dialog is shown again after the main
        // activity is recreated.
        row(list, 10).findViewById(R.id.rec_order_btn_location).performClick();
        assertTrue(dialog(activity, MapDialog.class) != null);
        // Rotated: the map comes back.
        assertTrue(dialog(main.recreate().get(), MapDialog.class) != null);
    }

    @Test
    public void cancellingChecksTheFormAndReachesTheServer() {
        signInAs("1");
        // CancelOrder is built directly for order "1". The reasons load from the server, so the
        // test waits for cancel_holder.
        CancelOrder activity = Robolectric.buildActivity(CancelOrder.class,
                new Intent().setClassName("com.calmelin.sidra", CancelOrder.class.getName()).putExtra("sid", "1")).setup().get();
        waitUntil("the reasons", () -> shown(activity.findViewById(R.id.cancel_holder)));
        RadioButton second = activity.findViewById(R.id.cancel_radio2);
        assertEquals("منصرف شدم", second.getText().toString());

        // Cancelling checks the description first and the reason second, so each tap meets the
        // next missing field.
        activity.findViewById(R.id.cancel_order_btn).performClick();
        assertEquals("متن توضیحات را نمیتوانید حالی بگذارید", toast());
        ((EditText) activity.findViewById(R.id.cancel_order_text)).setText("زمانم عوض شد");
        activity.findViewById(R.id.cancel_order_btn).performClick();
        assertEquals("لطفا حداقل یکی از گزینه های موجود را انتخاب کنید", toast());
        second.setChecked(true);
        activity.findViewById(R.id.cancel_order_btn).performClick();
        waitUntil("the cancel", () -> activity.isFinishing());

        // The server then has order "1" at status "2", with the chosen radio's text as
        // cancel_title and the typed text as cancel_description.
        assertEquals("2", MainScreenTest.order("1").get("status").getAsString());
        assertEquals("منصرف شدم", MainScreenTest.order("1").get("cancel_title").getAsString());
        assertEquals("زمانم عوض شد", MainScreenTest.order("1").get("cancel_description").getAsString());
    }

    @Test
    public void detailsListRadioThenCheckboxAnswers() {
        // Order "1"'s details list one radio answer followed by one checkbox answer. Each row's
        // answers sit in a ListView, and the problem panel stays hidden.
        OrderDetailActivity activity = Robolectric.buildActivity(OrderDetailActivity.class,
                new Intent().setClassName("com.calmelin.sidra", OrderDetailActivity.class.getName()).putExtra("id", "1")).setup().get();
        RecyclerView list = activity.findViewById(R.id.order_detail_list_rec);
        waitUntil("the details", () -> list.getAdapter() != null);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("محل کار", label(row(list, 0), R.id.rec_order_detail_item_questions));
        assertEquals("آشپزخانه", ((ListView) row(list, 0).findViewById(R.id.rec_order_detail_item_answers)).getAdapter().getItem(0));
        assertEquals("کار فوری است", label(row(list, 1), R.id.rec_order_detail_item_questions));
        assertEquals("بله", ((ListView) row(list, 1).findViewById(R.id.rec_order_detail_item_answers)).getAdapter().getItem(0));
        assertFalse(shown(activity.findViewById(R.id.problem_holder)));
    }

    private static String label(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
