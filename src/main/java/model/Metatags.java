/*
 * Holds one metatag as it is posted to the service, with its logic name, label, description,
 * internal and enabled flags and the type name of its value. All seven fields are set only by the
 * constructor, since the class has getters and no setters.
 */
package model;

public class Metatags {
    /**
     * Null on a metatag not yet created, as in the example's posts.
     */
    Integer id;
    String logicname;
    String label;
    String description;
    Boolean internal;
    String type;
    Boolean enabled;

    public Metatags(Integer id, String logicname, String label, String description, Boolean internal, String type, Boolean enabled) {
        this.id = id;
        this.logicname = logicname;
        this.label = label;
        this.description = description;
        this.internal = internal;
        this.type = type;
        this.enabled = enabled;
    }

    public Integer getId() {
        return id;
    }

    public String getLogicname() {
        return logicname;
    }

    public String getLabel() {
        return label;
    }

    public String getDescription() {
        return description;
    }

    public Boolean getInternal() {
        return internal;
    }

    public String getType() {
        return type;
    }

    public Boolean getEnabled() {
        return enabled;
    }
}
