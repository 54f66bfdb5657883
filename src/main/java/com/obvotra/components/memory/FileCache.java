package com.obvotra.components.memory;

import android.content.Context;
import android.os.StatFs;

import com.obvotra.components.images.wasp.IOUtils;
import com.obvotra.components.utils.Utils;

import java.io.File;

/**
 * Saves images in the disk, clears the directory if it is full
 *
 */
public class FileCache {

	/**
	 * The first context passed to getInstance is kept; later calls return the same instance
	 * whatever context they pass.
	 */
	private static FileCache instance = null;

	private File cacheDir;
	private Context context;

	/**
	 * Gets an instance of the FileCache
	 * @param c context to initialize it
	 * @return the instance
	 */
	public static FileCache getInstance(Context c) {
		if (instance==null) {
			instance = new FileCache(c);
		}
		return instance;
	}

	/**
	 *Constructor
	 * @param context
	 */
	public FileCache(Context context){

		// Each construction also starts a size check on a background thread.
		this.context = context;
		cacheDir = IOUtils.getCacheDirectory(this.context);

		if(!cacheDir.exists())
			cacheDir.mkdirs();
				
		//check the file size in a different thread
		new Thread(checkCacheSize).start();
	}


	/**
	 * Runnable which checks the size of the directory, and if it is full, clears it
	 */
	private Runnable checkCacheSize = new Runnable() {

		@Override
		public void run() {

			//check the directory size
			if (context!=null){
				long cacheSize = dirSize(cacheDir);
				try {
					if(context != null && IOUtils.getCacheDirectory(context) != null){
						StatFs stat = new StatFs(IOUtils.getCacheDirectory(context).getAbsolutePath());
						// Available bytes are free blocks times block size, e.g. 1000 × 4096 =
						// 4,096,000. The product is taken in double so the two ints cannot
						// overflow.
						double sdAvailSize = (double)stat.getAvailableBlocks()
								* (double)stat.getBlockSize();

						// Clears when the cache exceeds 50 MiB (52,428,800 bytes) and less than
						// 200 MiB is free on that volume.
						if (cacheSize>50*1024*1024 && sdAvailSize < 200*1024*1024) clear(context);
						Utils.log_i("filecache"," free: "+sdAvailSize+" cachedir:"+cacheDir+" size:"+cacheSize+"B");
					}
				} catch (IllegalArgumentException e) {
					// If StatFs rejects the path, only the 200 MiB rule below applies.
					Utils.log_e("filecache","Error checking available space");
				}
				// Above 200 MiB the cache is cleared whatever the free space. This uses the size
				// measured before any clear above.
				if (cacheSize>200*1024*1024) clear(context); 
			}
		}
	};

	/**
	 * Returns the file with a given url
	 * @param url
	 * @return the actual file
	 */
	public File getFile(String url){
		//files are identified by the hashcode of the url
		String filename=String.valueOf(url.hashCode());
		// Two urls with the same hashCode share one file. The file may not exist yet.
		return new File(this.cacheDir, filename);

	}

	/**
	 * Clears the cache directory
	 * @param context
	 */
	public void clear(Context context){
		if(cacheDir == null)
			cacheDir = IOUtils.getCacheDirectory(context);
		clearDir(cacheDir);
	}

	/**
	 * Clears a directory if it is not null and its size is more than 0
	 * @param dir directory to clear
	 */
	public void clearDir(File dir){

		if(dir != null){

			File[] files=dir.listFiles();
			if(files!=null && files.length>0) {
				for (int i=0; i<files.length; i++){
					File f = files[i];
					// A null entry ends the loop, and the remaining files are left.
					if (f == null) {
						return;
					}

					// Subdirectories are emptied first because File.delete removes only empty
					// directories.
					if (f.isDirectory())
						clearDir(f);

					boolean ok = f.delete();
					if (!ok) {
						Utils.log_e("FileCache", "Cache File not deleted " + f.getName());
					} 
				}
			}
		}
	}


	/**
	 * Returns the size of a directory
	 * @param dir directory to check
	 * @return size of the directory
	 */
	private static long dirSize(File dir) {
		long result = 0;
		// A missing or unlistable directory counts as 0 bytes.
		if (dir.exists() && dir.listFiles()!=null){
			File[] fileList = dir.listFiles();
			if(fileList!=null) {
				for(int i = 0; i < fileList.length; i++)
				{
					// Recursive call if it's a directory
					if(fileList[i].isDirectory())
					{
						result += dirSize(fileList[i]);
					}
					else
					{
						// Sum the file size in bytes
						result += fileList[i].length();
					}
				}
				return result; // return the file size
			}	
		}
		return 0;
	}

}
