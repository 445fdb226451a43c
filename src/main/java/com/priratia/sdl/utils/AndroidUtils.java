/*
 * Encodes a Bitmap into an in-memory byte array in the chosen compression format.
 */
package com.priratia.sdl.utils;

import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;

import java.io.ByteArrayOutputStream;

public class AndroidUtils {

	/**
	 * Encodes the bitmap in the given format at full quality and returns the file bytes.
	 */
	public static byte[] bitmapToRawBytes(Bitmap bitmap, CompressFormat format) {
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		// PNG ignores the quality value; for JPEG, 100 is the least lossy setting.
		bitmap.compress(format, 100, stream);
		return stream.toByteArray();
	}
}
