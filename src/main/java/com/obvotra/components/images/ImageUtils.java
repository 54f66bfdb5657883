/*
 * Decodes, scales, rotates and saves image files as Android bitmaps, and copies images from web
 * URLs or content URIs into local files. Decoding goes through the shared BitmapHelper instance
 * with a string key built from the path and target size, so one file decoded at two sizes uses two
 * keys. Sample sizes come from a bounds-only decode of the file, followed by a second, subsampled
 * decode. EXIF orientation is either applied to the pixels (decodeFile) or copied onto the saved
 * file (the maximizing save methods). The save methods write paths containing "mask" as PNG rather
 * than JPEG, and the orientation readers used while decoding skip EXIF for such paths.
 */
package com.obvotra.components.images;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Handler;
import android.os.ParcelFileDescriptor;
import android.widget.ImageView;

import ch.boye.httpclientandroidlib.HttpResponse;
import ch.boye.httpclientandroidlib.client.ClientProtocolException;
import ch.boye.httpclientandroidlib.client.HttpClient;
import ch.boye.httpclientandroidlib.client.methods.HttpGet;
import ch.boye.httpclientandroidlib.impl.client.DefaultHttpClient;

import com.obvotra.components.images.wasp.BitmapHelper;
import com.obvotra.components.images.wasp.BitmapObserver;
import com.obvotra.components.images.wasp.BitmapUtils;
import com.obvotra.components.utils.Utils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ImageUtils {

	private static final String TAG = "ImageUtils";

    /**
     * Builds the key as path + "?size=" + size, for example "/sdcard/a.jpg?size=800". This matches
     * the key that decodeFile(File, int) builds from an absolute path, so both overloads can share
     * a decode. A null path makes the File constructor throw; the catch leaves pathfile null and
     * null is returned.
     */
    public static Bitmap decodeFile(String path, int size){
        File pathfile = null;
        try {
            pathfile = new File(path);
        } catch (Exception e) {
            Utils.log_e(TAG, "Error creating file for this path: " + path);
        }
        if (pathfile == null)
            return null;
        return decodeFile(pathfile, size, path + "?size=" + size);
    }

	public static void displayImage(Context c, String imageurl, ImageView image_view) {
		displayImage(c, imageurl, image_view, 0);
	}

	/**
	 * Sets the bitmap at once if BitmapHelper already holds a valid one for the URL. Otherwise it
	 * registers an observer that receives the image later. A default_resource of 0 means no
	 * placeholder is shown. new Handler() binds to the calling thread's Looper, so this must be
	 * called from a thread that has one, such as the UI thread.
	 */
	public static void displayImage(Context c, String imageurl, ImageView image_view, int default_resource) {
		BitmapHelper bh = BitmapHelper.getInstance();

		Bitmap image = bh.getBitmap(imageurl);
		if (BitmapUtils.isBitmapValid(image)) {
			image_view.setImageBitmap(image);
		} else {

			image_view.setTag(null);

			if (default_resource != 0)
				image_view.setImageBitmap(bh.decodeResource(c.getResources(), default_resource));

			BitmapObserver observer = new BitmapObserver(image_view, imageurl, new Handler());
			bh.registerBitmapObserver(c, observer);
		}
	}

	/**
	 * Unlike decodeFile(String, int), a null path is not caught here.
	 */
	public static Bitmap decodeFile(String path, int size, String uricache){
		return decodeFile(new File(path), size, uricache);
	}

	/**
	 * Decodes the whole file at full resolution, keyed by its absolute path. The first,
	 * bounds-only pass decodes no pixels; here it only confirms the file can be opened, and
	 * returns null if it can't.
	 */
	public static Bitmap decodeFile(File image){
		Bitmap out = null;

		//Decode image size
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inJustDecodeBounds = true;

		try {
			BitmapFactory.decodeStream(new FileInputStream(image),null,o);
		} catch (FileNotFoundException e) {
			Utils.log_e("imageutils", "Full PreImage file not found "+image );
			return out;
		}

		try{	
			// The same Options object is reused, so inJustDecodeBounds must be turned off again,
			// or the second decode would also return no pixels.
			o.inJustDecodeBounds = false;
			o.inPurgeable=true;
			out = BitmapHelper.getInstance().decodeStream(new FileInputStream(image), 
					image.getAbsolutePath(), o);	
		}catch (FileNotFoundException e) {
			Utils.log_e("imageutils", "file not found "+image );
		}

		return out;
	}

	//Decodes image and scales it to reduce memory consumption
	public static Bitmap decodeFile(File image, int size){
		return ImageUtils.decodeFile(image, size, image.getAbsolutePath()+"?size="+size);
	}

	public static Bitmap decodeFile(File image, int size, boolean force_load){
		return ImageUtils.decodeFile(image, size, image.getAbsolutePath()+"?size="+size, force_load);
	}


	public static Bitmap decodeFile(File image, int size, String uricache){
		return ImageUtils.decodeFile(image, size, uricache, false);
	}

    /**
     * Returns the bitmap BitmapHelper already holds for uricache, if there is one and force_load
     * is false; that bitmap is returned without another EXIF rotation. Otherwise it decodes with a
     * power-of-two sample size, then rotates the pixels to match the EXIF orientation. Any
     * exception during decoding is logged, and out is returned as it stands at that point.
     */
    public static Bitmap decodeFile(File image, int size, String uricache, boolean force_load){
	    Bitmap out=null;

		out = BitmapHelper.getInstance().getBitmap(uricache);
		Utils.log_i(TAG, "out "+out+" size "+size+" uricache "+uricache+" forceload "+force_load);
	    if (out == null || force_load){
		    int scale;
		
		    try {
		    	// The sample size may be 0 when the file is missing; BitmapFactory treats any
		    	// inSampleSize of 1 or less as 1.
		    	scale = calculateInSampleSize(image, size);
		    	Utils.log_i("bmp", "superior scale "+scale);
				BitmapFactory.Options o2 = new BitmapFactory.Options();
				o2.inSampleSize=scale;
				Utils.log_i("bmp", "scale "+scale);
				try {
					out = BitmapHelper.getInstance().decodeStream(new FileInputStream(image), 
							uricache, !force_load, o2, true);		
				} catch (FileNotFoundException e) {
					Utils.log_e("imageutils", "Image file not found "+image);
					return null;
				}
				Utils.log_i("bitmap", "width "+out.getWidth()+" height "+out.getHeight());
				// rotateBmpExif may return a new bitmap, in which case the unrotated one is
				// recycled here so that only one copy stays in memory.
				Bitmap aux = out;
				out = rotateBmpExif(out, image.getAbsolutePath());
				if(aux != out){
					aux.recycle();
				}
		    }catch (Exception e) {
		    	Utils.log_e("bmp", "Error in bmp decoding");
			}
	    } else {
	    	Utils.log_i("bmp", "found "+uricache+" w "+out.getWidth()+" h "+out.getHeight());
	    }
	    
	    return out;
	}
	
	/**
	 * Returns the smallest power of two that brings the image's longer side down to reqSize or
	 * less, or 0 if the file is missing. Example: a 4000x3000 image with reqSize 1000 gives 4000/1
	 * > 1000 → 2, 4000/2 > 1000 → 4, and 4000/4 = 1000 stops the loop, so the result is 4. An
	 * unreadable image reports -1 for both sides and yields 1.
	 */
	public static int calculateInSampleSize(File image, int reqSize) {
		//Decode image size
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;

		try {
			BitmapFactory.decodeStream(new FileInputStream(image),null,options);
		} catch (FileNotFoundException e) {
			Utils.log_e("imageutils", "PreImage file not found "+image);
			return 0;
		}

		// Raw height and width of image
		final int height = options.outHeight;
		final int width = options.outWidth;
		Utils.log_d(TAG, "Bmp "+image.getAbsolutePath()+" raw height "+options.outHeight+" width "+options.outWidth);
		int inSampleSize = 1;

		int maxsize = Math.max(height, width);
		
		if (maxsize > reqSize) {
        	while ((maxsize / inSampleSize) > reqSize)
        	     inSampleSize *= 2;
		}
		        
		return inSampleSize;
	}
	
	/**
	 * Works like calculateInSampleSize but halves the longer side first, so the decode comes out
	 * at least as large as the target. Example: 4000x3000 with reqSize 1000 gives 2000/1 > 1000 →
	 * 2, and 2000/2 = 1000 stops the loop, so the result is 2 where calculateInSampleSize gives 4.
	 * The caller then scales the result down exactly.
	 */
	public static int calculateMaxInSampleSize(File image, int reqSize) {
		//Decode image size
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;

		try {
			BitmapFactory.decodeStream(new FileInputStream(image),null,options);
		} catch (FileNotFoundException e) {
			Utils.log_e("imageutils", "PreImage file not found "+image);
			return 0;
		}

		// Raw height and width of image
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		int maxsize = Math.max(height, width);
		
		if (maxsize > reqSize) {
        	maxsize /= 2;
        	while ((maxsize / inSampleSize) > reqSize)
        	     inSampleSize *= 2;
		}
		        
		return inSampleSize;
	}
	
	/**
	 * Decodes with a sample size that stays above max_size, then scales so that the longer side
	 * equals max_size exactly, keeping the aspect ratio. Example: a 4000x3000 file with max_size
	 * 1000 decodes to 2000x1500 with scale 2; width >= height, so the new height is 1000*1500/2000
	 * = 750 and the bitmap is scaled to 1000x750. Pixels are not rotated for EXIF here.
	 */
	public static Bitmap getBitmapMaximizing(String filepath, int max_size) {

		Bitmap b = null;
		
		try {
			
			int height, width;
			File f = new File(filepath);
			int scale = calculateMaxInSampleSize(f, max_size);
			Utils.log_d(TAG, "scale = " + scale + ", max size = " + max_size);
		
			try{
				b = getBitmap(f, scale);
				if (b == null)
					return null;
				height = b.getHeight();
				width = b.getWidth();
		
			} catch (OutOfMemoryError e){
				
				// If the first decode runs out of memory, it tries once more at twice the sample
				// size, which gives a quarter of the pixels.
				b = getBitmap(f, scale*2);
				height = b.getHeight();
				width = b.getWidth();
		
				Utils.log_e(TAG, "OUT OF MEMORY b = " + b);
			} 
			
			int max = Math.max(height, width);
			
			if (max > max_size) {
				
				Utils.log_d(TAG, "scale operation dimensions - width: " + width + ", height: " + height);
				
				// The longer side is set to max_size and the shorter side is scaled in proportion,
				// with integer division rounding down.
				if (width >= height) {
					
					height = max_size * height / width;
					width = max_size;
					
				} else {
					
					width = max_size * width /height;
					height = max_size;
					
				}

				Utils.log_d(TAG, "bitmap size - x: " + width + ", y: " + height);
				Bitmap resized_bitmap = BitmapHelper.getInstance().createScaledBitmap(b, width, height, true);
				b.recycle();

				Utils.log_d(TAG, "bitmap size resized - width: " + b.getWidth() + ", height: " + b.getHeight());
				b = resized_bitmap;
			} else {
				
				b.recycle();
				
				Utils.log_d(TAG, "bitmap size - width: " + b.getWidth() + ", height: " + b.getHeight());
				
				// When the sampled bitmap already fits, it is dropped and the file is decoded
				// again through BitmapHelper with no options, keyed by filepath + "size" +
				// max_size.
				b = BitmapHelper.getInstance().decodeStream(new FileInputStream(new File(filepath)), filepath+"size"+max_size );
			}
			
		} catch (IOException e) {
            Utils.log_e(TAG, e.getMessage(), e);
            return null;
		}
		
		return b;
	}

	/**
	 * Decodes with the given sample size, keyed by path + "scale" + scale. It returns null if the
	 * file is missing, and does no EXIF rotation.
	 */
	private static Bitmap getBitmap(File path, int scale) {
		Bitmap b=null;
			BitmapFactory.Options o = new BitmapFactory.Options();
			o.inSampleSize=scale;
			o.inPurgeable=true;
			o.inInputShareable=true;
			try {
				b = BitmapHelper.getInstance().decodeStream(new FileInputStream(path), 
						path+"scale"+scale, o);	
			}catch (FileNotFoundException e) {
				Utils.log_e("imageutils", "error getting bitmap "+path+" id "+path+"scale"+scale);
				Utils.log_printStackTrace(e);
			}
		return b;
	}

	/**
	 * Decodes the stream and writes it to filepath as JPEG at quality 100, returning false if the
	 * output can't be opened or nothing could be decoded. If compressing throws while a bitmap
	 * exists, it compresses again at quality 90 into the same open stream.
	 */
	public static boolean saveBitmapFromInputStream(InputStream is, String content_url, String filepath) {
		boolean out = true;
		FileOutputStream fs = null;
		Bitmap bmp = null;
		try {

			File f = new File(filepath);
			f.createNewFile();
			fs = new FileOutputStream(filepath);
			try {
				// content_url is passed as the key for BitmapHelper.
				bmp = BitmapHelper.getInstance().decodeStream(is, content_url, true, null, true);
				bmp.compress(Bitmap.CompressFormat.JPEG, 100, fs);
			} catch (Exception e) {
				if(bmp == null){
					fs.close();
					Utils.log_e("saveFromIs", "NOT SAVED bmp is null Content_url="+content_url);
					return false;
				} else {
					bmp.compress(Bitmap.CompressFormat.JPEG, 90, fs);
				}
			}
			fs.close();
			Utils.log_i("saveFromIs", "Saved "+content_url+" to "+filepath);
		} catch (FileNotFoundException e) {
			Utils.log_e("saveFromIs", "File not found "+filepath );
			Utils.log_printStackTrace(e);
			out = false;
		} catch (IOException e) {
			Utils.log_e("saveFromIs", "IO problem");
			Utils.log_printStackTrace(e);
			out = false;
		}
		return out;
	}

	/**
	 * Returns null if scaling throws; the source bitmap is not recycled.
	 */
	public static Bitmap resizeBmp(Bitmap bmp, int size_width, int size_height) {
		Bitmap out = null;

		try {
			out = BitmapHelper.getInstance().createScaledBitmap(bmp, size_width, size_height, true);
		} catch (Exception e) {
			Utils.log_e("bmp", "Error in bmp resizing");
		}

		return out;
	}

	/**
	 * Reads only the header, so no pixel memory is used. It returns width and height, or null if
	 * the file is missing. If decoding fails, both values are -1.
	 */
	public static Point getImageSize(String image) {
		Point out = null;

		try {
			//Decode image size
			BitmapFactory.Options o = new BitmapFactory.Options();
			o.inJustDecodeBounds = true;

			try {
				BitmapFactory.decodeStream(new FileInputStream(image),null,o);
			} catch (FileNotFoundException e) {
				Utils.log_e("imageutils", "PreImage file not found "+image);
				return out;
			}

			out = new Point(o.outWidth, o.outHeight);
		} catch (Exception e) {
			Utils.log_e("bmp", "Error in obtaining size");
			Utils.log_printStackTrace(e);
		}

		return out;
	}

	/**
	 * Returns ORIENTATION_NORMAL for paths containing "mask" without reading the file, -1 when the
	 * tag is absent, and 0 when the EXIF reader throws.
	 */
	public static int getImageExifOrientation(String image_path) {
		int orientation = ExifInterface.ORIENTATION_NORMAL;

		try {
			if(!image_path.contains("mask")){
				ExifInterface exifReader = new ExifInterface(image_path);
				orientation = exifReader.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);
			}
		} catch (IOException e) {
			Utils.log_e("exif", "Error in exif reader");
			orientation = 0;
		}

		return orientation;
	}
	
	/**
	 * Returns bmp rotated by 90, 180 or 270 degrees to match the file's EXIF orientation, and
	 * recycles bmp whenever a different bitmap is returned, so callers must switch to the result.
	 * For a null bmp it returns null, and if the EXIF reader throws it returns null. On
	 * OutOfMemoryError it returns bmp unrotated.
	 */
	public static Bitmap rotateBmpExif(Bitmap bmp, String image_path) {
		Bitmap out;
		
		if (bmp==null){
			out=null;
		} else {
			int orientation = 0;

			try {
				if(!image_path.contains("mask")){
					ExifInterface exifReader = new ExifInterface(image_path);
					orientation = exifReader.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);
					Utils.log_i("exif", "orientation "+ orientation);
				}
			} catch (IOException e) {
				Utils.log_e("exif", "Error in exif reader");
				return null;
			}
			
			Matrix m = new Matrix();
			
		    // Orientations other than the three rotations and NORMAL go on with an identity
		    // matrix, so createBitmap is still called without rotation. These include a missing
		    // tag (-1), 0 for "mask" paths, and the flip values.
		    if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
		        m.setRotate(90);
		    } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
		        m.setRotate(180);
		    } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
		        m.setRotate(270);
		    } else if (orientation == ExifInterface.ORIENTATION_NORMAL)
		    	return bmp;
		    Utils.log_i("exifrot", "rotate bmp w "+bmp.getWidth()+" h"+bmp.getHeight() +" orient "+ orientation);
		    try {
		    	out = BitmapHelper.getInstance().createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), m, true);
		    	
		    	if(out != bmp){
		    		bmp.recycle();
		    	}
		    } catch ( OutOfMemoryError err ) {
		    	Utils.log_e(TAG, "Sorry, exif rotation caused OutOfMem, no rotation performed");
		    	Utils.log_printStackTrace(err);
		    	out = bmp;
		    }
		}
		
		return out;
	}
	
	/**
	 * Decodes chosen_photo sampled to size with EXIF rotation applied, keyed by chosen_photo +
	 * "scale" + size, and writes it as path/name. Failures are only logged; the caller gets no
	 * result.
	 */
	public static void scaleImage(String chosen_photo, File path, String name, int size) {
		File file = new File(path, name);
        Bitmap bmp = decodeFile(new File(chosen_photo), size, chosen_photo+"scale"+size);
        
        if (bmp==null)
        	Utils.log_e("imageutils", "Error decoding "+chosen_photo);
        else {
        	Utils.log_i("imageutils", "scaledddd "+chosen_photo+"scale"+size+" w"+bmp.getWidth()+" h"+bmp.getHeight());
            
            //Save the scaled image
            try {
                File p = new File(path, "");
                p.mkdirs();
				FileOutputStream out = new FileOutputStream(file);
				// Mask images are written as PNG, which keeps transparency; everything else is
				// written as JPEG.
				if(chosen_photo.contains("mask")){
					bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
				} else {
					try{
						bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
					}catch(IllegalStateException e){
						// Compressing a recycled bitmap throws IllegalStateException. force_load
						// bypasses BitmapHelper's existing entry, so the file is decoded fresh and
						// written at quality 90.
						bmp = decodeFile(new File(chosen_photo), size, chosen_photo+"scale"+size, true);
						if(bmp.isRecycled())
							Utils.log_e("bmp", "recycleeeedddddddd");
						bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
					}
				}
				out.close();
			} catch (FileNotFoundException e) {
                Utils.log_e("scaleImg", "File not found");
			} catch (IOException e) {
                Utils.log_e("scaleImg", "IO problem");
			}
        }
    }
	
	/**
	 * Returns the original file untouched unless its longer side exceeds 3000 pixels. In that case
	 * it writes a downsampled copy as path/name and returns that file, or null on failure. size is
	 * passed on but does not change the sample size, which targets 3000.
	 */
	public static File scaleImageMaximaxingHD(String chosen_photo, File path, String name, int size) {
		File file = new File(path, name);
		boolean need_resize = isImageBigger(chosen_photo, 3000);
		if (need_resize){
	        Bitmap bmp = getBitmapMaximizingHD(chosen_photo, size);
	        if (bmp==null){
	        	Utils.log_e("imageutils", "Error decoding "+chosen_photo);
				return null;
	        }else {
	        	Utils.log_i("imageutils", "scaledddd maxim "+chosen_photo+"scale"+size+" w"+bmp.getWidth()+" h"+bmp.getHeight());
						            
	            try {
	                File p = new File(path, "");
	                p.mkdirs();
					FileOutputStream out = new FileOutputStream(file);
					if(chosen_photo.contains("mask")){
						bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
					} else {
						try{
							bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
						}catch(IllegalStateException e){
							bmp = decodeFile(new File(chosen_photo), size, chosen_photo+"scale"+size, true);
							if(bmp.isRecycled())
								Utils.log_e("bmp", "recycleeeedddddddd");
							bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
						}
					}
					out.close();
					// The decoded pixels are not rotated, so the source's EXIF orientation tag is
					// copied onto the new file for viewers to apply.
					ImageUtils.transferExifOrientation(chosen_photo, file.getAbsolutePath());
				} catch (FileNotFoundException e) {
	                Utils.log_e("scaleImg", "File not found");
	                return null;
				} catch (IOException e) {
	                Utils.log_e("scaleImg", "IO problem");
	                return null;
				}
				return file;
	        }
		}else {
			return new File(chosen_photo);
		}
		
    }
	
	/**
	 * A missing file counts as bigger (true), which sends the caller into the decode path, where
	 * it then fails. An undecodable file reports -1 and counts as not bigger.
	 */
	private static boolean isImageBigger(String image, int reqsize) {
        //Decode image size
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;

        try {
            BitmapFactory.decodeStream(new FileInputStream(image), null, options);
        } catch (FileNotFoundException e) {
            Utils.log_e("imageutils", "File not found " + image);
            return true;
        }

        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;

        int maxsize = Math.max(height, width);

        return (maxsize > reqsize);
    }
	
	/**
	 * Decodes with the power-of-two sample size that brings the longer side to at most 3000.
	 * Example: 8000x6000 → 8000/2 = 4000 > 3000 → 4, giving 2000x1500. max_size only appears in
	 * the log. Any exception returns null.
	 */
	public static Bitmap getBitmapMaximizingHD(String filepath, int max_size) {

		Bitmap b = null;
		
		try {
			
			File f = new File(filepath);
			int scale = calculateInSampleSize(f, 3000);
			Utils.log_d(TAG, "scale = " + scale + ", max size = " + max_size);
		
			try{
				b = getBitmap(f, scale);
		
			} catch (OutOfMemoryError e){
				
				// If memory runs out, it retries once at double the sample size. A second
				// OutOfMemoryError is not caught by the Exception handler.
				b = getBitmap(f, scale*2);
		
				Utils.log_e(TAG, "OUT OF MEMORY b = " + b);
			}
						
		} catch (Exception e) {
			Utils.log_e(TAG, e.getMessage(), e);
			b = null;
		}
			
		return b;
	}
	
	/**
	 * Like scaleImage, but the longer side ends up exactly size pixels, through
	 * getBitmapMaximizing. The source's EXIF orientation is copied onto the output because the
	 * pixels are not rotated.
	 */
	public static void scaleImageMaximaxing(String chosen_photo, File path, String name, int size) {
		File file = new File(path, name);
        Bitmap bmp = getBitmapMaximizing(chosen_photo, size);
        
        
        if (bmp==null)
        	Utils.log_e("imageutils", "Error decoding "+chosen_photo);
        else {
        	Utils.log_i("imageutils", "scaledddd maxim "+chosen_photo+"scale"+size+" w"+bmp.getWidth()+" h"+bmp.getHeight());
                        
            try {
                File p = new File(path, "");
                p.mkdirs();
				FileOutputStream out = new FileOutputStream(file);
				if(chosen_photo.contains("mask")){
					bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
				} else {
					try{
						bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
					}catch(IllegalStateException e){
						bmp = decodeFile(new File(chosen_photo), size, chosen_photo+"scale"+size, true);
						if(bmp.isRecycled())
							Utils.log_e("bmp", "recycleeeedddddddd");
						bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
					}
				}
				out.close();
				transferExifOrientation(chosen_photo, file.getAbsolutePath());
			} catch (FileNotFoundException e) {
                Utils.log_e("scaleImg", "File not found");
			} catch (IOException e) {
                Utils.log_e("scaleImg", "IO problem");
			}
        }
    }
	
	
	/**
	 * Copies the orientation tag as a string. If the source has none, saveAttributes still
	 * rewrites the new file's EXIF without setting orientation. Errors are logged and not thrown.
	 */
	private static void transferExifOrientation(String old_photo, String new_photo) {
		try {

			ExifInterface oldExif = new ExifInterface(old_photo);
			String exifOrientation = oldExif.getAttribute(ExifInterface.TAG_ORIENTATION);
			ExifInterface newExif = new ExifInterface(new_photo);

			if (exifOrientation != null)
			{
				Utils.log_i(TAG, "orientation "+ exifOrientation);
				newExif.setAttribute(ExifInterface.TAG_ORIENTATION, exifOrientation);
			}

			newExif.saveAttributes();

		} catch(IOException exception) {
			Utils.log_e(TAG, "EXIF orientation failed old:"+old_photo+" new:"+new_photo);
			Utils.log_printStackTrace(exception);
		}
	}

	/**
	 * Tells whether the image appears wider than tall once EXIF rotation is applied. Example: a
	 * 4000x3000 file tagged ROTATE_90 is wide on disk but shown portrait, so the result is false.
	 * Square, missing or unreadable files give equal sides, so the result is false.
	 */
	public static boolean isWide(String chosen_photo) {
		boolean wide = false;

		//Decode image size
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inJustDecodeBounds = true;

		try {
			BitmapFactory.decodeStream(new FileInputStream(new File(chosen_photo)),null,o);

		} catch (FileNotFoundException e) {
			Utils.log_e("scaleImg", "File not found");
			Utils.log_printStackTrace(e);
		}

		ExifInterface exifReader = null;

		try {
			exifReader = new ExifInterface(chosen_photo);
		} catch (IOException e) {
			Utils.log_e("exif", "Error in exif reader");
		}

		int orientation = exifReader != null ? exifReader.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1) : -1;

		if(o.outWidth > o.outHeight)
			wide = true;

		// A 90 or 270 degree rotation swaps width and height, so the raw answer is inverted.
		if (orientation == ExifInterface.ORIENTATION_ROTATE_90 || orientation == ExifInterface.ORIENTATION_ROTATE_270) {
			if(wide)
				wide = false;
			else
				wide = true;
		}

		return wide;
	}

	/**
	 * Copies the image at uri into the local file filename, choosing a method by URI prefix. Both
	 * "http" and "https" URLs match the first case. Content URIs from two authorities are read as
	 * a stream, those from three others through a file descriptor, and any other URI returns false
	 * without writing.
	 */
	public static boolean downloadImage(Context c, String uri, String filename) {
		boolean correct = false;

		if (uri.startsWith("http"))
			correct = downloadFile(uri, filename);

		else if (uri.startsWith("content://com.google.android.gallery3d") || 
				uri.startsWith("content://com.microsoft.skydrive.content.external")) {
			correct = processPicasaMedia(c, uri,filename);

		} else if (uri.startsWith("content://com.google.android.apps.photos.content")
				|| uri.startsWith("content://com.android.providers.media.documents")
				|| uri.startsWith("content://com.google.android.apps.docs.storage")) {

			correct = processGooglePhotosMedia(c, uri,filename);
		}

		return correct;
	}

	/**
	 * Streams the GET response body into filename in 1 KB chunks and returns true once it has been
	 * written out and closed. Any exception is logged and returns false.
	 */
	protected static boolean downloadFile(String url, String filename) {
		boolean success = false;

		HttpClient client = new DefaultHttpClient();
	    HttpGet getRequest = new HttpGet(url);

	    InputStream is=null;
	    FileOutputStream fileOutput = null;
	    //Download file
	    try {
			HttpResponse response = client.execute(getRequest);
			is = response.getEntity().getContent();
		
			File ff = new File(filename);
			fileOutput = new FileOutputStream(ff);

			byte[] buffer = new byte[1024];
			int bufferLength = 0;

			// read returns -1 at end of stream, which ends the loop.
			while ( (bufferLength = is.read(buffer)) > 0 ) {
				fileOutput.write(buffer, 0, bufferLength);
			}

			fileOutput.flush();
			fileOutput.close();
			is.close();

			success = true;
		} catch (ClientProtocolException e) {
			Utils.log_e(TAG, "ClientProtocolException " + filename + " url " + url, e);
		} catch (IOException e) {
			Utils.log_e(TAG, "IO Exception " + filename + " url " + url, e);
		} catch(Exception e) {
			Utils.log_e(TAG, "Exception " + filename + " url " + url, e);
		} finally {
			try {
				if (fileOutput != null) fileOutput.close();
				if (is != null) is.close();
			} catch (IOException e) {
				Utils.log_printStackTrace(e);
			}
			// The finally block closes both streams again, which is harmless after a normal close,
			// and shuts down the client's connection manager in every case.
			client.getConnectionManager().shutdown();
		}

		return success;
	}

	/**
	 * Copies the content URI's stream to filepath in 2 KB chunks. It returns true only when the
	 * whole copy finishes; any exception returns false.
	 */
	protected static boolean processPicasaMedia(Context c, String uripath, String filepath) {
		boolean success = false;

		try {

			ContentResolver cr = c.getContentResolver();

			Uri photo_uri = Uri.parse(uripath);

			InputStream is = cr.openInputStream(photo_uri);
			
			BufferedOutputStream bout = new BufferedOutputStream(
					new FileOutputStream(filepath));

			byte[] buf = new byte[2048];

			int len;

			while ( (len = is.read(buf)) > 0 ) {
				bout.write(buf, 0, len);
			}

			is.close();
			bout.close();

			success = true;

		} catch (FileNotFoundException e) {
			Utils.log_e(TAG, "File not found " + filepath, e);
		} catch (Exception e) {
			Utils.log_e(TAG, "Exception " + filepath + " uri " + uripath, e);
		}

		return success;
	}

	/**
	 * Opens the content URI read-only as a file descriptor and copies it to filepath in 2 KB
	 * chunks. It returns true only when the copy finishes and the streams are closed; any
	 * exception returns false.
	 */
	protected static boolean processGooglePhotosMedia(Context c, String uripath, String filepath) {
		boolean success = false;

		try {

			ContentResolver cr = c.getContentResolver();

			Uri uri = Uri.parse(uripath);
			
			ParcelFileDescriptor parcelFileDescriptor = cr.openFileDescriptor(uri, "r"); 
			FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();
			InputStream is = new FileInputStream(fileDescriptor);
			
			BufferedInputStream reader = new BufferedInputStream(is);

			BufferedOutputStream bout = new BufferedOutputStream(
					new FileOutputStream(filepath));

			byte[] buf = new byte[2048];

			int len;

			while ( (len = reader.read(buf)) > 0 ) {
				bout.write(buf, 0, len);
			}
			
			bout.flush();
			bout.close();
			is.close();

			success = true;

		} catch (FileNotFoundException e) {
			Utils.log_e(TAG, "File not found " + filepath, e);
		} catch (Exception e) {
			Utils.log_e(TAG, "Exception " + filepath + " uri " + uripath, e);
		}

		return success;
	}


}
