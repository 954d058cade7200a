/*
 * Bitmap helpers that mask a bitmap to an oval, rotate it, box-blur its pixels, or render a
 * drawable to square PNG bytes. BoxBlurFilter works on int ARGB arrays through blur. blur blurs
 * rows and writes the result transposed, so the same routine handles columns on the second call.
 */
package cn.ixvanor.guangyubox.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.ByteArrayOutputStream;

/**
 * 图片处理
 */
public class ImageTools {

	// 裁成圆形（椭圆），null 返回 null
	public static Bitmap toRoundCorner(Bitmap bitmap) {
		if (bitmap == null)
			return null;
		// ARGB_8888 keeps an alpha channel, so the area outside the oval can stay transparent.
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		canvas.drawOval(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), paint);
		// SRC_IN keeps the source bitmap only where the oval was drawn, so pixels outside it stay
		// transparent.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, 0, 0, paint);
		return output;
	}

	public static Bitmap rotateBitmap(Bitmap bitmap, int degrees) {
		Matrix matrix = new Matrix();
		matrix.postRotate(degrees);
		// For angles that are not multiples of 90 the result is the rotated bounding box, larger
		// than the input.
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	// 盒式模糊：每轮先横向后纵向，半径 radius，重复 iterations 轮
	public static Drawable BoxBlurFilter(Bitmap bitmap, int radius, int iterations) {
		int w = bitmap.getWidth(), h = bitmap.getHeight();
		int[] in = new int[w * h], out = new int[w * h];
		bitmap.getPixels(in, 0, w, 0, 0, w, h);
		for (int i = 0; i < iterations; i++) {
			// The first call blurs rows into out, transposed; the second, with width and height
			// swapped, blurs the former columns and transposes back into in, so after each round
			// in holds a normal w-wide image.
			blur(in, out, w, h, radius);
			blur(out, in, h, w, radius);
		}
		return new BitmapDrawable(Bitmap.createBitmap(in, w, h, Bitmap.Config.ARGB_8888));
	}

	// 对每一行做一维模糊，结果转置写入 out
	private static void blur(int[] in, int[] out, int w, int h, int radius) {
		// Window width: radius 2 averages 5 pixels, and radius 0 just copies.
		int n = radius * 2 + 1;
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				int a = 0, r = 0, g = 0, b = 0;
				for (int k = -radius; k <= radius; k++) {
					// Positions past either edge are clamped, so near a border the edge pixel is
					// counted several times.
					int p = in[y * w + Math.min(w - 1, Math.max(0, x + k))];
					// The unsigned shift keeps alpha in 0..255; a signed shift would carry the
					// sign bit of an opaque pixel.
					a += p >>> 24;
					r += (p >> 16) & 0xff;
					g += (p >> 8) & 0xff;
					b += p & 0xff;
				}
				// Transposed store: with w=3 and h=2, pixel (x=1, y=0) at input index 1 goes to
				// output index 1*2+0 = 2, row 1 of an h-wide image.
				out[x * h + y] = (a / n) << 24 | (r / n) << 16 | (g / n) << 8 | b / n;
			}
		}
	}

	// 把图标画成 size×size 的 PNG 数据
	public static byte[] revitionImageSize(Drawable drawable, int size) {
		Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		// setBounds changes the drawable passed in, and the new bounds remain after return; the
		// image is stretched to fill the square.
		drawable.setBounds(0, 0, size, size);
		drawable.draw(new Canvas(bitmap));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// PNG is lossless, so the quality value has no effect.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}
}
