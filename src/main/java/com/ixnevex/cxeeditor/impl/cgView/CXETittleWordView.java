/*
 * Provides an editable title-text overlay: a scalable layout that wraps an EditText child, which
 * init creates and which must exist before any text, style or size method runs. The styling
 * setters (color, background, font, size, alignment, texture shader) apply to that child and set
 * bEdit, as do the overridden scale, translation and layout-param setters. Whenever the text, font
 * or size changes, the box is regrown to fit the widest line and the line count, keeping the
 * margins and pivot captured just before the edit. A touch listener on the child drags the whole
 * view within clamped bounds, while short taps still reach the editor.
 */
package com.ixnevex.cxeeditor.impl.cgView;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.SizeF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.ixnevex.cxedata.interfaces.Timeline.CXETimelineCGAlignment;
import com.ixnevex.cxeditor.cxeditor.R;
import com.ixnevex.cxeeditor.impl.CXECommonDefine;
import com.ixnevex.cxeeditor.impl.utils.CXEDisplayUtil;

public class CXETittleWordView extends CXEScaleLayout{
    private Context context;

    private boolean isclick;
    /**
     * Raw screen coordinates of the last pointer event, updated on every move so each drag step
     * only applies the delta since the previous event.
     */
    private int lastX;
    private int lastY;
    private float textRoate = 0;
    /**
     * Pivot and top-left margins saved in beforeTextChanged, so resizeView can keep the box
     * anchored at its pre-edit position after the text changes.
     */
    private float lastCenterX = 0;
    private float lastCenterY = 0;
    private int lastMarginLeft = 0;
    private int lastMarginTop = 0;
    private String texttureImageName = "";
    private int currentFontIndex = 2; // 默认字体

    /**
     * Press start and end times, used on ACTION_UP to tell a short tap from a long press.
     */
    private long startTime = 0;
    private long endTime = 0;

