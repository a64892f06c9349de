/*
 * Computes sample sizes for BitmapFactory from an Options object carrying bitmap bounds, and
 * scales bitmaps with a Matrix. computeSampleSize takes the raw ratio from
 * computeInitialSampleSize and rounds it up to a power of two for ratios up to 8, or to a multiple
 * of 8 beyond that.
 */
package com.synero.ui.other;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

public class ImageCoderPaser {
	/* 计算为2的幂： */
	public static int computeSampleSize(BitmapFactory.Options options, int minSideLength, int maxNumOfPixels) {
		// Example: 3 gives 4, 8 stays 8, 10 gives 16 and 17 gives 24.
		int initialSize = computeInitialSampleSize(options, minSideLength, maxNumOfPixels);
		int roundedSize;
		if (initialSize <= 8) {//比较接近2的幂
			roundedSize = 1;
			while (roundedSize < initialSize) {
				roundedSize <<= 1;//2的幂
			}
		} else {
			roundedSize = ((initialSize + 7) / 8) * 8;//8的整数倍
		}
		return roundedSize;
	}

	// 宽高计算缩放比例 
	private static int computeInitialSampleSize(BitmapFactory.Options options, int minSideLength, int maxNumOfPixels) {
		// options must already hold outWidth and outHeight, and -1 in either limit means no limit.
		// Example: 4000x3000 with maxNumOfPixels 1,000,000 gives lowerBound ceil(sqrt(12)) = 4;
		// minSideLength 500 gives upperBound min(8, 6) = 6, and 6 is returned because a side limit
		// is set.
		double w = options.outWidth;
		double h = options.outHeight;
		
		//最小的缩放比例 总面积求平方根
		int lowerBound = (maxNumOfPixels == -1) ? 1 : (int) Math.ceil(Math.sqrt(w * h / maxNumOfPixels));
		
		//最大的缩放比例 长宽缩放的最大值
		int upperBound = (minSideLength == -1) ? 128 : (int) Math.min(Math.floor(w / minSideLength), Math.floor(h / minSideLength));
		
		if (upperBound < lowerBound) {
			// return the larger one when there is no overlapping zone.
			return lowerBound;
		}

		if ((maxNumOfPixels == -1) && (minSideLength == -1)) {
			return 1;
		} else if (minSideLength == -1) {
			return lowerBound;
		} else {
			return upperBound;
		}
	}

	/**
	 * 将原图Bitmap进行缩放
	 */
	public static Bitmap zoomImage(Bitmap src, double newWidth, double newHeight) {
		float width = src.getWidth();
		float height = src.getHeight();
		Matrix matrix = new Matrix();
		// Scale factors are target over source per axis: 200x100 to 100x100 gives 0.5 and 1.0. The
		// whole source is drawn with filtering into the returned bitmap.
		float scaleWidth = (float) newWidth / width;
		float scaleHeight = (float) newHeight / height;
		matrix.postScale(scaleWidth, scaleHeight);

		return Bitmap.createBitmap(src, 0, 0, (int) width, (int) height, matrix, true);
	}
}
