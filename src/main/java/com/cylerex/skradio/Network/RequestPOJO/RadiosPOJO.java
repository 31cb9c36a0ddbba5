/*
 * Pairs an app name with a list of RadioSource entries for Gson, under the JSON keys app_name and
 * radios; values come from the constructor or the setters.
 */
package com.cylerex.skradio.Network.RequestPOJO;

import com.cylerex.skradio.model.RadioSource;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class RadiosPOJO {
    @Expose
    @SerializedName("app_name")
    private String appName;
    @Expose
    @SerializedName("radios")
    private List<RadioSource> radios;

    /**
     * Keeps the caller's list reference instead of copying it.
     */
    public RadiosPOJO(String appName, List<RadioSource> radios) {
        this.appName = appName;
        this.radios = radios;
    }

    public String getAppName() {
        return appName;
    }

    public List<RadioSource> getRadios() {
        return radios;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setRadios(List<RadioSource> radios) {
        this.radios = radios;
    }
}
