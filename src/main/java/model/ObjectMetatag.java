/*
 * Mutable link record tying an object id to a metatag id and a metatag value id. It has its own
 * optional id and an optional date. Its four constructors fill different subsets of these fields
 * and leave the rest null. No field is checked or validated.
 */
package model;

import java.util.Date;

public class ObjectMetatag {
     Integer id;
     Integer objectId;
     Integer metatagId;
     Integer metatagvalueId;
     /**
      * The getter returns this Date reference itself, so changes made through it show up in this
      * record.
      */
     Date objectDate;

    public ObjectMetatag() {
    }

    /**
     * Both id and objectDate stay null here.
     */
    public ObjectMetatag(Integer objectId, Integer metatagId, Integer metatagvalueId) {
        this.objectId = objectId;
        this.metatagId = metatagId;
        this.metatagvalueId = metatagvalueId;
    }

    /**
     * Only the record's own id stays null.
     */
    public ObjectMetatag(Integer objectId, Integer metatagId, Integer metatagvalueId, Date objectDate) {
        this.objectId = objectId;
        this.metatagId = metatagId;
        this.metatagvalueId = metatagvalueId;
        this.objectDate = objectDate;
    }

    public ObjectMetatag(Integer id, Integer objectId, Integer metatagId, Integer metatagvalueId, Date objectDate) {
        this.id = id;
        this.objectId = objectId;
        this.metatagId = metatagId;
        this.metatagvalueId = metatagvalueId;
        this.objectDate = objectDate;
    }

    /**
     * Same as the five-argument constructor, but objectDate stays null.
     */
    public ObjectMetatag(Integer id, Integer objectId, Integer metatagId, Integer metatagvalueId) {
        this.id = id;
        this.objectId = objectId;
        this.metatagId = metatagId;
        this.metatagvalueId = metatagvalueId;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getObjectId() {
        return objectId;
    }

    public void setObjectId(Integer objectId) {
        this.objectId = objectId;
    }

    public Integer getMetatagId() {
        return metatagId;
    }

    public void setMetatagId(Integer metatagId) {
        this.metatagId = metatagId;
    }

    public Integer getMetatagvalueId() {
        return metatagvalueId;
    }

    public void setMetatagvalueId(Integer metatagvalueId) {
        this.metatagvalueId = metatagvalueId;
    }

    public Date getObjectDate() {
        return objectDate;
    }

    public void setObjectDate(Date objectDate) {
        this.objectDate = objectDate;
    }
      
}
