/*
 * Shows the user's orders in a RecyclerView, surrounded by a spinner, an empty-state panel and an
 * error panel. Views are looked up once in onCreateView, and loading runs in every onResume and
 * again from the reload button. Loading hands an empty list to OrderPagingAdapter together with
 * this fragment as its OnWaitNeeded listener, and the adapter reports busy state and outcome back
 * through OnWait, which toggles the spinner and panels.
 */
package com.calmelin.sidra.views.main_page;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calmelin.sidra.R;
import com.calmelin.sidra.adapters.OrderPagingAdapter;
import com.calmelin.sidra.models.Order;

import java.util.ArrayList;

public class OrdersFragment extends Fragment implements OrderPagingAdapter.OnWaitNeeded {

    private RecyclerView recyclerView;
    private LinearLayout problemHolder, emptyHolder;
    private ProgressBar progressBar;
    private ImageView btnReload, backBtn;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_orders, container, false);

        recyclerView = view.findViewById(R.id.order_rec);
        progressBar = view.findViewById(R.id.orders_spin);
        problemHolder = view.findViewById(R.id.orders_problem_holder);
        emptyHolder = view.findViewById(R.id.orders_empty_holder);
        btnReload = view.findViewById(R.id.orders_btn_reload);
        backBtn = view.findViewById(R.id.orders_back_btn);

        SetUpViews();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        LoadData();
    }

    private void SetUpViews()
    {
        btnReload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoadData();
            }
        });

        // Back goes home by replacing frame_main with a new HomeFragment, the same transaction
        // MainActivity.loadFragment builds, with no back-stack entry.
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                transaction.setCustomAnimations(R.anim.slide_left, R.anim.slide_right);
                transaction.replace(R.id.frame_main, new HomeFragment());
                transaction.commit();
            }
        });
    }

    /**
     * Rebuilds the list from scratch: both panels are hidden first because OnWait only ever shows
     * them, so without this an empty or error panel from an earlier attempt would stay visible
     * after a good reload. A new adapter over a new empty list replaces the old one on every call.
     */
    private void LoadData()
    {
        problemHolder.setVisibility(View.GONE);
        emptyHolder.setVisibility(View.GONE);

        ArrayList<Order> listOfData = new ArrayList<>();
        OrderPagingAdapter orderPagingAdapter = new OrderPagingAdapter(listOfData, getActivity(), this);
        recyclerView.setAdapter(orderPagingAdapter);
        LayoutAnimationController layoutAnimationController = AnimationUtils.loadLayoutAnimation(getActivity(), R.anim.layout_anim);
        recyclerView.setLayoutAnimation(layoutAnimationController);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
    }

    @Override
    public void OnWait(boolean wait, int status) {
        if (wait)
            progressBar.setVisibility(View.VISIBLE);
        else
            progressBar.setVisibility(View.GONE);

        // Status 0 shows the empty panel and -2 the error panel; any other status leaves both
        // unchanged, so OnWait(false, 5) only hides the spinner.
        if (status == 0)
            emptyHolder.setVisibility(View.VISIBLE);
        else if (status == -2)
            problemHolder.setVisibility(View.VISIBLE);

    }
}
