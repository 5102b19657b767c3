/*
 * Walks OrderMainActivity through its order steps, each a fragment in order_main_frame. The steps
 * run from an optional sub-category list through SubmitOrderOne (a choice) and SubmitOrderTwo
 * (time, date, address) to SubmitOrderThree (worker), SubmitOrderFour (description and answers)
 * and SubmitOrderFive (payment). After submission, the placed order is read back from
 * server.state(). start keeps the ActivityController so a test can recreate the activity, and
 * activity must then be reassigned, because step() and view() always look through it into the
 * current step's view. next taps a button and asserts that the step shows its refusal toast and
 * stays where it is.
 */
package com.calmelin.sidra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.calmelin.sidra.models.Address;
import com.calmelin.sidra.utils.SidraDB;
import com.calmelin.sidra.views.dialogs.AddressDialog;
import com.calmelin.sidra.views.dialogs.MasterInfo;
import com.calmelin.sidra.views.main_page.MainActivity;
import com.calmelin.sidra.views.orders.OrderMainActivity;
import com.calmelin.sidra.views.orders.SubmitOrderFive;
import com.calmelin.sidra.views.orders.SubmitOrderFour;
import com.calmelin.sidra.views.orders.SubmitOrderOne;
import com.calmelin.sidra.views.orders.SubmitOrderThree;
import com.calmelin.sidra.views.orders.SubmitOrderTwo;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** The five order steps, saved addresses and the worker info dialog. */
public class OrderFlowTest extends ServerTestCase {

    /**
     * Kept so that recreate() can be called mid-flow. The activity it returns replaces the field
     * below.
     */
    private ActivityController<OrderMainActivity> controller;
    private OrderMainActivity activity;

    @Test
    public void anOrderWithASubCategoryAndOneWorkerReachesTheServer() {
        // Category "11" with "2" sub-categories opens on the sub-category list before step one,
        // and that list needs a pick before next works.
        start("11", "2");
        RecyclerView subCategories = view(R.id.order_category_rec);
        waitUntil("the sub-categories", () -> subCategories.getAdapter() != null);
        next(R.id.order_category_next, "لطفا یکی از دسته بندی های موجود را انتخاب کنید");
        row(subCategories, 0).performClick();
        view(R.id.order_category_next).performClick();

        // Picks the second step-one item.
        stepOne(1);
        next(R.id.order_two_next, "لطفا زمانی را انتخاب کنید");
        pickTime();
        next(R.id.order_two_next, "لطفا تاریخی را انتخاب کنید");
        pickDate();
        next(R.id.order_two_next, "لطفا یکی از آدرس های موجود را انتخاب کنید یا آدرس جدیدی را اضافه نمایید");
        addAddressAndGoOn();

        stepThreeWorkers();
        // Rotated partway: the same step comes back and the order keeps what was filled in.
        activity = controller.recreate().get();
        // Called again because the rotation made a new fragment: the RecyclerView found before the
        // rotation belongs to the destroyed activity.
        RecyclerView workers = stepThreeWorkers();
        next(R.id.order_three_next, "لطفا یکی از استادکاران را انتخاب کنید");
        row(workers, 0).performClick();
        view(R.id.order_three_next).performClick();

        waitUntil("step four", () -> step() instanceof SubmitOrderFour && shown(view(R.id.four_content_holder)));
        assertFalse(shown(view(R.id.four_text_checks)));
        ((EditText) view(R.id.four_text_description)).setText("لطفا صبح بیایید");
        view(R.id.order_four_btn_next).performClick();
        waitUntil("step five", () -> step() instanceof SubmitOrderFive);
        next(R.id.five_btn_submit, "لطفا یکی از روش های پرداخت را انتخاب کنید");
        ((CompoundButton) view(R.id.order_five_wallet)).setChecked(true);
        view(R.id.five_btn_submit).performClick();
        // The activity finishing is taken as the sign that the order was submitted. Everything
        // below reads the order that the server stored.
        waitUntil("the order to be placed", () -> activity.isFinishing());

        JsonObject order = lastOrder();
        assertEquals("2", order.get("user_id").getAsString());
        // cat_id is the chosen sub-category "111", not the "11" the flow was started with. The
        // price "600000" is expected for step one's second item.
        assertEquals("111", order.get("cat_id").getAsString());
        assertEquals("600000", order.get("price").getAsString());
        assertEquals("2", order.get("master_id").getAsString());
        // The date is the text pickDate set, and the time "9:5" is pickTime's 9 and 5 with no zero
        // padding. The address is the postal text that addAddressAndGoOn typed.
        assertEquals("چهارشنبه 1403/1/1", order.get("date_item").getAsString());
        assertEquals("9:5", order.get("time_item").getAsString());
        assertEquals("کوچه بهار، پلاک ۴", order.get("address").getAsString());
        // The latitude comes from tapMap's touch, so only its leading digits are checked.
        assertTrue(order.get("latitude").getAsString().startsWith("35.6"));
        assertEquals("wallet", order.get("pay_type").getAsString());
        assertEquals("لطفا صبح بیایید", order.get("description").getAsString());
        assertEquals("0", order.get("status").getAsString());
    }

