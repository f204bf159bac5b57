package com.example.pridetro;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;

import org.robolectric.Robolectric;

/**
 * The device's contacts, which the contact picker hands back: one contact with a phone number, at
 * ContactsContract's own addresses.
 */
public class DeviceContacts extends ContentProvider {

	public static final String NAME = "赵六";
	public static final String NUMBER = "13700000001";
	/** The contacts cursor handed out last. */
	public static Cursor contacts;

	/** Puts the contacts on the device and returns the address the picker hands back for the contact. */
	public static Uri install() {
		// Registers this provider under ContactsContract's own authority, so the app's queries on
		// contact addresses reach it and not the platform's provider.
		Robolectric.setupContentProvider(DeviceContacts.class, ContactsContract.AUTHORITY);
		return Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "1");
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		// Phone lookups come under /data/phones. Every other path gets the single contact row.
		if (uri.getPath().startsWith("/data/phones")) {
			MatrixCursor phones = new MatrixCursor(new String[] { ContactsContract.CommonDataKinds.Phone.NUMBER });
			// Only a selection whose first argument is contact "1" gets the number. Any other id,
			// or no selectionArgs at all, gets an empty cursor.
			if (selectionArgs != null && "1".equals(selectionArgs[0])) {
				phones.addRow(new Object[] { NUMBER });
			}
			return phones;
		}
		MatrixCursor contacts = new MatrixCursor(new String[] { ContactsContract.Contacts._ID,
				ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts.HAS_PHONE_NUMBER });
		contacts.addRow(new Object[] { "1", NAME, "1" });
		// Kept in the static field so a test can reach the last cursor handed out.
		DeviceContacts.contacts = contacts;
		return contacts;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
