/*
 * Drives MainActivity under Robolectric against the test server from ServerTestCase. mainScreen
 * signs a user id in first, and each user id gives the activity a different set of server data.
 * The tests check that the bottom bar swaps the fragment in frame_main, that Home fills from the
 * server's main page and its search, and that user "1"'s pending orders lead either to the score
 * screen or to the pay dialog. Fixture edits go through server.state() before mainScreen is
 * called, so the first load sees them. order() finds a fixture order by id, both for those edits
 * and for the other test classes' asserts.
 */
package com.calmelin.sidra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.calmelin.sidra.utils.ConfigData;
import com.calmelin.sidra.utils.ServerConfig;
import com.calmelin.sidra.views.dialogs.PayDialog;
import com.calmelin.sidra.views.main_page.CategoryFragment;
import com.calmelin.sidra.views.main_page.HomeFragment;
import com.calmelin.sidra.views.main_page.MainActivity;
import com.calmelin.sidra.views.main_page.OrdersFragment;
import com.calmelin.sidra.views.main_page.ProfileFragment;
import com.calmelin.sidra.views.main_page.SubmitScore;
import com.calmelin.sidra.views.orders.OrderMainActivity;
import com.github.islamkhsh.CardSliderViewPager;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.smarteist.autoimageslider.SliderView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/** The main screen's tabs, Home and the categories. */
public class MainScreenTest extends ServerTestCase {

    @Test
    public void theBottomBarSwitchesTabsAndThePushTopicIsSubscribed() {
        // User "2" has a working main page, so both the tab and subscription checks run on a
        // normal start.
        MainActivity activity = mainScreen("2");
        assertTrue(fragmentIn(activity, R.id.frame_main) instanceof HomeFragment);
        assertTrue(shown(activity.findViewById(R.id.main_bottom_home_text)));

        activity.findViewById(R.id.main_bottom_user_holder).performClick();
        assertTrue(fragmentIn(activity, R.id.frame_main) instanceof ProfileFragment);
        assertTrue(shown(activity.findViewById(R.id.main_bottom_user_text)));
        assertFalse(shown(activity.findViewById(R.id.main_bottom_home_text)));
        activity.findViewById(R.id.main_bottom_orders_holder).performClick();
        assertTrue(fragmentIn(activity, R.id.frame_main) instanceof OrdersFragment);
        activity.findViewById(R.id.main_bottom_category_holder).performClick();
        assertTrue(fragmentIn(activity, R.id.frame_main) instanceof CategoryFragment);
        activity.findViewById(R.id.main_bottom_home_holder).performClick();
        assertTrue(fragmentIn(activity, R.id.frame_main) instanceof HomeFragment);

        // The subscription is checked through what the FirebaseMessaging tag logs: the topic is
        // "u" plus the user id, so user "2" gives "u2". The trailing comma keeps a longer id such
        // as "u21" from matching.
        assertTrue(ShadowLog.getLogsForTag("FirebaseMessaging").stream().anyMatch(log -> log.msg.contains("topic u2,")));
    }

    @Test
    public void homeShowsTheServersMainPage() {
        MainActivity activity = mainScreen("2");
        // The page loads asynchronously, so the test polls until home_main_holder is shown before
        // reading any of its views.
        waitUntil("the home page", () -> shown(activity.findViewById(R.id.home_main_holder)));
        assertEquals("اصفهان", ((TextView) activity.findViewById(R.id.home_txt_city)).getText().toString());
        SliderView slider = activity.findViewById(R.id.home_slider);
        assertEquals(2, slider.getAdapter().getItemCount());
        CardSliderViewPager favorites = activity.findViewById(R.id.home_pager_best);
        assertEquals("لوله کشی", ((TextView) row(favorites, 0).findViewById(R.id.rec_home_category_title)).getText().toString());
        RecyclerView rows = activity.findViewById(R.id.home_rec_categories);
        // The fixture has three category rows, and the third has no services, so that row shows
        // its empty holder instead of a list.
        assertEquals(3, rows.getAdapter().getItemCount());
        assertEquals("خدمات خودرو", ((TextView) row(rows, 1).findViewById(R.id.home_one_row_title)).getText().toString());
        assertTrue(shown(row(rows, 2).findViewById(R.id.home_one_row_empty_holder)));
        // The view built for row 0, which has services, is bound again at position 2. It must show
        // the empty holder and drop its inner adapter, or row 0's services would still show under
        // an empty category.
        View reused = rebind(rows, 0, 2);
        assertTrue(shown(reused.findViewById(R.id.home_one_row_empty_holder)));
        assertNull(((RecyclerView) reused.findViewById(R.id.home_one_row_rec)).getAdapter());
        // The reverse case: a view last bound to the empty row hides the empty holder again when
        // it is bound to a row with services.
        assertFalse(shown(rebind(rows, 2, 1).findViewById(R.id.home_one_row_empty_holder)));

        // The second favourite opens the order flow for category "21". Favourites pass
        // under_cat_num "0", while a search result passes its sub-category count.
        row(favorites, 1).performClick();
        Intent order = nextStarted(activity);
        assertEquals(OrderMainActivity.class.getName(), order.getComponent().getClassName());
        assertEquals("21", order.getStringExtra("cat_id"));
        assertEquals("0", order.getStringExtra("under_cat_num"));
    }