    public CXETittleWordView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context,attrs,defStyleAttr);
        this.context = context;
    }
    public CXETittleWordView(Context context, AttributeSet attrs)
    {
        super(context, attrs, 0);
        this.context = context;
    }

    public CXETittleWordView(Context context) {
        super(context);
        this.context = context;
    }

    public float getTextRoate() {
        return textRoate;
    }

    public void setTextRoate(float textRoate) {
        this.textRoate = textRoate;
    }

    public String getTextureName() {
        return texttureImageName;
    }

    public void setTextureName(String textureName) {
        this.texttureImageName = textureName;

        // An empty name clears the shader. A non-empty name whose bitmap lookup returns null
        // leaves whatever shader the paint already had.
        if(!texttureImageName.isEmpty()){
            int index = CXECGTexture.getInstance(context).index(texttureImageName);
            Bitmap bitmap = CXECGTexture.getInstance(context).image(index);

            if(bitmap != null){
                // REPEAT tiling on both axes fills the glyphs with the texture however large the
                // text is.
                BitmapShader bitmapShader = new BitmapShader(bitmap, Shader.TileMode.REPEAT,
                        Shader.TileMode.REPEAT);
                textIn.getPaint().setShader(bitmapShader);
                textIn.invalidate();
            }
        }else {
            textIn.getPaint().setShader(null);
        }

        bEdit = true;
    }

    public void setScaleX(float scaleX)
    {
        bEdit = true;
        super.setScaleX(scaleX);
    }

    public void setTranslationX(float translationX)
    {
        bEdit = true;
        super.setTranslationX(translationX);
    }

    public void setLayoutParams(ViewGroup.LayoutParams layoutParams)
    {
        bEdit = true;
        super.setLayoutParams(layoutParams);
    }

    public void init()
    {
        super.init();
        // The child editor is added before the listeners are attached, and every later call that
        // touches textIn depends on this having run.
        textIn = new EditText(this.context);
        addView(textIn);
        textInEventHandle(this.context);
    }

    public void calculateSizes()
    {
        super.calculateSizes();

        if(getLayoutParams() == null){
            return;
        }

        // Insets the editor by 72 px in each dimension, e.g. a 400×200 box gives a 328×128 editor
        // whose top-left sits at 37,37. The 72 matches the slack that changeTextView adds to the
        // measured text width.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(getLayoutParams().width - 72, getLayoutParams().height - 72);
        params.setMargins(37, 37, getLayoutParams().width - 36, getLayoutParams().height - 36);

        textIn.setLayoutParams(params);
    }

    @Override
    public void resetView() {
        super.resetView();

        textIn.setBackgroundColor(Color.TRANSPARENT);

        textIn.setHint(context.getString(R.string.tap_to_edit));
        textIn.setHintTextColor(Color.LTGRAY);
        textIn.setTextColor(Color.WHITE);

        textIn.setText("");
        textIn.setTextSize(20.0f);
        textIn.setTypeface(CXEFonts.getInstance(context).getTypeface(currentFontIndex));
        textIn.setTextAlignment(TEXT_ALIGNMENT_TEXT_START);

        bEdit = true;

        textIn.setHorizontalScrollBarEnabled(false);
        textIn.setVerticalScrollBarEnabled(false);
        // Horizontal scrolling keeps each line unwrapped, so only hard newlines start new lines,
        // which is what changeTextView measures.
        if (!isReadonly) {
            textIn.setHorizontallyScrolling(true);
        }

        textIn.setFocusable(true);
        textIn.setFocusableInTouchMode(true);

        // Clears any texture shader and also sets bEdit.
        setTextureName("");
    }

    @SuppressLint("ResourceAsColor")
    public int getTextColor()
    {
        return textIn.getCurrentTextColor();
    }
    public void setTextColor(int color)
    {
        textIn.setTextColor(color);
        bEdit = true;
    }

    @SuppressLint("ResourceAsColor")
    public int getTextBackColor()
    {
        Drawable background = textIn.getBackground();
        if (background instanceof ColorDrawable) {
            return ((ColorDrawable) background).getColor();
        }
        // Non-color backgrounds, such as the default editor drawable, have no single color, so the
        // drawing-cache background color is returned instead.
        return textIn.getDrawingCacheBackgroundColor();
    }
    public void setTextBackColor(int color)
    {
        textIn.setBackgroundColor(color);
        bEdit = true;
    }

    public void setText(String text)
    {
        textIn.setText(text);
        bEdit = true;
    }
    public String getText()
    {
        return textIn.getText().toString();
    }

    public Typeface getFont()
    {
        return textIn.getTypeface();
    }
    public String getFontName()
    {
        return CXEFonts.getInstance(context).getFontName(currentFontIndex);
    }
    public void setFont(String fontName)
    {
        currentFontIndex = CXEFonts.getInstance(context).getTypefaceIndex(fontName);
        textIn.setTypeface(CXEFonts.getInstance(context).getTypeface(currentFontIndex));
        // Only non-empty text triggers a relayout; an empty editor keeps its current size.
        if(!textIn.getText().toString().isEmpty()) {
            changeTextView();
        }
        bEdit = true;
    }

    public void setFont(int index){
        currentFontIndex = index;
        textIn.setTypeface(CXEFonts.getInstance(context).getTypeface(currentFontIndex));
        if(!textIn.getText().toString().isEmpty()) {
            changeTextView();
        }
        bEdit = true;
    }

    public void setTextSize(float sizePx)
    {
        // EditText.setTextSize takes scaled pixels, while getTextSize returns pixels, so the pixel
        // input is converted to sp to keep both methods in the same unit.
        textIn.setTextSize(CXEDisplayUtil.px2sp(context, sizePx));
        if(!textIn.getText().toString().isEmpty()) {
            changeTextView();
        }
        
        bEdit = true;
    }
    public float getTextSize()
    {
        return textIn.getTextSize();
    }

    public void setEditTextAligin(int index) {
        CXETimelineCGAlignment alignment = CXETimelineCGAlignment.getEnum(index);
        // An index that matches none of these four values leaves the alignment unchanged but still
        // marks the view edited.
        if (alignment == CXETimelineCGAlignment.Left) {
            textIn.setTextAlignment(TEXT_ALIGNMENT_TEXT_START);
        } else if (alignment == CXETimelineCGAlignment.Center) {
            textIn.setTextAlignment(TEXT_ALIGNMENT_CENTER);
        } else if (alignment == CXETimelineCGAlignment.Right) {
            textIn.setTextAlignment(TEXT_ALIGNMENT_TEXT_END);
        } else if (alignment == CXETimelineCGAlignment.Justified) {
            textIn.setTextAlignment(TEXT_ALIGNMENT_GRAVITY);
        }
        bEdit = true;
    }

    /**
     * Returns the View TEXT_ALIGNMENT_* constant that was set, not the index passed to
     * setEditTextAligin.
     */
    public int getEditTextAligin() {
        return textIn.getTextAlignment();
    }

    /**
     * Counts case-insensitive matches by sliding one character at a time, so matches may overlap;
     * e.g. "a\n\nb" with "\n" gives 2. A string shorter than substr gives 0.
     */
    int subCounter(String str, String substr) {
        int count = 0;
        int idx = 0;
        while (idx <= str.length() - substr.length()) {
            if (str.substring(idx, idx + substr.length()).equalsIgnoreCase(substr)) {
                count++;
            }
            idx++;
        }
        return count;
    }

    @SuppressLint("WrongConstant")
    private void resizeView(int width, int height) {
        if(getLayoutParams() == null){
            return;
        }

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) getLayoutParams();
        layoutParams.width = width;
        layoutParams.height = height;

        // Uses the margins captured before the text edit, so growing the text keeps the box's
        // top-left corner fixed.
        layoutParams.leftMargin = lastMarginLeft;
        layoutParams.topMargin = lastMarginTop;

        // The right and bottom margins are set to the far edge plus 50 px, e.g. left 100 and width
        // 300 give a right margin of 450.
        layoutParams.rightMargin = layoutParams.leftMargin + width + 50;
        layoutParams.bottomMargin = layoutParams.topMargin + height + 50;
        setLayoutParams(layoutParams);
        // Runs after setLayoutParams so that the inner editor is re-inset from the new width and
        // height.
        calculateSizes();

        // Restores the pivot saved before the edit, so scaling and rotation stay centered on the
        // same point.
        setPivotX(lastCenterX);
        setPivotY(lastCenterY);

        invalidate();
    }

    public void resetViewSize(SizeF sizeF ,PointF point){
        int left = Math.round(point.x);
        int top = Math.round(point.y);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(Math.round(sizeF.getWidth()), Math.round(sizeF.getHeight()));
        // The right and bottom margins are the far edges of the requested rectangle, rounded from
        // the float size and point.
        params.setMargins(left, top, Math.round(left+sizeF.getWidth()), Math.round(top+sizeF.getHeight()));
        setLayoutParams(params);
        setPivotX(lastCenterX);
        setPivotY(lastCenterY);
    }

    private void changeTextView(){
        // Reapplying the current typeface and size refreshes the paint before it is used for
        // measuring.
        textIn.setTypeface(textIn.getTypeface());

        textIn.setTextSize(CXEDisplayUtil.px2sp(context, textIn.getTextSize()));
        Paint textPaint = textIn.getPaint();
        String text = textIn.getText().toString();

        // Each hard line is measured separately, and the widest line plus 1 px sets the width.
        // split drops trailing empty lines, which have no width to measure anyway.
        String[] lines = text.split("\n");   //数组存储回车符分割后的每行字符串
        int textMaxWidth = 0;
        for (int index = 0; index < lines.length; index++)
        {
            textMaxWidth = Math.max((int)textPaint.measureText(lines[index]) +1 , textMaxWidth);
        }

        // 加上内边距和边框留白
        textMaxWidth = textMaxWidth + (textIn.getCompoundPaddingLeft() + textIn.getCompoundPaddingRight() + 72);


        Paint.FontMetrics fm = textPaint.getFontMetrics();
        // Height is one line height per newline plus the base title height, e.g. ascent -30 and
        // descent 8 give 38 px, so "ab\ncd" needs 38 + base. The count includes a trailing
        // newline, so pressing Enter grows the box before anything is typed.
        int textMaxHeight = Math.round((Math.abs(fm.ascent)+Math.abs(fm.descent))* subCounter(text,"\n") +CXECommonDefine.getInstance().getSpace().tittlewordHeight);

        // Neither dimension shrinks below the configured minimum title size.
        int newWidth = Math.max(CXECommonDefine.getInstance().getSpace().titlewordWidth , textMaxWidth);
        int newHeigth = Math.max(CXECommonDefine.getInstance().getSpace().tittlewordHeight , textMaxHeight);
        resizeView(newWidth ,newHeigth);
        bEdit = true;
    }

    private void textInEventHandle(Context context){

        textIn.setOnTouchListener(new OnTouchListener(){

            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        lastX = (int) event.getRawX();
                        lastY = (int) event.getRawY();
                        // Returning false on down lets the editor receive the press for cursor
                        // placement and focus.
                        isclick = false;
                        startTime = System.currentTimeMillis();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        isclick = true;

                        int dx =(int) event.getRawX() - lastX;
                        int dy =(int) event.getRawY() - lastY;

                        // A view that is detached or not yet laid out cannot be moved, so the move
                        // is ignored.
                        if(getLayoutParams() == null || getParent() == null){
                            break;
                        }

                        Rect r = new Rect();
                        ((View)getParent()).getHitRect(r);

                        // Clamps the translation so the box never leaves the parent entirely. With
                        // leftMargin 50 and width 400, the translation is at least -150, so the
                        // right edge stays at or beyond 300 px, and on the right the left edge
                        // stays at least 200 px inside the parent's width. The top and bottom
                        // limits keep 100 px visible.
                        ViewGroup.MarginLayoutParams layoutParams = (MarginLayoutParams) getLayoutParams();
                        float left = getTranslationX() + dx;
                        float top = getTranslationY() + dy;

                        //最多只能出去一个角
                        left = Math.max(left, -layoutParams.leftMargin - layoutParams.width + 300);
                        top = Math.max(top, -layoutParams.topMargin - layoutParams.height + 100);

                        left = Math.min(left, r.width() - layoutParams.leftMargin - 200);
                        top = Math.min(top, r.height() - layoutParams.topMargin - 100);

                        setTranslationX(left);
                        setTranslationY(top);

                        // Dropping focus while dragging stops the editor from showing a cursor or
                        // keyboard during the move.
                        textIn.clearFocus();

                        lastX = (int) event.getRawX();
                        lastY = (int) event.getRawY();
                        break;
                    case MotionEvent.ACTION_UP:
                        endTime = System.currentTimeMillis();

                        textIn.requestFocus();

                        // The press duration decides the result: presses longer than 100 ms are
                        // consumed, and shorter ones fall through to the editor as taps. This
                        // overrides the flag set during a move, so a drag finished within 100 ms
                        // is not consumed on release.
                        if((endTime - startTime) > 100.0) {
                            isclick = true;
                        }else{
                            isclick = false;
                        }
                        break;
                }
                return isclick;
            }
        });

        textIn.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Runs after beforeTextChanged has captured the pivot and margins, so the resize
                // keeps the pre-edit anchor. setText triggers it too.
                changeTextView();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                lastCenterX = getPivotX();
                lastCenterY = getPivotY();

                if(getLayoutParams() == null){
                    return;
                }

                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) getLayoutParams();

                lastMarginLeft = layoutParams.leftMargin;
                lastMarginTop = layoutParams.topMargin;
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }

    /**
     * Gives the inner editor's size and position relative to this view in pixels. Both read as
     * zero until the editor has been laid out.
     */
    public SizeF getEditSize(){
        return new SizeF(textIn.getWidth(),textIn.getHeight());
    }

    public PointF getEditPoint(){
        return new PointF(textIn.getLeft(),textIn.getTop());
    }
}
