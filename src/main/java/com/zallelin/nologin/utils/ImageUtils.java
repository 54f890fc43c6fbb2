package com.zallelin.nologin.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUtils {
	/** Where the user's head image is kept. */
	private static final String HEAD_FILE = "head.jpg";

	/** The saved head image, or null when none is saved. */
	public static Bitmap findHeadBitmap(Context context) {
		File file = new File(context.getFilesDir(), HEAD_FILE);
		return file.exists() ? BitmapFactory.decodeFile(file.getPath()) : null;
	}

	/** Writes the picture to path as a JPEG of the given quality, making its folder when missing. */
	public static void saveBackgroundImageJPEGByte(Context context, String path, byte[] jpeg, int quality) throws IOException {
		File file = new File(path);
		file.getParentFile().mkdirs();
		Bitmap bitmap = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
		}
		bitmap.recycle();
	}
}
