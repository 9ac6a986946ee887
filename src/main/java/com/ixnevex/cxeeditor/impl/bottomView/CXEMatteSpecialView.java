/*
 * A bottom editing panel that pairs a horizontal row of category buttons (filter, mask, matte,
 * location) with one grid showing the options of the chosen category. Tapping a category swaps the
 * grid's adapter among three option lists, resizes the grid, and tells the listener; tapping an
 * option moves the check mark and reports the new index. The lists come from the global fx creator
 * and the matte data manager. selectIndex is shared state: it marks the highlighted category and
 * drives currentFxPannelType, isShowMask, showMatteSpecial and which resize the index setters run.
 * initView must be called before the lists exist; until then the index setters only store the
 * index.
 */
package com.ixnevex.cxeeditor.impl.bottomView;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.ixnevex.cxeditor.cxeditor.R;
import com.ixnevex.cxeeditor.impl.CXEAppConstants;
import com.ixnevex.cxeeditor.impl.CXECommonDefine;
import com.ixnevex.cxeeditor.impl.data.CXEEditFxPannelType;
import com.ixnevex.cxeeditor.impl.data.CXEEditGlobal;
import com.ixnevex.cxeeditor.impl.data.CXEFxCreatorImpl;
import com.ixnevex.cxeeditor.impl.data.CXEMatteDataManager;
import com.ixnevex.cxeeditor.impl.data.CXEMatteModel;
import com.ixnevex.cxeeditor.impl.data.CXESpacialTypeMode;
import com.ixnevex.cxeeditor.impl.view.MyGridView;

import java.util.ArrayList;
import java.util.List;

public class CXEMatteSpecialView extends RelativeLayout {
    private Context context;
    /**
     * Single grid shared by the filter, mask and matte lists; its adapter, width and column count
     * are replaced on every category switch.
     */
    private MyGridView gv;
    private RecyclerView rcvType;
    /**
     * Root container of the inflated layout; setView gives it the bottom background color.
     */
    private LinearLayout re;

    private CXESubFunctionAdapter adapterType;
    /**
     * Category models in fixed positions, 0 filter, 1 mask, 2 matte, 3 location; the location icon
     * is updated by reaching position 3 directly.
     */
    private List<CXESubFunctionItemModel> listType;

    private CXEMatterSpecialAdapter adapterFilter;
    private List<CXESpacialTypeMode> listFilter;
    /**
     * Position of the checked filter; starts at 0 so setList checks the first filter, and
     * callbackFilter uses it to uncheck the previous item.
     */
    private int indexFilter = 0;

    private CXEMatterSpecialAdapter adapterMask;
    private List<CXESpacialTypeMode> listMask;
    private int indexMask = 0;

    private CXEMatterSpecialAdapter adapterMatte;
    private List<CXESpacialTypeMode> listMatte;
    private int indexMatte = 0;

    /**
     * Position of the highlighted category; the type callback can also set it to 4, and any value
     * above 2 means the grid stays hidden.
     */
    private int selectIndex = 0;
    /**
     * Toggled by taping the location button; addressClickAble decides whether the toggle and its
     * focus icon take effect at all.
     */
    private boolean isShowAddress = false;
    private boolean addressClickAble = false;

    private CXEMatteSpecialViewListener listener;


    /**
     * Inflates the layout with this view as parent, then finds and styles the children; no lists
     * or adapters exist until initView.
     */
    public CXEMatteSpecialView(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;
        View view = LayoutInflater.from(context).inflate(R.layout.mv_matter_special, this);
        findView(view);
        setView();
        setListener();
    }

    /**
     * Needs both conditions: a hidden grid returns false even while the mask category is still
     * selected.
     */
    public boolean isShowMask() {
        if (this.gv.getVisibility() == View.VISIBLE && this.selectIndex == 1) {
            return true;
        }

        return false;
    }

    /**
     * The flag is always stored, but while the address is not clickable the icon is left alone, so
     * the disabled icon stays.
     */
    public void setIsShowAddress(boolean isShow) {
        this.isShowAddress = isShow;
        if (!addressClickAble) {
            return;
        }
        // listType is null before initView, so calls made earlier change only the flag.
        if (listType != null) {
            if (isShowAddress) {
                listType.get(3).setResId(R.mipmap.small_address_focus);
            } else {
                listType.get(3).setResId(R.mipmap.small_address);
            }
        }
        // The refresh is skipped while the row is hidden; the model already holds the new icon.
        if (this.rcvType != null && this.rcvType.getVisibility() == View.VISIBLE) {
            if (adapterType != null) {
                adapterType.notifyDataSetChanged();
            }
        }
    }

