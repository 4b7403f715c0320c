/*
 * Static helpers used around a payment. XML responses become JSONObject trees, request data is
 * signed with HMAC-SHA256, amounts become the twelve-digit minor-unit form, and form values are
 * checked. The XML path runs through xmlToJson, then toJson, which recurses and calls hasElements
 * to choose between a nested object and trimmed text. The other methods are independent and keep
 * no state apart from the two compiled patterns.
 */
package com.garrovo.my2c2psdk.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import java.io.StringReader;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Currency;
import java.util.Locale;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.SSLContext;
import javax.xml.parsers.DocumentBuilderFactory;

public class PaymentUtils {

    /**
     * Local part of letters, digits and ._%+-, a domain containing a dot, and a last label of two
     * or more letters. isValidEmail trims first, so surrounding spaces are allowed.
     */
    private static final Pattern EMAIL = Pattern.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$");
    /**
     * Letters of any script, spaces, dots, apostrophes and hyphens. The * lets an empty name match
     * too, so isInvalidName("") is false.
     */
    private static final Pattern NAME = Pattern.compile("^[\\p{L} .'-]*$");

    /**
     * Reads the element named rootTag and turns its child elements into fields: an element with
     * children becomes an object, the children of an element named "...List" become arrays, any
     * other element its text. Returns null when the XML can't be read or holds no such element.
     */
    public static JSONObject xmlToJson(String xml, String rootTag) {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // Entity references are left unexpanded rather than replaced by their text.
            factory.setExpandEntityReferences(false);
            // Trimming drops whitespace before the prolog, which would otherwise fail the parse. A
            // null xml throws here and is caught, giving null.
            Document doc = factory.newDocumentBuilder().parse(new InputSource(new StringReader(xml.trim())));
            // The tag is searched anywhere in the document, and the first match in document order
            // is used.
            NodeList roots = doc.getElementsByTagName(rootTag);
            if (roots.getLength() == 0) {
                return null;
            }
            return toJson((Element) roots.item(0));
        } catch (Exception e) {
            return null;
        }
    }

    private static JSONObject toJson(Element element) throws Exception {
        JSONObject json = new JSONObject();
        // Inside an element whose name ends in "List", every child name maps to an array, so two
        // card children give {"card":[a,b]}. Elsewhere, a repeated child name keeps only its last
        // value.
        boolean list = element.getTagName().endsWith("List");
        NodeList children = element.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            Node node = children.item(i);
            if (node.getNodeType() != Node.ELEMENT_NODE) {
                continue;
            }
            Element child = (Element) node;
            // Text is trimmed, and attributes are not read.
            Object value = hasElements(child) ? toJson(child) : child.getTextContent().trim();
            if (list) {
                JSONArray array = json.optJSONArray(child.getTagName());
                // JSONArray.put returns the same array, so an existing array is put back under its
                // name with the new value appended.
                json.put(child.getTagName(), array == null ? new JSONArray().put(value) : array.put(value));
            } else {
                json.put(child.getTagName(), value);
            }
        }
        return json;
    }

    private static boolean hasElements(Element element) {
        NodeList children = element.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            if (children.item(i).getNodeType() == Node.ELEMENT_NODE) {
                return true;
            }
        }
        // An element named "...List" counts as having elements even when empty, so an empty
        // itemList becomes {} rather than "".
        return element.getTagName().endsWith("List");
    }

    public static boolean isEmpty(Object value) {
        // Whitespace-only text counts as empty; other objects are judged by their toString.
        return value == null || value.toString().trim().isEmpty();
    }

    public static boolean isNotEmpty(Object value) {
        return !isEmpty(value);
    }

    public static boolean hasNoSpecialCharacters(String value) {
        // Only ASCII letters and digits; the empty string passes and null fails.
        return value != null && value.matches("[A-Za-z0-9]*");
    }

    public static void hideKeyboard(Activity activity) {
        View focus = activity.getCurrentFocus();
        // Without a focused view there is no window token to close the keyboard against, so
        // nothing happens.
        if (focus != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    /**
     * Leaves the payment page: the keyboard is closed before the caller hands back its result.
     */
    public static void cancelPayment(Activity activity) {
        hideKeyboard(activity);
    }

    /**
     * HMAC-SHA256 of data with the merchant's secret key, as upper-case hex.
     */
    public static String generateHash(String data, String secretKey) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            // Key and data are both encoded as UTF-8. Any failure, such as a null key or data,
            // returns null instead of throwing.
            mac.init(new SecretKeySpec(secretKey.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            StringBuilder hex = new StringBuilder();
            for (byte b : mac.doFinal(data.getBytes(StandardCharsets.UTF_8))) {
                // Locale.US keeps the hex digits in ASCII. Each byte gives two digits, so the
                // 32-byte MAC becomes 64 characters.
                hex.append(String.format(Locale.US, "%02X", b));
            }
            return hex.toString();
        } catch (Exception e) {
            return null;
        }
    }

    public static boolean isInvalidName(String name) {
        return name == null || !NAME.matcher(name).matches();
    }

    public static boolean isValidEmail(String email) {
        return email != null && EMAIL.matcher(email.trim()).matches();
    }

    public static boolean isValidNumber(String number) {
        // Needs at least one ASCII digit; an empty string fails.
        return number != null && number.matches("\\d+");
    }

    /**
     * The gateway's amount form: minor units of the currency (ISO 4217 numeric code), twelve digits.
     * For example 764 and 12.5 give "000000001250".
     */
    public static String formatAmount(String currencyCode, double amount) {
        int digits = 2;
        for (Currency currency : Currency.getAvailableCurrencies()) {
            // getNumericCode returns an int, so leading zeros are stripped from the given code
            // before comparing; "036" compares as "36". A code that matches no currency keeps the
            // default of 2 fraction digits.
            if (String.valueOf(currency.getNumericCode()).equals(String.valueOf(currencyCode).replaceFirst("^0+", ""))) {
                // getDefaultFractionDigits returns -1 for pseudo-currencies; Math.max turns that
                // into 0.
                digits = Math.max(currency.getDefaultFractionDigits(), 0);
                break;
            }
        }
        // BigDecimal.valueOf uses the double's shortest decimal form, so 12.5 stays exact.
        // Rounding is half up at the currency's precision: code 392 has 0 fraction digits, so
        // 1234.5 becomes 1235.
        long minor = BigDecimal.valueOf(amount).setScale(digits, RoundingMode.HALF_UP).movePointRight(digits).longValue();
        // Zero-padded to twelve characters; a longer value is not cut.
        return String.format(Locale.US, "%012d", minor);
    }

    /**
     * Whether this device offers TLS 1.2 (strict) or any TLS version.
     */
    public static boolean isTlsSupported(boolean strict) {
        try {
            String[] protocols = SSLContext.getDefault().getSupportedSSLParameters().getProtocols();
            // Strict mode also accepts TLS 1.3; non-strict mode only needs some protocol to be
            // listed.
            return strict ? Arrays.asList(protocols).contains("TLSv1.2") || Arrays.asList(protocols).contains("TLSv1.3")
                    : protocols.length > 0;
        } catch (Exception e) {
            // Failing to obtain the default context counts as unsupported.
            return false;
        }
    }
}
