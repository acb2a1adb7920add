package com.esri.core.tasks.ags;

import static org.junit.Assert.*;

import com.esri.core.internal.http.auth.AuthenticatedHttpBase;
import com.esri.core.internal.http.auth.JsonServiceClient;
import com.esri.core.internal.http.auth.ServiceRequest;
import com.esri.core.internal.mapservice.requests.ApplyEditsParams;
import com.esri.core.internal.mapservice.requests.ApplyEditsTask;
import com.esri.core.io.EsriSecurityException;
import com.esri.core.io.UserCredentials;
import com.esri.core.tasks.ags.geocode.Locator;
import com.esri.core.tasks.ags.identify.IdentifyTask;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.net.ServerSocket;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import standin.SecuredServices;
import standin.StandInServer;

/** Token-secured and basic-auth services reached with a user name and password. */
public class SecuredServicesTest {

	// A server on a new port for each test: basic-auth credentials are kept per host and port.
	private StandInServer server;

	@Before
	public void start() throws Exception {
		// Port 0 asks the system for any free port, so each test starts with no stored credentials
		// for its host and port.
		server = StandInServer.start(0);
	}

	@After
	public void stop() {
		server.stop();
	}

	/**
	 * A null token service URL leaves the client to find the token service on its own.
	 */
	private static UserCredentials user(String password, String tokenService) {
		UserCredentials c = new UserCredentials();
		c.setUserAccount("campus-editor", password);
		c.setTokenServiceUrl(tokenService);
		return c;
	}

	/**
	 * Passes only if getInfo throws a security exception with code -10001; any other exception
	 * propagates and fails the test.
	 */
	private static void assertRefused(Locator locator) throws Exception {
		try {
			locator.getInfo();
			fail();
		} catch (EsriSecurityException e) {
			assertEquals(-10001, e.getCode());
		}
	}

	@Test
	public void tokensAreFoundGeneratedSentAndRenewedOnce() throws Exception {
		String services = server.url() + "/ArcGIS/rest/services";
		String basic = services + "/BasicAuth/campus/GeocodeServer";
		String secured = services + "/Secured/campus/GeocodeServer";
		// Before any credentials are known for this host, the basic-auth service refuses the call.
		assertRefused(new Locator(basic));
		// the client that follows redirects reads the error body whole too
		try {
			JsonServiceClient.getJsonWithRedirect(secured, null);
			fail();
		} catch (EsriSecurityException e) {
			assertEquals(-10001, e.getCode());
		}
		assertRefused(new Locator(secured, user("wrong", null)));

		// The issued-token count is static and shared across tests, so only the change from this
		// starting value is checked.
		int issued = SecuredServices.tokensIssued();
		Locator locator = new Locator(secured, user("Ed1t-Campus!", null));
		assertEquals("Address", locator.getInfo().getAddressFields().get(0).getName());
		// The first call with credentials generates exactly one token.
		assertEquals(issued + 1, SecuredServices.tokensIssued());
		assertEquals(100, locator.geocode(Map.of("Address", "500 Dover Road"), null).get(0).getScore());
		// The geocode reuses the token it already holds, so the count stays the same.
		assertEquals(issued + 1, SecuredServices.tokensIssued());

		// Once the server forgets its tokens, the next call is refused, a new token is generated
		// and the call is retried once, giving issued + 2.
		SecuredServices.forgetTokens();
		assertEquals(100, locator.geocode(Map.of("Address", "500 Dover Road"), null).get(0).getScore());
		assertEquals(issued + 2, SecuredServices.tokensIssued());

		// With credentials now known for this host, the basic-auth service that refused at the
		// start answers.
		assertEquals("Address", new Locator(basic, user("Ed1t-Campus!", null)).getInfo().getAddressFields().get(0).getName());

		// A secured feature layer takes no edit until credentials are known for its URL.
		ApplyEditsParams edits = new ApplyEditsParams();
		edits.setUrl(services + "/Secured/campus/FeatureServer/0");
		edits.deletes = new int[] { 7 };
		try {
			new ApplyEditsTask(edits, null).call();
			fail();
		} catch (EsriSecurityException e) {
			assertEquals(-10001, e.getCode());
		}
		// Stored against the layer URL, so the task built below with null credentials still finds
		// them.
		AuthenticatedHttpBase.storeCredentials(edits.getUrl(), user("Ed1t-Campus!", null));
		assertTrue(new ApplyEditsTask(edits, null).call()[1][0].isSuccess());
	}

	@Test
	public void passwordGoesToADiscoveredHttpTokenServiceOverHttpsFirst() throws Exception {
		// every request is refused for want of a token, so the token service is looked for at its default place
		String refusal = "{\"error\":{\"code\":499,\"message\":\"Token Required\"}}";
		List<Integer> firstBytes = new CopyOnWriteArrayList<>();
		try (ServerSocket fake = RestServicesTest.answering("HTTP/1.1 200 OK\r\nContent-Type: text/plain\r\nContent-Length: " + refusal.length()
				+ "\r\nConnection: close\r\n\r\n" + refusal, firstBytes)) {
			// The fake refuses every request, so even the right password ends refused; only the
			// order of the connections is checked.
			assertRefused(new Locator("http://127.0.0.1:" + fake.getLocalPort() + "/ArcGIS/rest/services/campus/GeocodeServer", user("Ed1t-Campus!", null)));
		}
		// a TLS handshake (0x16) comes before the password is posted over http ('P')
		assertTrue(firstBytes.toString(), firstBytes.contains(0x16) && firstBytes.indexOf(0x16) < firstBytes.indexOf((int) 'P'));
	}

	@Test
	public void imageRequestAnsweredWithTextGetsANewTokenAndRetries() throws Exception {
		String map = server.url() + "/ArcGIS/rest/services/Secured/basemap/MapServer";
		// The task is built only for the credentials it registers; the fetch below passes none of
		// its own.
		new IdentifyTask(map, user("Ed1t-Campus!", server.url() + "/ArcGIS/tokens/"));
		Map<String, String> params = new HashMap<String, String>();
		params.put("f", "image");
		params.put("bbox", "21000,32000,22000,33000");
		params.put("size", "64,48");
		for (int i = 0; i < 2; i++) {
			// First without a token, then with one the server has forgotten: both answered with text.
			SecuredServices.forgetTokens();
			// ImageIO.read returns null for bytes that are not an image, so a text answer that was
			// not retried fails on getWidth.
			BufferedImage image = ImageIO.read(new ByteArrayInputStream(ServiceRequest.fetchBytes(map + "/export", params)));
			assertEquals(64, image.getWidth());
		}
	}
}
