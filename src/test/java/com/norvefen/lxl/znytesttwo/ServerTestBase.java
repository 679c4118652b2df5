package com.norvefen.lxl.znytesttwo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.norvefen.lxl.znytesttwo.mUtil.SpSaveData;

import examserver.ExamServer;

import java.io.File;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the exam-server stand-in for each test and points the JVM's HTTP proxy at it, so every
 * request of the app reaches it whatever address the code names.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTestBase {
    protected ExamServer server;

    @Before
    public void startServer() {
        startServer(null);
    }

    /** (Re)starts the stand-in publishing what is dated on or before asOf (null: the base date). */
    protected void startServer(String asOf) {
        if (server != null) {
            server.stop();
        }
        server = new ExamServer(new File(System.getProperty("server.dataDir")), asOf);
        System.setProperty("http.proxyPort", String.valueOf(server.start(0)));
    }

    @After
    public void stopServer() {
        server.stop();
        System.setProperty("http.proxyPort", "9");
    }

    /** Runs the main looper until the condition holds; network answers arrive from other threads. */
    protected static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(30);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("timed out");
    }

    /** The next activity the given one starts, waiting for it. */
    protected static Intent nextStarted(Activity activity) {
        AtomicReference<Intent> next = new AtomicReference<>();
        waitFor(() -> {
            next.set(shadowOf(activity).getNextStartedActivity());
            return next.get() != null;
        });
        return next.get();
    }

    /** Types the account and password into a new LoginActivity and taps 登录. */
    protected static LoginActivity submitLogin(String account, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.etLoginName)).setText(account);
        ((EditText) login.findViewById(R.id.etLoginPwd)).setText(password);
        login.findViewById(R.id.btnSub).performClick();
        return login;
    }

    /** Logs in and opens the MainActivity that the login starts. */
    protected static MainActivity login(String account, String password) {
        Intent next = nextStarted(submitLogin(account, password));
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(MainActivity.class, next).setup().get();
    }

    /**
     * Logs in as test01, confirms the home tab's offer to download the empty bank, waits until it
     * is written and chooses the specialty 电气工程-电气安全.
     */
    protected static MainActivity loginWithBank() {
        MainActivity main = login("test01", "123456");
        ShadowDialog.getLatestDialog().findViewById(R.id.btnConfirm).performClick();
        waitFor(() -> "题库写入成功".equals(ShadowToast.getTextOfLatestToast()));
        SpSaveData.setSpecialty(main, new String[]{"电气工程", "电气安全"});
        return main;
    }
}
