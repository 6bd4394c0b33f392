package cn.melvetor.fuck.saas;

import static cn.melvetor.fuck.saas.StubApi.await;
import static cn.melvetor.fuck.saas.StubApi.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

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

/** A list of three 100-row pages, scrolled to its end. */
@RunWith(RobolectricTestRunner.class)
public class PagedAdapterTest {

    @Rule
    public StubApi api;

    public PagedAdapterTest() throws IOException {
        JSONObject data = JSON.parseObject(new String(
                Files.readAllBytes(Paths.get("stubs/saas_data.json")), StandardCharsets.UTF_8));
        JSONArray points = new JSONArray();
        for (int i = 0; i < 250; i++) {
            points.add(new JSONObject().fluentPut("source", "来源" + i).fluentPut("point", 1)
                    .fluentPut("time", String.valueOf(1765000000 + i)));
        }
        data.getJSONArray("students").getJSONObject(0).put("points", points);
        Path file = Files.createTempFile("saas-data", ".json");
        file.toFile().deleteOnExit();
        Files.write(file, data.toJSONString().getBytes(StandardCharsets.UTF_8));
        api = new StubApi(file.toString());
    }

    @Test
    public void scrollingToTheEndLoadsEveryPageOnce() throws Exception {
        StubApi.logIn();
        PointActivity points = Robolectric.buildActivity(PointActivity.class,
                new Intent("cn.sample.fuck.saas.pointRecord")).setup().get();
        ListView list = (ListView) points.findViewById(R.id.listContentData);
        ListAdapter adapter = list.getAdapter();
        await(() -> list.getVisibility() == View.VISIBLE && adapter.getCount() == 100);
        adapter.getView(95, null, list);
        await(() -> adapter.getCount() == 200);
        adapter.getView(199, null, list);
        await(() -> adapter.getCount() == 250);
        adapter.getView(249, null, list);
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        Set<String> sources = new HashSet<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            sources.add(text(adapter.getView(i, null, list), R.id.tvPointSource));
        }
        assertEquals(250, adapter.getCount());
        assertEquals(250, sources.size());
    }
}
