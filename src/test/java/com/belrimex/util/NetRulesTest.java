/*
 * Checks shared helpers against the stub backend that AppDriver starts: phone and e-mail rules,
 * Base64, the SOAP call path through NetUtils and SoapHttpUtils, handling of failed results, and
 * the update check. The network tests send real calls to the server, and the update test adds a
 * throwaway local HTTP server. updateCheck changes a system property and the static
 * CommonUtils.updateUrl, and puts the property back in a finally block.
 */
package com.belrimex.util;

import static com.belrimex.AppDriver.map;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.belrimex.AppDriver;
import com.belrimex.util.net.NetUtils;
import com.belrimex.util.net.SoapHttpUtils;
import com.belrimex.vberhkuser.app.R;
import com.belrimex.vberhkuser.bean.DataResult;
import com.belrimex.vberhkuser.bean.StartAdInfo;
import com.belrimex.vberhkuser.bean.UserInfo;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpServer;

@RunWith(RobolectricTestRunner.class)
public class NetRulesTest {

	/**
	 * Runs before each test, so every call below has a backend to reach.
	 */
	@Before
	public void setUp() {
		AppDriver.startServer();
	}

	/** CommonUtils: a Hong Kong phone is exactly 8 digits; an e-mail needs a name, @ and a dotted domain. */
	@Test
	public void phoneAndEmailChecks() {
		assertTrue(CommonUtils.checkPhoneNoHk("51234567"));
		// Seven digits, nine digits, a space and a leading plus sign are each refused, so only
		// exactly eight digit characters pass.
		assertFalse(CommonUtils.checkPhoneNoHk("5123456"));
		assertFalse(CommonUtils.checkPhoneNoHk("512345678"));
		assertFalse(CommonUtils.checkPhoneNoHk("5123 567"));
		assertFalse(CommonUtils.checkPhoneNoHk("+8525123"));
		assertTrue(CommonUtils.checkEmail("chan.tai-man+hk@mail.example.com"));
		// Refused: a domain without a dot, a missing @, a space in the name, and an empty name.
		assertFalse(CommonUtils.checkEmail("chan@example"));
		assertFalse(CommonUtils.checkEmail("chan.example.com"));
		assertFalse(CommonUtils.checkEmail("chan tai@example.com"));
		assertFalse(CommonUtils.checkEmail("@example.com"));
	}

	/** Base64: the saved password round-trips, without line breaks, for any bytes. */
	@Test
	public void base64RoundTrip() throws Exception {
		assertEquals("MTIzNDU2", Base64.encodeBase64String("123456".getBytes()));
		assertEquals("123456", new String(Base64.decodeBase64("MTIzNDU2")));
		// Repeating the text gives a long input with multi-byte characters, so any line-wrapping
		// encoder would insert a newline; the assertion requires none.
		byte[] long_ = "密碼 password ÿ ".repeat(20).getBytes(StandardCharsets.UTF_8);
		String text = Base64.encodeBase64String(long_);
		assertFalse(text.contains("\n"));
		assertArrayEquals(long_, Base64.decodeBase64(text));
	}

	/** NetUtils/SoapHttpUtils: a good call (markup in values) reaches the server intact. */
	@Test
	public void goodCallCarriesNameAndValues() {
		// The TypeToken carries the full generic type DataResult<StartAdInfo>, so the JSON data
		// part is turned into a StartAdInfo.
		@SuppressWarnings("unchecked")
		DataResult<StartAdInfo> ad = (DataResult<StartAdInfo>) NetUtils.getData("GetLaunchImage",
				new TypeToken<DataResult<StartAdInfo>>() {
				}.getType(), map("PrivateKey", SoapHttpUtils.PrivateKey), true);
		assertEquals("00", ad.getResCode());
		assertEquals("img/launch.png", ad.getData().getLaunchImage());

		UserInfo u = AppDriver.newUser();
		// Contains <, >, &, double quotes and an apostrophe, all of which have to be escaped
		// inside a SOAP body; the server must store the text unchanged.
		String text = "<b>Late</b> & \"rude\" driver's car";
		assertEquals("00", AppDriver.call("UserFeedbackAdd", "ResID", u.getResID(), "Token", u.getToken(),
				"FeedbackContent", text).getResCode());
		// Reads the most recent feedback entry the stub server recorded.
		assertEquals(text, AppDriver.server.feedback.get(AppDriver.server.feedback.size() - 1)
				.get("FeedbackContent").getAsString());
	}

