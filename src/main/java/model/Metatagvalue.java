/*
 * Mutable holder for one metatag value: a text value tied to a metatag type id, plus an Integer id
 * that stays null until it is set.
 */
package model;

public class Metatagvalue {
    Integer id;
    String metatagTypeId;
    String tagValue;

    public Metatagvalue() {
    }

    public Metatagvalue(Integer id, String metatagTypeId, String tagValue) {
        this.id = id;
        this.metatagTypeId = metatagTypeId;
        this.tagValue = tagValue;
    }

    /**
     * Leaves id null, for a value that has no id yet; setId can supply one later.
     */
    public Metatagvalue(String metatagTypeId, String tagValue) {
        this.metatagTypeId = metatagTypeId;
        this.tagValue = tagValue;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getMetatagTypeId() {
        return metatagTypeId;
    }

    public void setMetatagTypeId(String metatagTypeId) {
        this.metatagTypeId = metatagTypeId;
    }

    public String getTagValue() {
        return tagValue;
    }

    public void setTagValue(String tagValue) {
        this.tagValue = tagValue;
    }
}
