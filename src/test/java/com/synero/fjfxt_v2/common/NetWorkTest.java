/*
 * Feeds raw reply texts to NetWork.getDataFormat and checks the array it returns: the first
 * element is the status code, the second the RESULT text where the test checks one.
 */
package com.synero.fjfxt_v2.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.synero.fjfxt_v2.common.net.NetWork;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The login envelope: each STATU maps to its code and message. */
@RunWith(RobolectricTestRunner.class)
public class NetWorkTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private String[] format(String data) {
        return NetWork.getDataFormat(data, context);
    }

    @Test
    public void successGivesResultTextAndStatusesMapToTheirCodes() {
        // STATU matches regardless of case, and a success yields the lowercase "success" with
        // RESULT as JSON text.
        assertArrayEquals(new String[]{"success", "[{\"A\":1}]"}, format("{\"STATU\":\"SUCCESS\",\"RESULT\":[{\"A\":1}]}"));
        assertEquals(NetWork.NODATA, format("{\"STATU\":\"success\",\"RESULT\":\"\"}")[0]);
        assertEquals(NetWork.NODATA, format("")[0]);
        assertEquals(NetWork.LOGINERROR, format("{\"STATU\":\"LOGIN_ERROR\"}")[0]);
        assertArrayEquals(new String[]{NetWork.TOKENERROR, "expired"}, format("{\"STATU\":\"tokenerror\",\"RESULT\":\"expired\"}"));
        assertEquals(NetWork.NODATA, format("{\"STATU\":\"other\"}")[0]);
        // A JSON object without STATU counts as a parse error, as does text that is not JSON,
        // whereas an unknown STATU counts as no data.
        assertEquals(NetWork.DATAPARSEERROR, format("{\"RESULT\":1}")[0]);
        assertEquals(NetWork.DATAPARSEERROR, format("not json")[0]);
    }
}
