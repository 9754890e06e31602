/*
 * Cuts a region from the bundled default wallpaper image whose shape suits the requested size,
 * decodes only that region and scales it onto a new RGB_565 bitmap of exactly that size. The
 * source size is read first with a bounds-only decode. findRect then picks the crop from the width
 * and height ratios, using centerRectInAnother to centre a box in the source. The requested size
 * and chosen crop are left in public static fields.
 */
package ch.garmevio.battery.core.wallpaper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import ch.garmevio.battery.core.R;

import java.io.IOException;
import java.io.InputStream;

public class WallpaperCropMan {

	public static Bitmap loadBitmap(Context ctx, int width, int height) {
		
		InputStream is = null;
		
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// A bounds-only decode fills outWidth and outHeight without allocating pixels; findRect
		// needs only these.
		opts.inJustDecodeBounds = true;
		opts.inScaled = false;
	    opts.inPreferredConfig = Bitmap.Config.RGB_565;
	    BitmapFactory.decodeResource(ctx.getResources(), R.drawable.wallpaper_default_bitmap, opts );
		
	    Rect r = findRect(opts.outWidth, opts.outHeight, width, height);
	    
	    Paint paint = new Paint();
	    paint.setAntiAlias(true);
	    paint.setFilterBitmap(true);

	    // These are set before decoding, so they change even when decoding fails and null is
	    // returned.
	    mOrderedWidth = width;
	    mOrderedHeight = height;
	    mCroppedRect = new Rect(r);
	    
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(result);
	    
		try {
			is = ctx.getResources().openRawResource(R.drawable.wallpaper_default_bitmap);
			
			// BitmapRegionDecoder decodes just the crop rectangle instead of the whole image.
			BitmapRegionDecoder decoder = BitmapRegionDecoder.newInstance(is, false);
			Bitmap res = decoder.decodeRegion(r, null);


			// A null source rectangle draws the whole decoded region, stretched to fill the
			// result.
			canvas.drawBitmap(res, null, new Rect(0, 0, result.getWidth(), result.getHeight()), paint);
			res.recycle();
			decoder.recycle();
			
			return result;
			
		} catch (IOException e) {
			e.printStackTrace();
			return null;
			
		} finally {
			if(is != null) {
				try {
					is.close();
				} catch (IOException e) { e.printStackTrace(); }
			}
		}

	}
	
	/**
	 * Width/Height-based ratio we are trying to reach
	 * @return Rect that is cropping from source image
	 */
	private static Rect findRect(int srcWidth, int srcHeight, int width, int height) {
		
		Rect rect;
		
		// A ratio above 1 means the target is larger than the source on that axis. For a 2000x1000
		// source and an 800x600 target the ratios are 0.4 and 0.6, so the larger, 0.6, gives a
		// 1333x1000 box centred in the source.
		float widthKoeff = (float)width / (float)srcWidth;
		float heightKoeff = (float)height / (float)srcHeight;
		
		if(widthKoeff < 1 && heightKoeff < 1) {
			
			// Below one half on both axes the box is halved again; a 4000x2000 source with an
			// 800x600 target reads 1333x1000 instead of 2666x2000.
			if(widthKoeff < 0.5F && heightKoeff < 0.5F) {
				float koeff = Math.max(widthKoeff, heightKoeff);
				rect = centerRectInAnother((int)(width / koeff / 2),
										   (int)(height / koeff / 2),
						srcWidth, srcHeight);
				
			} else {
				float koeff = Math.max(widthKoeff, heightKoeff);
				rect = centerRectInAnother((int)(width / koeff),
										   (int)(height / koeff),
						srcWidth, srcHeight);
			}
			
		} else if(widthKoeff >= 1 && heightKoeff >= 1) { //dest >= src
			
			// Keeps the full width or height and trims the other to the target's shape: a 100x100
			// source for 400x200 gives ratios 4 and 2 and a 100x50 band.
			if(widthKoeff > heightKoeff) {
				int cropHeight = (int) (srcHeight * heightKoeff / widthKoeff);
				rect = new Rect(0, (srcHeight - cropHeight) / 2,
								   srcWidth, (srcHeight + cropHeight) / 2);    			
			} else {
				int cropWidth = (int) (srcWidth * widthKoeff / heightKoeff);
				rect = new Rect((srcWidth - cropWidth) / 2, 0,
								(srcWidth + cropWidth) / 2, srcHeight); 
			}
			
		} else if(widthKoeff >= 1 && heightKoeff < 1) {
			// Example: a 500x1000 source for 600x800 gives ratios 1.2 and 0.8, so cropHeight is
			// 800 / 1.2 = 666 and the band keeps the 3:4 shape.
			int cropHeight = (int) (height / widthKoeff);
			rect = new Rect(0, (srcHeight - cropHeight) / 2,
						    srcWidth, (srcHeight + cropHeight) / 2);
			
		} else { // widthKoeff < 1 && heightKoeff >= 1
			int cropWidth = (int) (width / heightKoeff);
			rect = new Rect((srcWidth - cropWidth) / 2, 0,
							(srcWidth + cropWidth) / 2, srcHeight); 
		}
		
		return rect;
	}

	/**
	 * Returns a box of the first size centred in an area of the second, both measured from the
	 * origin.
	 */
	private static Rect centerRectInAnother(int srcW, int srcH, int dstW, int dstH) {
		return new Rect((dstW - srcW) /2, (dstH - srcH) /2, (dstW + srcW) /2, (dstH + srcH) /2);
	}

	public static int mOrderedWidth, mOrderedHeight;
	public static Rect mCroppedRect;
}
