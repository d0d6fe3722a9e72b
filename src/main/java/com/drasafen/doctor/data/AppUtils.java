/*
 * Static helpers: bitmap shaping for round avatars, Universal Image Loader options and a fetch
 * that first makes local image folders, resolution of content and document URIs to file paths,
 * small file and directory operations, an append-only text log, a push client id lookup, version
 * and phone-number checks, and a countdown that drives a TextView. loadImage, writeLog and
 * displayImageWithDirs all build their paths from the external storage root plus StoragePaths
 * entries, so they work under the same tree. Two values persist between calls: the client id
 * cached in AppConfig.token and the most recently started countdown held in timer.
 */
package com.drasafen.doctor.data;

import android.annotation.SuppressLint;
import android.content.ContentUris;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.net.Uri;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.drasafen.doctor.MyApplication;
import com.drasafen.doctor.R;
import com.drasafen.doctor.data.Constants.AppConfig;
import com.drasafen.doctor.data.Constants.StoragePaths;
import com.igexin.sdk.PushManager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AppUtils {
    /**
     * Strong reference to the countdown most recently started by startCountDown.
     */
    private static CodeCountDownTimer timer = null;

    /**
     * Returns a w×w ARGB_8888 bitmap with transparent corners: the circle is drawn first as the
     * mask, and SRC_IN then keeps the source's pixels only where that circle is opaque. The source
     * is drawn unscaled at 0,0, so only its top-left w×w area can appear; loadImage passes the
     * smaller side so the circle is filled.
     */
    public static Bitmap toCircle(Bitmap scaleBitmap, int w) {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        Bitmap circleBitmap = Bitmap.createBitmap(w, w, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(circleBitmap);
        // 在画布上画圆
        canvas.drawCircle(w / 2, w / 2, w / 2, paint);
        // 选择当前只画SRC_IN这种模式
        paint.setXfermode(new PorterDuffXfermode(
                PorterDuff.Mode.SRC_IN));
        // 把位图的内容画在上面的圆上
        canvas.drawBitmap(scaleBitmap, 0, 0, paint);
        return circleBitmap;
    }

    /**
     * Example: a 400×250 source with a 300×300 request yields a 300×250 bitmap, so the result can
     * be smaller than asked in either direction.
     */
    public static Bitmap cropBitmap(Bitmap originBitmap, int newWidth,
                                    int newHeight) {
        // Takes a mutable copy, then its top-left newWidth×newHeight region, cut down to the
        // source's own size when the source is smaller.
        Bitmap resizeBitmap = originBitmap.copy(originBitmap.getConfig(), true);
        return Bitmap.createBitmap(resizeBitmap, 0, 0,
                Math.min(newWidth, resizeBitmap.getWidth()),
                Math.min(newHeight, resizeBitmap.getHeight()));
    }

    /**
     * One resource covers the loading, empty-URI and failure states. RGB_565 uses 2 bytes per
     * pixel against 4 for ARGB_8888, considerExifParams lets the loader apply the photo's EXIF
     * rotation, and the displayer rounds corners with a 200-pixel radius.
     */
    public static DisplayImageOptions buildDisplayOptions(int resid) {
        return new DisplayImageOptions.Builder()
                .showImageForEmptyUri(resid)
                .showImageOnFail(resid)
                .showImageOnLoading(resid)
                .resetViewBeforeLoading(true)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .considerExifParams(true)
                .displayer(new RoundedBitmapDisplayer(200))
                .build();
    }

    /**
     * The id is fetched lazily and kept in AppConfig.token; while the push SDK returns null or an
     * empty string, every call asks it again.
     */
    public static String getClientId() {
        if (TextUtils.isEmpty(AppConfig.token)) {
            AppConfig.token = PushManager.getInstance().getClientid(MyApplication.getInstance());
        }
        return AppConfig.token;
    }

    /**
     * Returns an absolute path or null. Document URIs are split by provider authority, plain
     * content URIs are queried for their _data column, and file URIs give their path directly; any
     * other scheme leaves null.
     */
    @SuppressLint("NewApi")
    public static String getFilePathFromUri(Context context, Uri uri) {
        String selectionArgs[] = null;
        Uri contentUri = null;
        String selection = null;
        boolean isKitKat = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
        String filePath = null;
        // For a document URI the document id, not the URI path, carries the file reference, so the
        // provider has to be identified before the id can be interpreted.
        if (isKitKat && DocumentsContract.isDocumentUri(context, uri)) {
            // ExternalStorageProvider
            if (isExternalStorageDoc(uri)) {
                final String docId = DocumentsContract.getDocumentId(uri);
                final String[] split = docId.split(":");
                final String type = split[0];
                // Example: id "primary:DCIM/a.jpg" becomes the external storage root plus
                // "/DCIM/a.jpg"; ids for any other volume leave filePath null.
                if ("primary".equalsIgnoreCase(type)) {
                    filePath = Environment.getExternalStorageDirectory() + "/" + split[1];
                }
            }
            // DownloadsProvider
            else if (isDownloadsDoc(uri)) {
                // The downloads document id is parsed as a long and appended to the public
                // downloads URI; an id that is not numeric makes Long.valueOf throw
                // NumberFormatException.
                final String id = DocumentsContract.getDocumentId(uri);
                final Uri downloadsUri = ContentUris.withAppendedId(
                        Uri.parse("content://downloads/public_downloads"), Long.valueOf(id).longValue());
                filePath = getDataColumn(context, downloadsUri, null, null);
            }
            // MediaProvider
            else if (isMediaDoc(uri)) {
                final String docId = DocumentsContract.getDocumentId(uri);
                final String[] split = docId.split(":");
                final String type = split[0];
                if ("image".equals(type)) {
                    contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                } else if ("video".equals(type)) {
                    contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                } else if ("audio".equals(type)) {
                    contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                }
                // The part after the colon is the row id: "image:42" queries the images table with
                // _id = 42.
                selection = "_id=?";
                selectionArgs = new String[] {
                        split[1]
                };
                filePath = getDataColumn(context, contentUri, selection, selectionArgs);
            }
        } // MediaStore (and general)
        else if ("content".equalsIgnoreCase(uri.getScheme())) {
            filePath = getDataColumn(context, uri, null, null);
        } // File
        else if ("file".equalsIgnoreCase(uri.getScheme())) {
            filePath = uri.getPath();
        }
        return filePath;
    }

    /**
     * Queries just the _data column and returns its value from the first row, or null when the
     * resolver gives no cursor or no rows. The finally block closes the cursor on every exit,
     * including both early returns, and getColumnIndexOrThrow raises IllegalArgumentException if
     * the provider lacks _data.
     */
    public static String getDataColumn(Context context, Uri uri, String selection,
                                       String[] selectionArgs) {
        Cursor cursor = null;
        String column = "_data";
        String[] projection = {
                column
        };
        try {
            cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs,
                    null);
            if (cursor == null)
                return null;
            if (!cursor.moveToFirst())
                return null;
            int column_index = cursor.getColumnIndexOrThrow(column);
            return cursor.getString(column_index);
        } finally {
            if (cursor != null)
                cursor.close();
        }
    }

    /**
     * While running, each tick disables txv and shows whole seconds left; the finish handler
     * restores the text and makes it clickable again.
     */
    public static void startCountDown(long millisInFuture, long countDownInterval, TextView txv) {

        // Both in milliseconds. The held timer is replaced without cancelling the previous one.
        timer = new CodeCountDownTimer(millisInFuture, countDownInterval, txv);
        timer.start();

    }

    /**
     * The file is rootDir plus "log.txt" under external storage. If it cannot be opened, for
     * example because the folder is missing, FileNotFoundException is caught and the entry is
     * dropped; PrintStream itself reports no write errors.
     */
    public static void writeLog(String log) {
        try {
            String localPath = Environment.getExternalStorageDirectory().getPath()
                    + StoragePaths.rootDir;
            String logPath = localPath + "log.txt";
            File logFile = new File(logPath);
            // Opened to append, so each call adds its entry to log.txt.
            PrintStream ps = new PrintStream(new FileOutputStream(logFile, true));
            ps.println(log);// 往文件里写入字符串
            ps.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

    }

    /**
     * Looks for headDir + id + imageSuffix. flag 2 crops to at most 300×300 and flag 1 to at most
     * 200×200; any other flag keeps the full image. Example: a 400×300 file with flag 1 becomes
     * 200×200 and then a 200-pixel circle, while with flag 0 it becomes a 300-pixel circle from
     * the top-left region. A missing file shows defaultImg instead.
     */
    public static void loadImage(final ImageView img, String id, int defaultImg, int flag) {

        String sdPath = Environment.getExternalStorageDirectory().getPath() + StoragePaths.headDir + id
                + Constants.imageSuffix;
        File file = new File(sdPath);
        if (file.exists()) {
            Bitmap bitmap = BitmapFactory.decodeFile(sdPath);
            if (2 == flag) {
                bitmap = AppUtils.cropBitmap(bitmap, 300, 300);
            } else if (1 == flag) {
                bitmap = AppUtils.cropBitmap(bitmap, 200, 200);
            }
            bitmap = AppUtils.toCircle(bitmap,
                    (bitmap.getWidth() > bitmap.getHeight()) ? bitmap.getHeight()
                            : bitmap.getWidth());
            img.setImageBitmap(bitmap);
        } else {
            img.setImageResource(defaultImg);
        }
    }

    /**
     * mkdirs also creates missing parents; nothing happens when the path already exists, even if
     * it is a file.
     */
    public static void makeDirs(String path) {
        File dirFile = new File(path);
        if (!dirFile.exists()) {
            dirFile.mkdirs();
        }
    }

    /**
     * Returns the File whether it already existed or was just created, and null only when
     * createNewFile throws.
     */
    public static File createFile(String path) {
        File file = new File(path);
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                file = null;
                e.printStackTrace();
            }
        }
        return file;
    }

    /**
     * The input stream is opened before the try, so when the FileOutputStream cannot be created
     * the finally block still closes it.
     */
    public static void copyFile(File srcFile, File destFile) throws IOException {
        InputStream in = new FileInputStream(srcFile);
        OutputStream out = null;
        try {
            out = new FileOutputStream(destFile);
            byte[] buf = new byte[1024];
            int len;
            // Copies in 1 KB chunks; an existing destFile is overwritten.
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
        } finally {
            in.close();
            if (out != null) {
                out.close();
            }
        }
    }

    public static void displayImageWithDirs(String url, Context context, String id) {
        String rootPath = Environment.getExternalStorageDirectory().getPath() + StoragePaths.rootDir;
        String imgPath = Environment.getExternalStorageDirectory().getPath()
                + StoragePaths.imagesDir;
        String headPath = Environment.getExternalStorageDirectory().getPath()
                + StoragePaths.headDir;
        // 根目录
        File rootDir = new File(rootPath);
        // mkdir creates only the last path level, so these three checks depend on their order when
        // imagesDir and headDir sit inside rootDir.
        if (!rootDir.exists()) {
            rootDir.mkdir();
        }

        // 整张图片
        File imgFile = new File(imgPath);
        if (!imgFile.exists()) {
            imgFile.mkdir();
        }

        // 头像
        File headFile = new File(headPath);
        if (!headFile.exists()) {
            headFile.mkdir();
        }

        // The ImageView is never shown; it only gives the loader a target, while the listener
        // receives the id. The loader keeps the view only weakly, so the listener holds it until the
        // image is saved.
        final ImageView img = new ImageView(context);
        // The placeholder logo stands in for loading, failure or an empty URL, and the
        // rounded-corner display options are used here too.
        ImageLoader.getInstance().displayImage(url, img, buildDisplayOptions(R.drawable.ic_sign_logo),
                new ImageLoadListener(id) {
                    final ImageView target = img;
                });
    }

    /**
     * A null authority compares unequal, so URIs without one give false; the same holds for
     * isDownloadsDoc and isMediaDoc.
     */
    public static boolean isExternalStorageDoc(Uri uri) {
        return "com.android.externalstorage.documents".equals(uri.getAuthority());
    }

    /**
     * Exactly 11 digits, the first being 1: "13800138000" matches, while "+8613800138000" or a
     * 10-digit string does not. The pattern is compiled on every call.
     */
    public static boolean isMobileNumber(String mobiles) {
        Pattern p = Pattern.compile("^[1][0-9]{10}$");
        Matcher m = p.matcher(mobiles);
        return m.matches();
    }

    public static boolean isDownloadsDoc(Uri uri) {
        return "com.android.providers.downloads.documents".equals(uri.getAuthority());
    }

    /**
     * The app's versionName is returned; "0.01" stands only if the package lookup throws
     * NameNotFoundException.
     */
    public static String getAppVersion() {
        PackageManager pm = MyApplication.getInstance().getPackageManager();
        String version = "0.01";
        PackageInfo pi = null;
        try {
            pi = pm.getPackageInfo(MyApplication.getInstance().getPackageName(), 0);
            version = pi.versionName;
        } catch (NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;

    }

    public static boolean isMediaDoc(Uri uri) {
        return "com.android.providers.media.documents".equals(uri.getAuthority());
    }

    /**
     * Drives one TextView through a countdown and keeps a reference to it until the timer ends.
     */
    private static class CodeCountDownTimer extends CountDownTimer {

        private TextView txt;

        public CodeCountDownTimer(long millisInFuture, long countDownInterval, TextView txt) {
            super(millisInFuture, countDownInterval);
            this.txt = txt;
        }

        /**
         * "重新获取" replaces the countdown text and the view becomes clickable again.
         */
        @Override
        public void onFinish() {
            txt.setText("重新获取");
            txt.setClickable(true);
        }

        /**
         * Integer division truncates: 59500 ms left shows "59秒". Clickability is set off again on
         * every tick.
         */
        @Override
        public void onTick(long millisUntilFinished) {
            txt.setClickable(false);
            txt.setText(millisUntilFinished / 1000 + "秒");
        }

    }

}
