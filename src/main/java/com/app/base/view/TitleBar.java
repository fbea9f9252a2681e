/*
 * Builds a vertical title bar from a fixed layout with a left image or text, a middle title, a
 * right image or text, an extra left image (web_x) and a divider. The constructor inflates the
 * layout, caches each child, then applies XML attributes read by position from the TitleBar
 * styleable. Callers adjust the same children later through the setters and show methods. For each
 * side, the show methods make exactly one of the image and text visible, while hideRightView hides
 * both.
 */
package com.app.base.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.milevia.reader.R;
import com.milevia.widget.XMViewUtil;

/**
 * 标题栏
 */
public class TitleBar extends LinearLayout {

  /**
   * Container for the title content; setCustomTitleView swaps out everything inside it.
   */
  private FrameLayout mParentLayout;
  private ImageView mLeftImageView;
  private TextView mLeftTextView;
  private ImageView mLeftWebX;
  private TextView mMiddleTextView;
  private ImageView mRightImageView;
  private TextView mRightTextView;
  private View mDivider;

  public TitleBar(@NonNull Context context) {
    this(context, null);
  }

  public TitleBar(@NonNull Context context, @Nullable AttributeSet attrs) {
    super(context, attrs);

    setOrientation(VERTICAL);//根布局垂直

    // attachToRoot true puts the layout's views directly under this LinearLayout, which is why the
    // findViewById calls below search this view.
    LayoutInflater.from(context).inflate(R.layout.view_title_bar, this, true);
    mParentLayout = findViewById(R.id.parent_layout);
    mLeftImageView = findViewById(R.id.left_image_view);
    mLeftTextView = findViewById(R.id.left_text_view);
    mMiddleTextView = findViewById(R.id.middle_text_view);
    mRightImageView = findViewById(R.id.right_image_view);
    mRightTextView = findViewById(R.id.right_text_view);
    mLeftWebX = findViewById(R.id.web_x);
    mDivider = findViewById(R.id.divider);

    // attribute indices within R.styleable.TitleBar
    TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.TitleBar);

