/*
 * Opens the statement screen for an account and checks the month table it builds from the server
 * answer. Months are laid out three to a row, with the newest marked by its own drawable. Tapping
 * a month saves its PDF in private storage and hands a viewer a content uri with read permission.
 * Other server answers, a cut-short answer and markup in the account number each get their own
 * outcome.
 */
package net.jaldalia.prov.idd.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.io.File;
import java.io.InputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import net.jaldalia.prov.idd.R;
import net.jaldalia.prov.idd.TestSupport;

/** Statements. */
@RunWith(RobolectricTestRunner.class)
public class CustomerStatementTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.startServers();
    }

    @Test
    public void monthsThreeToARowAndATapOpensThePdf() throws Exception {
        CustomerStatement statement = TestSupport.open(CustomerStatement.class, "12345678", "pass1234");
        assertEquals("12345678", ((TextView) statement.findViewById(R.id.accountPPS)).getText().toString());
        TableLayout table = statement.findViewById(R.id.statementTable);
        // Rows are added after the background request returns, so the count is only read once some
        // rows exist.
        TestSupport.waitFor(() -> table.getChildCount() > 0);
        // The six rows hold three cells in the first row and one in the fourth, so a row holds up
        // to three months.
        assertEquals(6, table.getChildCount());
        TableRow firstImages = (TableRow) table.getChildAt(0);
        assertEquals(3, firstImages.getChildCount());
        assertEquals(1, ((TableRow) table.getChildAt(3)).getChildCount());
        // Labels carry three leading spaces, and the first label is the newest month, 2026/11.
        assertEquals("   2026/11", ((TextView) ((TableRow) table.getChildAt(1)).getChildAt(0)).getText().toString());
        // Only the newest month gets new_statement_file_selector; older months use
        // statement_file_selector.
        assertEquals(R.drawable.new_statement_file_selector,
                shadowOf(firstImages.getChildAt(0).getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.statement_file_selector,
                shadowOf(firstImages.getChildAt(1).getBackground()).getCreatedFromResId());

        // The second cell is 2026/10. The download runs in the background, so the test waits for
        // the started activity.
        firstImages.getChildAt(1).performClick();
        TestSupport.waitFor(() -> shadowOf(statement).peekNextStartedActivity() != null);
        Intent view = shadowOf(statement).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        // the saved file stays private; the viewer is granted its content uri
        assertTrue(new File(statement.getFilesDir(), "statement202610.pdf").exists());
        assertEquals("content", view.getData().getScheme());
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        String content;
        // The PDF is read back through the content resolver with the uri the viewer would get, so
        // the check covers the grant path.
        try (InputStream pdf = statement.getContentResolver().openInputStream(view.getData())) {
            content = new String(pdf.readAllBytes(), "US-ASCII");
        }
        assertTrue(content.startsWith("%PDF") && content.contains("Statement 2026/10 for account 12345678"));
    }

    @Test
    public void answersOtherThanMonths() {
        // A server answer other than a month list shows its message, here "No statement found".
        TestSupport.assertOtherAnswers(CustomerStatement.class, "No statement found");

        TestSupport.withTruncatedAnswers(() -> {
            CustomerStatement cut = TestSupport.open(CustomerStatement.class, "12345678", "pass1234");
            // A truncated answer leads to the network error dialog, not a partial table.
            assertEquals(cut.getString(R.string.network_error_msg), TestSupport.dialogMessage());
        });

        // markup in the account number reaches the server as text: a wrong pair, so Login
        CustomerStatement marked = TestSupport.open(CustomerStatement.class, "1234&<\"5678", "pass1234");
        // The screen finishes before Login starts, so the test waits for finishing first.
        TestSupport.waitFor(marked::isFinishing);
        assertEquals(Login.class.getName(), TestSupport.nextScreen(marked));
    }
}
