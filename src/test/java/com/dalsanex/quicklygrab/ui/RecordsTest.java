/*
 * Checks that red-packet records saved through DbHelper are listed newest first, both on
 * MainActivity's record tab and on RecordHongBaoActivity. It also checks the empty view that each
 * shows when no records exist. save() stores a record with only its who and createTime set, and
 * row() inflates one adapter row to read its tv_who text.
 */
package com.dalsanex.quicklygrab.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dalsanex.quicklygrab.R;
import com.dalsanex.quicklygrab.database.DbHelper;
import com.dalsanex.quicklygrab.model.RedPacketMoney;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class RecordsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private void save(String who, long time) throws Exception {
        RedPacketMoney record = new RedPacketMoney();
        record.setWho(who);
        record.setCreateTime(new Date(time));
        DbHelper.create(app).saveOrUpdate(record);
    }

    /**
     * Passing a null convertView makes the adapter build a fresh row for each call, so rows can be
     * read without the list being laid out.
     */
    private static String row(ListView list, int position) {
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(R.id.tv_who)).getText().toString();
    }

    @Test
    public void tabAndScreenListRecordsNewestFirst() throws Exception {
        ActivityController<MainActivity> mainController = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = mainController.get();
        main.findViewById(R.id.tab_record).performClick();
        // Before anything is saved, the tab shows rl_empty. The screen's list has an empty view
        // with the no-records text, and that view shares the list's parent.
        assertEquals(View.VISIBLE, main.findViewById(R.id.rl_empty).getVisibility());
        RecordHongBaoActivity screen = Robolectric.buildActivity(RecordHongBaoActivity.class).setup().get();
        ListView screenList = screen.findViewById(R.id.lv_list);
        assertEquals("暂时没有红包记录", ((TextView) screenList.getEmptyView()).getText().toString());
        assertEquals(screenList.getParent(), screenList.getEmptyView().getParent());

        // Saved out of order at 2000, 3000 and 1000 ms, so the expected order 微信红包 (3000), QQ红包
        // (2000), 钉钉红包 (1000) can only come from sorting by createTime descending, not from
        // insertion order.
        save("QQ红包", 2000);
        save("微信红包", 3000);
        save("钉钉红包", 1000);
        // Leaving the record tab and selecting it again is what the tab list is read after.
        main.findViewById(R.id.tab_home).performClick();
        main.findViewById(R.id.tab_record).performClick();
        ListView tabList = main.findViewById(R.id.lv_list);
        assertEquals(View.GONE, main.findViewById(R.id.rl_empty).getVisibility());
        // A new RecordHongBaoActivity is built because the first one was created while the table
        // was still empty.
        screenList = Robolectric.buildActivity(RecordHongBaoActivity.class).setup().get().findViewById(R.id.lv_list);
        for (ListView list : new ListView[]{tabList, screenList}) {
            assertEquals(3, list.getAdapter().getCount());
            assertEquals("微信红包", row(list, 0));
            assertEquals("QQ红包", row(list, 1));
            assertEquals("钉钉红包", row(list, 2));
        }

        // All records gone: coming back to the tab empties the list itself, not only its data.
        app.openOrCreateDatabase("quicklygrab.db", 0, null).delete("RedPacketMoney", null, null);
        // The rows are deleted straight from the table, bypassing DbHelper. tabList is the same
        // ListView found earlier, so its count of 0 after pause and resume shows that the view
        // itself was refreshed.
        mainController.pause().resume();
        assertEquals(0, tabList.getCount());
        assertEquals(View.VISIBLE, main.findViewById(R.id.rl_empty).getVisibility());
    }
}
