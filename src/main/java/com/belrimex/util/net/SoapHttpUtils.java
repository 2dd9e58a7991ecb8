package com.belrimex.util.net;

import com.belrimex.base.BaseConstants;

import org.w3c.dom.NodeList;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * WebService (SOAP 1.1) 访问. The server is at the settings vberhk.host / vberhk.port, read once
 * when this class loads (defaults BaseConstants.HostIp / HostPort).
 */
public class SoapHttpUtils {
	private static final String NAMESPACE = "http://tempuri.org/";
	public static final String PrivateKey = "vberhk-stand-in-key";
	public static final String url = "http://" + System.getProperty("vberhk.host", BaseConstants.HostIp) + ":"
			+ System.getProperty("vberhk.port", "" + BaseConstants.HostPort) + "/";
	/** 用户协议, + "en" / "zh_hk" */
	public static final String agreement_url = url + "agreement?lang=";
	/** 帮助, + "en" / "zh_hk" */
	public static final String help_url = url + "help?lang=";
	/** 价格说明 */
	public static final String price_url = url + "price";

	/**
	 * Calls the method with string parameters, a null
	 * value being sent empty, and returns the text of its &lt;MethodResult&gt;. Throws on any
	 * failure.
	 */
	public static String call(String method, Map<String, String> params) throws Exception {
		StringBuilder body = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>"
				+ "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body><")
				.append(method).append(" xmlns=\"").append(NAMESPACE).append("\">");
		for (Map.Entry<String, String> e : params.entrySet()) {
			body.append('<').append(e.getKey()).append('>').append(escape(e.getValue()))
					.append("</").append(e.getKey()).append('>');
		}
		body.append("</").append(method).append("></soap:Body></soap:Envelope>");

		HttpURLConnection conn = (HttpURLConnection) new URL(url + "service").openConnection();
		try {
			conn.setConnectTimeout(BaseConstants.TimeoutConnection);
			conn.setReadTimeout(BaseConstants.TimeoutSocket);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
			conn.setRequestProperty("SOAPAction", "\"" + NAMESPACE + method + "\"");
			try (OutputStream out = conn.getOutputStream()) {
				out.write(body.toString().getBytes("UTF-8"));
			}
			if (conn.getResponseCode() != BaseConstants.StatusCode_OK)
				throw new Exception(method + ": HTTP " + conn.getResponseCode());
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			try (InputStream in = conn.getInputStream()) {
				NodeList result = factory.newDocumentBuilder().parse(in)
						.getElementsByTagNameNS("*", method + "Result");
				if (result.getLength() == 0)
					throw new Exception(method + ": no result");
				return result.item(0).getTextContent();
			}
		} finally {
			conn.disconnect();
		}
	}

	private static String escape(String s) {
		if (s == null)
			return "";
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;").replace("'", "&apos;");
	}
}
