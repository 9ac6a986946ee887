/*
 * Builds a bar of child views that sits over the soft keyboard, in a layout chosen by the type
 * given at construction: Tool puts left, center and right alignment buttons beside a finish
 * button, and Text puts a white edit field beside it. initialization builds the children from the
 * bar's current layout width, but they get their positions only when calculateSizes runs, because
 * appendItem just records each rectangle. Children are kept in the items list and found again by
 * tag, so the alignment and text accessors work only for the matching type. A keyboard observer
 * shows, hides and moves the bar. Clicks, text edits and keyboard changes go out through the
 * delegate.
 */
package com.ixnevex.cxeeditor.impl.cgView;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.IBinder;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ixnevex.cxedata.interfaces.Timeline.CXETimelineCGAlignment;
import com.ixnevex.cxeditor.cxeditor.R;
import com.ixnevex.cxeeditor.impl.CXECommonDefine;

import java.util.ArrayList;

public class CXEKeyboardToolbar extends RelativeLayout {

    private Context                      context;
    /**
     * Children in creation order, each with its type, a rectangle in bar pixels and a tag; item()
     * returns the first tag match, so tags are expected to be distinct.
     */
    private ArrayList<CXECGContainerItem> items        = new ArrayList<>();
    /**
     * Receives clicks, text changes and keyboard show and hide; the listeners call it without a
     * null check, so it should be set before the user touches the bar.
     */
    CXEKeyboardToolBarDelegate           delegate;
    private CXEKeyboardToolbarType       keyboardType = CXEKeyboardToolbarType.Unknown;
    /**
     * Tags used to find the children again through item().
     */
    private final String LEFT    = "left";
    private final String CENTER  = "center";
    private final String RIGHT   = "right";
    private final String EDIT    = "textin";
    private final String FINISH  = "finish";
    private int originHeight     = 0;
    private int finishbuttonWidth = 0;
    /**
     * Guards keyboardNotification so repeated initialization or focus requests register only one
     * observer.
     */
    private boolean keyboardObserved = false;

    public CXEKeyboardToolbar(Context context, AttributeSet attrs, int defStyleAttr, CXEKeyboardToolbarType type) {
        super(context, attrs, defStyleAttr);

        this.context = context;
        keyboardType = type;
    }

    public CXEKeyboardToolbar(Context context, AttributeSet attrs, CXEKeyboardToolbarType type) {
        super(context, attrs);

        this.context = context;
        keyboardType = type;
    }

    public CXEKeyboardToolbar(Context context, CXEKeyboardToolbarType type) {
        super(context);

        this.context = context;
        keyboardType = type;
    }

