/*
 * Launches LoginActivity under Robolectric, waits for its first toast and renders the decor view
 * into a PNG in the folder named by the app.buildDir property. It then prints the visible texts
 * depth-first and checks that the submit button exists. Native graphics mode makes draw produce
 * real pixels.
 */
package com.norvefen.lxl.znytesttwo;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/**
 * The start: runs the launcher activity (LoginActivity) against the exam-server stand-in, writes
 * its screen to target/screen.png and prints the texts on it. `mvn test -Dtest=AppStart`
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends ServerTestBase {

    @Test
    public void launcherActivityOpens() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The capture waits for a toast, so what the activity does on start has reached the screen
        // first.
        waitFor(() -> ShadowToast.getLatestToast() != null);
        View root = login.getWindow().getDecorView();
        // setup() has laid the window out, so width and height are non-zero here; a zero size
        // would make createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File(System.getProperty("app.buildDir"), "screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen of LoginActivity written to " + png);
        printTexts(root);
        System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
        assertNotNull(login.findViewById(R.id.btnSub));
    }

    private static void printTexts(View view) {
        if (view instanceof TextView && view.isShown()) {
            TextView tv = (TextView) view;
            // An empty text prints its hint in square brackets, so empty input fields still show
            // up in the listing.
            System.out.println("  " + (tv.getText().length() > 0 ? tv.getText() : "[" + tv.getHint() + "]"));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
