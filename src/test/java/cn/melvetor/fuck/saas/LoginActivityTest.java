/*
 * Tests LoginActivity under Robolectric with the StubApi rule. A school is picked with pickSchool
 * and the form is filled with fill before each click on the login button. The tests check that a
 * good login starts the main screen and sets the token and version in CommonUtil. They also cover
 * each input error toast, a wrong password, a network failure written to the log file, the
 * auto-login switch remembering and then forgetting the user, and the first back press.
 */
package cn.melvetor.fuck.saas;

import static cn.melvetor.fuck.saas.StubApi.fill;
import static cn.melvetor.fuck.saas.StubApi.pickSchool;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Switch;

import cn.melvetor.fuck.saas.util.CommonUtil;

import com.alibaba.fastjson.JSON;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Rule
    public StubApi api = new StubApi();

    @Test
    public void logsInAndOpensTheMainScreen() throws Exception {
        // A school must be picked before filling, since the login checks the chosen school first.
        pickSchool();
        LoginActivity activity = fill("20230101", "123456");
        activity.findViewById(R.id.btnLoginAccount).performClick();
        // The login runs off the main thread, so this waits until an activity has been started and
        // returns its intent.
        Intent main = StubApi.await(() -> shadowOf(activity).getNextStartedActivity());
        assertEquals("cn.sample.fuck.saas.main", main.getAction());
        assertEquals("张三", JSON.parseObject(main.getStringExtra("accountInfoJson")).getString("name"));
        // After login, CommonUtil holds a 32-character token and the version the stub reports.
        assertEquals(32, CommonUtil.token.length());
        assertEquals("4.3.1", CommonUtil.version);
        // The login screen finishes itself once the main screen is started.
        StubApi.await(activity::isFinishing);
    }

    @Test
    public void showsEachLoginErrorAndLogsAFailure() throws Exception {
        LoginActivity activity = fill("20230101", "123456");
        activity.findViewById(R.id.btnLoginAccount).performClick();
        // With no school chosen, the click toasts at once on the main thread, so no wait is
        // needed.
        assertEquals(activity.getString(R.string.toast_not_select_school), ShadowToast.getTextOfLatestToast());

        pickSchool();
        // A password of one space must give the same not-entered toast as an empty one.
        activity = fill("20230101", " ");
        activity.findViewById(R.id.btnLoginAccount).performClick();
        assertEquals(activity.getString(R.string.toast_not_input_account_or_pwd),
                ShadowToast.getTextOfLatestToast());

        LoginActivity wrong = fill("20230101", "000000");
        wrong.findViewById(R.id.btnLoginAccount).performClick();
        // The server's error text is shown as a toast, and no screen is started or finished.
        StubApi.await(() -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(wrong).getNextStartedActivity());
        assertFalse(wrong.isFinishing());
        // showToast must return when called off the main thread; the thread gets five seconds
        // before the assertion fails.
        Thread worker = new Thread(() -> CommonUtil.showToast(wrong, "账号或密码错误"));
        worker.start();
        worker.join(5000);
        assertFalse("a toast from a worker thread blocks it", worker.isAlive());

        // Pointing the API at port 1 on localhost makes the connection fail. That must toast the
        // login failure and append the exception to the log file.
        System.setProperty("saas.api", "http://127.0.0.1:1/");
        fill("20230101", "123456").findViewById(R.id.btnLoginAccount).performClick();
        StubApi.await(() -> wrong.getString(R.string.toast_login_fail).equals(ShadowToast.getTextOfLatestToast()));
        // The log lives under external storage, in AppDev and then a folder named after the
        // package.
        File log = new File(Environment.getExternalStorageDirectory(), "AppDev/cn.melvetor.fuck.saas/log.txt");
        assertTrue(new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8).contains("ConnectException"));
    }

    @Test
    public void remembersTheUserAndLogsInByItselfNextTime() throws Exception {
        pickSchool();
        LoginActivity first = fill("20230101", "123456");
        ((Switch) first.findViewById(R.id.swhAutoLogin)).setChecked(true);
        first.findViewById(R.id.btnLoginAccount).performClick();
        StubApi.await(() -> shadowOf(first).getNextStartedActivity());

        // Clears the school from memory so the next screen must restore it from what the first
        // login saved.
        CommonUtil.schoolId = -1;
        CommonUtil.schoolName = "";
        // Without any click, the new screen refills the account and school and logs in by itself.
        LoginActivity next = Robolectric.setupActivity(LoginActivity.class);
        assertEquals("20230101", ((EditText) next.findViewById(R.id.edtStudentAccount)).getText().toString());
        assertEquals("北京信息职业技术学院", ((Button) next.findViewById(R.id.btnSelectSchool)).getText().toString());
        assertEquals(1, CommonUtil.schoolId);
        // Reaching the main screen here proves the automatic login ran.
        Intent main = StubApi.await(() -> shadowOf(next).getNextStartedActivity());
        assertEquals("cn.sample.fuck.saas.main", main.getAction());

        // The automatic login fails, the user switches it off and logs in: nothing is kept.
        String api = System.getProperty("saas.api");
        // Breaks the API so that the next screen's automatic login fails.
        System.setProperty("saas.api", "http://127.0.0.1:1/");
        LoginActivity failed = Robolectric.setupActivity(LoginActivity.class);
        StubApi.await(() -> failed.getString(R.string.toast_login_fail).equals(ShadowToast.getTextOfLatestToast()));
        // Restores the API before the manual login, so that login succeeds.
        System.setProperty("saas.api", api);
        ((Switch) failed.findViewById(R.id.swhAutoLogin)).setChecked(false);
        // Logging in with the switch off must drop what was saved, so the next screen starts with
        // an empty account field and the switch off.
        failed.findViewById(R.id.btnLoginAccount).performClick();
        StubApi.await(() -> shadowOf(failed).getNextStartedActivity());
        LoginActivity last = Robolectric.setupActivity(LoginActivity.class);
        assertEquals("", StubApi.text(last, R.id.edtStudentAccount));
        assertFalse(((Switch) last.findViewById(R.id.swhAutoLogin)).isChecked());
    }

    @Test
    public void firstBackPressAsksForASecond() {
        LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
        // onKeyDown returns true for the first back press, consuming it, and shows the press-again
        // toast.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK,
                new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(activity.getString(R.string.toast_click_back_exit), ShadowToast.getTextOfLatestToast());
    }
}
