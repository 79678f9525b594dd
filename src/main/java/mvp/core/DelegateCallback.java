package mvp.core;

import mvp.contract.MvpPresenter;
import mvp.contract.MvpView;

/**
 * This interface represent a call back between the MVP delegates and your
 * View Mvp activity or fragment.
 */
public interface DelegateCallback<V extends MvpView, P extends MvpPresenter> {

    /**
     * Create the presenter which will contains all your activity/fragment logic.
     *
     * @return presenter
     */
    P createPresenter();

    /**
     * This methods returns the instance of you're mvp view.
     *
     * @return mvpView
     */
    V getMvpView();

    /**
     * This methods returns the instance of your presenter.
     *
     * @return presenter
     */
    P getPresenter();

    /**
     * Set the presenter.
     *
     * @param presenter
     */
    void setPresenter(P presenter);
}
