/*
 * Main screen after login. It parses the account JSON passed in the accountInfoJson extra, shows
 * its name and keeps its address. All five buttons go through onClick. The day, week and month
 * buttons start the business screen with that type and the address. The rank and record buttons
 * start their points screens with no extras. intentFor builds the shared implicit intent for an
 * action, and the callers add extras and start it.
 */
package cn.melvetor.fuck.saas;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import cn.melvetor.fuck.saas.util.IntentBuilder;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

/**
 * Shows the logged-in account and opens the reports and points screens.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener {

    private String address;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // The extra must be present and be a JSON object with name and address, since both are
        // read straight away.
        JSONObject accountInfo = JSON.parseObject(
                IntentBuilder.fromIntent(this).getStringExtra("accountInfoJson"));
        // The address is kept only so that openBusiness can hand it to the report screens.
        address = accountInfo.getString("address");
        ((TextView) findViewById(R.id.tvAccountName)).setText(accountInfo.getString("name"));
        findViewById(R.id.btnDayBusiness).setOnClickListener(this);
        findViewById(R.id.btnWeekBusiness).setOnClickListener(this);
        findViewById(R.id.btnMonthBusiness).setOnClickListener(this);
        findViewById(R.id.btnPointRank).setOnClickListener(this);
        findViewById(R.id.btnPointRecord).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // An id not listed here does nothing.
        switch (v.getId()) {
            case R.id.btnDayBusiness:
                openBusiness("day");
                break;
            case R.id.btnWeekBusiness:
                openBusiness("week");
                break;
            case R.id.btnMonthBusiness:
                openBusiness("month");
                break;
            case R.id.btnPointRank:
                intentFor("cn.sample.fuck.saas.pointRank").startActivity();
                break;
            case R.id.btnPointRecord:
                intentFor("cn.sample.fuck.saas.pointRecord").startActivity();
                break;
        }
    }

    /**
     * Adds the default category because an implicit intent passed to startActivity resolves only
     * to activities whose filters declare it.
     */
    private IntentBuilder intentFor(String action) {
        return IntentBuilder.from(this)
                .addCategory(Intent.CATEGORY_DEFAULT)
                .setAction(action);
    }

    /**
     * The business value, one of day, week or month, becomes the report type that the business
     * screen lists and passes on to the writer.
     */
    private void openBusiness(String business) {
        intentFor("cn.sample.fuck.saas.business")
                .putStringExtra("business", business)
                .putStringExtra("address", address)
                .startActivity();
    }
}