    @Test
    public void anOrderSharedWithAllCarriesItsAnswersAndIsListed() {
        // Category "12" with "0" sub-categories skips the sub-category list and opens on step one.
        start("12", "0");
        stepOne(0);
        pickTime();
        pickDate();
        addAddressAndGoOn();

        stepThreeWorkers();
        // Sharing with all workers instead of picking one sends master_id "0" with
        // master_select_type "share".
        view(R.id.order_three_radio_all).performClick();
        view(R.id.order_three_next).performClick();

        waitUntil("step four", () -> step() instanceof SubmitOrderFour && shown(view(R.id.four_content_holder)));
        // Answers the first radio question with its second option and switches on the second
        // checkbox row.
        RecyclerView radios = row(view(R.id.rec_four_radio_item), 0).findViewById(R.id.rec_radio_item_questions);
        row(radios, 1).findViewById(R.id.radio_one_check).performClick();
        ((CompoundButton) row(view(R.id.rec_four_check_box_item), 1).findViewById(R.id.rec_check_detail_switch)).setChecked(true);
        // The switched row's view reused for the other answer shows that answer's choice.
        assertFalse(((CompoundButton) rebind(view(R.id.rec_four_check_box_item), 1, 0).findViewById(R.id.rec_check_detail_switch)).isChecked());
        // The same view bound back to the switched row shows the switch on again, so each row's
        // choice is kept outside the view.
        assertTrue(((CompoundButton) rebind(view(R.id.rec_four_check_box_item), 1, 1).findViewById(R.id.rec_check_detail_switch)).isChecked());
        view(R.id.order_four_btn_next).performClick();
        waitUntil("step five", () -> step() instanceof SubmitOrderFive);
        // Going back to step four and forward again must not add the answers twice: the list below
        // still has exactly four entries.
        activity.onBackPressed();
        waitUntil("step four again", () -> step() instanceof SubmitOrderFour);
        view(R.id.order_four_btn_next).performClick();
        waitUntil("step five", () -> step() instanceof SubmitOrderFive);
        ((CompoundButton) view(R.id.order_five_cash)).setChecked(true);
        view(R.id.five_btn_submit).performClick();
        waitUntil("the order to be placed", () -> activity.isFinishing());

        JsonObject order = lastOrder();
        assertEquals("150000", order.get("price").getAsString());
        assertEquals("0", order.get("master_id").getAsString());
        assertEquals("share", order.get("master_select_type").getAsString());
        assertEquals("cash", order.get("pay_type").getAsString());
        // No description was typed, so the order carries the placeholder text instead of an empty
        // one.
        assertEquals("توضیحی وجود ندارد", order.get("description").getAsString());
        // Flattens each answer to "type:question=first field's answer", in the order they were
        // sent. The result is step one's price item, the radio pick, then the two checkboxes, with
        // the unswitched one first.
        List<String> answers = new ArrayList<>();
        for (JsonElement e : order.getAsJsonArray("answers")) {
            JsonObject question = e.getAsJsonObject();
            JsonArray fields = question.getAsJsonArray("fields");
            answers.add(question.get("type").getAsString() + ":" + question.get("question").getAsString() + "="
                    + fields.get(0).getAsJsonObject().get("answer").getAsString());
        }
        assertEquals(List.of("price:درخواست شما=تعمیر شیرآلات", "radio:محل کار=حمام",
                "checkbox:قطعه را خودم تهیه میکنم=خیر", "checkbox:کار فوری است=بله"), answers);

        // The placed order then shows for user "2" as the only row in the orders tab, with no
        // worker name yet.
        MainActivity main = MainScreenTest.mainScreen("2");
        main.findViewById(R.id.main_bottom_orders_holder).performClick();
        idle();
        RecyclerView orders = main.findViewById(R.id.order_rec);
        waitUntil("the orders", () -> orders.getAdapter().getItemCount() == 1);
        assertEquals("لوله کشی", ((TextView) row(orders, 0).findViewById(R.id.rec_order_txt_title)).getText().toString());
        assertEquals("پذیرفته نشده", ((TextView) row(orders, 0).findViewById(R.id.rec_order_txt_worker_name)).getText().toString());
    }

