/*
 * Activity where the user sets the video options before going on: an audio track chosen on a
 * separate list screen, an MP4 or 3GP output format kept in default shared preferences, and an HD
 * checkbox that stays disabled behind a full-version prompt. Every choice is written into the
 * shared OptionsBox singleton, which other screens read. onCreate wires the options in a fixed
 * order once the layout and the singleton are ready. The go menu item passes the incoming intent
 * extras on to DoneVideo and closes this screen. Displays 480 px wide or less get smaller labels
 * and thumbnails.
 */
package com.pridavio;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBarActivity;
import android.view.Display;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.obvotra.components.dialogs.FullVersionDialogAdvanced;
import com.obvotra.components.images.wasp.BitmapHelper;
import com.obvotra.components.utils.Constants;
import com.obvotra.components.utils.PreviewOnClickListener;
import com.obvotra.components.utils.Utils;

public class Options extends ActionBarActivity {



	/**
	 * Label text size applied on narrow displays; the one-argument TextView.setTextSize treats the
	 * value as scaled pixels.
	 */
	private final int SP_SMALLSIZE = 18;
	/**
	 * Left margin in dp, converted to pixels in setTextSize before use.
	 */
	private final int PADDING_LEFT = 10;

	/**
	 * Display width read once in onCreate; setOptionFormat and loadAudioOption choose their narrow
	 * variants when it is 480 or less.
	 */
	private int dw;


	private OptionsBox optionsBox;

	/**
	 * Copy of the singleton's photo taken in onStop, so onRestart can put it back if another
	 * screen changed it in the meantime.
	 */
	private String saved_photo;

	private static final String TAG = "Options";

	/**
	 * Request code for the audio list; onActivityResult acts only on results that carry it.
	 */
	private static final int AUDIO_REQUEST = 2;

	private static final String NONE="";
	
