/*
 * Client for the remote object-metatag REST resource: each call builds a URL from the factory's
 * base URL, sends the request through the shared Jersey client from IntegrationFactory, treats any
 * status of 300 or more as a failure whose message is the response body, and turns the JSON reply
 * into ObjectMetatag instances. Timestamps in replies are cut down to their date and time-of-day
 * parts and parsed with SimpleDateFormat. List calls accept either a JSON array or a single JSON
 * object under the "ObjectMetatag" key. The search methods chain lookups: they resolve a metatag
 * name and value to ids through MetatagValueAccess and MetatagsAccess, fetch the matching links,
 * optionally keep only links whose object has the requested docModel (loaded through
 * ObjectsAccess), and return just the object ids.
 */
package integration;

import com.sun.jersey.api.client.ClientResponse;
import com.sun.jersey.api.client.WebResource;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import javax.ws.rs.core.MediaType;

import model.Metatags;
import model.Metatagvalue;
import model.ObjectMetatag;
import model.Objects;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.map.ObjectWriter;
import org.codehaus.jettison.json.JSONArray;
import org.codehaus.jettison.json.JSONObject;

/**
 * Handles the operations related to the "ObjectMetatag" resources 
 *
 */
public class ObjectMetatagAccess implements DocMetatagAPI {

	/**
	 * Read once when the instance is built, so a later change to the factory's base URL does not
	 * reach existing instances.
	 */
	String baseUrl = IntegrationFactory.getBaseURL();
	/**
	 * Used only by GETAllObjectsByMetatagValueModel, to load each linked object and read its
	 * docModel.
	 */
	private ObjectsAccess objectAccess = new ObjectsAccess();
	/**
	 * This and the next lookup are used only by the SearchObject overloads, to turn a metatag name
	 * and value into the ids that the search endpoints take.
	 */
	private MetatagValueAccess metatagValueAccess = new MetatagValueAccess();
	private MetatagsAccess metatagAccess = new MetatagsAccess(); 
	
	/**
	 * Serializes obj with Jackson, re-parses the text into a Jettison JSONObject to use as the
	 * POST body, and returns the ObjectMetatag built from the server's reply. Serialization
	 * happens before the try block, so its failures reach the caller without being printed to
	 * stderr.
	 */
	@Override
	public Object POSTObject(Object obj) throws Exception {
		JSONObject JsonObjectReq = null;
		ObjectWriter ow = new ObjectMapper().writer().withDefaultPrettyPrinter();
		String json = ow.writeValueAsString(obj);
		JsonObjectReq = new JSONObject(json);
		ObjectMetatag m = null;
		try {
			WebResource wr = IntegrationFactory.getClient().resource(baseUrl + "/objectmetatag");
			ClientResponse response = wr.accept(MediaType.APPLICATION_JSON).post(ClientResponse.class, JsonObjectReq);
			// The body is read before the status is checked, so that the text of an error reply
			// becomes the exception message.
			String output = response.getEntity(String.class);
			Integer status = response.getStatus();
			if(status >= 300)
			{
			    throw new Exception(output);
			}
			JSONObject result = new JSONObject(output);
			String dateStr = result.getString("objectDate");
			// objectDate must hold at least 19 characters, with the date in positions 0 to 9 and
			// the time of day in 11 to 18. The character at 10 and anything from 19 on, such as
			// fractional seconds or a zone offset, are dropped, so the time is read in the JVM's
			// default zone. A shorter string throws StringIndexOutOfBoundsException.
			String date = dateStr.substring(0,10);
			String time = dateStr.substring(11, 19);
			// Being local, the formatter is never shared between threads, which matters because
			// SimpleDateFormat is not thread-safe.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date dateObj = sdf.parse(date + " " + time);
			// getInt throws if any of the four id fields is missing or not numeric, so a partial
			// reply fails the whole call.
			m = new ObjectMetatag(result.getInt("id"), result.getInt("objectId"), result.getInt("metatagId"), result.getInt("metatagvalueId"), dateObj);
		} catch (Exception e) {
			// Errors are printed to stderr and rethrown unchanged, so callers still receive the
			// original exception.
			System.err.println(e);
		    throw e;
		}
		return m;
	}

