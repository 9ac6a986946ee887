/*
 * Holds a list of child items (text labels, still images and animated WebP/GIF views), each placed
 * by a fractional rectangle inside this scaling container. One text label at a time is the current
 * edit target, and all text, font, colour, texture and rotation calls act only on it. Touch
 * down/move events are hit-tested against text labels to change that target and to notify the
 * delegate. Callers append items, fill them, then call initializationComplete so that the initial
 * content does not count as an edit. calculateSizes turns each fraction into pixel layout params.
 */
package com.ixnevex.cxeeditor.impl.cgView;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ixnevex.cxeditor.cxeditor.R;
import com.ixnevex.cxeeditor.baseactivity.CXEAppSetTools;

import java.util.ArrayList;

/* CG 容器View */
public class CXECGContainerView extends CXEScaleLayout {
    /**
     * Kept in insertion order, which is the order item(index) uses and the order label() searches,
     * so earlier items win overlapping hits.
     */
    private ArrayList<CXECGContainerItem> items = new ArrayList<>();
    /**
     * Target of every text setter and getter; while null, setters do nothing and getters return
     * "", 0 or 0.0f.
     */
    private CXECGTitleLabel currentEditLabel = null;
    private OnTouchListener touchListener = null;

    public CXECGContainerView(Context context) {
        super(context);
    }

    public CXECGContainerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CXECGContainerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Read by appendItem when a text label is created, so it must be set before items are appended
     * to affect their scrolling.
     */
    public boolean isWatermark = false;  //锁/回形针 水印标记

    public void setWatermark(boolean b) {

        isWatermark = b;

        if (b) {   // 是水印则按设置决定是否隐藏删除按钮，并有锁按钮
            // The delete button is hidden when the isHandleWatermark setting is off.
            setHideDelete(!CXEAppSetTools.getInstance().isHandleWatermark());
            setLockChanged(true);
        } else {  // 是文字则不要锁
            setHideDelete(false);
            setLockChanged(false);
        }
    }


    @Override
    public void init() {
        super.init();
    }


    // 判断CG是否被编辑过
    public boolean isEdited() {
        // Edited when the inherited bEdit flag is set or any text label has isTextChanged;
        // initializationComplete clears those label flags, so only later changes count.
        boolean hitText = false;
        for (CXECGContainerItem item : items) {//遍历全部元素
            if (CXECGContainerItemType.Text == item.type) {//文字
                if (((CXECGTitleLabel) item.view).isTextChanged) {//文字有修改
                    hitText = true;
                    break;
                }
            }
        }

        if (bEdit || hitText) {
            return true;
        }
        return false;
    }

    public int getItemCount() {
        return items.size();
    }

    public CXECGTitleLabel getCurrentEditLabel() {
        return currentEditLabel;
    }

    /**
     * The old label loses its selected flag and the new one gains it, and both are invalidated so
     * they redraw; passing null just deselects.
     */
    public void setCurrentEditLabel(CXECGTitleLabel obj) {
        if (currentEditLabel != null) {
            currentEditLabel.isSelected = false;
            currentEditLabel.invalidate();
        }
        currentEditLabel = obj;
        if (currentEditLabel != null) {
            currentEditLabel.isSelected = true;
            currentEditLabel.invalidate();
        }
    }

    // 移除全部子元素
    public void removeAllItems() {
        // Views are detached before the list is cleared, and the current label is dropped so it
        // cannot point at a removed view.
        for (CXECGContainerItem item : items) {//遍历全部元素
            if (item.view != null) {
                removeView(item.view);
            }
        }
        items.clear();
        currentEditLabel = null;
    }

