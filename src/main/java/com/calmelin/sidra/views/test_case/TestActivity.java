/*
 * Activity that only inflates R.layout.activity_test in onCreate and has no other logic.
 */
package com.calmelin.sidra.views.test_case;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.calmelin.sidra.R;

public class TestActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);
    }
}
