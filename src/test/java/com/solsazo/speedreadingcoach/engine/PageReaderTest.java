/*
 * Checks PageReader's static reader state. openDocument loads a file, and readNextWord hands out
 * one line's worth of words at a time, as judged by a WordFilter. skipLines moves ahead after a
 * fresh open. wordCount and finished are read as fields once the text runs out.
 */
package com.solsazo.speedreadingcoach.engine;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PageReaderTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void readNextWordFillsEachLineAsFarAsTheFilterAllows() throws Exception {
        File text = folder.newFile("fit.txt");
        Files.write(text.toPath(), "aaa bbb ccc ddd\nsupercalifragilistic word\nend\n".getBytes("UTF-8"));
        // a "width" of ten characters
        WordFilter tenChars = w -> w.length() <= 10;
        assertTrue(PageReader.openDocument(RuntimeEnvironment.getApplication(), text.getAbsolutePath()));
        // "aaa bbb" is 7 characters; adding " ccc" makes 11, over the filter's 10, so the line
        // ends there.
        assertEquals("aaa bbb", PageReader.readNextWord(tenChars));
        assertEquals("ccc ddd", PageReader.readNextWord(tenChars));
        // a word wider than the line comes alone
        assertEquals("supercalifragilistic", PageReader.readNextWord(tenChars));
        // "word end" would be only 8 characters yet comes as two reads, so a line never takes
        // words from the next text line.
        assertEquals("word", PageReader.readNextWord(tenChars));
        assertEquals("end", PageReader.readNextWord(tenChars));
        // The seven words are aaa, bbb, ccc, ddd, supercalifragilistic, word and end.
        assertEquals(7, PageReader.wordCount);
        // Once the words are used up, a read gives an empty string with finished set; the read
        // after that gives null.
        assertEquals("", PageReader.readNextWord(tenChars));
        assertTrue(PageReader.finished);
        assertNull(PageReader.readNextWord(tenChars));

        // opening again starts over; skipLines(3) goes on at the third line
        PageReader.openDocument(RuntimeEnvironment.getApplication(), text.getAbsolutePath());
        PageReader.skipLines(3);
        assertEquals("end", PageReader.readNextWord(tenChars));
    }
}
