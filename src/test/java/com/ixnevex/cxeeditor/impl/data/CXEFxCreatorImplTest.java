package com.ixnevex.cxeeditor.impl.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.ixnevex.cxedata.interfaces.Fx.CXEFxManageInterface;
import com.ixnevex.cxedata.interfaces.Fx.CXEFxObject;
import com.ixnevex.cxedata.interfaces.Fx.CXEFxType;
import com.ixnevex.cxeditor.cxeditor.R;
import com.ixnevex.cxengine.CXEngineFactory;
import com.ixnevex.cxengine.ShadowGLES20Logs;
import com.ixnevex.cxengine.implement.render.CXRenderContext;
import com.ixnevex.cxeutility.source.CXEPath;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGLES20Logs.class)
public class CXEFxCreatorImplTest {

    @Test
    public void catalogueListsAndCreatesEachEffect() {
        // as the editor screen sets it up
        Context context = RuntimeEnvironment.getApplication();
        CXEPath.builder(context);
        CXRenderContext.instance().init(context);
        CXEFxCreatorImpl fxCreator = new CXEFxCreatorImpl();
        fxCreator.initialization(CXEngineFactory.instance(), context);

        // filters: "none" first, then each inner filter under its own name and picture
        assertEquals(CXEngineFactory.instance().fxInnerArray().size() + 1, fxCreator.filterCount());
        assertEquals(CXEFxCreatorImpl.noneFxKey, fxCreator.filterKey(0));
        for (int i = 1; i < fxCreator.filterCount(); i++) {
            assertFalse(fxCreator.filterName(i).isEmpty());
            assertNotEquals(0, fxCreator.filterImage(i));
            CXEFxObject fx = fxCreator.createFilter(i);
            assertNotNull(fxCreator.filterName(i), fx);
            assertEquals(fxCreator.filterKey(i), fxCreator.fxKey(fx));
            assertEquals(CXEFxType.Filter, fxCreator.fxType(fx));
            assertEquals(i, fxCreator.filterIndex(fxCreator.fxKey(fx)));
        }

        int inkwell = fxCreator.filterIndex(CXEFxManageInterface.FX_ID_Inner_Inkwell);
        assertEquals(context.getString(R.string.Inkwell_Simplify), fxCreator.filterName(inkwell));
        assertEquals(context.getString(R.string.Inkwell), fxCreator.filterFullName(inkwell));
        assertEquals(R.mipmap.fxsample_inner_inkwell, fxCreator.filterImage(inkwell));

        // masks: each with its sample picture rendered
        assertEquals(5, fxCreator.maskCount());
        for (int i = 1; i < fxCreator.maskCount(); i++) {
            assertFalse(fxCreator.maskName(i).isEmpty());
            CXEFxObject fx = fxCreator.createMask(i);
            assertNotNull(fxCreator.maskName(i), fx);
            assertEquals(CXEFxType.Mask, fxCreator.fxType(fx));
            assertEquals(i, fxCreator.maskIndex(fxCreator.fxKey(fx), fxCreator.maskIsMosaic(i), fxCreator.maskIsCircle(i)));
            assertNotNull(fxCreator.maskBitmap(i));
        }

        // transitions: each created with its direction, found again by index
        assertEquals(17, fxCreator.transitionCount());
        for (int i = 1; i < fxCreator.transitionCount(); i++) {
            assertFalse(fxCreator.transitionName(i).isEmpty());
            assertNotEquals(0, fxCreator.transitionImage(i));
            CXEFxObject fx = fxCreator.createTransition(i);
            assertNotNull(fxCreator.transitionName(i), fx);
            assertEquals(CXEFxType.Transition, fxCreator.fxType(fx));
            assertEquals(fxCreator.transitionName(i), i,
                    fxCreator.transitionIndex(fxCreator.fxKey(fx), fxCreator.transitionType(i), fx));
        }

        // mattes: listed by the matte catalogue, made by the matte key
        CXEMatteDataManager mattes = CXEMatteDataManager.getInstance(context);
        assertFalse(mattes.getMatteModelList().isEmpty());
        CXEFxObject matte = fxCreator.create(mattes.mattaKey());
        assertNotNull(matte);
        assertEquals(CXEFxType.Matte, fxCreator.fxType(matte));
    }
}
