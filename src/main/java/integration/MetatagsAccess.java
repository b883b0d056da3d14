/*
 * Client for the metatag definitions of the same remote JSON service, following the request,
 * status-check and parse pattern used for metatag values. Replies are turned into Metatags objects
 * from seven fields: id, logicname, label, description, internal, type and enabled. Besides the
 * interface methods, it can look a tag up by logic name and list tags by description. It can also
 * map a stored type name to a Java class with transformMetatype.
 */
package integration;

import com.sun.jersey.api.client.ClientResponse;
import com.sun.jersey.api.client.WebResource;
import com.sun.jersey.api.uri.UriComponent;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import model.Metatags;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.map.ObjectWriter;
import org.codehaus.jettison.json.JSONArray;
import org.codehaus.jettison.json.JSONObject;

public class MetatagsAccess  implements DocMetatagAPI{
	/**
	 * Captured at construction from IntegrationFactory; the /metatag and /metatags paths are
	 * appended to it on each request.
	 */
	String baseUrl=IntegrationFactory.getBaseURL();
	
	@Override
	public Object POSTObject(Object obj) throws Exception {
		JSONObject JsonObjectReq = null;
		// Done outside the try, so a failure to serialize obj or to reparse its JSON is thrown
		// without the standard error print.
		ObjectWriter ow = new ObjectMapper().writer().withDefaultPrettyPrinter();
		String json = ow.writeValueAsString(obj);
		JsonObjectReq= new JSONObject(json);
		Metatags m=null;
		try{
			WebResource wr = IntegrationFactory.getClient().resource(this.baseUrl+"/metatag");
		 	ClientResponse response = wr.accept("application/json").post(ClientResponse.class,JsonObjectReq);
		 	String output = response.getEntity(String.class);
			Integer status = response.getStatus();
			// A status of 300 or higher aborts with the body text as the message. Otherwise the
			// body must be one JSON object with all seven fields, booleans included, or the
			// getters throw.
			if (status>=300){
				throw new Exception(output);
			}
			else{
				JSONObject result = new JSONObject(output);
				m =  new Metatags(result.getInt("id"),result.getString("logicname"),result.getString("label"),result.getString("description"),result.getBoolean("internal"),result.getString("type"),result.getBoolean("enabled"));
				return m;
			}
		} catch (Exception e) {
			System.err.println(e);
			throw e;
		}
	}

	@Override
	public Object PUTObject(Object obj) throws Exception {
		JSONObject JsonObjectReq = null;
		ObjectWriter ow = new ObjectMapper().writer().withDefaultPrettyPrinter();
		String json = ow.writeValueAsString(obj);
		JsonObjectReq= new JSONObject(json);
		Metatags m=null;
		try{
			WebResource wr = IntegrationFactory.getClient().resource(this.baseUrl+"/metatag");
		 	// Update uses PUT on the same /metatag path as create; which record changes is decided
		 	// by the id inside the body.
		 	ClientResponse response = wr.accept("application/json").put(ClientResponse.class,JsonObjectReq);
		 	String output = response.getEntity(String.class);
			Integer status = response.getStatus();
			if (status>=300){
				throw new Exception(output);
			}
			else{
				JSONObject result = new JSONObject(output);
				m =  new Metatags(result.getInt("id"),result.getString("logicname"),result.getString("label"),result.getString("description"),result.getBoolean("internal"),result.getString("type"),result.getBoolean("enabled"));
				return m;
			}
		} catch (Exception e) {
			System.err.println(e);
			throw e;
		}
	}

	@Override
	public void DELETEObject(Object obj) throws Exception {
		try{
			// The object's string form is appended as a path segment, e.g. 12 yields /metatag/12.
			WebResource wr = IntegrationFactory.getClient().resource(this.baseUrl+"/metatag/"+ obj);
		 	ClientResponse response = wr.accept("application/json").delete(ClientResponse.class);
		 	String output = response.getEntity(String.class);
			Integer status = response.getStatus();
			if (status>=300){
				throw new Exception(output);
			}
		}catch (Exception e) {
			System.err.println(e);
			throw e;
		}
	}

	@Override
	public Object GETObjectsID(Object id) throws Exception {
		Metatags m=null;
		try{
			// Lookup by id goes through the extra id segment, keeping it apart from the logic-name
			// route /metatag/{name} used by GETObjectsLN.
			WebResource wr = IntegrationFactory.getClient().resource(this.baseUrl+"/metatag/id/"+ id);
	        ClientResponse response = wr.type("application/json").get(ClientResponse.class);
	        String output = response.getEntity(String.class);
			Integer status = response.getStatus();
			if (status>=300){
				throw new Exception(output);
			}
			else{
				JSONObject result = new JSONObject(output);
				m=new Metatags(result.getInt("id"),result.getString("logicname"),result.getString("label"),result.getString("description"),result.getBoolean("internal"),result.getString("type"),result.getBoolean("enabled"));
			}
		}catch (Exception e) {
				System.err.println(e);
				throw e;
			}
		return m;
	}
	
