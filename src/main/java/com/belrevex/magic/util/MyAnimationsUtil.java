/*
 * Factories for view animations (rotate, shrink, grow-and-fade, fade in and out, two shakes). Also
 * drivers for a ring menu that slides the ImageButton children of a ViewGroup in and out, and for
 * a Y-axis flip between two views. Both ring-menu methods read the static xOffset and yOffset;
 * initOffset rescales these from screen density, and until it runs the pixel values 15 and -13
 * apply.
 */
package com.belrevex.magic.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.CycleInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;

public class MyAnimationsUtil {
	
//	圆点按钮偏移量
	private static int xOffset = 15;
	private static int yOffset = -13;
	
	/**
	 * Truncates density times a fixed factor: density 2.0 gives xOffset 21 and yOffset -17.
	 */
	public static void initOffset(Context context){
		xOffset = (int)(context.getResources().getDisplayMetrics().density*10.667);
		yOffset = -(int)(context.getResources().getDisplayMetrics().density*8.667);
	}
	
	
	/**
	 * rotate animation
	 */
	public static Animation getRotateAnimation(float fromDegrees,float toDegrees,int durationMillis){
		// Pivots at the view's centre, and fillAfter keeps the final angle once it ends.
		RotateAnimation rotate = new RotateAnimation(fromDegrees, toDegrees, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		rotate.setDuration(durationMillis);
		rotate.setFillAfter(true);
		return rotate;
	}
	
	/**
	 * animation for ring button menu 
	 */
	public static void startAnimationsIn(ViewGroup viewgroup, int durationMillis){ 		
		// Every child must be an ImageButton with MarginLayoutParams, or the casts throw
		// ClassCastException.
		for (int i = 0; i < viewgroup.getChildCount(); i++) { 
            final ImageButton item = (ImageButton) viewgroup.getChildAt(i); 
			item.setVisibility(View.VISIBLE);
			item.setClickable(true);
			item.setFocusable(true);
            
			ViewGroup.MarginLayoutParams margin = (ViewGroup.MarginLayoutParams) item.getLayoutParams();
			
            // Starts offset by the child's right and bottom margins, corrected by xOffset and
            // yOffset, and slides back to its laid-out spot.
            Animation animation = new TranslateAnimation(margin.rightMargin-xOffset, 0f, margin.bottomMargin+yOffset, 0f); 
            animation.setFillAfter(true); 
            animation.setDuration(durationMillis); 
            // Staggers the children across 100 ms: with five children, they start at 0, 25, 50, 75
            // and 100 ms.
            animation.setStartOffset((i * 100) / (viewgroup.getChildCount() - 1)); 
            animation.setInterpolator(new OvershootInterpolator(2F));
            item.startAnimation(animation); 
        } 
	} 

	/**
	 * animation for ring button menu
	 */
	public static void startAnimationsOut(ViewGroup viewgroup, int durationMillis){ 		
		for (int i = 0; i < viewgroup.getChildCount(); i++) { 
            final ImageButton item = (ImageButton) viewgroup.getChildAt(i);
            ViewGroup.MarginLayoutParams margin = (ViewGroup.MarginLayoutParams) item.getLayoutParams();
            // Mirror of the entry slide, from the laid-out spot out to the margin-derived point.
            Animation animation = new TranslateAnimation(0f, margin.rightMargin-xOffset, 0f, margin.bottomMargin+yOffset); 
            animation.setFillAfter(true); 
            animation.setDuration(durationMillis); 
            // Reverse stagger, so later children leave first: five children start at 125, 100, 75,
            // 50 and 25 ms.
            animation.setStartOffset(((viewgroup.getChildCount() - i) * 100) / (viewgroup.getChildCount() - 1)); 
            animation.setAnimationListener(new Animation.AnimationListener() {					
				@Override
				public void onAnimationStart(Animation animation) {
				}				
				@Override
				public void onAnimationRepeat(Animation animation) {
				}					
				@Override
				public void onAnimationEnd(Animation animation) {
					// Hiding and disabling wait for each button's own slide to end; until then it
					// is still drawn.
					item.setVisibility(View.GONE);				
					item.setClickable(false);
					item.setFocusable(false);
				}
			});
            item.startAnimation(animation); 
        } 
	}
	
	/**
	 * 缩小动画
	 */
	public static Animation getMiniAnimation(int durationMillis){
		ScaleAnimation scale = new ScaleAnimation(1, 0, 1, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		scale.setDuration(durationMillis);
		scale.setFillAfter(true);
		return scale;
	}
	
	/**
	 * 最大扩散动画
	 */
	public static Animation getMaxAnimation(int durationMillis){
		// true makes the scale and the fade share one interpolator and the set's duration, so the
		// view grows to 4x while fading out.
		AnimationSet as = new AnimationSet(true);
		ScaleAnimation scale = new ScaleAnimation(1, 4, 1, 4, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		AlphaAnimation aa = new AlphaAnimation(1, 0);
		as.addAnimation(scale);
		as.addAnimation(aa);
		as.setDuration(durationMillis);
		as.setFillAfter(true);
		return as;
	}
	
	/**
	 * 显示动画
	 */
	public static Animation getVisibleAnimation(int durationMillis){
		AnimationSet as = new AnimationSet(true);
	    AlphaAnimation mAlphaAnimation = new AlphaAnimation(0, 1);
	    as.addAnimation(mAlphaAnimation);
		as.setDuration(durationMillis);
		as.setFillAfter(true);
		return as;
	}
	

	/**
	 * 隐藏动画
	 */
	public static Animation getINVisibleAnimation(int durationMillis){
		AnimationSet as = new AnimationSet(true);
		AlphaAnimation mAlphaAnimation = new AlphaAnimation(1, 0);
	    as.addAnimation(mAlphaAnimation);
		as.setDuration(durationMillis);
		as.setFillAfter(true);
		return as;
	}
	
	
	/**
	 * 手环振动 动画
	 */
	public static Animation getBraceletShakeAnimation()
	{
		// The pivot is the absolute pixel (1,1) of the view, not its centre, and the angle swings
		// between -2 and 2 degrees.
		RotateAnimation rotateAnimation = new RotateAnimation(-2, 2, 1, 1);//旋转中心 ( 绝对坐标 )
		rotateAnimation.setInterpolator(new CycleInterpolator(5));//周期旋转速率 
		rotateAnimation.setDuration(600);
		rotateAnimation.setStartOffset(2000);
		// -1 equals Animation.INFINITE, so it keeps shaking until cleared or cancelled.
		rotateAnimation.setRepeatCount(-1);
		return rotateAnimation;
	}
	
	
	/**
	 * 私动界面 震动动画
	 */
	public static Animation getPersonalSportShakeAnimation()
	{
		// Moves up to 5 px left and 5 px down, and CycleInterpolator(2) makes two oscillations per
		// 300 ms run.
		TranslateAnimation translateAnimation = new TranslateAnimation(0,-5,0,5);
		translateAnimation.setInterpolator(new CycleInterpolator(2));//周期速率
		translateAnimation.setDuration(300);
		translateAnimation.setStartOffset(2000);
		// A repeat count of 2 means three runs in total.
		translateAnimation.setRepeatCount(2);
		translateAnimation.setFillAfter(true);
		
		return translateAnimation;
	}
	
	
	/**
	 * 
	 * 两个fragment 滑动偏转动画
	 * @param showFragment
	 * @param hideFragment
	 */
	@SuppressLint("NewApi")
	public static void startFlipit(final View showFragment,final View hideFragment)
	{

		// The view named showFragment is the one rotated away. hideFragment stays invisible until
		// the first half ends.
		showFragment.setVisibility(View.VISIBLE);
		hideFragment.setVisibility(View.INVISIBLE);
		final ObjectAnimator visToInvis = ObjectAnimator.ofFloat(showFragment, "rotationY", 0f, 90f);

		visToInvis.setDuration(500);

		visToInvis.setInterpolator(new AccelerateInterpolator());

		final ObjectAnimator invisToVis = ObjectAnimator.ofFloat(hideFragment, "rotationY",

		-90f, 0f);

		invisToVis.setDuration(500);

		invisToVis.setInterpolator(new DecelerateInterpolator());

		// The second half starts only when the first ends, so the flip takes about 1000 ms. The
		// first view turns from 0 to 90 degrees and ends edge-on, then the second turns from -90
		// to 0.
		visToInvis.addListener(new AnimatorListenerAdapter() {

			@Override
			public void onAnimationEnd(Animator animation) {

				showFragment.setVisibility(View.GONE);

				invisToVis.start();

				hideFragment.setVisibility(View.VISIBLE);

			}

		});

		visToInvis.start();
	}
}
