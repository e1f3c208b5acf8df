// Stand-in for the mPOS SDK's TcpTransporter (SDK not served by any registry).
package com.chinaums.mpos.net;

import com.chinaums.mpos.SettingsReader;
import com.chinaums.mpos.app.TIMEOUT;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * 与前置的TCP通讯
 */
public class TcpTransporter {

	/** 发送已带长度的报文，读回4字节长度及应答正文，返回正文 */
	public byte[] send(byte[] packet, TIMEOUT timeout) throws IOException {
		try (Socket socket = new Socket()) {
			socket.connect(new InetSocketAddress(SettingsReader.getValue("front.host"),
					Integer.parseInt(SettingsReader.getValue("front.port"))), timeout.getMillis());
			socket.setSoTimeout(timeout.getMillis());
			OutputStream out = socket.getOutputStream();
			out.write(packet);
			out.flush();
			DataInputStream in = new DataInputStream(socket.getInputStream());
			byte[] body = new byte[in.readInt()];
			in.readFully(body);
			return body;
		}
	}
}
