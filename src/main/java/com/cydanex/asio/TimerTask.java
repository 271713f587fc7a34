package com.cydanex.asio;

class TimerTask extends ATaskObject {
    private final IHandleTimeout handler;
    TimerTask(IHandleTimeout handler) {
        // Socket tasks are capped at ASocket.MAX_PRIORITY, below TIMER_PRIORITY, so queued
        // timeouts run ahead of them.
        super(TIMER_PRIORITY);
        this.handler = handler;
    }
    @Override
    void callHandler() {
        handler.handle_timeout(this.getIOError());   
    }
}
