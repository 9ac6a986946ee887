package com.ixnevex.cxengine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import android.graphics.Bitmap;

import com.ixnevex.cxedata.interfaces.Fx.CXEFxManageInterface;
import com.ixnevex.cxedata.interfaces.Fx.CXEFxObject;
import com.ixnevex.cxengine.implement.CXFxManage;
import com.ixnevex.cxengine.implement.render.CXRenderContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGLES20Logs.class)
public class FxSamplePictureTest {

    @Test
    public void renderToBitmapGivesAPictureOfTheSampleSize() {
        CXRenderContext context = CXRenderContext.instance();
        context.init(RuntimeEnvironment.getApplication());
        CXEFxObject fx = CXFxManage.INSTANCE.createInstance(CXEFxManageInterface.FX_ID_Inner_Inkwell);
        Bitmap sample = Bitmap.createBitmap(96, 54, Bitmap.Config.ARGB_8888);

        Bitmap picture = context.renderToBitmap(fx, sample);

        assertNotSame(sample, picture);
        assertEquals(96, picture.getWidth());
        assertEquals(54, picture.getHeight());
    }
}
