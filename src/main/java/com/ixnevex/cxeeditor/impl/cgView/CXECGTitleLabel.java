/*
 * Text label for a CG title overlay that the user drags and styles. Dragging moves the parent
 * container by the finger's raw-coordinate delta, clamped against the grandparent's bounds, while
 * a press of 100 ms or less still reaches TextView's normal click handling. The font, texture,
 * alignment and size setters change the inherited paint, and font changes refit the text size
 * through fontSizeToFit when isFontFit is set. The selected flag lives in a field that onDraw
 * reads to outline the view with a dashed border.
 */
package com.ixnevex.cxeeditor.impl.cgView;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.support.v7.widget.AppCompatTextView;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.ixnevex.cxedata.interfaces.Timeline.CXETimelineCGAlignment;
import com.ixnevex.cxeeditor.impl.CXECommonDefine;
import com.ixnevex.cxeutility.source.CXELog;

public class CXECGTitleLabel extends AppCompatTextView {


    private Context context;

    /**
     * Index into CXEFonts; it starts at 2, the same entry CXEClipTextView checks by default.
     */
    int currentFontIndex = 2;


    /**
     * Gate for fontSizeToFit: while this is false the text size is never recomputed.
     */
    boolean isFontFit = false;

    /**
     * Both setFont overloads set this to true; only setTextChanged clears it.
     */
    boolean isTextChanged = false;

    boolean isSelected = false;

    private String texttureImageName = "";

    private long startTime = 0;
    private long endTime = 0;

