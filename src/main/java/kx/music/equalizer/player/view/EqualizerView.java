/*
 * Three-bar animated level indicator. Construction inflates a layout holding three bars, colours
 * them and registers a layout listener on each; after that, start and stop drive scaleY animations
 * on the bars. start builds one looping AnimatorSet on first use and later resumes it. stop halts
 * that set and runs a short set that settles the bars at fixed heights. Both sets are created
 * lazily and reused, so repeated start/stop calls reuse the same animations.
 */
package kx.music.equalizer.player.view;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.LinearLayout;

import kx.music.equalizer.player.R;
import kx.music.equalizer.player.Styleables;

/** 动态的音符动画条 */
public class EqualizerView extends LinearLayout {

	/**
	 * Read from the styled attributes; stays 0 when the one-argument constructor is used, because
	 * that path skips loadAttributes.
	 */
	int barColor;
	/**
	 * Length in ms of one pass of the play animation; falls back to 3000 when the attribute is
	 * absent.
	 */
	int duration;

	View bar1;
	View bar2;
	View bar3;

	Boolean playing = false;

	public EqualizerView(Context context) {
		super(context);
		initViews();
	}

	public EqualizerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		loadAttributes(context, attrs);
		initViews();
	}

	public EqualizerView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		loadAttributes(context, attrs);
		initViews();
	}

	/** 加载一些给控件的参数 */
	private void loadAttributes(Context context, AttributeSet attrs) {
		TypedArray a = context.getTheme().obtainStyledAttributes(attrs, Styleables.EqualizerView, 0, 0);
		try {
			barColor = a.getInt(1, Color.BLACK);
			duration = a.getInt(0, 3000);
		} finally {
			// The TypedArray is recycled even if reading fails, hence the finally.
			a.recycle();
		}
	}

	/** 对控件进行初始化 */
	private void initViews() {
		// Attaching to this view (third argument true) makes the bars children of this layout, so
		// the findViewById calls below can locate them.
		LayoutInflater.from(getContext()).inflate(R.layout.view_equalizer, this, true);
		bar1 = findViewById(R.id.music_bar1);
		bar2 = findViewById(R.id.music_bar2);
		bar3 = findViewById(R.id.music_bar3);
		bar1.setBackgroundColor(barColor);
		bar2.setBackgroundColor(barColor);
		bar3.setBackgroundColor(barColor);
		registerLayoutListeners();
	}

	/** 给每一根柱子注册一个布局状态Layout监听器 */
	private void registerLayoutListeners() {
		bar1.getViewTreeObserver().addOnGlobalLayoutListener(new BarOneLayoutListener(this));
		bar2.getViewTreeObserver().addOnGlobalLayoutListener(new BarTwoLayoutListener(this));
		bar3.getViewTreeObserver().addOnGlobalLayoutListener(new BarThreeLayoutListener(this));
	}

	AnimatorSet playAnimator;
	AnimatorSet stopAnimator;

	/** 控制控件 停下 */
	public void stop() {
		playing = false;

		/*
		 *  如果（播放动画集合）不为空 且 播放动画集合正在执行 且 播放动画集合开始执行了
		 *  那么【如果是安卓4.4以下】【就结束它】
		 *  安卓4.4以上就【暂停它】
		 */
		if (playAnimator != null && playAnimator.isRunning()
				&& playAnimator.isStarted()) {
			// AnimatorSet cannot pause below API 19, so the set is ended instead, and a later
			// start replays it from the first keyframe.
			if (Build.VERSION.SDK_INT < 19) {
				playAnimator.end();
			} else {
				playAnimator.pause();
			}
		}
		
		/* 如果 停止动画集合 为空，那么new，进行停止动画 */
		if (stopAnimator == null) {
			//让bar柱子变小
			ObjectAnimator barOneAnimator = ObjectAnimator.ofFloat(bar1, "scaleY", 0.4F);
			ObjectAnimator barTwoAnimator = ObjectAnimator.ofFloat(bar2, "scaleY", 0.7F);
			ObjectAnimator barThreeAnimator = ObjectAnimator.ofFloat(bar3, "scaleY", 0.3F);

			// Created once and reused: each later stop reruns the same 200 ms set, but only when
			// it is not already started.
			stopAnimator = new AnimatorSet();
			stopAnimator.playTogether(barThreeAnimator, barTwoAnimator, barOneAnimator);
			stopAnimator.setDuration(200);
			stopAnimator.start();
		} else {
			/* 否则就让动画开始 */
			if (!stopAnimator.isStarted()) {
				stopAnimator.start();
			}
		}

	}

	/** 让控件开始播放动画 */
	public void start() {
		playing = true;
		
		//如果playAnimator为空，说明才new播放动画
		if (playAnimator == null) {
			
			//第一根柱子的伸缩动画
			ObjectAnimator barOneAnimator = ObjectAnimator.ofFloat(bar1, "scaleY", 
					0.2F, 0.8F,0.1F, 0.1F ,0.3F, 0.1F, 0.2F, 0.8F, 0.7F, 0.2F, 0.4F, 0.9F, 
					0.7F, 0.6F, 0.1F, 0.3F, 0.1F, 0.4F, 0.1F, 0.8F, 0.7F, 0.9F, 0.5F, 0.6F, 0.3F, 0.1F);
			/*
			 * setRepeatCount(-1) 表示动画一直播放。
			 */
			barOneAnimator.setRepeatCount(ValueAnimator.INFINITE);
			
			//第二根柱子的伸缩动画
			ObjectAnimator barTwoAnimator = ObjectAnimator.ofFloat(bar2, "scaleY", 0.2F,
					0.5F, 1.0F, 0.5F, 0.3F, 0.1F, 0.2F, 0.3F, 0.5F, 0.1F, 0.6F, 0.5F,
					0.3F, 0.7F, 0.8F, 0.9F, 0.3F, 0.1F, 0.5F, 0.3F, 0.6F, 1.0F, 0.6F, 0.7F, 0.4F, 0.1F);
			barTwoAnimator.setRepeatCount(ValueAnimator.INFINITE);
			
			//第三根柱子的伸缩动画
			ObjectAnimator barThreeAnimator = ObjectAnimator.ofFloat(bar3, "scaleY", 0.6F
					, 0.5F, 1.0F, 0.6F, 0.5F, 1.0F, 0.6F, 0.5F, 1.0F, 0.5F, 0.6F, 0.7F
					, 0.2F, 0.3F, 0.1F, 0.5F, 0.4F, 0.6F, 0.7F, 0.1F, 0.4F, 0.3F, 0.1F
					, 0.4F, 0.3F, 0.7F);
			barThreeAnimator.setRepeatCount(ValueAnimator.INFINITE);

			//把在一开始声明的 new 出来
			playAnimator = new AnimatorSet();
			// Each bar has its own keyframe list and loops forever; because the set gives all
			// three the same duration, their loops stay aligned.
			playAnimator.playTogether(barTwoAnimator, barThreeAnimator, barOneAnimator);
			playAnimator.setDuration(duration);
			// Linear timing spaces the keyframes evenly in time, so the bars follow the listed
			// values without easing.
			playAnimator.setInterpolator(new LinearInterpolator());
			playAnimator.start();
		} else {
			
			/* 如果播放动画不为空 */
			
			/* 但不是安卓4.4以上 */
			if (Build.VERSION.SDK_INT < 19) {
				/* 那么在没有开始的情况下，就开始播放动画 */
				if (!playAnimator.isStarted()) {
					// Reached after stop has ended the set on pre-19 devices, so the animation
					// starts over.
					playAnimator.start();
				}
			} else {
				/* 否则就恢复播放 */
				if (playAnimator.isPaused()) {
					// A set that is still running, for example after two start calls, is left
					// alone; only a paused one resumes where it stopped.
					playAnimator.resume();
				}
			}
		}
	}
}
