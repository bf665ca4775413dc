/*
 * Shows one contact's phone numbers from the Android contacts provider and calls the one the user
 * taps. onCreate reads the contact id and name from the launching intent and queries that
 * contact's phone rows. It strips each number to digits, turns its type code into a label and
 * stores both in contactsList, which CallListAdapter renders. The item click listener sorts the
 * tapped number by its leading characters and length. Numbers starting with "0030" and numbers
 * matching the listed local patterns are dialled directly; all others first go through a
 * confirmation dialog that rewrites them behind a "0030" prefix.
 */
package net.jaldalia.prov.idd.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.jaldalia.prov.idd.R;
import net.jaldalia.prov.idd.util.IddButtonListener;

public class Call extends Activity {
    private Cursor allContactCursor;
    private TextView contactName;
    private ListView callListView;
    /**
     * One map per phone row, keyed "contactType" (label text) and "contactPhone" (digits only); it
     * is filled once in onCreate and shared by the adapter and the click listener, so a list
     * position indexes straight into it.
     */
    private List<Map<String, String>> contactsList;
    private ImageView contactIcon;
    /**
     * Matcher for "^00[0-9]*" over the last tapped number; the click listener sets it and the
     * dialog's OK handler reads it later, so it reflects the most recent tap.
     */
    private Matcher matcher;
    /**
     * Row view of the last tapped item; it is turned blue on tap and set back to transparent by
     * the dialog buttons and by the click listener itself.
     */
    private View onClickView;

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tel);

        final Button usageButton = (Button) findViewById(R.id.usageButton);
        final Button rateButton = (Button) findViewById(R.id.rateButton);
        final Button addressBookButton = (Button) findViewById(R.id.addressBookButton);
        final Button customerStatementButton = (Button) findViewById(R.id.customerStatementButton);
        final Button aboutButton = (Button) findViewById(R.id.aboutButton);
        final Button backButton = (Button) findViewById(R.id.backButton);

        // Each footer button gets its own IddButtonListener instance bound to this activity; only
        // the address book button is given a different background, footaddressbook_p.
        usageButton.setOnClickListener(new IddButtonListener(this));
        rateButton.setOnClickListener(new IddButtonListener(this));
        addressBookButton.setOnClickListener(new IddButtonListener(this));

        customerStatementButton.setOnClickListener(new IddButtonListener(this));

        aboutButton.setOnClickListener(new IddButtonListener(this));
        backButton.setOnClickListener(new IddButtonListener(this));
        addressBookButton.setBackgroundResource(R.drawable.footaddressbook_p);

        contactName = (TextView)findViewById(R.id.contactName);
        callListView = (ListView)findViewById(R.id.callListView);
        contactIcon = (ImageView)findViewById(R.id.contactIcon);

        Intent intent = getIntent();
        // Long.parseLong inside the phone loop throws NumberFormatException if CONTACT_ID is
        // missing or not numeric and a phone row comes back.
        String contactId = intent.getStringExtra("CONTACT_ID");
        String contactNameValue = intent.getStringExtra("CONTACT_NAME");
        contactName.setText(contactNameValue);

        allContactCursor = getContentResolver().query(
                ContactsContract.Contacts.CONTENT_URI,
                null,
                ContactsContract.Contacts.Photo._ID + "=" + contactId,
                null,
                null);

        contactsList = new ArrayList<Map<String, String>>();
        Cursor phones = getContentResolver().query(
                ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                null,
                ContactsContract.CommonDataKinds.Phone.CONTACT_ID +" = " + contactId, null, null);

        // Matches a single digit, so the find loop below collects every digit in order and drops
        // all else: "+44 (20) 1234-5678" becomes "442012345678", and a number with no digits
        // becomes "".
        String phoneReg = "\\d";
        Pattern phonePattern = Pattern.compile(phoneReg);
        Matcher phoneMatcher;

        // moveToFirst returns false when the contact has no phones, which leaves contactsList
        // empty and the list blank.
        if (phones.moveToFirst())
        {
            do
            {
                String type = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));
                String phoneNumber = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                phoneMatcher = phonePattern.matcher(phoneNumber);

                // Keep only the digits of the number
                StringBuffer phoneAppender = new StringBuffer();
                while (phoneMatcher.find()) {
                    phoneAppender.append(phoneMatcher.group());
                }
                phoneNumber = phoneAppender.toString();

                // The photo URI is built from the contact id, not from the phone row, so every
                // iteration loads and sets the same picture; when the contact has no photo the
                // stream is null and the icon is left unchanged.
                Uri uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, Long.parseLong(contactId));
                InputStream photoData = ContactsContract.Contacts.openContactPhotoInputStream(getContentResolver(), uri);
                if (photoData != null) {
                    Bitmap contactPhoto = BitmapFactory.decodeStream(photoData);
                    contactIcon.setImageDrawable(new BitmapDrawable(contactPhoto));
                    try {
                        photoData.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                // Type codes are compared as strings: codes 1 to 6 each map to their own label,
                // while 7 and any other value, including a null type, fall to phone_type_other.
                if ("1".equals(type)) {
                    type = getResources().getString(R.string.phone_type_home);
                } else if ("2".equals(type)) {
                    type = getResources().getString(R.string.phone_type_mobile);
                } else if ("3".equals(type)) {
                    type = getResources().getString(R.string.phone_type_work);
                } else if ("7".equals(type)) {
                    type = getResources().getString(R.string.phone_type_other);
                } else if ("4".equals(type)) {
                    type = getResources().getString(R.string.phone_type_work_fax);
                } else if ("5".equals(type)) {
                    type = getResources().getString(R.string.phone_type_home_fax);
                } else if ("6".equals(type)) {
                    type = getResources().getString(R.string.phone_type_bp);
                } else {
                    type = getResources().getString(R.string.phone_type_other);
                }

                Map<String, String> map = new HashMap<String, String>();
                map.put("contactType", type);
                map.put("contactPhone", phoneNumber);
                contactsList.add(map);
            }
            while (phones.moveToNext());
        }
        phones.close();
        allContactCursor.close();

        // The adapter is created only after contactsList is complete, so getCount sees the final
        // size from the first layout on.
        adapter = new CallListAdapter();
        callListView.setAdapter(adapter);

        callListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long listId) {
                Map<String, String> map = contactsList.get(position);
                onClickView = view;

                view.setBackgroundColor(android.graphics.Color.BLUE);
                String phoneNo = map.get("contactPhone").replace("-", "");
                // Only matches when "00" is followed by digits alone, e.g. "0044123" matches and
                // "044123" does not; the OK handler uses matches() on it to choose the "00"
                // rewrite.
                String iddPhoneNoExp = "^00[0-9]*";
                Pattern pattern = Pattern.compile(iddPhoneNoExp);
                matcher = pattern.matcher(phoneNo);

                // Numbers starting "0030" are tested first and dialled unchanged, so they never
                // reach the "00" rule. Otherwise a listed prefix, or failing every local pattern
                // (a "1" number under 8 digits, 8 digits starting 2, 3 or 5-9, "80" or "900"
                // longer than 8, "*" or "#" with more after it, "852", "133" with 11 digits,
                // "1357" with 12), opens the dialog. Example: "23456789" is dialled directly,
                // while "12345678" (starts with 1 but is 8 long) opens the dialog.
                if (phoneNo.startsWith("0030")) {
                    Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneNo));
                    callIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(callIntent);
                } else if ((phoneNo.startsWith("+") && !phoneNo.startsWith("+852")) ||
                        phoneNo.startsWith("00") || phoneNo.startsWith("15") ||
                        (phoneNo.startsWith("16") && !phoneNo.startsWith("1600") && !phoneNo.startsWith("1666")) ||
                        phoneNo.startsWith("1718") || phoneNo.startsWith("1966") || phoneNo.startsWith("1968") ||
                        !((phoneNo.startsWith("1") && phoneNo.length() < 8) ||
                        ((phoneNo.startsWith("2") || phoneNo.startsWith("3") || phoneNo.startsWith("5") || phoneNo.startsWith("6") || phoneNo.startsWith("7") || phoneNo.startsWith("8") || phoneNo.startsWith("9")) && phoneNo.length() == 8) ||
                        (phoneNo.startsWith("80") && phoneNo.length() > 8) ||
                        (phoneNo.startsWith("900") && phoneNo.length() > 8) ||
                        (phoneNo.startsWith("*") && phoneNo.length() > 1) ||
                        (phoneNo.startsWith("#") && phoneNo.length() > 1) ||
                        phoneNo.startsWith("+852") || phoneNo.startsWith("852") ||
                        (phoneNo.startsWith("133") && phoneNo.length() == 11) ||
                        (phoneNo.startsWith("1357") && phoneNo.length() == 12))) {
                    // International or unrecognised numbers: offer to dial through the 0030 prefix
                    AlertDialog.Builder builder = new AlertDialog.Builder(Call.this);
                    // setCancelable(false) stops the back key from dismissing the dialog, so the
                    // user has to pick OK or Cancel.
                    builder.setMessage(getResources().getString(R.string.confirm_0030_dial))
                            .setCancelable(false)
                            .setPositiveButton(getResources().getString(R.string.dialog_ok), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // If no branch below applies, callPhoneNo stays empty and the
                                    // intent carries just "tel:".
                                    String callPhoneNo = "";

                                    if (phoneNo.startsWith("+") && !phoneNo.startsWith("+852")) {
                                        callPhoneNo = phoneNo.replace("+", "0030");
                                    } else if (matcher.matches()) {
                                        // These prefixes are three characters long: "0011234"
                                        // drops "001" and becomes "00301234". The next branch
                                        // drops four characters instead, so "0051234" becomes
                                        // "0030234".
                                        if (phoneNo.startsWith("001") || phoneNo.startsWith("002") || phoneNo.startsWith("007") || phoneNo.startsWith("009")) {
                                            callPhoneNo = "0030" + phoneNo.substring(3, phoneNo.length());
                                        } else if (phoneNo.startsWith("005") || phoneNo.startsWith("006") || phoneNo.startsWith("008")) {
                                            callPhoneNo = "0030" + phoneNo.substring(4, phoneNo.length());
                                        } else {
                                            // 00 and the country code: "00441234567890" becomes
                                            // "0030441234567890".
                                            callPhoneNo = "0030" + phoneNo.substring(2, phoneNo.length());
                                        }
                                    } else if (phoneNo.startsWith("15") || phoneNo.startsWith("16") || phoneNo.startsWith("1718") || phoneNo.startsWith("1966") || phoneNo.startsWith("1968")) {
                                        // Drops the first four characters: "1512345678" becomes
                                        // "0030345678".
                                        callPhoneNo = "0030" + phoneNo.substring(4, phoneNo.length());
                                    } else if (!((phoneNo.startsWith("1") && phoneNo.length() < 8) ||
                                            ((phoneNo.startsWith("2") || phoneNo.startsWith("3") || phoneNo.startsWith("5") || phoneNo.startsWith("6") || phoneNo.startsWith("7") || phoneNo.startsWith("8") || phoneNo.startsWith("9")) && phoneNo.length() == 8) ||
                                            (phoneNo.startsWith("80") && phoneNo.length() > 8) ||
                                            (phoneNo.startsWith("900") && phoneNo.length() > 8) ||
                                            (phoneNo.startsWith("*") && phoneNo.length() > 1) ||
                                            (phoneNo.startsWith("#") && phoneNo.length() > 1) ||
                                            (phoneNo.startsWith("+852") || phoneNo.startsWith("852")) ||
                                            (phoneNo.startsWith("133") && phoneNo.length() == 11) ||
                                            (phoneNo.startsWith("1357") && phoneNo.length() == 12))) {
                                        // Any other number that fits no local pattern is kept
                                        // whole behind the prefix: "12345678" becomes
                                        // "003012345678".
                                        callPhoneNo = "0030" + phoneNo;
                                    }

                                    onClickView.setBackgroundColor(android.graphics.Color.TRANSPARENT);
                                    Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + callPhoneNo));
                                    callIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(callIntent);
                                }
                            }).setNegativeButton(getResources().getString(R.string.dialog_cancel), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // Cancel dials nothing and only clears the row highlight.
                                    dialog.cancel();
                                    onClickView.setBackgroundColor(android.graphics.Color.TRANSPARENT);
                                }
                            }).show();
                } else {
                    // Numbers that fit a local pattern are dialled exactly as stored.
                    onClickView.setBackgroundColor(android.graphics.Color.TRANSPARENT);
                    Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneNo));
                    callIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(callIntent);
                }

                // AlertDialog.show does not block, so this also runs right after the dialog
                // appears; the highlight is cleared as soon as this listener returns, whichever
                // branch ran.
                onClickView.setBackgroundColor(android.graphics.Color.TRANSPARENT);
            }
        });
    }

    private CallListAdapter adapter;
    /**
     * Exposes contactsList to the ListView; positions also serve as item ids.
     */
    private class CallListAdapter extends BaseAdapter {
        private LayoutInflater inflater = LayoutInflater.from(Call.this);

        public CallListAdapter() {
        }

        @Override
        public int getCount() {
            return contactsList.size();
        }

        @Override
        public Object getItem(int position) {
            return contactsList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Inflates call_list_item only when no recycled view is offered, caching its two TextViews
         * in a ViewHolder set as the view's tag, and a recycled view reuses that holder. Every
         * call overwrites both texts and sets both colours to black_text, so nothing carries over
         * from the row's previous position.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.call_list_item, null);
                viewHolder = new ViewHolder();
                viewHolder.contactType = (TextView) convertView.findViewById(R.id.contactType);
                viewHolder.contactPhoneNo = (TextView) convertView.findViewById(R.id.contactPhoneNo);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            Map<String, String> callMap = contactsList.get(position);
            String contactType = callMap.get("contactType");
            String contactNumber = callMap.get("contactPhone");
            viewHolder.contactType.setText(contactType);
            viewHolder.contactPhoneNo.setText(contactNumber);

            viewHolder.contactType.setTextColor(Call.this.getResources().getColor(R.color.black_text));
            viewHolder.contactPhoneNo.setTextColor(Call.this.getResources().getColor(R.color.black_text));

            return convertView;
        }

        /**
         * Holds a row's label and number views so that getView skips findViewById on reused rows.
         */
        private class ViewHolder {
            TextView contactType;
            TextView contactPhoneNo;
        }
    }
}
