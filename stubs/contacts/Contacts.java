// Contacts is a small stand-in, for the tests and tries under Robolectric, of the phone's contacts
// provider (ContactsContract.AUTHORITY), which Robolectric does not have. It answers the two
// queries FriendReadThread makes: the contacts (Contacts.CONTENT_URI: _id, has_phone_number,
// display_name) and one contact's numbers (CommonDataKinds.Phone.CONTENT_URI, selection
// "contact_id = N": contact_id, data1), from the contacts put in with add(name, numbers...).
// A phone with no contacts answers empty cursors. Register it with
// Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY); TestServer does,
// before each test, after clear().

package stub.contacts;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Contacts extends ContentProvider {

	private static final List<Object[]> contacts = new ArrayList<>();	// {id, name, numbers}
	private static final Pattern CONTACT_ID = Pattern.compile("\\s*contact_id\\s*=\\s*(\\d+)\\s*");

	/** Puts a contact in, with no number or some; returns its _id. */
	public static synchronized long add(String name, String... numbers) {
		long id = contacts.size() + 1;
		contacts.add(new Object[] {id, name, numbers});
		return id;
	}

	public static synchronized void clear() {
		contacts.clear();
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		synchronized (Contacts.class) {
			if (uri.equals(ContactsContract.Contacts.CONTENT_URI)) {
				MatrixCursor c = new MatrixCursor(new String[] {ContactsContract.Contacts._ID,
						ContactsContract.Contacts.HAS_PHONE_NUMBER, ContactsContract.Contacts.DISPLAY_NAME});
				for (Object[] contact : contacts) {
					c.addRow(new Object[] {contact[0], ((String[]) contact[2]).length > 0 ? "1" : "0", contact[1]});
				}
				return c;
			}
			if (uri.equals(ContactsContract.CommonDataKinds.Phone.CONTENT_URI)) {
				MatrixCursor c = new MatrixCursor(new String[] {ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
						ContactsContract.CommonDataKinds.Phone.NUMBER});
				Matcher m = selection == null ? null : CONTACT_ID.matcher(selection);
				for (Object[] contact : contacts) {
					if (m != null && !(m.matches() && Long.parseLong(m.group(1)) == (Long) contact[0])) continue;
					for (String number : (String[]) contact[2]) {
						c.addRow(new Object[] {contact[0], number});
					}
				}
				return c;
			}
			throw new IllegalArgumentException("Contacts stand-in: no such table " + uri);
		}
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		throw new UnsupportedOperationException("Contacts stand-in: read only; use Contacts.add");
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException("Contacts stand-in: read only; use Contacts.clear");
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException("Contacts stand-in: read only");
	}
}
