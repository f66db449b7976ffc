// Stand-in for the country picker library's com.mukesh.countrypicker.interfaces.CountryPickerListener:
// told which country the user tapped. The stand-in shows no flags, so flagDrawableResID is 0.
package com.mukesh.countrypicker.interfaces;

public interface CountryPickerListener {
    void onSelectCountry(String name, String code, String dialCode, int flagDrawableResID);
}