	/**
	 * Same flow as POSTObject but with PUT on the collection path. The URL carries no id; only the
	 * serialized body is sent.
	 */
	@Override
	public Object PUTObject(Object obj) throws Exception {
		JSONObject JsonObjectReq = null;
		ObjectWriter ow = new ObjectMapper().writer().withDefaultPrettyPrinter();
		String json = ow.writeValueAsString(obj);
		JsonObjectReq = new JSONObject(json);
		ObjectMetatag m = null;
		try {
			WebResource wr = IntegrationFactory.getClient().resource(baseUrl + "/objectmetatag");
			ClientResponse response = wr.accept(MediaType.APPLICATION_JSON).put(ClientResponse.class, JsonObjectReq);
			String output = response.getEntity(String.class);
			Integer status = response.getStatus();
			if(status >= 300)
			{
			    throw new Exception(output);
			}
			JSONObject result = new JSONObject(output);
			String dateStr = result.getString("objectDate");
			String date = dateStr.substring(0,10);
			String time = dateStr.substring(11, 19);
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date dateObj = sdf.parse(date + " " + time);
			m = new ObjectMetatag(result.getInt("id"), result.getInt("objectId"), result.getInt("metatagId"), result.getInt("metatagvalueId"), dateObj);
		} catch (Exception e) {
			System.err.println(e);
		    throw e;
		}
		return m;
	}

