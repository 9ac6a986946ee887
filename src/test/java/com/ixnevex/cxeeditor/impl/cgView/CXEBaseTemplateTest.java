package com.ixnevex.cxeeditor.impl.cgView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CXEBaseTemplateTest {

    @Test
    public void textTemplateReadsIntoFormatPictureAndTitles() {
        Context context = RuntimeEnvironment.getApplication();
        CXEBaseTemplate templates = CXEBaseTemplate.getInstance(context);

        for (CXEBaseTemplateItemType type : new CXEBaseTemplateItemType[]{
                CXEBaseTemplateItemType.News, CXEBaseTemplateItemType.Joys, CXEBaseTemplateItemType.Educations}) {
            assertTrue(type.name(), templates.itemsCount(type) > 0);
            CXEBaseTemplateItem item = templates.plateItem(0, type);
            // the format
            assertTrue(item.videoWidth > 0);
            assertTrue(item.videoHeight > 0);
            // the picture: the plate's own rect, and its image from the assets
            assertTrue(item.rect.width() > 0);
            assertTrue(item.rect.height() > 0);
            assertEquals(item.name, item.images.get(0).image);
            assertTrue(templates.getPath(0, type).endsWith(item.name + ".png"));
            assertNotNull(templates.image(0, type));
            // the titles: each placed inside the plate, opaque, with its font
            assertFalse(item.texts.isEmpty());
            for (CXEBasePlateText text : item.texts) {
                assertEquals(255, Color.alpha(text.textColor));
                assertFalse(text.fontName.isEmpty());
                assertTrue(text.rect.left >= 0 && text.rect.right <= 1.0001f && text.rect.width() > 0);
                assertTrue(text.rect.top >= 0 && text.rect.bottom <= 1.0001f && text.rect.height() > 0);
            }
        }
    }
}
