/*
 * Defines the editing engine's lifecycle and the parameter and status types passed to it. Its
 * methods fall into setup and status, timeline data (set, update, release), playback (play, seek,
 * stop, view binding) and export (prepare, start, stop compile), each returning an int whose
 * meaning the implementation sets. Progress flows back through the Notifiable held in each Play,
 * Seek or Compile parameter, and each parameter's release() drops that callback reference.
 */
package com.ixnevex.cxengine;

import android.content.Context;
import android.content.res.AssetManager;
import android.view.SurfaceView;

import com.ixnevex.cxedata.interfaces.Engine.CXEEngineCoreData;

public interface CXEngineInterface{

	//static variable
	static final String strCompile_1080x1920_Mp4 = "1080x1920_Mp4";
	/**
	 * With the line above, these are export preset names written as width x height then container.
	 * Each string also exists as a PRESET_ constant in CompileParam, for example "720x1280_Mp4" is
	 * PRESET_mp4_720x1280.
	 */
	static final String strCompile_720x1280_Mp4 = "720x1280_Mp4";
	static final String strCompile_540x960_Mp4 = "540x960_Mp4";
	static final String strCompile_360x640_Mp4 = "360x640_Mp4";
	static final String strCompile_1280x720_Mp4 = "1280x720_Mp4";
	static final String strCompile_960x540_Mp4 = "960x540_Mp4";
	static final String strCompile_640x360_Mp4 = "640x360_Mp4";
	static final String strCompile_1920x1080_Mp4 = "1920x1080_Mp4";

	static final String strCompile_1024x1024_Mp4 = "1024x1024_Mp4";
	static final String strCompile_1280x1280_mp4 = "1280x1280_mp4";
	static final String strCompile_640x640_Mp4 = "640x640_Mp4";
	static final String strCompile_256x256_Mp4 = "256x256_Mp4";


	/**
	 * engine init / unInit / status
	 */
	int initialize(InitParam initParam);
	int uninitialize();
	Status getEngineStatus();

	/**
	 * load data relative
	 */
	int setEngineData(CXEEngineCoreData data);
	int updateEngineData();
	int releaseEngineData();

	/**
	 * Playing control
	 */
	int play(PlayParam playParam);
	int seek(SeekParam seekParam);
	int stop();
	int setView(SurfaceView surface,BridgedSurfacedNotify uiNoti);

	/**
	 * Compile control
	 */
	int prepareCompileEngine(CompileParam compileParam);
	int startCompile();
	int stopCompile(StopReason reason);

	void setCgRenderAble(CXEngineCGRender.CGRenderAble cgRender);


	//description
	class Status{

		/**
		 * Leaves every field at its initialiser below: action seek, stage preparing, empty error,
		 * and zero position and duration.
		 */
		public Status(){}

		public Status(Action action,ActionStage status){
			this.action = action;
			this.status = status;
		}

		public Status(Action action,ActionStage status,String error ){
			this.action = action;
			this.status = status;
			this.error = error;
		}

		public Status(Action action,ActionStage status,double position,double duration,String error ){
			this.action = action;
			this.status = status;
			this.position = position;
			this.duration = duration;
			this.error = error;
		}



		public Action action = Action.seek;
		public ActionStage status = ActionStage.preparing;
		/**
		 * Starts as an empty string, so error.isEmpty() works without a null check unless a
		 * constructor was given null.
		 */
		public String error = new String();
		public double position = 0;
		public double duration = 0;

		/**
		 * Compares only action and stage; error, position and duration are ignored. For example,
		 * new Status(Action.play, ActionStage.running, 12.5, 60, "") equals Play even though Play
		 * has position 0.
		 */
		@Override
		public boolean equals(Object o) {
			if (this == o) {
				return true;
			}
			if (o == null) {
				return false;
			}
			if (getClass() != o.getClass()) {
				return false;
			}
			Status other = (Status)o;
			// Enum constants are single instances, so comparing them with != is exact.
			if ((other.action != this.action) || (other.status != this.status)) {
                return false;
            }
			return true;
		}
		/**
		 * Reference statuses meant to be compared through equals, which matches any status with
		 * the same action and stage.
		 */
		static public final Status Seek = new Status(Action.seek,ActionStage.preparing);
		static public final Status PrePlay = new Status(Action.play,ActionStage.preparing);
		static public final Status Play = new Status(Action.play,ActionStage.running);
		static public final Status PreCompile = new Status(Action.compile,ActionStage.preparing);
		static public final Status Compiling = new Status(Action.compile,ActionStage.running);
	}




	//enum const
	static enum Action{
		/**
		 * The codes follow declaration order, 0, 1, 2, so each code equals the constant's
		 * ordinal().
		 */
		seek(0),
		play(1),
		compile(2);

		//the member of the enum
		private int value;

		//custom the constructor
		private Action(int _value){
			this.value = _value;
		}
	}

	static enum ActionStage{
		preparing(0),
		running(1),
		running_loopend(2),
		cancelled(3),
		finished(4);
		//the member of the enum
		private int value;

		//custom the constructor
		private ActionStage(int _value){
			this.value = _value;
		}
	}

