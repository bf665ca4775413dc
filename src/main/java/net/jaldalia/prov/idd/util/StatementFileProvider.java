/*
 * Serves files from the app's private files folder through content URIs under one authority,
 * opening each file read-only and reporting every one as a PDF. Only the last segment of a URI
 * counts, so getUri and openFile agree on a bare file name.
 */
package net.jaldalia.prov.idd.util;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Hands a saved statement PDF, which stays private to the app, to the viewer that CustomerStatement
 * opens: read-only, by its file name in the app's files folder, to whoever the intent grants it.
 */
public class StatementFileProvider extends ContentProvider {

	public static final String AUTHORITY = "net.jaldalia.prov.idd.statements";

	public static Uri getUri(String fileName) {
		return Uri.parse("content://" + AUTHORITY + "/" + fileName);
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		// the name alone, so that the path stays inside the files folder
		File file = new File(getContext().getFilesDir(), new File(uri.getLastPathSegment()).getName());
		// The requested mode is ignored, and a file that doesn't exist makes open throw
		// FileNotFoundException.
		return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
	}

	@Override
	public String getType(Uri uri) {
		return "application/pdf";
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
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
