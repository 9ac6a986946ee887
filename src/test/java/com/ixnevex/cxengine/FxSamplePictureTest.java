package com.ixnevex.cxengine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import android.graphics.Bitmap;
import android.graphics.PointF;

import com.ixnevex.cxedata.interfaces.Fx.CXEFxCircleMask;
import com.ixnevex.cxedata.interfaces.Fx.CXEFxFilterDescription;
import com.ixnevex.cxedata.interfaces.Fx.CXEFxGaussianBlurDataInterface;
import com.ixnevex.cxedata.interfaces.Fx.CXEFxMosaicDataInterface;
import com.ixnevex.cxedata.interfaces.Fx.CXEFxObject;
import com.ixnevex.cxengine.implement.CXFxManage;
import com.ixnevex.cxengine.implement.render.CXRenderContext;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FxSamplePictureTest {

    /** As the editor's effect menus do: a picture for every filter, and for every mask on a circle. */
    @Test
    public void everyFilterAndMaskGivesAPictureOfTheSampleSize() {
        CXRenderContext context = CXRenderContext.instance();
        context.init(RuntimeEnvironment.getApplication());
        Bitmap sample = Bitmap.createBitmap(96, 54, Bitmap.Config.ARGB_8888);

        ArrayList<CXEFxFilterDescription> effects = new ArrayList<>(CXFxManage.INSTANCE.fxInnerArray());
        effects.addAll(CXFxManage.INSTANCE.fxWithMaskArray());
        for (CXEFxFilterDescription description : effects) {
            CXEFxObject fx = CXFxManage.INSTANCE.createInstance(description.getKey());
            CXEFxCircleMask circle = new CXEFxCircleMask(new PointF(0.5f, 0.5f), 0.2f);
            if (fx instanceof CXEFxMosaicDataInterface) {
                ((CXEFxMosaicDataInterface) fx).setTileSize(0.1f);
                ((CXEFxMosaicDataInterface) fx).setCircleMask(circle);
            } else if (fx instanceof CXEFxGaussianBlurDataInterface) {
                ((CXEFxGaussianBlurDataInterface) fx).setBlurRadius(1.0f);
                ((CXEFxGaussianBlurDataInterface) fx).setCircleMask(circle);
            }

            Bitmap picture = context.renderToBitmap(fx, sample);

            assertNotSame(description.getKey(), sample, picture);
            assertEquals(description.getKey(), 96, picture.getWidth());
            assertEquals(description.getKey(), 54, picture.getHeight());
        }
    }
}
