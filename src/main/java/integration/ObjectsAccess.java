/*
 * Client for the remote object resource. Each method sends a request to a path under the factory's
 * base URL through the shared Jersey client and raises an exception carrying the response body
 * when the status is 300 or more. Replies are mapped onto Objects from their id, docModel, metaTag
 * and docPath fields. The list call accepts either an array or a single object under the "Objects"
 * key.
 */
package integration;

import com.sun.jersey.api.client.ClientResponse;
import com.sun.jersey.api.client.WebResource;

import java.util.ArrayList;
import java.util.List;

import javax.ws.rs.core.MediaType;

import model.Objects;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.map.ObjectWriter;
import org.codehaus.jettison.json.JSONArray;
import org.codehaus.jettison.json.JSONObject;

/**
 * Handles the operations related to the "Objects" resources 
 *
 */
public class ObjectsAccess implements DocMetatagAPI {

	/**
	 * Taken once per instance from IntegrationFactory, when the instance is constructed.
	 */
	String baseUrl = IntegrationFactory.getBaseURL();
	
	/**
	 * Converts obj to JSON text with Jackson and then into a Jettison JSONObject for the POST
	 * body. A Jackson failure is thrown before the try block, so it is not printed to stderr.
	 */
	@Override
	public Object POSTObject(Object obj) throws Exception {
		JSONObject JsonObjectReq = null;
		ObjectWriter ow = new ObjectMapper().writer().withDefaultPrettyPrinter();
		String json = ow.writeValueAsString(obj);
		JsonObjectReq = new JSONObject(json);
		Objects m = null;
		try {
			WebResource wr = IntegrationFactory.getClient().resource(baseUrl + "/object");
			ClientResponse response = wr.accept(MediaType.APPLICATION_JSON).post(ClientResponse.class, JsonObjectReq);
			// Read before the status check, so that the text of an error reply becomes the
			// exception message.
			String output = response.getEntity(String.class);
			Integer status = response.getStatus();
			if(status >= 300)
			{
			    throw new Exception(output);
			}
			JSONObject result = new JSONObject(output);			
			// All four fields must be present: getInt and getString throw on a missing key, which
			// fails the call.
			m = new Objects(result.getInt("id"), result.getInt("docModel"), result.getString("metaTag"),result.getString("docPath"));
		} catch (Exception e) {
			System.err.println(e);
		    throw e;
		}
		return m;
	}

	/**
	 * Sends a PUT to the collection path with no id in the URL; only the serialized body is sent.
	 */
	@Override
	public Object PUTObject(Object obj) throws Exception {
		JSONObject JsonObjectReq = null;
		ObjectWriter ow = new ObjectMapper().writer().withDefaultPrettyPrinter();
		String json = ow.writeValueAsString(obj);
		JsonObjectReq = new JSONObject(json);
		Objects m = null;
		try {
			WebResource wr = IntegrationFactory.getClient().resource(baseUrl + "/object");
			ClientResponse response = wr.accept(MediaType.APPLICATION_JSON).put(ClientResponse.class, JsonObjectReq);
			String output = response.getEntity(String.class);
			Integer status = response.getStatus();
			if(status >= 300)
			{
			    throw new Exception(output);
			}
			JSONObject result = new JSONObject(output);
			m = new Objects(result.getInt("id"), result.getInt("docModel"), result.getString("metaTag"),result.getString("docPath"));
		} catch (Exception e) {
			System.err.println(e);
		    throw e;
		}
		return m;
	}

	@Override
	public void DELETEObject(Object obj) throws Exception {
		try {
			// obj becomes the path segment through its toString(), so a null gives the segment
			// null.
			WebResource wr = IntegrationFactory.getClient().resource(baseUrl + "/object/" + obj);
			ClientResponse response = wr.accept(MediaType.APPLICATION_JSON).delete(ClientResponse.class);
			String output = response.getEntity(String.class);
			Integer status = response.getStatus();
			if(status >= 300)
			{
			    throw new Exception(output);
			}
			
		} catch (Exception e) {
			System.err.println(e);
		    throw e;
		}
	}

	/**
	 * ObjectMetatagAccess calls this to read each linked object's docModel when it filters search
	 * results by model.
	 */
	@Override
	public Object GETObjectsID(Object id) throws Exception {
		Objects m = null;
		try {
			WebResource wr = IntegrationFactory.getClient().resource(baseUrl + "/object/" + id);
			ClientResponse response = wr.type(MediaType.APPLICATION_JSON).get(ClientResponse.class);
			String output = response.getEntity(String.class);
			Integer status = response.getStatus();
			if(status >= 300)
			{
			    throw new Exception(output);
			}
			JSONObject result = new JSONObject(output);
			m = new Objects(result.getInt("id"), result.getInt("docModel"), result.getString("metaTag"),result.getString("docPath"));
		} catch (Exception e) {
			System.err.println(e);
		    throw e;
		}
		return m;
	}

	@Override
	public List<Object> GETAllObjects() throws Exception {
		List<Object> list = new ArrayList<Object>();
		try {
			WebResource wr = IntegrationFactory.getClient().resource(baseUrl + "/objects");
			ClientResponse response = wr.type(MediaType.APPLICATION_JSON).get(ClientResponse.class);
			String output = response.getEntity(String.class);
			Integer status = response.getStatus();
			if(status >= 300)
			{
			    throw new Exception(output);
			}
			JSONObject result = new JSONObject(output);
			// get throws when the Objects key is absent, so that reply fails instead of yielding
			// an empty list.
			Object entries = result.get("Objects");
			
			// An array of four entries yields four Objects, a lone object yields one, and any
			// other value leaves the list empty.
			if(entries instanceof JSONArray) 
			{
				JSONArray JsonArray = (JSONArray) entries;
				for(int i = 0; i < JsonArray.length(); i++)
				{
					JSONObject tag = JsonArray.getJSONObject(i);
					list.add(new Objects(tag.getInt("id"), tag.getInt("docModel"), tag.getString("metaTag"),tag.getString("docPath")));										
				}
			} else if (entries instanceof JSONObject) 
			{
				JSONObject JsonObject = (JSONObject) entries;
				list.add(new Objects(JsonObject.getInt("id"), JsonObject.getInt("docModel"), JsonObject.getString("metaTag"),JsonObject.getString("docPath")));										
			}				
		} catch (Exception e) {
			// Printed and rethrown unchanged, so the caller still receives the original exception.
			System.err.println(e);
		    throw e;
		}
		return list;
	}
}
