package live.sobey.com.live.ui.base;

import java.lang.ref.WeakReference;

/**
 * Presenter base: holds the attached view weakly, so a presenter outliving its screen does not
 * keep it alive.
 */
public class BasePresenter<V> {

    private WeakReference<V> mViewRef;

    public void attachView(V view) {
        mViewRef = new WeakReference<>(view);
    }

    public void detachView() {
        if (mViewRef != null) {
            mViewRef.clear();
            mViewRef = null;
        }
    }

    public boolean isViewAttached() {
        return mViewRef != null && mViewRef.get() != null;
    }

    public V getView() {
        return mViewRef == null ? null : mViewRef.get();
    }
}
