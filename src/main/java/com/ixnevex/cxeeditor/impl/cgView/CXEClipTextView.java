/*
 * Bottom editing panel for title text, with a horizontal font list, a colour bar and a texture
 * list. The font and colour icons switch between the font list and the colour bar. Taps from the
 * two adapters come back through check and choseTexture, which keep exactly one font checked and
 * at most one texture checked and report each change to CXEClipTextViewListener, along with colour
 * changes and the ok button. A colour change or resetState clears the texture selection.
 */
package com.ixnevex.cxeeditor.impl.cgView;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ixnevex.cxeditor.cxeditor.R;
import com.ixnevex.cxeeditor.impl.CXECommonDefine;
import com.ixnevex.cxeeditor.impl.bottomView.CXEClipTextViewListener;

import java.util.ArrayList;
import java.util.List;

public class CXEClipTextView extends LinearLayout implements CXEClipFontListener,CXETextureListener{

    private List<CXEFontModel> list;
    /**
     * Index of the single checked font model; it starts at 2 to match setView.
     */
    private int fontPosition=0;
    private List<CXETextureModel> listTexture;
    /**
     * Index of the checked texture, or -1 when no texture is chosen.
     */
    private int texturePosition=-1;
    private View viewDivide;
    private RecyclerView rcvFontType;
    private CXEClipFontAdapter adapter;
    private CXEClipTexturedapter adapterTexture;
    private RecyclerView rcvTexture;
    private LinearLayout lin;
    private LinearLayout linTextColor;
    private CXEColorBar colorBar;
    private ImageView ivFont;
    private ImageView ivColor;
    private ImageView ivOk;
    private CXEClipTextViewListener clipTextViewListener;

    /**
     * Inflates into this layout, then finds views, fills the lists and wires listeners; each step
     * uses views that the step before it located, so the order matters.
     */
    public CXEClipTextView(Context context){
        super(context);
        View view = View.inflate(context, R.layout.view_clip_text,this);
        findView(view);
        setView(context);
        setListener();
    }

    public CXEClipTextView(Context context, AttributeSet attrs ){
        super(context, attrs);
        View view = View.inflate(context, R.layout.view_clip_text,this);
        findView(view);
        setView(context);
        setListener();
    }

    public void setColor(int color){
        colorBar.setColor(color);
    }

    /**
     * Returns to font 2, which reports fontChange(2) only if another font was checked, and
     * unchecks any texture without reporting it.
     */
    public void resetState(){
        check(2);
        if(-1!=texturePosition){
            listTexture.get(texturePosition).setChecked(false);
            adapterTexture.notifyItemChanged(texturePosition);
            texturePosition=-1;
        }
    }

    /**
     * Without a listener the lists still update, but nothing is reported and colour changes are
     * ignored.
     */
    public void setOnClipTextViewListener(CXEClipTextViewListener listener) {
        clipTextViewListener = listener;
    }

    /**
     * View.inflate with this as root returns this, so both kinds of lookup search the same tree.
     */
    private void findView(View view){
        viewDivide=findViewById(R.id.view_divide);
        lin= (LinearLayout) view.findViewById(R.id.lin);
        rcvFontType= (RecyclerView) view.findViewById(R.id.view_clip_text_rcv_font);
        linTextColor=(LinearLayout) view.findViewById(R.id.act_medio_clip_lin_text_color);
        colorBar=(CXEColorBar) view.findViewById(R.id.act_medio_clip_colorbar);
        ivFont= (ImageView) view.findViewById(R.id.view_clip_text_tv_font);
        ivColor= (ImageView) view.findViewById(R.id.view_clip_text_tv_color);
        ivOk= (ImageView) view.findViewById(R.id.view_clip_text_iv_ok);
        rcvTexture= (RecyclerView) view.findViewById(R.id.view_clip_text_rcv_texture);

    }
    /**
     * Builds one model per CXEFonts entry and one per CXECGTexture entry in index order, so a list
     * position equals the library index handed to listeners. Fonts flagged as Chinese show a fixed
     * sample string, and the others show a Latin one.
     */
    private void setView(Context context){
        lin.setBackgroundColor(CXECommonDefine.getInstance().getColor().CXEBottomBackground);
        LinearLayoutManager manager=new LinearLayoutManager(context);
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        rcvFontType.setLayoutManager(manager);

        LinearLayoutManager managerTexture=new LinearLayoutManager(context);
        managerTexture.setOrientation(LinearLayoutManager.HORIZONTAL);
        rcvTexture.setLayoutManager(managerTexture);

        list=new ArrayList<>();
        for (int i = 0; i < CXEFonts.getInstance(context).fontsCount(); i++) {
            CXEFontModel model=new CXEFontModel();
            if(CXEFonts.getInstance(context).getTypefaceIsChinese(i)){
                model.setName("\u5494\u5494");
            }else {
                model.setName("ixnevex");
            }
            model.setChecked(false);
            model.setTypeface(CXEFonts.getInstance(context).getTypeface(i));
            list.add(model);
        }
        // Needs at least three fonts. The checked flag and fontPosition must agree, because check
        // uses fontPosition to find the row to clear.
        list.get(2).setChecked(true);
        fontPosition=2;
        adapter=new CXEClipFontAdapter(context,list,this);
        rcvFontType.setAdapter(adapter);

        listTexture=new ArrayList<>();
        for (int i = 0; i < CXECGTexture.getInstance(context).count(); i++) {
            CXETextureModel model=new CXETextureModel();
            model.setBmName(CXECGTexture.getInstance(context).name(i));
            // Known texture keys get a localized label; any other key leaves the text name unset.
            if (CXECGTexture.getInstance(context).name(i).equals("retro")){
                model.setTextName(context.getString(R.string.retro));
            }else if (CXECGTexture.getInstance(context).name(i).equals("nostalgic")){
                model.setTextName(context.getString(R.string.nostalgic));
            }else if (CXECGTexture.getInstance(context).name(i).equals("metal")){
                model.setTextName(context.getString(R.string.metal));
            }else if (CXECGTexture.getInstance(context).name(i).equals("strawberry")){
                model.setTextName(context.getString(R.string.strawberry));
            }else if (CXECGTexture.getInstance(context).name(i).equals("lemon1")){
                model.setTextName(context.getString(R.string.lemon1));
            }else if (CXECGTexture.getInstance(context).name(i).equals("lemon2")){
                model.setTextName(context.getString(R.string.lemon2));
            }else if (CXECGTexture.getInstance(context).name(i).equals("watermelon")){
                model.setTextName(context.getString(R.string.watermelon));
            }else if (CXECGTexture.getInstance(context).name(i).equals("banana")){
                model.setTextName(context.getString(R.string.banana));
            }else if (CXECGTexture.getInstance(context).name(i).equals("love")){
                model.setTextName(context.getString(R.string.love));
            }else if (CXECGTexture.getInstance(context).name(i).equals("dream")){
                model.setTextName(context.getString(R.string.dream));
            }else if (CXECGTexture.getInstance(context).name(i).equals("energy")){
                model.setTextName(context.getString(R.string.energy));
            }else if (CXECGTexture.getInstance(context).name(i).equals("lava")){
                model.setTextName(context.getString(R.string.lava));
            }else if (CXECGTexture.getInstance(context).name(i).equals("abstracts")){
                model.setTextName(context.getString(R.string.abstracts));
            }else if (CXECGTexture.getInstance(context).name(i).equals("watercolour")){
                model.setTextName(context.getString(R.string.watercolour));
            }
            model.setChecked(false);
            listTexture.add(model);
        }
        adapterTexture=new CXEClipTexturedapter(context,listTexture,this);
        rcvTexture.setAdapter(adapterTexture);
    }
    private void setListener() {
        // All three icons share one click handler, which branches on the view id.
        ivColor.setOnClickListener(click);
        ivFont.setOnClickListener(click);
        ivOk.setOnClickListener(click);
        colorBar.setOnColorChangerListener(colorChangeListener);
    }

