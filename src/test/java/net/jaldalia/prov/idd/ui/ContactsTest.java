/*
 * Covers the address book, contact search and the call screen, all backed by seeded contacts and
 * the stub servers. The address book lists contacts under sort-key letters, jumps when a letter
 * strip is touched, filters by the number checkbox and opens Call with the contact's id and name.
 * The call screen lists a contact's numbers and, through an optional confirmation dialog, dials
 * each one rewritten by the prefix rules. The dial helper clears each dialog after use, so one
 * call's dialog is never taken for the next.
 */
package net.jaldalia.prov.idd.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.CursorAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import net.jaldalia.prov.idd.R;
import net.jaldalia.prov.idd.TestSupport;
import net.jaldalia.prov.idd.stubs.ContactsProviderStub;
import net.jaldalia.prov.idd.stubs.Start;

/** Address book, contact search and calling. */
@RunWith(RobolectricTestRunner.class)
public class ContactsTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.startServers();
        // Seeds the three contacts that the count and name checks below expect.
        Start.addContacts();
    }

    /**
     * A fresh row view is built for each position, so the text read is the adapter's, not that of
     * a recycled view.
     */
    private static String name(ListView list, int position) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.name)).getText().toString();
    }

    @Test
    public void addressBookListsGroupsFiltersAndJumps() {
        AddressBook book = Robolectric.buildActivity(AddressBook.class).setup().get();
        ListView list = book.findViewById(R.id.listView);
        // The cursor loads in the background. The adapter is null or short until the three seeded
        // contacts arrive.
        TestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
        assertEquals("Alice Wong", name(list, 0));
        // Rows follow sort order, and the Chinese name comes last under the letter C taken from
        // its sort key.
        assertEquals("陳大文", name(list, 2));
        View chen = list.getAdapter().getView(2, null, list);
        assertEquals("C", ((TextView) chen.findViewById(R.id.alpha)).getText().toString());
        assertEquals(Color.BLACK, ((TextView) chen.findViewById(R.id.name)).getCurrentTextColor());

        ListView letters = book.findViewById(R.id.letterListView);
        // One letter row's maximum height serves as the step for placing a touch on the strip.
        int letterHeight = ((TextView) letters.getAdapter().getView(0, null, letters).findViewById(R.id.aletter)).getMaxHeight();
        long now = SystemClock.uptimeMillis();
        // With height h, y = 3h + 1 lands just inside the fourth letter row (index 3). That touch
        // is expected to select list position 2, the 陳大文 row.
        letters.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, letterHeight * 3 + 1, 0));
        assertEquals(2, list.getSelectedItemPosition());

        ((CheckBox) book.findViewById(R.id.selectInterTelBox)).setChecked(true);
        // Ticking the box narrows the list from 3 to 2, leaving Bob Smith first; unticking
        // restores all 3.
        TestSupport.waitFor(() -> list.getAdapter().getCount() == 2);
        assertEquals("Bob Smith", name(list, 0));
        ((CheckBox) book.findViewById(R.id.selectInterTelBox)).setChecked(false);
        TestSupport.waitFor(() -> list.getAdapter().getCount() == 3);

        // Position 1 is Bob Smith, so Call starts with his name as CONTACT_NAME.
        list.performItemClick(null, 1, 1);
        Intent call = shadowOf(book).getNextStartedActivity();
        assertEquals(Call.class.getName(), call.getComponent().getClassName());
        assertEquals("Bob Smith", call.getStringExtra("CONTACT_NAME"));

        // Menu item 1 starts the system insert action, and item 2 opens the search screen.
        shadowOf(book).clickMenuItem(1);
        assertEquals(Intent.ACTION_INSERT, shadowOf(book).getNextStartedActivity().getAction());
        shadowOf(book).clickMenuItem(2);
        assertEquals(SearchContact.class.getName(), TestSupport.nextScreen(book));
    }

    @Test
    public void searchOffersTheMatchingContacts() {
        SearchContact search = Robolectric.buildActivity(SearchContact.class).setup().get();
        AutoCompleteTextView box = search.findViewById(R.id.nameText);
        CursorAdapter adapter = (CursorAdapter) box.getAdapter();
        // "wo" matches only Alice Wong, via her last name, so the suggestion adapter holds one
        // row.
        box.setText("wo");
        TestSupport.waitFor(() -> adapter.getCount() == 1);
        // the list shows the same match, under the letter of its sort key
        ListView list = search.findViewById(R.id.listView);
        TestSupport.waitFor(() -> list.getAdapter() instanceof SectionIndexer && list.getAdapter().getCount() == 1);
        assertEquals("A", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.alpha)).getText().toString());
        View row = adapter.getView(0, null, search.findViewById(R.id.listView));
        assertEquals("Alice Wong", ((TextView) row).getText().toString());
        assertEquals(Color.BLACK, ((TextView) row).getCurrentTextColor());
        // The listener is called directly with the adapter's id, and Call receives that id as a
        // string in CONTACT_ID.
        box.getOnItemClickListener().onItemClick(null, row, 0, adapter.getItemId(0));
        Intent call = shadowOf(search).getNextStartedActivity();
        assertEquals(Call.class.getName(), call.getComponent().getClassName());
        assertEquals("Alice Wong", call.getStringExtra("CONTACT_NAME"));
        assertEquals(String.valueOf(adapter.getItemId(0)), call.getStringExtra("CONTACT_ID"));
    }

    @Test
    public void contactsWithoutANumberOrWithLocalNumbersOnly() {
        // a new phone book with one contact, as yet without a number
        Robolectric.setupContentProvider(ContactsProviderStub.class, "com.android.contacts");
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues contact = new ContentValues();
        contact.put("display_name", "Dora Lee");
        contact.put("sort_key", "Dora Lee");
        // The insert returns the new contact's uri, whose last path segment is its id.
        String id = resolver.insert(Uri.parse("content://com.android.contacts/contacts"), contact).getLastPathSegment();

        // search lists every contact until a query lists those with a number
        SearchContact search = Robolectric.buildActivity(SearchContact.class).setup().get();
        ListView found = search.findViewById(R.id.listView);
        // With no query typed, Dora Lee is listed and can be opened even though she has no number
        // yet.
        found.performItemClick(found.getAdapter().getView(0, null, found), 0, found.getAdapter().getItemId(0));
        Intent call = shadowOf(search).getNextStartedActivity();
        assertEquals(id, call.getStringExtra("CONTACT_ID"));
        assertEquals("Dora Lee", call.getStringExtra("CONTACT_NAME"));

        ContentValues phone = new ContentValues();
        phone.put("contact_id", id);
        phone.put("data1", "2345 6789");
        phone.put("data2", "1");
        resolver.insert(Uri.parse("content://com.android.contacts/data/phones"), phone);
        // The eight-digit number stored above makes Dora listed once the address book loads.
        AddressBook book = Robolectric.buildActivity(AddressBook.class).setup().get();
        ListView list = book.findViewById(R.id.listView);
        TestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        ((CheckBox) book.findViewById(R.id.selectInterTelBox)).setChecked(true);
        // Ticking the box empties the list, so a number like 2345 6789 does not count for the
        // filter.
        TestSupport.waitFor(() -> list.getAdapter().getCount() == 0);
    }

    /** Dials the row and returns the number, after the 0030 dialog when it shows. */
    private static String dial(Call call, int row, boolean confirm) {
        ListView numbers = call.findViewById(R.id.callListView);
        numbers.performItemClick(numbers.getAdapter().getView(row, null, numbers), row, row);
        // Not every number brings up the dialog. When one shows, the chosen button is pressed and
        // the helper waits for it to close.
        if (ShadowAlertDialog.getLatestAlertDialog() != null) {
            ShadowAlertDialog.getLatestAlertDialog().getButton(confirm ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE).performClick();
            TestSupport.waitFor(() -> !ShadowAlertDialog.getLatestAlertDialog().isShowing());
            // Clears the remembered dialog, so the next dial does not press buttons on this closed
            // one.
            ShadowAlertDialog.reset();
        }
        Intent dial = shadowOf(call).getNextStartedActivity();
        // No started activity means the tap dialled nothing, for example after declining.
        if (dial == null) {
            return null;
        }
        assertEquals(Intent.ACTION_CALL, dial.getAction());
        // The number is the scheme-specific part of the call intent's data uri.
        return dial.getData().getSchemeSpecificPart();
    }

    @Test
    public void callListsTheNumbersAndDialsWithThePrefixRules() {
        Intent intent = new Intent().putExtra("CONTACT_ID", "3").putExtra("CONTACT_NAME", "陳大文");
        Call chen = Robolectric.buildActivity(Call.class, intent).setup().get();
        ListView numbers = chen.findViewById(R.id.callListView);
        View first = numbers.getAdapter().getView(0, null, numbers);
        // The listed number already carries the 0030 prefix, and dialling it gives the same
        // digits.
        assertEquals("0030081312345678", ((TextView) first.findViewById(R.id.contactPhoneNo)).getText().toString());
        assertEquals(chen.getString(R.string.phone_type_work), ((TextView) first.findViewById(R.id.contactType)).getText().toString());
        assertEquals("0030081312345678", dial(chen, 0, false));

        // Each pair is a stored number and the digits expected to be dialled. "+44 1234 567890"
        // and "0044 1234 567890" both become 0030441234567890. The 1688 prefix is replaced by
        // 0030, while eight-digit numbers such as 9123 4567 only lose their spaces.
        String[][] rules = {
            {"+44 1234 567890", "0030441234567890"}, {"001 1234567", "00301234567"}, {"006 81234", "00301234"},
            {"1688 3312345", "00303312345"}, {"9123 4567", "91234567"}, {"2345 6789", "23456789"},
            {"0044 1234 567890", "0030441234567890"}};
        android.content.ContentResolver resolver = chen.getContentResolver();
        android.content.ContentValues contact = new android.content.ContentValues();
        contact.put("display_name", "Rules");
        String id = resolver.insert(android.net.Uri.parse("content://com.android.contacts/contacts"), contact).getLastPathSegment();
        for (String[] rule : rules) {
            android.content.ContentValues phone = new android.content.ContentValues();
            phone.put("contact_id", id);
            phone.put("data1", rule[0]);
            // Every rule number is stored with the same type value, so only the digits differ
            // between rows.
            phone.put("data2", "7");
            resolver.insert(android.net.Uri.parse("content://com.android.contacts/data/phones"), phone);
        }
        // Only the id is passed. Rows are expected in insertion order, and on a mismatch the
        // stored number is the failure message.
        Call call = Robolectric.buildActivity(Call.class, new Intent().putExtra("CONTACT_ID", id)).setup().get();
        for (int row = 0; row < rules.length; row++) {
            assertEquals(rules[row][0], rules[row][1], dial(call, row, true));
        }
        // Declining the dialog on row 0 (+44) starts no call, so the helper returns null.
        assertNull(dial(call, 0, false));
    }
}
