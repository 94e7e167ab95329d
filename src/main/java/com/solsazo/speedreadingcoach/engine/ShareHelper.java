package com.solsazo.speedreadingcoach.engine;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.Toast;

import com.solsazo.speedreadingcoach.R;

import java.util.List;

public class ShareHelper {

    /**
     * SupportMsgDate holds -1 once the user declined or rated, a time once prompted or postponed,
     * and is absent before any prompt.
     */
    static void recordSupportPrompt(Context context, boolean stopAsking) {
        SharedPreferences preferences = context.getSharedPreferences("DataBook", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong("SupportMsgDate", stopAsking ? -1 : System.currentTimeMillis());
        editor.commit();
    }

    private static boolean shouldShowSupportPrompt(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("DataBook", Context.MODE_PRIVATE);
        long promptData = preferences.getLong("SupportMsgDate", 0);
        // Only an absent or zero value shows the prompt, so any stored time also keeps it hidden.
        boolean show = promptData == 0;
        if(show) {
            // Recorded before the dialog appears, so dismissing it without a button still counts
            // as prompted.
            recordSupportPrompt(context,false);
        }
        return show;
    }


    public static void showSupportDialog(Context context) {

        if(shouldShowSupportPrompt(context)) {

            AlertDialog.Builder alert=new AlertDialog.Builder(context);
            alert.setMessage("\n"+context.getString(R.string.thanks)+"\n\n" +
                    context.getString(R.string.rating_msg)+"\n");
            alert.setTitle(context.getString(R.string.support_the_app));
            String later = context.getString(R.string.later);
            String yes=context.getString(R.string.yes);
            String no=context.getString(R.string.no);

            alert.setNeutralButton(later,new SupportLaterListener(context));
            alert.setNegativeButton(no,new SupportDeclineListener(context));
            alert.setPositiveButton(yes, new SupportRateListener(context));
            alert.setIcon(R.drawable.star);
            alert.create().show();
        }
    }

    /**
     * When no listed client is found the null intent throws, which ends in the toast, as does a
     * failed chooser launch.
     */
    public static void shareText(Context context, String value) {
        Intent share;
        try {
            share = createTwitterIntent(context);
            share.putExtra(Intent.EXTRA_TEXT, value);
            context.startActivity(Intent.createChooser(share, "Share"));
        } catch (Exception exc) {
            Toast.makeText(context, context.getString(R.string.no_twitter_clients_found), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns a text/plain intent pinned to an installed client whose package starts with a listed
     * prefix, or null if none does.
     */
    private static Intent createTwitterIntent(Context context) {

        // package prefixes of known Twitter clients, in order of preference
        final String[] twitterApps = {
                "com.twitter.android",
                "com.twidroid",
                "com.handmark.tweetcaster",
                "com.thedeck.android" };
        Intent tweetIntent = new Intent(Intent.ACTION_SEND);
        tweetIntent.setType("text/plain");
        final PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> list = packageManager.queryIntentActivities(tweetIntent, PackageManager.MATCH_DEFAULT_ONLY);

        // Prefixes form the outer loop, so list order decides the choice, not resolver order.
        for (int i = 0; i < twitterApps.length; i++) {
            for (ResolveInfo resInfo : list) {
                String packageName = resInfo.activityInfo.packageName;
                if (packageName != null && packageName.startsWith(twitterApps[i])) {
                    tweetIntent.setPackage(packageName);
                    return tweetIntent;
                }
            }
        }
        return null;
    }

    /**
     * The intent is pinned to one package; if it is not installed, startActivity throws and the
     * toast shows.
     */
    public static void shareToGooglePlus(final Context context,String value) {
        try {
            Intent share = new Intent();
            share.setPackage("com.google.android.apps.plus");
            share.setAction(Intent.ACTION_SEND);
            share.putExtra(Intent.EXTRA_TEXT,value);

            share.setType("text/plain");
            context.startActivity(share);
        } catch (Exception exc) {
            Toast.makeText(context, context.getString(R.string.google_plus_not_installed), Toast.LENGTH_SHORT).show();
        }
    }



    /**
     * The market scheme opens the store app; without one, the web URL is tried, and that second
     * launch is not caught.
     */
    public static void openMathChallengePage(Context context)
    {
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=com.solsazo.mathchallenge")));
        } catch (ActivityNotFoundException anfe) {
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse("http://play.google.com/store/apps/details?id=com.solsazo.mathchallenge")));
        }

    }
    /**
     * Same fallback as above, using this app's own package name.
     */
    public static void openOwnStorePage(Context context)
    {
        String packagename=context.getPackageName();
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id="+packagename)));
        } catch (ActivityNotFoundException anfe) {
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id="+packagename)));
        }
    }
}
