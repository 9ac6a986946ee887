package start;

import com.dalvarix.cxe.cxebdlive.CXETencentLiveApplication;
import com.dalvarix.cxe.cxebdlive.view.CXLoginActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** ./start liveroom: the live-room app as a phone starts it (see Host). Not a test: it asserts nothing. */
@RunWith(RobolectricTestRunner.class)
@Config(application = CXETencentLiveApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LiveRoomStart {
    @Test
    public void start() {
        Host.run("liveroom", CXETencentLiveApplication.class, CXLoginActivity.class);
    }
}
