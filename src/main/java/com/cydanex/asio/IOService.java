package com.cydanex.asio;

import java.io.IOException;
import java.nio.channels.ClosedChannelException;
import java.nio.channels.ClosedSelectorException;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.spi.AbstractSelectableChannel;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.PriorityQueue;

/**
 * Core I/O service that handles communication between the
 * tasks associated with low-level I/O selectors and the calling
 * application. It is required for the IOService to be run within a
 * thread. {@link #run()} does not return until there is no more work
 * left or the service has been cancelled.
 * 
 * @see Thread#run()
 */
public class IOService
    implements Runnable 
{
    /**
     * Opened once in the constructor. It is null if opening failed, and runError is then
     * open_selector_error.
     */
    private final Selector selector;
    /**
     * add_custom_callback can add to this queue from other threads, so every access is
     * synchronized on it.
     */
    private final PriorityQueue<ATaskObject> callback_queue =
        new PriorityQueue<ATaskObject>();
    private final TimerQueue timers = new TimerQueue();
    /**
     * Set when run starts. add_custom_callback compares against it to decide whether the selector
     * must be woken.
     */
    private Thread ioThread = null;
    private IOError runError = IOError.OK;
    
    protected long total_wrote = 0;
    protected long total_read = 0;
    
    void add_timeout(Timer timer) {
        timers.add(timer);
    }
    
    void changed_timeout(Timer timer) {
        timers.changed(timer);
    }

    /**
     * Removes the timer from the heap and queues its handler with operation_cancelled, so the
     * handler is still called.
     */
    void cancel_timer(Timer timer, TimerTask task) {
        timers.remove(timer);
        callback_add(task,IOError.operation_cancelled);
    }

    SelectionKey register_channel(AbstractSelectableChannel channel, int ops, Object att) 
        throws ClosedChannelException 
    {
        return channel.register(selector,ops,att);
    }
    
    /**
     * Returns -1 when no timer is pending. Otherwise it returns the milliseconds until the
     * earliest expiry, clamped to 0..3600000. Example: an expiry 5000 ms ahead gives 5000, and one
     * 200 ms overdue gives 0.
     */
    private long setup_timeouts() {
        // The maximum time listening on a selector is restricted to 1 hour.
        final long maxWait = 3600000;
        if (timers.isEmpty()) return -1;
        long delta = timers.peek().getExpireTime()-System.currentTimeMillis();
        return delta < 0 ? 0 : (delta > maxWait ? maxWait : delta);
    }
    
    private void process_timeouts() {
        long now = System.currentTimeMillis();
        while (!timers.isEmpty() && timers.peek().getExpireTime() <= now) {
            callback_add(timers.poll().getTask(),IOError.OK);
        }
    }
    
    private void process_keys() {
        Iterator<SelectionKey> iterator = selector.selectedKeys().iterator();
        while (iterator.hasNext()) {
            SelectionKey key = iterator.next();
            // The selector never removes keys from its selected set. Without this line the key
            // would be handled again after the next select.
            iterator.remove();
            if (!key.isValid()) continue;
            if (key.isConnectable()) {
                ((ConnectTask)key.attachment()).do_connect(key);
            } else if (key.isAcceptable()) {
                ((AcceptTask)key.attachment()).do_accept(key);
            } else if (key.isWritable() || key.isReadable()) {
                ASocket socket = (ASocket)key.attachment();
                if (key.isWritable()) {
                    socket.write_ready();
                }
                // write_ready may have cancelled the key after a send failure, so validity is
                // checked again before reading.
                if (key.isValid() && key.isReadable()) {
                    socket.read_ready();
                }
            }
        }
    }
    
    void callback_add(ATaskObject task, IOError error) {
        task.setIOError(error);
        synchronized (callback_queue) {
            callback_queue.add(task);
        }
    }
        
    /**
     * Integer.MIN_VALUE stands for an empty queue.
     */
    private int find_highest_priority_task() {
        synchronized (callback_queue) {
            return callback_queue.isEmpty() ? Integer.MIN_VALUE : callback_queue.peek().getPriority();
        }
    }
    
    /**
     * Drains every task whose priority is at least the given one. The loop stops at the first
     * lower head, so it relies on the head having the highest priority. Handlers run outside the
     * lock so other threads can keep queuing, and tasks queued by handlers wait for the next loop.
     */
    private void call_handlers(int priority) {
        List<ATaskObject> call_list = new LinkedList<ATaskObject>();
        synchronized (callback_queue) {
            while (!callback_queue.isEmpty() && callback_queue.peek().getPriority() >= priority) {
                call_list.add(callback_queue.poll());
            }
        }
        for (ATaskObject task : call_list) {
            try {
                task.callHandler();
            } catch (Exception ex) {
                System.err.println("Exception in call back handler within IO thread, trying to recover");
                System.err.println(ex.getMessage());
                ex.printStackTrace(System.err);
            }
        }
    }
    
    /**
     * Keys with no interest ops, such as a bound UDP channel with no receive or send pending, do
     * not keep run alive.
     */
    private boolean any_active_keys() {
        for (SelectionKey key : selector.keys()) 
            if (key.isValid() && key.interestOps() != 0) return true;
        return false;
    }
    
    /**
     * The attachment is dropped first so later passes no longer reach the task or socket. Close
     * failures are ignored because the key is cancelled regardless.
     */
    void cancel_key(SelectionKey key) {
        key.attach(null);
        try {
            key.channel().close();
        } catch (Exception ex) {
        }
        key.cancel();
    }
    
    private void close_down(IOError ioerror) {

        // Hand all pending timer tasks to the callback queue with the given error.
        while (!timers.isEmpty()) {
            callback_add(timers.poll().getTask(),ioerror);
        }
        
        // Close all valid keys, passing the error on to the connect and accept
        // tasks and to the pending tasks of attached sockets.
        for (SelectionKey key : selector.keys()) {
            if (key.isValid()) {
                Object att = key.attachment();
                if (att != null) {
                    if (att instanceof AcceptTask) callback_add((AcceptTask)att,ioerror);
                    else if (att instanceof ConnectTask) callback_add((ConnectTask)att,ioerror);
                    else if (att instanceof ASocket) ((ASocket)att).retrieve_tasks_and_clear(ioerror);
                }
                cancel_key(key);
            }
        }
    }
    
    private boolean pendingCallbacks() {
        synchronized (callback_queue) {
            return !callback_queue.isEmpty();
        }
    }
    
    private static Selector makeSelector() {
        try { return Selector.open(); } catch (Exception ex) { return null; }
    }
    /**
     * Default constructor.
     */
    public IOService() {
        selector = makeSelector();
        if (selector == null) {
            runError = IOError.open_selector_error;
        }
    }
    
    /**
     * Gets the total number of bytes read from the sockets
     * associated with this io service.
     */
    public long get_read_count() {return total_read;}
    
    /**
     * Gets the total number of bytes written from the sockets
     * associated with this IO service.
     */
    public long get_write_count() {return total_wrote;}
    
    /**
     * Add a custom callback at the given priority. Note that this call
     * may also be made from outside the IO thread.
     * @param priority A higher number corresponds to a higher priority and
     * will be called earlier when multiple callbacks are available.
     */
    public void add_custom_callback(IHandleCustomCallback callback, int priority) {
        ATaskObject task = new CustomCallback(callback,priority);
        callback_add(task,IOError.OK);
        // Wake up the main loop if called from outside the IO thread
        if (ioThread != null && Thread.currentThread() != ioThread) {
            selector.wakeup();
        }
    }
    
    public void add_custom_callback(IHandleCustomCallback callback) {
        this.add_custom_callback(callback, ATaskObject.DEFAULT_PRIORITY);
    }
    
    /**
     * Cancel the running thread controlled by this IOService. Causes run to exit.
     * 
     * Note that this operation does not of itself make any of the IO quiesce, or in any
     * way leave its intermediate state.
     * It should really be called from the run thread (i.e. the delegates for IO tasks
     * or timers) to guarantee a controlled exit.
     */
    public void cancel() {
        // Only checked at the top of the run loop, so the current iteration completes first.
        runError = IOError.selector_closed;
    }
    
    /**
     * If this method returns {@code IOError.OK}, then the service is running. Otherwise
     * The return value reflects an internal error.
     * @return A valid returned value is {@code IOError.OK}. Other value reflect this state.
     */
    public IOError getError() {return runError;}
    
    /**
     * Main run loop called in its own thread.
     * This method is called by the thread.
     */
    @Override
    public void run() {
        ioThread = Thread.currentThread();
        try {
            while(runError.isOK()) {
                long delta = 0;
                // With callbacks pending, delta stays 0 and selectNow is used, so handlers run
                // without blocking.
                if (!pendingCallbacks()) {
                    delta = setup_timeouts();
                    // With no timers and no interested keys, nothing can produce more work, so run
                    // returns.
                    if (delta < 0 && !any_active_keys()) {
                        break;
                    }
                }
                if (delta > 0) {
                    selector.select(delta);
                } else if (delta == 0) {
                    selector.selectNow();
                } else {
                    // delta < 0 means wait without a timeout until a key is ready or wakeup is
                    // called.
                    selector.select();
                }
                process_keys();
                process_timeouts();
                // Only the top priority level runs per iteration. Lower levels wait until higher
                // ones are drained and fresh I/O has been polled.
                int priority = find_highest_priority_task();
                call_handlers(priority);
            }
        } catch (ClosedSelectorException ex) {
            runError = IOError.selector_closed;
            throw ex;
        } catch (IOException ex) {
            runError = IOError.io_error;
            throw new RuntimeException(ex);
        } catch (Exception ex) {
            runError = IOError.other;
            throw new RuntimeException(ex);
        } finally {
            close_down(runError);
            // Integer.MIN_VALUE drains every queued task, including the errors close_down just
            // queued.
            call_handlers(Integer.MIN_VALUE);
            try { selector.close(); } catch (Exception ex) {};
        }
    }
}
