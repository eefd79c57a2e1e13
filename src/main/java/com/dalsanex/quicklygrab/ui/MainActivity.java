/*
 * Holds one instance of each tab fragment and swaps the chosen one into fl_content when its tab is
 * tapped. It also recolours the tab labels so that the chosen label is red. The fragment array and
 * the tab array share indices, so their orders must match.
 */
package com.dalsanex.quicklygrab.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dalsanex.quicklygrab.R;
import com.dalsanex.quicklygrab.ui.fragment.HomeFragment;
import com.dalsanex.quicklygrab.ui.fragment.PersonFragment;
import com.dalsanex.quicklygrab.ui.fragment.RecordFragment;

/**
 * The main screen: three tabs, home, records and me, switched by the tab bar.
 */
public class MainActivity extends BaseActivity {
    private final Fragment[] mFragments = {new HomeFragment(), new RecordFragment(), new PersonFragment()};
    private TextView[] mTabs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // The order must match mFragments: 0 is home, 1 is records and 2 is me.
        mTabs = new TextView[]{findViewById(R.id.tab_home), findViewById(R.id.tab_record), findViewById(R.id.tab_person)};
        for (int i = 0; i < mTabs.length; i++) {
            final int index = i;
            mTabs[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectTab(index);
                }
            });
        }
        // Shows home on launch. commitNow runs the replace at once instead of queuing it.
        selectTab(0);
    }

    private void selectTab(int index) {
        // Each tab builds its view anew when it is shown, so it shows fresh data.
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_content, mFragments[index]).commitNow();
        for (int i = 0; i < mTabs.length; i++) {
            // The chosen tab is red and all the others are grey.
            mTabs[i].setTextColor(i == index ? Color.parseColor("#FC4444") : Color.parseColor("#666666"));
        }
    }
}
