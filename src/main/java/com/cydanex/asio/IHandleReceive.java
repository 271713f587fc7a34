package com.cydanex.asio;

import java.net.SocketAddress;

//
// Completion handler interface for receive operations
//
public interface IHandleReceive
{
	/**
	 * Called when a receive operation has finished.
	 *  
	 * @param error error state.
	 * @param address source address.
	 */
	public abstract void handle_receive(IOError error, SocketAddress address);
}
