/*
 * Runs a local server process around each test as a JUnit rule and gives Robolectric tests helpers
 * for the login flow. before() starts the process, reads its port from the first output line,
 * publishes the base URL in a system property and resets the CommonUtil statics; after() kills the
 * process. pickSchool sets the school statics, fill creates and types into the login screen, and
 * logIn chains both, clicks login and uses await to poll until the next activity intent appears.
 */
package cn.melvetor.fuck.saas;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.melvetor.fuck.saas.util.CommonUtil;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.concurrent.Callable;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;

/**
 * Runs the stand-in API (stubs/saas_api.py) on a free port for each test, points ApiClient at it
 * through the saas.api setting, and clears the app's shared statics.
 */
public class StubApi extends ExternalResource {

    /**
     * Path handed to the script as its second argument, resolved against the test working
     * directory.
     */
    private final String dataFile;
    private Process server;

    public StubApi() {
        this("stubs/saas_data.json");
    }

    public StubApi(String dataFile) {
        this.dataFile = dataFile;
    }

    @Override
    protected void before() throws Exception {
        // Stderr is inherited so server errors show in the test output, while stdout stays piped
        // so the port can be read.
        server = new ProcessBuilder("python3", "stubs/saas_api.py", "0", dataFile)
                .redirectError(ProcessBuilder.Redirect.INHERIT).start();
        // Blocks until the server prints a line. If the process exits first, readLine returns null
        // and the URL ends up containing "null".
        String port = new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
        System.setProperty("saas.api", "http://127.0.0.1:" + port + "/");
        // These statics outlive a test in the same JVM, so a previous login would otherwise leak
        // into the next test.
        CommonUtil.schoolId = -1;
        CommonUtil.schoolName = "";
        CommonUtil.token = "";
        CommonUtil.version = "4.3.0";
        CommonUtil.lastActionTime = 0;
    }

    @Override
    protected void after() {
        // The saas.api property is left set and is only overwritten by the next before().
        server.destroy();
    }

    static void pickSchool() {
        CommonUtil.schoolId = 1;
        CommonUtil.schoolName = "北京信息职业技术学院";
    }

    /** A started login screen with the account and password typed in. */
    static LoginActivity fill(String account, String password) {
        LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
        ((EditText) activity.findViewById(R.id.edtStudentAccount)).setText(account);
        ((EditText) activity.findViewById(R.id.edtAccountPwd)).setText(password);
        return activity;
    }

    /**
     * Logs in as the first student of the default data through the login screen; returns the
     * intent that it starts the main screen with.
     */
    static Intent logIn() throws Exception {
        pickSchool();
        LoginActivity login = fill("20230101", "123456");
        login.findViewById(R.id.btnLoginAccount).performClick();
        // The click finishes on worker threads, so the started intent is polled until it is no
        // longer null.
        return await(() -> shadowOf(login).getNextStartedActivity());
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Idles the main looper, where the app's worker threads post, until the probe gives a value
     * other than null or false; fails after ten seconds.
     */
    static <T> T await(Callable<T> probe) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        T value;
        // The probe runs before any idling, so a value that is already ready returns at once.
        // Otherwise, for example, it is retried every 20 ms plus idle time, about 500 times,
        // before the ten-second limit.
        while ((value = probe.call()) == null || Boolean.FALSE.equals(value)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return value;
    }
}
