/*
 * Shows an overlay screen, full screen when the isFullScreen extra is true, with an ArticleOverlay
 * placed from the i, x and y extras (defaults 1, -1 and -1). Every open sets the toolkit_firstTime
 * preference to false, and a tap on the overlay layout closes the screen.
 */
package com.evrorex.maglibrary;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.evrorex.maglibrary.utils.AppPreferences;

public class ArticleCommunity extends Activity {

	private RelativeLayout overlayLayout ;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(getIntent().hasExtra("isFullScreen")
				&& getIntent().getBooleanExtra("isFullScreen", false)){
			// Set before setContentView so the layout is inflated into a window that already hides
			// the status bar.
			getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}

		
		setContentView(R.layout.article_circle_draw);
		overlayLayout=(RelativeLayout)findViewById(R.id.articlecircleoverlayout);
		ArticleOverlay mArticleOverlay = (ArticleOverlay) findViewById(R.id.circleView1);
		mArticleOverlay.setCenter(getIntent().getIntExtra("i", 1),getIntent().getFloatExtra("x", -1),getIntent().getFloatExtra("y", -1));
		AppPreferences.getInstance(this).putBoolean("toolkit_firstTime", false);
		overlayLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
	}

	/**
	 * Public with a single View parameter, the signature an XML onClick attribute needs; it closes
	 * the screen like the overlay tap.
	 */
	public void onClicked(View v){
		this.finish();
	}
	
}
