/*
 * Renders a blank sample bitmap through each inner and masked effect and checks that the result is
 * a new bitmap of the sample's size. Before rendering, mosaic effects get a tile size and Gaussian
 * blur effects get a blur radius, and both get a centred circle mask; other effects render with
 * their defaults. A second test takes two framebuffers from the shared pool on the render thread
 * and checks that their ids are non-zero and differ.
 */
package com.ixnevex.cxengine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;

import android.graphics.Bitmap;
import android.graphics.PointF;

import com.ixnevex.cxedata.interfaces.Fx.CXEFxCircleMask;
import com.ixnevex.cxedata.interfaces.Fx.CXEFxFilterDescription;
import com.ixnevex.cxedata.interfaces.Fx.CXEFxGaussianBlurDataInterface;
import com.ixnevex.cxedata.interfaces.Fx.CXEFxMosaicDataInterface;
import com.ixnevex.cxedata.interfaces.Fx.CXEFxObject;
import com.ixnevex.cxengine.implement.CXFxManage;
import com.ixnevex.cxengine.implement.filters.CXFramebufferCache;
import com.ixnevex.cxengine.implement.render.CXFramebuffer;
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
        // 96 by 54 is the size every picture below is checked against.
        Bitmap sample = Bitmap.createBitmap(96, 54, Bitmap.Config.ARGB_8888);

        ArrayList<CXEFxFilterDescription> effects = new ArrayList<>(CXFxManage.INSTANCE.fxInnerArray());
        effects.addAll(CXFxManage.INSTANCE.fxWithMaskArray());
        for (CXEFxFilterDescription description : effects) {
            CXEFxObject fx = CXFxManage.INSTANCE.createInstance(description.getKey());
            // The centre is (0.5, 0.5) and the radius 0.2; a new mask is made for each effect, so
            // no two effect instances share one.
            CXEFxCircleMask circle = new CXEFxCircleMask(new PointF(0.5f, 0.5f), 0.2f);
            if (fx instanceof CXEFxMosaicDataInterface) {
                ((CXEFxMosaicDataInterface) fx).setTileSize(0.1f);
                ((CXEFxMosaicDataInterface) fx).setCircleMask(circle);
            } else if (fx instanceof CXEFxGaussianBlurDataInterface) {
                ((CXEFxGaussianBlurDataInterface) fx).setBlurRadius(1.0f);
                ((CXEFxGaussianBlurDataInterface) fx).setCircleMask(circle);
            }

            Bitmap picture = context.renderToBitmap(fx, sample);

            // A distinct object is required, so an effect that handed back its input would fail
            // here.
            assertNotSame(description.getKey(), sample, picture);
            assertEquals(description.getKey(), 96, picture.getWidth());
            assertEquals(description.getKey(), 54, picture.getHeight());
        }
    }

    /** Masked effects draw into pooled intermediates: each must be a framebuffer object of its own. */
    @Test
    public void pooledFramebuffersAreFramebufferObjectsOfTheirOwn() {
        CXRenderContext.instance().init(RuntimeEnvironment.getApplication());
        // The array lets the lambda hand both ids back; the assertions below rely on sync having
        // run the block before it returns.
        final int[] ids = new int[2];
        CXRenderContext.sync(() -> {
            CXFramebuffer first = CXFramebufferCache.INSTANCE.malloc(96, 54);
            CXFramebuffer second = CXFramebufferCache.INSTANCE.malloc(96, 54);
            ids[0] = first.framebufer_id();
            ids[1] = second.framebufer_id();
            // Both buffers are freed only after both are taken, so the second malloc cannot be
            // given the first buffer back from the pool.
            CXFramebufferCache.INSTANCE.free(first);
            CXFramebufferCache.INSTANCE.free(second);
        });
        // GL uses 0 for the default framebuffer, so a non-zero id is a real framebuffer object,
        // and two different ids show the pool did not hand out one object twice.
        assertNotEquals(0, ids[0]);
        assertNotEquals(ids[0], ids[1]);
    }
}
