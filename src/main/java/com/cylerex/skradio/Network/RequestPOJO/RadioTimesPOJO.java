/*
 * Bundles an app name, an installation id and a list of RadioEvents into one Gson-mapped object.
 * Its JSON keys are app_name, id_installation and radio_times. The constructor fills all three
 * fields, and the getters and setters read or replace them.
 */
package com.cylerex.skradio.Network.RequestPOJO;

import com.cylerex.skradio.model.RadioEvents;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class RadioTimesPOJO {
    @Expose
    @SerializedName("app_name")
    private String appName;
    @Expose
    @SerializedName("id_installation")
    private String idInstallation;
    @Expose
    @SerializedName("radio_times")
    private List<RadioEvents> radioTimes;

    /**
     * The list reference is stored as given rather than copied, so later changes the caller makes
     * to that list appear here.
     */
    public RadioTimesPOJO(String appName, String idInstallation, List<RadioEvents> radioTimes) {
        this.appName = appName;
        this.idInstallation = idInstallation;
        this.radioTimes = radioTimes;
    }

    public String getAppName() {
        return appName;
    }

    public String getIdInstallation() {
        return idInstallation;
    }

    public List<RadioEvents> getRadioTimes() {
        return radioTimes;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setIdInstallation(String idInstallation) {
        this.idInstallation = idInstallation;
    }

    public void setRadioTimes(List<RadioEvents> radioTimes) {
        this.radioTimes = radioTimes;
    }
}
