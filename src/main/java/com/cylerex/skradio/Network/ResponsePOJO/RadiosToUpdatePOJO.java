/*
 * Holds three change lists mapped by Gson under their own field names: RadioSource entries under
 * add and edit, and plain strings under delete.
 */
package com.cylerex.skradio.Network.ResponsePOJO;

import com.cylerex.skradio.model.RadioSource;
import com.google.gson.annotations.Expose;

import java.util.List;

public class RadiosToUpdatePOJO {
    /**
     * Each list stays null unless JSON or a setter supplies it, so a getter can return null.
     */
    @Expose
    private List<RadioSource> add = null;
    @Expose
    private List<RadioSource> edit = null;
    @Expose
    private List<String> delete = null;

    public List<RadioSource> getAdd() {
        return add;
    }

    public List<String> getDelete() {
        return delete;
    }

    public List<RadioSource> getEdit() {
        return edit;
    }

    public void setAdd(List<RadioSource> add) {
        this.add = add;
    }

    public void setDelete(List<String> delete) {
        this.delete = delete;
    }

    public void setEdit(List<RadioSource> edit) {
        this.edit = edit;
    }
}