	/** NetUtils/CommonUtils: an HTTP error or an answer of another shape gives null, and null gives the network toast and true. */
	@Test
	public void failedCallGivesNullAndNetworkToast() throws Exception {
		try {
			SoapHttpUtils.call("Get Launch", map());
			fail("an HTTP error must throw");
		} catch (Exception expected) {
		}
		// The same failing method name through NetUtils.getData gives null instead of throwing.
		assertNull(NetUtils.getData("Get Launch", new TypeToken<DataResult<Object>>() {
		}.getType(), map(), true));
		// A valid call whose data does not fit String[] also gives null.
		assertNull(NetUtils.getData("GetLaunchImage", new TypeToken<DataResult<String[]>>() {
		}.getType(), map("PrivateKey", SoapHttpUtils.PrivateKey), true));

		// A null result counts as handled: it returns true and shows the net_error toast.
		assertTrue(CommonUtils.disposeSoapDataException(null));
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.net_error), ShadowToast.getTextOfLatestToast());
		// A wrong private key still gets an answer, code "10", which is not null, so
		// disposeSoapDataException returns false.
		DataResult<?> refused = AppDriver.call("GetLaunchImage", "PrivateKey", "wrong");
		assertEquals("10", refused.getResCode());
		assertFalse(CommonUtils.disposeSoapDataException(refused));
	}

	/** CommonUtils.needUpdate: only a higher lastVerCode asks for an update (and sets its apk address); errors count as none. */
	@Test
	public void updateCheck() throws Exception {
		// Saved so the finally block can put the property back.
		String old = System.getProperty("vberhk.updateUrl");
		// Binds to loopback on port 0, which takes a free port; /v2 serves JSON with lastVerCode
		// 2, and any other path serves a body that is not JSON.
		HttpServer files = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		files.createContext("/", ex -> {
			byte[] b = (ex.getRequestURI().getPath().equals("/v2") ? "{\"lastVerCode\":2,\"apkUrl\":\"http://x/app2.apk\"}"
					: "not json").getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(200, b.length);
			ex.getResponseBody().write(b);
			ex.close();
		});
		files.start();
		String base = "http://127.0.0.1:" + files.getAddress().getPort() + "/";
		// Binding port 0 and then closing the socket gives a port with no listener, so a
		// connection to it is refused.
		int closed;
		try (ServerSocket s = new ServerSocket(0)) {
			closed = s.getLocalPort();
		}
		try {
			CommonUtils.updateUrl = null;
			// With the default update address, the version matches the app's, so there is no
			// update and updateUrl stays null.
			assertFalse("the stand-in's version equals the app's", CommonUtils.needUpdate(RuntimeEnvironment.getApplication()));
			assertNull(CommonUtils.updateUrl);
			// A body that is not JSON and a refused connection both count as no update.
			for (String url : new String[] { base + "bad", "http://127.0.0.1:" + closed + "/version" }) {
				System.setProperty("vberhk.updateUrl", url);
				assertFalse(url, CommonUtils.needUpdate(RuntimeEnvironment.getApplication()));
			}
			// lastVerCode 2 is higher than the app's version, so an update is needed and updateUrl
			// takes the apkUrl from the JSON.
			System.setProperty("vberhk.updateUrl", base + "v2");
			assertTrue(CommonUtils.needUpdate(RuntimeEnvironment.getApplication()));
			assertEquals("http://x/app2.apk", CommonUtils.updateUrl);
		} finally {
			System.setProperty("vberhk.updateUrl", old);
			files.stop(0);
		}
	}

}
