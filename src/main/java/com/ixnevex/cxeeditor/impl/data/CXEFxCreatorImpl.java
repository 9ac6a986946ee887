/*
 * Builds three indexed catalogues of effects (filters, masks and transitions) from a
 * CXEFxManageInterface plus string and image resources, then answers index-based queries for keys,
 * names, thumbnails, durations and types. initialization must run first: it stores the manager,
 * fills each list with a none entry at index 0 followed by fixed or manager-supplied entries, and
 * decodes the shared sample bitmap. Effect objects are created through the manager by key.
 * createTransition and the mask setters then configure wipe direction or mask shape, and
 * transitionIndex reads the direction back to find the entry. Previews render an effect over the
 * shared sample bitmap.
 */
package com.ixnevex.cxeeditor.impl.data;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.util.SizeF;

import com.ixnevex.cxedata.interfaces.Fx.CXEFxCircleMask;
import com.ixnevex.cxedata.interfaces.Fx.CXEFxCreator;
import com.ixnevex.cxedata.interfaces.Fx.CXEFxFilterDescription;
import com.ixnevex.cxedata.interfaces.Fx.CXEFxGaussianBlurDataInterface;
import com.ixnevex.cxedata.interfaces.Fx.CXEFxManageInterface;
import com.ixnevex.cxedata.interfaces.Fx.CXEFxMosaicDataInterface;
import com.ixnevex.cxedata.interfaces.Fx.CXEFxObject;
import com.ixnevex.cxedata.interfaces.Fx.CXEFxRectangleMask;
import com.ixnevex.cxedata.interfaces.Fx.CXEFxType;
import com.ixnevex.cxedata.interfaces.Fx.CXEFxWipeDataInterface;
import com.ixnevex.cxeditor.cxeditor.R;
import com.ixnevex.cxeeditor.impl.CXEAppConstants;
import com.ixnevex.cxengine.implement.render.CXRenderContext;

import java.util.ArrayList;

/**
 * Fx信息、创建、要素
 *
 */

public class CXEFxCreatorImpl implements CXEFxCreator {
    /**
     * Used as the key of the entry at index 0 in all three lists and returned by filterKey,
     * maskKey and transitionKey for an out-of-range index, so a bad index resolves to the same key
     * as the none entry.
     */
    public static final String noneFxKey = "NullFx";
    /**
     * Shared by two mask entries, circle and square; maskIndex tells them apart by the isMosaic
     * and isCircle flags as well as the key.
     */
    public static final String maskMosaic = "Inner.mask.Mosaic";
    /**
     * Likewise shared by the circle and square blur entries.
     */
    public static final String maskGaussianBlur = "Inner.mask.GaussianBlur";
    public static final String transitionBlendKey = "Transition.Blend";
    public static final String transitionBlurBlendKey = "Transition.BlurBlend";
    public static final String transitionRotationScaleKey = "Transition.RotationScale";
    /**
     * Shared by four transition entries, one per direction; the entry's type flag, not the key,
     * picks the direction in createTransition and transitionIndex.
     */
    public static final String transitionWipeKey = "Transition.Wipe";
    public static final String transitionWipeStencilTriangleKey = "Transition.WipeStencilTriangle";
    public static final String transitionWipeStencilMiddleOuteKey = "Transition.WipeStencilMiddleOut";
    /**
     * Also shared by four directional entries, mapped to directions the same way as
     * transitionWipeKey.
     */
    public static final String FX_ID_Transition_WipeB = "Transition.WipeB"; //二次复用擦除
    /**
     * Two entries, horizontal and vertical, share this key.
     */
    public static final String FX_ID_Transition_WipeMO = "Transition.WipeMO"; //多边形插值擦除
    public static final String FX_ID_Transition_SlashL = "Transition.SlashL"; //反向条纹扩展
    public static final String FX_ID_Transition_WipeStencil = "Transition.WipeStencil"; //模板擦除
    public static final String FX_ID_Transition_WipeTriangleB = "Transition.WipeTriangleB"; //B条纹三角形扩展
    public static final String FX_ID_Transition_SlashLB = "Transition.SlashLB"; //反向跑道多边形扩展
    public static final int transitionTypeNull = -1; //空
    public static final int transitionTypeDefault = 0; //默认类型

    /**
     * Returned by filterIndex, maskIndex and transitionIndex when no entry matches.
     */
    public static final int indexError = -1; //错误序号

