/*
 * Pins down HttpUtils' text helpers: query strings built from a map, and JSON objects turned into
 * maps or query strings.
 */
package com.ixtador.ocs.util;

import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.LinkedHashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class HttpUtilsTest {
    @Test
    public void buildQueryStringJoinsInOrderUnencoded() {
        // A LinkedHashMap keeps the insertion order that the expected strings rely on.
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        assertEquals("", HttpUtils.buildQueryString(null));
        assertEquals("", HttpUtils.buildQueryString(params));
        params.put("userid", "1001");
        assertEquals("userid=1001", HttpUtils.buildQueryString(params));
        params.put("b", "x y");
        params.put("a", null);
        // Values are not URL-encoded, so the space stays as it is, and a null value is printed as
        // null.
        assertEquals("userid=1001&b=x y&a=null", HttpUtils.buildQueryString(params));
    }

    @Test
    public void jsonHelpersKeepOrderAndRejectBadText() throws JSONException {
        LinkedHashMap<String, String> map = HttpUtils.parseJsonToMap("{\"z\":1,\"a\":\"txt\",\"o\":{\"k\":true}}");
        // Keys keep their order from the text; a number comes out as its text, and a nested object
        // as its JSON.
        assertEquals("{z=1, a=txt, o={\"k\":true}}", map.toString());
        assertEquals("search=Track&no=AB12", HttpUtils.jsonToQuery("{\"search\":\"Track\",\"no\":\"AB12\"}"));
        assertEquals("", HttpUtils.jsonToQuery("{}"));
        try {
            // Text that is not a JSON object throws JSONException instead of giving an empty
            // query.
            HttpUtils.jsonToQuery("Track");
            fail("not JSON");
        } catch (JSONException expected) {
        }
    }
}
