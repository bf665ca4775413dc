/*
 * Lists the device's contacts that have a phone number and hands a picked contact to Call as
 * CONTACT_ID and CONTACT_NAME extras. onCreate first shows an unfiltered contact cursor through
 * ContactNameAdapter, which also feeds the name box's suggestions. onResume then starts an async
 * query sorted by sort_key. ContactQueryHandler copies each non-empty result into
 * contentValuesList and swaps in a ListAdapter with letter headers. Typing in the name box runs
 * the filter query and also a matching async query, so the list narrows to the typed text whenever
 * that text has matches.
 */
package net.jaldalia.prov.idd.ui;

import android.app.Activity;
import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CursorAdapter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

import net.jaldalia.prov.idd.R;
import net.jaldalia.prov.idd.project.IddApplication;
import net.jaldalia.prov.idd.util.IddButtonListener;

public class SearchContact extends Activity {
	private AutoCompleteTextView autoTextView;
	private HashMap<String, Integer> alphaIndexer;// 存放存在的汉语拼音首字母和与之对应的列表位置
	private ListView personList;// 展示联系人列表
	/**
	 * Rewritten by each ListAdapter construction with one letter per row, not one per distinct
	 * letter, so its length equals the row count.
	 */
	private String[] sections;// 存放存在的汉语拼音首字母
	private TextView mDialogText;
	private Handler mHandler;
	private float mHeight;
	private List<ContentValues> contentValuesList;// 存放联系人信息的列表（包括联系人ID，联系人姓名，排序键）
	private final static String NUMBER = "number";// 联系人列表中放Map的key
	private final static String NAME = "name";// 联系人列表中放Map的key
	private final static String SORT_KEY = "sort_key";// 联系人列表中放Map的key
	/**
	 * Includes _ID because CursorAdapter needs an _id column; used by the name filter query.
	 */
	private final String[] PEOPLE_PROJECTION = new String[] {
			ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME,
			ContactsContract.Contacts.HAS_PHONE_NUMBER };
	private AsyncQueryHandler asyncQuery;
	/**
	 * Every ListAdapter construction appends to this list and nothing clears it, so it grows by
	 * the row count with each new query result.
	 */
	private List<String> sectionsList = new ArrayList<String>();// 存放存在的汉语拼音首字母
	private Cursor allContactCursor;
	private CheckBox selectInterTelBox;// 是否开启国际通话
	private int interTelFlag = 0;// 是否开启国际通话标识
	/**
	 * Holds the ListAdapter once a query result arrives; the list click handler compares against
	 * it to tell which adapter is showing.
	 */
	private BaseAdapter adapter;// 通讯录列表适配器
	LinearLayout letterLayout; // 存字母的布局
	LinearLayout.LayoutParams letterLayoutParams;
	private Cursor phone;

	/**
	 * Text size, height and vertical padding applied to each row that LetterAdapter inflates.
	 */
	private int letterHeight = 11;
	private int letterSize = 9;
	private int letterPadding = 0;
	/**
	 * 27 index labels: # for anything that is not a letter, then A to Z, the same values getAlpha
	 * can return.
	 */
	private static final String[] letters = new String[] { "#", "A", "B", "C",
			"D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P",
			"Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z" };
	private SharedPreferences iddSettings;