	/**
	 * Re-applies the narrow-screen label sizes after a configuration change, because setTextSize
	 * reads the display width again rather than using dw.
	 */
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		setTextSize();
	}

	@Override
	protected void onStop() {
		// Snapshot of the singleton's photo, so a change made while this activity is stopped can
		// be detected and undone.
		saved_photo = optionsBox.selected_photo_url;
		Utils.log_i(TAG, "saving mlm photo "+optionsBox.selected_photo_url);
		super.onStop();
	}

	@Override
	protected void onRestart() {
		// Nothing is restored when the snapshot equals NONE or already matches the singleton's
		// value.
		Utils.log_i(TAG, "restoring "+saved_photo+"?");
		if(saved_photo.equals(NONE)) {
			super.onRestart();
			return;
		}
		if(saved_photo.equals(optionsBox.selected_photo_url)) {
			super.onRestart();
			return;
		}

		// Another screen replaced the photo while this one was stopped, so the snapshot is written
		// back into the singleton.
		optionsBox.selected_photo_url = saved_photo;
		Utils.log_i(TAG, "restored");

		super.onRestart();
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// An OutOfMemoryError during inflation is logged and not rethrown, and creation carries
		// on.
		try {
			setContentView(R.layout.options);
		}  catch (OutOfMemoryError e) {
			Utils.log_e("ERROR", "Can't create thumbs!!!!!");
		}
		// The singleton must be fetched before the option setters below, since each of them reads
		// or writes its fields.
		optionsBox = OptionsBox.getInstance();

		Utils.setTitleSupport(this, getString(R.string.create_video), R.id.options_header);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		Display d=((WindowManager)getSystemService(WINDOW_SERVICE)).getDefaultDisplay();


		// obtain the width
		dw = Utils.getWidthOverrided(d);

		getIntentOptions();

		setOptionsAudio();

		setOptionFormat();
		
		// The checkbox state is filled from the singleton first; disableFullOptions then disables
		// it and sends taps on its row to the full-version dialog.
		setOptionHD();

		loadAudioOption();

		disableFullOptions();
		
		setTextSize();
	}

	private void setOptionFormat() {
		// A blank stored format is replaced by the singleton's current format, MP4 by default, and
		// written back so that later reads find a value.
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		String saved_format = prefs.getString("format_preference", "");
		if (saved_format.equals("")) {
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString("format_preference", optionsBox.format);
			editor.commit();
			saved_format = optionsBox.format;
		}

		// The stored preference overrides what the singleton held, so the chosen format carries
		// over between app runs.
		optionsBox.format = saved_format;

		Spinner formatSpinner = (Spinner) findViewById(R.id.spinner_format);
		final String[] formats = {"MP4", "3GP"};

		ArrayAdapter<String> adapter;
		// Narrow displays use the app's own spinner row layout; wider ones use the platform list
		// item.
		if (dw <= 480) {
			adapter = new ArrayAdapter<String>(this, R.layout.spinner, formats);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			formatSpinner.setAdapter(adapter);
		}
		else {
			adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, formats);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			formatSpinner.setAdapter(adapter);
		}


		// Index 1 is "3GP" in formats; any other value leaves the spinner on its first item, MP4.
		if (optionsBox.format.equals("3GP"))
			formatSpinner.setSelection(1);

		// Spinner also fires onItemSelected for the initial selection after layout, which writes
		// the same format back to preferences.
		formatSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
				// pos indexes formats directly, so the array order must match the adapter's.
				optionsBox.format = formats[pos];

				SharedPreferences.Editor editor = prefs.edit();
				editor.putString("format_preference", optionsBox.format);
				editor.commit();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}

	private void setOptionsAudio() {
		findViewById(R.id.option_audio).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent=new Intent(Options.this,OptionListAudio.class);
				// The result comes back in onActivityResult under AUDIO_REQUEST.
				startActivityForResult(intent,AUDIO_REQUEST);
			}
		});
	}


	@SuppressWarnings("deprecation")
	private void setTextSize() {
		// Uses a local width instead of the dw field, so it also holds current values when called
		// from onConfigurationChanged.
		Display d=getWindowManager().getDefaultDisplay();
		// obtain the width
		int dw = Utils.getWidthOverrided(d);
		if (dw <= 480) {

			// One LayoutParams object is shared by all three labels; its FrameLayout type requires
			// each label to sit inside a FrameLayout.
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
			params.setMargins(Utils.dpToPixels(this, PADDING_LEFT), 0, 0, 0);
			params.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;

			((TextView) findViewById(R.id.text_hd)).setTextSize(SP_SMALLSIZE);
			((TextView) findViewById(R.id.text_audio)).setTextSize(SP_SMALLSIZE);
			((TextView) findViewById(R.id.text_format)).setTextSize(SP_SMALLSIZE);

			((TextView) findViewById(R.id.text_hd)).setLayoutParams(params);
			((TextView) findViewById(R.id.text_audio)).setLayoutParams(params);
			((TextView) findViewById(R.id.text_format)).setLayoutParams(params);


		}
	}

	private void setOptionHD() {
		CheckBox checkboxHD = (CheckBox) findViewById(R.id.checkbox_hd);
		if (optionsBox.hd=="yes")
		{
			checkboxHD.setChecked(true);
		}
		else
		{
			checkboxHD.setChecked(false);
		}

		// Toggles store the strings "yes" and "no", the same values setEffectOptions uses.
		checkboxHD.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked) {
					optionsBox.hd = "yes";
				} else {
					optionsBox.hd = "no";
				}

			}
		});
	}



	private void getIntentOptions()
	{

	}

	/**
	 * Forwards this activity's intent extras to DoneVideo and finishes, so going back from
	 * DoneVideo skips this screen.
	 */
	private void go() {
		Intent goIntent = new Intent(getBaseContext(), DoneVideo.class);
		goIntent.putExtras(getIntent());
		startActivity(goIntent);
		finish();
	}

	/**
	 * Locks the HD option: the checkbox cannot be toggled, its label is greyed, a lock icon shows,
	 * and tapping the row opens the full-version dialog that lists the paid features.
	 */
	private void disableFullOptions() {

		findViewById(R.id.checkbox_hd).setEnabled(false);
		((TextView) findViewById(R.id.text_hd)).setTextColor(getResources().getColor(R.color.transpgray));
		findViewById(R.id.lock_hd).setVisibility(View.VISIBLE);

		findViewById(R.id.option_hd).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				FullVersionDialogAdvanced.showLockedDialog(Options.this, Constants.MarketPridaVioFull, getString(R.string.get_full_version2), "* "+getString(R.string.get_full_version_30000)+"\n\n* "+
						getString(R.string.get_full_version_noAds)+"\n\n* "+
						getString(R.string.get_full_version_videoHD));

			}
		});

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater menuInflater = getMenuInflater();
		menuInflater.inflate(R.menu.go, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Items handled here return true; all others go to the superclass.
		boolean ret = true;

		switch (item.getItemId()) {
		case R.id.menu_go:
			go();
			break;
		// The up arrow enabled in onCreate behaves like back.
		case android.R.id.home:
			onBackPressed();
			break;
		default:
			ret = super.onOptionsItemSelected(item);
		}
		return ret;
	}


	private void loadAudioOption() {

		TextView t = (TextView) findViewById(R.id.audio_name);
		// Shows at most the first 14 characters of the track name; Math.min prevents an exception
		// on shorter names, so the default "None" is shown whole.
		t.setText(optionsBox.audio_name.substring(0, Math.min(14, optionsBox.audio_name.length())));

		ImageView audio_thumb = (ImageView) findViewById(R.id.audio_thumb);

		// On narrow displays the thumbnail is capped at 65 px on each side and keeps its aspect
		// ratio.
		if (dw <= 480) {
			audio_thumb.setAdjustViewBounds(true);
			audio_thumb.setMaxHeight(65);
			audio_thumb.setMaxWidth(65);
		}

		BitmapHelper.getInstance();


		// An empty id means no audio: the no-audio image is shown and the click listener is
		// removed, so no earlier preview can play.
		if (!(optionsBox.audio_id.equals(""))) {

			// Preview URL built from the CDN base and the audio id; for example, id 42 gives the
			// CDN base followed by /cdn/images/pa_audio_previews/42.mp3.
			String previewurl = Constants.CDN+"/cdn/images/pa_audio_previews/"+optionsBox.audio_id+".mp3";

			// tapping the thumb plays the audio preview
			audio_thumb.setOnClickListener(new PreviewOnClickListener(previewurl, audio_thumb));
			audio_thumb.setImageResource(R.drawable.play_appbutton);
		}
		else {

			audio_thumb.setImageResource(R.drawable.no_audio);
			audio_thumb.setOnClickListener(null);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){

		super.onActivityResult(requestCode, resultCode, data);

		// A cancelled result leaves the previous audio choice untouched.
		if (resultCode == RESULT_OK){  

			Bundle b = data.getExtras();
			switch(requestCode) {

			case AUDIO_REQUEST:
				// The audio list returns the name and id under these extras keys; the label and
				// thumbnail are then refreshed from the new values.
				optionsBox.audio_name = b.getString("selected_name");
				optionsBox.audio_id = b.getString("selected_id");
				if(optionsBox.audio_id.equals("")) {
					optionsBox.audio_id = "";
				}


				loadAudioOption();


				break;

			}
		}

	}


}