    /**
     * Enabling shows the plain icon even if isShowAddress is true; the focus icon only appears
     * through setIsShowAddress.
     */
    public void setIvAddressClickEnable(boolean enable) {
        this.addressClickAble = enable;

        if (listType != null) {
            if (enable) {
                listType.get(3).setResId(R.mipmap.small_address);
            } else {
                listType.get(3).setResId(R.mipmap.small_address_disable);
            }

        }
        if (this.rcvType != null && this.rcvType.getVisibility() == View.VISIBLE) {
            if (adapterType != null) {
                adapterType.notifyDataSetChanged();
            }
        }

    }

    public void setSpeed(double speed) {

    }

    /**
     * With the grid visible, selectIndex 0 gives ClipFilter and 1 or 2 give ClipMask; with the
     * grid hidden the result is SelectClass whatever is selected.
     */
    public CXEEditFxPannelType currentFxPannelType() {
        if (gv.getVisibility() == View.VISIBLE) {
            if (selectIndex == 0) {
                return CXEEditFxPannelType.ClipFilter;
            } else {
                return CXEEditFxPannelType.ClipMask;
            }
        }

        return CXEEditFxPannelType.SelectClass;
    }

    /**
     * Builds all lists, puts the filter adapter on the grid and sizes it, and prepares the mask
     * and matte adapters. The old highlight is cleared before selectIndex is reset to 0, so
     * calling this again after another category was chosen leaves only the filter highlighted.
     */
    public void initView() {
        setList();
        adapterType = new CXESubFunctionAdapter(context, listType, callbackType);
        rcvType.setAdapter(adapterType);

        adapterFilter = new CXEMatterSpecialAdapter(context, listFilter, callbackFilter);

        // Must follow the adapter creation, because setFilterValue reads the item count from
        // adapterFilter.
        setFilterValue();

        gv.setAdapter(adapterFilter);
        adapterMask = new CXEMatterSpecialAdapter(context, listMask, callbackMask);
        adapterMatte = new CXEMatterSpecialAdapter(context, listMatte, callbackMatte);
        if (listType != null) {
            listType.get(selectIndex).setSelected(false);
            listType.get(0).setSelected(true);
        }
        selectIndex = 0;

        if (adapterType != null) {
            adapterType.notifyDataSetChanged();
        }
    }

    /**
     * Checks only the item at index and unchecks the rest; an index outside the list leaves every
     * filter unchecked. The grid is resized only while the filter category is current, since the
     * grid then shows this list.
     */
    public void setCurrentFilterIndex(int index) {
        this.indexFilter = index;
        if (listFilter != null) {
            int len = listFilter.size();
            for (int i = 0; i < len; i++) {
                if (i == index) {
                    listFilter.get(i).setChecked(true);
                } else {
                    listFilter.get(i).setChecked(false);
                }
            }
            if (selectIndex == 0) {
                setFilterValue();
            }
            adapterFilter.notifyDataSetChanged();
        }
    }

    /**
     * Same as setCurrentFilterIndex for the matte list; resizing happens only when the matte
     * category (2) is selected.
     */
    public void setCurrentMatteIndex(int index) {
        this.indexMatte = index;
        if (listMatte != null) {
            int len = listMatte.size();
            for (int i = 0; i < len; i++) {
                if (i == index) {
                    listMatte.get(i).setChecked(true);
                } else {
                    listMatte.get(i).setChecked(false);
                }
            }
            if (selectIndex == 2) {
                setMatteValue();
            }
            adapterMatte.notifyDataSetChanged();
        }
    }

    /**
     * Same as setCurrentFilterIndex for the mask list; resizing happens only when the mask
     * category (1) is selected.
     */
    public void setCurrentMaskIndex(int index) {
        this.indexMask = index;
        if (listMask != null) {
            int len = listMask.size();
            for (int i = 0; i < len; i++) {
                if (i == index) {
                    listMask.get(i).setChecked(true);
                } else {
                    listMask.get(i).setChecked(false);
                }
            }
            if (selectIndex == 1) {
                setMaskValue();
            }
            adapterMask.notifyDataSetChanged();
        }
    }

    public void setListener(CXEMatteSpecialViewListener listener) {
        this.listener = listener;
    }


    /**
     * Column width is screenWidth / NUM, so five grid columns span one screen width.
     */
    private int NUM = 5;


