package app.account.login;

import com.renvozo.library.account.bean.MeltaZaLoginSuccessBean;

/**
 * Holds no state; its only member is a constructor taking a login success bean.
 */
public class LoginSuccessHolder {
    public LoginSuccessHolder(MeltaZaLoginSuccessBean bean) {

    }
}