    /**
     * Colour and texture exclude each other, so forwarding a colour unchecks the texture; with no
     * listener set, even the uncheck is skipped.
     */
    CXEColorBar.ColorChangeListener colorChangeListener = new CXEColorBar.ColorChangeListener() {
        @Override
        public void colorChange(int color) {
            if (clipTextViewListener != null) {
                clipTextViewListener.colorChange(color);
                if (-1 != texturePosition) {
                    listTexture.get(texturePosition).setChecked(false);
                    adapterTexture.notifyItemChanged(texturePosition);
                    texturePosition=-1;
                }
            }
        }
    };

    /**
     * The font and colour icons each show their own panel, hide the other panel and swap both
     * icons; tapping the icon of the panel already visible does nothing.
     */
    OnClickListener click=new OnClickListener() {
        @Override
        public void onClick(View v) {
            if(v.getId()==R.id.view_clip_text_tv_font){
                if (rcvFontType.getVisibility() != View.VISIBLE) {
                    rcvFontType.setVisibility(View.VISIBLE);
                    linTextColor.setVisibility(View.GONE);
                    ivColor.setImageResource(R.mipmap.icon_color_no);
                    ivFont.setImageResource(R.mipmap.icon_t_on);
                }
            }else if(v.getId()==R.id.view_clip_text_tv_color){
                if (linTextColor.getVisibility() != View.VISIBLE) {
                    rcvFontType.setVisibility(View.GONE);
                    linTextColor.setVisibility(View.VISIBLE);
                    ivColor.setImageResource(R.mipmap.icon_color_on);
                    ivFont.setImageResource(R.mipmap.icon_t_no);
                }
            }else if (v.getId() == R.id.view_clip_text_iv_ok) {
                if (clipTextViewListener != null) {
                    clipTextViewListener.okClick();
                }
            }
        }
    };

    /**
     * Checks the tapped font before unchecking the old one, then refreshes both rows. Tapping the
     * checked font, or passing -1, sends no callback. Example: with fontPosition 2, a tap on 5
     * checks 5, unchecks 2, stores 5 and reports fontChange(5).
     */
    @Override
    public void check(int fontPosition) {
        if(-1==fontPosition){
            return;
        }
        if(!list.get(fontPosition).isChecked()){
            list.get(fontPosition).setChecked(true);
            adapter.notifyItemChanged(fontPosition);

            list.get(this.fontPosition).setChecked(false);
            adapter.notifyItemChanged(this.fontPosition);

            this.fontPosition = fontPosition;

            if (null != clipTextViewListener) {
                clipTextViewListener.fontChange(fontPosition);
            }
        }
    }

    /**
     * Like check, but unchecking is skipped while the previous index is -1, and the listener gets
     * the texture's bitmap name rather than its position. Tapping the checked texture does not
     * uncheck it.
     */
    @Override
    public void choseTexture(int texturePosition) {
        if(-1==texturePosition){
            return;
        }
        if(!listTexture.get(texturePosition).isChecked()){
            listTexture.get(texturePosition).setChecked(true);
            adapterTexture.notifyItemChanged(texturePosition);

            if (-1 != this.texturePosition) {
                listTexture.get(this.texturePosition).setChecked(false);
                adapterTexture.notifyItemChanged(this.texturePosition);
            }
            this.texturePosition = texturePosition;
            if (null != clipTextViewListener) {
                clipTextViewListener.textureChange(listTexture.get(texturePosition).getBmName());
            }
        }
    }

}
