/*
 * Talks to the metatag value endpoints of a remote JSON service through the shared Jersey client
 * from IntegrationFactory. Create and update serialize the given object with Jackson, wrap it as a
 * Jettison JSONObject and send it. Reads parse the reply into Metatagvalue objects built from the
 * id, metatagTypeId and tagValue fields. Every call treats a status of 300 or above as failure and
 * throws an Exception whose message is the response body. Each catch block prints the error to
 * standard error and then rethrows it unchanged.
 */
package integration;

import com.sun.jersey.api.client.ClientResponse;
import com.sun.jersey.api.client.WebResource;
import com.sun.jersey.api.uri.UriComponent;

import java.util.ArrayList;
import java.util.List;

import model.Metatagvalue;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.map.ObjectWriter;
import org.codehaus.jettison.json.JSONArray;
import org.codehaus.jettison.json.JSONObject;

public class MetatagValueAccess implements DocMetatagAPI{
	/**
	 * Read once when the instance is created, so every request from this object uses that same
	 * base address.
	 */
	String baseUrl=IntegrationFactory.getBaseURL();
	
	@Override
	public Object POSTObject(Object obj) throws Exception {
		JSONObject JsonObjectReq = null;
		// Serialization runs before the try block, so a Jackson or JSON parsing failure propagates
		// without being printed to standard error.
		ObjectWriter ow = new ObjectMapper().writer().withDefaultPrettyPrinter();
		String json = ow.writeValueAsString(obj);
		JsonObjectReq= new JSONObject(json);
		Metatagvalue m=null;
		try{
			WebResource wr = IntegrationFactory.getClient().resource(this.baseUrl+"/metatagvalue");
		 	ClientResponse response = wr.accept("application/json").post(ClientResponse.class,JsonObjectReq);
		 	String output = response.getEntity(String.class);
			Integer status = response.getStatus();
			// Any status from 300 up counts as failure; for example, a 404 becomes an Exception
			// carrying the server's body text, while 2xx replies go on to be parsed.
			if (status>=300){
				throw new Exception(output);
			}
			else{
				JSONObject result = new JSONObject(output);
				// The reply must hold id as an int and metatagTypeId and tagValue as strings; a
				// missing key makes the getter throw, and the catch below handles that exception.
				m =  new Metatagvalue(result.getInt("id"),result.getString("metatagTypeId"),result.getString("tagValue"));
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
		Metatagvalue m=null;
		try{
			WebResource wr = IntegrationFactory.getClient().resource(this.baseUrl+"/metatagvalue");
		 	// Same flow as POSTObject but sent with PUT to the same collection path; the
		 	// identifier travels inside the serialized body, not the URL.
		 	ClientResponse response = wr.accept("application/json").put(ClientResponse.class,JsonObjectReq);
		 	String output = response.getEntity(String.class);
			Integer status = response.getStatus();
			if (status>=300){
				throw new Exception(output);
			}
			else{
				JSONObject result = new JSONObject(output);
				m =  new Metatagvalue(result.getInt("id"),result.getString("metatagTypeId"),result.getString("tagValue"));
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
			// The argument's string form becomes the last path segment, e.g. 5 gives
			// /metatagvalue/5; the body is read only to serve as the error message.
			WebResource wr = IntegrationFactory.getClient().resource(this.baseUrl+"/metatagvalue/"+ obj);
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
		Metatagvalue m=null;
		try{
			WebResource wr = IntegrationFactory.getClient().resource(this.baseUrl+"/metatagvalue/"+ id);
	        ClientResponse response = wr.type("application/json").get(ClientResponse.class);
	        String output = response.getEntity(String.class);
			Integer status = response.getStatus();
			if (status>=300){
				throw new Exception(output);
			}
			else{
				JSONObject result = new JSONObject(output);
				m=new Metatagvalue(result.getInt("id"),result.getString("metatagTypeId"),result.getString("tagValue"));
			}
		}catch (Exception e) {
				System.err.println(e);
				throw e;
			}
		return m;
	}
	public Object GETObjectsValueType(String value, String type) throws Exception {
		Metatagvalue m=null;
		try{
			// Both filters are percent-encoded as query parameters, so a character such as &
			// inside value cannot start a new parameter.
			WebResource wr = IntegrationFactory.getClient().resource(this.baseUrl+"/metatagvalue/valuetype?value="+UriComponent.encode(value, UriComponent.Type.QUERY_PARAM)+"&type="+UriComponent.encode(type, UriComponent.Type.QUERY_PARAM));
	        ClientResponse response = wr.type("application/json").get(ClientResponse.class);
	        String output = response.getEntity(String.class);
			Integer status = response.getStatus();
			if (status>=300){
				throw new Exception(output);
			}
			else{
				JSONObject result = new JSONObject(output);
				m=new Metatagvalue(result.getInt("id"),result.getString("metatagTypeId"),result.getString("tagValue"));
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
			WebResource wr = IntegrationFactory.getClient().resource(this.baseUrl+"/metatagvalues");
	        ClientResponse response = wr.type("application/json").get(ClientResponse.class);
	        String output = response.getEntity(String.class);
			Integer status = response.getStatus();
			if (status>=300){
				throw new Exception(output);
			}
			else{
				JSONObject result = new JSONObject(output);
				// The entries sit under the Metatagvalue key and may arrive either as an array or
				// as a single object; both shapes are handled.
				Object entries = result.get("Metatagvalue");
				if (entries instanceof JSONArray) {
					JSONArray JsonArray = (JSONArray) entries;
					for(int i =0; i<JsonArray.length();++i){
						JSONObject tag = JsonArray.getJSONObject(i);
						list.add(new Metatagvalue(tag.getInt("id"),tag.getString("metatagTypeId"),tag.getString("tagValue")));
					}
					return list;
				}
				// A lone object becomes a one-element list; any other value under the key leaves
				// the list empty.
				if (entries instanceof JSONObject) {
					JSONObject JsonObject = (JSONObject) entries;
					list.add(new Metatagvalue(JsonObject.getInt("id"),JsonObject.getString("metatagTypeId"),JsonObject.getString("tagValue")));
				}
				return list;
			}
		} catch (Exception e) {
			System.err.println(e);
			throw e;
		}
	}

}
