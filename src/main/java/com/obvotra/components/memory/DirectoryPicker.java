package com.obvotra.components.memory;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.obvotra.components.R;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Lets the user walk the folders, from the one in the extra "actualDir" (Pictures without it),
 * and choose one. Started by Save.changeDefaultFolder; the result is RESULT_OK with the chosen
 * absolute path in the extra CHOSEN_DIR.
 */
public class DirectoryPicker extends ListActivity {

	public static final String CHOSEN_DIR = "chosenDir";

	private File dir;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.directory_picker);
		String actual = getIntent().getStringExtra("actualDir");
		dir = actual == null || actual.equals("")
				? Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) : new File(actual);
		findViewById(R.id.directory_choose).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_OK, new Intent().putExtra(CHOSEN_DIR, dir.getAbsolutePath()));
				finish();
			}
		});
		showDir();
	}

	/**
	 * Lists the subfolders of dir by name, after ".." when it has a parent.
	 */
	private void showDir() {
		((TextView) findViewById(R.id.directory_path)).setText(dir.getAbsolutePath());
		List<String> names = new ArrayList<String>();
		File[] subdirs = dir.listFiles(new FileFilter() {
			@Override
			public boolean accept(File f) {
				return f.isDirectory();
			}
		});
		if (subdirs != null)
			for (File f : subdirs)
				names.add(f.getName());
		Collections.sort(names);
		if (dir.getParentFile() != null)
			names.add(0, "..");
		setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		String name = (String) l.getItemAtPosition(position);
		dir = name.equals("..") ? dir.getParentFile() : new File(dir, name);
		showDir();
	}
}
