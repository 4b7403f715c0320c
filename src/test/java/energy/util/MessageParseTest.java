/*
 * Robolectric tests of turning message JSON from the server into Message objects, and of date
 * formatting. message() builds one row with every field. The tests then drop fields or leave them
 * null to check how missing data is handled. One test changes the default time zone to show that
 * the time is printed as sent.
 */
package energy.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.energy.app.model.Message;

import java.util.ArrayList;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MessageParseTest {
    private static JSONObject message(String type, Object workStatus) throws JSONException {
        return new JSONObject().put("ca", "0200012345").put("title", "Outage reported").put("detail", "Reported from 0812345678")
                .put("messageType", type).put("messageDate", "2024-07-01T09:30:00").putOpt("workStatus", workStatus);
    }

    @Test
    public void parseMessagesReadsTheServerFieldsUnderTheAdapterNames() throws JSONException {
        JSONArray array = new JSONArray().put(message("NOTIOUTAGE", 0)).put(message("BILLED", null));
        ArrayList<Message> messages = EnergyFormatter.parseMessages(array);
        assertEquals(2, messages.size());
        Message first = messages.get(0);
        assertEquals("Outage reported", first.getTitle());
        assertEquals("Reported from 0812345678", first.getDetail());
        assertEquals("NOTIOUTAGE", first.getType());
        assertEquals("2024-07-01T09:30:00", first.getDate());
        assertEquals(0, first.getCancelStatus());
        // A row without workStatus reads as cancel status 999.
        assertEquals(999, messages.get(1).getCancelStatus());
    }

    @Test
    public void aRowWithoutARequiredFieldFailsTheWholeList() throws JSONException {
        JSONObject noDate = message("BILLED", 1);
        noDate.remove("messageDate");
        JSONArray array = new JSONArray().put(message("BILLED", 1)).put(noDate);
        try {
            EnergyFormatter.parseMessages(array);
            fail("parsed a message without messageDate");
        } catch (JSONException expected) {
        }
        // parseMessagesOrEmpty turns that failure into an empty list, while a list of valid rows
        // still parses.
        assertTrue(DialogHelper.parseMessagesOrEmpty(array, 0).isEmpty());
        assertEquals(1, DialogHelper.parseMessagesOrEmpty(new JSONArray().put(message("BILLED", 1)), 0).size());
    }

    @Test
    public void formatDateTimeKeepsTheServerTimeInAnyDeviceZone() {
        TimeZone saved = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        try {
            // 09:30 comes out unchanged although the zone is New York, so the server time is not
            // shifted into the device zone.
            assertEquals("01/07/67 09:30", EnergyFormatter.formatDateTime(RuntimeEnvironment.getApplication(), "2024-07-01T09:30:00"));
        } finally {
            // Restoring the zone keeps it from leaking into later tests in the same JVM.
            TimeZone.setDefault(saved);
        }
    }
}