    /**
     * Index 0 is the none entry; each index i after it holds the description at position i - 1 of
     * fxManage.fxInnerArray() as read in initialization.
     */
    private ArrayList<CXEFilterFxItem> filterFxs;  //内置滤镜
    /**
     * Five fixed entries in this order: none, mosaic circle, mosaic square, blur circle, blur
     * square.
     */
    private ArrayList<CXEMaskFxItem> maskFxs;
    /**
     * Seventeen fixed entries added in initialization; several wipe keys repeat with different
     * type flags.
     */
    private ArrayList<CXETransitionFxItem> transitionFxs; //自带转场效果

    /**
     * Null until initialization and again after uninitialization; create returns null while it is
     * null.
     */
    private CXEFxManageInterface fxManage;
    /**
     * Source image for every preview bitmap; it stays null if decoding throws, in which case
     * filterBitmap returns null.
     */
    private Bitmap fxSampleBitmap = null;

    /**
     * The lists start empty, and the index methods have nothing to return until initialization
     * fills them.
     */
    public CXEFxCreatorImpl() {
        filterFxs = new ArrayList<CXEFilterFxItem>();
        maskFxs = new ArrayList<CXEMaskFxItem>();
        transitionFxs = new ArrayList<CXETransitionFxItem>();
    }

