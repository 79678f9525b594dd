package pay.api;

/**
 * Payment callback with a finish signal and text messages, stored by PayLauncher.registerCallback.
 */
public interface PayListener {

  void onFinish();

  void onMessage(String message);
}