    // Each attribute is applied only when present: a null drawable, a colour of 0 or a size of 0
    // keeps the layout's own value, so a fully transparent colour (0) cannot be set from XML.
    Drawable leftImageViewImageDrawable = typedArray.getDrawable(3);
    if (leftImageViewImageDrawable != null)
      mLeftImageView.setImageDrawable(leftImageViewImageDrawable);
    int leftTextViewTextColor = typedArray.getColor(0, 0);
    if (leftTextViewTextColor != 0)
      mLeftTextView.setTextColor(leftTextViewTextColor);
    // getDimensionPixelOffset truncates to whole pixels, e.g. 15.6px becomes 15, and the value is
    // applied in px so it is not scaled a second time.
    int leftTextViewTextSize = typedArray.getDimensionPixelOffset(2, 0);
    if (leftTextViewTextSize != 0)
      mLeftTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, leftTextViewTextSize);
    // Text is set unconditionally, so a missing attribute yields null and the layout's text is
    // replaced with empty text.
    mLeftTextView.setText(typedArray.getString(4));
    int middleTextViewTextColor = typedArray.getColor(5, 0);
    if (middleTextViewTextColor != 0)
      mMiddleTextView.setTextColor(middleTextViewTextColor);
    int middleTextViewTextSize = typedArray.getDimensionPixelOffset(6, 0);
    if (middleTextViewTextSize != 0)
      mMiddleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, middleTextViewTextSize);
    mMiddleTextView.setText(typedArray.getString(7));

    Drawable rightImageViewImageDrawable = typedArray.getDrawable(11);
    if (rightImageViewImageDrawable != null)
      mRightImageView.setImageDrawable(rightImageViewImageDrawable);
    int rightTextViewTextColor = typedArray.getColor(8, 0);
    if (rightTextViewTextColor != 0)
      mRightTextView.setTextColor(rightTextViewTextColor);
    int rightTextViewTextSize = typedArray.getDimensionPixelOffset(10, 0);
    if (rightTextViewTextSize != 0)
      mRightTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, rightTextViewTextSize);
    // The right text goes through XMViewUtil.setText instead, like the public text setters.
    setRightText(typedArray.getString(12));

    // Both show flags default to true, so unless index 1 or 9 is set to false the side shows its
    // image and the text applied above stays hidden.
    showLeftImageView(typedArray.getBoolean(1, true));
    showRightImageView(typedArray.getBoolean(9, true));
    showDivider(typedArray.getBoolean(13, true));

    // Recycling returns the array to the system pool, so no read may follow it.
    typedArray.recycle();

  }

  public ImageView getLeftImageView() {
    return mLeftImageView;
  }

  public TextView getLeftTextView() {
    return mLeftTextView;
  }

  public TextView getMiddleTextView() {
    return mMiddleTextView;
  }

  public ImageView getRightImageView() {
    return mRightImageView;
  }

  public TextView getRightTextView() {
    return mRightTextView;
  }

  /**
   * Hides both right views; a later showRightImageView call makes one of them visible again.
   */
  public void hideRightView(){
    mRightImageView.setVisibility(GONE);
    mRightTextView.setVisibility(GONE);
  }
  /**
   * Removes every current child of parent_layout first, so repeated calls leave only the latest
   * view.
   */
  public void setCustomTitleView(View customTitleView) {
    mParentLayout.removeAllViews();
    mParentLayout.addView(customTitleView);
  }

  public void setLeftImageResource(int resId) {
    mLeftImageView.setImageResource(resId);
  }

  public void setLeftImageViewOnClickListener(OnClickListener listener) {
    mLeftImageView.setOnClickListener(listener);
  }

  public void setLeftText(String text) {
    XMViewUtil.setText(mLeftTextView, text);
  }

  public void setLeftXViewOnClickListener(OnClickListener listener) {
    mLeftWebX.setOnClickListener(listener);
  }

  public void setMiddleText(String text) {
    XMViewUtil.setText(mMiddleTextView, text);
  }

  public void setMiddleText(@StringRes int id) {
    XMViewUtil.setText(mMiddleTextView, getResources().getString(id));
  }

  public void setRightImageResource(int resId) {
    mRightImageView.setImageResource(resId);
  }

  public void setRightImageViewOnClickListener(OnClickListener listener) {
    mRightImageView.setOnClickListener(listener);
  }

  public void setRightText(String text) {
    XMViewUtil.setText(mRightTextView, text);
  }

  public void setRightTextViewOnClickListener(OnClickListener listener) {
    mRightTextView.setOnClickListener(listener);
  }

  public void showDivider(boolean showDivider) {
    if (showDivider) {
      mDivider.setVisibility(VISIBLE);
    } else {
      mDivider.setVisibility(GONE);
    }
  }

  public void showLeftImageView(boolean showLeftImageView) {
    if (showLeftImageView) {
      mLeftImageView.setVisibility(VISIBLE);
      mLeftTextView.setVisibility(GONE);
    } else {
      mLeftTextView.setVisibility(VISIBLE);
      mLeftImageView.setVisibility(GONE);
    }
  }

  public void showRightImageView(boolean showRightImageView) {
    if (showRightImageView) {
      mRightImageView.setVisibility(VISIBLE);
      mRightTextView.setVisibility(GONE);
    } else {
      mRightTextView.setVisibility(VISIBLE);
      mRightImageView.setVisibility(GONE);
    }
  }

  /**
   * Toggles web_x alone; the left image and text pair is left as it was.
   */
  public void showX(boolean showX) {
    if (showX) {
      mLeftWebX.setVisibility(VISIBLE);
    } else {
      mLeftWebX.setVisibility(GONE);
    }
  }
}
