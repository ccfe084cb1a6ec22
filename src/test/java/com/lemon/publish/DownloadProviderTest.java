package com.lemon.publish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DownloadProviderTest {
    @Test
    public void rowsGoInComeBackChangeAndGo() {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        Uri uri = Uri.parse("content://freecellking/freecellking");
        // Two rows, so the update and the delete each have to pick their own row through the url
        // selection and leave the other alone.
        for (String name : new String[] {"a", "b"}) {
            ContentValues values = new ContentValues();
            values.put("url", "http://host/" + name + ".apk");
            values.put("path", "/files/" + name + ".apk");
            resolver.insert(uri, values);
        }
        ContentValues changed = new ContentValues();
        changed.put("path", "/files/moved.apk");
        // The ? in the selection is bound to the first selection argument, so only row a gets the
        // new path.
        resolver.update(uri, changed, "url = ?", new String[] {"http://host/a.apk"});
        resolver.delete(uri, "url = ?", new String[] {"http://host/b.apk"});

        // Sorting by _id keeps the order fixed. After b is deleted only a should be left, carrying
        // its moved path.
        Cursor cursor = resolver.query(uri, new String[] {"url", "path"}, null, null, "_id");
        assertEquals(1, cursor.getCount());
        cursor.moveToFirst();
        assertEquals("http://host/a.apk", cursor.getString(0));
        assertEquals("/files/moved.apk", cursor.getString(1));
        cursor.close();

        assertNull(resolver.query(Uri.parse("content://freecellking/other"), null, null, null, null));
    }
}