	public Object GETObjectsLN(Object ln) throws Exception {
		Metatags m=null;
		try{
			// String.valueOf turns a null argument into the text null rather than throwing.
			// Path-segment encoding escapes characters such as /, so a name like a/b stays one
			// segment.
			WebResource wr = IntegrationFactory.getClient().resource(this.baseUrl+"/metatag/"+ UriComponent.encode(String.valueOf(ln), UriComponent.Type.PATH_SEGMENT));
	        ClientResponse response = wr.type("application/json").get(ClientResponse.class);
	        String output = response.getEntity(String.class);
			Integer status = response.getStatus();
			if (status>=300){
				throw new Exception(output);
			}
			else{
				JSONObject result = new JSONObject(output);
				m=new Metatags(result.getInt("id"),result.getString("logicname"),result.getString("label"),result.getString("description"),result.getBoolean("internal"),result.getString("type"),result.getBoolean("enabled"));
			}
		}catch (Exception e) {
				System.err.println(e);
				throw e;
			}
		return m;
	}
	
	@Override
	public List<Object> GETAllObjects() throws Exception {
		List<Object> list = new ArrayList<Object>();
		try{
			WebResource wr = IntegrationFactory.getClient().resource(this.baseUrl+"/metatags");
	        ClientResponse response = wr.type("application/json").get(ClientResponse.class);
	        String output = response.getEntity(String.class);
			Integer status = response.getStatus();
			if (status>=300){
				throw new Exception(output);
			}
			else{
				JSONObject result = new JSONObject(output);
				// The collection sits under the Metatags key as either an array or a single
				// object; each shape yields the same kind of list of Metatags.
				Object entries = result.get("Metatags");
				if (entries instanceof JSONArray) {
					JSONArray JsonArray = (JSONArray) entries;
					for(int i =0; i<JsonArray.length();++i){
						JSONObject tag = JsonArray.getJSONObject(i);
						list.add(new Metatags(tag.getInt("id"),tag.getString("logicname"),tag.getString("label"),tag.getString("description"),tag.getBoolean("internal"),tag.getString("type"),tag.getBoolean("enabled")));
					}
					return list;
				}
				// A single object is wrapped as a one-element list; anything else under the key
				// returns an empty list.
				if (entries instanceof JSONObject) {
					JSONObject JsonObject = (JSONObject) entries;
					list.add(new Metatags(JsonObject.getInt("id"),JsonObject.getString("logicname"),JsonObject.getString("label"),JsonObject.getString("description"),JsonObject.getBoolean("internal"),JsonObject.getString("type"),JsonObject.getBoolean("enabled")));
				}
				return list;
			}
		} catch (Exception e) {
			System.err.println(e);
			throw e;
		}
	}
	/**
	 * Parses the reply the same way as GETAllObjects, but the description is encoded as one path
	 * segment under /metatags, e.g. /metatags/{description}.
	 */
	public List<Object> GETAllObjectsByDescription(String description) throws Exception {
		List<Object> list = new ArrayList<Object>();
		try{
			WebResource wr = IntegrationFactory.getClient().resource(this.baseUrl+"/metatags/"+UriComponent.encode(description, UriComponent.Type.PATH_SEGMENT));
	        ClientResponse response = wr.type("application/json").get(ClientResponse.class);
	        String output = response.getEntity(String.class);
			Integer status = response.getStatus();
			if (status>=300){
				throw new Exception(output);
			}
			else{
				JSONObject result = new JSONObject(output);
				Object entries = result.get("Metatags");
				if (entries instanceof JSONArray) {
					JSONArray JsonArray = (JSONArray) entries;
					for(int i =0; i<JsonArray.length();++i){
						JSONObject tag = JsonArray.getJSONObject(i);
						list.add(new Metatags(tag.getInt("id"),tag.getString("logicname"),tag.getString("label"),tag.getString("description"),tag.getBoolean("internal"),tag.getString("type"),tag.getBoolean("enabled")));
					}
					return list;
				}
				if (entries instanceof JSONObject) {
					JSONObject JsonObject = (JSONObject) entries;
					list.add(new Metatags(JsonObject.getInt("id"),JsonObject.getString("logicname"),JsonObject.getString("label"),JsonObject.getString("description"),JsonObject.getBoolean("internal"),JsonObject.getString("type"),JsonObject.getBoolean("enabled")));
				}
				return list;
			}
		} catch (Exception e) {
			System.err.println(e);
			throw e;
		}
	}
	
	/**
	 * Maps a type name stored in a metatag to the matching Java class by exact, case-sensitive
	 * comparison. For example, Integer gives Integer.class, while integer or any unlisted name
	 * gives null. A null argument throws NullPointerException from equals.
	 */
	public Class<?> transformMetatype(String type){
		if(type.equals("String")){
			return String.class;
		}	
		if(type.equals("Integer")){
			return Integer.class;
		}
		if(type.equals("Double")){
			return Double.class;
		}
		if(type.equals("Long")){
			return Long.class;
		}
		if(type.equals("Boolean")){
			return Boolean.class;
		}
		if(type.equals("Date")){
			return Date.class;
		}
		else 
			return null;
	}

}
