package com.ixnevex.cxeeditor.impl.data;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.ixnevex.cxeeditor.impl.music.CXEAudio;
import com.ixnevex.cxeeditor.impl.music.CXEAudioType;
import com.ixnevex.cxeeditor.impl.utils.CXEContext;
import com.ixnevex.cxeutility.source.CXEPath;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CXECataloguesTest {
    private Context context;

    @Before
    public void setUp() {
        // as the editor screen starts
        context = RuntimeEnvironment.getApplication();
        CXEPath.builder(context);
        CXEContext.getInstance().setContext(context);
    }

    private static void assertCopied(String path) {
        assertTrue(path, new File(path).length() > 0);
        assertTrue(path, path.startsWith(CXEPath.getInstance().data()));
    }

    @Test
    public void cataloguesLoadWithNamesPicturesAndFiles() {
        CXETitlesDataManager titles = CXETitlesDataManager.getInstance(context);
        assertFalse(titles.getModelList().isEmpty());
        for (CXETitlesAndTrailerModel model : titles.getModelList()) {
            assertFalse(model.getName().isEmpty());
            assertTrue(model.getDuration() > 0);
            assertNotNull(titles.bitmapByIcon(model.getImagePathName()));
            assertCopied(titles.pathVideo(model.getPathName()));
        }

        CXETralierDataManager trailers = CXETralierDataManager.getInstance(context);
        assertFalse(trailers.getModelList().isEmpty());
        for (CXETitlesAndTrailerModel model : trailers.getModelList()) {
            assertFalse(model.getName().isEmpty());
            assertNotNull(trailers.bitmapByIcon(model.getImagePathName()));
            assertCopied(trailers.pathVideo(model.getPathName()));
        }

        CXEMatteDataManager mattes = CXEMatteDataManager.getInstance(context);
        assertFalse(mattes.getMatteModelList().isEmpty());
        for (CXEMatteModel model : mattes.getMatteModelList()) {
            assertNotEquals(model.imageKey, 0, model.getNameResId());
            assertNotNull(mattes.bitmapByIcon(model.sampleimagename));
            assertCopied(model.imagename);
        }

        // sticker groups, named by string resources as the bottom menu shows them
        List<CXECGAnimationGroup> groups = CXECGAnimationDataManager.getInstance(context).getAnimationList();
        assertFalse(groups.isEmpty());
        for (CXECGAnimationGroup group : groups) {
            int nameId = context.getResources().getIdentifier(group.name, "string", context.getPackageName());
            assertFalse(context.getString(nameId).isEmpty());
            assertNotNull(CXECGAnimationDataManager.getInstance(context).bitmapByIcon(group.iconPath));
            assertFalse(group.items.isEmpty());
            for (CXECGAnimationItem item : group.items) {
                assertNotNull(CXECGAnimationDataManager.getInstance(context).bitmapByIcon(item.iconPath));
                assertCopied(CXECGAnimationDataManager.getInstance(context).pathByIcon(item.templatePath));
            }
        }

        CXETLTemplateData templates = CXETLTemplateData.getInstance();
        assertTrue(templates.tempateCount() > 0);
        for (int i = 0; i < templates.tempateCount(); i++) {
            assertNotEquals(templates.templateName(i), 0, templates.titleFromJsonText(templates.templateName(i)));
            assertNotNull(templates.templateIcon(context, i));
            CXETLTemplateData.CXETLTemplateItem item = templates.templateItem(i);
            assertFalse(item.clips.isEmpty());
            if (!item.musicId.isEmpty()) {
                assertCopied(templates.templateMusicPath(item.musicId, item.musicFrom));
            }
        }

        CXEAudio audio = CXEAudio.getInstance();
        for (CXEAudioType type : new CXEAudioType[]{CXEAudioType.MusicSubject, CXEAudioType.AudioEffect}) {
            assertTrue(audio.count(type) > 0);
            for (int i = 0; i < audio.count(type); i++) {
                assertFalse(audio.name(i, type, context).isEmpty());
                audio.copyFile(i, type);
                assertCopied(audio.audioPath(i, type));
            }
        }
    }
}
