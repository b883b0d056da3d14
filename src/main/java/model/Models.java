/*
 * Mutable row for a model, keyed by a ModelsPK built from an id and, in most constructors, a
 * metatag id. It also carries an ordering number and an enabled flag. Its class name is derived
 * from the key, not stored.
 */
package model;

public class Models {
    private  ModelsPK modelspk;
    Integer modelOrder;
    Boolean  enabled;      
    
    public Models() {
    }

    public Models(Integer id, Integer metaTagId, Integer modelOrder, Boolean enabled) {
        this.modelspk = new ModelsPK(id, metaTagId);
        this.modelOrder = modelOrder;
        this.enabled = enabled;
    }

    /**
     * Builds the key from the id alone; modelOrder and enabled stay null.
     */
    public Models(Integer id) {
        this.modelspk = new ModelsPK(id);
    }

    public Models(Integer id, Integer metaTagId) {
        this.modelspk= new ModelsPK(id, metaTagId);
    }

    public ModelsPK getModelspk() {
        return modelspk;
    }

    public Boolean getEnabled() {
        return enabled;
    }

    public void setEnabled(Boolean enabled) {
        this.enabled = enabled;
    }

    public void setModelspk(ModelsPK modelspk) {
        this.modelspk = modelspk;
    }


    public Integer getModelOrder() {
        return modelOrder;
    }

    public void setModelOrder(Integer modelOrder) {
        this.modelOrder = modelOrder;
    }
    
    /**
     * Prefixes "C" to the key's id, so id 12 gives "C12"; throws NullPointerException if the key
     * or its id is null, as after the no-argument constructor.
     */
    public String getClassName(){
        StringBuilder sb = new StringBuilder("C");
        sb.append(this.modelspk.getId().toString());
        return sb.toString();
    }

    public void setClassName(String className) {
        
    }
    
    
}
