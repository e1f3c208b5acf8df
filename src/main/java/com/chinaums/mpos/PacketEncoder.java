/*
 * Builds the outgoing request packet: a fixed-width text header, then the encrypted body and its
 * MAC, and, when new keys are made, the random string encrypted with the configured RSA public
 * key. encodePacket builds the header and hands it to buildPayload. buildPayload either reuses
 * cached keys or derives new ones from the random string and stores them in KeyStore.
 */
package com.chinaums.mpos;

import com.chinaums.mpos.net.MposLib;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;

public class PacketEncoder {

	public PacketEncoder() {
	}

	/**
	 * Forces str to exactly size characters: null becomes all spaces, longer text is cut and
	 * shorter text is filled with spaces. For example, "01" with size 4 gives "01  ".
	 */
	private static String rightPad(String str, int size) {
		if (str == null)
			str = repeatString(" ", size);
		else if (str.length() > size)
			str = str.substring(0, size);
		else if (str.length() < size)
			str += repeatString(" ", size - str.length());

		return str;
	}

	/**
	 * The header is 4 + 8 + 32 = 44 characters: protocol version, function code and session id,
	 * each at a fixed position.
	 */
	private static byte[] getPrefix(String funcode) {
		StringBuffer buffer = new StringBuffer();
		buffer.append(rightPad(SettingsReader.getValue("front.protocol.version"), 4));
		buffer.append(rightPad(funcode, 8));
		buffer.append(rightPad(SessionConfig.getSessionId(), 32));
		// getBytes() uses the default charset, which is UTF-8 on Android, so an all-ASCII header
		// comes to 44 bytes.
		return buffer.toString().getBytes();
	}

	public static byte[] encodePacket(byte[] body, String funcode, String rand)
			throws UnsupportedEncodingException {
		byte[] prefix = getPrefix(funcode);
		return buildPayload(prefix, body, rand);
	}

	private static byte[] buildPayload(byte[] prefix, byte[] body, String pinkey)
			throws UnsupportedEncodingException {
		byte[] wkey, mkey;
		byte[] encryptedKey;
		// With cached keys both keys come from KeyStore; otherwise wkey and mkey are derived from
		// the random string and saved to KeyStore.
		if (SessionConfig.isKeysCached()) {
			wkey = KeyStore.getWorkKey();
			mkey = KeyStore.getMacKey();
		} else {
			wkey = MposLib.genWKey(pinkey);
			mkey = MposLib.genMKey(pinkey);
			KeyStore.save(wkey, mkey);
		}

		// An empty body is neither encrypted nor given a MAC; it is sent as an empty block.
		byte[] encBody = body.length != 0 ? MposLib.encrypt(body, wkey)
				: new byte[0];
		byte[] mac;
		byte[] temp = new byte[1024];
		// For a longer body only the first 1024 encrypted bytes feed the MAC, because get(temp)
		// fills exactly temp's 1024 bytes. A 3000-byte body gets its MAC over bytes 0 to 1023; a
		// 500-byte body gets its MAC over all of it.
		if (encBody.length > 1024) {
			ByteBuffer wrapper = ByteBuffer.wrap(encBody);
			wrapper.get(temp);
			mac = MposLib.mac(temp, mkey);
		} else if (encBody.length != 0) {
			mac = MposLib.mac(encBody, mkey);
		} else
			mac = new byte[0];
		byte[][] bodyParts = new byte[2][];
		bodyParts[0] = ByteUtils.wrap(encBody);
		if (mac.length != 0)
			bodyParts[1] = mac;
		else
			bodyParts[1] = new byte[0];

		byte[][] messageParts = new byte[2][];
		messageParts[0] = prefix;
		messageParts[1] = ByteUtils.concat(bodyParts);
		byte[] message = ByteUtils.concat(messageParts);

		// With cached keys the key block is an empty array, still wrapped. Otherwise the random
		// string is RSA-encrypted as UTF-8 with the modulus, exponent and modulus length taken
		// from settings. A non-numeric front.mod.len throws NumberFormatException.
		if (SessionConfig.isKeysCached()) {
			encryptedKey = new byte[0];
		} else {
			String modulus = SettingsReader.getValue("front.n.cer");
			String exponent = SettingsReader.getValue("front.e.cer");
			int moduleLength = Integer.parseInt(SettingsReader
					.getValue("front.mod.len"));
			encryptedKey = MposLib.rsa_encrypt(pinkey.getBytes("UTF-8"), modulus,
					exponent, moduleLength);
		}

		byte[][] packetParts = new byte[2][];
		packetParts[0] = message;
		packetParts[1] = ByteUtils.wrap(encryptedKey);
		byte[] raw = ByteUtils.concat(packetParts);
		// The packet is wrapped once more after the key block is appended, and the debug log
		// prints this final form in hex.
		byte[] out = ByteUtils.wrap(raw);
		if (SettingsReader.isDebugEnabled()) {
			Logger.log("Raw data: {}", ByteUtils.toHex(out));
		}
		return out;
	}

	/**
	 * Yields an empty string when n is zero or less.
	 */
	private static String repeatString(String str, int n) {
		StringBuffer buffer = new StringBuffer(str.length() * n);
		while (n-- > 0) {
			buffer.append(str);
		}
		return buffer.toString();
	}
}
