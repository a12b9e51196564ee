// The Android host's part of the start (Robolectric stands in for the device): the device's contacts
// provider, holding the contacts added to it.
package co.valmera.run;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

public class DeviceContacts extends ContentProvider {
    private static final List<String[]> CONTACTS = new ArrayList<>();

    /** Installs the provider on the device with these contacts (name, number pairs). */
    public static void install(String... nameNumberPairs) {
        CONTACTS.clear();
        for (int i = 0; i < nameNumberPairs.length; i += 2) CONTACTS.add(new String[]{nameNumberPairs[i], nameNumberPairs[i + 1]});
        Robolectric.setupContentProvider(DeviceContacts.class, ContactsContract.AUTHORITY);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(projection);
        CONTACTS.stream().sorted((a, b) -> a[0].compareToIgnoreCase(b[0])).forEach(contact -> cursor.addRow(new Object[]{contact[0], contact[1]}));
        return cursor;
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
