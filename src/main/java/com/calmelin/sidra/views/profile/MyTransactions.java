/*
 * Shows the user's transactions in a RecyclerView driven by a paging adapter, and this activity is
 * that adapter's OnWaitNeeded listener. onCreate wires the back and reload buttons and then calls
 * LoadData, which installs a fresh adapter. OnWait can only turn the spinner and the empty or
 * problem holders on. Only LoadData hides those holders again, so a holder that is shown stays
 * until the next reload.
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
import com.calmelin.sidra.adapters.MyTransactionsPaging;
import com.calmelin.sidra.models.Transaction;

import java.util.ArrayList;

public class MyTransactions extends AppCompatActivity implements MyTransactionsPaging.OnWaitNeeded {

    private ImageView btnBack;
    private ImageView btnReload;
    private LinearLayout emptyHolder;
    private LinearLayout problemHolder;
    private ProgressBar progressBar;
    private RecyclerView recyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_transactions);
        SetUpViews();
    }

    private void SetUpViews()
    {
        btnBack= findViewById(R.id.support_btn_back);
        btnReload=findViewById(R.id.btn_reload);
        emptyHolder=findViewById(R.id.empty_holder);
        problemHolder=findViewById(R.id.problem_holder);
        progressBar=findViewById(R.id.progress_loading);
        recyclerView =findViewById(R.id.transactions_list_rec);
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
        // Loads once when the screen opens; the reload button repeats the same call.
        LoadData();
    }

    private void LoadData()
    {

        // Both holders are hidden first so a retry clears whatever the previous load showed.
        problemHolder.setVisibility(View.GONE);
        emptyHolder.setVisibility(View.GONE);
        ArrayList<Transaction> transactions = new ArrayList<>();
        // A new empty list and a new adapter are built on every call, replacing the old adapter
        // rather than refilling it; this activity fills both remaining arguments.
        MyTransactionsPaging transactionsPaging = new MyTransactionsPaging(transactions,this,this);
        recyclerView.setAdapter(transactionsPaging);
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
        // Example: OnWait(false, 0) hides the spinner and shows the empty holder, while
        // OnWait(true, 5) only shows the spinner, since any size other than 0 or -2 changes no
        // holder.
        if (listSize == 0)
            emptyHolder.setVisibility(View.VISIBLE);
        else if (listSize == -2)
            problemHolder.setVisibility(View.VISIBLE);
    }
}
