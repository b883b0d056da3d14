/*
 * Pairs an id with a metatag id; the one-argument constructor leaves metaTagId null.
 */
package model;

public class ModelsPK {
    Integer id;
    Integer metaTagId;

    public ModelsPK(Integer id, Integer metaTagId) {
        this.id = id;
        this.metaTagId = metaTagId;
    }

    public ModelsPK(Integer id) {
        this.id = id;
    }

    public Integer getId() {
        return id;
    }

    public Integer getMetaTagId() {
        return metaTagId;
    }
}
