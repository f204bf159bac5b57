package com.example.pridetro;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

/** The device's media store, which the gallery's pick hands back: one picture, at its file's path. */
public class DeviceGallery extends ContentProvider {

	private static String path;

	/** Puts the picture at that path (null: none known) and returns the address the gallery hands back. */
	public static Uri install(String picture) {
		// The path is static because Robolectric builds the provider instance itself, and query
		// reads the path from here.
		path = picture;
		Robolectric.setupContentProvider(DeviceGallery.class, MediaStore.AUTHORITY);
		return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1");
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		// Every query gets this one DATA row, whatever its address, projection or selection. With
		// a null picture the column holds null.
		MatrixCursor pictures = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
		pictures.addRow(new Object[] { path });
		return pictures;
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
