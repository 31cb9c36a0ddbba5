package com.cylerex.skradio.UI;

/**
 * An object shown in lists by its title (ListItem type 3) and identified by a slug built from its name.
 */
public interface StorableEntity {

    String getTitle();

    String getSlug();
}
