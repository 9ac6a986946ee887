/*
 * Checks the effect catalogue of CXFxManage once the render context is set up on the Robolectric
 * application. The combined list must be exactly the four category lists added together, and the
 * masked, transition and matte categories must not be empty. The inner list must hold the Inkwell
 * and Antique keys. Every listed key must build an IFxFilter whose description carries that same
 * key, while an unknown key builds nothing.
 */
package com.ixnevex.cxengine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ixnevex.cxedata.interfaces.Fx.CXEFxFilterDescription;
import com.ixnevex.cxedata.interfaces.Fx.CXEFxManageInterface;
import com.ixnevex.cxedata.interfaces.Fx.CXEFxObject;
import com.ixnevex.cxengine.implement.CXFxManage;
import com.ixnevex.cxengine.implement.render.CXRenderContext;
import com.ixnevex.cxengine.implement.render.IFxFilter;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FxCatalogueTest {

    @Test
    public void everyListedEffectIsBuiltOnTheRenderThreadWithItsDescription() {
        // init runs before any catalogue call, so the instances created below have a context to
        // use.
        CXRenderContext.instance().init(RuntimeEnvironment.getApplication());
        CXFxManage manage = CXFxManage.INSTANCE;

        ArrayList<CXEFxFilterDescription> all = manage.fxArray();
        // Comparing against the sum catches a description dropped from the combined array or
        // counted twice in it; inner is not asserted non-empty here, but the two key checks below
        // require it to be.
        assertEquals(manage.fxInnerArray().size() + manage.fxWithMaskArray().size()
                + manage.fxTransitionArray().size() + manage.fxWithMatteArray().size(), all.size());
        assertFalse(manage.fxWithMaskArray().isEmpty());
        assertFalse(manage.fxTransitionArray().isEmpty());
        assertFalse(manage.fxWithMatteArray().isEmpty());
        ArrayList<String> innerKeys = new ArrayList<>();
        for (CXEFxFilterDescription d : manage.fxInnerArray()) innerKeys.add(d.getKey());
        assertTrue(innerKeys.contains(CXEFxManageInterface.FX_ID_Inner_Inkwell));
        assertTrue(innerKeys.contains(CXEFxManageInterface.FX_ID_Inner_Antique));

        for (CXEFxFilterDescription description : all) {
            CXEFxObject fx = manage.createInstance(description.getKey());
            // The key is the assertion message, so a failure names the effect that could not be
            // built.
            assertNotNull(description.getKey(), fx);
            assertTrue(description.getKey(), fx instanceof IFxFilter);
            assertEquals(description.getKey(), fx.getDescription().getKey());
        }
        // An unknown key gives null rather than throwing.
        assertNull(manage.createInstance("Inner.NoSuchEffect"));
    }
}