    /**
     * The category row is always shown; the grid only for categories 0 to 2, as location and speed
     * have no option grid.
     */
    public void showMatteSpecial() {
        this.rcvType.setVisibility(VISIBLE);
        if (selectIndex > 2) {
            this.gv.setVisibility(GONE);
        } else {
            this.gv.setVisibility(VISIBLE);
        }

    }

    /**
     * Hides both parts but keeps selectIndex, so the next show restores the same category.
     */
    public void hideMatteSpecial() {
        this.rcvType.setVisibility(GONE);
        this.gv.setVisibility(GONE);
    }


    /**
     * Handles a category tap. The previous highlight is cleared before selectIndex changes,
     * otherwise two buttons would stay selected. Indices 0 to 2 fall through to the shared
     * highlight and refresh at the end; 3 and 4 do their own and return early.
     */
    CXESubFunctionSlectListener callbackType = new CXESubFunctionSlectListener() {

        @Override
        public void select(int index) {

            if (listType != null) {
                listType.get(selectIndex).setSelected(false);
            }

            selectIndex = index;

            if (index == 0) {
                // A fresh adapter is built on each switch so the grid rebinds to the list with its
                // current check marks.
                adapterFilter = new CXEMatterSpecialAdapter(context, listFilter, callbackFilter);

                gv.setAdapter(adapterFilter);
                gv.setAnimation(AnimationUtils.makeInAnimation(context, false));

                setFilterValue();
                gv.setVisibility(VISIBLE);

                if (listener != null) {
                    listener.onClickHideMask();
                }

            } else if (index == 1) {
                // Only the mask branch asks the listener to show the mask; every other branch asks
                // it to hide.
                adapterMask = new CXEMatterSpecialAdapter(context, listMask, callbackMask);
                gv.setAdapter(adapterMask);
                listener.onClickShowMask();
                setMaskValue();
                gv.setAnimation(AnimationUtils.makeInAnimation(context, false));
                gv.setVisibility(VISIBLE);

            } else if (index == 2) {
                adapterMatte = new CXEMatterSpecialAdapter(context, listMatte, callbackMatte);
                gv.setAdapter(adapterMatte);
                setMatteValue();
                gv.setAnimation(AnimationUtils.makeInAnimation(context, false));
                gv.setVisibility(VISIBLE);

                if (listener != null) {
                    listener.onClickHideMask();
                }

            } else if (index == 3) {
                // Location has no grid. It is highlighted and refreshed before the clickable
                // check, so the button shows as selected even when disabled, but the toggle and
                // listener call happen only when clickable.
                if (listener != null) {
                    listener.onClickHideMask();
                }
                gv.setVisibility(GONE);
                if (listType != null) {
                    listType.get(selectIndex).setSelected(true);
                }

                if (adapterType != null) {
                    adapterType.notifyDataSetChanged();
                }

                if (!addressClickAble) {
                    return;
                }
                // Flips the state, updates the icon through setIsShowAddress, then reports the new
                // state.
                isShowAddress = !isShowAddress;
                setIsShowAddress(isShowAddress);

                if (listener != null) {
                    listener.onClickAddress(isShowAddress);
                }
                return;

            } else if (index == 4) {
                // Speed is offered only when the listener reports the clip is not an image; the
                // grid is hidden either way.
                if (listener != null) {
                    listener.onClickHideMask();
                }
                gv.setVisibility(GONE);

                if (listener != null && !listener.isImage()) {

                    listener.onClickSpeed();
                }

                if (listType != null) {
                    listType.get(selectIndex).setSelected(true);
                }

                if (adapterType != null) {
                    adapterType.notifyDataSetChanged();
                }

                return;

            }


            // Shared ending for the filter, mask and matte branches: highlight the new category
            // and redraw the row.
            if (listType != null) {
                listType.get(selectIndex).setSelected(true);
            }


            if (adapterType != null) {
                adapterType.notifyDataSetChanged();
            }

        }

    };


    /**
     * Moves the check mark in the filter list. Tapping the already checked item does nothing and
     * the listener is not called. Example: indexFilter 2, tap 5, item 2 unchecked, item 5 checked,
     * changeFilter(5).
     */
    CXESpecialImageAdapterCallback callbackFilter = new CXESpecialImageAdapterCallback() {

        @Override
        public void click(int index) {
            if (indexFilter != index) {
                listFilter.get(indexFilter).setChecked(false);
                adapterFilter.notifyDataSetChanged();

                indexFilter = index;
                listFilter.get(indexFilter).setChecked(true);
                adapterFilter.notifyDataSetChanged();

                if (listener != null) {
                    listener.changeFilter(indexFilter);
                }

            }

        }

    };


