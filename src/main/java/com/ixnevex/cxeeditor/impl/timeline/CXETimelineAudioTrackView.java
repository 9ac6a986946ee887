/*
 * A RelativeLayout that draws the audio track of the timeline: it inflates a layout, then adds one
 * CXETimelineAudioClipView per audio to its container re and keeps them in the list clips. Clip
 * data comes from the CXETimlineViewDelegate, and clip events go through one shared listener to
 * the track's own CXETimelineAudioTrackViewListener, which handles scrolling, time and width. The
 * field isShowOut records whether one clip currently shows its "out" view; clicks,
 * updateAudioTrackData, showAudioOut and hideAudioOut change it, and the delegate hears of it
 * through changeAudioMenuState. Both setTimlineViewDelegate and setCallBack must be called before
 * clips are added or clicked, since those paths use both without checking.
 */
package com.ixnevex.cxeeditor.impl.timeline;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.ixnevex.cxedata.interfaces.Timeline.CXETimelineClipDataHandle;
import com.ixnevex.cxeditor.cxeditor.R;
import com.ixnevex.cxeeditor.impl.CXETimlineViewDelegate;

import java.util.ArrayList;
import java.util.List;

public class CXETimelineAudioTrackView  extends RelativeLayout{
    private RelativeLayout re;
    private Context context;
    private boolean isShowOut = false;
    private CXETimlineViewDelegate timlineViewDelegate;
    private CXETimelineAudioTrackViewListener callback;
    private List<CXETimelineAudioClipView> clips = new ArrayList<CXETimelineAudioClipView>();
    /**
     * Shared by every clip. Methods that return a double give 0 when no callback is set; the void
     * ones call it directly and need it set.
     */
    private CXETimelineAudioClipView.CXETimelineAudioClipViewListener audioClipViewListener = new CXETimelineAudioClipView.CXETimelineAudioClipViewListener() {
        @Override
        public double getScrollX(double x) {
        	// Negative positions are clamped before being passed on, so x = -15 is asked about as
        	// 0.
        	if (x < 0) {
				x = 0;
			}
        	if (callback != null) {
				return callback.getScrollX(x);
			} else {
				return 0;
			}
        }

        @Override
        public double getTime(double time) {
        	if (callback != null) {
				return callback.getTime(time);
			} else {
				return 0;
			}
        }

        @Override
        public void audioClipClick(CXETimelineClipDataHandle clipDataHandle) {
        	// Clicks are ignored while timlineViewDelegate.isEditIngCG() is true.
        	if (timlineViewDelegate.isEditIngCG()) {
				return;
			}
            // A single track-wide flag is toggled, not a per-clip one: with clip A shown, a click
            // on clip B sets the flag to false and hides every clip rather than switching to B.
            isShowOut = isShowOut ? false : true;
            updateClipOutShowState(clipDataHandle);
            timlineViewDelegate.changeAudioMenuState(isShowOut);
            if (isShowOut) {
            	// The scroll is reset only when a clip has just been shown, not when it is hidden.
            	callback.resetScroll(clipDataHandle);
			}
        }

        @Override
        public void setScrollViewScrollEnable(boolean isEnable) {
        	callback.setScrollViewScrollEnable(isEnable);
        }

        @Override
        public void setScrollBy(int mX) {
        	callback.setScrollBy(mX);
        }

		@Override
		public void resetScroll(CXETimelineClipDataHandle clipDataHandle) {
			callback.resetScroll(clipDataHandle);
		}

		@Override
		public double getTimelineWidth() {
			if (callback != null) {
				return callback.getTimelineWidth();
			} else {
				return 0;
			}
		}
    };

