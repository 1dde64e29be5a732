/*
 * Shows five tappable items, each opening a web page in AboutWeb through a "URL" extra. A tap
 * shows that item's foreground overlay, creates a timer bound to this activity, and starts
 * AboutWeb. onResume hides all overlays again, so they only show between a tap and the user's
 * return. Back and the close image both start MainWeb with a profile page, instead of finishing
 * this screen.
 */
package app.lorvetra.bijiland.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import app.lorvetra.bijiland.R;

import core.support.common.timer.AboutTermsTimer;
import core.support.common.timer.AboutLegalTimer;
import core.support.common.timer.AboutComplaintTimer;
import core.support.common.timer.AboutAboutTimer;
import core.support.common.timer.AboutContactTimer;

public class AboutActivity extends AppCompatActivity {
	public ImageView closeImage;
	public LinearLayout item1Layout, item2Layout, item3Layout, item4Layout, item5Layout;
	public LinearLayout item1Foreground, item2Foreground, item3Foreground, item4Foreground, item5Foreground;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// The theme is set before setContentView so the layout inflates with AppTheme.
		setTheme(R.style.AppTheme);
		setContentView(R.layout.activity_about);

		item1Layout = findViewById(R.id.linear_item_1);
		item1Foreground = findViewById(R.id.linear_item_1_foreground);
		// Overlays start hidden; only the matching item's click shows them, and onResume hides
		// them again.
		item1Foreground.setVisibility(View.GONE);

		item2Layout = findViewById(R.id.linear_item_2);
		item2Foreground = findViewById(R.id.linear_item_2_foreground);
		item2Foreground.setVisibility(View.GONE);

		item3Layout = findViewById(R.id.linear_item_3);
		item3Foreground = findViewById(R.id.linear_item_3_foreground);
		item3Foreground.setVisibility(View.GONE);

		item4Layout = findViewById(R.id.linear_item_4);
		item4Foreground = findViewById(R.id.linear_item_4_foreground);
		item4Foreground.setVisibility(View.GONE);

		item5Layout = findViewById(R.id.linear_item_5);
		item5Foreground = findViewById(R.id.linear_item_5_foreground);
		item5Foreground.setVisibility(View.GONE);

		closeImage = findViewById(R.id.image_close);
		// The close image uses the same path as the back button, so both lead to MainWeb.
		closeImage.setOnClickListener(v -> onBackPressed());
		// Each URL string must match a case in AboutWeb.openPage exactly, or the page gets the
		// default title there.
		item1Layout.setOnClickListener(item1 -> {
			item1Foreground.setVisibility(View.VISIBLE);
			new AboutTermsTimer(this, 1000, 100);
			// The explicit Intent targets AboutWeb, which reads the "URL" extra in onCreate.
			Intent intent = new Intent(AboutActivity.this, AboutWeb.class);
			intent.putExtra("URL", "https://www.shop.example/terms-and-conditions-of-use.php");
			startActivity(intent);
		});
		item2Layout.setOnClickListener(item2 -> {
			item2Foreground.setVisibility(View.VISIBLE);
			new AboutLegalTimer(this, 1000, 100);
			Intent intent = new Intent(AboutActivity.this, AboutWeb.class);
			intent.putExtra("URL", "https://www.shop.example/legal-notice.php");
			startActivity(intent);
		});
		item3Layout.setOnClickListener(item3 -> {
			item3Foreground.setVisibility(View.VISIBLE);
			new AboutComplaintTimer(this, 1000, 100);
			Intent intent = new Intent(AboutActivity.this, AboutWeb.class);
			intent.putExtra("URL", "https://www.shop.example/complaint.php");
			startActivity(intent);
		});
		item4Layout.setOnClickListener(item4 -> {
			item4Foreground.setVisibility(View.VISIBLE);
			new AboutAboutTimer(this, 1000, 100);
			Intent intent = new Intent(AboutActivity.this, AboutWeb.class);
			intent.putExtra("URL", "https://www.shop.example/about.php");
			startActivity(intent);
		});
		item5Layout.setOnClickListener(item5 -> {
			item5Foreground.setVisibility(View.VISIBLE);
			new AboutContactTimer(this, 1000, 100);
			Intent intent = new Intent(AboutActivity.this, AboutWeb.class);
			intent.putExtra("URL", "https://www.shop.example/contact.php");
			startActivity(intent);
		});
	}

	/**
	 * super.onBackPressed is not called, so this activity stays on the back stack and MainWeb is
	 * started on top of it.
	 */
	@Override
	public void onBackPressed() {
		Intent intent = new Intent(AboutActivity.this, MainWeb.class);
		intent.putExtra("URL", "https://www.shop.example/profile.php");
		startActivity(intent);
	}

	/**
	 * Clears overlays shown by earlier taps, so the items look normal when the user comes back
	 * from AboutWeb.
	 */
	@Override
	public void onResume() {
		super.onResume();
		item1Foreground.setVisibility(View.GONE);
		item2Foreground.setVisibility(View.GONE);
		item3Foreground.setVisibility(View.GONE);
		item4Foreground.setVisibility(View.GONE);
		item5Foreground.setVisibility(View.GONE);
	}
}