	static enum StopReason{
		finish(0),
		cancel(1),
		willResignActive(2);

		//the member of the enum
		private int value;

		//custom the constructor
		private StopReason(int _value){
			this.value = _value;
		}
	}

	//notify call back
	interface Notifiable{
		/**
		 * Receives the same four values a Status carries beyond its action: stage, position,
		 * duration and error text.
		 */
		public int notify(ActionStage stage, double position, double duration, String error);
        };
	interface BridgedSurfacedNotify
	{
		public void created();
	}


	/**
	 * The defaults describe 48000 Hz, 16-bit stereo audio with 960-frame buffers, which is 20 ms
	 * per buffer (960 / 48000), and a 1920x1080 timeline with framerate 25 and scale 1.
	 */
	public static class InitParam{
		public Context context;
		public AssetManager assetManager;

        public int deviceSampleRate = 48000;
        public int deviceFramesPerBuffer = 960;
        public int deviceSampleBits = 16;
        public int deviceChannels = 2;

		public int framerate = 25;
		public int framerate_scale = 1;

		public int timeline_width = 1920;
		public int timeline_height = 1080;


	};

	public static class SeekParam{
		public enum SEEK_TYPE{
			seekPreviousFrame(0),
			seekNextFrame(1),
			seek(2),
			updateSeek(3),
			scrubSeek(4),
			playNextFrame(5);
			
			//the member of the enum
			private int value;
			
			//custom the constructor
			private SEEK_TYPE(int _value){
				this.value = _value;
			}
		}
		
		/**
		 * Fields that a constructor does not set keep their defaults: seek type seek, seek point 0
		 * and no callback.
		 */
		public SeekParam(){
			
		}
		
		public SeekParam(double _seekPoint){
			this.seekPoint = _seekPoint;
		}
		
		public SeekParam(double _sp,Notifiable _noti){
			this.seekPoint = _sp;
			this.notify = _noti;
		}
		
		public SeekParam(SEEK_TYPE _st,double _sp){
			this.seekType = _st;
			this.seekPoint = _sp;
		}
		
		public SeekParam(SEEK_TYPE _st,double _sp,Notifiable _noti){
			this.seekType = _st;
			this.seekPoint = _sp;
			this.notify = _noti;
		}
		
		/**
		 * Clears only the callback, so the parameter no longer keeps the listener reachable; the
		 * seek type and points stay as they are.
		 */
		public void release(){
			this.notify = null;
		}
		
		public SEEK_TYPE seekType = SEEK_TYPE.seek;
		public double seekPoint = 0;
		/**
		 * No constructor sets it, so it stays 0 unless it is assigned directly.
		 */
		public double realSeekPoint = 0;
		public Notifiable notify = null;
	};

	public static class PlayParam{
		public PlayParam(){
			
		}
		
		public PlayParam(Notifiable _noti){
			this.notify = _noti;
		}
		
		/**
		 * As in SeekParam, this only drops the callback reference.
		 */
		public void release(){
			this.notify = null;
		}

		public Notifiable notify = null;
		
	};

	/**
	 * The square 360, 720 and 1080 presets here have no strCompile counterpart above. 1280x1280
	 * ends in a lowercase "mp4" in both places, so string comparisons must match that case.
	 */
	static public class CompileParam{
		public static final String PRESET_mp4_1024x1024 = "1024x1024_Mp4";
		public static final String PRESET_mp4_1280x1280 = "1280x1280_mp4";
		public static final String PRESET_mp4_640x640 = "640x640_Mp4";
		public static final String PRESET_mp4_360x360 = "360x360_Mp4";
		public static final String PRESET_mp4_1920x1080 = "1920x1080_Mp4";
		public static final String PRESET_mp4_1280x720 = "1280x720_Mp4";
		public static final String PRESET_mp4_1080x1080 = "1080x1080_Mp4";
		public static final String PRESET_mp4_720x720 = "720x720_Mp4";
		public static final String PRESET_mp4_256x256 = "256x256_Mp4";
		public static final String PRESET_mp4_1080x1920 = "1080x1920_Mp4";
		public static final String PRESET_mp4_540x960 = "540x960_Mp4";
		public static final String PRESET_mp4_720x1280 = "720x1280_Mp4";
		public static final String PRESET_mp4_640x360 = "640x360_Mp4";
		public static final String PRESET_mp4_960x540 = "960x540_Mp4";
		public static final String PRESET_mp4_360x640 = "360x640_Mp4";



		public CompileParam(){

		}

		/**
		 * compileType has no constructor argument and stays an empty string unless assigned.
		 */
		public CompileParam(String _presetType, double _inPoint, double _outPoint, String _outputPath, Notifiable _noti){
			this.presetFileType = _presetType;
			this.inPoint = _inPoint;
			this.outPoint = _outPoint;
			this.filePath = _outputPath;
			this.notify = _noti;
		}

		public void release(){
			this.notify = null;
		}

		//compile quality，video extract type, resource
		public String presetFileType = "";
		public String compileType = "";
		public double inPoint = 0;
		public double outPoint = 0;
		public String filePath = "";
		public Notifiable notify = null;
	};

}
