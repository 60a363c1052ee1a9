package com.torsazo.android.util;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;

import com.torsazo.android.R;

/**
 * 焦点闪烁容器
 */
public class FlashViewContainer {
	/** 实际焦点 */
	private View sourceView;
	/** 闪烁体 */
	private ImageView flashView;
	/** 上边距 */
	private int marginTop = 10;
	/** 左边距 */
	private int marginLeft = 10;
	/** 父布局 */
	private ViewGroup rootView;
	/** 闪烁焦点背景图片 */
	private Drawable flash_drawable;
	/** 父布局 */
	private View viewParent;
	/** 闪动效果 */
	private Animation flashAnimation;

	/**
	 * 构造
	 * 
	 * @param sourceView
	 *            焦点对应的实际View
	 * @param flashView
	 *            闪烁体的View
	 */
	public FlashViewContainer(View sourceView, ImageView flashView) {
		// rootView stays null here, so clearAnimation only hides flashView and never removes it.
		this.sourceView = sourceView;
		this.flashView = flashView;
	}

	/**
	 * Builds the hidden flash view itself and adds it to root. setFlashViewLayoutParams gives it
	 * AbsoluteLayout params, so root is expected to be an AbsoluteLayout.
	 */
	public FlashViewContainer(ViewGroup root, View sourceView,
			Drawable flash_drawable) {
		this.sourceView = sourceView;
		this.rootView = root;
		viewParent = (View) sourceView.getParent();
		this.flash_drawable = flash_drawable;
		// init flash view
		flashView = new ImageView(rootView.getContext());
		flashView.setBackgroundDrawable(flash_drawable);
		flashView.setVisibility(View.GONE);
		rootView.addView(flashView);
	}

	/**
	 * 设置上边距
	 * 
	 * @param top
	 *            上边距
	 */
	public void setMarginTop(int top) {
		marginTop = top;
	}

	/**
	 * 设置左边距
	 * 
	 * @param left
	 *            左边距
	 */
	public void setMarginLeft(int left) {
		marginLeft = left;
	}

	/**
	 * 启动闪烁动画
	 * 
	 * @param mAnimation
	 *            动画
	 */
	public void startAnimation(Animation mAnimation) {
		Animation animation = mAnimation;
		// A null argument falls back to R.anim.flash_view.
		if (animation == null) {
			animation = AnimationUtils.loadAnimation(sourceView.getContext(),
					R.anim.flash_view);
		}
		// clearAnimation took it out of the root; it goes back before it shows again
		if (rootView != null && flashView.getParent() == null) {
			rootView.addView(flashView);
		}
		flashView.setVisibility(View.VISIBLE);
		flashView.startAnimation(animation);

	}

	/**
	 * 清除动画
	 * 
	 * @param isClearSourceAnimation
	 */
	public void clearAnimation(boolean isClearSourceAnimation) {
		flashView.clearAnimation();
		flashView.setVisibility(View.GONE);
		if (isClearSourceAnimation) {
			sourceView.clearAnimation();
		}
		if (rootView != null) {
			rootView.removeView(flashView);
		}
	}

	/**
	 * 设置位置
	 * 
	 * @param x
	 *            X坐标
	 * @param y
	 *            Y坐标
	 */
	public void setFlashViewLayoutParams(int x, int y) {
		// Offsets by the margins: with the default 10 and 10, (100, 50) places the flash view at
		// (90, 40).
		AbsoluteLayout.LayoutParams params = new AbsoluteLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, x
						- marginLeft, y - marginTop);
		flashView.setLayoutParams(params);
	}

}
