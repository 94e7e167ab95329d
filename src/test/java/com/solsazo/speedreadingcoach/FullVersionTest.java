/*
 * Exercises the full-version gate in three ways: a locked drill's upgrade prompt, a simulated
 * purchase unlocking screens that are already open, and an installed promotion package that must
 * leave the app unpaid. startHome builds HomeActivity, draws its MainMenuScene and taps Practice,
 * so the drill list with its lock icons is showing. Every test calls it first, and the After
 * method relies on the home field it sets. Purchases are switched with
 * StoreBilling.setPurchasedForTest and take effect through PremiumManager.refreshPremiumState.
 */
package com.solsazo.speedreadingcoach;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solsazo.billing.StoreBilling;
import com.solsazo.overlay.ButtonItem;
import com.solsazo.overlay.TextLabel;
import com.solsazo.speedreadingcoach.activities.DialogReader;
import com.solsazo.speedreadingcoach.activities.HomeActivity;
import com.solsazo.speedreadingcoach.activities.ReadingListActivity;
import com.solsazo.speedreadingcoach.activities.SpeedReaderActivity;
import com.solsazo.speedreadingcoach.engine.PremiumManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w768dp-h1280dp-mdpi")
public class FullVersionTest {
    HomeActivity home;
    MainMenuScene scene;

    void startHome() {
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        scene = (MainMenuScene) ((ViewGroup) home.findViewById(R.id.LinearLayout1)).getChildAt(0);
        MainMenuSceneTest.draw(scene);
        // The tap idles the main looper, so the list page is up before a test reads lockIcons or
        // pageButtons.
        MainMenuSceneTest.tap(scene, scene.menuButtons[1], false); // Practice
    }

    @After
    public void unpaid() {
        StoreBilling.setPurchasedForTest(false);
        PremiumManager.refreshPremiumState(home);
    }

    @Test
    public void lockedDrillAsksForUpgradeThatIsNotAvailable() {
        startHome();
        MainMenuSceneTest.tap(scene, scene.pageButtons[1], false); // Schulte Table 2, locked
        // A locked drill starts nothing and instead opens a dialog titled with the full_version
        // string.
        assertNull(shadowOf(home).getNextStartedActivity());
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(home.getString(R.string.full_version), shadowOf(prompt).getTitle().toString());
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The looper is run so the work queued by the click finishes before the toast is read. The
        // drill stays locked afterwards.
        shadowOf(getMainLooper()).idle();
        assertEquals("The purchase is not available here", ShadowToast.getTextOfLatestToast());
        assertFalse(PremiumManager.isPremium());
        assertTrue(scene.lockIcons[1].isVisible());
    }

    @Test
    public void boughtUnlocksEveryRegisteredScreen() {
        startHome();
        PreferenceManager.getDefaultSharedPreferences(home).edit()
                .putFloat("pref_speed", 750).putInt("pref_speed_spritz", 750).commit();

        Intent read = new Intent(home, SpeedReaderActivity.class).putExtra("FILENAME", "passages/universe.txt")
                .putExtra("TITLE", "The Universe").putExtra("LINE", "1");
        // The line reader, the shared-text dialog reader and the reading list are all opened
        // before the purchase. The later assertions therefore show that refreshPremiumState
        // updates screens already on show.
        Activity reader = Robolectric.buildActivity(SpeedReaderActivity.class, read).setup().get();
        SpeedReaderView readerView = (SpeedReaderView) ((ViewGroup) reader.findViewById(R.id.LinearLayout1)).getChildAt(0);
        MainMenuSceneTest.draw(readerView);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(200)); // the text loads, then fades in
        ArrayList<ButtonItem> buttons = new ArrayList<ButtonItem>();
        TextLabel speedLabel = null;
        for (Object item : readerView.items) {
            if (item instanceof ButtonItem) buttons.add((ButtonItem) item);
            // Faster is the second ButtonItem in item order, and the speed label is the TextLabel
            // whose text begins "Speed:".
            if (item instanceof TextLabel && ((TextLabel) item).getText().startsWith("Speed:")) speedLabel = (TextLabel) item;
        }

        Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "one two three");
        Activity dialogReader = Robolectric.buildActivity(DialogReader.class, share).setup().get();
        TextView spritzSpeed = dialogReader.findViewById(R.id.txtSpeed);
        Activity list = Robolectric.buildActivity(ReadingListActivity.class).setup().get();
        TextView listTitle = list.findViewById(R.id.textView1);
        String fullTitle = list.getString(R.string.reading_list) + " (" + list.getString(R.string.full_version) + ")";
        // While unpaid, the list title lacks the full-version suffix.
        assertNotEquals(fullTitle, listTitle.getText().toString());
        MainMenuSceneTest.tap(readerView, buttons.get(1), false); // Faster: held at the unpaid 750
        assertEquals("Speed: 750 wpm", speedLabel.getText());
        dialogReader.findViewById(R.id.btnSpeedPlus).performClick();
        assertEquals("750 wpm", spritzSpeed.getText().toString());

        StoreBilling.setPurchasedForTest(true);
        PremiumManager.refreshPremiumState(home);

        assertTrue(PremiumManager.isPremium());
        for (int i = 0; i < 7; i++) assertFalse(scene.lockIcons[i].isVisible());
        // After the purchase the same press steps 750 up by 25 to 775, in both readers.
        MainMenuSceneTest.tap(readerView, buttons.get(1), false);
        assertEquals("Speed: 775 wpm", speedLabel.getText());
        dialogReader.findViewById(R.id.btnSpeedPlus).performClick();
        assertEquals("775 wpm", spritzSpeed.getText().toString());
        assertEquals(fullTitle, listTitle.getText().toString());
    }

    @Test
    public void promotionOutsideItsWindowLeavesTheAppUnpaid() {
        // The package is installed before the home screen starts. The app must then stay unpaid
        // with drills locked, and no promoMsgShown flag may be written to the PromoBook
        // preferences.
        PackageInfo turbo = new PackageInfo();
        turbo.packageName = "com.appturbo.appoftheday";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(turbo);
        startHome();
        assertFalse(PremiumManager.isPremium());
        assertTrue(scene.lockIcons[1].isVisible());
        assertFalse(home.getSharedPreferences("PromoBook", 0).contains("promoMsgShown"));
    }
}