    /**
     * Same check-moving rule for the mask list, reporting through changeMask.
     */
    CXESpecialImageAdapterCallback callbackMask = new CXESpecialImageAdapterCallback() {

        @Override
        public void click(int index) {
            if (indexMask != index) {
                listMask.get(indexMask).setChecked(false);
                adapterMask.notifyDataSetChanged();

                indexMask = index;
                listMask.get(indexMask).setChecked(true);
                adapterMask.notifyDataSetChanged();

                if (listener != null) {
                    listener.changeMask(indexMask);
                }
            }
        }
    };


    /**
     * Same check-moving rule for the matte list, reporting through changeMatte.
     */
    CXESpecialImageAdapterCallback callbackMatte = new CXESpecialImageAdapterCallback() {

        @Override
        public void click(int index) {
            if (indexMatte != index) {
                listMatte.get(indexMatte).setChecked(false);
                adapterMatte.notifyDataSetChanged();

                indexMatte = index;
                listMatte.get(indexMatte).setChecked(true);
                adapterMatte.notifyDataSetChanged();

                if (listener != null) {
                    listener.changeMatte(indexMatte);
                }
            }
        }
    };


    private void findView(View view) {
        gv = view.findViewById(R.id.mv_matter_special_rcv_special);
        rcvType = view.findViewById(R.id.mv_matter_special_rcv_type);
        re = view.findViewById(R.id.re);

    }

    /**
     * The category row scrolls horizontally; both background colors come from the shared color
     * definitions.
     */
    private void setView() {
        re.setBackgroundColor(CXECommonDefine.getInstance().getColor().CXEBottomBackground);
        LinearLayoutManager manager = new LinearLayoutManager(context);
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        rcvType.setLayoutManager(manager);
        gv.setBackgroundColor(CXECommonDefine.getInstance().getColor().CXEBottomItemBackground);
    }

    /**
     * Sizes the grid to hold the list in two rows. The count is raised to at least 10, col is the
     * count divided by 2 rounded up, and the grid width is col columns of screenWidth / NUM.
     * Example: 13 filters on a 1080 pixel screen give col 7, width 1080 * 7 / 5 = 1512, column
     * width 216, 7 columns; 4 filters are raised to 10, giving 5 columns exactly one screen wide.
     * The height -2 is WRAP_CONTENT.
     */
    private void setFilterValue() {
        int len = adapterFilter.getCount();
        if (len < 10) {
            len = 10;
        }

        int col = len % 2 == 0 ? (len / 2) : (len / 2 + 1);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(CXEAppConstants.screenWidth * col / NUM, -2);
        gv.setLayoutParams(params);

        gv.setColumnWidth(CXEAppConstants.screenWidth / NUM);
        gv.setStretchMode(GridView.NO_STRETCH);
        gv.setStretchMode(GridView.NO_STRETCH);
        if (len <= NUM - 2) {
            gv.setNumColumns(len);
        } else {
            gv.setNumColumns(col);
        }
    }

    /**
     * Same two-row sizing as setFilterValue, counted from the mask adapter.
     */
    private void setMaskValue() {
        int len = adapterMask.getCount();
        if (len < 10) {
            len = 10;
        }

        int col = len % 2 == 0 ? (len / 2) : (len / 2 + 1);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(CXEAppConstants.screenWidth * col / NUM, -2);
        gv.setLayoutParams(params);
        gv.setColumnWidth(CXEAppConstants.screenWidth / NUM);
        gv.setStretchMode(GridView.NO_STRETCH);
        gv.setStretchMode(GridView.NO_STRETCH);
        if (len <= NUM - 2) {
            gv.setNumColumns(len);
        } else {
            gv.setNumColumns(col);
        }
    }

    /**
     * Same two-row sizing as setFilterValue, counted from the matte adapter.
     */
    private void setMatteValue() {
        int len = adapterMatte.getCount();
        if (len < 10) {
            len = 10;
        }

        int col = len % 2 == 0 ? (len / 2) : (len / 2 + 1);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(CXEAppConstants.screenWidth * col / NUM, -2);
        gv.setLayoutParams(params);
        gv.setColumnWidth(CXEAppConstants.screenWidth / NUM);
        gv.setStretchMode(GridView.NO_STRETCH);
        gv.setStretchMode(GridView.NO_STRETCH);
        if (len <= NUM - 2) {
            gv.setNumColumns(len);
        } else {
            gv.setNumColumns(col);
        }
    }


