/*
 * Base contract for MVP views, which receive their presenter through setPresenter.
 */
package live.sobey.com.live.ui.mvpview;

/**
 * mvp view层基类，所有view层都继承此类
 */
public interface BaseView<P> {
    void setPresenter(P presenter);
}
