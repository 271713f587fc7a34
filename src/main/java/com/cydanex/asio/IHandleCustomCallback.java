package com.cydanex.asio;

//
// Completion handler interface for a custom callback
//
public interface IHandleCustomCallback
{
	/**
	 * Called if the given custom callback was called.
	 */
	public abstract void handle_custom_callback();
}
