package com.ixnevex.cxedata.source;

import java.util.Comparator;

/**
 * Orders clips by ascending getPosition(). Equal positions compare as 0.
 * Arguments that are not CXETimelineClipImpl throw ClassCastException.
 */
class CXEClipSortComparator implements Comparator {

    public int compare(Object arg0, Object arg1)
    {
        CXETimelineClipImpl clip1=(CXETimelineClipImpl)arg0;
        CXETimelineClipImpl clip2=(CXETimelineClipImpl)arg1;
        int flag=(clip1.getPosition() > clip2.getPosition() ? 1 : (clip1.getPosition() < clip2.getPosition() ? -1 : 0));
        if(flag == 0){
            return 0;
        }
        else{
            return flag;
        }
    }
}