    @Test
    public void addressesAreCheckedSavedListedAndDeleted() {
        // Category "21" opens directly on step two, with no sub-category list or step-one choice.
        // With no saved address, step two shows its empty holder.
        start("21", "0");
        waitUntil("step two", () -> step() instanceof SubmitOrderTwo);
        assertTrue(shown(view(R.id.empty_holder)));
        view(R.id.order_two_date_btn_add_address).performClick();
        idle();
        // Rotated: the dialog closes, as its caller's listener is gone, and the step stays.
        activity = controller.recreate().get();
        // The rotation leaves no AddressDialog and keeps step two. The add button is then tapped
        // again on the new fragment.
        assertTrue(dialog(activity, AddressDialog.class) == null && step() instanceof SubmitOrderTwo);
        view(R.id.order_two_date_btn_add_address).performClick();
        AddressDialog dialog = dialog(activity, AddressDialog.class);
        View submit = dialog.getView().findViewById(R.id.address_btn_submit);
        // Submit checks the map position first and the postal address second, so each tap here
        // meets the next missing field.
        submit.performClick();
        assertEquals("لطفا موقعیت خود را روی نقشه انتخاب کنید", toast());
        tapMap(dialog);
        submit.performClick();
        assertEquals("لطفا آدرس پستی را وارد کنید", toast());
        ((EditText) dialog.getView().findViewById(R.id.address_text_post_address)).setText("خیابان ولیعصر");
        submit.performClick();
        idle();

        // Addresses are saved in SidraDB. The row label is the fixed prefix plus the saved
        // address's database id.
        List<Address> saved = addresses();
        assertEquals(1, saved.size());
        assertTrue(saved.get(0).getLat().startsWith("35.6"));
        RecyclerView list = view(R.id.order_two_address_rec);
        assertEquals("آدرس شماره " + saved.get(0).getId(), ((TextView) row(list, 0).findViewById(R.id.item_address_txt_name)).getText().toString());
        assertFalse(shown(view(R.id.empty_holder)));

        // Delete asks for confirmation in an AlertDialog. Only after the positive button does the
        // row leave both the list and the database.
        row(list, 0).findViewById(R.id.item_address_btn_delete).performClick();
        idle();
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("آدرس با موفقیت حذف شد", toast());
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals(0, addresses().size());
    }

    @Test
    public void workerInfoShowsTheServersWorker() {
        start("21", "0");
        waitUntil("step two", () -> step() instanceof SubmitOrderTwo);
        pickTime();
        pickDate();
        addAddressAndGoOn();
        // Opens the first worker's info and rotates while it loads. The restored MasterInfo must
        // still fetch and show the worker's name, description and rating.
        row(stepThreeWorkers(), 0).findViewById(R.id.rec_workmen_item_btn_info).performClick();
        idle();
        activity = controller.recreate().get();
        MasterInfo info = dialog(activity, MasterInfo.class);
        waitUntil("the worker", () -> ((TextView) info.getView().findViewById(R.id.master_info_name)).getText().length() > 0);
        assertEquals("رضا محمدی", ((TextView) info.getView().findViewById(R.id.master_info_name)).getText().toString());
        assertEquals("ده سال سابقه لوله کشی", ((TextView) info.getView().findViewById(R.id.master_info_description)).getText().toString());
        assertEquals(4.5f, ((RatingBar) info.getView().findViewById(R.id.master_info_rating)).getRating(), 0.01f);
    }

    /**
     * Every flow runs as user "2". The intent is built without a component, so setClassName gives
     * it the app package and the activity class before Robolectric builds it.
     */
    private void start(String catId, String underCatNum) {
        signInAs("2");
        Intent intent = new Intent().putExtra("cat_id", catId).putExtra("under_cat_num", underCatNum);
        controller = Robolectric.buildActivity(OrderMainActivity.class, intent.setClassName("com.calmelin.sidra", OrderMainActivity.class.getName()))
                .setup();
        activity = controller.get();
    }

    /**
     * The fragment now in order_main_frame. Comparing it by identity tells whether a step moved
     * on.
     */
    private Fragment step() {
        return fragmentIn(activity, R.id.order_main_frame);
    }

