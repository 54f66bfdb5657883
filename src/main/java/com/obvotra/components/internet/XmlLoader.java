package com.obvotra.components.internet;

import android.content.Context;

import com.obvotra.components.memory.FileCache;
import com.obvotra.components.utils.Utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.URL;

/**
 * Loads the content of a url, optionally keeping a copy in the internal disk
 *
 */
public class XmlLoader {

	//the cache directory where the file is saved
	FileCache fileCache;

	/**
	 * Constructor
	 * @param context
	 */
	public XmlLoader(Context context) {
		this.fileCache = FileCache.getInstance(context);
	}


	/**
	 * Saves the file in the disk
	 * @param stringURL url to save
	 * @param ttl time to reuse the storage
	 * @return the content of the file in a string
	 */
	public String getXml(String stringURL, Long ttl) {
		Utils.log_d("XmlLoader","URL getxml "+stringURL);
		File cacheFile = fileCache.getFile(stringURL);

		Utils.log_d("XmlLoader","XML file "+cacheFile);

		// ttl is in milliseconds and is unboxed here, so it must not be null. A copy written at
		// 1000 with ttl 500 is deleted after 1500. A missing file has lastModified 0 and is
		// treated as expired.
		if (cacheFile!=null && (cacheFile.lastModified()+ttl < System.currentTimeMillis())) 
			cacheFile.delete();

		String xml = "";
		BufferedReader r;
		try {
			// A missing or just deleted file makes this throw, which is what sends the load to the
			// web.
			r = new BufferedReader(new InputStreamReader(new FileInputStream(cacheFile)));
			Utils.log_d("XmlLoader","XML from file: "+cacheFile.getAbsolutePath());
		} catch (Exception e1) {
			r = null;
			Utils.log_d("XmlLoader","No file, XML from web");
		}

		if (r==null) {
			try {
				URL url = new URL(stringURL);

				// The response is written to cacheFile and then reread from disk, so the returned text
				// always comes from the cached copy. A copy cut off midway is deleted, and nothing
				// is returned.
				InputStream in = (InputStream) url.getContent();
				boolean copied;
				try {
					//guarda una copia local
					OutputStream out = new FileOutputStream(cacheFile);
					copied = Utils.CopyStream(in, out);
					out.close();
				} finally {
					in.close();
				}

				//reabre
				if (copied)
					r = new BufferedReader(new InputStreamReader(new FileInputStream(cacheFile)));
				else
					cacheFile.delete();
				Utils.log_d("XmlLoader","XML from web saved in "+cacheFile.getAbsolutePath());

			} catch (ConnectException ce) {
				Utils.log_e("xmlloader","Cannot connect to host "+stringURL);
				Utils.log_printStackTrace(ce);
			} catch (Exception e) {
				Utils.log_e("xmlloader","Exception bringing from web "+stringURL);
				Utils.log_printStackTrace(e);

			}
		}
		if (r!=null) {
			StringBuilder total = new StringBuilder();
			try {
				String line;
				// readLine drops line terminators, so the lines are joined with no separator
				// between them.
				while ((line = r.readLine()) != null) {
					total.append(line);
				}
			} catch (IOException e) {
				Utils.log_e("XMLLoader", "Error in reading r");
				total.setLength(0);
			} finally {
				try {
					r.close();
				} catch (IOException e) {
					Utils.log_e("XMLLoader", "Error in closing r");
				}
			}
			xml = total.toString();
		}

		return xml;
	}

	/**
	 * Loads the content of the url into a string. 
	 * Does not use the memory storage
	 * @param stringURL url to load
	 * @return the string content of the url
	 */
	public String getXml(String stringURL) {
		// Nothing is written to disk here; any failure returns the empty string, and line breaks
		// are dropped as in the cached overload.
		String xml = "";
		BufferedReader r = null;


		try {
			URL url = new URL(stringURL);

			InputStream in = (InputStream) url.getContent();

			r = new BufferedReader(new InputStreamReader(in));

		} catch (ConnectException ce) {
			Utils.log_e("xmlloader","Cannot connect to host "+stringURL);
			Utils.log_printStackTrace(ce);
		} catch (Exception e) {
			Utils.log_e("xmlloader","Exception bringing from web "+stringURL);
			Utils.log_printStackTrace(e);

		}

		if (r!=null) {
			StringBuilder total = new StringBuilder();
			try {
				String line;
				while ((line = r.readLine()) != null) {
					total.append(line);
				}
			} catch (IOException e) {
				Utils.log_e("XMLLoader", "Error in reading r");
				total.setLength(0);
			} finally {
				try {
					r.close();
				} catch (IOException e) {
					Utils.log_e("XMLLoader", "Error in closing r");
				}
			}
			xml = total.toString();
		}

		return xml;
	}


}
