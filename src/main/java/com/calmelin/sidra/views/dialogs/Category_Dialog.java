package com.calmelin.sidra.views.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calmelin.sidra.R;
import com.calmelin.sidra.adapters.SelectCategoryAdapter;
import com.calmelin.sidra.models.Category;

import java.util.List;

/**
 * Picks one item from a two-level list: tapping a parent shows its children in place, tapping a
 * leaf reports it, with the caller's "from" tag, and closes the dialog.
 */
public class Category_Dialog extends DialogFragment implements SelectCategoryAdapter.OnCategoryStateChanged {

    private List<Category> items;
    private String title, from;
    private OnCategoryChanged onCategoryChanged;

    public interface OnCategoryChanged {
        void OnCategoryChange(Category category, String from);
    }

    public Category_Dialog(List<Category> items, String title, OnCategoryChanged onCategoryChanged, String from) {
        this.items = items;
        this.title = title;
        this.onCategoryChanged = onCategoryChanged;
        this.from = from;
    }

    /** Used when the dialog is recreated. The caller's list and listener do not come back with it, so it closes. */
    public Category_Dialog() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (onCategoryChanged == null)
            dismiss();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_category, container, false);
        TextView txtTitle = view.findViewById(R.id.dialog_category_title);
        RecyclerView recyclerView = view.findViewById(R.id.dialog_category_rec);

        txtTitle.setText(title);
        recyclerView.setAdapter(new SelectCategoryAdapter(items, getActivity(), this));
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        return view;
    }

    @Override
    public void OnCategorySelected(Category category) {
        onCategoryChanged.OnCategoryChange(category, from);
        dismiss();
    }
}
