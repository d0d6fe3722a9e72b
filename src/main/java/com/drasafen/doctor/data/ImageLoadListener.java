package com.drasafen.doctor.data;

import android.graphics.Bitmap;
import android.os.Environment;
import android.view.View;

import com.drasafen.doctor.data.Constants.StoragePaths;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Saves a loaded image as the head image of the id given (headDir + id + imageSuffix on
 * external storage).
 */
public class ImageLoadListener extends SimpleImageLoadingListener {

	private final String id;

	public ImageLoadListener(String id) {
		this.id = id;
	}

	@Override
	public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
		if (loadedImage == null) {
			return;
		}
		String path = Environment.getExternalStorageDirectory().getPath()
				+ StoragePaths.headDir + id + Constants.imageSuffix;
		try {
			FileOutputStream out = new FileOutputStream(path);
			loadedImage.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
