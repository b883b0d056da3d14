package model;

/**
 * What every generated model class (modelsClasses.C<id>) extends: the id of the object it was filled from
 *
 */
public abstract class AbstractModelClass {
    Integer id;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }
}
