/*
 * Shows a three-page onboarding pager whose images come from assets lead_0.png to lead_2.png, with
 * three dots marking the current page. Every touch passes through a GestureDetector in
 * dispatchTouchEvent before normal dispatch, so flings are seen even while the pager handles the
 * drag. WelcomePageListener writes currentPage and currentDot on each page change, and onFling
 * reads currentPage to decide whether a leftward swipe closes the screen.
 */
package com.drasafen.doctor.usercenter;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.drasafen.doctor.BaseActivity;
import com.drasafen.doctor.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

public class Welcome extends BaseActivity implements GestureDetector.OnGestureListener,View.OnTouchListener{
	private GestureDetector gestureDetector;
	private DisplayImageOptions imageOptions;
	/**
	 * Dot now shown as selected; WelcomePageListener deselects it before selecting another, so it
	 * must be set before that listener is attached.
	 */
	ImageView currentDot;
	/**
	 * Index of the selected page, 0 until the listener changes it; only 2 lets onFling finish the
	 * activity.
	 */
	int currentPage;
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// The detector's result is ignored so the pager and button still receive every event.
		gestureDetector.onTouchEvent(event);
		return super.dispatchTouchEvent(event);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lead_first);
		actionBar.hide();
     	gestureDetector= new GestureDetector(this);
     	
     	//引导页图片加载配置
     	imageOptions=new DisplayImageOptions.Builder()
			.showImageForEmptyUri(R.drawable.lead_0)
			.showImageOnFail(R.drawable.lead_0)
			.resetViewBeforeLoading(true)
			.cacheOnDisk(true)
			.imageScaleType(ImageScaleType.EXACTLY)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.considerExifParams(true)
			.build();
     	ImageView dot1,dot2,dot3;
     	dot1=(ImageView) findViewById(R.id.iv_point_0);
     	dot2=(ImageView) findViewById(R.id.iv_point_1);
     	dot3=(ImageView) findViewById(R.id.iv_point_2);
     	Button goInButton=(Button) findViewById(R.id.btn_in_app);
     	goInButton.setVisibility(View.INVISIBLE);
     	goInButton.setEnabled(true);
     	
     	//初始化viewpager和配置
     	ViewPager pager=(ViewPager)findViewById(R.id.vp_lead_image);
     	// With three pages and a limit of 3, each page stays attached once created, so swiping
     	// back does not reload its image.
     	pager.setOffscreenPageLimit(3);
     	WelcomePagerAdapter pagerAdapter=new WelcomePagerAdapter();
     	pager.setAdapter(pagerAdapter);
     	pager.setCurrentItem(0);
     	// Page 0 starts selected to match currentPage's initial 0.
     	dot1.setSelected(true);
     	currentDot=dot1;
     	pager.setOnPageChangeListener(new WelcomePageListener(this, dot1, dot2, dot3));
	}
	
	//引导页的ImageView的统一配置，引导页的数目
	private class WelcomePagerAdapter extends PagerAdapter{

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View)object);
		}

		@Override
		public int getCount() {
			// Fixed at 3, matching the three dots and the asset names lead_0 to lead_2; onFling
			// treats index 2 as the last page.
			return 3;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView iView=new ImageView(Welcome.this);
			ViewPager.LayoutParams params=new ViewPager.LayoutParams();
			params.width=ViewPager.LayoutParams.MATCH_PARENT;
			params.height=ViewPager.LayoutParams.MATCH_PARENT;
			iView.setLayoutParams(params);
			iView.setScaleType(ImageView.ScaleType.FIT_XY);
			// Wraps lead_<position>.png as an assets URI; a missing or failed image falls back to
			// drawable lead_0 via imageOptions.
			String imageUrl=ImageDownloader.Scheme.ASSETS.wrap("lead_"+position+".png");
			ImageLoader.getInstance().displayImage(imageUrl, iView, imageOptions);
			container.addView(iView);
			return iView;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the ImageView itself as the page key, so identity comparison
			// is enough.
			return view==(View)object;
		}
	}

	@Override
	public boolean onDown(MotionEvent e) {

		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// Needs the finger to end more than 20 px left of where it began plus any horizontal
		// speed; e.g. from x=300 to x=250 passes, from 300 to 290 does not.
		if(e1.getX()-e2.getX()>20&& Math.abs(velocityX)>0){
			// WelcomePageListener keeps currentPage on the selected page, so only a swipe on the
			// last page closes the screen.
			if(2==currentPage){
				finish();
				// Called right after finish so the closing uses these slide animations instead of
				// the default.
				this.overridePendingTransition(R.anim.in_from_left, R.anim.out_from_right);
			}
		}
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {

	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {

		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {

		
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returns the detector's verdict, so the view consumes the event only when a gesture
		// callback handled it.
		return gestureDetector.onTouchEvent(event);
	}
	
}
