/*
 * Starts the gallery activity with a fake media provider registered under the MediaStore
 * authority, then drives it by clicking rows. Opening one album must fill the photo grid with that
 * bucket's photos. Tapping a photo must finish the activity with RESULT_OK and the photo's content
 * Uri. Back must first close an open album and only cancel when pressed again.
 */
package com.privodex.lib.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.GridView;
import android.widget.ListView;

import com.minovo.nicecam.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Three photos in two MediaStore buckets: the picker lists "all" plus one album per bucket and
 * returns the content Uri of the photo tapped.
 */
@RunWith(RobolectricTestRunner.class)
public class JBGalleryPickTest {

    /** The media provider's answer: id, bucket id, bucket name, newest first. */
    public static class FakeMediaProvider extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // The cursor uses the caller's projection, but each row holds three values;
            // MatrixCursor rejects a row whose length differs from the column count, so the
            // activity must ask for exactly three columns in this order.
            MatrixCursor cursor = new MatrixCursor(projection);
            // The ids count down, so rows come newest first: bucket b1 holds 13 and 11, and b2
            // holds only 12.
            cursor.addRow(new Object[] { 13L, "b1", "Camera" });
            cursor.addRow(new Object[] { 12L, "b2", "Download" });
            cursor.addRow(new Object[] { 11L, "b1", "Camera" });
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private JBGalleryActivity activity;

    private ListView albums;

    private GridView photos;

    @Before
    public void setUp() {
        // The provider is registered before the activity is built, so queries the activity makes
        // while starting already reach the fake.
        Robolectric.buildContentProvider(FakeMediaProvider.class).create(MediaStore.AUTHORITY);
        activity = Robolectric.buildActivity(JBGalleryActivity.class).setup().get();
        albums = activity.findViewById(R.id.gallery_album_list);
        photos = activity.findViewById(R.id.gallery_photo_grid);
    }

    @Test
    public void pickingAPhotoReturnsItsUri() {
        // The ad row heads the album list, then the three albums.
        assertEquals(4, albums.getAdapter().getCount());
        // Row 3 is the "Download" bucket with the one photo of id 12.
        albums.performItemClick(null, 3, 3);
        assertEquals(1, photos.getAdapter().getCount());
        photos.performItemClick(null, 0, 0);

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The result is the external images Uri with the tapped photo's id 12 appended.
        assertEquals(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 12),
                shadowOf(activity).getResultIntent().getData());
    }

    @Test
    public void backLeavesAnAlbumThenCancels() {
        // Row 2 is "Camera", newest first.
        albums.performItemClick(null, 2, 2);
        assertEquals(2, photos.getAdapter().getCount());
        // The first back must only close the album: the activity keeps running and the grid
        // empties.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        assertEquals(0, photos.getAdapter().getCount());

        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        // The second back, with no album open, finishes with RESULT_CANCELED.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }
}
