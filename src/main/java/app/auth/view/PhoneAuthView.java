/*
 * Contract between a phone-captcha screen and its logic: reads of phone, area code, captcha and
 * template, plus send-button, countdown and loading state.
 */
package app.auth.view;

import com.renvozo.finance.features.auth.model.PhoneTemplateModel;

public interface PhoneAuthView {
    void resetCountdown();

    void setLoading(boolean value);

    boolean isSending();

    String getPhone();

    void setSendEnabled(boolean value);

    void setCaptcha(String captcha);

    PhoneTemplateModel getPhoneTemplate();

    String getCaptcha();

    String getAreaCode();

    void onSendClick();
}
