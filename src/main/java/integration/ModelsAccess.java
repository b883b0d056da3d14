/*
 * Wraps a REST service's model endpoints with a Jersey client: requests carry JSON built from Java
 * objects with Jackson, replies are parsed with Jettison into Models records, and a status that
 * signals failure is raised as an Exception carrying the response body. Successful writes and
 * deletes also regenerate or remove a per-model class named "modelsClasses.C" plus the model id
 * through ModelClassGenerator, using property types collected from the model's metatag rows.
 * getObjectInstance later loads that generated class with Reloader and fills it by reflection from
 * an object's stored metatag JSON, so the class must already be generated for the object's model.
 */
package integration;

import com.sun.jersey.api.client.ClientResponse;
import com.sun.jersey.api.client.WebResource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.ws.rs.core.MediaType;

import model.AbstractModelClass;
import model.Metatags;
import model.Models;
import model.Objects;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.map.ObjectWriter;
import org.codehaus.jettison.json.JSONArray;
import org.codehaus.jettison.json.JSONObject;

public class ModelsAccess {

	/**
	 * Read once when the instance is built; every request URL of this instance is formed from this
	 * stored string.
	 */
	String baseUrl = IntegrationFactory.getBaseURL();
	MetatagsAccess metatagAccess = new MetatagsAccess();
	ObjectsAccess objectAccess = new ObjectsAccess();
	ModelClassGenerator modelGenerator = new ModelClassGenerator();
	
	/**
	 * Jackson turns obj into JSON text, which is reparsed into a Jettison JSONObject to become the
	 * request body. Unlike the other calls, any status of 300 or above, redirects included, is
	 * raised as an error here.
	 */
	public Object POSTObject (Object obj, String modelClassPath) throws Exception{
		JSONObject JsonObjectReq = null;
		ObjectWriter ow = new ObjectMapper().writer().withDefaultPrettyPrinter();
	    String json = ow.writeValueAsString(obj);
		JsonObjectReq = new JSONObject(json);
		Models m = null;
		try {
			WebResource wr = IntegrationFactory.getClient().resource(baseUrl+"/model");
			ClientResponse response = wr.accept(MediaType.APPLICATION_JSON)
					.post(ClientResponse.class, JsonObjectReq);
			String output = response.getEntity(String.class);
			Integer status = response.getStatus();
			if (status >= 300 ){
				throw new Exception(output);
			} else {
				JSONObject result = new JSONObject(output);
				// The reply must hold a "modelspk" object with "id" and "metaTagId" plus top-level
				// "modelOrder" and "enabled"; a missing key makes Jettison throw, which the catch
				// below prints and rethrows.
				JSONObject pk = result.getJSONObject("modelspk");
				m = new Models(pk.getInt("id"),
						pk.getInt("metaTagId"),
						result.getInt("modelOrder"),
						result.getBoolean("enabled")); 

				// Regenerated only after the server accepted the row, because getModelProperties
				// fetches every row of this model id again, so the new metatag is included; model
				// id 7 gives "modelsClasses.C7".
				ModelClassGenerator.generateModelClass(modelClassPath, "modelsClasses.C"+m.getModelspk().getId(),
						this.getModelProperties(m.getModelspk().getId()));
			}
		} catch (Exception e) {
			System.err.println(e);
			throw e;
		}
		return m;
	}

