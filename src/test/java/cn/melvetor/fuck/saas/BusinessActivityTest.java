/*
 * Drives the report screens under Robolectric the way a user reaches them. A logged-in
 * MainActivity is set up from StubApi.logIn(), a button is clicked, and the intent that click
 * started builds BusinessActivity. Lists load off the main thread, so every check waits with await
 * for the counts or texts it expects. The tests cover the row order and text, filtering by status
 * or by time, the request for result to the writer, the writer's result 200 reloading the list,
 * and an empty field being refused.
 */
package cn.melvetor.fuck.saas;

import static cn.melvetor.fuck.saas.StubApi.await;
import static cn.melvetor.fuck.saas.StubApi.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import cn.melvetor.fuck.saas.util.CommonUtil;

import java.util.Date;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** The reports of one type and writing a report, from the main screen on. */
@RunWith(RobolectricTestRunner.class)
public class BusinessActivityTest {

    @Rule
    public StubApi api = new StubApi();

    /**
     * The day list is expected to hold two reports and the month list none, which is why only
     * these two types are used.
     */
    private static BusinessActivity openReports(String business) throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, StubApi.logIn()).setup().get();
        // Any value other than day clicks the month button.
        main.findViewById(business.equals("day") ? R.id.btnDayBusiness : R.id.btnMonthBusiness).performClick();
        // Built from the intent the main screen really started, so the type and address extras are
        // the ones MainActivity put in.
        return Robolectric.buildActivity(BusinessActivity.class, shadowOf(main).getNextStartedActivity())
                .setup().get();
    }

    private static ListView loadedList(BusinessActivity reports, int rows) throws Exception {
        ListView list = reports.findViewById(R.id.listBusinessContent);
        // The condition covers both visibility and row count, because the list is shown and filled
        // only after the load finishes.
        await(() -> list.getVisibility() == View.VISIBLE && list.getAdapter().getCount() == rows);
        return list;
    }

    @Test
    public void listsTheReportsNewestFirstAndFiltersByStatusOrTime() throws Exception {
        ListView list = loadedList(openReports("day"), 2);
        View newest = list.getAdapter().getView(0, null, list);
        assertEquals("今日工作内容\n--编写接口", text(newest, R.id.tvContentOne));
        assertEquals("遇到的问题\n--环境配置", text(newest, R.id.tvContentThree));
        // The older report's submit time, formatted with the same CommonUtil.DATE_FORMAT the row
        // uses, so the expected text holds in any time zone.
        String oldTime = CommonUtil.DATE_FORMAT.format(new Date(1765000000000L));
        assertEquals("状态：已审  得分：90分  提交时间：" + oldTime,
                text(list.getAdapter().getView(1, null, list), R.id.tvContentFour));

        // The filter box is reached through the list's parent, so it must sit in the same view
        // group as the list.
        EditText filter = (EditText) ((View) list.getParent()).findViewById(R.id.edtBusinessFilter);
        // A status word leaves only the one unaudited report, whose score text reads 未评.
        filter.setText("未审");
        await(() -> list.getAdapter().getCount() == 1);
        assertTrue(text(list.getAdapter().getView(0, null, list), R.id.tvContentFour).contains("未评"));
        // A prefix of the older report's time string matches only that report, which shows the
        // filter also searches the time text.
        filter.setText(oldTime.substring(0, 10));
        await(() -> list.getAdapter().getCount() == 1);
        assertTrue(text(list.getAdapter().getView(0, null, list), R.id.tvContentFour).contains("已审"));
        // Clearing the box brings both rows back.
        filter.setText("");
        await(() -> list.getAdapter().getCount() == 2);
    }

    /** Clicks the add button, the first view of the reports screen. */
    private static void clickAdd(BusinessActivity reports) {
        ((ViewGroup) reports.findViewById(R.id.tvContentLoading).getParent()).getChildAt(0).performClick();
    }

    /**
     * A copy of the requested intent, so the writer gets the same action and extras.
     */
    private static AddBusinessDataActivity openWriter(ShadowActivity.IntentForResult request)
            throws Exception {
        AddBusinessDataActivity writer = Robolectric.buildActivity(AddBusinessDataActivity.class, new Intent(request.intent))
                .setup().get();
        // Waits until the third title label has text, taken as the sign that the form has loaded.
        await(() -> !text(writer, R.id.tvBusinessThree).isEmpty());
        return writer;
    }

    /**
     * Fills the three fields, then clicks the last child of the last field's parent, which these
     * tests treat as the submit button.
     */
    private static void submit(AddBusinessDataActivity writer, String first, String second, String third) {
        ((EditText) writer.findViewById(R.id.edtBusinessOne)).setText(first);
        ((EditText) writer.findViewById(R.id.edtBusinessTwo)).setText(second);
        EditText last = writer.findViewById(R.id.edtBusinessThree);
        last.setText(third);
        ViewGroup form = (ViewGroup) last.getParent();
        // The submit runs asynchronously, so callers wait for its outcome.
        form.getChildAt(form.getChildCount() - 1).performClick();
    }

    @Test
    public void writesAReportAndTheListShowsIt() throws Exception {
        BusinessActivity reports = openReports("day");
        ListView list = loadedList(reports, 2);
        clickAdd(reports);
        // The request must carry the addBusiness action, code 102, and the day type and address
        // passed down from the main screen.
        ShadowActivity.IntentForResult request = shadowOf(reports).getNextStartedActivityForResult();
        assertEquals("cn.sample.fuck.saas.addBusiness", request.intent.getAction());
        assertEquals(102, request.requestCode);
        assertEquals("day", request.intent.getStringExtra("business"));
        assertEquals("北京市海淀区", request.intent.getStringExtra("address"));

        AddBusinessDataActivity writer = openWriter(request);
        assertEquals("今日工作内容", text(writer, R.id.tvBusinessOne));
        submit(writer, "写测试", "会用模拟器", "无");
        // A good submit sets result 200 and finishes the writer.
        await(() -> shadowOf(writer).getResultCode() == 200 && writer.isFinishing());

        // Robolectric does not pass the writer's result back by itself, so result 200 is delivered
        // by hand for the same request, which makes the reports screen reload.
        shadowOf(reports).receiveResult(request.intent, 200, null);
        // The reload shows the new report first, unaudited and unscored, for three rows in all.
        await(() -> list.getAdapter().getCount() == 3);
        View newest = list.getAdapter().getView(0, null, list);
        assertEquals("今日工作内容\n--写测试", text(newest, R.id.tvContentOne));
        assertTrue(text(newest, R.id.tvContentFour).startsWith("状态：未审  得分：未评分"));
    }

    @Test
    public void refusesAnEmptyReportAndSaysWhenThereIsNone() throws Exception {
        BusinessActivity reports = openReports("month");
        // With no reports, the loading text turns into the finished string and the list stays
        // gone.
        await(() -> text(reports, R.id.tvContentLoading).equals(reports.getString(R.string.text_content_loading_finish)));
        assertEquals(View.GONE, reports.findViewById(R.id.listBusinessContent).getVisibility());

        clickAdd(reports);
        AddBusinessDataActivity writer = openWriter(shadowOf(reports).getNextStartedActivityForResult());
        // The second field is empty, which must stop the submit.
        submit(writer, "本月完成登录模块", "", "继续");
        // Instead of returning, the writer shows the empty-content toast and stays open.
        await(() -> "报告内容不能为空".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(writer.isFinishing());
    }
}
