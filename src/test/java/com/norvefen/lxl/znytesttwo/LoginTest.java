/*
 * Robolectric tests that drive LoginActivity through its views and through helpers inherited from
 * ServerTestBase, then check what lands in SpSaveData, which activity starts next and which toast
 * or dialog appears. Tests that change the server or the connectivity shadow do so before the
 * activity is built or submitted, because the check runs on that submit. Server replies arrive
 * after the click returns, so assertions on reply toasts and dialogs first poll through waitFor.
 */
package com.norvefen.lxl.znytesttwo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.widget.EditText;

import com.google.gson.Gson;
import com.norvefen.lxl.znytesttwo.mBean.LoginData;
import com.norvefen.lxl.znytesttwo.mBean.User;
import com.norvefen.lxl.znytesttwo.mUtil.SpSaveData;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends ServerTestBase {

    @Test
    public void rightPasswordSavesLoginAndOpensMain() {
        // login returns the MainActivity reached after a successful submit, and its context is
        // then used to read back the stored login reply and user.
        MainActivity main = login("张三", "654321");
        // The stored login reply is a JSON string, so it is parsed back into LoginData to check
        // the fields the server returned.
        LoginData data = new Gson().fromJson(SpSaveData.getSp_login(main), LoginData.class);
        assertEquals("1", data.getLoginNum());
        assertEquals("2026-12-01 08:00:00", data.getQuestionUpdateDate());
        User user = SpSaveData.getUser(main);
        assertEquals("张三", user.getAcount());
        assertEquals("", user.getPwd()); // 记住密码 was not chosen
        assertEquals("avatar/default.png", user.getPhoto());
        // The user's specialty is checked against the parsed reply rather than a literal, so the
        // two stored records must agree.
        assertEquals(data.getSpe(), user.getSpecialty());
    }

    @Test
    public void refusedOrIncompleteLoginStaysWithAToast() {
        LoginActivity login = submitLogin("test01", "wrong1");
        // A refused login only shows its toast once the server has answered, so the test polls for
        // it before checking that nothing else happened.
        waitFor(() -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(login).getNextStartedActivity());
        // An empty string from getSp_login means no login reply was saved for the refused attempt.
        assertEquals("", SpSaveData.getSp_login(login));

        // A single space as the password still gets the empty-input toast, and it is checked
        // straight away with no waitFor, so the input counts as empty before any reply.
        login = submitLogin("test01", " ");
        assertEquals(login.getString(R.string.empty), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void withoutServerItOpensMainInOfflineMode() {
        // With the server stopped the request fails, and the app still opens MainActivity, showing
        // the offline-mode toast instead of refusing.
        server.stop();
        LoginActivity login = submitLogin("test01", "123456");
        Intent next = nextStarted(login);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(login.getString(R.string.no_net_mod), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withoutNetworkTheDialogClosesAndLoginCanBeTriedAgain() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current active network is kept so it can be restored later in this test; setting it
        // to null makes the app see no connection.
        NetworkInfo active = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        LoginActivity login = submitLogin("test01", "123456");
        assertEquals(login.getString(R.string.net_wrong), ShadowToast.getTextOfLatestToast());
        // The dialog opened for the attempt must be dismissed on the no-network path, or the
        // submit button could not be used again.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        shadowOf(cm).setActiveNetworkInfo(active);
        // Same activity and the same typed fields, with only the network changed, so this second
        // tap must now go through to MainActivity.
        login.findViewById(R.id.btnSub).performClick();
        assertEquals(MainActivity.class.getName(), nextStarted(login).getComponent().getClassName());
    }

    @Test
    public void eyeIconShowsAndHidesThePassword() {
        // The field starts masked, so the first tap shows the password and the second tap masks it
        // again.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        EditText pwd = (EditText) login.findViewById(R.id.etLoginPwd);
        login.findViewById(R.id.ivPwd).performClick();
        assertTrue(pwd.getTransformationMethod() instanceof HideReturnsTransformationMethod);
        login.findViewById(R.id.ivPwd).performClick();
        assertTrue(pwd.getTransformationMethod() instanceof PasswordTransformationMethod);
    }

    @Test
    public void rememberedAccountFillsTheNextStart() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The remember toggle is tapped before submitting, so the typed account and password are
        // kept even though the server refuses them, as the wait below confirms.
        login.findViewById(R.id.ivRememberPwd).performClick();
        ((EditText) login.findViewById(R.id.etLoginName)).setText("test01");
        ((EditText) login.findViewById(R.id.etLoginPwd)).setText("secret9");
        login.findViewById(R.id.btnSub).performClick();
        waitFor(() -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast()));

        // A fresh LoginActivity fills its fields from the remembered pair when it is created.
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals("test01", ((EditText) again.findViewById(R.id.etLoginName)).getText().toString());
        assertEquals("secret9", ((EditText) again.findViewById(R.id.etLoginPwd)).getText().toString());
    }

    @Test
    public void updateCheckOffersANewerReleaseOnly() {
        // The update check runs when the login screen is created; with the server's default
        // release nothing is newer, so only the toast appears and no dialog.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        waitFor(() -> "已经是最新版本".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(ShadowDialog.getLatestDialog());

        // The server is restarted with a different release date that the client treats as newer,
        // so the same check now offers an update dialog.
        startServer("2026-12-10 09:00:00");
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog.findViewById(R.id.title));
        // Confirming starts an ACTION_VIEW intent on the apk address and dismisses the dialog.
        dialog.findViewById(R.id.btnConfirm).performClick();
        Intent download = shadowOf(login).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals("http://203.0.113.10:8080/education_resources/app/znytest-1.1.apk", download.getDataString());
        assertFalse(dialog.isShowing());
    }
}
