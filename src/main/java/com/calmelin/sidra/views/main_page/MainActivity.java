/*
 * Hosts the main screen: one container, frame_main, shows a single fragment at a time, under a
 * bottom bar of four tabs that each have a holder, an icon and a label. On creation it subscribes
 * the device to a Firebase Cloud Messaging topic built from the stored user id, looks up all
 * twelve tab views and shows HomeFragment. Each tab's click handler first resets every tab through
 * clearChoices, then highlights its own tab and swaps in a new fragment through loadFragment, so
 * exactly one tab looks selected after any click.
 */
package com.calmelin.sidra.views.main_page;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.calmelin.sidra.R;
import com.calmelin.sidra.utils.ConfigData;
import com.google.firebase.messaging.FirebaseMessaging;

public class MainActivity extends AppCompatActivity {

    /**
     * Icons, labels and holders are kept as fields because clearChoices must reach all four tabs
     * from whichever click handler runs.
     */
    private ImageView userImage, categoryImage, ordersImage, homeImage;
    private TextView categoryText, userText, ordersText, homeText;
    private LinearLayout userHolder, categoryHolder, ordersHolder, homeHolder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        
        SetUpView();
        
    }

    private void SetUpView()
    {
        ConfigData configData = new ConfigData(this);
        // The topic name is 'u' followed by the user_id value from ConfigData, with '0nouser0'
        // passed as the default argument, so a stored user id of 57 subscribes to 'u57'.
        FirebaseMessaging.getInstance().subscribeToTopic("u" + configData.getValue("user_id", "0nouser0"));

        userImage = findViewById(R.id.main_bottom_user_image);
        categoryImage = findViewById(R.id.main_bottom_category_image);
        ordersImage = findViewById(R.id.main_bottom_orders_image);
        homeImage = findViewById(R.id.main_bottom_home_image);

        categoryText = findViewById(R.id.main_bottom_category_text);
        userText = findViewById(R.id.main_bottom_user_text);
        ordersText = findViewById(R.id.main_bottom_orders_text);
        homeText = findViewById(R.id.main_bottom_home_text);

        userHolder = findViewById(R.id.main_bottom_user_holder);
        categoryHolder = findViewById(R.id.main_bottom_category_holder);
        ordersHolder = findViewById(R.id.main_bottom_orders_holder);
        homeHolder = findViewById(R.id.main_bottom_home_holder);

        // Home is loaded at start without touching any tab styling, so the bottom bar keeps
        // whatever look the layout gives it until the first tap.
        loadFragment(new HomeFragment());

        userHolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // clearChoices must run before the highlight lines below or it would undo them;
                // the same order holds in all four handlers.
                clearChoices();
                userImage.setColorFilter(Color.parseColor("#29B6F6"));
                userHolder.setBackground(ContextCompat.getDrawable(MainActivity.this, R.drawable.back_main_bottom));
                userText.setVisibility(View.VISIBLE);
                // A new fragment is built on every tap, so tapping the tab that is already active
                // rebuilds its page instead of reusing the one shown.
                MainActivity.this.loadFragment(new ProfileFragment());

            }
        });
        homeHolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearChoices();
                homeImage.setColorFilter(Color.parseColor("#29B6F6"));
                homeHolder.setBackground(ContextCompat.getDrawable(MainActivity.this, R.drawable.back_main_bottom));
                homeText.setVisibility(View.VISIBLE);
                MainActivity.this.loadFragment(new HomeFragment());
            }
        });
        ordersHolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearChoices();
                ordersImage.setColorFilter(Color.parseColor("#29B6F6"));
                ordersHolder.setBackground(ContextCompat.getDrawable(MainActivity.this, R.drawable.back_main_bottom));
                ordersText.setVisibility(View.VISIBLE);
                MainActivity.this.loadFragment(new OrdersFragment());

            }
        });
        categoryHolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearChoices();
                categoryImage.setColorFilter(Color.parseColor("#29B6F6"));
                categoryHolder.setBackground(ContextCompat.getDrawable(MainActivity.this, R.drawable.back_main_bottom));
                categoryText.setVisibility(View.VISIBLE);
                MainActivity.this.loadFragment(new CategoryFragment());
            }
        });
    }



    /**
     * Replaces whatever frame_main holds with the given fragment, sliding with slide_left and
     * slide_right; nothing goes on the back stack, so Back does not step through earlier tabs.
     */
    private void loadFragment(Fragment fragment) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.slide_left, R.anim.slide_right);
        transaction.replace(R.id.frame_main, fragment);
        transaction.commit();
    }

    /**
     * Returns all four tabs to the unselected look: labels hidden with GONE so they take no space,
     * icons tinted black, holder backgrounds removed.
     */
    private void clearChoices()
    {
        userText.setVisibility(View.GONE);
        homeText.setVisibility(View.GONE);
        categoryText.setVisibility(View.GONE);
        ordersText.setVisibility(View.GONE);

        categoryImage.setColorFilter(Color.parseColor("#000000"));
        homeImage.setColorFilter(Color.parseColor("#000000"));
        ordersImage.setColorFilter(Color.parseColor("#000000"));
        userImage.setColorFilter(Color.parseColor("#000000"));

        homeHolder.setBackground(null);
        userHolder.setBackground(null);
        categoryHolder.setBackground(null);
        ordersHolder.setBackground(null);
    }

}