    /**
     * 初始化
     */
    public void initialization(CXEFxManageInterface manage, Context context) {
        //初始化FxManage
        fxManage = manage;
        //初始化Mask
        maskFxs.add(new CXEMaskFxItem(noneFxKey, context.getString(R.string.NullFx), false, false));
        // Entries 1 to 4 use two keys, each twice, told apart by the isMosaic and isCircle flags;
        // for example, index 2 is maskMosaic with isMosaic true and isCircle false.
        maskFxs.add(new CXEMaskFxItem(maskMosaic, context.getString(R.string.circle_mask), true, true));
        maskFxs.add(new CXEMaskFxItem(maskMosaic, context.getString(R.string.square_mask), true, false));
        maskFxs.add(new CXEMaskFxItem(maskGaussianBlur, context.getString(R.string.circle_gauss), false, true));
        maskFxs.add(new CXEMaskFxItem(maskGaussianBlur, context.getString(R.string.square_gauss), false, false));

        //初始化Filter
        filterFxs.add(new CXEFilterFxItem(noneFxKey, context.getString(R.string.NullFx), context.getString(R.string.NullFx), R.mipmap.fxsample));
        // fxManage must already be set above; each inner description becomes one entry, in the
        // manager's order.
        ArrayList<CXEFxFilterDescription> filterDescriptions = fxManage.fxInnerArray();
        for (int i = 0; i < filterDescriptions.size(); i++) {
            CXEFxFilterDescription filterDescription = filterDescriptions.get(i);
            int image = R.mipmap.fxsample;
            String name = filterDescription.getName();
            String fullName = name;
            // Known filter names get a localized full name, a shorter localized name and their own
            // thumbnail; any other name is used for both names with the generic fxsample image.
            // For example, "Sketch" becomes Sketch and Sketch_Simplify with fxsample_inner_sketch.
            if ("Inkwell".equals(name)) {
                fullName = context.getString(R.string.Inkwell);
                name = context.getString(R.string.Inkwell_Simplify);
                image = R.mipmap.fxsample_inner_inkwell;
            } else if ("Beauty".equals(name)) {
                fullName = context.getString(R.string.Beauty);
                name = context.getString(R.string.Beauty_Simplify);
                image = R.mipmap.fxsample_inner_beauty;
            } else if ("Sunset".equals(name)) {
                fullName = context.getString(R.string.Sunset);
                name = context.getString(R.string.Sunset_Simplify);
                image = R.mipmap.fxsample_inner_sunset;
            } else if ("Warm".equals(name)) {
                fullName = context.getString(R.string.Warm);
                name = context.getString(R.string.Warm_Simplify);
                image = R.mipmap.fxsample_inner_warm;
            } else if ("Antique".equals(name)) {
                fullName = context.getString(R.string.Antique);
                name = context.getString(R.string.Antique_Simplify);
                image = R.mipmap.fxsample_inner_antique;
            } else if ("Amaro".equals(name)) {
                fullName = context.getString(R.string.Amaro);
                name = context.getString(R.string.Amaro_Simplify);
                image = R.mipmap.fxsample_inner_amaro;
            } else if ("Sierra".equals(name)) {
                fullName = context.getString(R.string.Sierra);
                name = context.getString(R.string.Sierra_Simplify);
                image = R.mipmap.fxsample_inner_sierra;
            } else if ("Hudson".equals(name)) {
                fullName = context.getString(R.string.Hudson);
                name = context.getString(R.string.Hudson_Simplify);
                image = R.mipmap.fxsample_inner_hudson;
            } else if ("Sketch".equals(name)) {
                fullName = context.getString(R.string.Sketch);
                name = context.getString(R.string.Sketch_Simplify);
                image = R.mipmap.fxsample_inner_sketch;
            }
            // The entry keeps the description's key, so filterIndex matches keys from the manager,
            // not the displayed names.
            filterFxs.add(new CXEFilterFxItem(filterDescription.getKey(), name, fullName, image));
        }
        //初始化Transition
        transitionFxs.add(new CXETransitionFxItem(noneFxKey, context.getString(R.string.None), R.mipmap.fxsample_transition_nil, CXEAppConstants.FXFLAGE_NULL, 0.5));
        // Index 1. Entries 0 to 5 carry a default duration of 0.5 and the rest carry 1.0;
        // transitionDuration returns these values.
        transitionFxs.add(new CXETransitionFxItem(transitionBlendKey, context.getString(R.string.Blend), R.mipmap.fxsample_blend, CXEAppConstants.FXFLAGE_BLEND, 0.5));
        // Indexes 2 to 5 share transitionWipeKey and differ only in the type flag, which
        // createTransition turns into a wipe direction.
        transitionFxs.add(new CXETransitionFxItem(transitionWipeKey, context.getString(R.string.Wipe_Left), R.mipmap.fxsample_wipe_left, CXEAppConstants.FXFLAGE_WIPE_LEFT, 0.5));
        transitionFxs.add(new CXETransitionFxItem(transitionWipeKey, context.getString(R.string.Wipe_Right), R.mipmap.fxsample_wipe_right, CXEAppConstants.FXFLAGE_WIPE_RIGHT, 0.5));
        transitionFxs.add(new CXETransitionFxItem(transitionWipeKey, context.getString(R.string.Wipe_Up), R.mipmap.fxsample_wipe_up, CXEAppConstants.FXFLAGE_WIPE_UP, 0.5));
        transitionFxs.add(new CXETransitionFxItem(transitionWipeKey, context.getString(R.string.Wipe_Down), R.mipmap.fxsample_wipe_down, CXEAppConstants.FXFLAGE_WIPE_DOWEN, 0.5));
        transitionFxs.add(new CXETransitionFxItem(transitionRotationScaleKey, context.getString(R.string.Blend_Spin_out), R.mipmap.fxsample_rotateout, CXEAppConstants.FXFLAGE_BLEND_SPIN_OUT, 1.0));
        transitionFxs.add(new CXETransitionFxItem(transitionWipeStencilTriangleKey, context.getString(R.string.Blend_Triangle_out), R.mipmap.fxsample_triangularout, CXEAppConstants.FXFLAGE_BLEND_TRIANGLE_OUT, 1.0));
        transitionFxs.add(new CXETransitionFxItem(transitionWipeStencilMiddleOuteKey, context.getString(R.string.Blend_Rectangular_expansion), R.mipmap.fxsample_rectangleexpand, CXEAppConstants.FXFLAGE_BLEND_RECTANGULAR_EXPANSION, 1.0));
        transitionFxs.add(new CXETransitionFxItem(FX_ID_Transition_SlashL, context.getString(R.string.Opposite_Expand), R.mipmap.fxsample_slash_l, CXEAppConstants.FXFLAGE_SlashL, 1.0));
        // Indexes 10 to 13 follow the same pattern for FX_ID_Transition_WipeB.
        transitionFxs.add(new CXETransitionFxItem(FX_ID_Transition_WipeB, context.getString(R.string.WipeB_Left), R.mipmap.fxsample_wipe_b_left, CXEAppConstants.FXFLAGE_Transition_WipeB_left, 1.0));
        transitionFxs.add(new CXETransitionFxItem(FX_ID_Transition_WipeB, context.getString(R.string.WipeB_Right), R.mipmap.fxsample_wipe_b_right, CXEAppConstants.FXFLAGE_Transition_WipeB_right, 1.0));
        transitionFxs.add(new CXETransitionFxItem(FX_ID_Transition_WipeB, context.getString(R.string.WipeB_Up), R.mipmap.fxsample_wipe_b_up, CXEAppConstants.FXFLAGE_Transition_WipeB_up, 1.0));
        transitionFxs.add(new CXETransitionFxItem(FX_ID_Transition_WipeB, context.getString(R.string.WipeB_Down), R.mipmap.fxsample_wipe_b_down, CXEAppConstants.FXFLAGE_Transition_WipeB_down, 1.0));
        // Indexes 14 and 15 carry the horizontal and vertical flags for FX_ID_Transition_WipeMO.
        transitionFxs.add(new CXETransitionFxItem(FX_ID_Transition_WipeMO, context.getString(R.string.WipeMo_Hor), R.mipmap.fxsample_wipe_mo_hor, CXEAppConstants.FXFLAGE_wipe_mo_hor, 1.0));
        transitionFxs.add(new CXETransitionFxItem(FX_ID_Transition_WipeMO, context.getString(R.string.WipeMo_Ver), R.mipmap.fxsample_wipe_mo_ver, CXEAppConstants.FXFLAGE_wipe_mo_ver, 1.0));
        transitionFxs.add(new CXETransitionFxItem(FX_ID_Transition_WipeTriangleB, context.getString(R.string.Triangle_Expand), R.mipmap.fxsamble_triangle_b, CXEAppConstants.FXFLAGE_WipeTriangleB, 1.0));

        // Decoded once here and reused by every preview. The lists are never cleared in this
        // method, so calling initialization twice appends a second copy of every entry.
        loadFxSampleBitmap(context);
    }