    /**
     * Removes any previous children first, so calling it again replaces them rather than adding
     * more. It reads the bar's layout params, so those should be set first; otherwise
     * getFinishButtonRect yields an empty rectangle and every child gets zero size. The context
     * must be an Activity, since it is cast for the keyboard and content-view calls.
     */
    public void initialization() {
        removeAllItems();
        setBackgroundColor(CXECommonDefine.getInstance().getColor().CXEBottomBackground);

        // Only Tool gets the narrow 80 px button; Text and Unknown both get 160.
        finishbuttonWidth = (CXEKeyboardToolbarType.Tool == keyboardType) ? 80 : 160;

        // For a bar 1080 wide and a finish width of 80, this spans x 995 to 1075 over the full bar
        // height.
        RectF rtFinsih = getFinishButtonRect();
        ImageView finish = (ImageView) appendItem(CXECGContainerItemType.Image, rtFinsih, FINISH);
        finish.setImageResource(R.mipmap.down_no);
        finish.setScaleType(ImageView.ScaleType.CENTER_CROP);

        finish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSoftInput((Activity) context, v.getWindowToken());
            }
        });

        if (CXEKeyboardToolbarType.Tool == keyboardType) {
            // rtLeft is the same object as rtFinsih and is moved in place. This is harmless
            // because appendItem already stored its own copy of the finish rectangle. Left moves
            // to x 5 and keeps its width of 80, spanning 5 to 85.
            RectF rtLeft = rtFinsih;
            rtLeft.offsetTo(5, rtLeft.top);

            ImageView left = (ImageView) appendItem(CXECGContainerItemType.Image, rtLeft, LEFT);
            left.setBackgroundResource(R.mipmap.left_on);
            left.setSelected(true);

            // Notifies the delegate first, then updates selection and images so only the left
            // button shows as on.
            left.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    delegate.left();
                    leftClick();
                }
            });

            // Same object again, moved 10 px right of the left button to 95 to 175; the right
            // button then lands at 185 to 265.
            RectF rtCenter = rtLeft;
            rtCenter.offsetTo(rtLeft.right + 10, rtLeft.top);

            ImageView center = (ImageView) appendItem(CXECGContainerItemType.Image, rtCenter, CENTER);
            center.setBackgroundResource(R.mipmap.center_no);
            center.setSelected(false);
            center.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    delegate.center();
                    centerClick();
                }
            });

            RectF rtRight = rtCenter;
            rtRight.offsetTo(rtCenter.right + 10, rtCenter.top);

            ImageView right = (ImageView) appendItem(CXECGContainerItemType.Image, rtRight, RIGHT);
            right.setBackgroundResource(R.mipmap.right_no);
            right.setSelected(false);
            right.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    delegate.right();
                    rightClick();
                }
            });
        } else if (CXEKeyboardToolbarType.Text == keyboardType) {
            // A padding of 40 on each side shrinks the arrow image inside the 160-wide finish
            // button.
            finish.setPadding(40, 40, 40, 40);

            // The edit field fills everything left of the finish button; for a bar 1080 wide the
            // finish button starts at 915, so the field spans 0 to 915.
            RectF rtEdittext = rtFinsih;
            rtEdittext.set(0, rtFinsih.top, rtFinsih.left - 0, rtFinsih.bottom);

            EditText textin =  (EditText) appendItem(CXECGContainerItemType.Edit, rtEdittext, EDIT);
            textin.setBackgroundColor(Color.WHITE);
            textin.setText("");
            textin.setFocusable(true);
            textin.setFocusableInTouchMode(true);

            // Only onTextChanged reports, sending the whole current text each time, so
            // programmatic setText calls also reach the delegate.
            textin.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

                @Override
                public void onTextChanged(CharSequence s, int i, int i1, int i2) {
                    delegate.textChanged(textin.getText().toString());
                }

                @Override
                public void afterTextChanged(Editable editable) { }
            });
        }

        // The listener goes on the first child of the activity's content view, so taps anywhere in
        // that layout decide whether the keyboard stays; returning false leaves the touch to that
        // view's normal handling.
        ViewGroup contentView = (ViewGroup) ((Activity) context).findViewById(android.R.id.content);

        contentView.getChildAt(0).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                dispatchTouchEvent((Activity) context, motionEvent);
                return false;
            }
        });

        keyboardNotification();
    }

    public void removeAllItems() {
        for (CXECGContainerItem item : items) {
            if (item.view != null) {
                removeView(item.view);
            }
        }

        items.clear();
    }

    /**
     * Stores a copy of rt, so callers may reuse or move their rectangle afterwards. The view is
     * added without a position, which calculateSizes applies later. Only Image and Edit create and
     * add a view; other types assign none.
     */
    public View appendItem(CXECGContainerItemType type, RectF rt, String tag) {
        items.add(new CXECGContainerItem());

        int index = items.size() - 1;
        items.get(index).type = type;
        items.get(index).rtItem = new RectF(rt);
        items.get(index).tag = tag;

        switch (type) {
            case Image:
                ImageView temp = new ImageView(context);
                items.get(index).view = temp;
                addView(temp);
                break;
            case Edit:
                EditText textin = new EditText(context);
                items.get(index).view = textin;

                textin.setBackgroundColor(Color.WHITE);
                textin.setText("");

                addView(textin);
                break;
            default:
                break;
        }

        return items.get(index).view;
    }

    /**
     * Returns the first child with the given tag, or null if there is none; callers that cast its
     * view assume the tag exists in the current layout.
     */
    public CXECGContainerItem item(String tag) {
        for (CXECGContainerItem item : items) {
            if (item.tag.equals(tag)) {
                return item;
            }
        }

        return null;
    }

    /**
     * Turns each stored rectangle into a fixed size plus left and top margins, rounding to whole
     * pixels; for example, a width of 94.6 becomes 95.
     */
    public void calculateSizes() {
        for (CXECGContainerItem item : items) {
            if (item.view != null) {
                LayoutParams lp = new LayoutParams(Math.round(item.rtItem.width()), Math.round(item.rtItem.height()));
                lp.leftMargin = Math.round(item.rtItem.left);
                lp.topMargin = Math.round(item.rtItem.top);
                item.view.setLayoutParams(lp);
            }
        }
    }

    public void setDelegate(CXEKeyboardToolBarDelegate delegate) {
        this.delegate = delegate;
    }

    /**
     * Right-aligned with a 5 px gap and full bar height, based on layout params rather than
     * measured size, so it works before the first layout pass.
     */
    public RectF getFinishButtonRect() {
        if (getLayoutParams() == null) {
            return new RectF();
        }

        int height = getLayoutParams().height;

        return new RectF(getLayoutParams().width - 5 - finishbuttonWidth, 0, getLayoutParams().width - 5, height - 0);
    }

    /**
     * Only the first call registers an observer. While the keyboard is hidden the bar is GONE and the
     * reported value is kept as originHeight. When the keyboard shows, top = screen height - i +
     * originHeight - bar height; for example 1920 - 900 + 100 - 120 = 1000.
     */
    private void keyboardNotification() {
        if (keyboardObserved) {
            return;
        }
        keyboardObserved = true;
        CXEKeyBoardListener.observeSoftKeyboard((Activity) context, new CXEKeyBoardListener.OnSoftKeyboardChangeListener() {
            @Override
            public void onSoftKeyBoardChange(int i, boolean b) {
                if (!b) {
                    setVisibility(View.GONE);

                    originHeight = i;
                } else {
                    setVisibility(View.VISIBLE);
                }

                // Uses the whole display height, so the computed top margin counts from the top of
                // the screen.
                WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

                int width = wm.getDefaultDisplay().getWidth();
                int height = wm.getDefaultDisplay().getHeight();

                // Copies width, height and left margin into new params, so the bar's parent must
                // use margin layout params.
                ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) getLayoutParams();
                LayoutParams lp = new LayoutParams(mlp.width, mlp.height);

                lp.leftMargin = mlp.leftMargin;
                lp.topMargin = height - i + originHeight - mlp.height;

                setLayoutParams(lp);
            }
        });
    }

    //hidekeyboard
    private boolean dispatchTouchEvent(Activity activity, MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
// 获得当前得到焦点的View
            View v = activity.getCurrentFocus();
            if (v == null) {
                return false;
            } else {
                if (isContain(v, ev)) {
// 点击在焦点View内，显示键盘
                    showSoftInput(activity, v);
                } else {
// 隐藏输入法键盘
                    hideSoftInput(activity, v.getWindowToken());
                    return false;
                }
            }
        }
        return false;
    }

    /**
     * 判断当前点击位置是否在该View内，如果是返回true
     */
    private boolean isContain(View v, MotionEvent ev) {
        // Edges count as inside: a view at (100, 200) sized 50 by 30 contains raw points with x
        // from 100 to 150 and y from 200 to 230. Raw coordinates match getLocationOnScreen.
        int[] location = { 0, 0 };
        v.getLocationOnScreen(location);
        int x = (int) ev.getRawX(), y = (int) ev.getRawY();
        if (x < location[0] || x > location[0] + v.getWidth() || y < location[1] || y > location[1] + v.getHeight()) {
            return false;
        }
        return true;
    }

    /**
     * 显示键盘
     * @param v        要获得焦点的View
     */
    private void showSoftInput(Activity activity, View v) {
        // A focused view that is not an EditText neither shows the keyboard nor notifies the
        // delegate.
        if (v instanceof EditText) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(activity.INPUT_METHOD_SERVICE);
            imm.showSoftInput(v, 0);
            delegate.onKeyboardshow();
        }
    }

    /**
     * 隐藏键盘
     * @param token    window位置标志
     */
    private void hideSoftInput(Activity activity, IBinder token) {
        // A null token skips both the hide and the delegate call; HIDE_NOT_ALWAYS keeps a keyboard
        // that was shown with SHOW_FORCED.
        if (token != null) {
            InputMethodManager im = (InputMethodManager) activity.getSystemService(activity.INPUT_METHOD_SERVICE);
            im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
            delegate.onKeyboardHide();
        }
    }

    /**
     * Only updates the buttons' look and selection, without calling the delegate; any other value
     * falls back to left. Requires the Tool layout.
     */
    public void setAlignButton(CXETimelineCGAlignment alignValue) {
        switch (alignValue) {
            case Left:
                leftClick();
                break;
            case Center:
                centerClick();
                break;
            case Right:
                rightClick();
                break;
            default:
                leftClick();
                break;
        }
    }

    /**
     * Requires the Text layout; the observer call does nothing if initialization has already
     * registered it.
     */
    public void textInRequestFocus() {
        ((EditText) item(EDIT).view).requestFocus();

        showSoftInput((Activity)context, (EditText) item(EDIT).view);

        keyboardNotification();
    }

    public String getEditText() {
        return ((EditText) item(EDIT).view).getText().toString();
    }

    /**
     * setText fires the TextWatcher, so the delegate hears this change too. The caret then moves
     * to the end, and value must not be null because its length is read.
     */
    public void  setEditText(String value) {
        ((EditText) item(EDIT).view).setText(value);
        ((EditText) item(EDIT).view).setSelection(value.length());
    }

    /**
     * Together with centerClick and rightClick, keeps exactly one of the three buttons selected
     * with its on image and the other two with their off images.
     */
    private void leftClick() {
        ((ImageView) item(LEFT).view).setSelected(true);
        ((ImageView) item(CENTER).view).setSelected(false);
        ((ImageView) item(RIGHT).view).setSelected(false);

        ((ImageView) item(LEFT).view).setBackgroundResource(R.mipmap.left_on);
        ((ImageView) item(CENTER).view).setBackgroundResource(R.mipmap.center_no);
        ((ImageView) item(RIGHT).view).setBackgroundResource(R.mipmap.right_no);
    }

    private void centerClick() {
        ((ImageView) item(LEFT).view).setSelected(false);
        ((ImageView) item(CENTER).view).setSelected(true);
        ((ImageView) item(RIGHT).view).setSelected(false);

        ((ImageView) item(LEFT).view).setBackgroundResource(R.mipmap.left_no);
        ((ImageView) item(CENTER).view).setBackgroundResource(R.mipmap.center_on);
        ((ImageView) item(RIGHT).view).setBackgroundResource(R.mipmap.right_no);
    }

    private void rightClick() {
        ((ImageView) item(LEFT).view).setSelected(false);
        ((ImageView) item(CENTER).view).setSelected(false);
        ((ImageView) item(RIGHT).view).setSelected(true);

        ((ImageView) item(LEFT).view).setBackgroundResource(R.mipmap.left_no);
        ((ImageView) item(CENTER).view).setBackgroundResource(R.mipmap.center_no);
        ((ImageView) item(RIGHT).view).setBackgroundResource(R.mipmap.right_on);
    }
}
