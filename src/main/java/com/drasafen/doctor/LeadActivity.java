package com.drasafen.doctor;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

/**
 * Launcher: three guide pages from assets lead_0.png..lead_2.png with one dot each; the enter
 * button shows on the last page and leaves through LeadClickListener.
 */
public class LeadActivity extends Activity {

	/** The dot of the page shown; LeadPageChangeListener moves it. */
	ImageView selectedDot;
	/** Set to the last page's index by LeadPageChangeListener once that page is reached. */
	int currentIndex = 0;

	private ViewPager viewPager;
	private Button enterButton;
	private ImageView[] pages = new ImageView[3];

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.lead_first);

		for (int i = 0; i < pages.length; i++) {
			pages[i] = new ImageView(this);
			pages[i].setScaleType(ImageView.ScaleType.FIT_XY);
			try {
				InputStream in = getAssets().open("lead_" + i + ".png");
				pages[i].setImageBitmap(BitmapFactory.decodeStream(in));
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		ImageView dot0 = (ImageView) findViewById(R.id.iv_point_0);
		ImageView dot1 = (ImageView) findViewById(R.id.iv_point_1);
		ImageView dot2 = (ImageView) findViewById(R.id.iv_point_2);
		dot0.setSelected(true);
		selectedDot = dot0;

		enterButton = (Button) findViewById(R.id.btn_in_app);
		enterButton.setVisibility(View.GONE);
		enterButton.setOnClickListener(new LeadClickListener(this));

		viewPager = (ViewPager) findViewById(R.id.vp_lead_image);
		viewPager.setAdapter(new LeadPagerAdapter());
		viewPager.setOnPageChangeListener(new LeadPageChangeListener(this, dot0, dot1, dot2) {
			@Override
			public void onPageSelected(int position) {
				super.onPageSelected(position);
				enterButton.setVisibility(position == pages.length - 1 ? View.VISIBLE : View.GONE);
			}
		});
	}

	private class LeadPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return pages.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(pages[position]);
			return pages[position];
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}

}
