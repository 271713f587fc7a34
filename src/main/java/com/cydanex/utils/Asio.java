/*
 * Static helpers around IOService and Timer. waitFromNowOnce arms a new timer for one wait and
 * returns it so it can be cancelled. The cancel helpers queue the cancellation as a custom
 * callback through add_custom_callback instead of calling it directly.
 */
package com.cydanex.utils;

import com.cydanex.asio.IHandleCustomCallback;
import com.cydanex.asio.IHandleTimeout;
import com.cydanex.asio.IOError;
import com.cydanex.asio.IOService;
import com.cydanex.asio.Timer;
import com.cydanex.autolog.Logger;

public class Asio {
    public static Timer waitFromNowOnce(IOService service, Duration duration, IHandleTimeout handler) {
        Timer timer = new Timer(service);
        timer.set_from_now(duration.inMillis());
        timer.wait(handler);
        return timer;
    }
    
    /**
     * Leaves a wait for Duration.forever pending with a handler that does nothing; cancel the
     * returned timer to release it.
     */
    public static Timer keepRunning(IOService service) {
        return waitFromNowOnce(service,Duration.forever,new IHandleTimeout() {
            public void handle_timeout(IOError error) {
            }
        });       
    }
    
    public static void cancel(final IOService service) {
        service.add_custom_callback(new IHandleCustomCallback() {
            public void handle_custom_callback() {
                service.cancel();
            }
        });
    }
    
    public static void cancelTimer(final IOService service,final Timer timer) {
        service.add_custom_callback(new IHandleCustomCallback() {
            public void handle_custom_callback() {
                timer.cancel();
            }
        });
    }
    
    /**
     * Blocks in service.run(). A normal return is logged at info level with service.getError(),
     * and an exception is logged as a warning and swallowed.
     */
    public static void runIOService(IOService service,Logger logger) {
        try {
            service.run();
            logger.info("IOService terminated: " + service.getError());
        }catch(Exception ex) {
            logger.warn("IOService run",ex);
        }           
    }
}
