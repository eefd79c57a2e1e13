/*
 * Drives Robolectric-built screens to check two things. First, each help row on the person tab
 * opens the expected screen with the expected toolbar title, and that screen's toolbar button
 * finishes it. Second, it checks how each screen's banner container and the margin beside it look
 * by default and after the "is_eraise_ad" preference is written. open() clicks a row and rebuilds
 * the started activity from its intent, back() presses the toolbar's image buttons, and
 * visibility() insists every container stays empty.
 */
package com.dalsanex.quicklygrab.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.Toolbar;

import com.dalsanex.quicklygrab.R;
import com.dalsanex.quicklygrab.utils.SharedPreferencesUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HelpAndBannerTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * getNextStartedActivity pops the intent from the shadow's queue, so each call sees only the
     * start caused by this click. The screen is built from that same intent so any extras it
     * carries reach the new activity.
     */
    private static <T extends Activity> T open(Activity from, int row, Class<T> expected, String title) {
        from.findViewById(row).performClick();
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        T screen = Robolectric.buildActivity(expected, intent).setup().get();
        Toolbar toolbar = screen.findViewById(R.id.toolbar);
        assertEquals(title, toolbar.getTitle().toString());
        return screen;
    }

    private static void back(Activity screen) {
        Toolbar toolbar = screen.findViewById(R.id.toolbar);
        // Every ImageButton child of the toolbar is clicked; the navigation button is expected to
        // be one of them. If the toolbar has none, nothing is clicked and the isFinishing
        // assertion fails.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        assertTrue(screen.isFinishing());
    }

    @Test
    public void helpScreensOpenFromTheMePage() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The help rows are clicked only after the person tab is selected, matching how a user
        // reaches them.
        main.findViewById(R.id.tab_person).performClick();
        QuestionActivity question = open(main, R.id.rl_question, QuestionActivity.class, "常见问题");
        back(open(question, R.id.rl_open_service_no_notice, ServiceOpenButRemindOpenActivity.class, "软件失灵解决"));
        back(open(question, R.id.rl_open_service, PhoneBrandOpenActivity.class, "不同品牌开启无障碍"));
        back(open(question, R.id.rl_service_stop, ServiceNotWorkActivity.class, "通知服务停止问题"));
        // The question screen is closed last: the three help screens above were built as separate
        // activities, so it stays open until its own button is pressed.
        back(question);
        back(open(main, R.id.rl_teach, TeachGrabActivity.class, "开启教程"));
    }

    /**
     * The container must have no children before its visibility is read, so a banner actually
     * added to a visible container still fails the test.
     */
    private static int visibility(Activity screen, int id) {
        ViewGroup banner = screen.findViewById(id);
        assertEquals(0, banner.getChildCount());
        return banner.getVisibility();
    }

    /**
     * The cast requires the view's parent to be a RelativeLayout; any other parent makes this
     * throw ClassCastException.
     */
    private static int margin(Activity screen, int id) {
        return ((RelativeLayout.LayoutParams) screen.findViewById(id).getLayoutParams()).bottomMargin;
    }

    private <T extends Activity> T screen(Class<T> type) {
        return Robolectric.buildActivity(type).setup().get();
    }

    @Test
    public void bannersFollowEachScreensFailurePathOrAreNotRequested() {
        MainActivity main = screen(MainActivity.class);
        // With the preference unset, every banner container checked here is GONE and empty on
        // every tab and screen. The scroll views of the teach and not-working screens keep a zero
        // bottom margin.
        assertEquals(View.GONE, visibility(main, R.id.bannerParent));
        main.findViewById(R.id.tab_record).performClick();
        assertEquals(View.GONE, visibility(main, R.id.bannerParent));
        main.findViewById(R.id.tab_person).performClick();
        assertEquals(View.GONE, visibility(main, R.id.bannerParent));
        assertEquals(View.GONE, visibility(screen(QuestionActivity.class), R.id.ad_container));
        assertEquals(View.GONE, visibility(screen(PhoneBrandOpenActivity.class), R.id.ad_container));
        assertEquals(View.GONE, visibility(screen(RecordHongBaoActivity.class), R.id.bannerParent));
        TeachGrabActivity teach = screen(TeachGrabActivity.class);
        assertEquals(View.GONE, visibility(teach, R.id.bannerParent));
        assertEquals(0, margin(teach, R.id.sv));
        ServiceNotWorkActivity notWork = screen(ServiceNotWorkActivity.class);
        assertEquals(View.GONE, visibility(notWork, R.id.bannerParent));
        assertEquals(0, margin(notWork, R.id.sv));
        assertEquals(View.GONE, visibility(screen(ServiceOpenButRemindOpenActivity.class), R.id.bannerParent));

        // Ads removed: no request, so no failure path runs; the screens that say so drop the margin.
        SharedPreferencesUtils.setParam(app, "is_eraise_ad", true);
        // Once the preference is true, the question and teach containers turn VISIBLE while still
        // empty, and the teach scroll view gets a positive bottom margin. The other screens
        // checked keep a zero margin, and the main banner stays GONE.
        assertEquals(View.VISIBLE, visibility(screen(QuestionActivity.class), R.id.ad_container));
        // Every check after the preference write uses a newly built screen; instances created
        // earlier are not looked at again.
        teach = screen(TeachGrabActivity.class);
        assertEquals(View.VISIBLE, visibility(teach, R.id.bannerParent));
        assertTrue(margin(teach, R.id.sv) > 0);
        assertEquals(0, margin(screen(ServiceOpenButRemindOpenActivity.class), R.id.sv));
        assertEquals(0, margin(screen(RecordHongBaoActivity.class), R.id.lv_list));
        main = screen(MainActivity.class);
        assertEquals(View.GONE, visibility(main, R.id.bannerParent));
    }
}
