package com.quadania.bob.social;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.net.Uri;
import android.provider.MediaStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class FileProviderUtilTest {

    @Test
    public void savedVideoIsCopiedIntoThePublishedGalleryItem() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        File video = new File(activity.getCacheDir(), "clip.mp4");
        try (FileOutputStream out = new FileOutputStream(video)) {
            out.write(new byte[] {7, 8, 9});
        }
        ShadowContentResolver resolver = shadowOf(activity.getContentResolver());
        ByteArrayOutputStream gallery = new ByteArrayOutputStream();
        Uri item = MediaStore.Video.Media.EXTERNAL_CONTENT_URI.buildUpon().appendPath("1").build();
        resolver.registerOutputStream(item, gallery);

        FileProviderUtil.SaveVideo(activity, new String[] {video.getPath()});

        ContentValues inserted = resolver.getInsertStatements().get(0).getContentValues();
        assertEquals("Pictures/dh", inserted.getAsString(MediaStore.MediaColumns.RELATIVE_PATH));
        assertEquals(1, (int) inserted.getAsInteger(MediaStore.MediaColumns.IS_PENDING));
        assertArrayEquals(new byte[] {7, 8, 9}, gallery.toByteArray());
        ShadowContentResolver.UpdateStatement published = resolver.getUpdateStatements().get(0);
        assertEquals(item, published.getUri());
        assertEquals(0, (int) published.getContentValues().getAsInteger(MediaStore.MediaColumns.IS_PENDING));
    }
}
