package com.drasafen.doctor.usercenter;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.drasafen.doctor.BaseActivity;
import com.drasafen.doctor.PicDialog;
import com.drasafen.doctor.R;
import com.drasafen.doctor.data.AppUtils;
import com.drasafen.doctor.data.Constants;
import com.drasafen.doctor.data.Constants.StoragePaths;
import com.drasafen.doctor.data.HttpHelper;
import com.drasafen.doctor.net.UserSession;
import com.drasafen.doctor.request.HeadUploadTask;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Account screen: the doctor's photo, name and phone. A new photo (camera or file) is cut to a
 * 200x200 square, uploaded, and on success kept as the head image that AppUtils.loadImage shows.
 */
public class UserInfoManage extends BaseActivity implements View.OnClickListener {

	private static final int REQUEST_TAKE_PIC = 1;
	private static final int REQUEST_PICK_FILE = 2;
	/** Side of the saved head image; AppUtils.loadImage with flag 1 shows 200x200, all of it. */
	private static final int HEAD_SIZE = 200;

	private ImageView photoView;
	private TextView nameView;
	private TextView phoneView;
	private PicDialog picDialog;
	private String doctorId;
	/** The image last sent up, copied to the head dir once the upload succeeds. */
	private File uploadFile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_manage);
		titleText.setText(R.string.account_manage);

		photoView = (ImageView) findViewById(R.id.iv_dr_photo_in_account_manage);
		nameView = (TextView) findViewById(R.id.tv_dr_name_below_pic);
		phoneView = (TextView) findViewById(R.id.tv_dr_phone);

		JSONObject user = UserSession.getUserInfo(this);
		// optString gives "" for a missing key, so doctorId can be empty.
		doctorId = user.optString("dr_id");
		nameView.setText(user.optString("dr_name"));
		phoneView.setText(user.optString("dr_phone"));
		AppUtils.loadImage(photoView, doctorId, R.drawable.ic_user_photo, 1);

		photoView.setOnClickListener(this);
		findViewById(R.id.ll_changephone).setOnClickListener(this);
		findViewById(R.id.ll_changepwd).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_dr_photo_in_account_manage:
			picDialog = PicDialog.createDialog(this);
			PicDialog.takePicView.setOnClickListener(this);
			PicDialog.takeFileView.setOnClickListener(this);
			picDialog.show();
			break;
		case R.id.tv_take_pic:
			picDialog.dismiss();
			startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_TAKE_PIC);
			break;
		case R.id.tv_take_file:
			picDialog.dismiss();
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");
			startActivityForResult(intent, REQUEST_PICK_FILE);
			break;
		case R.id.ll_changephone:
			startActivity(new Intent(this, ChangePhone.class));
			break;
		case R.id.ll_changepwd:
			startActivity(new Intent(this, ChangePassword.class));
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled capture or pick, or one with no data, changes nothing; uploadFile keeps the
		// file of the last upload.
		if (resultCode != RESULT_OK || data == null) {
			return;
		}
		Bitmap picture = null;
		if (requestCode == REQUEST_TAKE_PIC) {
			// Without EXTRA_OUTPUT the camera hands back the picture itself under "data".
			picture = (Bitmap) data.getParcelableExtra("data");
		} else if (requestCode == REQUEST_PICK_FILE && data.getData() != null) {
			// The path can be null for a Uri with no file behind it; picture then stays null and
			// the toast below is shown.
			String path = AppUtils.getFilePathFromUri(this, data.getData());
			if (path != null) {
				picture = BitmapFactory.decodeFile(path);
			}
		}
		if (picture == null) {
			showToast("无法读取图片");
			return;
		}
		uploadHead(picture);
	}

	/**
	 * Cuts the centre square, scales it to HEAD_SIZE, writes it as PNG (the head images' suffix)
	 * to the cache and sends it up as base64.
	 */
	private void uploadHead(Bitmap picture) {
		// Centre square, e.g. 640x480: side 480, x offset (640-480)/2 = 80, y offset 0.
		int side = Math.min(picture.getWidth(), picture.getHeight());
		Bitmap square = Bitmap.createBitmap(picture, (picture.getWidth() - side) / 2,
				(picture.getHeight() - side) / 2, side, side);
		Bitmap head = Bitmap.createScaledBitmap(square, HEAD_SIZE, HEAD_SIZE, true);

		// The same PNG bytes go to the cache file and, as one base64 line, to the server, so the
		// file copied on success matches what was sent.
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		head.compress(Bitmap.CompressFormat.PNG, 100, bytes);
		// One fixed cache name, so each upload overwrites the last.
		uploadFile = new File(getCacheDir(), "head_upload" + Constants.imageSuffix);
		try {
			FileOutputStream out = new FileOutputStream(uploadFile);
			out.write(bytes.toByteArray());
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
			showToast("无法读取图片");
			return;
		}
		showLoading();
		new HeadUploadTask(this).execute(doctorId,
				Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP), "png");
	}

	@Override
	public void onDataReceived(Object object) {
		hideLoading();
		// Any result code other than "0" is a failure, and the shown photo stays as it was.
		if (!"0".equals(HttpHelper.getResultCode())) {
			showToast(HttpHelper.getResultMessage());
			return;
		}
		// The file name is joined to headDir by plain concatenation, so headDir has to end with a
		// path separator.
		String headDir = Environment.getExternalStorageDirectory().getPath() + StoragePaths.headDir;
		AppUtils.makeDirs(headDir);
		try {
			AppUtils.copyFile(uploadFile, new File(headDir + doctorId + Constants.imageSuffix));
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Reloaded after the copy so the new file is what gets shown.
		AppUtils.loadImage(photoView, doctorId, R.drawable.ic_user_photo, 1);
		showToast("头像上传成功");
	}
}
