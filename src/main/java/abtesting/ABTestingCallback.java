/*
 * Receives the outcome of an AB request. onSuccess carries the HTTP code and raw body bytes of any
 * response; onError carries validation, transport or read failures.
 */
package abtesting;

/**
 * 回调
 */
public interface ABTestingCallback {
    void onSuccess(Result2 response);

    void onError(Exception e);

    class Result2 {
        public byte[] data;
        public int code;

        public Result2(int code, byte[] data) {
            this.code = code;
            this.data = data;
        }

        public byte[] getData() {
            return data;
        }

        public int getCode() {
            return code;
        }
    }
}
