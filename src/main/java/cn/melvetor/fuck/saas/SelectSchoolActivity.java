/*
 * Loading, filtering and the choice itself all live in SchoolAdapter. This activity only binds one
 * adapter instance to both the list and the search box, so typed text narrows the rows shown.
 */
package cn.melvetor.fuck.saas;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.EditText;
import android.widget.ListView;

import cn.melvetor.fuck.saas.adapter.SchoolAdapter;
import cn.melvetor.fuck.saas.util.FilterTextWatcher;

/**
 * Lists the schools; a tap on one picks it and returns result 200 (see SchoolAdapter).
 */
public class SelectSchoolActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_school);
        SchoolAdapter adapter = new SchoolAdapter(this);
        ((ListView) findViewById(R.id.listSchoolList)).setAdapter(adapter);
        ((EditText) findViewById(R.id.edtSchoolSearch)).addTextChangedListener(new FilterTextWatcher(adapter));
    }
}
