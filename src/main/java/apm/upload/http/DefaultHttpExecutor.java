package apm.upload.http;

import java.nio.charset.StandardCharsets;
import java.util.List;

import org.json.JSONObject;

import analytics.network.HttpClient2;
import analytics.network.http.HttpResponse;

/** Posts through the analytics HTTP client; any answer with a body is handed back. */
public class DefaultHttpExecutor implements HttpExecutor {
    @Override
    public void prepare(List<JSONObject> fileList) {
    }

    @Override
    public String post(String url, byte[] body) {
        HttpResponse response = HttpClient2.getInstance(false).post(url, body);
        byte[] answer = response.getBody();
        if (answer == null || answer.length == 0) {
            return null;
        }
        return new String(answer, StandardCharsets.UTF_8);
    }
}
