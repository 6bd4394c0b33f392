/*
 * One list layout serves two points screens. The pointRank action gets a RankAdapter, and any
 * other action, or none, gets a RecordAdapter, so the pointRecord action shows the user's own
 * record.
 */
package cn.melvetor.fuck.saas;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ListView;

import cn.melvetor.fuck.saas.adapter.RankAdapter;
import cn.melvetor.fuck.saas.adapter.RecordAdapter;

/**
 * The points rank or my points record, chosen by the intent's action.
 */
public class PointActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_point);
        ListView list = findViewById(R.id.listContentData);
        if ("cn.sample.fuck.saas.pointRank".equals(getIntent().getAction())) {
            list.setAdapter(new RankAdapter(this));
        } else {
            list.setAdapter(new RecordAdapter(this));
        }
    }
}
