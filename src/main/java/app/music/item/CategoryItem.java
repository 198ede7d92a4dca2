/*
 * Immutable, serializable value holding a category's id, name and image strings, stored by the
 * constructor as given and returned by the getters.
 */
package app.music.item;

import java.io.Serializable;

public class CategoryItem implements Serializable {
    private final String id, name, image;

    public CategoryItem(String id, String name, String image) {
        this.id = id;
        this.name = name;
        this.image = image;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }
}
