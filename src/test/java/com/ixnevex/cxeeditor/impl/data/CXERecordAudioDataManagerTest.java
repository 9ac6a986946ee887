package com.ixnevex.cxeeditor.impl.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.ixnevex.cxeutility.source.CXEPath;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class CXERecordAudioDataManagerTest {
    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        CXEPath.builder(context);
        CXERecordAudioDataManager.instance = null;
    }

    private File recording(String name) throws Exception {
        File file = new File(CXEPath.getInstance().recordAudio(), name);
        FileOutputStream out = new FileOutputStream(file);
        out.write(new byte[]{1, 2, 3});
        out.close();
        return file;
    }

    @Test
    public void addRenameRemoveAndReload() throws Exception {
        CXERecordAudioDataManager manager = CXERecordAudioDataManager.getInstance();
        File first = recording("a.m4a");
        File second = recording("b.m4a");

        // as the editor accepts a take: a generated name, a new uuid, the length in ms
        String firstName = manager.generateAudioName(context);
        manager.add(new CXERecordAudioInfoItem(first.getPath(), "uuid-a", firstName, 1500));
        String secondName = manager.generateAudioName(context);
        manager.add(new CXERecordAudioInfoItem(second.getPath(), "uuid-b", secondName, 2500));
        assertEquals(context.getString(com.ixnevex.cxeditor.cxeditor.R.string.record), firstName);
        assertEquals(firstName + "1", secondName);
        assertEquals(1, manager.getIndexByIdentifier("uuid-b"));

        manager.reNameAtIndex(1, "interview");
        manager.removeAtIndex(0);
        assertFalse(first.exists());
        assertTrue(second.exists());

        // a fresh manager reads the stored list back
        ArrayList<CXERecordAudioInfoItem> items = new CXERecordAudioDataManager().loadItems();
        assertEquals(1, items.size());
        assertEquals("interview", items.get(0).name);
        assertEquals("uuid-b", items.get(0).uuid);
        assertEquals(second.getPath(), items.get(0).path);
        assertEquals(2500, items.get(0).duration);
    }

    @Test
    public void recordingsWhoseFileIsGoneAreLeftOut() throws Exception {
        CXERecordAudioDataManager manager = CXERecordAudioDataManager.getInstance();
        File kept = recording("kept.m4a");
        File lost = recording("lost.m4a");
        manager.add(new CXERecordAudioInfoItem(kept.getPath(), "kept", "kept", 1000));
        manager.add(new CXERecordAudioInfoItem(lost.getPath(), "lost", "lost", 1000));
        // a take whose file never existed is not listed
        manager.add(new CXERecordAudioInfoItem(new File(kept.getParent(), "none.m4a").getPath(), "none", "none", 1000));
        assertEquals(2, manager.count());

        // the check made when the list is first opened drops a recording deleted meanwhile
        assertTrue(lost.delete());
        CXERecordAudioDataManager.instance = null;
        ArrayList<CXERecordAudioInfoItem> items = CXERecordAudioDataManager.getInstance().loadItems();
        assertEquals(1, items.size());
        assertEquals("kept", items.get(0).uuid);
        assertEquals(-1, CXERecordAudioDataManager.getInstance().getIndexByIdentifier("lost"));
    }
}
