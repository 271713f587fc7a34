package com.cydanex.asio;

import com.cydanex.utils.TimeUtils;

/**
 * Represents a point in time at which to perform a callback.
 * Instances can registered only once, and have to be re-registered if
 * a timeout occurs.  
 */
public class Timer implements Comparable<Timer> {
    private static final long latestTime =  TimeUtils.futureTime;
    private final IOService service;
    /**
     * Position in the TimerQueue heap, or -1 when the timer is not queued. Only TimerQueue updates
     * it.
     */
    protected int index = -1;
    private long expire_time = 0;
    private boolean cancelled = false;
    private IHandleTimeout handler = null;
    
    public Timer(IOService service) {
        this.service = service;
    }
    
    /**
     * Set a fixed point in time at which to perform a callback.
     * @param time  The time measured in milliseconds relative to
     * {@code System.currentTimeMillis()}. Remember that this call
     * is in absolute time.
     * @see System#currentTimeMillis() 
     */
    public void set_expire_time(long time) {
        // Cancellation is permanent, so a cancelled timer ignores new expiry times.
        if (cancelled) return;
        // Expiry is clamped to TimeUtils.futureTime.
        expire_time = Math.min(time,latestTime);
        // A queued timer must be repositioned in the heap when its expiry changes.
        if (waiting()) service.changed_timeout(this);
    }
    
    /**
     * Sets the expire time from now.
     * @param duration The time measured in milliseconds from now.
     * This is simply a utility function that calls
     * {@code set_expire_time(System.currentTimeMillis()+duration)}.
     * @see Timer#set_expire_time(long)
     */
    public void set_from_now(long duration) {
        final long now = System.currentTimeMillis();
        // Compares against latestTime-now instead of adding first, so a huge duration such as
        // Long.MAX_VALUE cannot overflow.
        set_expire_time(duration>latestTime-now ? latestTime : now + duration);
    }
    
    /**
     * Register a timer callback.
     * @param handler Communicates information about event between
     * client code and asynchronous processing.
     * @see IHandleTimeout
     */
    public void wait(IHandleTimeout handler) {
        // Every call leads to exactly one handler callback, either an immediate error or a later
        // timeout.
        if (cancelled) {
            service.callback_add(new TimerTask(handler),IOError.operation_cancelled);
        } else if (this.waiting()) {
            service.callback_add(new TimerTask(handler),IOError.already_waiting);
        } else {
            this.handler = handler;
            service.add_timeout(this);
        }
    }
    
    /**
     * Cancels any waiting timeout handler. The handler is called with a
     * value of {@code IOError.operation_cancelled}.
     * @see ASocket#cancel() cancel() in socket.
     * @see IHandleTimeout#handle_timeout(com.cydanex.asio.IOError) 
     */
    public void cancel() {
        if (cancelled) return;
        if (this.waiting()) {
            service.cancel_timer(this,new TimerTask(handler));
            handler = null;
        }
        cancelled = true;
    }
    
    /**
     * Gets an underlying IOService object.
     * @return IOSErvice instance used to manage asynchronous I/O.
     */
    public IOService ioservice() {return service;}
    
    /**
     * A non-null handler means the timer is queued in the service.
     */
    private boolean waiting() {return handler != null;}
    
    TimerTask getTask() {
        TimerTask task = new TimerTask(handler);
        // Clearing the handler marks the timer as no longer waiting, so it can be registered again
        // after firing.
        handler = null;
        return task;
    }
    
    long getExpireTime() {
        return this.expire_time;
    }
    
    @Override
    public int compareTo(Timer y) {
        // Uses explicit comparisons rather than subtraction, so far-apart times cannot overflow.
        return expire_time < y.expire_time ? -1 : (expire_time > y.expire_time ? 1 : 0);
    }
}