	/**
	 * obj becomes the last path segment through string concatenation, so its toString() must yield
	 * the id, and a null becomes the literal text null.
	 */
	@Override
	public void DELETEObject(Object obj) throws Exception {
		try {
			WebResource wr = IntegrationFactory.getClient().resource(baseUrl + "/objectmetatag/" + obj);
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
	 * Fetches one link by id and parses the reply exactly as POSTObject does.
	 */
	@Override
	public Object GETObjectsID(Object id) throws Exception {
		ObjectMetatag m = null;
		try {
			WebResource wr = IntegrationFactory.getClient().resource(baseUrl + "/objectmetatag/" + id);
			ClientResponse response = wr.type(MediaType.APPLICATION_JSON).get(ClientResponse.class);
			String output = response.getEntity(String.class);
			Integer status = response.getStatus();
			if(status >= 300)
			{
			    throw new Exception(output);
			}
			JSONObject result = new JSONObject(output);
			String dateStr = result.getString("objectDate");
			String date = dateStr.substring(0,10);
			String time = dateStr.substring(11, 19);
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date dateObj = sdf.parse(date + " " + time);
			m = new ObjectMetatag(result.getInt("id"), result.getInt("objectId"), result.getInt("metatagId"), result.getInt("metatagvalueId"), dateObj);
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
			WebResource wr = IntegrationFactory.getClient().resource(baseUrl + "/objectmetatags");
			ClientResponse response = wr.type(MediaType.APPLICATION_JSON).get(ClientResponse.class);
			String output = response.getEntity(String.class);
			Integer status = response.getStatus();
			if(status >= 300)
			{
			    throw new Exception(output);
			}
			JSONObject result = new JSONObject(output);
			// Jettison's get throws JSONException when the key is absent, so a reply without an
			// ObjectMetatag entry fails instead of returning an empty list.
			Object entries = result.get("ObjectMetatag");
			
			// The entry may be an array or a single object, and both shapes are handled. An array
			// of three entries yields three links, a lone object yields one, and any other value
			// yields an empty list.
			if(entries instanceof JSONArray) 
			{
				JSONArray JsonArray = (JSONArray) entries;
				for(int i = 0; i < JsonArray.length(); i++)
				{
					JSONObject tag = JsonArray.getJSONObject(i);
					String dateStr = tag.getString("objectDate");
					String date = dateStr.substring(0,10);
					String time = dateStr.substring(11, 19);
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					Date dateObj = sdf.parse(date + " " + time);
					list.add(new ObjectMetatag(tag.getInt("id"), 
							 				   tag.getInt("objectId"), 
							 				   tag.getInt("metatagId"), 
							 				   tag.getInt("metatagvalueId"),
							 				   dateObj));										
				}
			} else if (entries instanceof JSONObject) 
			{
				JSONObject JsonObject = (JSONObject) entries;
				String dateStr = JsonObject.getString("objectDate");
				String date = dateStr.substring(0,10);
				String time = dateStr.substring(11, 19);
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				Date dateObj = sdf.parse(date + " " + time);
				list.add(new ObjectMetatag(JsonObject.getInt("id"), 
		 				   JsonObject.getInt("objectId"), 
		 				   JsonObject.getInt("metatagId"), 
		 				   JsonObject.getInt("metatagvalueId"),
		 				   dateObj));	
			}				
		} catch (Exception e) {
			System.err.println(e);
		    throw e;
		}
		return list;
	}
	
	/**
	 * Gets a list of object metatags based on the value id
	 * @param valueId
	 * @return List<ObjectMetatag>
	 * @throws Exception
	 */
	public List<Object> GETAllObjectsByMetatagValue(Integer valueId) throws Exception
	{
		// valueId is appended to the query string as text, so a null id is sent as null.
		List<Object> list = new ArrayList<Object>();	
		try {
			WebResource wr = IntegrationFactory.getClient().resource(baseUrl + "/objectmetatags/value?valueid=" + valueId);
			ClientResponse response = wr.type(MediaType.APPLICATION_JSON).get(ClientResponse.class);
			String output = response.getEntity(String.class);
			Integer status = response.getStatus();
			if(status >= 300)
			{
			    throw new Exception(output);
			}
			JSONObject result = new JSONObject(output);
			Object entries = result.get("ObjectMetatag");			
			if(entries instanceof JSONArray) 
			{
				JSONArray JsonArray = (JSONArray) entries;
				for(int i = 0; i < JsonArray.length(); i++)
				{
					JSONObject tag = JsonArray.getJSONObject(i);
					String dateStr = tag.getString("objectDate");
					String date = dateStr.substring(0,10);
					String time = dateStr.substring(11, 19);
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					Date dateObj = sdf.parse(date + " " + time);					
					list.add(new ObjectMetatag(tag.getInt("id"), 
							 				   tag.getInt("objectId"), 
							 				   tag.getInt("metatagId"), 
							 				   tag.getInt("metatagvalueId"),
							 				   dateObj));										
				}
			} else if (entries instanceof JSONObject) 
			{
				JSONObject JsonObject = (JSONObject) entries;
				String dateStr = JsonObject.getString("objectDate");
				String date = dateStr.substring(0,10);
				String time = dateStr.substring(11, 19);
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				Date dateObj = sdf.parse(date + " " + time);
				list.add(new ObjectMetatag(JsonObject.getInt("id"), 
		 				   JsonObject.getInt("objectId"), 
		 				   JsonObject.getInt("metatagId"), 
		 				   JsonObject.getInt("metatagvalueId"),
		 				   dateObj));	
			}				
		} catch (Exception e) {
		    // Unlike the other methods, this path rethrows without printing to stderr.
		    throw e;
		}
		return list;		
	}
	
	/**
	 * Filters on both value id and metatag id through the valuetag endpoint, with parsing
	 * identical to GETAllObjects. Both SearchObject overloads depend on this method.
	 */
	public List<Object> GETAllObjectsByMetatagValue(Integer valueId, Integer metatagId) throws Exception
	{
		List<Object> list = new ArrayList<Object>();	
		try {
			WebResource wr = IntegrationFactory.getClient().resource(baseUrl + "/objectmetatags/valuetag?valueid=" + valueId +"&metatagid=" + metatagId);
			ClientResponse response = wr.type(MediaType.APPLICATION_JSON).get(ClientResponse.class);
			String output = response.getEntity(String.class);
			Integer status = response.getStatus();
			if(status >= 300)
			{
			    throw new Exception(output);
			}
			JSONObject result = new JSONObject(output);
			Object entries = result.get("ObjectMetatag");			
			if(entries instanceof JSONArray) 
			{
				JSONArray JsonArray = (JSONArray) entries;
				for(int i = 0; i < JsonArray.length(); i++)
				{
					JSONObject tag = JsonArray.getJSONObject(i);
					String dateStr = tag.getString("objectDate");
					String date = dateStr.substring(0,10);
					String time = dateStr.substring(11, 19);
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					Date dateObj = sdf.parse(date + " " + time);					
					list.add(new ObjectMetatag(tag.getInt("id"), 
							 				   tag.getInt("objectId"), 
							 				   tag.getInt("metatagId"), 
							 				   tag.getInt("metatagvalueId"),
							 				   dateObj));										
				}
			} else if (entries instanceof JSONObject) 
			{
				JSONObject JsonObject = (JSONObject) entries;
				String dateStr = JsonObject.getString("objectDate");
				String date = dateStr.substring(0,10);
				String time = dateStr.substring(11, 19);
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				Date dateObj = sdf.parse(date + " " + time);
				list.add(new ObjectMetatag(JsonObject.getInt("id"), 
		 				   JsonObject.getInt("objectId"), 
		 				   JsonObject.getInt("metatagId"), 
		 				   JsonObject.getInt("metatagvalueId"),
		 				   dateObj));	
			}				
		} catch (Exception e) {
			System.err.println(e);
		    throw e;
		}
		return list;		
	}
	
	/**
	 * Narrows the value-and-tag matches to links whose object's docModel equals modelId. It issues
	 * one extra GET per match through ObjectsAccess, so n matches cost n+1 requests. Example:
	 * three matches whose objects have docModel 2, 5 and 2, with modelId 2, return the first and
	 * third links.
	 */
	public List<Object> GETAllObjectsByMetatagValueModel(Integer valueId, Integer metatagId, Integer modelId) throws Exception
	{
		List<Object> listObjMetatag = new ArrayList<Object>();
		List<Object> listRes = new ArrayList<Object>();
		try {
			listObjMetatag = GETAllObjectsByMetatagValue(valueId, metatagId);
			Iterator<Object> it = listObjMetatag.iterator();
			while(it.hasNext()) {
				ObjectMetatag objmt = (ObjectMetatag) it.next();
				// A failed object lookup ends the whole filter, because its exception propagates
				// out of the loop.
				Objects obj = (Objects) objectAccess.GETObjectsID(objmt.getObjectId());
				if(obj.getDocModel().equals(modelId)) {
					listRes.add(objmt);
				}
			}
			// An empty result is reported as an exception rather than an empty list. The
			// SearchObject overload that takes modelId turns it back into an empty result.
			if(listRes.size() != 0)
			{
				return listRes;	
			} else 
			{
				String error = "Objects not found with the model " + modelId;
				throw new Exception(error);
			}
		} catch (Exception e) {
		    throw e;
		}	
	}
	
	
	/**
	 * Resolves the tag name and value to ids, then collects the object id of each matching link.
	 * Any Exception, including one for an unknown tag or value, is caught and the ids gathered so
	 * far are returned, so no Exception leaves this method despite its throws clause.
	 */
	public List<Integer> SearchObject(String metaTag, String value) throws Exception {
		List<Integer> listObjIds = new ArrayList<Integer>();
		try {
			// The value lookup receives both the value and the tag name. Its result is cast to
			// Metatagvalue, so a different return type throws ClassCastException, which the catch
			// below absorbs.
			Integer valueId = ((Metatagvalue) metatagValueAccess.GETObjectsValueType(value, metaTag)).getId();
			Integer metatagId = ((Metatags) metatagAccess.GETObjectsLN(metaTag)).getId();
			List<Object> listObjMT = GETAllObjectsByMetatagValue(valueId, metatagId);
			Iterator<Object> it = listObjMT.iterator();
			while(it.hasNext()) {
				ObjectMetatag objMT = (ObjectMetatag) it.next();
				// Ids are added in reply order, and an id is added once for every link that names
				// it.
				listObjIds.add(objMT.getObjectId());
			}
		} catch (Exception e) {
			return listObjIds;
		}
		return listObjIds;
	}
	
	/**
	 * Same as the two-argument search but limited to objects of the given model. When none match,
	 * the exception from GETAllObjectsByMetatagValueModel is swallowed and an empty list is
	 * returned.
	 */
	public List<Integer> SearchObject(String metaTag, String value, Integer modelId) throws Exception {
		List<Integer> listObjIds = new ArrayList<Integer>();
		try {
			Integer valueId = ((Metatagvalue) metatagValueAccess.GETObjectsValueType(value, metaTag)).getId();
			Integer metatagId = ((Metatags) metatagAccess.GETObjectsLN(metaTag)).getId();
			List<Object> listObjMT = GETAllObjectsByMetatagValueModel(valueId, metatagId, modelId);
			Iterator<Object> it = listObjMT.iterator();
			while(it.hasNext()) {
				ObjectMetatag objMT = (ObjectMetatag) it.next();
				listObjIds.add(objMT.getObjectId());
			}
		} catch (Exception e) {
			return listObjIds;
		}
		return listObjIds;
	}	

}