    /**
     * Searches only the current step's view, so ids that belong to another step or to the activity
     * are not found. requireView throws if the step has no view yet. The cast is unchecked, so a
     * wrong expected type fails at the caller.
     */
    @SuppressWarnings("unchecked")
    private <T extends View> T view(int id) {
        return (T) step().requireView().findViewById(id);
    }

    /** Taps a step's next button and checks that it refuses with the message. */
    private void next(int button, String message) {
        // The step is compared by identity, so a refusal that still replaced the fragment with a
        // new one of the same class would fail the test.
        Fragment before = step();
        view(button).performClick();
        assertEquals(message, toast());
        assertTrue(step() == before);
    }

    /**
     * Waits for step one and its list adapter, checks that next refuses with nothing chosen, then
     * picks item choice and waits for step two.
     */
    private void stepOne(int choice) {
        waitUntil("step one", () -> step() instanceof SubmitOrderOne && ((RecyclerView) view(R.id.order_one_rec)).getAdapter() != null);
        next(R.id.order_one_btn_next, "لطفا یکی از موارد را انتخاب کنید");
        row(view(R.id.order_one_rec), choice).performClick();
        view(R.id.order_one_btn_next).performClick();
        waitUntil("step two", () -> step() instanceof SubmitOrderTwo);
    }

    private void pickTime() {
        view(R.id.order_two_time_holder).performClick();
        // The time picker is a TimePickerDialog. updateTime(9, 5) followed by the positive button
        // sets 9:5.
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(9, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /**
     * The date dialog is a plain AlertDialog holding NumberPickers, found in layout order. Index 2
     * takes the year, 1 the month and 0 the day, giving 1403/1/1, which the step shows with its
     * weekday.
     */
    private void pickDate() {
        view(R.id.order_two_date_holder).performClick();
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        List<NumberPicker> pickers = new ArrayList<>();
        collect(picker.getWindow().getDecorView(), pickers);
        pickers.get(2).setValue(1403);
        pickers.get(1).setValue(1);
        pickers.get(0).setValue(1);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("چهارشنبه 1403/1/1", ((TextView) view(R.id.order_two_date_holder_text)).getText().toString());
    }

    /**
     * Depth-first, children in index order, so the list follows the layout's order. It does not
     * look inside a NumberPicker's own children.
     */
    private static void collect(View view, List<NumberPicker> pickers) {
        if (view instanceof NumberPicker) {
            pickers.add((NumberPicker) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), pickers);
            }
        }
    }

    /**
     * A single ACTION_UP, 40 px right of and 30 px below the map's centre, picks a position. That
     * position is the one saved with a latitude starting with "35.6".
     */
    private void tapMap(AddressDialog dialog) {
        View map = dialog.getView().findViewById(R.id.address_map);
        map.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, map.getWidth() / 2f + 40, map.getHeight() / 2f + 30, 0));
    }

    /**
     * Adds one address, selects it as the first row and taps next. It does not wait for step
     * three, so callers wait through stepThreeWorkers.
     */
    private void addAddressAndGoOn() {
        view(R.id.order_two_date_btn_add_address).performClick();
        AddressDialog dialog = dialog(activity, AddressDialog.class);
        tapMap(dialog);
        ((EditText) dialog.getView().findViewById(R.id.address_text_post_address)).setText("کوچه بهار، پلاک ۴");
        dialog.getView().findViewById(R.id.address_btn_submit).performClick();
        idle();
        row(view(R.id.order_two_address_rec), 0).performClick();
        view(R.id.order_two_next).performClick();
    }

    /**
     * Step three sets its adapter only once the workers arrive, so the list is returned after
     * that.
     */
    private RecyclerView stepThreeWorkers() {
        waitUntil("step three", () -> step() instanceof SubmitOrderThree);
        RecyclerView workers = view(R.id.order_three_rec);
        waitUntil("the workers", () -> workers.getAdapter() != null);
        return workers;
    }

    /**
     * Reads the saved addresses straight from a fresh SidraDB, closed after reading, bypassing the
     * screen's list.
     */
    private List<Address> addresses() {
        SidraDB db = new SidraDB(activity);
        List<Address> addresses = db.getAddresses();
        db.close();
        return addresses;
    }

    /**
     * Orders are stored in the order they were added, so the last entry is the one just placed.
     */
    private static JsonObject lastOrder() {
        JsonArray orders = server.state().getAsJsonArray("orders");
        return orders.get(orders.size() - 1).getAsJsonObject();
    }
}
