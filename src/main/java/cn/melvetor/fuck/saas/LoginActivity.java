/*
 * Signs a student in and opens the main screen. The school is picked in a separate activity
 * started for request 101, which leaves schoolName and schoolId in CommonUtil's shared fields.
 * Login posts the account and password, keeps the returned token in the shared token field, then
 * fetches the current version string. With auto-login on, the school, Base64-encoded credentials
 * and version are saved to the "saasUser" preferences, and onCreate later reads them back and
 * presses the login button itself. A second Back press within two seconds kills the process.
 */
package cn.melvetor.fuck.saas;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Process;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Switch;

import cn.melvetor.fuck.saas.util.ApiClient;
import cn.melvetor.fuck.saas.util.FileLogger;
import cn.melvetor.fuck.saas.util.IntentBuilder;
import cn.melvetor.fuck.saas.util.PrefsHelper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import static cn.melvetor.fuck.saas.util.CommonUtil.isEmpty;
import static cn.melvetor.fuck.saas.util.CommonUtil.lastActionTime;
import static cn.melvetor.fuck.saas.util.CommonUtil.schoolId;
import static cn.melvetor.fuck.saas.util.CommonUtil.schoolName;
import static cn.melvetor.fuck.saas.util.CommonUtil.showToast;
import static cn.melvetor.fuck.saas.util.CommonUtil.showToastRes;
import static cn.melvetor.fuck.saas.util.CommonUtil.token;
import static cn.melvetor.fuck.saas.util.CommonUtil.version;
import static cn.melvetor.fuck.saas.util.RsaUtil.base64Decode;
import static cn.melvetor.fuck.saas.util.RsaUtil.base64Encode;
import static cn.melvetor.fuck.saas.util.RsaUtil.bytesToString;
import static cn.melvetor.fuck.saas.util.RsaUtil.stringToBytes;

public class LoginActivity extends AppCompatActivity implements View.OnClickListener {

