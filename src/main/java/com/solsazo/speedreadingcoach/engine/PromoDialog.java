package com.solsazo.speedreadingcoach.engine;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * Shows a one-time promotion dialog during a fixed UTC window when a matching package is
 * installed.
 */
public class PromoDialog {

	/**
	 * Shows promotion message if needed. Does nothing if
	 * promotion is not on.
	 * @return True if the promotion applies (message shown now or before), False otherwise
	 */
	public static boolean showPromotionIfNeeded(Context context) {
		// The shown flag is checked first, so a device that saw the message keeps returning true
		// after the window or package is gone.
		boolean result = false;
		
		result = isPromoShown(context);
		if(result){
			return true;
		}
		
		result = isWithinPromoWindow();
		if(!result){
			return false;
		}
		
		result = isAppTurboInstalled(context);	
		if(!result){
			return false;
		}
		
		showPromoDialog(context);
		markPromoShown(context);
		
		return result;
	}
	
	@SuppressLint("DefaultLocale")
	public static boolean isAppTurboInstalled(Context context) {
		PackageManager pm=context.getPackageManager();
		List<PackageInfo> list = pm.getInstalledPackages(0);
		for (PackageInfo packageInfo : list) {
			// Any installed package whose lower-cased name contains this substring counts.
			if(packageInfo.packageName.toLowerCase().contains("appturbo"))			
			{							
				return true;
			}
		}
						
		return false;
	}

	@SuppressLint("SimpleDateFormat") 
	private static boolean isWithinPromoWindow() {
		try{
			// define promo end and start date/time, UTC time
			String targetdate="18/03/2015 09:00:00";
			String target1date="16/03/2015 10:00:00";
			
			SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");					
			// Times are read as GMT so the window is the same on every device; both bounds are
			// exclusive and a parse failure gives false.
			format.setTimeZone(TimeZone.getTimeZone("GMT"));
			Date promo1start=format.parse(target1date);
			Date promoend=format.parse(targetdate);
			
			Date d=new Date();
		
			if(d.after(promo1start) && d.before(promoend)){
				return true;
			}
			else{
				return false;
			}
		
		}
		catch(Exception exc){
			return false;
		}
	}

	private static boolean isPromoShown(Context context) {
		SharedPreferences preferences = context.getSharedPreferences("PromoBook", Context.MODE_PRIVATE);
    	// Only the presence of the key matters; the stored value is never read.
    	return preferences.contains("promoMsgShown");
	}
	
	private static void  markPromoShown(Context context)
    {
    	SharedPreferences preferences = context.getSharedPreferences("PromoBook", Context.MODE_PRIVATE);
	    SharedPreferences.Editor editor = preferences.edit();
	    editor.putLong("promoMsgShown", 1);
	    editor.commit();
    }

	private static void showPromoDialog(Context context) {
		AlertDialog.Builder b= new AlertDialog.Builder(context);
		b.setMessage("All paid features have been unlocked thanks to App of the Day");
		b.setTitle("Promotion");
		b.setNeutralButton("Ok", new DismissListener());
		b.show();
	}
}
