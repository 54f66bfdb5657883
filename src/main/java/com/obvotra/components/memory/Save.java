package com.obvotra.components.memory;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.widget.Toast;

import com.obvotra.components.R;
import com.obvotra.components.utils.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Saves the files in the right directory
 */
public class Save {


	/**
	 * Selects a filename not used already
	 * @param file_prefix prefix of the filename selected
	 * @param extension extension of the file to save
	 * @return the selected filename
	 */
	public static String selectFilename(final Context context,
			String savepath,
			String file_prefix,
			String extension) {	

		// c counts name clashes: prefix_<stamp>.ext, then prefix_<stamp>_1.ext,
		// prefix_<stamp>_2.ext and so on.
		int c = 0;
		String stamp = getDateString();

		String fileName = file_prefix+"_"+stamp+"."+extension;

		// A null or empty path shows a toast and falls back to the public Pictures directory plus
		// the prefix.
		if (savepath==null || savepath.equals("")) {
			Toast.makeText(context, context.getString(R.string.error_short)+" PATH_PROBLEM", Toast.LENGTH_SHORT).show();
			savepath = Environment.getExternalStoragePublicDirectory(
					Environment.DIRECTORY_PICTURES).getAbsolutePath()+"/"+file_prefix;
		}

		File dir = new File(savepath);
		File file;

		if (!dir.exists()) {
			new File(savepath).mkdirs();
		}

		// If the directory still isn't there, it falls back to the download cache directory plus
		// the prefix, which is not created here.
		if (!dir.isDirectory()) {
			try {
				Toast.makeText(context, context.getString(R.string.error_short)+" DIR_CREATION_PROBLEM",
						Toast.LENGTH_SHORT).show();
			} catch (Exception e) {
				Utils.log_e("save","error in saving "+dir.getAbsolutePath());
			}
			savepath = Environment.getDownloadCacheDirectory().getAbsolutePath()+"/"+file_prefix;
		}

		file = new File(savepath,fileName);

		while (file.exists()) {
			c++;
			fileName = file_prefix+"_"+stamp+"_"+Integer.toString(c)+"."+extension;
			file = new File(savepath,fileName);
		}

		// Only the name is returned. The directory it was checked against may be a fallback rather
		// than the savepath passed in.
		return fileName;
	}


	/**
	 * Get the time and date as a string
	 * @return the string representation of the date
	 */
	public static String getDateString(){
		Calendar cal = Calendar.getInstance();
		// Locale.US keeps the digits ASCII on any device. The stamp has one-second resolution, so
		// two saves in the same second get a numeric suffix.
		SimpleDateFormat sdf = new SimpleDateFormat("yyMMddHHmmss", Locale.US);
		Utils.log_i("save","timedate "+sdf.format(cal.getTime()));
		return sdf.format(cal.getTime());
	}


	/**
	 * Selects a filename not used already for a temporal save
	 * @param path directory where the file will be saved
	 * @param tmp_name name of the file if it is new
	 * @param extension extension of the file to save
	 * @param max_limit max number of saved files that can exist
	 * @return the filename selected
	 */
	public static String selectTempFilename(Context context, String path, String tmp_name,
			String extension, int max_limit) {	

		if (path==null || path.equals("")) {
			Toast.makeText(context, context.getString(R.string.error_short)+
					" SAVETEMP PATH_PROBLEM", Toast.LENGTH_SHORT).show();
			path = Environment.getExternalStoragePublicDirectory(
					Environment.DIRECTORY_PICTURES).getAbsolutePath()+"/"+tmp_name;
		}

		File dir = new File(path);

		File file;

		if (!dir.exists()) {
			new File(path).mkdirs();
		}

		if (!dir.isDirectory()) {
			try {		
				Toast.makeText(context, context.getString(R.string.error_short)+
						" SAVETEMP DIR_CREATION_PROBLEM", Toast.LENGTH_SHORT).show();
			} catch (Exception e) {
				Utils.log_e("savetemp", "error in saving temp "+dir.getAbsolutePath());
			}
			path = Environment.getDownloadCacheDirectory().getAbsolutePath()+"/"+tmp_name;
			file = new File(path);
		}

		String fileName;
		int c = 0; 

		// Names are tmp_name plus a counter, e.g. tmp0.jpg, tmp1.jpg, or just tmp0 when there is
		// no extension.
		if (extension == null || extension.equals("")) {
			fileName =  tmp_name+c;
		}
		else fileName =  tmp_name+c+"."+extension;

		file = new File(path,fileName);
		Utils.log_d("save", file.getAbsolutePath()+" exists "+file.exists());

		// Picks the lowest free index, starting at 0.
		while (file.exists()) {
			c++;
			if (extension == null || extension.equals("")) {
				fileName =  tmp_name+c;
			}
			else fileName =  tmp_name+c+"."+extension;
			file = new File(path,fileName);
			Utils.log_d("save", file.getAbsolutePath()+" exists "+file.exists());
		}

		// With max_limit 10, choosing index 10 deletes 0 to 4, and choosing index 5 deletes 6 to
		// 9. Any other index deletes nothing. max_limit/2 rounds down, so 7 gives 3.
		if (c==max_limit) {
			deleteTempFiles(path, tmp_name, extension, 0, max_limit/2);
		} else if (c==max_limit/2) {
			deleteTempFiles(path, tmp_name, extension, max_limit/2+1, max_limit);
		}

		Utils.log_d("save", "tmp path "+file.getAbsolutePath());

		// Returns the full path, unlike selectFilename.
		return file.getAbsolutePath();
	}


