/*
 * Writes its results into HtmlTextUtils' static fields in the order text, fetchFailed,
 * fetchLoaded. A poller that sees fetchLoaded therefore finds the other two already assigned.
 */
package com.solsazo.speedreadingcoach.engine;

/**
 * Fetches a web page's text for HtmlTextUtils on its own thread. An empty result counts as a
 * failure; fetchLoaded is set last.
 */
class PassageLoadRunnable implements Runnable {
	private final String url;

	PassageLoadRunnable(String url) {
		this.url = url;
	}

	@Override
	public void run() {
		String text = HtmlTextUtils.fetchPageText(url);
		HtmlTextUtils.fetchedText = text;
		HtmlTextUtils.fetchFailed = text.length() == 0;
		HtmlTextUtils.fetchLoaded = true;
	}
}
