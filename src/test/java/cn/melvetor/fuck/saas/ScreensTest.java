/*
 * Tests each screen by starting it from the one before, under Robolectric and the StubApi rule.
 * The school test follows the request for result from LoginActivity to SelectSchoolActivity and
 * the result back. The main screen test clicks all five buttons and checks each started intent.
 * The points test reads the first row of the rank and record lists. The last test points the API
 * at a closed port and checks that every list screen shows the data failure text.
 */
package cn.melvetor.fuck.saas;

import static cn.melvetor.fuck.saas.StubApi.await;
import static cn.melvetor.fuck.saas.StubApi.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import cn.melvetor.fuck.saas.util.CommonUtil;

import java.util.Date;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/** Choosing a school, the main screen and the two points lists, each from the screen before it. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    @Rule
    public StubApi api = new StubApi();

    @Test
    public void choosesASchoolFromTheSearchedList() throws Exception {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        login.findViewById(R.id.btnSelectSchool).performClick();
        ShadowActivity.IntentForResult request = shadowOf(login).getNextStartedActivityForResult();
        assertEquals("cn.sample.fuck.saas.selectSchool", request.intent.getAction());
        // The school picker is started for result, with the selectSchool action and request code
        // 101.
        assertEquals(101, request.requestCode);

        SelectSchoolActivity select = Robolectric.buildActivity(SelectSchoolActivity.class, new Intent(request.intent)).setup().get();
        ListView list = select.findViewById(R.id.listSchoolList);
        // Three schools load before any filtering.
        await(() -> list.getVisibility() == View.VISIBLE && list.getAdapter().getCount() == 3);
        ((EditText) select.findViewById(R.id.edtSchoolSearch)).setText("上海");
        // Typing 上海 leaves one school.
        await(() -> list.getAdapter().getCount() == 1);
        // Clicking the row itself picks the school: it sets CommonUtil.schoolId, sets result 200
        // and finishes the picker.
        list.getAdapter().getView(0, null, list).performClick();
        assertEquals(3, CommonUtil.schoolId);
        assertEquals(200, shadowOf(select).getResultCode());
        assertEquals(true, select.isFinishing());

        // The result is delivered by hand, after which the login screen shows the picked school's
        // name on its button.
        shadowOf(login).receiveResult(request.intent, 200, null);
        assertEquals("上海电子信息职业技术学院", text(login, R.id.btnSelectSchool));
    }

    @Test
    public void mainScreenShowsTheNameAndOpensEachScreen() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, StubApi.logIn()).setup().get();
        assertEquals("张三", text(main, R.id.tvAccountName));
        int[] buttons = {R.id.btnDayBusiness, R.id.btnWeekBusiness, R.id.btnMonthBusiness,
                R.id.btnPointRank, R.id.btnPointRecord};
        // null for the two points buttons, which start their screens with no business or address
        // extra.
        String[] business = {"day", "week", "month", null, null};
        String[] actions = {"business", "business", "business", "pointRank", "pointRecord"};
        for (int i = 0; i < buttons.length; i++) {
            main.findViewById(buttons[i]).performClick();
            Intent started = shadowOf(main).getNextStartedActivity();
            assertEquals("cn.sample.fuck.saas." + actions[i], started.getAction());
            assertEquals(business[i], started.getStringExtra("business"));
            // Report screens get the account's address, and points screens get none.
            assertEquals(business[i] == null ? null : "北京市海淀区", started.getStringExtra("address"));
        }
    }

    /**
     * Builds a points screen for the given action and waits for its two rows.
     */
    private static View firstRow(Intent intent) throws Exception {
        PointActivity points = Robolectric.buildActivity(PointActivity.class, intent).setup().get();
        ListView list = points.findViewById(R.id.listContentData);
        await(() -> list.getVisibility() == View.VISIBLE && list.getAdapter().getCount() == 2);
        return list.getAdapter().getView(0, null, list);
    }

    @Test
    public void pointsRankAndMyRecordShowTheirRows() throws Exception {
        StubApi.logIn();
        View rank = firstRow(new Intent("cn.sample.fuck.saas.pointRank"));
        // The rank row shows its index, the user text joined with --, the class and the point
        // total.
        assertEquals("1", text(rank, R.id.tvRankIndex));
        assertEquals("李四--女", text(rank, R.id.tvUserInfo));
        assertEquals("软件2301", text(rank, R.id.tvClassName));
        assertEquals("25", text(rank, R.id.tvPointCount));

        View record = firstRow(new Intent("cn.sample.fuck.saas.pointRecord"));
        assertEquals("  来源：提交日报", text(record, R.id.tvPointSource));
        assertEquals("+10", text(record, R.id.tvPointDetail));
        // The expected time goes through the same DATE_FORMAT the row uses, so it holds in any
        // time zone.
        assertEquals("  时间：" + CommonUtil.DATE_FORMAT.format(new Date(1765086400000L)),
                text(record, R.id.tvRecordTime));
    }

    @Test
    public void eachListSaysWhenItsDataCannotBeHad() throws Exception {
        StubApi.pickSchool();
        // A closed local port makes every load fail, and each screen must then replace its loading
        // text with the failure text.
        System.setProperty("saas.api", "http://127.0.0.1:1/");
        Intent business = new Intent("cn.sample.fuck.saas.business").putExtra("business", "day");
        // The school picker needs no intent; the others get the action or business type their
        // adapters read.
        ActivityController<?>[] screens = {Robolectric.buildActivity(SelectSchoolActivity.class),
                Robolectric.buildActivity(BusinessActivity.class, business),
                Robolectric.buildActivity(PointActivity.class, new Intent("cn.sample.fuck.saas.pointRank")),
                Robolectric.buildActivity(PointActivity.class, new Intent("cn.sample.fuck.saas.pointRecord"))};
        for (ActivityController<?> screen : screens) {
            Activity activity = screen.setup().get();
            await(() -> text(activity, R.id.tvContentLoading).equals(activity.getString(R.string.toast_get_data_fail)));
        }
    }
}
