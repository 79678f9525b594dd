/*
 * Parses AB allocation response bytes: a 4-byte package length, a 2-byte status code, then an
 * encrypted payload. The payload is decrypted only for status 1 when the declared length equals
 * the array length, using the AES key from TeemoContext. Every other case leaves data null and
 * logs the reason.
 */
package abtesting;

import androidx.annotation.RestrictTo;

import ab.testing.util.Crypto;
import ab.testing.util.FileIo;
import analytics.reporting.TeemoLogger;
import app.control.TeemoContext;

/**
 * ABT响应
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
public class ABTestingResponse {

    public int packageLength;
    public int statusCode;

    public String data;

    /**
     * 建立和解析
     *
     * @param response the response
     */
    public ABTestingResponse(byte[] response) {
        // Fewer than 6 bytes cannot hold the header, so packageLength and statusCode stay 0 and
        // data stays null.
        if (response == null || response.length < 6) {
            TeemoLogger.error("ABTestingResponse", "ABTesting response is illegal");
            return;
        }

        packageLength = FileIo.bytesToInt(new byte[]{response[0], response[1], response[2], response[3]}, true);
        statusCode = FileIo.bytesToInt(new byte[]{response[4], response[5]}, true);

        TeemoContext teemoContext = TeemoContext.getInstance();
        // The hex dump and header values are logged only when privacy is allowed.
        if (teemoContext != null && teemoContext.isPrivacyAllowed()) {
            TeemoLogger.debug("ABTestingResponse", FileIo.bytesToHex(response, true));

            TeemoLogger.debug("ABTestingResponse", "packageLen=" + packageLength + ", statusCode=" + statusCode);
        }

        if (statusCode == 1) {
            // The payload length is the declared length minus the 6 header bytes. For example, a
            // 38-byte response declaring 38 gives 32 bytes copied from offset 6. A declared length
            // that differs from the real array length is rejected before the copy.
            int dataLength = packageLength - 4
                    - 2;
            if (packageLength != response.length) {
                TeemoLogger.debug("ABTestingResponse", "ABTesting data is null");
                return;
            }
            byte[] responseData = new byte[dataLength];
            System.arraycopy(response, 6, responseData, 0, dataLength);
            try {
                // A decryption failure is logged and leaves data null.
                data = Crypto.decrypt(responseData,
                        FileIo.hexToBytes(TeemoContext.getInstance().getAbAesKey()));
            } catch (Exception e) {
                TeemoLogger.error("ABTestingResponse", e.toString());
            }
        } else {
            String message = "";
            // Codes other than those listed are logged with an empty message.
            switch (statusCode) {
                case 200:
                    message = "协议解析错误";
                    break;
                case 201:
                    message = "上报协议版本号不正常";
                    break;
                case 202:
                    message = "上报AES秘钥版本号错误";
                    break;
                case 203:
                    message = "上报数据body解析失败";
                    break;
                case 100:
                    message = "服务器内部错误";
                    break;
            }
            TeemoLogger.error("ABTestingResponse", "status error:" + statusCode + " message:" + message);
        }
    }

    /**
     * 获取解密后的数据
     */
    public String getData() {
        return data;
    }

}
