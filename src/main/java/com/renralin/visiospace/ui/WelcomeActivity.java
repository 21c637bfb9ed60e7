/*
 * Full-screen splash screen that opens MainActivity on a confirmed single tap. A self-reposting
 * AutoRunnable pans each of four welcome images every 10 ms until VisionImageView reports the
 * edge. It then fades the image out, swaps in the next one, fades back in and replays the
 * introduce fade. On first window focus, after a one-second delay, the logo scales and moves onto
 * a second, larger logo view while one image fades into another. onDestroy clears auto_run, which
 * the runnable checks on every tick.
 */
package com.renralin.visiospace.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

import com.renralin.visiospace.R;

public class WelcomeActivity extends Activity {
	private boolean justoncreatedNeedAnimation = false;
	private long showAnimationDelay = 1000;
	private long logo_animation_duration = 2000;
	boolean auto_run = true;
	View introduce;
	
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		
		// Window flags and requestFeature come before setContentView; requestFeature throws once
		// content has been added.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,  
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		//去掉顶栏
		
		setContentView(R.layout.welcome_layout);
		initLayout();
		// View sizes are unknown in onCreate, so the logo animation waits for
		// onWindowFocusChanged; this flag lets it run once.
		justoncreatedNeedAnimation = true;
	}
	
	void initLayout(){
		introduce = findViewById(R.id.welcome_introduce);
		VisionImageView image = (VisionImageView)findViewById(R.id.welcome_fullscreen_iv);
		
		Runnable run = new AutoRunnable(image);
		// Posting defers the first tick until the view's message queue runs it.
		image.post(run);
	}
	class AutoRunnable implements Runnable{
		final int[] drawingImgIds={
				R.drawable.welcome_image1,
				R.drawable.welcome_image2,
				R.drawable.welcome_image3,
				R.drawable.welcome_image4
		};
		int overDisplayPixel = 100;
		VisionImageView view;
		float deltaX = 1;
		float deltaY;
		float scale;
		
		int display_id_index = 0;
		
		long delayMillis = 10;
		boolean doingAlpha = false;
		boolean doingAlphaSub = true;
		
		Animation introduce_in;
		AutoRunnable(VisionImageView image){
			auto_run = true;
			this.view = image;
			Drawable d = getResources().getDrawable(R.drawable.welcome_image1);
			int imgHeight = d.getIntrinsicHeight();
			int imgWidth = d.getIntrinsicWidth();
			// Fits image height to screen height plus 100 px of overflow. Example: image 800 high,
			// screen 1280 high gives (1280 + 100) / 800 = 1.725.
			scale = ((float)(getWindowManager().getDefaultDisplay().getHeight() +overDisplayPixel))/imgHeight;

			display_id_index = 0;
			image.setImageResource(drawingImgIds[display_id_index]);
			// After setImageResource, which resets the scale.
			image.setImgScale(scale);
			image.setEnableDrag(false);
			
			// Example: image 600 wide at scale 1.725 gives 1035; on a 720-wide screen the overflow
			// is 315, so deltaY = 1 * 100 / 315, about 0.317 px per tick.
			int scale_width = (int)(imgWidth * scale);
			// vertical step so that the image reaches its vertical overflow when the horizontal one is used up
			deltaY = (deltaX*overDisplayPixel)/(scale_width - getWindowManager().getDefaultDisplay().getWidth());
			Log.v("View","AutoRunnable deltaX="+deltaX+",deltaY="+deltaY);
			
			introduce_in = AnimationUtils.loadAnimation(WelcomeActivity.this, android.R.anim.fade_in);
			introduce_in.setDuration(3000);
			introduce_in.setAnimationListener(new Animation.AnimationListener(){
				@Override
				public void onAnimationEnd(Animation animation) {
					Log.v("View","introduce_in animation end");
					introduce.setVisibility(View.VISIBLE);
				}
				@Override
				public void onAnimationRepeat(Animation animation) { }
				@Override
				public void onAnimationStart(Animation animation) {}
			});
		}
		
		@Override
		public void run(){
			// Returning without reposting ends the loop for good.
			if(!auto_run){
				return;
			}
			if(doingAlpha){
				int alphaDelta = 5;
				int alpha = view.getImgAlpha();
				
				if(doingAlphaSub){
					// Alpha drops 5 per tick; when it reaches 120 or less the next image (index
					// wraps by modulo 4) is shown at origin (0, 0) and the fade turns upward. From
					// 255 that takes 27 ticks.
					if(alpha <= 120){
						//imageview set change to image
						introduce.setVisibility(View.INVISIBLE);
						introduce.startAnimation(introduce_in);
						view.setImageOriginWithCheck(0,0,false);
						display_id_index++;
						display_id_index %= drawingImgIds.length;
						view.setImageResource(drawingImgIds[display_id_index]);
						view.setImgScale(scale);
						doingAlphaSub = false;
					}
					alpha -= alphaDelta;
					if(alpha <=0){
						alpha = 0;
					}
				}else{
					// The 255 check runs before the step, so one more tick at 255 passes before
					// panning resumes.
					if(alpha >= 255){
						doingAlpha = false;
					}
					alpha += alphaDelta;
					if(alpha >= 255){
						alpha = 255;
					}
				}
				
				view.setImgAlpha(alpha);	
			}else{
				int x = (int)(view.getImageOriginX() - deltaX);
				int y = (int)(view.getImageOriginY() - deltaY);
				// A true result means the move reached the image's limit, which starts the fade
				// out.
				boolean out = view.setImageOriginWithCheck(x, y,true);
				if(out){
					doingAlpha = true;
					doingAlphaSub = true;
				}
			}
			// Both phases repost every 10 ms.
			view.postDelayed(this, delayMillis);
		}
	};
	@Override
	public void onWindowFocusChanged(boolean hasFocus){
		// Focus can change many times; the flag limits the logo animation to the first gain after
		// onCreate.
		if(hasFocus && justoncreatedNeedAnimation){
			View normal = findViewById(R.id.welcome_logo_iv);
			View scaled = findViewById(R.id.welcome_logo_iv_scaled);
			
			Animation logoAnimation = genWelcomeLogoAnimation(normal,scaled);
			
			logoAnimation.setAnimationListener(new Animation.AnimationListener(){
				@Override
				public void onAnimationEnd(Animation animation) {
				}
				@Override
				public void onAnimationRepeat(Animation animation){}
				@Override
				public void onAnimationStart(Animation animation) {}
			});
			
			//开始展示爱尚logo
			final View aishang = findViewById(R.id.welcome_aishang);
			final View aishang_scale = findViewById(R.id.welcome_aishang_scaled);
			
			Animation fade_out = AnimationUtils.loadAnimation(this, android.R.anim.fade_out);
			Animation fade_in = AnimationUtils.loadAnimation(this, android.R.anim.fade_in);
			fade_out.setDuration(logo_animation_duration);
			fade_in.setDuration(logo_animation_duration);
			
			fade_out.setAnimationListener(new Animation.AnimationListener(){
				@Override
				public void onAnimationEnd(Animation animation) {
					//显示新的
					aishang.setVisibility(View.GONE);
					aishang_scale.setVisibility(View.VISIBLE);
					aishang_scale.startAnimation(fade_in);
				}
				@Override
				public void onAnimationRepeat(Animation animation){}
				@Override
				public void onAnimationStart(Animation animation) {}
			});
			
			//一秒后才开始启动
			normal.postDelayed(new Runnable(){
				@Override
				public void run() {
					normal.startAnimation(logoAnimation);
					aishang.startAnimation(fade_out);
				}
			}, showAnimationDelay);
			
			justoncreatedNeedAnimation = false;
		}
		
		//相当于，刚显示的时候，去启动一个动画。
	}
	
	/**
	 * Scale is the size ratio of the two views, for example 100 to 150 px wide gives 1.5. The
	 * float pivot constructor takes pixels, so 0.5 pins the top-left corner, and the translate
	 * moves that corner by the difference in left and top, ending on the scaled view's box.
	 */
	Animation genWelcomeLogoAnimation(View normal,View scaled){
		float pX = 0.5f,pY=0.5f;
		float fromX = 1.0f,fromY = 1.0f;
		
		float toX = ((float)scaled.getWidth())/normal.getWidth();
		float toY = ((float)scaled.getHeight())/normal.getHeight();
		//两个view宽高比例
		ScaleAnimation scale = new ScaleAnimation(fromX,toX,fromY,toY,pX,pY);
		
		int valueType = Animation.ABSOLUTE;
		fromX = 0.0f;
		toX = scaled.getLeft() - normal.getLeft();
		fromY =0.0f;
		toY = scaled.getTop() - normal.getTop();
		//两个view的点位置。自己位移到这里。
		
		TranslateAnimation trans = new TranslateAnimation(valueType,fromX,valueType,toX,
																	 valueType,fromY,valueType,toY);
		
		AnimationSet animation = new AnimationSet(false);
		animation.addAnimation(scale);
		animation.addAnimation(trans);//相当于，点是动的
		animation.setDuration(logo_animation_duration);
		// Keeps the logo at its final size and place after the animation ends.
		animation.setFillAfter(true);
		return animation;
	}

	GestureDetector mDetector = new GestureDetector(new GestureDetector.SimpleOnGestureListener(){
		@Override
		public boolean onSingleTapConfirmed(MotionEvent e){
			//需要返回，true
			Intent i = new Intent();
			i.setClass(WelcomeActivity.this,MainActivity.class);
			startActivity(i);
			finish();
			return true;
		}
	});
	
	@Override
	public boolean onTouchEvent(MotionEvent event){
		return mDetector.onTouchEvent(event);
	}
	
	@Override
	protected void onDestroy(){
		super.onDestroy();
		// The next tick sees false and stops reposting.
		auto_run = false;
	}
}
