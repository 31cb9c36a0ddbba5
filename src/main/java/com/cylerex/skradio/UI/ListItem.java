/*
 * Holds one list row: an int type, an arbitrary data object and an optional icon. For type 3 the
 * title is read from the data when the object is built; for every other type getTitle returns
 * null.
 */
package com.cylerex.skradio.UI;

import android.graphics.drawable.Drawable;

public class ListItem {

    private final int type;
    private String title;
    private final Object data;
    private final Drawable icon;

    public ListItem(int type, Object data) {
        this.type = type;
        this.data = data;
        // type 3 carries a StorableEntity that provides the title
        if (type == 3) {
            // Type-3 data that is not a StorableEntity fails here with a ClassCastException.
            StorableEntity entity = (StorableEntity) data;
            this.title = entity.getTitle();
        }
        // The icon field is final, so this constructor must assign null explicitly.
        this.icon = null;
    }

    public ListItem(int type, Object data, Drawable icon) {
        this.type = type;
        this.data = data;
        this.icon = icon;
        if (type == 3) {
            StorableEntity entity = (StorableEntity) data;
            this.title = entity.getTitle();
        }
    }

    public String getTitle() {
        return title;
    }

    public Drawable getIcon() {
        return icon;
    }

    public Object getData() {
        return this.data;
    }

    public int getType() {
        return this.type;
    }

}
