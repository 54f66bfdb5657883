/*
 * A dialog that lets the user choose a video from the gallery or record one with the camera, and
 * then shows a thumbnail preview in place of the pick buttons. The constructor fills in the effect
 * info and wires the buttons, and subclasses supply the thumbnail URL, extra buttons and extra
 * view updates through abstract hooks. The pick intents are started on the owner activity, and
 * their results enter through handleActivityResult, which turns the returned uri into a file path.
 * That path, selected_video_url, is the shared state: updateDialog chooses between buttons and
 * preview from it, and loadVideoPreview can clear it. The chosen path reaches subclasses through
 * setNewVideoInfo.
 */
package com.obvotra.components.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obvotra.components.R;
import com.obvotra.components.images.ImageUtils;
import com.obvotra.components.images.wasp.BitmapHelper;
import com.obvotra.components.images.wasp.BitmapObserver;
import com.obvotra.components.images.wasp.BitmapUtils;
import com.obvotra.components.utils.Utils;

import java.io.File;

public abstract class PickVideoDialogAbs extends Dialog {

	/**
	 * Holds the uri of a selected video
	 */
	public static Uri selectedVideoUri;

	/**
	 * Codes for the selection
	 */
	public static final int FACEBOOK = 2;
	public static final int VIDEOGALLERY = 3;
	public static final int VIDEOCAMERA = 4;
	/**
	 * The gallery and camera codes are passed as request codes to startActivityForResult and
	 * matched again in handleActivityResult.
	 */
	public static final int FINGERPAINT = 12;


	/**
	 * Only set when a non-empty id is passed to the constructor; while it is null, show() does
	 * nothing.
	 */
	private String effid;

	private Button btnGallery;
	private Button btnCamera;

	private View btnTapToChange;

	/**
	 * A local file path, not a uri; null or empty means no video is selected yet.
	 */
	private String selected_video_url;

	Boolean fromCamera = false;

	private final static String TAG = "PickVideoDialogAbs";

	public PickVideoDialogAbs(final Activity activity, String effid, String name,
			String description, String selected) {

		super(activity);

		// The no-title feature has to be requested before setContentView, or the window rejects
		// the request.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.pickvideodialog);
		setOwnerActivity(activity);

		this.selected_video_url = selected;

		Utils.log_i(TAG, "selected " + selected  + " effid " + effid);

		// For a null or empty effid the effect thumbnail, name and description are left as in the
		// layout, and the effid field stays null.
		if (effid != null && !effid.equals("")) {
			this.effid = effid;
			setSelectionInfo(effid, name, description);
		}

		setVideoButtons();
		setSpecificButtons();

		// With a preselected path the preview is built at once; otherwise only the buttons/preview
		// toggle is applied, which shows the pick buttons.
		if (selected != null && !selected.equals(""))
			loadVideoThumb(activity);
		else
			updateDialog();
	}

	public abstract void setSpecificButtons();

	/**
	 * The thumbnail is reloaded before each display, so a path changed since the last time is
	 * shown.
	 */
	@Override
	public void show() {

		Utils.log_d("mlm", "effid " + effid);

		if (effid != null && !effid.equals("")) {
			loadVideoThumb(getOwnerActivity());
			super.show();
		}

	}

	/**
	 * The context argument is not used; the preview always comes from the stored
	 * selected_video_url.
	 */
	public void loadVideoThumb(Context context) {
		loadVideoPreview(selected_video_url);
	}

