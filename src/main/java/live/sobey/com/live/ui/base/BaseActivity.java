package live.sobey.com.live.ui.base;

import android.app.Activity;
import android.os.Bundle;

/**
 * Activity base of the live screens: init() runs before the layout is chosen, then the presenter
 * is created and attached, then the views are bound, filled and given their listeners.
 */
public abstract class BaseActivity<V, P extends BasePresenter<V>> extends Activity {

    protected P mPresenter;

    protected abstract P createPresenter();

    protected abstract int provideContentViewId();

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
        setContentView(provideContentViewId());
        mPresenter = createPresenter();
        mPresenter.attachView((V) this);
        initView();
        initData();
        initListener();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mPresenter != null) {
            mPresenter.detachView();
        }
    }

    public void init() {
    }

    public void initView() {
    }

    public void initData() {
    }

    public void initListener() {
    }
}
