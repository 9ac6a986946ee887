/*
 * Holds the editor's shared look in a lazily created singleton that in turn lazily builds one
 * color table and one spacing table, each filled with defaults by init on first access. Colors can
 * be read out or overridden by field name through reflection, which is how the public edit
 * interface exposes theming. Because init runs only when a table is first created, overrides
 * applied through mixColor stay in place for later getColor callers.
 */
package com.ixnevex.cxeeditor.impl;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class CXECommonDefine {
    private static CXECommonDefine define;

    private CXECommonDefine() {
        colors = null;
        space = null;
        context = null;
    }

    /**
     * Lazy singleton: the first call creates the instance and every later call returns it.
     */
    public static CXECommonDefine getInstance() {
        if (define == null) {
            define = new CXECommonDefine();
        }
        return define;
    }

    public CXESpace getSpace() {
        // Built and initialized on first request, so callers always get filled-in values.
        if (space == null) {
            space = new CXESpace();
            space.init();
        }
        return space;
    }

    public CXEColor getColor() {
        // Created once; later calls return the same table, keeping any values set by mixColor.
        if (colors == null) {
            colors = new CXEColor();
            colors.init();
        }

        return colors;
    }

    private CXEColor colors = null;

    /**
     * Inner class, so each table belongs to the outer singleton; its int fields are ARGB colors as
     * used by android.graphics.Color.
     */
    public class CXEColor {
        public int BeginEditButtonTextColor;//编辑按钮上的文字颜色   -1404395
        public int BeginEditButtonBackground;//编辑按钮颜色
        public int NavigationbarBackground;
        public int NavigationbarTextColor;
        public int ViewBackground;
        public int MainBackground;
        public int ImageCellOrderText;
        public int TimelineViewBackground;
        public int TimelineViewCusor;
        public int TimelineViewTrackBackground;
        public int TimelineViewClipFrame;
        public int TimelineViewClipBackground     ;
        public int TimelineCliptimeTextColor     ;
        public int TextColor ;
        public int TextColorDisable;
        public int CXEBottomBackground;
        public int CXEBottomItemBackground;
        public int DialogDividerColor;//对话框分隔线的颜色  -4868683
        public int ProjectDurationTextColor;
        public int White;
        public int Black;
        public int SwipeviewDeleteBackground;
        public int SwipeviewChangeBackground;
        public int ImageViewSelected;
        public int listview_item_back;	//菜单在media 项目界面菜单的背景色
        public int cirle_button_bg;  //播放小空间的背景色
        public int dialog_ok_textcolor;//对话框确定按钮上的文字颜色
        public int dialog_cancel_textcolor;//对话框取消按钮上的文字颜色
        public int dialog_bg;//对话框的背景颜色
        public int dialog_tiitle_bg;//对话框题头的背景颜色
        public int check_photo_start_bg;//图片开始界面的背景色
        public int check_photo_start_textcolor;//多选图片界面，按钮的背景色
        public int medio_clip_start_line_bg;//媒体库界面三种分类选项卡的背景颜色
        public int medioclip_main_bg;//媒体库界面主界面的背景色
        public int medioclip_title_color;//媒体库界面的文字标题颜色
        public int bottome_menu_text; //底部进度条中的文字颜色
        public int progress_bar_background;//自定义进度条的背景颜色，默认为白色
        public int progress_bar_progress;//自定义进度条的进度条颜色，默认为橙色
        public int progress_bar_text;//自定义进度条的文字颜色，默认为黑色

        protected CXEColor() {
        }

        /**
         * Sets the defaults; calling it again would wipe any overrides applied by mixColor.
         */
        public void init() {

            TimelineCliptimeTextColor = 0x7fc8c8c8 ;
            White = 0xffffffff;
            BeginEditButtonTextColor = -1404395;
            BeginEditButtonBackground = 0xcc000000;
            MainBackground = 0xffffffff;
            ViewBackground = 0xff343434;
            NavigationbarBackground = 0xff343434;
            NavigationbarTextColor = 0xffffffff;
            ImageCellOrderText = 0xffffffff;

            TimelineViewBackground = 0xff585858;
            TimelineViewCusor = 0xffda9215;
            TimelineViewTrackBackground = 0xff585858;
            TimelineViewClipFrame = 0xffda9215;
            TimelineViewClipBackground = 0xff808080;
            TextColor = 0xfff7f7f7;
            TextColorDisable = 0xff636363; //添加移动按钮不可编辑的时候 颜色
            CXEBottomBackground = 0xff4c4c4c;
            CXEBottomItemBackground = 0x80313131;
            DialogDividerColor=0xffb5b5b5;; //分隔线的颜色
            ProjectDurationTextColor = 0xff5e5e5e;
            Black = 0xff000000;
            SwipeviewChangeBackground = 0xffa9a9a9;
            SwipeviewDeleteBackground = 0xffd41d1f;
            ImageViewSelected = 0xffeeac5c; //imageview 内框颜色
            listview_item_back = 0xffe4e4e4;
            cirle_button_bg = 0xffea9216;
            dialog_ok_textcolor = 0xffd65150;
            dialog_cancel_textcolor = 0xff8b8b8b;
            dialog_bg = 0xffe1e1e1;
            dialog_tiitle_bg = 0xff7b7b7b;
            check_photo_start_bg = 0xa02c2c2e;
            check_photo_start_textcolor = 0xffd58717;
            medio_clip_start_line_bg = 0xff2deada;
            medioclip_main_bg = 0xff575757;
            medioclip_title_color = 0xffc1c1c1;
            bottome_menu_text = 0xff007aff;

            progress_bar_background = 0xffffffff;
            // Color.rgb builds a fully opaque color from the three channel values.
            progress_bar_progress = Color.rgb(252, 126, 0);
            progress_bar_text = 0xff000000;
        }

        /**
         * 获取所有CXECXEEdit的颜色
         *
         * @return CXECXEEdit所有颜色值
         */
        public Map<String, Integer> colors() {
            // Builds a new map on each call, so changing the map does not touch the table.
            Map<String, Integer> _colors = new HashMap<>();

            // Every declared field becomes an entry keyed by its exact name, e.g. White maps to
            // its current int; a field that is not an int makes getInt throw, and that entry is
            // skipped after logging.
            Field[] declaredFields = getClass().getDeclaredFields();
            for (Field field : declaredFields) {
                try {
                    _colors.put(field.getName(), field.getInt(this));
                } catch (Exception e) {
                    Log.i("Colors Exception:", e.getLocalizedMessage());
                }
            }

            return _colors;
        }

        /**
         * 混编所有颜色
         *
         * @param _colors 外部需要自动配置的颜色
         */
        public void mixColor(Map<String, Integer> _colors) {
            // Keys must match field names exactly, case included; an unknown name or a null value
            // throws inside the loop and is logged, and the remaining entries are still applied.
            Set<Map.Entry<String, Integer>> entrySet = _colors.entrySet();
            for (Map.Entry<String, Integer> entry : entrySet) {
                try {
                    // Looks up the field on this class only, so names returned by colors() map
                    // straight back here.
                    Field declaredField = getClass().getDeclaredField(entry.getKey());
                    declaredField.setAccessible(true);
                    declaredField.setInt(this, entry.getValue());
                } catch (Exception e) {
                    Log.i("SyncColor Exception:", e.getLocalizedMessage());
                }
            }
        }

        /**
         * Reads the stream one byte at a time until end of stream (-1) and returns all bytes read;
         * the stream itself is left open for the caller.
         */
        private byte[] inputStreamToByte(InputStream is) throws IOException {
            ByteArrayOutputStream bytestream = new ByteArrayOutputStream();
            int ch;
            while ((ch = is.read()) != -1) {
                bytestream.write(ch);
            }
            byte imgdata[] = bytestream.toByteArray();
            bytestream.close();
            return imgdata;
        }
    }


    /**
     * Spacing table of plain ints filled by init, without the reflection helpers that CXEColor
     * has.
     */
    public class CXESpace {
        public int common_margin_right ;//右边的边距
        public int common_margin_left ; //左边的边距
        public int common_margin_top ;
        public int common_margin_bottom; // 底部的边距
        public int titile_textsize ;  //标题字体的大小
        public int titlewordWidth;//字输入框的高，
        public int tittlewordHeight;
        public int keyboardToolbarHeight;
        public int keyboardTextinHeight;

        protected CXESpace() {
        }

        /**
         * Default margins of 10, a title text size of 18 and fixed sizes for the title input and
         * the keyboard bars.
         */
        public void init() {
            titile_textsize = 18;
            common_margin_right = 10;
            common_margin_left = 10;
            common_margin_top = 10;
            common_margin_bottom = 10;
            titlewordWidth =  800;
            tittlewordHeight = 300;
            keyboardToolbarHeight = 100;
            keyboardTextinHeight = 200;
        }
    }


    private CXESpace space = null;

    private Context context = null;
}
