/*
 * Second step of the order flow, collecting a date, a time and one saved address. Addresses come
 * from the local SidraDB into a vertical list, and AddressDialog can add a new one, after which
 * OnReady reloads the list. A Persian date picker and a 24-hour TimePickerDialog fill date_string
 * and time_string, and the address adapter reports the chosen address through OnSelect. Next runs
 * validate, and only on "ok" copies coordinates, postal address, date and time into the hosting
 * OrderMainActivity's order request before stacking SubmitOrderThree with the same cat_id.
 */
package com.calmelin.sidra.views.orders;

import android.app.TimePickerDialog;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.cardview.widget.CardView;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calmelin.sidra.R;
import com.calmelin.sidra.adapters.AddressAdapter;
import com.calmelin.sidra.models.Address;
import com.calmelin.sidra.utils.CustomToast;
import com.calmelin.sidra.utils.SidraDB;
import com.calmelin.sidra.views.dialogs.AddressDialog;

import ir.hamsaa.persiandatepicker.PersianDatePickerDialog;
import ir.hamsaa.persiandatepicker.api.PersianPickerDate;
import ir.hamsaa.persiandatepicker.api.PersianPickerListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class SubmitOrderTwo extends Fragment implements AddressDialog.OnDataReady, AddressAdapter.OnAddressSelected {

    private RelativeLayout dateHolder, timeHolder;
    private TextView txtDate, txtTime;
    private TextView txtAddAddress;
    private RecyclerView recyclerView;
    private LinearLayout emptyHolder;


    private ImageView btnNext;
    private CardView btnPrevious;

    /**
     * "none" marks an unpicked value; validate compares both strings against it, so a real pick
     * must never produce that text.
     */
    private String date_string = "none";
    private String time_string = "none";

    /**
     * Empty placeholder until OnSelect replaces it; Next reads it only after validate has
     * confirmed isSelected.
     */
    private Address address = new Address();
    /**
     * Set only by OnSelect and never cleared, so reloading the list in OnReady keeps an earlier
     * selection valid.
     */
    private boolean isSelected = false;

    private String cat_id = "none";


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_submit_order_two, container, false);
        dateHolder = view.findViewById(R.id.order_two_date_holder);
        timeHolder = view.findViewById(R.id.order_two_time_holder);
        txtDate = view.findViewById(R.id.order_two_date_holder_text);
        txtTime = view.findViewById(R.id.order_two_time_holder_text);
        txtAddAddress = view.findViewById(R.id.order_two_date_btn_add_address);
        recyclerView = view.findViewById(R.id.order_two_address_rec);
        emptyHolder = view.findViewById(R.id.empty_holder);


        btnNext = view.findViewById(R.id.order_two_next);
        btnPrevious = view.findViewById(R.id.order_two_btn_previous);

        // Replaces the "none" default; throws NullPointerException if the fragment has no
        // arguments.
        cat_id = getArguments().getString("cat_id");


        btnNext.setOnClickListener(v -> {

            // validate returns either the literal "ok" or a user-facing message, so the comparison
            // below decides between advancing and showing a toast.
            String msg = validate();

            if (msg.equals("ok")) {
                ((OrderMainActivity) getActivity()).getOrderRequest().getOrderInfo().setLatitude(address.getLat());
                ((OrderMainActivity) getActivity()).getOrderRequest().getOrderInfo().setLongitude(address.getLng());
                ((OrderMainActivity) getActivity()).getOrderRequest().getOrderInfo().setAddress(address.getPostAddress());
                ((OrderMainActivity) getActivity()).getOrderRequest().getOrderInfo().setDate_item(date_string);
                ((OrderMainActivity) getActivity()).getOrderRequest().getOrderInfo().setTime_item(time_string);
                Bundle bundle = new Bundle();
                bundle.putString("cat_id", cat_id);
                loadFragment(new SubmitOrderThree(), bundle);
            } else {
                CustomToast.showToast(msg, getActivity());
            }

        });

        SetUpViews();

        return view;
    }

    /**
     * Builds a fresh adapter on each call, so it serves both the first load and the refresh after
     * an address is added.
     */
    private void LoadAddresses() {
        List<Address> rList = new ArrayList<>();

        // The database is opened and closed within this method, so no connection is held across
        // calls.
        SidraDB sidraDB = new SidraDB(getActivity());
        List<Address> addresses = sidraDB.getAddresses();
        sidraDB.close();

        // The empty placeholder is toggled, but the adapter is still attached below with the empty
        // list, leaving nothing selectable.
        if (addresses.size() == 0) {
            emptyHolder.setVisibility(View.VISIBLE);
        } else {
            emptyHolder.setVisibility(View.GONE);
        }
        sidraDB.close();

        AddressAdapter adapter = new AddressAdapter(addresses, getActivity(), this);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
    }

    private void SetUpViews() {

        btnPrevious.setOnClickListener(v -> {

            getActivity().getSupportFragmentManager().popBackStack();
        });

        LoadAddresses();

        txtAddAddress.setOnClickListener(v -> {
            // Passing OnReady as the callback makes the dialog trigger a list reload when it
            // reports a result.
            AddressDialog addressDialog = new AddressDialog(this::OnReady);

            addressDialog.show(getActivity().getSupportFragmentManager(), "tag");
        });

        dateHolder.setOnClickListener(v -> {
            Typeface font = ResourcesCompat.getFont(getActivity(), R.font.iransans);

            new PersianDatePickerDialog(getActivity())
                    .setPositiveButtonString("باشه")
                    .setNegativeButton("لغو")
                    .setTodayButton("امروز")
                    .setTodayButtonVisible(true)
                    .setMinYear(1300)
                    .setInitDate(-1, -2, -3)
                    .setActionTextColor(Color.GRAY)
                    .setTypeFace(font)
                    .setTitleType(2)
                    .setShowInBottomSheet(true)
                    .setListener(new PersianPickerListener() {
                        @Override
                        public void onDateSelected(PersianPickerDate persianPickerDate) {

                            // Produces the weekday name, a space, then year, month and day numbers
                            // joined by slashes, with no zero padding; the same text is shown and
                            // later sent as date_item.
                            date_string = persianPickerDate.getPersianDayOfWeekName() + " " +
                                    persianPickerDate.getPersianYear() + "/" + persianPickerDate.getPersianMonth() + "/" +
                                    persianPickerDate.getPersianDay();
                            txtDate.setText(date_string);
                        }

                        @Override
                        public void onDismissed() {
                            // Dismissing leaves date_string untouched, so a date picked earlier
                            // still passes validation.
                            CustomToast.showToast("تاریخی انتخاب نشد", getActivity());
                        }
                    }).show();
        });

        timeHolder.setOnClickListener(v -> {
            // The dialog opens at the current hour and minute, and the final true argument selects
            // 24-hour mode.
            Calendar calendar = Calendar.getInstance();
            int hrs = calendar.get(Calendar.HOUR_OF_DAY);
            int min = calendar.get(Calendar.MINUTE);

            TimePickerDialog timePickerDialog = new TimePickerDialog(getActivity(), new TimePickerDialog.OnTimeSetListener() {
                @Override
                public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                    // Hour and minute are joined with a colon, e.g. hourOfDay 14 and minute 30
                    // give "14:30".
                    time_string = hourOfDay + ":" + minute;
                    txtTime.setText(time_string);
                }
            }, hrs, min, true);


            timePickerDialog.setTitle("لطفا یک زمان را انتخاب کنید");
            timePickerDialog.show();
        });
    }

    /**
     * Adds over order_main_frame and records a back-stack entry, so SubmitOrderThree's Previous
     * button returns here with date, time and address still set.
     */
    private void loadFragment(Fragment fragment, Bundle bundle) {
        FragmentManager supportFragmentManager = getActivity().getSupportFragmentManager();
        FragmentTransaction transaction = supportFragmentManager.beginTransaction();

        fragment.setArguments(bundle);
        transaction.add(R.id.order_main_frame, fragment);
        transaction.addToBackStack("test");
        transaction.commit();
    }

    /**
     * The result code is ignored; any report from the dialog reloads the address list from the
     * database.
     */
    @Override
    public void OnReady(int result) {
        LoadAddresses();
    }

    /**
     * Checks time first, then date, then address, and returns the message for the first one
     * missing, so the user fixes one field per press of Next.
     */
    private String validate() {
        if (time_string.equals("none")) return "لطفا زمانی را انتخاب کنید";

        if (date_string.equals("none")) return "لطفا تاریخی را انتخاب کنید";

        if (!isSelected) {
            return "لطفا یکی از آدرس های موجود را انتخاب کنید یا آدرس جدیدی را اضافه نمایید";
        }

        return "ok";
    }

    /**
     * Called by the adapter on a tap; the address is kept as given, and each later tap replaces
     * it.
     */
    @Override
    public void OnSelect(Address selected_address) {
        address = selected_address;
        isSelected = true;
    }
}
