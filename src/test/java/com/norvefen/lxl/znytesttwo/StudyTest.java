/*
 * Tests StudyActivity, which lists the server's education resources by category. It offers
 * category buttons in ll, a file list in rv and a SearchView. Tapping a file downloads it into the
 * folder from PublicMethod.setFilePath() and opens it with an ACTION_VIEW intent whose MIME type
 * follows the file type. openStudy logs in and waits for the first category's three files, and
 * every test starts from that state. The helpers read the list adapter, and rows() gives -1 when
 * there is no adapter. The tests cover an empty category, search, downloading and reusing a local
 * copy, a name that leads outside the folder, and a stopped server.
 */
package com.norvefen.lxl.znytesttwo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.norvefen.lxl.znytesttwo.mUtil.PublicMethod;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class StudyTest extends ServerTestBase {

    /**
     * This field is set by openStudy, and every helper below reads it, so openStudy must run
     * first.
     */
    private StudyActivity study;

    /** Logs in, taps 资料查看 on the home tab and waits for the categories and the first one's files. */
    private void openStudy() {
        MainActivity main = login("test01", "123456");
        ((ExpandableListView) main.findViewById(R.id.list_view)).performItemClick(null, 2, 2);
        Intent next = nextStarted(main);
        assertEquals(StudyActivity.class.getName(), next.getComponent().getClassName());
        study = Robolectric.buildActivity(StudyActivity.class, next).setup().get();
        // Categories and file lists arrive from network threads, so the test polls the looper
        // until the first category shows its three rows.
        waitFor(() -> rows() == 3);
    }

    private ListView list() {
        return (ListView) study.findViewById(R.id.rv);
    }

    private int rows() {
        // Returning -1 when there is no adapter tells it apart from an adapter with zero rows; the
        // empty-category test relies on this.
        return list().getAdapter() == null ? -1 : list().getAdapter().getCount();
    }

    private String row(int i) {
        return list().getAdapter().getItem(i).toString();
    }

    private void tapCategory(int i, String firstRow) {
        ((LinearLayout) study.findViewById(R.id.ll)).getChildAt(i).performClick();
        // The test waits for both the count and the first row, because the previous category also
        // has three rows and would pass a count check alone.
        waitFor(() -> rows() == 3 && row(0).equals(firstRow));
    }

    /** Taps the file row and returns the ACTION_VIEW intent it ends in. */
    private Intent tapFile(int i) {
        // performItemClick with a null view calls the item listener directly at position i.
        list().performItemClick(null, i, i);
        return nextStarted(study);
    }

    private static byte[] served(String path) throws Exception {
        // Reads the bytes the server serves from the same data directory, so the downloaded file
        // can be compared byte for byte.
        return Files.readAllBytes(new File(System.getProperty("server.dataDir"), "education_resources/" + path).toPath());
    }

    @Test
    public void categoriesListFilesAndEmptyOneShowsPlaceholder() {
        openStudy();
        LinearLayout ll = (LinearLayout) study.findViewById(R.id.ll);
        assertEquals(3, ll.getChildCount());
        assertEquals("法律法规", ((TextView) ll.getChildAt(2)).getText().toString());
        assertEquals("电气安全操作规程", row(0));
        View nodate = study.findViewById(R.id.nodate);
        assertEquals(View.GONE, nodate.getVisibility());

        ll.getChildAt(2).performClick();
        waitFor(() -> nodate.getVisibility() == View.VISIBLE);
        // Opening the empty category removes the list's adapter, so rows() returns -1 and no stale
        // files are left.
        assertEquals(-1, rows()); // the first category's files are gone

        tapCategory(1, "起重作业安全要点");
        // Switching to a category that has files hides the placeholder again.
        assertEquals(View.GONE, nodate.getVisibility());
    }

    @Test
    public void searchFiltersByNameAndEmptyQueryShowsAll() {
        openStudy();
        SearchView sv = (SearchView) study.findViewById(R.id.sv);
        // Passing false only changes the query without submitting it, so the list must filter as
        // the text changes.
        sv.setQuery("接地", false);
        waitFor(() -> rows() == 1);
        assertEquals("接地与接零基础知识", row(0));
        sv.setQuery("不存在", false);
        waitFor(() -> rows() == 0);
        // An empty query brings back all three rows of the category.
        sv.setQuery("", false);
        waitFor(() -> rows() == 3);
    }

    @Test
    public void tapDownloadsOpensByTypeThenOpensLocalCopy() throws Exception {
        openStudy();
        File folder = PublicMethod.setFilePath();

        ((SearchView) study.findViewById(R.id.sv)).setQuery("上锁", false);
        waitFor(() -> rows() == 1);
        Intent pdf = tapFile(0);
        File pdfFile = new File(folder, "上锁挂牌程序.pdf");
        assertEquals(Intent.ACTION_VIEW, pdf.getAction());
        assertEquals("application/pdf", pdf.getType());
        assertEquals(Uri.fromFile(pdfFile), pdf.getData());
        // The saved file must match the served file byte for byte, and the intent must point at it
        // with the PDF type.
        assertArrayEquals(served("files/lockout.pdf"), Files.readAllBytes(pdfFile.toPath()));

        ((SearchView) study.findViewById(R.id.sv)).setQuery("", false);
        waitFor(() -> rows() == 3);
        // With the query cleared, row 1 is the grounding text file, which is opened as text/plain.
        Intent txt = tapFile(1);
        File txtFile = new File(folder, "接地与接零基础知识.txt");
        assertEquals("text/plain", txt.getType());
        assertEquals(Uri.fromFile(txtFile), txt.getData());
        assertArrayEquals(served("files/grounding.txt"), Files.readAllBytes(txtFile.toPath()));

        // The second tap opens the local copy without fetching it again.
        byte[] local = "本地副本".getBytes("UTF-8");
        // Overwriting the local copy marks it: if the next tap downloaded again, the file would
        // hold the served bytes instead.
        Files.write(txtFile.toPath(), local);
        Intent again = tapFile(1);
        assertEquals(txt.getData(), again.getData());
        assertEquals("text/plain", again.getType());
        assertArrayEquals(local, Files.readAllBytes(txtFile.toPath()));
    }

    @Test
    public void nameOutsideTheFolderDoesNothing() throws Exception {
        openStudy();
        tapCategory(1, "起重作业安全要点");
        // Row 2's name starts with "../", which would resolve outside the download folder.
        assertEquals("../越界文件", row(2));
        list().performItemClick(null, 2, 2);
        // No ProgressDialog is shown, so the tap on that name did not start a download.
        assertFalse(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        // A later download of the same category shows the earlier tap started nothing.
        Intent crane = tapFile(0);
        assertTrue(crane.getData().getPath().endsWith("/起重作业安全要点.txt"));
        // Only one intent is queued, the one for the crane file, so the earlier tap opened
        // nothing.
        assertNull(shadowOf(study).getNextStartedActivity());
        File folder = PublicMethod.setFilePath();
        // The file exists neither in the folder's parent nor through the relative "../" path.
        assertFalse(new File(folder.getParentFile(), "越界文件.txt").exists());
        assertFalse(new File(folder, "../越界文件.txt").exists());
    }

    @Test
    public void failedDownloadOpensNothingAndKeepsNoFile() {
        openStudy();
        // Stopping the server makes the download request fail.
        server.stop();
        list().performItemClick(null, 1, 1);
        // The cast assumes the tap showed a ProgressDialog, so the download did start before it
        // failed.
        ProgressDialog p = (ProgressDialog) ShadowDialog.getLatestDialog();
        waitFor(() -> !p.isShowing());
        assertNull(shadowOf(study).getNextStartedActivity());
        // The failed download leaves no partial file under that name.
        assertFalse(new File(PublicMethod.setFilePath(), "接地与接零基础知识.txt").exists());
    }
}
