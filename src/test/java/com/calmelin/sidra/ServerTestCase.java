package com.calmelin.sidra;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;

import com.calmelin.sidra.APIController.APIClient;
import com.calmelin.sidra.server.SidraServer;
import com.calmelin.sidra.utils.ConfigData;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;

/**
 * Shared by the tests: one server stand-in for the whole run, with ServerConfig pointed at it and
 * its data reset before each test, and the waits for the app's server calls to come back.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTestCase {

    protected static SidraServer server;

    @Before
    public void startServer() throws Exception {
        if (server == null) {
            server = new SidraServer();
            System.setProperty("sidra.host", server.baseUrl());
        }
        server.reset();
    }

    /** Runs the main looper (and its clock) until the condition holds, as the server's answers arrive. */
    protected static void waitUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("timed out waiting for " + what);
    }

    /** Waits until every server call the app has made has come back and its callback has run. */
    protected static void waitForAllAnswers() {
        Dispatcher calls = ((OkHttpClient) APIClient.getApiClient().callFactory()).dispatcher();
        waitUntil("the server's answers", () -> calls.runningCallsCount() == 0 && calls.queuedCallsCount() == 0);
        idle();
    }

    protected static void signInAs(String userId) {
        ConfigData configData = new ConfigData(RuntimeEnvironment.getApplication());
        configData.setValue("is_first", "no");
        configData.setValue("user_id", userId);
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected static void waitForToast(String text) {
        waitUntil("toast " + text, () -> text.equals(toast()));
    }

    protected static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    protected static boolean shown(View view) {
        return view.getVisibility() == View.VISIBLE;
    }

    /** The fragment now in a container of the activity. */
    protected static Fragment fragmentIn(FragmentActivity activity, int containerId) {
        idle();
        return activity.getSupportFragmentManager().findFragmentById(containerId);
    }

    protected static <T extends DialogFragment> T dialog(FragmentActivity activity, Class<T> type) {
        idle();
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        return null;
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Binds the last row, then binds it again before any answer can come back, as a second layout pass can. */
    protected static void bindLastRowTwice(RecyclerView list) {
        for (int pass = 0; pass < 2; pass++) {
            list.getAdapter().notifyItemChanged(list.getAdapter().getItemCount() - 1);
            layOut(list);
        }
    }

    /** Scrolls the list to row `position` and returns the row, laying the list out if no frame has. */
    protected static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        idle();
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        if (holder == null) {
            layOut(list);
            holder = list.findViewHolderForAdapterPosition(position);
        }
        assertNotNull("row " + position, holder);
        return holder.itemView;
    }

    /** Binds row `from`'s view to `position`, as the list does when it reuses a row's view; returns the view. */
    @SuppressWarnings("unchecked")
    protected static View rebind(RecyclerView list, int from, int position) {
        RecyclerView.ViewHolder holder = list.getChildViewHolder(row(list, from));
        ((RecyclerView.Adapter<RecyclerView.ViewHolder>) list.getAdapter()).bindViewHolder(holder, position);
        return holder.itemView;
    }

    /** Measures and lays the list out at once, as a frame would, on a screen 1080 pixels wide. */
    private static void layOut(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
    }
}