	/**
	 * Deletes temporary files starting from a range
	 * @param path directoy where they are saves
	 * @param tmp_name name of the file
	 * @param extension extension of the file
	 * @param start start of the range
	 * @param end end of the range
	 */
	public static void deleteTempFiles(String path, String tmp_name, String extension, int start, int end) {
		// end is exclusive. A missing file is skipped because delete just returns false.
		for (int i = start; i<end; i++) {
			String fileName;
			if (extension == null || extension.equals("")) {
				fileName =  tmp_name+i;
			}
			else fileName =  tmp_name+i+"."+extension;
			File file = new File(path,fileName);
			file.delete();
		}
	}


	/**
	 * Copies a file to the directory
	 * @param is inputstrem of the file to copy
	 * @param outname name of the new file
	 * @return true if the file was copied whole
	 */
	public static boolean saveFile(Context context, InputStream is, String outname) {
		// Copies in 1 KiB chunks to the path outname, then closes the caller's input stream.
		// Errors are logged and give false.
		byte[] buffer=new byte[1024];
		File fo = new File(outname);
		int i;
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(fo);
			while ((i = is.read(buffer)) != -1) {
				fos.write(buffer, 0, i);
			}
			fos.close();
			is.close();
			return true;
		} catch (IOException e) {
			Utils.log_printStackTrace(e);
			return false;
		} finally {
			try {
				if (fos != null) fos.close();
				is.close();
			} catch (IOException e) {
				Utils.log_printStackTrace(e);
			}
		}
	}

	/**
	 * Selects a filename not used already for a temporal save
	 * @param path directory where the file will be saved
	 * @param tmp_name name of the file if it is new
	 * @param extension extension of the file to save
	 * @return the selected filename
	 */
	public static String selectTempFilename(Context context, String path, String tmp_name,
			String extension) {
		// Unlike the counter-based overload, this uses date-stamped names and returns only the
		// name.
		return selectFilename(context, path, tmp_name, extension);
	}

	/**
	 * Saves the bitmap in the directory
	 * @param context
	 * @param bmp bitmap to save
	 * @param path
	 * @param fileName
	 * @param show_toast true to shows up a message on saved
	 * @return true if the file was saved correctly
	 */
	public static boolean saveToFolder(final Context context, Bitmap bmp, String path, String fileName, boolean show_toast) {
		boolean ret = true;

		// A null bitmap shows a toast and returns false.
		if (bmp!=null){
			File file = new File(path,fileName);
			FileOutputStream out = null;

			try {
				out = new FileOutputStream(file);
				// Always JPEG at quality 100, whatever extension fileName has.
				if (!bmp.compress(Bitmap.CompressFormat.JPEG, 100, out))
					throw new IOException("JPEG not written " + file);
				out.close();

				// The media scan runs only when show_toast is true, so gallery indexing depends on
				// that flag.
				if (show_toast)
					MediaScannerConnection.scanFile(context, 
							new String[] { file.toString() }, null,
							new MediaScannerConnection.OnScanCompletedListener() {
						public void onScanCompleted(String path, Uri uri) {
						}
					});



			}

			catch (FileNotFoundException e) {
				Toast.makeText(context, context.getString(R.string.error_short)+" FILE_NOT_FOUND", Toast.LENGTH_SHORT).show();
				Utils.log_printStackTrace(e);
				return false;
			}

			catch (IOException e) {
				Toast.makeText(context, context.getString(R.string.error_short)+" IO_EXCEPTION", Toast.LENGTH_SHORT).show();
				Utils.log_printStackTrace(e);
				return false;
			}
			catch (Exception e) {
				Toast.makeText(context, context.getString(R.string.error_short)+" EXCEPTION", Toast.LENGTH_SHORT).show();
				Utils.log_printStackTrace(e);
				return false;
			}
			finally {
				try {
					if (out != null) out.close();
				} catch (IOException e) {
					Utils.log_printStackTrace(e);
				}
			}

			if (show_toast)
				Toast.makeText(context, context.getString(R.string.saved), Toast.LENGTH_SHORT).show();
		}
		else {
			ret = false;
			Toast.makeText(context, context.getString(R.string.error_short)+" BMP_NULL_ERROR", Toast.LENGTH_SHORT).show();
		}
		return ret;
	}



	/**
	 * Copies cachepath/cachefileName to path/fileName and media-scans the copy. An empty path
	 * means Pictures plus the app name. path must not be null.
	 */
	public static boolean copyFromTemp(Context context, String cachepath, String cachefileName, String path, 
			String fileName, boolean show_toast) {

		boolean ret = true;

		if (path.equals("")) {
			path = Environment.getExternalStoragePublicDirectory(
					Environment.DIRECTORY_PICTURES)+"/"+context.getString(R.string.app_name);
		}

		new File(path).mkdirs();

		File in = new File(cachepath, cachefileName);
		File out = new File(path, fileName);				

		try {
			// copyFile passes IOExceptions from opening, transferring and closing on to the
			// catches below.
			copyFile(in, out);

			MediaScannerConnection.scanFile(context, 
					new String[] { out.toString() }, null,
					new MediaScannerConnection.OnScanCompletedListener() {
				public void onScanCompleted(String path, Uri uri) {
				}
			});
		}

		catch (FileNotFoundException e) {
			Toast.makeText(context, context.getString(R.string.error_short)+" FILE_NOT_FOUND", Toast.LENGTH_SHORT).show();
			Utils.log_printStackTrace(e);
			return false;
		}

		catch (IOException e) {
			Toast.makeText(context, context.getString(R.string.error_short)+" IO_EXCEPTION", Toast.LENGTH_SHORT).show();
			Utils.log_printStackTrace(e);
			return false;
		}
		catch (Exception e) {
			Toast.makeText(context, context.getString(R.string.error_short)+" EXCEPTION", Toast.LENGTH_SHORT).show();
			Utils.log_printStackTrace(e);
			return false;
		}

		if (show_toast)
			Toast.makeText(context, context.getString(R.string.saved), Toast.LENGTH_SHORT).show();

		return ret;
	}


	static public void copyFile(File src, File dst) throws IOException {
		FileChannel inChannel = null, outChannel = null;
		try {
			inChannel = new FileInputStream(src).getChannel();
			outChannel = new FileOutputStream(dst).getChannel();
			// A single transferTo call from position 0 for the whole source size.
			inChannel.transferTo(0, inChannel.size(), outChannel);
		} catch (IOException ioe) {
			Utils.log_printStackTrace(ioe);
			throw ioe;
		}
		finally {
			if (inChannel!=null) inChannel.close();
			if (outChannel!=null) outChannel.close();
		}
	}

	//set the default save folder
	public static final int CHANGE_DIR = 0;

	/**
	 * Returns "" at once. The chosen directory comes back in onActivityResult with request code
	 * CHANGE_DIR.
	 */
	public static String changeDefaultFolder(Activity a, String path) {
		Intent i = new Intent(a, DirectoryPicker.class);
		i.putExtra("actualDir", path);
		a.startActivityForResult(i, CHANGE_DIR);
		return "";
	}


}