	/**
	 * Same flow as POSTObject with an HTTP PUT, but only statuses of 400 or above count as errors.
	 */
	public Object PUTObject(Object obj, String modelClassPath) throws Exception {
		JSONObject JsonObjectReq = null;
		ObjectWriter ow = new ObjectMapper().writer().withDefaultPrettyPrinter();
		String json = ow.writeValueAsString(obj);
		JsonObjectReq = new JSONObject(json);
		Models m = null;
		try {
			WebResource wr = IntegrationFactory.getClient()
					.resource(baseUrl+"/model");
			ClientResponse response = wr.accept(MediaType.APPLICATION_JSON)
				    .put(ClientResponse.class, JsonObjectReq);
			String output = response.getEntity(String.class);
			Integer status = response.getStatus();
			if (status >= 400) {
				throw new Exception(output);
			} else {
				JSONObject result = new JSONObject(output);
				JSONObject pk = result.getJSONObject("modelspk");
				m = new Models(pk.getInt("id"),
						pk.getInt("metaTagId"),
						result.getInt("modelOrder"),
						result.getBoolean("enabled")); 
				ModelClassGenerator.generateModelClass(modelClassPath, "modelsClasses.C"+m.getModelspk().getId(),
						this.getModelProperties(m.getModelspk().getId()));
				return m;
			}
		} catch (Exception e) {
			System.err.println(e);
			throw e;
		}
	}

	/**
	 * The generated class file is removed only after the server reports success; on an error
	 * status the file stays.
	 */
	public void DELETEObject(Integer id, String modelClassPath) throws Exception {
		try {
			WebResource wr = IntegrationFactory.getClient()
					.resource(baseUrl+ "/model/"+id);
			ClientResponse response = wr.accept(MediaType.APPLICATION_JSON)
					.delete(ClientResponse.class);
			String output = response.getEntity(String.class);
			Integer status = response.getStatus();
			if (status >= 400) {
				throw new Exception(output);
			} else { 
				ModelClassGenerator.deleteClassFile(modelClassPath, "modelsClasses.C"+ id);
			}
		} catch (Exception e) {
			System.err.println(e);
			throw e;
		}
	}

	/**
	 * Removes one metatag from a model. The error message is empty because the body is never read.
	 * A 206 Partial Content reply rebuilds the class from the remaining metatags, a 202 Accepted
	 * reply deletes the class file, and any other success status leaves the file untouched.
	 */
	public void DELETEPartialObject(Integer id, Integer metatagId, String modelClassPath)
			throws Exception {
		try {
			WebResource wr = IntegrationFactory.getClient()
					.resource(baseUrl+"/model/"
							+ id + "/" + metatagId);
			ClientResponse response = wr.accept(MediaType.APPLICATION_JSON)
					.delete(ClientResponse.class);
			Integer status = response.getStatus();
			if (status >= 400) {
				throw new Exception("");
			} else {
				if (status == ClientResponse.Status.PARTIAL_CONTENT.getStatusCode()) {
					ModelClassGenerator.generateModelClass(modelClassPath, "modelsClasses.C"+ id,
						this.getModelProperties(id));
				}
				if (status == ClientResponse.Status.ACCEPTED.getStatusCode()) {
					ModelClassGenerator.deleteClassFile(modelClassPath, "modelsClasses.C"+ id);
				}
			}

		} catch (Exception e) {
			System.err.println(e);
			throw e;
		}

	}

	/**
	 * The reply's "Models" entry may be an array of rows or one bare object; both shapes become
	 * Models entries, and a value of any other type yields an empty list. Jettison's get throws if
	 * the key is absent.
	 */
	public List<Object> GETObjectsID(Object id) throws Exception {
		List<Object> list = new ArrayList<Object>();
		try {
			WebResource wr = IntegrationFactory.getClient()
					.resource(baseUrl+"/model/" + id);
			ClientResponse response = wr.type(MediaType.APPLICATION_JSON)
					.get(ClientResponse.class);
			String output = response.getEntity(String.class);
			Integer status = response.getStatus();
			if (status >= 400) {
				throw new Exception(output);
			} else {
				JSONObject result = new JSONObject(output);
				Object entries = result.get("Models");
				if (entries instanceof JSONArray) {
					JSONArray JsonArray = (JSONArray) entries;
					for (int i = 0; i < JsonArray.length(); i++) {
						JSONObject json = JsonArray.getJSONObject(i);
						JSONObject pk = json.getJSONObject("modelspk");
						list.add(new Models(pk.getInt("id"),
								pk.getInt("metaTagId"),
								json.getInt("modelOrder"),
								json.getBoolean("enabled")));
					}
				} else if (entries instanceof JSONObject) {
					JSONObject JsonObject = (JSONObject) entries;
					JSONObject pk = JsonObject.getJSONObject("modelspk");
					list.add(new Models(pk.getInt("id"),
							pk.getInt("metaTagId"),
							JsonObject.getInt("modelOrder"),
							JsonObject.getBoolean("enabled")));
				}
			}
		} catch (Exception e) {
			System.err.println(e);
			throw e;
		}
		return list;
	}

