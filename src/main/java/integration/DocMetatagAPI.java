/*
 * Contract for a remote resource: create, update, delete, fetch one by identifier and fetch all,
 * each able to throw.
 */
package integration;

import java.util.List;

public interface DocMetatagAPI {
	
    public Object POSTObject(Object obj) throws Exception;
    public Object PUTObject(Object obj) throws Exception;
    public void DELETEObject(Object obj) throws Exception;
    public Object GETObjectsID(Object id) throws Exception;
    public List<Object> GETAllObjects() throws Exception;	
	
}
