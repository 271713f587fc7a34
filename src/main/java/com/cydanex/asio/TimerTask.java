package com.cydanex.asio;

class TimerTask extends ATaskObject {
    private final IHandleTimeout handler;
    TimerTask(IHandleTimeout handler) {
        // Timer callbacks use priority 1000000000. UDPPackets caps its tasks at 999999998, so
        // queued timeouts run ahead of them.
        super(1000000000);
        this.handler = handler;
    }
    @Override
    void callHandler() {
        handler.handle_timeout(this.getIOError());   
    }
}