	/**
	 * Parses /models the same way as GETObjectsID, returning one Models per row.
	 */
	public List<Object> GETAllObjects() throws Exception {
		List<Object> list = new ArrayList<Object>();
		try {
			WebResource wr = IntegrationFactory.getClient()
					.resource(baseUrl+"/models");
			ClientResponse response = wr.type(MediaType.APPLICATION_JSON)
				      .get(ClientResponse.class);		
			String output = response.getEntity(String.class);
			Integer status = response.getStatus();
			if (status >= 400) {
				throw new Exception(output);
			} else {
				JSONObject result = new JSONObject(output);
				Object entries = result.get("Models");
				if (entries instanceof JSONArray) {
					JSONArray JsonArray = (JSONArray) entries;	
					for (int i = 0; i < JsonArray.length(); i++) {
						JSONObject tag = JsonArray.getJSONObject(i);
						JSONObject pk = tag.getJSONObject("modelspk");				
						list.add(new Models(pk.getInt("id"),
								pk.getInt("metaTagId"),
								tag.getInt("modelOrder"),
								tag.getBoolean("enabled")));
					}								
				} else if (entries instanceof JSONObject) {
					JSONObject JsonObject = (JSONObject) entries;
					JSONObject pk = JsonObject.getJSONObject("modelspk");
					list.add(new Models(pk.getInt("id"),
							pk.getInt("metaTagId"),
							JsonObject.getInt("modelOrder"),
							JsonObject.getBoolean("enabled")));
				}
			}
		} catch (Exception e) {
			System.err.println(e);
			throw e;
		}
		return list;
	}

	/**
	 * The id is appended to the /models path; the reply is parsed exactly as in GETAllObjects.
	 */
	public List<Object> GETAllModelsByMetatagId(Integer id) throws Exception {
		
		List<Object> list = new ArrayList<Object>();
		try {
			WebResource wr = IntegrationFactory.getClient()
					.resource(baseUrl+"/models/" + id);
			ClientResponse response = wr.type(MediaType.APPLICATION_JSON)
					.get(ClientResponse.class);
			String output = response.getEntity(String.class);
			Integer status = response.getStatus();
			if (status >= 400) {
				throw new Exception(output);
			} else {
				JSONObject result = new JSONObject(output);
				Object entries = result.get("Models");
				if (entries instanceof JSONArray) {
					JSONArray JsonArray = (JSONArray) entries;		
					for (int i = 0; i < JsonArray.length(); i++) {
						JSONObject tag = JsonArray.getJSONObject(i);
						JSONObject pk = tag.getJSONObject("modelspk");				
						list.add(new Models(pk.getInt("id"),
								pk.getInt("metaTagId"),
								tag.getInt("modelOrder"),
								tag.getBoolean("enabled")));
					}								
				} else if (entries instanceof JSONObject) {
					JSONObject JsonObject = (JSONObject) entries;
					JSONObject pk = JsonObject.getJSONObject("modelspk");
					list.add(new Models(pk.getInt("id"),
							pk.getInt("metaTagId"),
							JsonObject.getInt("modelOrder"),
							JsonObject.getBoolean("enabled")));
				}
			}
		} catch (Exception e) {
			System.err.println(e);
			throw e;
		}
		return list;		
	}
	