    /**
     * 清理
     */
    public void uninitialization() {
        // After this call the three lists are null, so any index or count method would throw; the
        // instance cannot be initialized again either, since initialization adds to these lists.
        fxManage = null;
        filterFxs.clear();
        filterFxs = null;
        maskFxs.clear();
        maskFxs = null;
        transitionFxs.clear();
        transitionFxs = null;
    }

    /**
     * 创建特效
     *
     * @param key 特效关键字
     */
    @Override
    public CXEFxObject create(String key) {
        // Before initialization or after uninitialization, this returns null instead of throwing.
        if (fxManage == null) return null;
        return fxManage.createInstance(key);
    }

    /**
     * 获取特效Key
     *
     * @param fxObject 特效对象
     */
    @Override
    public String fxKey(CXEFxObject fxObject) {
        return fxObject.getDescription().getKey();
    }

    /**
     * 返回特效类型
     *
     * @param fxObject 特效对象
     */
    @Override
    public CXEFxType fxType(CXEFxObject fxObject) {
        // Lists are searched in a fixed order (filter, matte, mask, transition), and the first
        // list containing the key decides the type. A null list from the manager is skipped, and a
        // key found in none of them, or an empty key, gives Unknown.
        String key = fxKey(fxObject);
        if (key.isEmpty()) return CXEFxType.Unknown;
        ArrayList<CXEFxFilterDescription> filters = fxManage.fxInnerArray();
        if (filters != null) {
            for (int i = 0; i < filters.size(); i++) {
                if (key.equals(filters.get(i).getKey())) return CXEFxType.Filter;
            }
        }
        ArrayList<CXEFxFilterDescription> mattes = fxManage.fxWithMatteArray();
        if (mattes != null) {
            for (int i = 0; i < mattes.size(); i++) {
                if (key.equals(mattes.get(i).getKey())) return CXEFxType.Matte;
            }
        }
        ArrayList<CXEFxFilterDescription> masks = fxManage.fxWithMaskArray();
        if (masks != null) {
            for (int i = 0; i < masks.size(); i++) {
                if (key.equals(masks.get(i).getKey())) return CXEFxType.Mask;
            }
        }
        //
        // Transition
        //
        ArrayList<CXEFxFilterDescription> transitions = fxManage.fxTransitionArray();
        if (transitions != null) {
            for (int i = 0; i < transitions.size(); i++) {
                if (key.equals(transitions.get(i).getKey())) return CXEFxType.Transition;
            }
        }
        return CXEFxType.Unknown;
    }

