package com.ixnevex.cxeeditor.impl.utils;

import com.ixnevex.cxedata.interfaces.Timeline.CXETimelineResourceLoader;
import com.ixnevex.cxeeditor.impl.music.CXEAudio;
import com.ixnevex.cxeeditor.impl.music.CXEAudioType;
import com.ixnevex.cxeutility.source.CXEPath;

/**
 * Resolves a saved background-music clip by its identify to the library music file, copied out of
 * the assets when needed. The result is read as a URL, so it is a file URL.
 */
public class CXEResourceLoader implements CXETimelineResourceLoader {

    @Override
    public String backgroundMusicPath(String identify) {
        int index = CXEAudio.getInstance().indexFromIdentify(identify, CXEAudioType.MusicSubject);
        if (index == CXEAudio.errorIndex) {
            return "";
        }
        CXEAudio.getInstance().copyFile(index, CXEAudioType.MusicSubject);
        return CXEPath.getInstance().path2Url(CXEAudio.getInstance().audioPath(index, CXEAudioType.MusicSubject)).toString();
    }
}
