package start;

import com.ixnevex.cxedit.activity.CXELoadingActivity;
import com.ixnevex.cxedit.application.CXEMyApplication;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** ./start editor: the editor app as a phone starts it (see Host). Not a test: it asserts nothing. */
@RunWith(RobolectricTestRunner.class)
@Config(application = CXEMyApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorStart {
    @Test
    public void start() {
        Host.run("editor", CXEMyApplication.class, CXELoadingActivity.class);
    }
}
