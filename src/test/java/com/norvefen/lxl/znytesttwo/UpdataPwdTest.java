package com.norvefen.lxl.znytesttwo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class UpdataPwdTest extends ServerTestBase {

    private UpdataPwdActivity screen;

    private void submit(String old, String new1, String new2) {
        ((EditText) screen.findViewById(R.id.etOldPwd)).setText(old);
        ((EditText) screen.findViewById(R.id.etNewPwd)).setText(new1);
        ((EditText) screen.findViewById(R.id.etCNewPwd)).setText(new2);
        ShadowToast.reset();
        screen.findViewById(R.id.btnSub).performClick();
    }

    @Test
    public void changesThePasswordFromTheMeTab() {
        MainActivity main = login("test01", "123456");
        main.findViewById(R.id.main_my).performClick();
        waitFor(() -> main.findViewById(R.id.rl_pwd) != null);
        main.findViewById(R.id.rl_pwd).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        screen = Robolectric.buildActivity(UpdataPwdActivity.class, intent).setup().get();

        submit("", "abcdef", "abcdef");
        assertEquals(screen.getString(R.string.empty), ShadowToast.getTextOfLatestToast());
        submit("123456", "abc", "abc");
        assertEquals(screen.getString(R.string.pwdIsLittle), ShadowToast.getTextOfLatestToast());
        submit("123456", "abcdef", "abcdeg");
        assertEquals(screen.getString(R.string.notSam), ShadowToast.getTextOfLatestToast());
        submit("654321", "abcdef", "abcdef");
        waitFor(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(screen.isFinishing());

        submit("123456", "abcdef", "abcdef");
        waitFor(() -> screen.isFinishing());
        assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());

        submitLogin("test01", "123456");
        waitFor(() -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        login("test01", "abcdef");
    }
}
