/*
 * Shows a centred progress dialog from the loading layout and plays an animation on its image
 * whenever the window focus changes. create must run first, because it builds the dialog and loads
 * the animation into a static field that every instance shares.
 */
package com.drasafen.doctor.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.drasafen.doctor.R;

public class LoadingDialog extends Dialog {
	private static LoadingDialog instance = null;
	static Animation animation;

	/**
	 * 构造函数
	 * 
	 * @param context
	 * @param theme
	 */
	public LoadingDialog(Context context, int theme) {
		super(context, theme);
	}

	public static LoadingDialog create(Context context) {
		instance = new LoadingDialog(context, R.style.CustomProgressDialog);
		instance.setContentView(R.layout.loading_dialog);
		instance.getWindow().getAttributes().gravity = Gravity.CENTER;
		animation = AnimationUtils.loadAnimation(context,
				R.anim.loading_animation);
		return instance;
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {

		// With no created dialog there is no image to animate.
		if (instance == null) {
			return;
		}
		ImageView imageView = (ImageView) instance
				.findViewById(R.id.loadingImageView);
		// 使用ImageView显示动画
		imageView.startAnimation(animation);
	}

}