    /**
     * Builds the category list first, then the three option lists. Checking the item at
     * indexFilter or indexMask needs that many items to exist; an empty filter or mask list makes
     * the get call throw.
     */
    private void setList() {
        setTypeList();

        CXEFxCreatorImpl fxCreator = CXEEditGlobal.getInstance().getFxCreator();

        listFilter = new ArrayList<CXESpacialTypeMode>();
        for (int i = 0; i < fxCreator.filterCount(); i++) {
            CXESpacialTypeMode mode = new CXESpacialTypeMode();
            mode.setName(fxCreator.filterName(i));
            mode.setRes(fxCreator.filterImage(i));
            listFilter.add(mode);
        }

        listFilter.get(indexFilter).setChecked(true);

        listMask = new ArrayList<CXESpacialTypeMode>();

        for (int i = 0; i < fxCreator.maskCount(); i++) {
            CXESpacialTypeMode mode = new CXESpacialTypeMode();
            mode.setName(fxCreator.maskName(i));
            // Mask items carry a bitmap from the fx creator plus a fixed sample image resource.
            mode.setBitmap(fxCreator.maskBitmap(i));
            mode.setRes(R.mipmap.fxsample);
            listMask.add(mode);
        }

        listMask.get(indexMask).setChecked(true);


        List<CXEMatteModel> matteModelList = CXEMatteDataManager.getInstance(context).getMatteModelList();
        listMatte = new ArrayList<CXESpacialTypeMode>();


        // A null matte model list leaves listMatte empty with nothing checked; the check below
        // runs only when models exist.
        if (matteModelList != null) {
            for (int i = 0; i < matteModelList.size(); i++) {
                CXESpacialTypeMode mode = new CXESpacialTypeMode();
                int sourceId = matteModelList.get(i).getNameResId();
                // A name resource id of 0 means no name was given, so the generic no-matte string
                // is shown.
                if (sourceId != 0) {
                    mode.setName(context.getString(sourceId));
                } else {
                    mode.setName(context.getString(R.string.matter_null));
                }
                mode.setBitmap(CXEMatteDataManager.getInstance(context).bitmapByIcon(matteModelList.get(i).sampleimagename));
                mode.setRes(R.mipmap.fxsample);
                listMatte.add(mode);
            }

            listMatte.get(indexMatte).setChecked(true);
        }

    }


    /**
     * Creates the four category entries in the order the rest of the code indexes them. The
     * location icon takes one of three states: disabled when not clickable, focused when clickable
     * and shown, plain otherwise.
     */
    private void setTypeList() {
        listType = new ArrayList<CXESubFunctionItemModel>();

        CXESubFunctionItemModel mode = new CXESubFunctionItemModel();

        mode.setResId(R.mipmap.timelinefliter);
        mode.setName(context.getString(R.string.filter));
        listType.add(mode);

        CXESubFunctionItemModel mode1 = new CXESubFunctionItemModel();

        mode1.setResId(R.mipmap.mask);
        mode1.setName(context.getString(R.string.mask));
        listType.add(mode1);

        CXESubFunctionItemModel mode2 = new CXESubFunctionItemModel();

        mode2.setResId(R.mipmap.matta);
        mode2.setName(context.getString(R.string.mask_1));
        listType.add(mode2);


        CXESubFunctionItemModel mode3 = new CXESubFunctionItemModel();

        mode3.setResId(R.mipmap.small_address);
        mode3.setName(context.getString(R.string.location));
        listType.add(mode3);

        if (listType != null) {
            if (addressClickAble) {
                if (isShowAddress) {
                    listType.get(3).setResId(R.mipmap.small_address_focus);
                } else {
                    listType.get(3).setResId(R.mipmap.small_address);
                }
            } else {
                listType.get(3).setResId(R.mipmap.small_address_disable);
            }
        }

    }

    private void setListener() {

    }


    /**
     * Receives the panel's events: index changes for each option list, requests to show or hide
     * the mask, the new location state, the speed request, and answers whether the clip is an
     * image.
     */
    interface CXEMatteSpecialViewListener {
        void changeFilter(int index);

        void changeMask(int index);

        void changeMatte(int index);


        void onClickShowMask();

        void onClickHideMask();

        void onClickAddress(boolean isShow);

        void onClickSpeed();

        boolean isImage();
    }

}
