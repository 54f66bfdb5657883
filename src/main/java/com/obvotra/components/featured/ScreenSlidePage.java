/*
 * Hosts the swipeable pager of creations. It opens at the index passed as the int extra "id" and
 * is backed by a new pager adapter built over the creations list adapter. Two arrow views step one
 * page back or forward. A click on the pager toggles each arrow between visible and invisible with
 * an animation. The action bar's up button acts like back.
 */
package com.obvotra.components.featured;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.obvotra.components.R;
import com.obvotra.components.utils.Utils;

@SuppressWarnings("deprecation")
public class ScreenSlidePage extends ActionBarActivity{
 
	/** The pager widget, which allows swiping horizontally between creations. */
	ViewPager viewpager;
	
	/** The pager adapter, which provides the pages to the view pager widget. */
	ScreenSlidePagerAdapter pageradapter;
	

	ImageView left_arrow;
	ImageView right_arrow;

    Animation animationFadeIn;
    Animation animationFadeOut;
    
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.viewpager);
        Utils.setTitleSupport(this, getString(R.string.users_creations), R.id.usercreationpreview_header);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		Intent intent = getIntent();
		// The intent must carry extras. If the "id" key is missing, the position is 0, the first
		// creation.
		final int position = intent.getExtras().getInt("id");

        UserCreationsAdapter imageAdapter = UserCreationsAdapter.getInstance(this, false);

		pageradapter = ScreenSlidePagerAdapter.getInstance(getSupportFragmentManager(), imageAdapter);

        Utils.log_d("ScreenSlidePage","After new AdapterPage");
        viewpager = (ViewPager) findViewById(R.id.pager);
        viewpager.setAdapter(pageradapter);
        Utils.log_d("ScreenSlidePage","After set AdapterPage");

		// The count is refreshed before jumping to the requested position.
		pageradapter.notifyDataSetChanged();
        Utils.log_d("ScreenSlidePage","After notifyDataSetChanged");
		viewpager.setCurrentItem(position);
        Utils.log_d("ScreenSlidePage","After setCurrentItem");
		
		left_arrow = (ImageView) findViewById(R.id.left_arrow);
		right_arrow = (ImageView) findViewById(R.id.right_arrow);
		
		left_arrow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int position = viewpager.getCurrentItem();
				// Going back stops at the first page, so position never drops below 0.
				if (position != 0){
					position--;
					viewpager.setCurrentItem(position);
				}	
			}
		});

		right_arrow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int position = viewpager.getCurrentItem();
				// Moves forward one page. Building the last page makes the pager adapter request
				// the next page of creations.
				position++;
				viewpager.setCurrentItem(position);
			}
		});

		viewpager.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Each arrow checks its own visibility, so the two flip independently. An arrow
				// leaving slides out and is set INVISIBLE, keeping its space; an arrow returning
				// fades in.
				if (left_arrow.getVisibility() == View.VISIBLE){
                    Animation outAnim = AnimationUtils.makeOutAnimation(getBaseContext(), true);
                    left_arrow.startAnimation(outAnim);
					left_arrow.setVisibility(View.INVISIBLE);
                }else{
                    Animation inAnim = AnimationUtils.loadAnimation(getBaseContext(),
                            android.R.anim.fade_in);
                    left_arrow.startAnimation(inAnim);
					left_arrow.setVisibility(View.VISIBLE);
                }

				if (right_arrow.getVisibility() == View.VISIBLE){
                    Animation outAnim = AnimationUtils.makeOutAnimation(getBaseContext(), true);
                    right_arrow.startAnimation(outAnim);
					right_arrow.setVisibility(View.INVISIBLE);
                }else {
                    Animation inAnim = AnimationUtils.loadAnimation(getBaseContext(),
                            android.R.anim.fade_in);
                    right_arrow.startAnimation(inAnim);
					right_arrow.setVisibility(View.VISIBLE);
				}
				
			}
		});
		
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item){
        switch (item.getItemId()){
		case android.R.id.home:
			// The up arrow simply goes back to the previous screen.
			onBackPressed();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
	
}
