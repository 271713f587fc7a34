/*
 * Keeps trying to open a TCP connection to one address until a try succeeds, waiting a fixed
 * interval between tries. connect creates the socket and starts the first try. The same
 * ConnectLoop object serves as both the connect callback and the timer callback: a failed connect
 * schedules a one-shot wait on the socket's IO service, and a wait that ends without error issues
 * the next connect on the same socket. The handler is called with the socket once a connect
 * succeeds.
 */
package com.cydanex.asio.session;

import com.cydanex.asio.IHandleConnect;
import com.cydanex.asio.IHandleTimeout;
import com.cydanex.asio.IOError;
import com.cydanex.asio.IOService;
import com.cydanex.asio.TCPSocket;
import com.cydanex.utils.Asio;
import com.cydanex.utils.Duration;

import java.net.SocketAddress;

/**
 * Повторяет попытки подключения к узлу, пока оно не удастся.
 */
public class PersistentConnect {
	private PersistentConnect() {}

	// Циклически повторяем подключение при каждой неудачной попытке.
	private static class ConnectLoop implements IHandleConnect, IHandleTimeout {
		private final TCPSocket socket;
		private final SocketAddress address;
		private final IHandlePersistentConnect handler;
		private final Duration interval;

		private ConnectLoop(TCPSocket socket, SocketAddress address, IHandlePersistentConnect handler, Duration interval) {
            this.socket = socket;
            this.address = address;
			this.handler = handler;
			this.interval = interval;
		}
		
		// Результат попытки подключения
		public void handle_connect(IOError error) {
			if (error.isOK())
				handler.handle_persistent_connect(socket);
			else
				Asio.waitFromNowOnce(socket.getIOService(), interval, this);
		}
		
		//	Таймаут между очередными попытками подключения.
		public void handle_timeout(IOError error) {
			// If the wait reports an error, no further connect is issued and the handler is never
			// called, so the loop ends silently.
			if (error.isOK())
				socket.connect(address, this);
		}
	};
	
	public static void connect(IOService service, SocketAddress address, IHandlePersistentConnect handler, Duration interval) {
		TCPSocket socket = new TCPSocket(service);
		socket.connect(address, new ConnectLoop(socket, address, handler, interval));
	}
}
