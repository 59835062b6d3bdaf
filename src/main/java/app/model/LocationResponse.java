/*
 * Carries a location answer as three public strings, country, city and country code, each with a
 * plain getter.
 */
package app.model;

public class LocationResponse {

    public String country;
    public String city;
    public String countryCode;

    public String getCity() {
        return city;
    }

    public String getCountry() {
        return country;
    }

    public String getCountryCode() {
        return countryCode;
    }
}
