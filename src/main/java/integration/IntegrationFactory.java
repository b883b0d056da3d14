package integration;

import com.sun.jersey.api.client.Client;

import java.io.InputStream;
import java.util.Properties;

/**
 * Gives every *Access class the service's base URL, read once from docmetatag.properties, and the one Jersey client
 *
 */
public class IntegrationFactory {

	private static String baseURL;
	private static Client client;

	public static synchronized String getBaseURL() {
		if (baseURL == null) {
			try (InputStream in = IntegrationFactory.class.getResourceAsStream("/docmetatag.properties")) {
				Properties props = new Properties();
				props.load(in);
				baseURL = props.getProperty("baseURL");
			} catch (Exception e) {
				System.err.println(e);
				throw new IllegalStateException(e);
			}
		}
		return baseURL;
	}

	public static synchronized Client getClient() {
		if (client == null) {
			client = Client.create();
		}
		return client;
	}
}
