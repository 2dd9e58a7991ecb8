package cn.sharesdk.whatsapp;

/** Stand-in for ShareSDK's WhatsApp platform: only its name is used. */
public class WhatsApp {
	public static final String NAME = "WhatsApp";
}
