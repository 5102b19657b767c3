/*
 * Lists the user's support tickets. onCreate wires the back and reload buttons, and LoadData
 * installs a new TicketListPagingAdapter over an empty list. OnWait, the adapter listener this
 * activity implements, drives the spinner and the empty or problem holders.
 */
package com.calmelin.sidra.views.profile;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calmelin.sidra.R;
import com.calmelin.sidra.adapters.TicketListPagingAdapter;
import com.calmelin.sidra.models.Ticket;

import java.util.ArrayList;

public class TicketList extends AppCompatActivity implements TicketListPagingAdapter.OnWaitNeeded {

    private ImageView btnBack, btnReload;
    private ProgressBar progressBar;
    private LinearLayout emptyHolder, problemHolder;
    private RecyclerView recyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ticket_list);
        SetUpViews();
    }

    private void SetUpViews() {
        problemHolder = findViewById(R.id.problem_holder);
        emptyHolder = findViewById(R.id.empty_holder);
        progressBar = findViewById(R.id.progress_loading);
        btnReload = findViewById(R.id.btn_reload);
        recyclerView = findViewById(R.id.ticket_list_rec);
        btnBack = findViewById(R.id.support_btn_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        btnReload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoadData();
            }
        });
        LoadData();
    }

    private void LoadData() {
        // This is the only place the holders are hidden, so an empty or problem message stays on
        // screen until a reload.
        problemHolder.setVisibility(View.GONE);
        emptyHolder.setVisibility(View.GONE);
        ArrayList<Ticket> tickets = new ArrayList<>();
        // Each call builds a new adapter over a new empty list, and this activity fills both the
        // first and the last arguments.
        TicketListPagingAdapter ticketListPagingAdapter = new TicketListPagingAdapter(this, tickets, this);
        recyclerView.setAdapter(ticketListPagingAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
    }

    // listSize 0 means an empty list, -2 means loading failed
    @Override
    public void OnWait(boolean start, int listSize) {
        if (start) {
            progressBar.setVisibility(View.VISIBLE);
        } else {
            progressBar.setVisibility(View.GONE);
        }
        // Example: OnWait(false, -2) hides the spinner and shows the problem holder, while a
        // positive size leaves both holders as they are.
        if (listSize == 0)
            emptyHolder.setVisibility(View.VISIBLE);
        else if (listSize == -2)
            problemHolder.setVisibility(View.VISIBLE);
    }
}
