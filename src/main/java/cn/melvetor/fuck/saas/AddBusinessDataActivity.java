/*
 * Lets the user fill in and submit one business report. On create it reads the business type and
 * address from the launching intent and fills both date fields with today's date. It then fetches
 * up to three field titles from Reports/Setting on a background thread and posts them to the title
 * views on the UI thread. Submitting needs all three titles to be loaded; it builds a JSON array
 * of title and content pairs and posts it with the dates and address to Reports/StudentOperator.
 * Both requests use the shared token and schoolId from CommonUtil.
 */
package cn.melvetor.fuck.saas;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.melvetor.fuck.saas.util.ApiClient;
import cn.melvetor.fuck.saas.util.FileLogger;
import cn.melvetor.fuck.saas.util.IntentBuilder;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Date;

import static cn.melvetor.fuck.saas.util.CommonUtil.DATE_FORMAT;
import static cn.melvetor.fuck.saas.util.CommonUtil.isEmpty;
import static cn.melvetor.fuck.saas.util.CommonUtil.schoolId;
import static cn.melvetor.fuck.saas.util.CommonUtil.showToast;
import static cn.melvetor.fuck.saas.util.CommonUtil.showToastRes;
import static cn.melvetor.fuck.saas.util.CommonUtil.token;

public class AddBusinessDataActivity extends AppCompatActivity {

    private Activity activity;
    private String businessType;
    private String address;
    private TextView titleOneView, titleTwoView, titleThreeView;
    private EditText contentOneEdit, contentTwoEdit, contentThreeEdit;
    private EditText startDateEdit, endDateEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_business);
        // Both extras can be null if the launcher did not set them, and String.format would then
        // put the text "null" into the requests.
        Intent intent = IntentBuilder.fromIntent(this)
                .build();
        businessType = intent.getStringExtra("business");
        address = intent.getStringExtra("address");

        activity = this;
        initViews();
        // Titles are fetched only after initViews, so the title views exist when the UI-thread
        // callback writes to them.
        loadBusinessTitles();
    }

    private void initViews() {
        titleOneView = findViewById(R.id.tvBusinessOne);
        titleTwoView = findViewById(R.id.tvBusinessTwo);
        titleThreeView = findViewById(R.id.tvBusinessThree);
        startDateEdit = findViewById(R.id.edtStartDate);
        endDateEdit = findViewById(R.id.edtEndDate);
        contentOneEdit = findViewById(R.id.edtBusinessOne);
        contentTwoEdit = findViewById(R.id.edtBusinessTwo);
        contentThreeEdit = findViewById(R.id.edtBusinessThree);

        // Only the first ten characters of the formatted current time are kept, so start and end
        // both default to the same day.
        String currDateStr = DATE_FORMAT.format(new Date(System.currentTimeMillis()));
        startDateEdit.setText(currDateStr.substring(0, 10));
        endDateEdit.setText(currDateStr.substring(0, 10));
    }

    private void loadBusinessTitles() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Runs off the UI thread because ApiClient.request does network I/O; schoolId
                    // is formatted with %d, so it must stay an integer type.
                    String url = String.format("Reports/Setting?token=%s&school_id=%d&business_type=%s",
                            token, schoolId, businessType);
                    JSONObject result = JSON.parseObject(ApiClient.request(url));
                    // Only code 20000 counts as success; other codes are ignored without feedback,
                    // and exceptions such as a failed request, unparsable reply or missing data
                    // array are only logged.
                    if (result.getIntValue("code") == 20000) {
                        final JSONArray titles = result.getJSONArray("data");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Index 0 and 1 go to the first two views and every later index to
                                // the third, so with four titles the third view ends up showing
                                // the fourth; with fewer than three, the unused views keep their
                                // current text.
                                int titleCount = titles.size();
                                for (int i = 0; i < titleCount; i++) {
                                    JSONObject title = titles.getJSONObject(i);
                                    TextView view = (i == 0) ? titleOneView
                                            : (i == 1) ? titleTwoView : titleThreeView;
                                    view.setText(title.getString("title"));
                                }
                            }
                        });
                    }
                } catch (Exception e) {
                    FileLogger.log(e.toString());
                }
            }
        }).start();
    }

    /**
     * Returns silently while any title view is still empty, which also blocks submission until the
     * title fetch has filled all three.
     */
    public void submitBusinessData(View view) {
        if (isEmpty(titleOneView.getText().toString().trim())) {
            return;
        }
        if (isEmpty(titleTwoView.getText().toString().trim())) {
            return;
        }
        if (isEmpty(titleThreeView.getText().toString().trim())) {
            return;
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONArray array = new JSONArray();
                    // One entry per field in screen order, with sort running "1" to "3"; require
                    // and word_count are always sent as "0". The edit texts are read from this
                    // worker thread.
                    for (int i = 0; i < 3; i++) {
                        TextView titleView = (i == 0) ? titleOneView
                                : ((i == 1) ? titleTwoView : titleThreeView);
                        EditText editText = (i == 0) ? contentOneEdit
                                : ((i == 1) ? contentTwoEdit : contentThreeEdit);
                        JSONObject object = new JSONObject();
                        object.put("title", titleView.getText().toString().trim());
                        object.put("content", editText.getText().toString().trim());
                        object.put("require", "0");
                        object.put("word_count", "0");
                        object.put("sort", String.valueOf(i + 1));
                        array.add(object);
                    }

                    String url = String.format("Reports/StudentOperator?token=%s&school_id=%d",
                            token, schoolId);
                    // Sent as name=value pairs; content carries the whole array as a JSON string
                    // and attachment is sent with no value.
                    String[] args = new String[]{
                            String.format("business_type=%s", businessType),
                            String.format("address=%s", address),
                            String.format("start_date=%s", startDateEdit.getText().toString().trim()),
                            String.format("end_date=%s", endDateEdit.getText().toString().trim()),
                            String.format("content=%s", array.toJSONString()),
                            "attachment="
                    };
                    JSONObject result = JSON.parseObject(ApiClient.request(url, args));
                    if (result.getIntValue("code") == 20000) {
                        // Result code 200 tells the launching activity that the report was saved;
                        // the activity is finished even though this runs on the worker thread.
                        activity.setResult(200);
                        activity.finish();
                    }
                    // The server's message is shown for success and failure codes alike; only an
                    // exception leads to the generic failure toast instead.
                    showToast(activity, result.getString("message"));
                } catch (Exception e) {
                    FileLogger.log(e.toString());
                    showToastRes(activity, R.string.toast_get_data_fail);
                }
            }
        }).start();
    }
}