    public CXECGTitleLabel(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public CXECGTitleLabel(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    public CXECGTitleLabel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init();
    }

    public String getTextureName() {
        return texttureImageName;
    }

    /**
     * Resolves the name to a CXECGTexture index and tiles that bitmap in both directions as the
     * paint's shader, so the glyphs are filled with the texture. If no bitmap comes back, the
     * previous shader stays. An empty name removes the shader, and a null name throws
     * NullPointerException.
     */
    public void setTextureName(String textureName) {
        texttureImageName = textureName;
        if (!textureName.isEmpty()) {
            int index = CXECGTexture.getInstance(context).index(texttureImageName);
            Bitmap bitmap = CXECGTexture.getInstance(context).image(index);
            if (null != bitmap) {
                BitmapShader bs = new BitmapShader(bitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
                getPaint().setShader(bs);
                invalidate();
            }
        } else {
            getPaint().setShader(null);
        }
    }

    public boolean isFontFit() {
        return isFontFit;
    }

    public void setFontFit(boolean fontFit) {
        isFontFit = fontFit;
    }

    public boolean isTextChanged() {
        return isTextChanged;
    }

    public void setTextChanged(boolean textChanged) {
        isTextChanged = textChanged;
    }

    @Override
    public boolean isSelected() {
        return this.isSelected;
    }

    /**
     * Stores the flag here rather than in View's selected state; onDraw picks the border colour
     * from it on the next draw pass.
     */
    @Override
    public void setSelected(boolean selected) {
        this.isSelected = selected;
    }

    /**
     * Clickable is needed so that the view keeps getting MOVE and UP after the touch listener
     * returns false for DOWN.
     */
    private void init() {
        setEllipsize(TextUtils.TruncateAt.END);
        setClickable((true));
        viewLisener();
    }

    /**
     * Draws the text first, then a 4 px dashed outline (10 on, 10 off) around the full bounds;
     * when the label is unselected the outline is transparent.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4);

        RectF rect = new RectF(0, 0, getWidth(), getHeight());
        if (isSelected()) {
            paint.setColor(CXECommonDefine.getInstance().getColor().ImageViewSelected);
        } else {
            paint.setColor(Color.TRANSPARENT);
        }
        Path path = new Path();
        path.addRect(rect, Path.Direction.CW);

        paint.setPathEffect(new DashPathEffect(new float[]{10, 10, 10, 10}, 1));
        canvas.drawPath(path, paint);
    }

    /**
     * Last raw touch position, rebased after each applied move so that dx and dy are per-event
     * deltas.
     */
    private int lastX, lastY;
    /**
     * Return value of the touch listener; true consumes the event, so TextView's own handling,
     * including the click, is skipped.
     */
    private boolean isclick;

    private void viewLisener() {

        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getAction()) {

                    // A move shifts the parent rather than this label, and it is always consumed,
                    // so a drag never fires a click.
                    case MotionEvent.ACTION_MOVE:
                        isclick = true;
                        int dx = (int) event.getRawX() - lastX;
                        int dy = (int) event.getRawY() - lastY;

                        // Requires a parent with layout params and a grandparent; the cast below
                        // also requires those params to be MarginLayoutParams.
                        if (getParent() != null
                                && ((View) getParent()).getLayoutParams() != null
                                && getParent().getParent() != null) {
                            Rect rcParent = new Rect();
                            ((View) getParent().getParent()).getHitRect(rcParent);
                            ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) ((View) getParent()).getLayoutParams();

                            float translationX = ((View) getParent()).getTranslationX() + dx;
                            float translationY = ((View) getParent()).getTranslationY() + dy;

                            // Keeps part of the parent inside the grandparent. Example: leftMargin
                            // 50, width 400 and grandparent width 1000 give a range from
                            // -(50+400)+300 = -150 to 1000-50-200 = 750. The vertical clamp uses
                            // 100 on both ends.
                            translationX = Math.min(Math.max(translationX, -(marginLayoutParams.leftMargin + marginLayoutParams.width) + 300), rcParent.width() - marginLayoutParams.leftMargin - 200);
                            translationY = Math.min(Math.max(translationY, -(marginLayoutParams.topMargin + marginLayoutParams.height) + 100), rcParent.height() - marginLayoutParams.topMargin - 100);

                            ((View) getParent()).setTranslationX(translationX);
                            ((View) getParent()).setTranslationY(translationY);
                            clearFocus();

                            // The anchor is updated only when a move was applied, so a move
                            // without a grandparent adds into the next delta.
                            lastX = (int) event.getRawX();
                            lastY = (int) event.getRawY();
                        }

                        break;

                    // A press longer than 100 ms counts as a drag and is consumed; a shorter one
                    // returns false, so onTouchEvent performs the click. Example: down at 1000 ms
                    // and up at 1080 ms give 80, which is a click.
                    case MotionEvent.ACTION_UP:
                        endTime = System.currentTimeMillis();
                        requestFocus();

                        if ((endTime - startTime) > 100) {
                            isclick = true;
                        } else {
                            isclick = false;
                        }
                        break;

                    // Returns false so that DOWN reaches onTouchEvent, and records the anchor
                    // point and the start time.
                    case MotionEvent.ACTION_DOWN:
                        isclick = false;
                        lastX = (int) event.getRawX();
                        lastY = (int) event.getRawY();
                        startTime = System.currentTimeMillis();
                        break;
                }
                return isclick;
            }
        });
    }


    private TextPaint mTextPaint;
    private float mTextSize;

    /**
     * When true, fontSizeToFit reserves 10 px of height and uses 35 px instead of 40 px for empty
     * text.
     */
    public boolean isWaterMark = false;

    /**
     * Steps the size down by 0.05 px from the free height until a StaticLayout at the view's width
     * fits that height. It returns early if fitting is off or the view has no height yet. Example:
     * height 100, padding 10 and 10, watermark on gives 70, and sizes 70, 69.95 and so on are
     * tried. The step is subtracted after measuring, so the size applied is 0.05 px below the last
     * one measured.
     */
    public void fontSizeToFit() {

        if (!isFontFit)
            return;

        String text = getText().toString();
        int viewHeight = getHeight();

        if (text == null || viewHeight <= 0)
            return;

        // Works on a copy of the paint, typeface and shader included, so measuring leaves the
        // view's own paint untouched.
        mTextPaint = new TextPaint();
        mTextPaint.set(getPaint());

        int realTextHeight = getHeight() -
                getPaddingTop() - getPaddingBottom() - (isWaterMark ? 10 : 0);
        int staticLayoutHeight = new StaticLayout(text, mTextPaint, this.getWidth(),
                Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, false).getHeight();

        mTextSize = realTextHeight;

        // shrink the text size until the laid-out text fits the available height
        do {
            mTextPaint.setTextSize(mTextSize);

            staticLayoutHeight = new StaticLayout(text, mTextPaint, this.getWidth(),
                    Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, false).getHeight();

            mTextSize = (float) (mTextSize - 0.05);
        } while (staticLayoutHeight > realTextHeight);

        if (text.isEmpty()) {
            mTextSize = isWaterMark ? 35 : 40;
        }

        setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);
    }

    /*
    获取字体当前样式
     */
    public String getFontName() {
        return CXEFonts.getInstance(context).getFontName(currentFontIndex);
    }

    /**
     * Applies the font at this CXEFonts index and refits, because a new typeface changes the
     * laid-out height.
     */
    public void setFont(int inx) {
        currentFontIndex = inx;
        setTypeface(CXEFonts.getInstance(context).getTypeface(currentFontIndex));
        isTextChanged = true;
        fontSizeToFit();
    }

    public void setFont(String fontName) {
        currentFontIndex = CXEFonts.getInstance(context).getTypefaceIndex(fontName);
        setTypeface(CXEFonts.getInstance(context).getTypeface(currentFontIndex));
        isTextChanged = true;
        fontSizeToFit();
    }

    /**
     * Maps a CXETimelineCGAlignment code to a View text alignment, storing Justified as
     * TEXT_ALIGNMENT_GRAVITY; any other value leaves the alignment unchanged.
     */
    public void setEditTextAligin(int alignment) {

        CXETimelineCGAlignment myalignment = CXETimelineCGAlignment.getEnum(alignment);

        if (myalignment == CXETimelineCGAlignment.Left) {
            setTextAlignment(TEXT_ALIGNMENT_TEXT_START);
        } else if (myalignment == CXETimelineCGAlignment.Center) {
            setTextAlignment(TEXT_ALIGNMENT_CENTER);
        } else if (myalignment == CXETimelineCGAlignment.Right) {
            setTextAlignment(TEXT_ALIGNMENT_TEXT_END);
        } else if (myalignment == CXETimelineCGAlignment.Justified) {
            setTextAlignment(TEXT_ALIGNMENT_GRAVITY);
        }
    }

    /**
     * Inverse of setEditTextAligin; an alignment set any other way is logged and reported as Left.
     */
    public CXETimelineCGAlignment converToAlignment() {

        CXETimelineCGAlignment alignment = CXETimelineCGAlignment.Left;
        int textAlignment = getTextAlignment();
        switch (textAlignment) {
            case View.TEXT_ALIGNMENT_TEXT_START:
                alignment = CXETimelineCGAlignment.Left;
                break;
            case View.TEXT_ALIGNMENT_CENTER:
                alignment = CXETimelineCGAlignment.Center;
                break;
            case View.TEXT_ALIGNMENT_TEXT_END:
                alignment = CXETimelineCGAlignment.Right;
                break;
            case View.TEXT_ALIGNMENT_GRAVITY:

                alignment = CXETimelineCGAlignment.Justified;
                break;
            default:
                CXELog.instance.log("textAlignment unknown");
                break;
        }
        return alignment;
    }

    /**
     * The size is in pixels, not scaled units.
     */
    public void setEditTextSize(float size) {
        setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }

}
