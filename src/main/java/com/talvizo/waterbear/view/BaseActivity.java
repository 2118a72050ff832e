package com.talvizo.waterbear.view;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.talvizo.waterbear.BaseApplication;
import com.owen.focus.AbsFocusBorder;
import com.owen.focus.FocusBorder;
import com.owen.tvgridlayout.TvGridLayout;

/**
 * Base for every screen: registers the activity with BaseApplication and provides the focus
 * border, toast and image loading helpers.
 */
public abstract class BaseActivity extends AppCompatActivity {

	protected FocusBorder mFocusBorder;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BaseApplication.addActivity(this);
	}

	/**
	 * Subclasses must call this after setContentView to get the white focus border that moves with
	 * focus.
	 */
	protected void initFocusBorder(AbsFocusBorder.Mode animMode) {
		mFocusBorder = new FocusBorder.Builder()
				.asColor()
				.shadowWidth(1, 20f)
				.shadowColor(Color.parseColor("#FFFFFF"))
				.borderWidth(1, 3f)
				.borderColor(Color.parseColor("#FFFFFF"))
				.padding(2)
				.animDuration(300)
				.shimmerColor(Color.parseColor("#66FFFFFF"))
				.shimmerDuration(1000)
				.breathingDuration(3000)
				.animMode(animMode)
				.build(this);
		mFocusBorder.boundGlobalFocusListener(new FocusBorder.OnFocusCallback() {
			@Override
			public FocusBorder.Options onFocus(View oldFocus, View newFocus) {
				return focus(oldFocus, newFocus);
			}
		});
	}

	protected FocusBorder.Options focus(View oldFocus, View newFocus) {
		// No border or scaling for the grid container itself; only its child items get the 1.1x
		// scale.
		if (newFocus instanceof TvGridLayout) {
			return null;
		}
		return FocusBorder.OptionsFactory.get(1.1f, 1.1f);
	}

	protected String getResString(int resId) {
		return getResources().getString(resId);
	}

	protected void toast(int resId) {
		Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
	}

	protected void toast(String text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}

	protected void loadImage(ImageView imageView, String url) {
		String imgUrl = url;
		// Relative paths get the image host prefix; a null url throws here.
		if (!url.startsWith("http")) {
			imgUrl = "http://img0.appsite.example/" + url;
		}

		// 磁盘缓存所有尺寸，跳过内存缓存
		Glide.with(getApplicationContext())
				.load(imgUrl)
				.diskCacheStrategy(DiskCacheStrategy.ALL)
				.skipMemoryCache(true)
				.centerCrop()
				.into(imageView);
	}

}
