package com.mobile.networking.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class JsonRequestWrapperTest {

    private static Response<String> parse(String body) {
        JsonRequestWrapper<String, JSONObject> request = new JsonRequestWrapper<String, JSONObject>(
                Request.Method.GET, "https://api.sports.example/race/", null, null);
        request.setParser(raw -> raw.optString("result"));
        return request.parseNetworkResponse(new NetworkResponse(body.getBytes(StandardCharsets.UTF_8)));
    }

    @Test
    public void objectBodyGoesThroughTheParserAndOthersAreParseErrors() {
        Response<String> ok = parse("{\"result\":\"success\"}");
        assertTrue(ok.isSuccess());
        assertEquals("success", ok.result);

        for (String body : new String[] {"not json", "", "[1, 2]"}) {
            Response<String> failed = parse(body);
            assertFalse(body, failed.isSuccess());
            assertTrue(body, failed.error instanceof ParseError);
        }
    }
}
