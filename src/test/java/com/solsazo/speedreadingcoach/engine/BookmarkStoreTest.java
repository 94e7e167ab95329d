/*
 * Checks BookmarkStore's list through add, get, remove and clear. The newest entry comes first and
 * a path keeps only one entry. Entries are tab-separated strings that Bookmark parses, and removal
 * is by list index.
 */
package com.solsazo.speedreadingcoach.engine;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class BookmarkStoreTest {
    @Test
    public void newestFirstOnePerPathRemovedByIndex() {
        Context context = RuntimeEnvironment.getApplication();
        BookmarkStore.addBookmark(context, "/sd/a.txt", "A", 5, 1);
        BookmarkStore.addBookmark(context, "passages/b.txt", "B", 2, 1);
        // Adding a path again drops its older entry and puts the new one first; a tab in the title
        // survives because the title is the last field.
        BookmarkStore.addBookmark(context, "/sd/a.txt", "A\tpart two", 9, 3);
        assertEquals(Arrays.asList("9\t3\t/sd/a.txt\tA\tpart two", "2\t1\tpassages/b.txt\tB"),
                BookmarkStore.getBookmarks(context));
        // Bookmark reads position, word, path and title back from the string; everything after the
        // path becomes the title.
        Bookmark a = new Bookmark(BookmarkStore.getBookmarks(context).get(0));
        assertEquals("/sd/a.txt", a.path);
        assertEquals("A\tpart two", a.title);
        assertEquals(9, a.position);
        assertEquals(3, a.word);

        BookmarkStore.addBookmark(context, "/sd/c.txt", "C", 1, 1);
        // The list is now c, a, b, so index 1 removes a.
        BookmarkStore.removeBookmark(context, 1);
        assertEquals(Arrays.asList("1\t1\t/sd/c.txt\tC", "2\t1\tpassages/b.txt\tB"),
                BookmarkStore.getBookmarks(context));
        BookmarkStore.clearBookmarks(context);
        assertEquals(0, BookmarkStore.getBookmarks(context).size());
    }
}
