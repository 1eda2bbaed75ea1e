/*
 * Preference row with a title, a tip text and a check box, built from its own layout instead of
 * the default preference view. The constructor reads the tip and title from styled attributes.
 * onBindView fills the texts, wires the clicks and sets the box from the stored
 * headset_next_previous setting, which is true when unset. Clicking the row forwards to the check
 * box, whose listener persists the new state through the preference's own storage; clicking the
 * tip opens a sized help dialog.
 */
package kx.music.equalizer.player.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import kx.music.equalizer.player.R;
import kx.music.equalizer.player.Styleables;
import kx.music.equalizer.player.dialog.MyDialog;
import kx.music.equalizer.player.utils.SettingsUtil;

/** --- 自定义的CheckBox，每行有个提示的那种 --- */
public class MyCheckBoxPreference extends Preference {
	
	public MyCheckBoxPreference(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	Context context;

	String title = null;
	String tip = null;
	
	@SuppressLint("Recycle")
	public MyCheckBoxPreference(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		
		this.context = context;
		TypedArray typedArray = context.obtainStyledAttributes(attrs, Styleables.PreferenceWithTip);
		// Index 0 holds the tip and index 1 the title; either is null when its attribute is
		// missing, which leaves that TextView empty.
		tip = typedArray.getString(0);
		title = typedArray.getString(1);
		typedArray.recycle();
	}

	@Override
	protected void onBindView(View view) {
		super.onBindView(view);
		
		RelativeLayout rl = view.findViewById(R.id.prefs_root_rl);
		TextView titleTV = view.findViewById(R.id.prefs_title);
		TextView tipTV = view.findViewById(R.id.prefs_tip);
		CheckBox cb = view.findViewById(R.id.prefs_cb);
		
		titleTV.setText(title);
		tipTV.setText(tip);
		
		//一整行被点击
		rl.setOnClickListener(new RowClickListener(cb));
		//cb被点击
		cb.setOnClickListener(new CheckBoxClickListener(cb));
		//tip提示控件被点击，那么显示dialog
		tipTV.setOnClickListener(new TipClickListener());
		
		/* 得到这个偏好设置的值 */
		Boolean isChecked = (Boolean) SettingsUtil.get(context, "headset_next_previous", true);
		// This runs on every bind, so the box shows the stored value each time the row is rebuilt.
		if (isChecked) {
			cb.setChecked(true);
		} else {
			cb.setChecked(false);
		}
	}
	
	@Override
	protected View onCreateView(ViewGroup viewGroup) {
		super.onCreateView(viewGroup);
		// The view built by super is discarded; the returned layout must contain the prefs_* ids
		// looked up in onBindView.
		return LayoutInflater.from(getContext()).inflate(R.layout.preferencewithtip, viewGroup, false);
	}

	/** ------ 控件点击事件 ------ */
	//整行被点击
	private class RowClickListener implements View.OnClickListener {
		CheckBox cb;
		public RowClickListener(CheckBox cb){
			this.cb = cb;
		}
		@Override
		public void onClick(View view) {
			// performClick toggles the box and fires its click listener, so a row tap persists the
			// value the same way as a direct tap.
			cb.performClick();
		}
	}
	
	//cb被点击
	private class CheckBoxClickListener implements View.OnClickListener {
		CheckBox cb;
		public CheckBoxClickListener(CheckBox cb) {
			this.cb = cb;
		}
		@Override
		public void onClick(View view) {
			if (cb.isChecked()) {
				// The box has already toggled when this runs, so isChecked is the new value to
				// store.
				persistBoolean(true);
			} else {
				persistBoolean(false);
			}
		}
	}
	
	//tip提示被点击
	private class TipClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			showDialog();
		}
	}
	/** ------ 控件点击事件 ------ */

	/** 显示提示对话框--对这个偏好设置的一些介绍和注意点 */
	final void showDialog() {
		LayoutInflater inflater = LayoutInflater.from(context);
		View dialog_View = inflater.inflate(R.layout.mydialog_layout, null);
		
		//获得窗口的宽和高
		WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		// A 1080 x 1920 display gives a 756 x 640 dialog below; integer division truncates.
		int width = windowManager.getDefaultDisplay().getWidth();
		int heights = windowManager.getDefaultDisplay().getHeight();
		
		//对话框宽为窗口宽的7/10，高为窗口高的1/3
		MyDialog dialog = new MyDialog(context, width * 7 / 10, heights/3, dialog_View, R.style.DialogTheme);
		
		//对话框可以被取消
		dialog.setCancelable(true);
		dialog.show();
		
		TextView finishTV = dialog_View.findViewById(R.id.mydialog_got_tv);
		// The listener is attached after show, on the view handed to the dialog, so this button
		// dismisses this dialog instance.
		finishTV.setOnClickListener(new GotItClickListener(dialog));
	}
	
	//dialog中的"确定选项"被点击
	private class GotItClickListener implements View.OnClickListener {
		MyDialog dialog;
		public GotItClickListener(MyDialog dialog) {
			this.dialog = dialog;
		}
		@Override
		public void onClick(View view) {
			dialog.dismiss();
		}
	}
}