	/**
	 * Maps each metatag's logic name to the Java type that MetatagsAccess derives from its type,
	 * one entry per row of the model. Two rows with the same logic name keep the later type. Each
	 * row costs an extra server call for its metatag.
	 */
	public Map<String, Class<?>> getModelProperties (Integer modelId) throws Exception {
		 Map<String, Class<?>> props = new HashMap<String, Class<?>>();
		 
		 try {
			 List<Object> list = this.GETObjectsID(modelId);
			 for (Iterator<Object> i = list.iterator(); i.hasNext(); ) {
				    Models model = (Models) i.next();
				    // The call's result is cast, so it must return a Metatags for a single id.
				    Metatags meta = (Metatags)metatagAccess.GETObjectsID(model.getModelspk().getMetaTagId());
					props.put(meta.getLogicname(), metatagAccess.transformMetatype(meta.getType()));
					 
				}
		 }catch (Exception e) {
			throw e;
		}
		return props;
	}
	
	/**
	 * Builds a filled instance of the generated class for one stored object: fetch the object,
	 * parse its metatag JSON, look up the property types of its model, load the class, then call
	 * setId and one setter per JSON key.
	 */
	public AbstractModelClass getObjectInstance (String modelClassPath, Integer objId) throws Exception {
		
		JSONObject JsonMetatag = null;
		Object obj = null;
		
		try {
			Objects objs = (Objects)objectAccess.GETObjectsID(objId);
			JsonMetatag = new JSONObject (objs.getMetaTag());
			Map<String, Class<?>> classProperties = getModelProperties(objs.getDocModel());

			 Reloader reloader = new Reloader();
			 // A new Reloader is created on each call. The class name is plain concatenation, so
			 // with a prefix "gen." and docModel 7 it becomes "gen.modelsClasses.C7".
			 Class<?> clazz = reloader.loadClass(modelClassPath + "modelsClasses.C"+objs.getDocModel());
			 
			 // Requires a public no-argument constructor on the generated class.
			 obj = clazz.newInstance();
			 clazz.getMethod("setId", Integer.class).invoke(obj, objId);
			 
			 for (Iterator<String> i = JsonMetatag.keys(); i.hasNext();) {
					
					String key = i.next();
					Object value = JsonMetatag.get(key);
					
					// The setter name is "set" joined to the key exactly as spelled, and its
					// parameter type comes from classProperties; the value is passed as Jettison
					// parsed it, so it must fit that type or invoke throws.
					clazz.getMethod("set"+key, classProperties.get(key)).invoke(obj, value);
	            }
			
			 
		} catch (Exception e) {
			throw e;
		}
		
		// Throws ClassCastException if the loaded class does not extend AbstractModelClass.
		return (AbstractModelClass)obj;
		
	}

	/**
	 * Parses the reply like GETAllObjects but keeps only the id of each row, through the
	 * one-argument Models constructor.
	 */
	public List<Models> GETDistinctModels() throws Exception {
		
		List<Models> list = new ArrayList<Models>();
		try {
			WebResource wr = IntegrationFactory.getClient()
					.resource(baseUrl+"/models/distinct");
			ClientResponse response = wr.type(MediaType.APPLICATION_JSON)
				      .get(ClientResponse.class);		
			String output = response.getEntity(String.class);
			Integer status = response.getStatus();
			if (status >= 400) {
				throw new Exception(output);
			} else {
				JSONObject result = new JSONObject(output);
				Object entries = result.get("Models");
				if (entries instanceof JSONArray) {
					JSONArray JsonArray = (JSONArray) entries;	
					for (int i = 0; i < JsonArray.length(); i++) {
						JSONObject tag = JsonArray.getJSONObject(i);
						JSONObject pk = tag.getJSONObject("modelspk");				
						list.add(new Models(pk.getInt("id")));
					}								
				} else if (entries instanceof JSONObject) {
					JSONObject JsonObject = (JSONObject) entries;
					JSONObject pk = JsonObject.getJSONObject("modelspk");
					list.add(new Models(pk.getInt("id")));
				}
			}
		} catch (Exception e) {
			System.err.println(e);
			throw e;
		}
		return list;
	}
	
}