	int screenHeight;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.search_contact);

		final IddApplication iddApplication = (IddApplication) getApplicationContext();
		iddSettings = iddApplication.getIddSettings();

		mDialogText = (TextView) findViewById(R.id.fast_position);
		mHandler = new Handler();

		personList = (ListView) findViewById(R.id.listView);

		asyncQuery = new ContactQueryHandler(getContentResolver());

		Button homeButton = (Button) findViewById(R.id.homeButton);
		homeButton.setOnClickListener(new IddButtonListener(this));

		letterLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		letterLayout = (LinearLayout) findViewById(R.id.linearLayout5);
		ContentResolver resolver = getContentResolver();
		// Queries every contact with all columns on the calling thread, so the list has rows
		// before the sorted async result from onResume arrives; unlike that result, it includes
		// contacts without a phone number.
		allContactCursor = getApplicationContext().getContentResolver().query(
				ContactsContract.Contacts.CONTENT_URI, null, null, null, null);

		autoTextView = (AutoCompleteTextView) findViewById(R.id.nameText);

		// One adapter instance backs both views, so filtering from the name box also changes the
		// rows behind personList while personList still shows this adapter.
		ContactNameAdapter nameAdapter = new ContactNameAdapter(this, allContactCursor);// 绑定数据
		personList.setAdapter(nameAdapter);
		autoTextView.setAdapter(nameAdapter);

		autoTextView
				.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
					public void onItemClick(
							android.widget.AdapterView<?> parent, View v,
							int position, long id) {
						// id is the row's _ID from ContactNameAdapter's cursor, narrowed to int.
						int contactID = (int) id;

						Intent intent = new Intent(SearchContact.this, Call.class);
						// CLEAR_TOP reuses a Call activity already in the task and closes any
						// activities above it.
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

						intent.putExtra("CONTACT_ID", String.valueOf(contactID));
						intent.putExtra("CONTACT_NAME", ((TextView) v).getText().toString());
						// Clears the box so the chosen name does not stay behind as filter text.
						autoTextView.setText("");
						startActivity(intent);
					}

				});

		personList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long listId) {
				String contactID;
				String contactName;
				// Compares adapter instances because ListAdapter ids are positions, while
				// ContactNameAdapter ids are contact _IDs.
				if (parent.getAdapter() == adapter) {
					// listId comes from ListAdapter.getItemId, which returns the position, so it
					// indexes contentValuesList, the list the current adapter was built from.
					ContentValues cv = contentValuesList.get((int) listId);
					// onQueryComplete stores this under CONTACTID as the string it read from the
					// _ID column.
					contactID = cv.get("CONTACTID").toString();
					contactName = cv.getAsString(NAME);
				} else {
					// ContactNameAdapter's rows, listed until a query result replaces them: listId is the
					// contact's _ID.
					Cursor row = (Cursor) parent.getItemAtPosition(position);
					contactID = String.valueOf(listId);
					contactName = row.getString(row.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
				}
				Intent intent = new Intent(SearchContact.this, Call.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("CONTACT_ID", contactID);
				intent.putExtra("CONTACT_NAME", contactName);
				startActivity(intent);
			}
		});

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so returning to this screen reloads the sorted list; the result
		// arrives in ContactQueryHandler.onQueryComplete.
		Uri uri = ContactsContract.Contacts.CONTENT_URI;

		// Column order matters: onQueryComplete reads these columns by index as id, name and sort
		// key.
		String[] projection = new String[] { ContactsContract.Contacts._ID,
				ContactsContract.Contacts.DISPLAY_NAME, SORT_KEY, };

		// 联系人的选取条件，以下条件截取没有电话号码的记录
		String selection = ContactsContract.Contacts.HAS_PHONE_NUMBER + "==1";

		// 按照sort_key升序查詢
		asyncQuery.startQuery(0, null, uri, projection, selection,
				null, SORT_KEY + " COLLATE LOCALIZED asc");

	}

	// 设置adapter

	private void setAdapter(List<ContentValues> list) {

		// Building a ListAdapter also rewrites sections and extends sectionsList.
		adapter = new ListAdapter(this, list);
		personList.setAdapter(adapter);

	}

	/**
	 * Adapter over the 27 index labels, each shown as a centred TextView styled from letterSize,
	 * letterHeight and letterPadding.
	 */
	private class LetterAdapter extends BaseAdapter {
		private LayoutInflater inflater;

		public LetterAdapter() {
			inflater = LayoutInflater.from(SearchContact.this);

		}

		public int getCount() {
			return letters.length;
		}

		public Object getItem(int position) {
			return letters[position];
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Size, height and padding are set only when a row is first inflated; recycled rows
			// keep them, and only the text is reset.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.letter_list_item, null);
				holder = new ViewHolder();
				holder.aletter = (TextView) convertView
						.findViewById(R.id.aletter);

				holder.aletter.setTextSize(letterSize);
				holder.aletter.setHeight(letterHeight);
				holder.aletter.setPadding(5, letterPadding, 5, letterPadding);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			String letter = letters[position];
			holder.aletter.setText(letter);

			holder.aletter.setTextColor(getResources().getColor(R.color.black_text));
			holder.aletter.setGravity(Gravity.CENTER);

			return convertView;
		}

		private class ViewHolder {
			TextView aletter;
		}

	}

	/**
	 * 联系人列表的适配器，按首字母分组显示
	 */
	private class ListAdapter extends BaseAdapter implements SectionIndexer {
		private LayoutInflater inflater;
		private List<ContentValues> list;
		private HashMap<String, Integer> alphaIndexer;

		public ListAdapter(Context context, List<ContentValues> list) {
			inflater = LayoutInflater.from(context);
			this.list = list;
			alphaIndexer = new HashMap<String, Integer>();
			sections = new String[list.size()];

			// Because put overwrites, alphaIndexer ends up mapping each letter to the last row
			// with that letter. For the sort keys a, b, bo it holds A to 0 and B to 2, and
			// sections becomes [A, B, B].
			for (int index = 0; index < list.size(); index++) {
				// 当前汉语拼音首字母
				String currentStr = getAlpha(list.get(index).getAsString(
						SORT_KEY));
				alphaIndexer.put(currentStr, index);// 存放存在的汉语拼音首字母和与之对应的列表位置
				sections[index] = currentStr;
				sectionsList.add(sections[index]);

			}
		}

		public int getCount() {
			return list.size();
		}

		public Object getItem(int position) {
			return list.get(position);
		}

		/**
		 * Returns the position, which the list click handler uses as an index into
		 * contentValuesList.
		 */
		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.list_item, null);
				holder = new ViewHolder();
				holder.alpha = (TextView) convertView.findViewById(R.id.alpha);
				holder.name = (TextView) convertView.findViewById(R.id.name);
				holder.number = (TextView) convertView.findViewById(R.id.number);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			String name = list.get(position).getAsString(NAME);
			holder.name.setText(name);// 设置联系人姓名

			holder.name.setTextColor(getResources().getColor(R.color.black_text));
			String currentStr = getAlpha(list.get(position).getAsString(
					SORT_KEY));
			// 上一个汉语拼音首字母，如果不存在为“ ”

			String previousStr = (position - 1) >= 0 ? getAlpha(list.get(
					position - 1).getAsString(SORT_KEY)) : " ";

			// For position 0, previousStr is a space, which getAlpha never returns, so the first
			// row always shows its header. Later rows show a header only where the letter changes:
			// for Anna, Ben, Bob the headers are A, B and then hidden.
			if (!previousStr.equals(currentStr)) {
				holder.alpha.setVisibility(View.VISIBLE);
				holder.alpha.setText(currentStr);
			} else {
				holder.alpha.setVisibility(View.GONE);
			}

			return convertView;
		}

		private class ViewHolder {
			TextView alpha;
			TextView name;
			TextView number;
		}

		/**
		 * Treats section as a row index into sections, reading two rows back when section is 2 or
		 * more, and returns the last position holding that row's letter. With sections [A, B, B]
		 * and A to 0, B to 2, section 3 reads sections[1] = B and returns 2; section 1 also reads
		 * B and returns 2.
		 */
		public int getPositionForSection(int section) {
			String keyword;
			if (section - 2 >= 0)
				keyword = sections[section - 2];
			else
				keyword = sections[section];

			return alphaIndexer.get(keyword);

		}

		/**
		 * Every position reports section 0.
		 */
		public int getSectionForPosition(int position) {
			return 0;
		}

		/**
		 * Returns the shared outer array, which a newer ListAdapter rewrites.
		 */
		public Object[] getSections() {
			return sections;
		}
	}

	/**
	 * Cursor adapter with one display name per row. It fills both the initial list and the name
	 * box's dropdown, and its filter queries contacts by name.
	 */
	public class ContactNameAdapter extends CursorAdapter implements Filterable {
		public ContactNameAdapter(Context context, Cursor c) {
			super(context, c);
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {

			((TextView) view).setText(cursor.getString(cursor
					.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME)));
			((TextView) view).setTextColor(getResources().getColor(R.color.black_text));

		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			final LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Use a (custom) view, or a predefined one
			final TextView view = (TextView) inflater.inflate(
					android.R.layout.simple_dropdown_item_1line, null);
			// The text is also set here; bindView sets it again and adds the colour.
			view.setText(cursor.getString(cursor
					.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME)));
			return view;
		}

		@Override
		public Cursor runQueryOnBackgroundThread(CharSequence constraint) {
			// GLOB is case-sensitive, so both sides are upper-cased: typing li becomes *LI*, which
			// matches ALICE. A typed * or ? also acts as a GLOB wildcard.
			String where = "UPPER("
					+ ContactsContract.Contacts.DISPLAY_NAME
					+ ") GLOB ? AND "
					+ ContactsContract.Contacts.HAS_PHONE_NUMBER
					+ "==1";
			String[] whereArgs = new String[] { '*'
					+ constraint.toString().toUpperCase() + '*' };
			// The returned cursor becomes the adapter's cursor, and this field then refers to the
			// latest filter result.
			allContactCursor = getApplicationContext().getContentResolver()
					.query(ContactsContract.Contacts.CONTENT_URI,
							PEOPLE_PROJECTION, where, whereArgs, null);

			// Also starts an async query with the same filter and onResume's columns, whose result
			// goes through onQueryComplete like the one from onResume.
			asyncQuery.startQuery(0, null,
					ContactsContract.Contacts.CONTENT_URI, new String[] { ContactsContract.Contacts._ID,
							ContactsContract.Contacts.DISPLAY_NAME, SORT_KEY },
					where, whereArgs, SORT_KEY + " COLLATE LOCALIZED asc");

			return allContactCursor;
		}
	}

	/**
	 * 取字符串的首字母（大写），不是英文字母时返回 #
	 */

	private String getAlpha(String str) {
		String sortString = "";
		// Examples: null or blank gives #, " zoe" gives Z, "3com" gives #, and any first character
		// outside A to Z and a to z gives #.
		if (str == null) {
			sortString = "#";
		} else if (str.trim().length() == 0) {
			sortString = "#";
		} else {
			sortString = str.trim().substring(0, 1);
			char firstChar = sortString.charAt(0);
			// 正则表达式，判断首字母是否是英文字母

			Pattern pattern = Pattern.compile("^[A-Za-z]+$");
			if (pattern.matcher(String.valueOf(firstChar)).matches()) {
				sortString = String.valueOf(firstChar).toUpperCase();
			} else {

				sortString = "#";
			}
		}
		return sortString;

	}

	/**
	 * Receives the results of both startQuery calls (token 0, no cookie) on the thread that
	 * created it, here the main thread, so it may update views.
	 */
	private class ContactQueryHandler extends AsyncQueryHandler {

		public ContactQueryHandler(ContentResolver cr) {
			super(cr);
		}

		@Override
		protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
			// A null or empty result leaves the current adapter and contentValuesList untouched,
			// so a query with no matches keeps the previous list on screen.
			if (cursor != null && cursor.getCount() > 0) {
				// A new list each time, so the list behind the adapter on screen is not changed
				// while it is displayed.
				contentValuesList = new ArrayList<ContentValues>();
				cursor.moveToFirst();

				for (int i = 0; i < cursor.getCount(); i++) {
					ContentValues cv = new ContentValues();

					// Reads columns by position, which relies on both startQuery projections
					// listing _ID, DISPLAY_NAME and sort_key in that order.
					cursor.moveToPosition(i);
					String id = cursor.getString(0);
					String name = cursor.getString(1);
					String sortKey = cursor.getString(2);

					cv.put("CONTACTID", id);
					cv.put(NAME, name);
					cv.put(SORT_KEY, sortKey);

					contentValuesList.add(cv);

				}

				if (contentValuesList.size() > 0) {

					setAdapter(contentValuesList);

				}
			}
			// The values were copied into ContentValues as strings, so the cursor can be closed
			// after the loop; an empty cursor is closed too.
			if (cursor != null) {
				cursor.close();
			}
		}

	}

	/**
	 * Any returning result, whatever its codes, finishes this screen and starts a fresh
	 * SearchContact, which runs onCreate and onResume again.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		onFinish();
		Intent intent = new Intent(SearchContact.this, SearchContact.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		startActivity(intent);

	}

	public void onFinish() {

		super.finish();
	}
}
