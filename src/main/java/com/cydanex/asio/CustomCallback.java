/*
 * Wraps a user callback as a task with a priority, so the service can queue it with I/O
 * completions.
 */
package com.cydanex.asio;

//
// Custom callback class
//
class CustomCallback extends ATaskObject
{
	private final IHandleCustomCallback callback;
	
	CustomCallback(IHandleCustomCallback callback, int priority)
	{
		super(priority);
		this.callback = callback;
	}

	@Override
	void callHandler() {
		callback.handle_custom_callback();
	}	
}