    /**
     * Decodes the generic sample resource into fxSampleBitmap; any exception is printed and leaves
     * the field unchanged.
     */
    private void loadFxSampleBitmap(Context context) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            options.inPurgeable = true;
            options.inInputShareable = true;
            fxSampleBitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.fxsample);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //
    // Filter
    //

    /**
     * 创建滤镜特效
     */
    public CXEFxObject createFilter(int index) {
        // An out-of-range index gives noneFxKey from filterKey, which is not empty, so create is
        // still called with it and the result comes from the manager.
        String filterKey = filterKey(index);
        if (!filterKey.isEmpty()) return create(filterKey);
        return null;
    }

    /**
     * 滤镜特效无源关键字
     *
     * @param index 滤镜特效序号
     */
    public String filterKey(int index) {
        if (index < 0 || index >= filterFxs.size()) return noneFxKey;
        return filterFxs.get(index).base.key;
    }

    /**
     * 滤镜特效名称
     *
     * @param index 滤镜特效序号
     */
    public String filterName(int index) {
        // An out-of-range index gives an empty name rather than throwing.
        if (index < 0 || index >= filterFxs.size()) return "";
        return filterFxs.get(index).base.name;
    }

    /**
     * 滤镜特效名称
     *
     * @param index 滤镜特效序号
     */
    public String filterFullName(int index) {
        if (index < 0 || index >= filterFxs.size()) return "";
        // fullName is the localized long name for known filters and the manager's name otherwise,
        // as set in initialization.
        return filterFxs.get(index).fullName;
    }

    /**
     * 滤镜特效序号
     *
     * @param key 滤镜特效关键字
     */
    public int filterIndex(String key) {
        // A linear scan that returns the first matching index; the none key returns 0. key may be
        // null, since equals is called on the stored key.
        for (int i = 0; i < filterFxs.size(); i++) {
            if (filterFxs.get(i).base.key.equals(key))
                return i;
        }
        return indexError;
    }

    /**
     * 滤镜特效效果图
     *
     * @param index 滤镜特效序号
     */
    public Bitmap filterBitmap(int index) {
        // Returns null when the sample never decoded. The none entry, any out-of-range index, and
        // a key the manager cannot create all return the unfiltered sample. Otherwise a fresh
        // effect object is created and rendered onto the sample on every call.
        Bitmap bitmap = fxSampleBitmap;
        if (bitmap == null) return bitmap;
        String key = filterKey(index);
        if (key == CXEFxCreatorImpl.noneFxKey) return fxSampleBitmap;
        CXEFxObject fxObject = create(key);
        if (fxObject != null) bitmap = CXRenderContext.instance().renderToBitmap(fxObject, fxSampleBitmap);
        return bitmap;
    }

    /**
     * 滤镜特效图片
     *
     * @param index 滤镜特效序号
     */
    public int filterImage(int index) {
        // An out-of-range index falls back to the generic sample thumbnail.
        if (index < 0 || index >= filterCount()) return R.mipmap.fxsample;
        return filterFxs.get(index).image;
    }

    /**
     * 滤镜特效数量
     */
    public int filterCount() {
        return filterFxs.size();
    }

    //
    // Mask
    //

    /**
     * 创建Mask特效
     */
    public CXEFxObject createMask(int index) {
        // Same flow as createFilter: an out-of-range index still reaches create with noneFxKey.
        String filterKey = maskKey(index);
        if (!filterKey.isEmpty()) return create(filterKey);
        return null;
    }

    /**
     * Mask特效无源关键字
     *
     * @param index Mask特效序号
     */
    public String maskKey(int index) {
        if (index < 0 || index >= maskFxs.size()) return noneFxKey;
        return maskFxs.get(index).base.key;
    }

    /**
     * Mask特效名称
     *
     * @param index Mask特效序号
     */
    public String maskName(int index) {
        if (index < 0 || index >= maskFxs.size()) return "";
        return maskFxs.get(index).base.name;
    }

    /**
     * Mask特效序号
     *
     * @param key Mask特效关键字
     */
    public int maskIndex(String key, boolean isMosaic, boolean isCircle) {
        // All three fields must match because the mask keys repeat. For example,
        // maskIndex(maskMosaic, true, false) returns 2 and maskIndex(maskGaussianBlur, false,
        // true) returns 3; the none entry has both flags false.
        for (int i = 0; i < maskFxs.size(); i++) {
            if (maskFxs.get(i).base.key.equals(key) && maskFxs.get(i).isMosaic == isMosaic && maskFxs.get(i).isCircle == isCircle)
                return i;
        }
        return indexError;
    }

    /**
     * Mask特效尺寸
     *
     * @param index Mask特效序号
     */
    public boolean maskIsCircle(int index) {
        // An out-of-range index reports false, which the mask setters treat as the rectangle
        // shape.
        if (index < 0 || index >= maskFxs.size()) return false;
        return maskFxs.get(index).isCircle;
    }

    /**
     * Mask特效类型
     *
     * @param index Mask特效序号
     */
    public boolean maskIsMosaic(int index) {
        // An out-of-range index reports false, so maskBitmap would take the blur branch for it if
        // it ever got that far.
        if (index < 0 || index >= maskFxs.size()) return false;
        return maskFxs.get(index).isMosaic;
    }

    /**
     * 设置马赛克Mask数据
     */
    public void maskMosaicData(CXEFxObject fxObject, boolean isCircle, float tileSize) {
        // If fxObject does not implement CXEFxMosaicDataInterface, the cast throws, the exception
        // is printed and nothing is set; a null fxObject passes the cast and is skipped by the
        // null check.
        try {
            CXEFxMosaicDataInterface dataInterface = (CXEFxMosaicDataInterface) fxObject;
            if (dataInterface != null) {
                if (isCircle) {
                    // The circle is centred at (0.5, 0.5) with 0.2 as the radius argument. The
                    // rectangle starts at (0.3, 0.3) with size 0.4, so it spans 0.3 to 0.7 on each
                    // axis and shares that centre.
                    CXEFxCircleMask mask = new CXEFxCircleMask(new PointF(0.5f, 0.5f), 0.2f);
                    dataInterface.setTileSize(tileSize);
                    dataInterface.setCircleMask(mask);
                } else {
                    CXEFxRectangleMask mask = new CXEFxRectangleMask(new PointF(0.3f, 0.3f), new SizeF(0.4f, 0.4f));
                    dataInterface.setTileSize(tileSize);
                    dataInterface.setRectangleMask(mask);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置模糊Mask数据
     */
    public void maskBlurData(CXEFxObject fxObject, boolean isCircle, float blurRadius) {
        // Same shape defaults and failure handling as maskMosaicData, with the blur radius set
        // instead of the tile size.
        try {
            CXEFxGaussianBlurDataInterface dataInterface = (CXEFxGaussianBlurDataInterface) fxObject;
            if (dataInterface != null) {
                if (isCircle) {
                    CXEFxCircleMask mask = new CXEFxCircleMask(new PointF(0.5f, 0.5f), 0.2f);
                    dataInterface.setBlurRadius(blurRadius);
                    dataInterface.setCircleMask(mask);
                } else {
                    CXEFxRectangleMask mask = new CXEFxRectangleMask(new PointF(0.3f, 0.3f), new SizeF(0.4f, 0.4f));
                    dataInterface.setBlurRadius(blurRadius);
                    dataInterface.setRectangleMask(mask);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Mask特效效果图
     *
     * @param index Mask特效序号
     */
    public Bitmap maskBitmap(int index) {
        // Index 0 and any out-of-range index give noneFxKey and return the unprocessed sample, as
        // does a key the manager cannot create. Otherwise the preview uses fixed strengths, tile
        // size 0.1 for mosaic entries and blur radius 1.0 for blur entries, with the entry's
        // circle or rectangle shape.
        String key = maskKey(index);
        if (key == CXEFxCreatorImpl.noneFxKey) return fxSampleBitmap;
        CXEFxObject fxObject = create(key);
        if (fxObject != null) {
            if (maskIsMosaic(index))
                maskMosaicData(fxObject, maskIsCircle(index), 0.1f);
            else
                maskBlurData(fxObject, maskIsCircle(index), 1.0f);
        } else {
            return fxSampleBitmap;
        }
        return CXRenderContext.instance().renderToBitmap(fxObject, fxSampleBitmap);
    }

    /**
     * Mask特效数量
     */
    public int maskCount() {
        return maskFxs.size();
    }

    //
    // Transition
    //

    /**
     * 转场特效无源关键字
     *
     * @param index 转场特效序号
     */
    public String transitionKey(int index) {
        if (index < 0 || index >= transitionFxs.size()) return noneFxKey;
        return transitionFxs.get(index).base.key;
    }

    /**
     * 转场特效默认时长
     *
     * @param index 转场特效序号
     */
    public double transitionDuration(int index) {
        // An out-of-range index gives 0.5, the same value as the none entry.
        if (index < 0 || index >= transitionFxs.size()) return 0.5f;
        return transitionFxs.get(index).duration;
    }

    /**
     * 创建转场特效
     */
    public CXEFxObject createTransition(int index) {
        CXEFxObject fxObject;
        String key = transitionKey(index);
        if (!key.isEmpty()) {
            // create returns null before initialization or for a key the manager lacks; null fails
            // every instanceof below, so it is returned unchanged.
            fxObject = create(key);

            CXEFxWipeDataInterface fxWipeDataInterface;

            // Each wipe family maps its entry's type flag to a direction. The direction is set
            // only when the created object implements CXEFxWipeDataInterface; otherwise the object
            // is returned unconfigured.
            if (isWipeTransition(key)) {
                if (fxObject instanceof CXEFxWipeDataInterface) {
                    fxWipeDataInterface = (CXEFxWipeDataInterface) fxObject;
                    int wipeType = transitionType(index);

                    // 转场类型映射为擦除方向
                    int dir = CXEFxWipeDataInterface.toLeft;
                    switch (wipeType) {
                        case CXEAppConstants.FXFLAGE_WIPE_DOWEN:
                            dir = CXEFxWipeDataInterface.toBottom;
                            break;
                        case CXEAppConstants.FXFLAGE_WIPE_RIGHT:
                            dir = CXEFxWipeDataInterface.toRight;
                            break;
                        case CXEAppConstants.FXFLAGE_WIPE_UP:
                            dir = CXEFxWipeDataInterface.toTop;
                            break;
                    }
                    fxWipeDataInterface.setDirection(dir);
                }
            } else if (isWipeBTransition(key)) {
                if (fxObject instanceof CXEFxWipeDataInterface) {
                    fxWipeDataInterface = (CXEFxWipeDataInterface) fxObject;

                    // Same default: index 10 keeps toLeft, while index 11 carries the right flag
                    // and gets toRight.
                    int dir = CXEFxWipeDataInterface.toLeft;
                    switch (transitionType(index)) {
                        case CXEAppConstants.FXFLAGE_Transition_WipeB_right:
                            dir = CXEFxWipeDataInterface.toRight;
                            break;
                        case CXEAppConstants.FXFLAGE_Transition_WipeB_up:
                            dir = CXEFxWipeDataInterface.toTop;
                            break;
                        case CXEAppConstants.FXFLAGE_Transition_WipeB_down:
                            dir = CXEFxWipeDataInterface.toBottom;
                            break;
                    }
                    fxWipeDataInterface.setDirection(dir);
                }
            } else if (isWipeMOTransition(key)) {
                if (fxObject instanceof CXEFxWipeDataInterface) {
                    fxWipeDataInterface = (CXEFxWipeDataInterface) fxObject;

                    // Index 14 stays horizontal, and index 15 becomes vertical.
                    int dir = CXEFxWipeDataInterface.horizontal;
                    switch (transitionType(index)) {
                        case CXEAppConstants.FXFLAGE_wipe_mo_hor:
                            dir = CXEFxWipeDataInterface.horizontal;
                            break;
                        case CXEAppConstants.FXFLAGE_wipe_mo_ver:
                            dir = CXEFxWipeDataInterface.vertical;
                            break;
                    }
                    fxWipeDataInterface.setDirection(dir);
                }
            }
        } else return null;
        return fxObject;
    }

    /**
     * Finds the list index that produced fxObject. For non-wipe keys, the first entry with the key
     * is returned. For the three wipe families the key alone is ambiguous, so the object's current
     * direction is converted back to a type flag and compared. For example, a transitionWipeKey
     * object whose direction reads 2 maps to FXFLAGE_WIPE_DOWEN and matches index 5. If no entry
     * matches, indexError is returned.
     */
    public int transitionIndex(String key, int wipeType, CXEFxObject fxObject) {
        for (int i = 0; i < transitionFxs.size(); i++) {
            if (transitionFxs.get(i).base.key.equals(key)) {
                if (key.equals(transitionWipeKey)) { //擦除动画
                    if (transitionFxs.get(i).type == transitionWipeType(fxObject))
                        return i;
                } else if (key.equals(FX_ID_Transition_WipeB)) { //二次复用擦除动画
                    if (transitionFxs.get(i).type == transitionWipeBType(fxObject))
                        return i;
                } else if (key.equals(FX_ID_Transition_WipeMO)) { //多边形插值擦除
                    if (transitionFxs.get(i).type == transitionWipeMOType(fxObject))
                        return i;
                } else {
                    return i;
                }
            }
        }
        return indexError;
    }

    /**
     * 转场特效名称
     *
     * @param index 转场特效序号
     */
    public String transitionName(int index) {
        if (index < 0 || index >= transitionFxs.size()) return "";
        return transitionFxs.get(index).base.name;
    }

    /**
     * 转场特效图片
     *
     * @param index 转场特效序号
     */
    public int transitionImage(int index) {
        if (index < 0 || index >= transitionFxs.size()) return R.mipmap.fxsample_transition_nil;
        return transitionFxs.get(index).image;
    }

    /**
     * 转场特效类型
     *
     * @param index 转场特效序号
     */
    public int transitionType(int index) {
        if (index < 0 || index >= transitionFxs.size()) return CXEAppConstants.FXFLAGE_NULL;
        return transitionFxs.get(index).type;
    }

    /**
     * Reads the raw direction back: 0 gives FXFLAGE_WIPE_RIGHT, 1 gives LEFT, 2 gives DOWEN and 3
     * gives UP. Any other value, or an object without wipe data, gives FXFLAGE_NULL.
     */
    public int transitionWipeType(CXEFxObject fxObject) {
        int type = CXEAppConstants.FXFLAGE_NULL;
        CXEFxWipeDataInterface fxWipeDataInterface;
        if (fxObject instanceof CXEFxWipeDataInterface) {
            fxWipeDataInterface = (CXEFxWipeDataInterface) fxObject;

            switch (fxWipeDataInterface.getDirection()) {
                case 0:
                    type = CXEAppConstants.FXFLAGE_WIPE_RIGHT;
                    break;
                case 1:
                    type = CXEAppConstants.FXFLAGE_WIPE_LEFT;
                    break;
                case 2:
                    type = CXEAppConstants.FXFLAGE_WIPE_DOWEN;
                    break;
                case 3:
                    type = CXEAppConstants.FXFLAGE_WIPE_UP;
                    break;
            }
        }
        return type;
    }

    /**
     * Same table as transitionWipeType, mapped onto the WipeB flags.
     */
    public int transitionWipeBType(CXEFxObject fxObject) {
        int type = CXEAppConstants.FXFLAGE_NULL;
        CXEFxWipeDataInterface fxWipeDataInterface;
        if (fxObject instanceof CXEFxWipeDataInterface) {
            fxWipeDataInterface = (CXEFxWipeDataInterface) fxObject;

            switch (fxWipeDataInterface.getDirection()) {
                case 0:
                    type = CXEAppConstants.FXFLAGE_Transition_WipeB_right;
                    break;
                case 1:
                    type = CXEAppConstants.FXFLAGE_Transition_WipeB_left;
                    break;
                case 2:
                    type = CXEAppConstants.FXFLAGE_Transition_WipeB_down;
                    break;
                case 3:
                    type = CXEAppConstants.FXFLAGE_Transition_WipeB_up;
                    break;
            }
        }
        return type;
    }

    /**
     * Only two values map: 0 gives the vertical flag and 1 the horizontal; anything else gives
     * FXFLAGE_NULL.
     */
    public int transitionWipeMOType(CXEFxObject fxObject) {
        int type = CXEAppConstants.FXFLAGE_NULL;
        CXEFxWipeDataInterface fxWipeDataInterface;
        if (fxObject instanceof CXEFxWipeDataInterface) {
            fxWipeDataInterface = (CXEFxWipeDataInterface) fxObject;

            switch (fxWipeDataInterface.getDirection()) {
                case 0:
                    type = CXEAppConstants.FXFLAGE_wipe_mo_ver;
                    break;
                case 1:
                    type = CXEAppConstants.FXFLAGE_wipe_mo_hor;
                    break;
            }
        }
        return type;
    }

    /**
     * 转场特效数量
     */
    public int transitionCount() {
        // Seventeen after one initialization, since the transition list is fixed.
        return transitionFxs.size();
    }

    /**
     * 特效接口方法
     */
    public boolean isWipeBTransition(String ID) {
        if (ID == CXEFxCreatorImpl.FX_ID_Transition_WipeB) {
            return true;
        }
        return false;
    }

    public boolean isWipeMOTransition(String ID) {
        if (ID == CXEFxCreatorImpl.FX_ID_Transition_WipeMO) {
            return true;
        }
        return false;
    }

    public boolean isWipeTransition(String ID) {
        if (ID == CXEFxCreatorImpl.transitionWipeKey) {
            return true;
        }
        return false;
    }
}
