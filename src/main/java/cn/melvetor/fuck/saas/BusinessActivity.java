/*
 * Shows the reports of one business type in a list that the filter box narrows, and starts the
 * screen that writes a new report. The type and address arrive as extras. They are kept in fields
 * so that addBusinessData can pass them on to the writer. BusinessAdapter loads and filters the
 * rows, and FilterTextWatcher feeds it the box's text. When the writer comes back with result 200
 * for request 102, the same adapter reloads so the new report shows.
 */
package cn.melvetor.fuck.saas;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import cn.melvetor.fuck.saas.adapter.BusinessAdapter;
import cn.melvetor.fuck.saas.util.FilterTextWatcher;
import cn.melvetor.fuck.saas.util.IntentBuilder;

/**
 * Lists the reports of one business type and opens the screen that writes a new one.
 */
public class BusinessActivity extends AppCompatActivity {

    private String businessType;
    private String address;
    private BusinessAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_business);
        IntentBuilder intent = IntentBuilder.fromIntent(this);
        businessType = intent.getStringExtra("business");
        address = intent.getStringExtra("address");
        // The list and the filter watcher are both given this one adapter instance, so a filter or
        // a reload shows directly in the list.
        adapter = new BusinessAdapter(this, businessType);
        ((ListView) findViewById(R.id.listBusinessContent)).setAdapter(adapter);
        ((EditText) findViewById(R.id.edtBusinessFilter)).addTextChangedListener(new FilterTextWatcher(adapter));
    }

    /**
     * The request code 102 used here must match the one that onActivityResult checks, or a
     * finished report never triggers a reload.
     */
    public void addBusinessData(View view) {
        IntentBuilder.from(this)
                .addCategory(Intent.CATEGORY_DEFAULT)
                .setAction("cn.sample.fuck.saas.addBusiness")
                .putStringExtra("business", businessType)
                .putStringExtra("address", address)
                .startActivityForResult(102);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other request or result, such as a writer closed without saving, leaves the list as
        // it is.
        if (requestCode == 102 && resultCode == 200) {
            adapter.loadPage(true);
        }
    }
}