    @Test
    public void aFailedLoadShowsTheProblemPanelAndReloadLoadsAgain() {
        // User "99" makes the main page load fail, so the problem panel shows in place of the home
        // holder.
        MainActivity activity = mainScreen("99");
        waitUntil("the problem panel", () -> shown(activity.findViewById(R.id.problem_holder)));
        assertFalse(shown(activity.findViewById(R.id.home_main_holder)));

        // The stored user_id is switched to "2" before Reload is tapped. The second load can only
        // succeed if Reload reads the id again.
        new ConfigData(activity).setValue("user_id", "2");
        activity.findViewById(R.id.btn_reload).performClick();
        waitUntil("the home page", () -> shown(activity.findViewById(R.id.home_main_holder)));
        assertFalse(shown(activity.findViewById(R.id.problem_holder)));
    }

    @Test
    public void typingSearchesAndAResultOpensTheOrderFlow() {
        MainActivity activity = mainScreen("2");
        waitUntil("the home page", () -> shown(activity.findViewById(R.id.home_main_holder)));
        ((EditText) activity.findViewById(R.id.home_search_text)).setText("نظافت");
        // Search results come back from the server, so the test waits for home_search_holder to
        // appear. While results show, the main page is hidden.
        waitUntil("the results", () -> shown(activity.findViewById(R.id.home_search_holder)));
        RecyclerView results = activity.findViewById(R.id.home_search_rec);
        assertEquals(1, results.getAdapter().getItemCount());
        assertFalse(shown(activity.findViewById(R.id.home_main_holder)));

        // This result carries cat_id "11" with under_cat_num "2", the same pair OrderFlowTest uses
        // to reach the sub-category list.
        row(results, 0).performClick();
        Intent order = nextStarted(activity);
        assertEquals("11", order.getStringExtra("cat_id"));
        assertEquals("2", order.getStringExtra("under_cat_num"));

        ((EditText) activity.findViewById(R.id.home_search_text)).setText("");
        // Clearing the text restores the main page straight away; no waitUntil is needed here,
        // unlike the search itself.
        assertTrue(shown(activity.findViewById(R.id.home_main_holder)));
        assertFalse(shown(activity.findViewById(R.id.home_search_holder)));
    }

    @Test
    public void aPaidServiceOpensTheScoreScreenBeforeAPricedOne() {
        // User "1" has order "6" waiting for a score as well as a priced order. The score screen
        // opens first, for worker "علی کریمی", and no pay dialog appears alongside it.
        MainActivity activity = mainScreen("1");
        waitUntil("the home page", () -> shown(activity.findViewById(R.id.home_main_holder)));
        Intent score = nextStarted(activity);
        assertEquals(SubmitScore.class.getName(), score.getComponent().getClassName());
        assertEquals("6", score.getStringExtra("sid"));
        assertEquals("علی کریمی", score.getStringExtra("master_name"));
        assertEquals(null, dialog(activity, PayDialog.class));
    }

    @Test
    public void aPricedServiceOpensPayDialog() {
        // Setting order "6" to status "6" takes it out of the score case, so the priced order's
        // pay dialog shows instead and no activity is started.
        order("6").addProperty("status", "6");
        MainActivity activity = mainScreen("1");
        waitUntil("the pay dialog", () -> dialog(activity, PayDialog.class) != null);
        TextView header = dialog(activity, PayDialog.class).getView().findViewById(R.id.pay_txt_header);
        assertTrue(header.getText().toString().endsWith("رضا محمدی"));
        assertEquals(null, nextStarted(activity));
    }

    @Test
    public void anotherServerVersionOffersTheDownload() {
        // A server version that differs from the app's makes the activity offer a download.
        // Tapping the positive button starts an ACTION_VIEW intent for ServerConfig's base host
        // plus "dl/sidraa.apk".
        server.state().getAsJsonObject("settings").addProperty("version", "1.5");
        MainActivity activity = mainScreen("2");
        waitUntil("the offer", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent download = nextStarted(activity);
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals(ServerConfig.getBaseHostURL() + "dl/sidraa.apk", download.getDataString());
    }

    @Test
    public void categoriesListTheGroupsAndAServiceOpensTheOrderFlow() {
        MainActivity activity = mainScreen("2");
        activity.findViewById(R.id.main_bottom_category_holder).performClick();
        idle();
        // The adapter is set only once the categories arrive, so the test waits on the adapter
        // rather than on a view being shown.
        ExpandableListView list = activity.findViewById(R.id.category_expand_list);
        waitUntil("the categories", () -> list.getExpandableListAdapter() != null);
        assertEquals(3, list.getExpandableListAdapter().getGroupCount());
        assertEquals(2, list.getExpandableListAdapter().getChildrenCount(0));

        list.expandGroup(0);
        // With group 0 expanded, flat position 0 is its header and positions 1 and 2 are its two
        // children. Position 2 is therefore the group's second service, which has cat_id "12".
        list.performItemClick(null, 2, 0);
        Intent order = nextStarted(activity);
        assertEquals(OrderMainActivity.class.getName(), order.getComponent().getClassName());
        assertEquals("12", order.getStringExtra("cat_id"));
        assertEquals("0", order.getStringExtra("under_cat_num"));
    }

    /**
     * setup() takes the activity through create, start, resume and visible. Any fixture edits must
     * come before this call, because the main page starts loading during setup.
     */
    static MainActivity mainScreen(String userId) {
        signInAs(userId);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Scans the fixture orders by their "id" string and fails the test with that id when none
     * matches. It returns the live object, so a caller can change it in place before the next
     * request.
     */
    static JsonObject order(String id) {
        for (JsonElement e : server.state().getAsJsonArray("orders")) {
            if (e.getAsJsonObject().get("id").getAsString().equals(id)) {
                return e.getAsJsonObject();
            }
        }
        throw new AssertionError("no order " + id);
    }
}
