/*
 * Starts HomeActivity fresh for each check and looks at what it shows on start. One is a What's
 * New dialog that loads the bundled notes and stores the notes' first-line marker in default
 * preferences. The other is a support prompt whose answer is kept in the DataBook preferences. The
 * settings screen must show each list choice as its summary, and DialogWhatsNew must be declared
 * and load the same notes.
 */
package com.solsazo.speedreadingcoach.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.webkit.WebView;
import android.widget.CheckBox;

import com.solsazo.speedreadingcoach.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w768dp-h1280dp-mdpi")
public class HomeActivityTest {
    /**
     * Read through the same application the activities use, so what they write shows here and what
     * is written here is read by the next start.
     */
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    SharedPreferences support = RuntimeEnvironment.getApplication().getSharedPreferences("DataBook", 0);

    HomeActivity start() {
        return Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    @Test
    public void whatsNewShowsTheNotesWithItsCheckBoxAndOk() {
        start();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        WebView notes = dialog.findViewById(R.id.webView1);
        assertEquals("file:///android_asset/whatsnew.htm", shadowOf(notes).getLastLoadedUrl());
        // The stored marker is the notes' first line; later starts show the notes only when it
        // differs.
        assertEquals("<!-- whatsnew 1.0 -->", prefs.getString("pref_whatsnew_firstline", ""));
        CheckBox dontShow = dialog.findViewById(R.id.checkBox1);
        // The check box writes pref_whatsnew at once, false when ticked and true when unticked,
        // without closing the dialog.
        dontShow.performClick();
        assertFalse(prefs.getBoolean("pref_whatsnew", true));
        dontShow.performClick();
        assertTrue(prefs.getBoolean("pref_whatsnew", false));
        dialog.findViewById(R.id.button1).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void whatsNewOncePerMarkerWhenEnabledAndEnglish() {
        start();
        // Counts every dialog shown so far; the later starts must add none, the support prompt
        // included.
        int shown = ShadowDialog.getShownDialogs().size();
        start(); // same marker
        // The older marker makes the notes due again, but pref_whatsnew off must hold them back.
        prefs.edit().putString("pref_whatsnew_firstline", "<!-- whatsnew 0.9 -->").putBoolean("pref_whatsnew", false).commit();
        start(); // disabled
        prefs.edit().putBoolean("pref_whatsnew", true).commit();
        RuntimeEnvironment.setQualifiers("fr");
        // Under a French locale the notes stay hidden and the older marker is kept, so they are
        // still due for an English start.
        start(); // not English: the marker stays pending
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
        assertEquals("<!-- whatsnew 0.9 -->", prefs.getString("pref_whatsnew_firstline", ""));
    }

    @Test
    public void supportPromptOnFirstStartOnlyAndItsAnswersRecorded() {
        HomeActivity home = start();
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(home.getString(R.string.support_the_app), shadowOf(prompt).getTitle().toString());
        // Later stores a positive SupportMsgDate, and the next start must show no new prompt.
        prompt.getButton(AlertDialog.BUTTON_NEUTRAL).performClick(); // Later
        shadowOf(getMainLooper()).idle();
        assertTrue(support.getLong("SupportMsgDate", 0) > 0);
        start();
        assertSame(prompt, ShadowAlertDialog.getLatestAlertDialog());

        // Clearing DataBook makes the next start count as a first start again.
        support.edit().clear().commit();
        start();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick(); // No
        shadowOf(getMainLooper()).idle();
        assertEquals(-1, support.getLong("SupportMsgDate", 0));

        support.edit().clear().commit();
        home = start();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick(); // Yes
        shadowOf(getMainLooper()).idle();
        // Yes stores -1 as No does, and also opens the app's store page.
        assertEquals(-1, support.getLong("SupportMsgDate", 0));
        assertEquals("market://details?id=com.solsazo.speedreadingcoach",
                shadowOf(home).getNextStartedActivity().getDataString());
    }

    @Test
    public void settingsShowEachListChoiceAsItsSummary() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        shadowOf(getMainLooper()).idle();
        ListPreference fontSize = (ListPreference) settings.findPreference("pref_font_size");
        assertEquals("Normal", fontSize.getSummary());
        assertEquals("Medium", settings.findPreference("pref_spritz_font_size").getSummary());
        // Position 6 in the settings list is the scrolling reader's font size, and choice 3 is
        // Large, stored as 120.
        settings.getListView().performItemClick(null, 6, 6); // Scrolling reader: Font size
        AlertDialog choices = ShadowAlertDialog.getLatestAlertDialog();
        choices.getListView().performItemClick(null, 3, 3); // Large
        // the pick posts its dismiss to a dialog window Robolectric leaves unattached
        choices.dismiss();
        shadowOf(getMainLooper()).idle();
        assertEquals("120", fontSize.getValue());
        assertEquals("Large", fontSize.getSummary());
    }

    @Test
    public void dialogWhatsNewShowsTheNotes() {
        DialogWhatsNew notes = Robolectric.buildActivity(DialogWhatsNew.class).setup().get();
        // resolveActivity finding it shows DialogWhatsNew is declared and can be started by an
        // explicit intent.
        assertNotNull(notes.getPackageManager().resolveActivity(new Intent(notes, DialogWhatsNew.class), 0));
        WebView view = notes.findViewById(R.id.webView1);
        assertEquals("file:///android_asset/whatsnew.htm", shadowOf(view).getLastLoadedUrl());
    }
}
