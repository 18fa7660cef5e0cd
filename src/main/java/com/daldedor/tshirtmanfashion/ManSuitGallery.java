/*
 * Shows the suit images named by Utility.getListOfFiles in a two-column grid. Each name is looked
 * up as a drawable resource and decoded and scaled on its own background thread per cell. A tap
 * sends the cell position either to MainActivity or back to the caller, depending on the "FROM"
 * extra, and then closes this screen. The screen also loads a banner ad and an interstitial that
 * shows as soon as it loads, and has an add button that opens AddSuitActivity.
 */
package com.daldedor.tshirtmanfashion;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;
import java.util.List;

public class ManSuitGallery extends Activity implements AdapterView.OnItemClickListener {

	private List<String> suitNameList = new ArrayList<String>();

	/** Private variable to access Intent information */
	Intent intent;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.detailpage);

		// gets activity information from intent
		intent = this.getIntent();

		Utility.setFont(ManSuitGallery.this, findViewById(R.id.tvSuitGallery));
		// Converts 8dp to pixels; at density 2.0 scale and padding are 16 px, so colwidth is
		// (16+16+16)/2 = 24 px.
		final float scale = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
		float padding = scale;
		float colwidth = (scale + padding + padding) / 2;

		// Load suit list
		suitNameList = Utility.getListOfFiles();

		GridView gridview = (GridView) findViewById(R.id.gridview1img);
		gridview.setNumColumns(2);
		gridview.setColumnWidth((int) colwidth);
		gridview.setPadding((int) scale, (int) scale, (int) scale, (int) scale);
		gridview.setHorizontalSpacing((int) padding);
		gridview.setVerticalSpacing((int) padding);
		gridview.setGravity(Gravity.CENTER);
		gridview.setAdapter(new ImageAdapter(this));
		gridview.setOnItemClickListener(this);

		loadAd();
		addListener();

	}

	/** Adapter class to set images on GridView using suitNameList */
	public class ImageAdapter extends BaseAdapter {
		private Context mContext;

		public ImageAdapter(Context c) {
			mContext = c;
		}

		/**
		 * One cell per name in suitNameList, so an empty list shows an empty grid.
		 */
		public int getCount() {
			return suitNameList.size();
		}

		/**
		 * The item and id are unused; onItemClick works only from the position.
		 */
		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(final int position, View convertView, ViewGroup parent) {
			RelativeLayout lay;
			ImageView image;
			ProgressBar pbLoader;

			// The system metrics object is overwritten with this activity's display metrics. On a
			// 1080 px wide screen, sw is 1080 and h is 540.
			DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
			((Activity) mContext).getWindowManager().getDefaultDisplay().getMetrics(dm);
			final int sw = dm.widthPixels;
			final int h = sw / 2;

			// A new cell puts the image at child 0 and the progress bar at child 1; the reuse
			// branch reads them back by that order.
			if (convertView == null) {
				lay = new RelativeLayout(mContext);
				lay.setGravity(Gravity.CENTER);
				lay.setBackgroundColor(Color.WHITE);

				image = new ImageView(mContext);
				image.setScaleType(ImageView.ScaleType.CENTER_CROP);
				pbLoader = new ProgressBar(mContext, null, android.R.attr.progressBarStyleSmallInverse);
				image.setScaleType(ImageView.ScaleType.FIT_XY);
				image.setPadding(5, 5, 5, 5);
				int sw1 = (int) (sw * 0.75);
				// Fixed row height of three quarters of the screen width, e.g. 810 px on a 1080 px
				// screen.
				image.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, sw1));

				lay.addView(image, 0);

				pbLoader.setLayoutParams(image.getLayoutParams());
				pbLoader.setPadding(20, 20, 20, 20);
				lay.addView(pbLoader, 1);

			} else {
				lay = (RelativeLayout) convertView;
				image = (ImageView) lay.getChildAt(0);
				pbLoader = (ProgressBar) lay.getChildAt(1);
			}

			// A reused cell shows the spinner again until its new bitmap arrives.
			pbLoader.setVisibility(View.VISIBLE);
			// A decode that ends after the cell was reused for another position leaves it alone.
			image.setTag(position);

			// Each name in the list must match a drawable resource name in this package.
			final int imageResource = getResources().getIdentifier(suitNameList.get(position), "drawable", getPackageName());

			final ImageView view = image;
			final ProgressBar bar = pbLoader;
			// Decode and scale the image off the UI thread
			new Thread(new Runnable() {

				@Override
				public void run() {
					Bitmap b = BitmapFactory.decodeResource(getResources(), imageResource);
					view.setId(imageResource);
					// The bitmap is scaled to h wide by sw tall, e.g. 540 by 1080 on a 1080 px
					// screen.
					final Bitmap newB = Bitmap.createScaledBitmap(b, h, sw, true);
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							// The tag is a boxed Integer, so it is compared with equals against
							// the boxed position.
							if (Integer.valueOf(position).equals(view.getTag())) {
								view.setImageBitmap(newB);
								bar.setVisibility(View.GONE);
							}
						}
					});
				}
			}).start();

			return lay;
		}
	}

	private void addListener() {
		// Finishing here takes the gallery off the back stack once AddSuitActivity opens.
		findViewById(R.id.imgAddSuit).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(ManSuitGallery.this, AddSuitActivity.class));
				finish();
			}
		});

	}

	/**
	 * The banner loads here. The interstitial is shown from onAdLoaded, so it appears whenever
	 * loading finishes, and a failed load is ignored.
	 */
	public void loadAd() {
		AdView adView = (AdView) this.findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);
		final InterstitialAd interstitial = new InterstitialAd(ManSuitGallery.this);
		interstitial.setAdUnitId(getString(R.string.aminter));

		AdRequest adRequest1 = new AdRequest.Builder().build();
		interstitial.loadAd(adRequest1);

		// Set the AdListener.
		interstitial.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				interstitial.show();
			}

			@Override
			public void onAdFailedToLoad(int errorCode) {
			}
		});
	}

	public void onItemClick(AdapterView<?> parent, final View v, int position, long id) {

		v.setBackgroundColor(Color.TRANSPARENT);
		v.setDrawingCacheEnabled(true);
		// When a "FROM" extra is present, only Utility.EXTRA_START and Utility.EXTRA_EDITOR lead
		// anywhere; any other value, or no "FROM" key, only finishes. Without extras (the launcher,
		// ViewImage) the tap opens MainActivity.
		if (intent != null && intent.getExtras() != null) {
			Log.i("DORSAVEX", "Intent not null");
			Bundle bundle = intent.getExtras();
			if (bundle.containsKey("FROM")) {
				String from = bundle.getString("FROM");
				Log.i("DORSAVEX", "Intent has from " + from);

				Log.i("DORSAVEX", "POS" + position);
				// EXTRA_START opens a new MainActivity at the tapped position.
				if (from.equals(Utility.EXTRA_START)) {
					Intent mansuitIntent = new Intent(this, MainActivity.class);
					mansuitIntent.putExtra("POS", position);
					startActivity(mansuitIntent);
				} else if (from.equals(Utility.EXTRA_EDITOR)) {
					// The received intent is sent back as the result, so the caller gets its own
					// extras plus POS.
					intent.putExtra("POS", position);
					this.setResult(RESULT_OK, intent);
				}
			}
		} else {
			Intent mansuitIntent = new Intent(this, MainActivity.class);
			mansuitIntent.putExtra("POS", position);
			startActivity(mansuitIntent);
		}
		// Every branch ends here, so the gallery always closes after a tap.
		finish();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();

	}

	@Override
	public void onResume() {
		super.onResume();
	}

}
