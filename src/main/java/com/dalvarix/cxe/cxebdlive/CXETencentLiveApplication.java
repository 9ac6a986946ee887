/*
 * Sets up the live-video SDK in the app's main process only: it initializes the SDK with the app
 * ID and account type, creates the background-task singleton, and then registers the shared
 * message observable as the room message listener, so messages from rooms entered later are
 * delivered through it.
 */
package com.dalvarix.cxe.cxebdlive;

import android.app.Application;

import com.dalvarix.cxe.cxebdlive.model.CXMessageObservable;
import com.dalvarix.cxe.cxebdlive.utils.CXBackgroundTasks;
import com.tencent.ilivesdk.ILiveSDK;
import com.tencent.ilivesdk.core.ILiveRoomConfig;
import com.tencent.ilivesdk.core.ILiveRoomManager;
import com.tencent.qalsdk.sdk.MsfSdkUtils;

public class CXETencentLiveApplication extends Application {
  // 替换为实际的 SDK AppID
  private static final int SDK_APPID = 0;
  // 替换为实际的账号类型
  private static final int ACCOUNT_TYPE = 0;

  @Override
  public void onCreate() {
    super.onCreate();
    // Other processes of the app skip every SDK setup step below.
    if (MsfSdkUtils.isMainProcess(this)) {
      // 初始化imsdk
      ILiveSDK.getInstance().initSdk(this, SDK_APPID, ACCOUNT_TYPE);

      CXBackgroundTasks.initInstance();

      // 注册房间消息监听者
      ILiveRoomManager.getInstance().init(new ILiveRoomConfig<ILiveRoomConfig>().setRoomMsgListener(CXMessageObservable.getInstance()));
    }
  }
}
