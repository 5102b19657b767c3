/*
 * Given a worker id, it hides the info block behind a spinner and asks get_master_info for that
 * worker with the API key. It then fills name, description, rating and photo from the JSON reply.
 * The id survives recreation through the saved state. The spinner is hidden when the call ends
 * either way, and the info block becomes visible only when every field parsed.
 */
package com.calmelin.sidra.views.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.bumptech.glide.Glide;
import com.calmelin.sidra.APIController.APIClient;
import com.calmelin.sidra.APIController.APIInterface;
import com.calmelin.sidra.R;
import com.calmelin.sidra.utils.CustomToast;
import com.calmelin.sidra.utils.ServerConfig;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Shows one worker's name, rating, description and photo, loaded from the server by the worker's
 * id.
 */
public class MasterInfo extends DialogFragment {

    /**
     * Set by the constructor or restored from saved state; LoadData sends it as is.
     */
    private String worker_id;
    private TextView txtName, txtDescription;
    private RatingBar ratingBar;
    private ImageView imgPhoto;
    private ProgressBar progressBar;
    private LinearLayout infoHolder;

    public MasterInfo(String worker_id) {
        this.worker_id = worker_id;
    }

    /** Used when the dialog is recreated; onCreateView then takes the id from the saved state. */
    public MasterInfo() {
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Needed because the no-argument constructor leaves the id null.
        outState.putString("worker_id", worker_id);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_master_info, container, false);
        if (savedInstanceState != null)
            worker_id = savedInstanceState.getString("worker_id");
        txtName = view.findViewById(R.id.master_info_name);
        txtDescription = view.findViewById(R.id.master_info_description);
        ratingBar = view.findViewById(R.id.master_info_rating);
        imgPhoto = view.findViewById(R.id.master_info_photo);
        progressBar = view.findViewById(R.id.master_info_spin);
        infoHolder = view.findViewById(R.id.master_info_holder);

        // Runs after every view is found, since the callback writes to all of them.
        LoadData();
        return view;
    }

    private void LoadData() {
        // INVISIBLE keeps the block's space while loading, so the layout does not shift when the
        // block appears.
        infoHolder.setVisibility(View.INVISIBLE);
        progressBar.setVisibility(View.VISIBLE);
        // APIClient delivers callbacks on the main thread, so onResponse and onFailure can touch
        // views directly.
        APIInterface apiInterface = APIClient.getApiClient().create(APIInterface.class);
        apiInterface.get_master_info(ServerConfig.getApiKey(), worker_id).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    // A non-2xx response has a null body, and a missing key or a non-numeric star
                    // throws as well. All of these land in the catch, which shows the error toast
                    // and leaves the block hidden.
                    JSONObject object = new JSONObject(response.body().string());
                    txtName.setText(object.getString("full_name"));
                    txtDescription.setText(object.getString("description"));
                    // The rating arrives as text, for example "4.5", and is parsed to the float
                    // 4.5 for the RatingBar.
                    ratingBar.setRating(Float.parseFloat(object.getString("star")));
                    // Glide loads the photo URL asynchronously, so the block can appear before the
                    // image does.
                    Glide.with(imgPhoto).load(object.getString("p_photo")).fitCenter().into(imgPhoto);
                    // Reached only when every line above succeeded.
                    infoHolder.setVisibility(View.VISIBLE);
                } catch (Exception e) {
                    CustomToast.showToast("خطای برقراری ارتباط با سرور", getActivity());
                } finally {
                    // Runs on success and after any exception alike.
                    progressBar.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // On a network or conversion failure the same toast shows, the spinner is hidden
                // and the block stays invisible.
                CustomToast.showToast("خطای برقراری ارتباط با سرور", getActivity());
                progressBar.setVisibility(View.GONE);
            }
        });
    }
}
