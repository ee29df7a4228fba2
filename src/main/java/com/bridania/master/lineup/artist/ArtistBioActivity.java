/*
 * Shows an artist's biography in a WebView. onCreate reads the artist id from the intent and
 * closes the screen when the id is missing or the model lookup throws. Otherwise it builds one
 * HTML page: inline styles, the artist name, the master image floated left, then the bio text. The
 * page is loaded from a string with no base URL.
 */
package com.bridania.master.lineup.artist;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import com.bridania.master.AnalyticActivity;
import com.bridania.master.R;
import com.bridania.master.model.Artist;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelCore;

public class ArtistBioActivity extends AnalyticActivity  {

	static public final String OPEN_ARTIST_REQUEST = "OPEN_ARTIST_BY_ID";
	public WebView bioWebView;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.artist_bio_activity);

		Intent intent = getIntent();
		// -1 is the fallback when the extra is absent, and the check below treats it as no artist.
		long artistId = intent.getLongExtra(OPEN_ARTIST_REQUEST, -1);
		
		Artist mArtist;
		if (artistId == -1) {
			finish();
			return;
		}
		
		try {
			// Any exception from the lookup closes the screen instead of showing an empty page.
			mArtist = (Artist)ModelCore.getCore().requestModel(Model.ModelType.ARTIST, artistId);
		} catch (Exception e) {
			e.printStackTrace();
			finish();
			return;
		}
		
		bioWebView = (WebView) findViewById(R.id.artist_bio_webview);
		
		// Only this exact spelling of the white font tag, with double quotes, is rewritten to
		// black; other colour markup in the bio passes through unchanged.
		String bio_raw = mArtist.getBio().replace("<font color=\"white\">", "<font color=\"black\">");

		//@formatter:off
		final StringBuilder dataBuilder = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>").append(
				"<style>\n" +
				".artist_name {\n" +
					"\tcolor: #36a5d0;\n" +
					"\tfont-family: Sensibility, arial, helvetica;\n" +
					"\tfont-weight: bold;\n" +
					"\tfont-size:1.5em;\n" +
					"\tpadding:.3em 0 .2em 0;\n" +
					"\tborder-bottom: #eee solid .1em;\n" +
					"\tmargin:0 .25em .4em .25em;\n" +
				"}\n\n" +
				".bio_content {\n\n" +
					"\tcolor: #000;\n" +
					"\tfont-family: arial, helvetica, sans-serif;\n" +
					"\tfont-size:1.0em;\n" +
					"\tline-height:1.4em;\n" +
					"\tmargin:0 .4em 0 .4em;\n" +
				"}\n\n" +
				".artistimage {\n" +
					"\tpadding:0 .5em 0em 0;\n" +
					"\twidth:9em;\n" +
				"}\n" +
				"</style>\n\n" +
				"<div class='artist_name'>").append(mArtist.getName()).append("</div>\n\n" +
				"<div class='bio_content'>").append( "<img src='" + mArtist.getMasterImageUrl() + "' align='left' class='artistimage'>").append(bio_raw).append(
				"</div>");
		//@formatter:on
		bioWebView.loadDataWithBaseURL(null, dataBuilder.toString(), "text/html", "UTF-8", null);
	}

	
	/**
	 * Releases the WebView before the superclass teardown; bioWebView stays null when onCreate
	 * finished early, so the release is then skipped.
	 */
	@Override
	public void onDestroy() {
		if (bioWebView != null) {
			bioWebView.destroy();
		}
		super.onDestroy();
	}
}
