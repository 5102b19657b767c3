/*
 * Shows the saved addresses as a single-choice list and highlights the chosen row with a
 * background drawable. A tap clears every item's selected flag, reports the tapped Address through
 * OnAddressSelected and then marks it selected. The flag lives on the Address objects in the
 * caller's own list, so the caller sees it too. The delete button asks for confirmation, removes
 * the row from SidraDB and from the list, then refreshes every row.
 */
package com.calmelin.sidra.adapters;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.calmelin.sidra.R;
import com.calmelin.sidra.models.Address;
import com.calmelin.sidra.utils.CustomToast;
import com.calmelin.sidra.utils.SidraDB;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.util.List;

public class AddressAdapter extends RecyclerView.Adapter<AddressAdapter.MyViewHolder> {
    /**
     * This is the caller's list object, not a copy. Deletes and selection changes made here show
     * up in the caller's list.
     */
    private List<Address> items;
    private Context context;
    private OnAddressSelected onAddressSelected;

    public AddressAdapter(List<Address> items, Context context, OnAddressSelected onAddressSelected) {
        this.items = items;
        this.context = context;
        this.onAddressSelected = onAddressSelected;
    }

    /**
     * Called once per tap, with the tapped Address.
     */
    public interface OnAddressSelected {
        void OnSelect(Address address);
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        public TextView txtName, txtAddress;
        public ImageView btnDelete;
        public RelativeLayout main_holder;

        public MyViewHolder(View view) {
            super(view);

            txtName = view.findViewById(R.id.item_address_txt_name);
            txtAddress = view.findViewById(R.id.item_address_txt_address);
            btnDelete = view.findViewById(R.id.item_address_btn_delete);
            main_holder = view.findViewById(R.id.rec_address_main_holder);
        }
    }

    @Override
    public AddressAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context)
                .inflate(R.layout.rec_item_address, parent, false);

        return new AddressAdapter.MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final AddressAdapter.MyViewHolder holder, final int position) {
        // The background is chosen from the item's flag on every bind, so a recycled view never
        // keeps the previous row's highlight.
        if (items.get(position).isSelected()) {
            holder.main_holder.setBackground(ContextCompat.getDrawable(context, R.drawable.back_step_active));
        } else {
            holder.main_holder.setBackground(ContextCompat.getDrawable(context, R.drawable.back_step_not_active));
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // deselectAll clears every flag and schedules a full rebind before the callback
                // runs. So at the moment OnSelect is called, the passed Address still reports
                // isSelected() as false.
                deselectAll();
                onAddressSelected.OnSelect(items.get(position));
                // The flag is set before the scheduled rebind happens, so that rebind paints this
                // row active along with all the cleared rows.
                items.get(position).setSelected(true);
                holder.main_holder.setBackground(ContextCompat.getDrawable(context, R.drawable.back_step_active));
            }
        });
        // The label joins a fixed prefix with the address's database id, not its list position.
        // After deleting id 2, the remaining rows still read 1 and 3.
        holder.txtName.setText("آدرس شماره " + items.get(position).getId());

        holder.txtAddress.setText(items.get(position).getPostAddress());
        holder.btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MaterialAlertDialogBuilder materialAlertDialogBuilder = new MaterialAlertDialogBuilder(context, R.style.AlertDialogTheme)
                        .setMessage("آیا مطمئن هستید که قصد حذف این آدرس را دارید؟")
                        .setPositiveButton("بله", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // A fresh SidraDB is opened for each delete and closed straight
                                // after.
                                SidraDB sidraDB = new SidraDB(context);
                                sidraDB.DeleteOneAddress(items.get(position).getId());
                                sidraDB.close();
                                // The database row is removed first, then the list item.
                                // notifyDataSetChanged rebinds every row, so each row's listeners
                                // pick up the positions shifted by the removal.
                                items.remove(position);
                                notifyDataSetChanged();
                                CustomToast.showToast("آدرس با موفقیت حذف شد", context);
                            }
                        }).setNegativeButton("خیر", null);
                materialAlertDialogBuilder.show();
            }
        });

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * The loop resets every item, and the full notify then repaints all rows from the cleared
     * flags.
     */
    private void deselectAll() {
        for (int i = 0; i < items.size(); i++) {
            items.get(i).setSelected(false);
        }
        notifyDataSetChanged();
    }
}
