package com.calmelin.sidra.views.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.DialogFragment;

import com.calmelin.sidra.R;
import com.calmelin.sidra.utils.CustomToast;
import com.calmelin.sidra.utils.SidraDB;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

/**
 * Adds a saved address: a point tapped on the map and the postal address text, both required. The
 * address goes to SidraDB and the caller is told through OnReady.
 */
public class AddressDialog extends DialogFragment {

    private MapView mapView;
    private EditText textAddress;
    private AppCompatButton btnSubmit;
    private LatLng point;
    private OnDataReady onDataReady;

    public interface OnDataReady {
        void OnReady(int result);
    }

    public AddressDialog(OnDataReady onDataReady) {
        this.onDataReady = onDataReady;
    }

    /** Used when the dialog is recreated. The caller's listener does not come back with it, so it closes. */
    public AddressDialog() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (onDataReady == null)
            dismiss();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_address, container, false);
        mapView = view.findViewById(R.id.address_map);
        textAddress = view.findViewById(R.id.address_text_post_address);
        btnSubmit = view.findViewById(R.id.address_btn_submit);

        SetUpViews();
        return view;
    }

    private void SetUpViews() {
        mapView.getMapAsync(googleMap -> {
            // The map opens on Tehran; a tap moves the single marker to the tapped point.
            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(35.6892, 51.3890), 12));
            googleMap.setOnMapClickListener(latLng -> {
                point = latLng;
                googleMap.clear();
                googleMap.addMarker(new MarkerOptions().position(latLng));
            });
        });

        btnSubmit.setOnClickListener(view -> {
            if (point == null) {
                CustomToast.showToast("لطفا موقعیت خود را روی نقشه انتخاب کنید", getActivity());
            } else if (textAddress.getText().toString().equals("")) {
                CustomToast.showToast("لطفا آدرس پستی را وارد کنید", getActivity());
            } else {
                SidraDB sidraDB = new SidraDB(getActivity());
                long id = sidraDB.AddAddress(String.valueOf(point.latitude), String.valueOf(point.longitude), textAddress.getText().toString());
                sidraDB.close();
                CustomToast.showToast("آدرس با موفقیت ثبت شد", getActivity());
                onDataReady.OnReady((int) id);
                dismiss();
            }
        });
    }
}
