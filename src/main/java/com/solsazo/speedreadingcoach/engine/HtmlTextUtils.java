package com.solsazo.speedreadingcoach.engine;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.parser.Parser;

public class HtmlTextUtils {
	
	static String fetchedText="";
	static boolean fetchLoaded=false;
	static boolean fetchFailed=false;
	
    public static boolean isHttpUrl(String uri) {
		int len="http://".length();
		if(uri.length()>=len){
	    	String firstpart= uri.substring(0, len);
	    	return "http://".equalsIgnoreCase(firstpart);
    	}
    	return false;
    }
    
    public static boolean isLoaded(){
    	return fetchLoaded;
    }

	public static boolean hasFetchError() {
		return fetchFailed;	
	}
	
	/**
	 * Flags are cleared before the thread starts, so polling never sees the previous result.
	 */
	public static void startFetch(String url){
	    fetchedText = "";
	    fetchLoaded = false;
	    fetchFailed = false;
	    new Thread(new PassageLoadRunnable(url)).start();
		
	}
	
	/**
	 * Returns "" on any failure or missing body, so an error cannot be told from an empty page.
	 */
	static  String fetchPageText(String url){
		String bodytext = "";
		try{			
			String useragent="Opera/9.80 (Macintosh; Intel Mac OS X 10.6.8; U; fr) Presto/2.9.168 Version/11.52";    // mimic a browser useragent
			
			Document doc = Jsoup.connect(url).userAgent(useragent).get();
			if(doc.body()!=null){
				bodytext = doc.body().text();
			}
		}catch (Exception e){	
			e.printStackTrace();
		}
		return bodytext;
	}
	

	public static String getFetchedText() {
		return fetchedText;
	}
	public static String htmlToText(String raw) {
		// Only text from the first "<body" onward is kept; without it the result is "".
		int bodyindex=raw.indexOf("<body");
		if(bodyindex==-1)
			return "";
		String result=raw.substring(bodyindex);
		// Tags are stripped, then entities are decoded, so "&amp;" becomes "&".
		result=result.replaceAll("<[^>]*>", "");
		result=Parser.unescapeEntities(result, false);
		result=result.replaceAll(" +", " ");
		result=result.replaceAll("^\\s*$", "");// clear the text if it is only whitespace
		// One pass, non-overlapping: "\n\n\n\n" becomes "\n\n\n".
		result=result.replaceAll("\n\n\n", "\n\n");
		return result;
		
	}

}