	/**
	 * Re-applies the buttons/preview toggle and the preview each time the dialog starts, since the
	 * selection may have changed while it was hidden.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		updateDialog();
		loadVideoThumb(getContext());
	}

	/**
	 * Uses the BitmapHelper cache first; on a miss a placeholder is shown, and an observer is
	 * registered with a Handler on the calling thread to fill the ImageView once the bitmap for
	 * thumb_url is ready.
	 */
	public void setSelectionInfo(final String effid, String effect_name,
			final String description) {

		BitmapHelper bh = BitmapHelper.getInstance();
		// Get bitmap of effect
		String thumb_url = getThumbUrl(effid);
		Bitmap thumb = bh.getBitmap(thumb_url);
		ImageView small_thumb = (ImageView) findViewById(R.id.effect_thumb);

		if (BitmapUtils.isBitmapValid(thumb)) {
			small_thumb.setImageBitmap(thumb);
		} else {

			// temporal thumb
			Bitmap no_thumb = bh.decodeResource(getContext().getResources(),
					R.drawable.no_thumb);
			small_thumb.setImageBitmap(no_thumb);

			BitmapObserver bo = new BitmapObserver(small_thumb, thumb_url,
					new Handler());
			bh.registerBitmapObserver(getOwnerActivity(), bo);
		}

		// Check the description with the info
		if (description != null && !description.equals("")) {

			findViewById(R.id.effect_description).setVisibility(View.VISIBLE);
			findViewById(R.id.effect_description).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Toast t = Toast.makeText(getOwnerActivity(),
									description, Toast.LENGTH_LONG);
							t.setGravity(Gravity.CENTER, 0, 0);
							t.show();
						}
					});

		} else
			findViewById(R.id.effect_description).setVisibility(View.GONE);

		TextView title = (TextView) findViewById(R.id.effect_name);
		title.setText(effect_name);

		// Subclass hook, run after the shared effect info is set.
		updateDialogSpecific();
	}

	public abstract void updateDialogSpecific();

	public abstract String getThumbUrl(final String effid);

	/**
	 * Decodes the file as an image first and falls back to getVideoThumbnail. If both give
	 * nothing, the selection is cleared, the subclass is told about the empty path, and the pick
	 * buttons are shown.
	 */
	private void loadVideoPreview(String video) {

		// Runs first so the panel visibility matches the current path before any bitmap is set.
		updateDialog();

		ImageView preview_video = (ImageView) findViewById(R.id.preview_video);

		RelativeLayout preview_frame = (RelativeLayout) findViewById(R.id.preview_box);

		Utils.log_i(TAG, "load video preview " + video);

		if (video != null && !video.equals("")) {

			preview_frame.setVisibility(View.VISIBLE);

			Bitmap resized_thumb = ImageUtils.decodeFile(new File(video), 500,
					true);

			Utils.log_i(TAG, "resized " + resized_thumb + ", isRecycled(): "
					+ (resized_thumb != null && resized_thumb.isRecycled()));

			// A recycled bitmap can't be drawn, so it counts as a failed decode.
			if (resized_thumb != null && !resized_thumb.isRecycled()) {
				preview_video.setImageBitmap(resized_thumb);
			} else {
				resized_thumb = getVideoThumbnail(video);

				Utils.log_i(TAG, "resized " + resized_thumb);

				if (resized_thumb != null)
					preview_video.setImageBitmap(resized_thumb);
				else {
					// no thumb found or not enough storage
					selected_video_url = "";
					setNewVideoInfo("");
					selectVideoDialog();
				}
			}

		} else {
			// no video selected
			preview_frame.setVisibility(View.VISIBLE);

			Bitmap resized_thumb = BitmapHelper.getInstance().decodeResource(
					getContext().getResources(), R.drawable.no_thumb);

			preview_video.setImageBitmap(resized_thumb);
		}
	}

	private Bitmap getVideoThumbnail(String video) {

		return null;
	}

	public abstract void setNewVideoInfo(String video);

	protected void updateDialog() {

		Utils.log_i(TAG, "update " + selected_video_url);

		// The buttons and the preview panel are always shown one at a time. A null or empty URL
		// means no video yet, so the pick buttons are shown.
		if (selected_video_url == null || selected_video_url.equals("")) {
			findViewById(R.id.buttons_layout).setVisibility(View.VISIBLE);
			findViewById(R.id.preview_panel).setVisibility(View.GONE);
		} else {
			findViewById(R.id.buttons_layout).setVisibility(View.GONE);
			findViewById(R.id.preview_panel).setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Shows the pick buttons without clearing selected_video_url, so the current choice stays
	 * until a new result replaces it.
	 */
	protected void selectVideoDialog() {
		findViewById(R.id.buttons_layout).setVisibility(View.VISIBLE);
		findViewById(R.id.preview_panel).setVisibility(View.GONE);
	}

	/**
	 * sets the buttons in the GUI
	 */
	private void setVideoButtons() {

		// gallery button
		btnGallery = (Button) findViewById(R.id.gallery);

		btnGallery.setOnClickListener(new Button.OnClickListener() {

			@Override
			public void onClick(View v) {

				/**
				 * User may choose from Gallery
				 */

				Intent i = new Intent(
						Intent.ACTION_PICK,
						MediaStore.Video.Media.INTERNAL_CONTENT_URI);

				i.setType("video/*");

				// Started on the owner activity, so the result goes to that activity with
				// VIDEOGALLERY as the request code.
				getOwnerActivity().startActivityForResult(i, VIDEOGALLERY);
			}
		});

		// camera button
		btnCamera = (Button) findViewById(R.id.camera);

		btnCamera.setOnClickListener(new Button.OnClickListener() {

			@Override
			public void onClick(View v) {

				/**
				 * User may choose to take a new video from the camera
				 */
				try {
					/**
					 * static object for camera purposes
					 */
					selectedVideoUri = Utils
							.getStaticVideoUri(getOwnerActivity());

					Intent intent = new Intent(
							android.provider.MediaStore.ACTION_VIDEO_CAPTURE);

					// EXTRA_OUTPUT tells the camera app to write the recording to this uri.
					intent.putExtra(MediaStore.EXTRA_OUTPUT,
							selectedVideoUri);

					/**
					 * Will generate an intent with the videocamera
					 */
					getOwnerActivity().startActivityForResult(intent,
							VIDEOCAMERA);
				} catch (Exception e) {
					// A failure is only logged; the dialog stays as it is and the user gets no
					// message.
					Utils.log_e("videocam", "error accesing video camera");
				}
			}
		});

		// Tapping the preview box brings back the pick buttons so another video can be chosen.
		btnTapToChange = findViewById(R.id.preview_box);

		btnTapToChange.setOnClickListener(new Button.OnClickListener() {

			@Override
			public void onClick(View v) {
				selectVideoDialog();
			}
		});
	}

	/**
	 * Reloads the preview whenever a panel is prepared, and returns true so the panel is still
	 * shown.
	 */
	@Override
	public boolean onPreparePanel(int featureId, View view, Menu menu) {
		Utils.log_d(TAG, "Prepare dialog");
		loadVideoThumb(getOwnerActivity());
		return true;
	}

	public abstract void handleSpecificRequestCode(int requestCode,
			int resultCode, Intent data);

	/**
	 * Returns true for any RESULT_OK, whatever the request code, and false otherwise with nothing
	 * changed. For example, request 3 with RESULT_OK runs the gallery branch, then the subclass
	 * hook with 3, and returns true.
	 */
	public boolean handleActivityResult(final int requestCode,
			final int resultCode, final Intent data) {

		Utils.log_i("main", "request code " + requestCode + " result "
				+ resultCode);

		boolean handled = false;

		if (resultCode == Activity.RESULT_OK) {

			// Gallery request code
			if (requestCode == VIDEOGALLERY) {

				try {

					Utils.log_d(TAG, "Gallery from result");

					// A null data intent throws here; the catch shows the error toast, clears the
					// path and dismisses.
					selectedVideoUri = data.getData();
					selected_video_url = Utils.getVideoPath(getContext(),
							selectedVideoUri);

					Utils.log_i(TAG, "selected video " + selectedVideoUri);

					setNewVideoInfo(selected_video_url);

					loadVideoPreview(selected_video_url);

				} catch (Exception e) {

					Toast.makeText(getContext(),
							getContext().getString(R.string.select_error),
							Toast.LENGTH_SHORT).show();

					selected_video_url = "";

					Utils.log_printStackTrace(e);

					dismiss();
				}
			}

			if (requestCode == VIDEOCAMERA) {

				Utils.log_d(TAG, "uri " + selectedVideoUri);

				// If the static uri is null here, it is computed again through the same helper the
				// camera button used.
				if (selectedVideoUri == null) // error, nothing selected
					selectedVideoUri = Utils
							.getStaticVideoUri(getOwnerActivity());
				

				try {

					selected_video_url = Utils.getVideoPath(getContext(),
							selectedVideoUri);

					setNewVideoInfo(selected_video_url);

					Utils.log_i("main", "selected video " + selectedVideoUri);

					loadVideoPreview(selected_video_url);

				} catch (Exception e) {

					Toast.makeText(getContext(), "Error!", Toast.LENGTH_SHORT)
							.show();

					Utils.log_printStackTrace(e);

					dismiss();
				}
			}

			// Called for every OK result, including the gallery and camera codes already handled
			// above.
			handleSpecificRequestCode(requestCode, resultCode, data);

			handled = true;
		}

		return handled;
	}

}
