/*
 * Robolectric tests of the last tab of MainActivity, run in native graphics mode so bitmaps have
 * real pixels to compare. Each test logs in through loginWithBank, moves to pager page 3, and then
 * drives the tab's views. Covered are the account fields, the avatar download, the logout dialog,
 * and the avatar picker dialog with its gallery-crop and camera routes. The gallery route is
 * followed through both activity results to the upload, which is then read back over HTTP and
 * checked on the next login.
 */
package com.norvefen.lxl.znytesttwo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvefen.lxl.znytesttwo.mUtil.SpSaveData;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MeTabTest extends ServerTestBase {

    /**
     * Set by openMeTab and used by the helpers and assertions within a single test.
     */
    private MainActivity main;

    private void openMeTab() {
        // Page 3 is the last tab; the idle afterwards runs queued main-thread work so the tab's
        // views are filled in before they are read.
        main = loginWithBank();
        main.findViewById(R.id.main_my).performClick();
        assertEquals(3, ((ViewPager) main.findViewById(R.id.main_viewPager)).getCurrentItem());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The avatar as served now, or null while it is not there. */
    private static byte[] fetch(String url) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
            // Any status other than 200, and any exception, gives null, so a caller can poll until
            // the file exists.
            if (c.getResponseCode() != 200) {
                return null;
            }
            try (InputStream in = c.getInputStream()) {
                return in.readAllBytes();
            }
        } catch (Exception e) {
            return null;
        }
    }

    @Test
    public void showsAccountSpecialtyAvatarAndOpensPages() {
        openMeTab();
        assertEquals("test01", text(main, R.id.name));
        assertEquals("电气工程-电气安全", text(main, R.id.spe));
        // The login's photo avatar/default.png is plain steel blue, unlike the layout's placeholder.
        ImageView pic = (ImageView) main.findViewById(R.id.ivUserPic);
        // The avatar loads in the background, so the test polls until the view holds a bitmap
        // whose pixel at (32, 32) has the served image's colour, which tells it apart from the
        // placeholder.
        waitFor(() -> pic.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) pic.getDrawable()).getBitmap().getPixel(32, 32) == Color.rgb(70, 130, 180));

        main.findViewById(R.id.rl_tongji).performClick();
        assertEquals(TongJIActivity.class.getName(), nextStarted(main).getComponent().getClassName());
    }

    @Test
    public void logoutAsksThenSavesOnlineTimeAndFinishes() {
        openMeTab();
        // Five minutes on the main looper clock become the saved online time of 5 once logout is
        // confirmed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        main.findViewById(R.id.rl_back).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.btnCancel).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(main.isFinishing());
        main.findViewById(R.id.rl_back).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnConfirm).performClick();
        assertTrue(main.isFinishing());
        assertEquals(5, SpSaveData.getParams(main).getOnLineTime());
    }

    @Test
    public void galleryPickCropsShowsAndUploadsAvatar() {
        openMeTab();
        main.findViewById(R.id.ivUserPic).performClick();
        // The avatar click opens a chooser dialog, and its gallery entry starts ACTION_GET_CONTENT
        // for any image type.
        ShadowDialog.getLatestDialog().findViewById(R.id.tvChooseImg).performClick();
        Intent pick = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("image/*", pick.getType());

        Uri gallery = Uri.parse("content://media/external/images/media/7");
        // Returning the picked image as the result makes the activity start the system crop action
        // on the same Uri, asking for the crop to come back inline through return-data.
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(gallery));
        Intent crop = shadowOf(main).getNextStartedActivity();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        assertEquals(gallery, crop.getData());
        assertTrue(crop.getBooleanExtra("return-data", false));

        Bitmap cropped = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        cropped.eraseColor(Color.rgb(10, 200, 30));
        // The crop result carries the bitmap in the data extra, and that same Bitmap object is set
        // on the avatar view, as assertSame checks.
        shadowOf(main).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
        Drawable shown = ((ImageView) main.findViewById(R.id.ivUserPic)).getDrawable();
        assertSame(cropped, ((BitmapDrawable) shown).getBitmap());

        // The stand-in names the upload after the account; the next login carries it.
        String url = "http://203.0.113.10:8080/education_resources/avatar/test01.png";
        // An AtomicReference lets the polling lambda hand out the last fetched bytes, because a
        // lambda can only capture effectively final locals.
        AtomicReference<byte[]> png = new AtomicReference<>();
        waitFor(() -> {
            png.set(fetch(url));
            return png.get() != null;
        });
        // The upload is decoded and checked for a 300-pixel width and for the crop's colour at its
        // centre, so it is the cropped bitmap itself.
        Bitmap back = BitmapFactory.decodeByteArray(png.get(), 0, png.get().length);
        assertEquals(300, back.getWidth());
        assertEquals(Color.rgb(10, 200, 30), back.getPixel(150, 150));
        MainActivity again = login("test01", "123456");
        assertEquals("avatar/test01.png", SpSaveData.getUser(again).getPhoto());
    }

    @Test
    public void cameraNeedsMountedStorageThenCapturesIntoTheAppFolder() {
        openMeTab();
        main.findViewById(R.id.ivUserPic).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tvCamerImg).performClick();
        // Before the storage state is set, the camera entry only shows this toast and starts
        // nothing.
        assertEquals("未检测到存储卡，无法拍照", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        main.findViewById(R.id.ivUserPic).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tvCamerImg).performClick();
        Intent capture = shadowOf(main).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri out = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // With storage mounted, the capture output is a file named after the account in the app's
        // header folder, and that folder already exists when the camera intent is started.
        assertEquals(new File(Environment.getExternalStorageDirectory(), "znyTest/header/test01.png"), new File(out.getPath()));
        assertTrue(new File(out.getPath()).getParentFile().isDirectory());
    }
}
