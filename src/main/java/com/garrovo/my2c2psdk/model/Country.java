/*
 * Builds a lazy, process-wide country list, read once from countries.txt, with lookup by numeric
 * id and a helper that turns a numeric currency code into its letter code. Each line is
 * id;code;name, split into at most three parts, so a name may itself contain semicolons; lines
 * with fewer parts are skipped. getCountryList and findCountryById load the list on first use.
 */
package com.garrovo.my2c2psdk.model;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Currency;

/**
 * A card-issuing country (ISO 3166 numeric id, alpha-2 code and name), listed from the data file
 * countries.txt shipped beside this class.
 */
public class Country {

    private static ArrayList<Country> countryList;

    private final String id;
    private final String code;
    private final String name;

    public Country(String id, String code, String name) {
        this.id = id;
        this.code = code;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public String getCode() {
        return code;
    }

    public static synchronized void initCountryList() {
        // Loads at most once: after any attempt, even a failed one, the list is kept and never
        // re-read.
        if (countryList != null) {
            return;
        }
        ArrayList<Country> list = new ArrayList<>();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                Country.class.getResourceAsStream("countries.txt"), StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                String[] parts = line.split(";", 3);
                if (parts.length == 3) {
                    list.add(new Country(parts[0], parts[1], parts[2]));
                }
            }
        } catch (Exception e) {
            // A missing resource or a read error is printed and swallowed; the list keeps whatever
            // lines were read before it, possibly none.
            e.printStackTrace();
        }
        countryList = list;
    }

    public static ArrayList<Country> getCountryList() {
        initCountryList();
        return countryList;
    }

    public static Country findCountryById(String id) {
        for (Country country : getCountryList()) {
            // Linear scan where the first match wins; a null or unknown id gives null.
            if (country.id.equals(id)) {
                return country;
            }
        }
        return null;
    }

    /**
     * The ISO 4217 letter code of a numeric currency code, e.g. "764" gives "THB"; an unknown code
     * is shown as given.
     */
    public static String getCurrency(String currencyCode) {
        try {
            int numeric = Integer.parseInt(currencyCode.trim());
            for (Currency currency : Currency.getAvailableCurrencies()) {
                if (currency.getNumericCode() == numeric) {
                    return currency.getCurrencyCode();
                }
            }
        } catch (Exception ignored) {
        }
        // Reached on no match, on non-numeric input such as "THB" (the parse fails) or on null;
        // the input is returned unchanged.
        return currencyCode;
    }
}