    public CXETimelineAudioTrackView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflating with this as the root attaches the layout's views to the track itself, so
        // findView can look up re inside it.
        View v = inflater.inflate(R.layout.view_timeline_audio_track, this);
        this.findView(v);
    }

    public boolean isShowOut() {
        return isShowOut;
    }
    
    public void updateAudio(int index){
    	// Out-of-range indices are ignored; the clip is refreshed with null data, and what that
    	// does is up to the clip view.
    	if (index < 0 || index > this.clips.size() - 1) {
			return;
		}
    	this.clips.get(index).updateAudioView(null);
    }
    
    public void updateTemplate(){
    	int length = clips.size();
    	for (int i = 0; i < length; i++) {
    		this.clips.get(i).updateAudioView(null);
		}
    }

    /**
     * Clips whose list is empty are left alone; otherwise each clip recomputes its own layout for
     * the new zoom.
     */
    public void zoom() {
        if (clips == null || clips.size() <= 0) {
            return;
        }
        int length = this.clips.size();
        for (int i = 0; i < length; i++) {
            CXETimelineAudioClipView clip = this.clips.get(i);
            clip.zoom();
        }
    }

    /**
     * Brings the number of clip views in line with count, reusing existing views: with 3 clips and
     * count 5, clips 0 to 2 are rebound and 3 and 4 are added; with 5 clips and count 2, clips 0
     * and 1 are rebound and 4, 3 and 2 are removed.
     */
    public void updateAudioTrackData(int count,int index) {
    	int clipCount = clips.size();
        if (clipCount >= count) {
            for (int i = 0; i < count; i++) {
            	this.clips.get(i).updateAudioView(timlineViewDelegate.getAudio(i)); 
                this.clips.get(i).bringToFront();
            }
            if (clipCount > count) {
                // Removal runs from the end backwards so that each remove(i) leaves the lower
                // indices valid.
                for (int i = clipCount - 1; i >= count; i--) {
                    this.re.removeView(this.clips.get(i));
                    this.clips.remove(i);
                }
            }
        } else if (count > clipCount) {
        	for (int i = 0; i < clipCount; i++) {
        		this.clips.get(i).updateAudioView(timlineViewDelegate.getAudio(i)); 
                this.clips.get(i).bringToFront();
            }
            for (int i = clipCount; i < count; i++) {
            	addClip(i, timlineViewDelegate.getAudio(i));
                this.clips.get(i).bringToFront();
            }
        }
        // The flag is rebuilt from the clips; if any clip is shown, showAudioOut then shows only
        // the clip at index, whatever clip was shown before.
        isShowOut = false;
        for (int i = 0; i < count; i++) {
            if (clips.get(i).isShowOut()) {
                isShowOut = true;
                break;
            }
        }
        if (isShowOut) {
            showAudioOut(index);
        }
    }

    /**
     * Returns the data of the first clip whose out view is shown, or null if none is shown.
     */
    public CXETimelineClipDataHandle getShowClipData() {
    	int length = clips.size();
    	for (int i = 0; i < length; i++) {
			if (clips.get(i).isShowOut()) {
				return clips.get(i).getData();
			}
		}
    	return null;
    }

    /**
     * Returns the live list itself, so changes made by a caller also change what this view tracks.
     */
    public List<CXETimelineAudioClipView> getClips() {
        return clips;
    }

    public void setTimlineViewDelegate(CXETimlineViewDelegate timlineViewDelegate) {
        this.timlineViewDelegate = timlineViewDelegate;
    }

    public void setCallBack(CXETimelineAudioTrackViewListener listener) {
        this.callback = listener;
    }

    private void findView(View v) {
        re = v.findViewById(R.id.view_timeline_audio_track_re);
    }
    /**
     * A new clip starts with its out view hidden. An index past the end appends; otherwise the
     * clip is inserted at index in both re and the list.
     */
    public void addClip(int index,CXETimelineClipDataHandle data){
    	CXETimelineAudioClipView atv= new CXETimelineAudioClipView(context);
        atv.setCallback(audioClipViewListener);
        atv.setTimlineViewDelegate(timlineViewDelegate);
        atv.setClicpData(data);
        atv.setOutVisibility(View.INVISIBLE);
    	if (clips == null) {
			clips = new ArrayList<>();
		}
    	if (index > this.clips.size() - 1) {
			re.addView(atv);
			clips.add(atv);
		} else {
			re.addView(atv,index);
			clips.add(index,atv);
		}
    }
    /**
     * Does the same search as getShowClipData: the first shown clip's data, or null.
     */
    public CXETimelineClipDataHandle getShowAudio() {
    	int length = clips.size();
    	for (int i = 0; i < length ; i++) {
			if (clips.get(i).isShowOut()) {
				return clips.get(i).getData();
			}
		}
    	return null;
    }

    /**
     * The flag is cleared even when there are no clips.
     */
    public void hideAudioOut() {
        isShowOut = false;
        if (clips == null || clips.size() == 0) {
            return;
        }
        int length = clips.size();
        for (int i = 0; i < length; i++) {
        	CXETimelineAudioClipView clip = clips.get(i);
            clip.setOutVisibility(View.INVISIBLE);
        }
    }

    /**
     * The flag is set even when there are no clips, and an index outside the list hides every
     * clip.
     */
    public void showAudioOut(int index) {
        isShowOut = true;
        if (clips == null || clips.size() == 0) {
            return;
        }

        int length = clips.size();
        for (int i = 0; i < length; i++) {
        	CXETimelineAudioClipView clip = clips.get(i);

            if (i == index) {
                clip.setOutVisibility(View.VISIBLE);

            } else {
                clip.setOutVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Out-of-range indices are ignored; the view is taken out of re before the list entry is
     * dropped.
     */
    public void removeClip(int index) {
        if (index < 0 || index > this.clips.size() - 1) {
            return;
        }
        this.re.removeView(this.clips.get(index));
        this.clips.remove(index);
    }

    /**
     * Each clip takes its data from the delegate at the same index, so the delegate must hold
     * audio for indices startIndex to startIndex+count-1.
     */
    public void addClips(int startIndex,int count){
        for (int i = startIndex; i < startIndex+count; i++) {
            addClip(i, timlineViewDelegate.getAudio(i));
        }
    }

    /**
     * The target is found through the delegate's index for the data, not through the clips
     * themselves; the shown clip is brought to the front so it draws over the others, and an index
     * that matches no clip hides all of them.
     */
    private void updateClipOutShowState(CXETimelineClipDataHandle data) {

        if (data == null) {
            return;
        }
        if (clips == null || clips.size() == 0) {
            return;
        }
        int length = clips.size();
        int index = timlineViewDelegate.getAudioIndex(data);

        for (int i = 0; i < length; i++) {
                if (isShowOut) {
                    if (i == index) {
                        clips.get(i).setOutVisibility(View.VISIBLE);
                        clips.get(i).bringToFront();
                    } else {
                        clips.get(i).setOutVisibility(View.INVISIBLE);
                    }
                } else {
                    clips.get(i).setOutVisibility(View.INVISIBLE);
                }
        }

    }

    /**
     * Implemented by the owner of this track, which answers position, time and width questions and
     * scrolls the timeline for the clips.
     */
    interface CXETimelineAudioTrackViewListener {
        double getScrollX(double x);
        double getTime(double time);
        double getTimelineWidth();
        void setScrollViewScrollEnable(boolean isEnable);
        void setScrollBy(int mX);
        void resetScroll(CXETimelineClipDataHandle clipDataHandle);
    }
}
