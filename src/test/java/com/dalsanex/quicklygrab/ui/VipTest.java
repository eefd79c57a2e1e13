/*
 * Covers the paid VIP flow, a round trip of a Rank object through the LeanCloud store, and
 * restoring VIP from a stored order. Each test writes a fresh random UUID as ANDROID_ID so its
 * orders can be found by udid through orders(). orders() queries UserOrder via TestSupport.rest
 * with a URL-encoded where clause. tearDown resets PayClient's answer to unpaid so the next test
 * starts unpaid.
 */
package com.dalsanex.quicklygrab.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.provider.Settings;
import android.widget.Button;
import android.widget.TextView;

import com.dalsanex.quicklygrab.Constants;
import com.dalsanex.quicklygrab.R;
import com.dalsanex.quicklygrab.TestSupport;
import com.dalsanex.quicklygrab.model.Rank;
import com.dalsanex.quicklygrab.utils.SharedPreferencesUtils;
import com.payment.PayClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import cn.leancloud.LCException;
import cn.leancloud.LCQuery;
import cn.leancloud.callback.FindCallback;
import cn.leancloud.callback.SaveCallback;
import cn.leancloud.convertor.ObserverBuilder;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class VipTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * A new UUID per test instance keeps orders stored by other tests or runs from matching this
     * device's where clause.
     */
    private final String udid = UUID.randomUUID().toString();

    @Before
    public void setUp() {
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, udid);
    }

    @After
    public void tearDown() {
        PayClient.setAnswerPaid(false);
    }

    /**
     * The extra condition is pasted inside the JSON object, so it must start with a comma. For
     * example, ",\"payResult\":0" gives {"udid":"…","payResult":0}.
     */
    private String orders(String where) throws Exception {
        return TestSupport.rest("GET", "/1.1/classes/UserOrder?where="
                + URLEncoder.encode("{\"udid\":\"" + udid + "\"" + where + "}", "UTF-8"), null);
    }

    private static void waitForToast(String text) throws Exception {
        TestSupport.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void payingUnlocksVipOnlyWhenPaid() throws Exception {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        main.get().findViewById(R.id.tab_person).performClick();
        Button openVip = main.get().findViewById(R.id.btn_open_vip);
        assertEquals("立即解锁", openVip.getText().toString());
        openVip.performClick();
        Intent intent = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(PayActivity.class.getName(), intent.getComponent().getClassName());

        PayActivity pay = Robolectric.buildActivity(PayActivity.class, intent).setup().get();
        assertTrue(((TextView) pay.findViewById(R.id.tv_price)).getText().toString().contains(String.valueOf(Constants.vipPrice)));
        pay.findViewById(R.id.btn_pay).performClick();
        // With the unpaid answer, the toast reads 支付未完成, is_vip stays false and the screen stays
        // open. An order with payResult 0 is still stored for this udid.
        waitForToast("支付未完成");
        assertFalse(SharedPreferencesUtils.getParam(app, "is_vip", false));
        assertFalse(pay.isFinishing());
        assertTrue(orders(",\"payResult\":0").contains("orderNumber"));

        // After PayClient answers paid, the same button finishes the screen and sets is_vip,
        // is_vertify and is_eraise_ad. The order is then found with payResult 1.
        PayClient.setAnswerPaid(true);
        pay.findViewById(R.id.btn_pay).performClick();
        TestSupport.waitFor(pay::isFinishing);
        for (String key : new String[]{"is_vip", "is_vertify", "is_eraise_ad"}) {
            assertTrue(SharedPreferencesUtils.getParam(app, key, false));
        }
        assertTrue(orders(",\"payResult\":1").contains("orderNumber"));
        // After pause and resume, the same button instance found earlier reads 已解锁 instead of
        // 立即解锁.
        main.pause().resume();
        assertEquals("已解锁", openVip.getText().toString());
    }

    @Test
    public void rankKeepsItsFieldsOnTheCloudStore() throws Exception {
        Rank rank = new Rank();
        rank.setArea("广东");
        rank.setMoneyCount(8.8);
        rank.setPacketCount(3);
        rank.setPosition("1");
        List<Rank> found = new ArrayList<>();
        // The query is started inside the save callback, so it runs only after the save has
        // completed.
        rank.saveInBackground().subscribe(ObserverBuilder.buildSingleObserver(new SaveCallback() {
            @Override
            public void done(LCException e) {
                new LCQuery<Rank>("Rank").whereEqualTo("area", "广东").findInBackground()
                        .subscribe(ObserverBuilder.buildCollectionObserver(new FindCallback<Rank>() {
                            @Override
                            public void done(List<Rank> ranks, LCException e) {
                                found.addAll(ranks);
                            }
                        }));
            }
        }));
        // found is filled from the query callback, so the test polls until at least one match has
        // been added before reading it.
        TestSupport.waitFor(() -> !found.isEmpty());
        // A delta of 0 demands that the stored 8.8 come back as exactly the same double.
        assertEquals(8.8, found.get(0).getMoneyCount(), 0);
        assertEquals(3, (int) found.get(0).getPacketCount());
        assertEquals("1", found.get(0).getPosition());
    }

    @Test
    public void findVipRestoresThisDevicesPaidOrder() throws Exception {
        FindVipActivity find = Robolectric.buildActivity(FindVipActivity.class).setup().get();
        find.findViewById(R.id.btn_find_vip).performClick();
        waitForToast("没有找到VIP记录");
        assertFalse(SharedPreferencesUtils.getParam(app, "is_vip", false));

        // The first click ran with no order for this udid and gave 没有找到VIP记录. The order posted
        // here with payResult 1 is what the second click finds, setting the same three flags that
        // paying does.
        TestSupport.rest("POST", "/1.1/classes/UserOrder", "{\"udid\":\"" + udid + "\",\"payResult\":1}");
        find.findViewById(R.id.btn_find_vip).performClick();
        waitForToast("已找回VIP");
        for (String key : new String[]{"is_vip", "is_vertify", "is_eraise_ad"}) {
            assertTrue(SharedPreferencesUtils.getParam(app, key, false));
        }
    }
}
