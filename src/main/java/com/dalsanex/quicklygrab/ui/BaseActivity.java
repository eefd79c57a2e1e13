package com.dalsanex.quicklygrab.ui;

import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.dalsanex.quicklygrab.R;

/**
 * Base of the app's screens.
 */
public class BaseActivity extends AppCompatActivity {

    /** Sets up the layout's toolbar with the title and a back arrow that closes the screen. */
    protected void initToolbar(String title) {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(title);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.mipmap.ic_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