    /**
     * Same as the two-argument overload, but the text label is rotated by the negated angle; e.g.
     * angle 15 gives view rotation -15, which getTextRoate reports back as 15. Image and Gif items
     * ignore the angle.
     */
    public View appendItem(CXECGContainerItemType type, RectF rtItem, float angle) {
        items.add(new CXECGContainerItem());
        int index = items.size() - 1;
        items.get(index).type = type;
        // No layout params are set here; the view gets its size and position only when
        // calculateSizes runs.
        items.get(index).rtItem = rtItem;

        switch (type) {
            case Text:
                CXECGTitleLabel cxTitleLabel = new CXECGTitleLabel(context);
                items.get(index).view = cxTitleLabel;
                cxTitleLabel.setBackgroundColor(Color.TRANSPARENT);
                cxTitleLabel.setHint(context.getString(R.string.tap_to_edit));
                cxTitleLabel.setHintTextColor(Color.LTGRAY);
                cxTitleLabel.setTextColor(Color.WHITE);
                cxTitleLabel.setText("");
                cxTitleLabel.setEditTextSize(40.0f);
                cxTitleLabel.setRotation((-1) * angle);

                cxTitleLabel.setTypeface(CXEFonts.getInstance(context).getTypeface(2));
                cxTitleLabel.setGravity(Gravity.CENTER_VERTICAL);
                // Non-watermark labels keep text on one line with horizontal scrolling; watermark
                // labels may wrap.
                cxTitleLabel.setHorizontallyScrolling(!isWatermark);
                addView(cxTitleLabel);
                break;
            case Image:
                CXECGImageView cxImageView = new CXECGImageView(context);
                items.get(index).view = cxImageView;
                cxImageView.setScaleType(ImageView.ScaleType.FIT_XY);
                addView(cxImageView, -1);
                break;
            case Gif:
                CXECGGifView cxWebpView = new CXECGGifView(context);
                items.get(index).view = cxWebpView;
                addView(cxWebpView);
                break;
        }
        // The new view is returned so the caller can fill in its text or image path.
        return items.get(index).view;
    }

    public View appendItem(CXECGContainerItemType type, RectF rtItem) {
        items.add(new CXECGContainerItem());
        int index = items.size() - 1;
        items.get(index).type = type;
        items.get(index).rtItem = rtItem;


        switch (type) {
            case Text:
                CXECGTitleLabel cxTitleLabel = new CXECGTitleLabel(context);
                items.get(index).view = cxTitleLabel;
                cxTitleLabel.setBackgroundColor(Color.TRANSPARENT);
                cxTitleLabel.setHint(context.getString(R.string.tap_to_edit));
                cxTitleLabel.setHintTextColor(Color.LTGRAY);
                cxTitleLabel.setTextColor(Color.WHITE);
                cxTitleLabel.setText("");
                cxTitleLabel.setEditTextSize(40.0f);
                cxTitleLabel.setTypeface(CXEFonts.getInstance(context).getTypeface(2));
                cxTitleLabel.setGravity(Gravity.CENTER_VERTICAL);
                cxTitleLabel.setHorizontallyScrolling(!isWatermark);
                addView(cxTitleLabel);
                break;
            case Image:
                CXECGImageView cxImageView = new CXECGImageView(context);
                items.get(index).view = cxImageView;
                cxImageView.setScaleType(ImageView.ScaleType.FIT_XY);
                addView(cxImageView, -1);
                break;
            case Gif:
                CXECGGifView cxWebpView = new CXECGGifView(context);
                items.get(index).view = cxWebpView;
                addView(cxWebpView);
                break;
        }
        return items.get(index).view;
    }

    /**
     * Returns null for any index outside 0..count-1.
     */
    public CXECGContainerItem item(int index) {
        if (index >= 0 && index < items.size()) {
            return items.get(index);
        }
        return null;
    }

    /**
     * Clears isTextChanged on every text label so that initial content is not reported by
     * isEdited. It picks the first text item in list order as the current label by assigning the
     * field directly, so that label's isSelected flag is not set.
     */
    public void initializationComplete() {
        currentEditLabel = null;
        for (CXECGContainerItem item : items) {
            if (item.type == CXECGContainerItemType.Text) {
                CXECGTitleLabel label = (CXECGTitleLabel) item.view;
                label.isTextChanged = false;
                if (currentEditLabel == null) {
                    currentEditLabel = label;
                }
            }
        }
    }

