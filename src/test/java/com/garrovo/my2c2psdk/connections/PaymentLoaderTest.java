package com.garrovo.my2c2psdk.connections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.garrovo.my2c2psdk.cores.My2c2pConfig;
import com.garrovo.my2c2psdk.cores.My2c2pSDK;
import com.garrovo.my2c2psdk.stub.PaymentGateway;
import com.garrovo.my2c2psdk.utils.PaymentUtils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PaymentLoaderTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private PaymentGateway gateway;
    private My2c2pSDK sdk;

    @Before
    public void setUp() throws Exception {
        gateway = new PaymentGateway();
        gateway.configure(context);
        sdk = gateway.newSdk();
        My2c2pConfig.initPK(context, sdk.privateKey);
    }

    @After
    public void tearDown() throws Exception {
        gateway.close();
    }

    private JSONObject pay(String url) {
        String xml = "<PaymentRequest><merchantID>JT01</merchantID><uniqueTransactionCode>INV0001</uniqueTransactionCode>"
                + "<amt>" + PaymentUtils.formatAmount("764", 12.5) + "</amt><currencyCode>764</currencyCode>"
                + "<paymentChannel>ONE_TWO_THREE</paymentChannel></PaymentRequest>";
        Map<String, Object> params = new HashMap<>();
        params.put("payment_xml", xml);
        return (JSONObject) new PaymentLoader(context, url, params, false).loadInBackground();
    }

    @Test
    public void paymentIsPostedDecryptedAndHashed() throws Exception {
        JSONObject unpaid = pay(gateway.url("/gateway/payment"));
        assertEquals("99", unpaid.getString("respCode"));
        assertTrue(unpaid.getString("raw").length() > 0);

        gateway.approvePayments(true);
        JSONObject paid = pay(gateway.url("/gateway/payment"));
        assertEquals("00", paid.getString("respCode"));
        assertEquals("000000001250", paid.getString("amt"));
        String hash = PaymentUtils.generateHash("JT01" + paid.getString("tranRef") + paid.getString("amt"), sdk.secretKey);
        assertTrue(paid.getString("hashValue").equalsIgnoreCase(hash));
        assertFalse(paid.getString("hashValue").equalsIgnoreCase(PaymentUtils.generateHash("JT01" + paid.getString("tranRef") + paid.getString("amt"), "other")));
    }

    @Test
    public void failureIsReportedAsHttpError() throws Exception {
        String url = gateway.url("/gateway/payment");
        gateway.close();
        JSONObject error = pay(url);
        assertEquals("1", error.getString("HTTP_error"));
        assertEquals("501", error.getString("resCode"));
    }

    @Test
    public void merchantDetailsRequestIsEncryptedForTheGateway() throws Exception {
        Map<String, Object> params = new HashMap<>();
        params.put("api_format", "json");
        params.put("merchant_details", "{\"merchantID\":\"JT01\"}");
        JSONObject result = (JSONObject) new PaymentLoader(context, gateway.url("/gateway/merchantDetails"), params, false).loadInBackground();
        assertEquals("{\"merchantID\":\"JT01\"}", gateway.lastRequest());
        String details = NetworkUtils.decrypt(context, org.spongycastle.util.encoders.Base64.decode(result.getString("merchantDetailRes")));
        assertEquals("000", new JSONObject(details).getString("resCode"));
    }
}
