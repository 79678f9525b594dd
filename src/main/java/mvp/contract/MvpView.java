package mvp.contract;

/**
 * MvpView的定制接口
 */

public interface MvpView {

}
