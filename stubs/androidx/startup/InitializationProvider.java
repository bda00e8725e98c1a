package androidx.startup;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import androidx.profileinstaller.ProfileInstallerInitializer;

// Stand-in for androidx.startup's InitializationProvider, which the manifest declares so that the
// libraries' initializers run as the app starts: here the one the app bundles. It serves no data.
public final class InitializationProvider extends ContentProvider {
    @Override
    public boolean onCreate() {
        // The library's AppInitializer discovers every initializer named in the manifest metadata,
        // while this stub always runs just this one.
        new ProfileInstallerInitializer().create(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        throw new IllegalStateException("Not allowed.");
    }

    @Override
    public String getType(Uri uri) {
        throw new IllegalStateException("Not allowed.");
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new IllegalStateException("Not allowed.");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new IllegalStateException("Not allowed.");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new IllegalStateException("Not allowed.");
    }
}
