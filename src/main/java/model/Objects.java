/*
 * Mutable record for a stored document. It holds an Integer model number, a metatag held as a
 * single String, and a document path. An Integer id may be given or left null.
 */
package model;

public class Objects {
    Integer id;
    Integer docModel;
    String metaTag;
    String docPath;

    public Objects() {
    }

    public Objects(Integer id, Integer docModel, String metaTag, String docPath) {
        this.id = id;
        this.docModel = docModel;
        this.metaTag = metaTag;
        this.docPath = docPath;
    }

    /**
     * Leaves id null, for a document that has no id yet.
     */
    public Objects(Integer docModel, String metaTag, String docPath) {
        this.docModel = docModel;
        this.metaTag = metaTag;
        this.docPath = docPath;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getDocModel() {
        return docModel;
    }

    public void setDocModel(Integer docModel) {
        this.docModel = docModel;
    }

    public String getMetaTag() {
        return metaTag;
    }

    public void setMetaTag(String metaTag) {
        this.metaTag = metaTag;
    }

    public String getDocPath() {
        return docPath;
    }

    public void setDocPath(String docPath) {
        this.docPath = docPath;
    }

    
}