    /**
     * The delegate is stored in both the base class and the inherited callback field; hitTest
     * casts callback, so it must be set before a touch lands on a label.
     */
    public void setCallback(CXECGContainerViewDelegate v) {
        super.setCallback(v);
        callback = v;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // getAction keeps pointer-index bits, so secondary-pointer events never match the
        // down/move cases below.
        int action = ev.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                float mx = ev.getX();
                float my = ev.getY();
                PointF point = new PointF(mx, my);
                // The hit result is ignored and the event is always passed to the base class, so
                // its own gesture handling still runs.
                hitTest(point);
        }
        return super.onInterceptTouchEvent(ev);
    }


    /**
     * Returns true only when the selection moved to a different label. A tap on the current label
     * notifies the delegate but returns false, and a tap on empty space does neither.
     */
    public boolean hitTest(PointF point) {
        CXECGTitleLabel label = label(point);
        if (label == null) {
            return false;
        } else if (label == currentEditLabel) {
            ((CXECGContainerViewDelegate) callback).OnContainerClicked();
            return false;
        } else {
            setCurrentEditLabel(label);
            ((CXECGContainerViewDelegate) callback).OnContainerClicked();
            return true;
        }
    }

    /**
     * Finds the first text item whose hit rectangle, in this view's coordinates, contains the
     * rounded point; e.g. (10.6, 4.4) is tested as (11, 4).
     */
    private CXECGTitleLabel label(PointF point) {
        for (CXECGContainerItem item : items) {//遍历全部元素
            if (item.type == CXECGContainerItemType.Text) {//过滤文字
                if (item.view != null) {
                    Rect rt = new Rect();
                    View view = item.view;
                    view.getHitRect(rt);
                    if (rt.contains(Math.round(point.x), Math.round(point.y))) {
                        return (CXECGTitleLabel) item.view;
                    }
                }
            }
        }
        return null;
    }

    public String getText() {
        if (currentEditLabel != null) {
            return currentEditLabel.getText().toString();
        }
        return "";
    }

    // 给当前文字设置字符串
    public void setText(String text) {
        if (currentEditLabel != null) {
            currentEditLabel.setText(text);
            // Unlike the font, colour and texture setters, this does not set isTextChanged itself.
            currentEditLabel.fontSizeToFit();
        }
    }

    // 旋转当前文字
    public void setTextRoate(float angle) {
        if (currentEditLabel != null) {
            // The angle is applied unchanged, while getTextRoate returns the negated view
            // rotation.
            currentEditLabel.setRotation(angle);
        }
    }

    // 获取当前文字旋转角度（取反）
    public float getTextRoate() {
        float angle = 0.0f;
        if (currentEditLabel != null) {
            angle = currentEditLabel.getRotation();
            // Zero is left untouched, so an unrotated label reports 0.0f rather than -0.0f.
            if (angle > 0 || angle < 0) {
                angle = (-1) * angle;
            }
        }
        return angle;
    }

    // 获取当前文字字体名称
    public String getFontName() {
        if (currentEditLabel != null) {
            return currentEditLabel.getFontName();
        }
        return "";
    }

    // 设置当前文字使用字体 index
    public void setFontName(int index) {
        if (currentEditLabel != null) {
            currentEditLabel.setFont(index);
            // Marking the label changed makes isEdited return true.
            currentEditLabel.isTextChanged = true;
        }
    }

    public void setFontName(String name) {
        if (currentEditLabel != null) {
            currentEditLabel.setFont(name);
            currentEditLabel.isTextChanged = true;
        }
    }

    // 设置当前文字颜色
    public void setTextColor(int color) {
        if (currentEditLabel != null) {
            currentEditLabel.setTextColor(color);
            currentEditLabel.isTextChanged = true;
        }
    }

    // 获取当前文字颜色
    public int getTextColor() {
        if (currentEditLabel != null) {
            return currentEditLabel.getCurrentTextColor();
        }
        // With no current label this returns 0, the same int as Color.TRANSPARENT.
        return 0;
    }

    // 获取当前贴纸名称
    public String getTextureName() {
        if (currentEditLabel != null) {
            return currentEditLabel.getTextureName();
        }
        return "";
    }

    // 给当前文字设置贴纸 path
    public void setTextTexture(String texture) {
        if (currentEditLabel != null) {
            currentEditLabel.setTextureName(texture);
            currentEditLabel.isTextChanged = true;
        }
    }

    @Override
    public void calculateSizes() {
        super.calculateSizes();

        // Each child is placed inside an inner area with a 36 px inset on every side. For a
        // 1072x772 container the inner area is 1000x700, and rtItem (0.1, 0.2, 0.5, 0.6) gives a
        // 400x280 view at margins 136, 176. This needs layout params with fixed pixel sizes.
        int width = getLayoutParams().width - 72;
        int height = getLayoutParams().height - 72;
        for (CXECGContainerItem item : items) {
            // Items without a view are skipped.
            if (item.view != null) {
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(Math.round(width * item.rtItem.width()), Math.round(height * item.rtItem.height()));
                lp.leftMargin = Math.round(width * item.rtItem.left) + 36;
                lp.topMargin = Math.round(height * item.rtItem.top) + 36;
                item.view.setLayoutParams(lp);
            }
        }
    }
}