    private Activity activity;
    private PrefsHelper userPrefs;
    private EditText accountEdit, pwdEdit;
    private Switch autoLoginSwitch;
    private Button selectSchoolButton;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request 101 from the school picker is handled; result 200 means the picker has
        // already written the shared schoolName, so the button only needs to show it.
        switch (requestCode) {
            case 101:
                if (resultCode == 200) {
                    selectSchoolButton.setText(schoolName);
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnSelectSchool:
                // The picker is reached by implicit action plus the default category, so the
                // target activity must declare a matching intent filter.
                IntentBuilder.from(this)
                        .addCategory(Intent.CATEGORY_DEFAULT)
                        .setAction("cn.sample.fuck.saas.selectSchool")
                        .startActivityForResult(101);
                break;
            case R.id.btnLoginAccount:
                // A negative schoolId or an empty name both count as no school selected.
                if (isEmpty(schoolName) || schoolId < 0) {
                    showToastRes(activity, R.string.toast_not_select_school);
                    return;
                }
                if (isEmpty(accountEdit.getText().toString().trim())
                        || isEmpty(pwdEdit.getText().toString().trim())) {
                    showToastRes(activity, R.string.toast_not_input_account_or_pwd);
                    return;
                }

                // Both requests run on a worker thread, which also reads the edit texts and the
                // switch.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The version sent here is whatever the shared field holds, which may
                            // come from preferences or from an earlier login.
                            String url = String.format("login/api?version=%s&school_id=%d",
                                    version, schoolId);
                            String[] args = new String[]{
                                    String.format("account=%s", accountEdit.getText().toString().trim()),
                                    String.format("password=%s", pwdEdit.getText().toString().trim()),
                                    String.format("school_id=%d", schoolId),
                                    "request_source=3"
                            };
                            JSONObject result = JSON.parseObject(ApiClient.request(url, args));
                            // A reply without a code key falls through to the generic failure
                            // toast below; 20000 navigates away and returns; any other code shows
                            // the server message and returns.
                            if (result.containsKey("code")) {
                                if (result.getIntValue("code") == 20000) {
                                    JSONObject dataEntity = result.getJSONObject("data");
                                    // Kept in the shared field so later screens, such as report
                                    // submission, can send it with their requests.
                                    token = dataEntity.getString("token");

                                    // 获取新版本号
                                    url = String.format("DeviceVersion/getDeviceVersion?system_name=2&token=%s&school_id=%d",
                                            token, schoolId);
                                    // Replaces the shared version with the server's v_name; if
                                    // this second call throws, navigation is skipped and the
                                    // failure toast shows, although the token is already set.
                                    version = JSON.parseObject(ApiClient.request(url))
                                            .getJSONObject("data").getString("v_name");

                                    if (autoLoginSwitch.isChecked()) {
                                        // Credentials are stored Base64-encoded and decoded again
                                        // in onCreate; autoLogin is written from the switch, which
                                        // is always checked on this branch.
                                        userPrefs.beginEdit()
                                                .putInt("uSchoolId", schoolId)
                                                .putString("uSchoolName", schoolName)
                                                .putString("uName", bytesToString(base64Encode(
                                                        stringToBytes(accountEdit.getText().toString().trim()))))
                                                .putString("uPwd", bytesToString(base64Encode(
                                                        stringToBytes(pwdEdit.getText().toString().trim()))))
                                                .putString("saasVersion", version)
                                                .putBoolean("autoLogin", autoLoginSwitch.isChecked()).apply();
                                    } else {
                                        // Turning auto-login off clears the credentials and the
                                        // flag but leaves the saved school and version in place.
                                        userPrefs.beginEdit()
                                                .putString("uName", "")
                                                .putString("uPwd", "")
                                                .putBoolean("autoLogin", false).apply();
                                    }
                                    // The main screen receives the whole login data object as a
                                    // JSON string; finishing this activity takes the login screen
                                    // off the back stack.
                                    IntentBuilder.from(activity)
                                            .addCategory(Intent.CATEGORY_DEFAULT)
                                            .setAction("cn.sample.fuck.saas.main")
                                            .putStringExtra("accountInfoJson", dataEntity.toJSONString())
                                            .startActivity();
                                    activity.finish();
                                    return;
                                } else {
                                    showToast(activity, result.getString("message"));
                                    return;
                                }
                            }
                        } catch (Exception e) {
                            FileLogger.log(e.toString());
                        }
                        // Reached only after an exception or a reply that has no code key.
                        showToastRes(activity, R.string.toast_login_fail);
                    }
                }).start();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        accountEdit = findViewById(R.id.edtStudentAccount);
        pwdEdit = findViewById(R.id.edtAccountPwd);
        autoLoginSwitch = findViewById(R.id.swhAutoLogin);
        selectSchoolButton = findViewById(R.id.btnSelectSchool);
        selectSchoolButton.setOnClickListener(this);
        activity = this;
        // Same preferences name and keys as the ones written after a successful login.
        userPrefs = new PrefsHelper(activity, "saasUser");
        Button btnLoginAccount = findViewById(R.id.btnLoginAccount);
        btnLoginAccount.setOnClickListener(this);

        // Fields are restored only when the last successful login had auto-login switched on.
        if (userPrefs.getBoolean("autoLogin")) {
            try {
                accountEdit.setText(bytesToString(base64Decode(
                        stringToBytes(userPrefs.getString("uName")))));
                pwdEdit.setText(bytesToString(base64Decode(
                        stringToBytes(userPrefs.getString("uPwd")))));
                autoLoginSwitch.setChecked(true);
                schoolId = userPrefs.getInt("uSchoolId");
                schoolName = userPrefs.getString("uSchoolName");
                // Falls back to the current shared version when none was saved.
                version = userPrefs.getString("saasVersion", version);
                selectSchoolButton.setText(schoolName);

                // Goes through the normal click path, including its school and empty-field checks,
                // exactly as a manual tap would.
                btnLoginAccount.callOnClick();
            } catch (Exception e) {
                // A decoding or preferences error is logged and reported, leaving the filled-in
                // screen for a manual login.
                FileLogger.log(e.toString());
                showToastRes(activity, R.string.toast_auto_login_fail);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the key-down of Back is intercepted; other keys go straight to the default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            // lastActionTime is shared through CommonUtil. A press at 0 ms records the time, shows
            // the hint and consumes the event; a press at 1500 ms then ends the process, while a
            // press at 2500 ms would only show the hint again.
            if ((System.currentTimeMillis() - lastActionTime) > 2000) {
                lastActionTime = System.currentTimeMillis();
                showToastRes(activity, R.string.toast_click_back_exit);
                return true;
            } else {
                Process.killProcess(Process.myPid());
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}
