/*
 * Checks paged loading in the points record and report lists against a larger data set. The
 * constructor copies the stub data file and replaces the first student's points and reports with
 * 250 generated entries each. It writes the result to a temporary file and gives that path to the
 * StubApi rule. scrollTo binds a far row while holding the main looper still, then waits until a
 * page load has posted to it. The tests check that scrolling loads each 100-row page once with no
 * duplicates, and that a page failing on a bad token is asked for again and a filter loses no
 * rows.
 */
package cn.melvetor.fuck.saas;

import static cn.melvetor.fuck.saas.StubApi.await;
import static cn.melvetor.fuck.saas.StubApi.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import cn.melvetor.fuck.saas.util.CommonUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashSet;
import java.util.Set;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Lists of three 100-row pages: 250 point records and 250 day reports, the newest 5 not audited. */
@RunWith(RobolectricTestRunner.class)
public class PagedAdapterTest {

    @Rule
    public StubApi api;

    public PagedAdapterTest() throws IOException {
        JSONObject data = JSON.parseObject(new String(
                Files.readAllBytes(Paths.get("stubs/saas_data.json")), StandardCharsets.UTF_8));
        JSONArray points = new JSONArray();
        // Each record has its own source and a time one second apart, so a set of sources exposes
        // any row loaded twice.
        for (int i = 0; i < 250; i++) {
            points.add(new JSONObject().fluentPut("source", "来源" + i).fluentPut("point", 1)
                    .fluentPut("time", String.valueOf(1765000000 + i)));
        }
        // Every report shares the same three-part content.
        JSONObject part = new JSONObject().fluentPut("title", "今日工作内容").fluentPut("content", "整理需求");
        String content = new JSONArray().fluentAdd(part).fluentAdd(part).fluentAdd(part).toJSONString();
        JSONArray reports = new JSONArray();
        for (int i = 0; i < 250; i++) {
            // mark_state is 1 for i below 245 and 0 for 245 to 249, the five newest times. That
            // makes 245 audited reports and 5 unaudited ones.
            reports.add(new JSONObject().fluentPut("business_type", "day").fluentPut("score", "80")
                    .fluentPut("mark_state", i < 245 ? "1" : "0")
                    .fluentPut("create_time", String.valueOf(1765000000 + i)).fluentPut("content", content));
        }
        // Only the first entry in students is changed; the tests log in with StubApi.logIn and
        // expect these lists.
        data.getJSONArray("students").getJSONObject(0).fluentPut("points", points).put("reports", reports);
        // A temporary file, deleted on exit, so the checked-in stub file stays unchanged.
        Path file = Files.createTempFile("saas-data", ".json");
        file.toFile().deleteOnExit();
        Files.write(file, data.toJSONString().getBytes(StandardCharsets.UTF_8));
        // The rule field is set in the constructor, before JUnit applies rules.
        api = new StubApi(file.toString());
    }

    /**
     * Binds the row at a position into a row inflated before, so that only a page load posts to
     * the UI thread, and waits for that post without running it: a page's rows change only there.
     */
    private static void scrollTo(ListAdapter adapter, ListView list, int position) throws InterruptedException {
        // Inflates a row and then drains the main looper, so anything posted by this first bind is
        // done before the real one.
        View row = adapter.getView(0, null, list);
        shadowOf(Looper.getMainLooper()).idle();
        // Binding into the recycled row inflates nothing, so the only post left is a page load
        // when the position is near the end of the loaded rows.
        adapter.getView(position, row, list);
        long end = System.currentTimeMillis() + 10000;
        // Loops while the looper is idle, that is until something is posted, and fails after ten
        // seconds. The posted task is not run, so the count has not changed yet.
        while (shadowOf(Looper.getMainLooper()).isIdle()) {
            assertTrue("no page was asked for", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    @Test
    public void scrollingToTheEndLoadsEveryPageOnce() throws Exception {
        StubApi.logIn();
        PointActivity points = Robolectric.buildActivity(PointActivity.class,
                new Intent("cn.sample.fuck.saas.pointRecord")).setup().get();
        ListView list = points.findViewById(R.id.listContentData);
        ListAdapter adapter = list.getAdapter();
        // The first page gives 100 of the 250 records.
        await(() -> list.getVisibility() == View.VISIBLE && adapter.getCount() == 100);
        scrollTo(adapter, list, 95);
        // Still 100, because the new page's rows are added only when the post runs.
        assertEquals(100, adapter.getCount());
        // await lets the post run, after which the second page is in.
        await(() -> adapter.getCount() == 200);
        // Binding the last loaded row asks for the third page, which holds only 50 rows.
        adapter.getView(199, null, list);
        await(() -> adapter.getCount() == 250);
        // Row 249 is the end, so nothing more is asked for; after a pause and a drain, the count
        // must stay 250.
        adapter.getView(249, null, list);
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        Set<String> sources = new HashSet<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            sources.add(text(adapter.getView(i, null, list), R.id.tvPointSource));
        }
        assertEquals(250, adapter.getCount());
        // 250 distinct sources means no page was loaded twice.
        assertEquals(250, sources.size());
    }

    @Test
    public void aFailedPageIsAskedForAgainAndAFilterLosesNoRows() throws Exception {
        StubApi.logIn();
        BusinessActivity reports = Robolectric.buildActivity(BusinessActivity.class,
                new Intent("cn.sample.fuck.saas.business").putExtra("business", "day")).setup().get();
        ListView list = reports.findViewById(R.id.listBusinessContent);
        ListAdapter adapter = list.getAdapter();
        await(() -> list.getVisibility() == View.VISIBLE && adapter.getCount() == 100);
        String token = CommonUtil.token;
        // A token the server rejects makes the next page request fail, and the loading text shows
        // the failure.
        CommonUtil.token = "expired";
        adapter.getView(95, null, list);
        await(() -> text(reports, R.id.tvContentLoading).equals(reports.getString(R.string.toast_get_data_fail)));
        // With the token back, scrolling to the same row must ask for the failed page again.
        CommonUtil.token = token;
        scrollTo(adapter, list, 95);
        assertEquals(100, adapter.getCount());
        await(() -> adapter.getCount() == 200);

        EditText filter = reports.findViewById(R.id.edtBusinessFilter);
        filter.setText("已审");
        // Of the 200 loaded reports, the 5 newest are unaudited, so 已审 leaves 200 − 5 = 195.
        await(() -> adapter.getCount() == 195);
        // Scrolling to the last filtered row loads the third page while the filter is on.
        scrollTo(adapter, list, 194);
        shadowOf(Looper.getMainLooper()).idle();
        filter.setText("");
        // Clearing the filter shows all 250 rows, including the 50 from the page loaded while
        // filtering.
        await(() -> adapter.getCount() == 250);
    }
}
