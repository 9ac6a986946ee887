/*
 * Stores a city name for a weather request; only a setter writes it.
 */
package com.ixnevex.cxeeditor.impl.net.bean;

public class CXEWeatherRequestBean {
    private String city;

    public void setCity(String city) {
        this.city = city;
    }
}
