// Stand-in for the country picker library's com.mukesh.countrypicker.models.Country: a country's
// region code (ISO 3166), name and international dial code ("+91").
package com.mukesh.countrypicker.models;

public class Country {

    private final String code;
    private final String name;
    private final String dialCode;

    public Country(String code, String name, String dialCode) {
        this.code = code;
        this.name = name;
        this.dialCode = dialCode;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public String getDialCode() {
        return dialCode;
    }
}
