package com.app.client.net.session;

import crypto.Crypto;
import com.app.core.protocol.MessageChannel;
import com.app.core.protocol.handler.ActionHandler;
import com.app.core.protocol.handler.ChangeHandler;
import com.app.core.protocol.handler.DataHandler;
import com.app.core.protocol.handler.ErrorHandler;
import com.app.core.protocol.handler.FrameHandler;
import com.app.core.protocol.handler.HeaderHandler;
import com.app.core.protocol.index.CountHolder;
import com.app.core.protocol.event.ActionData;
import com.app.core.protocol.event.ChangeData;
import com.app.core.protocol.event.DataEvent;
import com.app.core.protocol.event.DataPayload;
import com.app.core.protocol.event.ErrorInfo;
import com.app.core.protocol.event.FrameData;
import com.app.core.protocol.collection.ItemList;

public class SessionClient implements MessageChannel {
    private Thread worker;
    private ProtocolSession protocol;
    private long timeoutMillis;
    private CountHolder state;
    private short sequence;
    private ItemList<ChangeHandler> connectListeners;
    private ItemList<DataHandler> dataListeners;
    private ItemList<HeaderHandler> frameListeners;
    private ItemList<HeaderHandler> packetListeners;
    private ItemList<HeaderHandler> errorListeners;
    private ItemList<HeaderHandler> statusListeners;
    private ItemList<HeaderHandler> ackListeners;
    private ItemList<HeaderHandler> pingListeners;
    private ItemList<HeaderHandler> closeListeners;

    /**
     * Listener lists and the state holder are created here; the protocol session is not, so setUp
     * must run before open, push, write, read or any address/channel accessor.
     */
    public SessionClient(long timeoutMillis) {
        this.timeoutMillis = timeoutMillis;
        initListeners();
    }

    // Open connection to host:port
    public boolean open(String host, int _channel) {
        // An address or channel already set on the protocol session wins over the arguments; only
        // an empty or null host and a zero channel are replaced.
        if (getAddress() == null || getAddress().equals("")) {
            setAddress(host);
        }
        if (getChannel() == 0) {
            setChannel(_channel);
        }
        protocol.connect(getAddress(), getChannel());
        return true;
    }

    public boolean connect() {
        protocol.connect(getAddress(), getChannel());
        return true;
    }

    public boolean isConnected() {
        if (protocol.isSessionActive()) {
            return true;
        }
        return false;
    }

    // Send a push packet
    @Override
    public void push(byte[] data) {
        // Every send takes the next value of one shared short sequence, which wraps from 32767 to
        // -32768; the last argument is the packet kind (3 for push, 1 for write, 4 for read).
        protocol.sendPlain(data, sequence++, (short) 3);
    }

    @Override
    public void write(byte[] data) {
        protocol.sendPlain(data, sequence++, (short) 1);
    }

    // Register a ping listener
    @Override
    public void drop(HeaderHandler handler) {
        // The four listener-registering overloads (drop, write, push, read) add to the ping,
        // packet, ack and error lists respectively; the method names do not match the lists they
        // fill.
        synchronized (this.pingListeners.getLock()) {
            this.pingListeners.add(handler);
        }
    }

    // Register a packet listener
    @Override
    public void write(HeaderHandler handler) {
        synchronized (packetListeners.getLock()) {
            packetListeners.add(handler);
        }
    }

    // Register an ack listener
    @Override
    public void push(HeaderHandler handler) {
        synchronized (ackListeners.getLock()) {
            ackListeners.add(handler);
        }
    }

    // Get current host address
    public String getAddress() {
        return protocol.getHost();
    }

    // Get current channel
    public int getChannel() {
        return protocol.getPort();
    }

    public void setChannel(int _channel) {
        protocol.setPort(_channel);
    }

    public void setAddress(String host) {
        protocol.setHost(host);
    }

    // Notify connect listeners
    public void notifyConnected(Object sender, ChangeData e) {
        // Listeners run in registration order while the list lock is held, so a listener that adds
        // or removes on the same list from another thread will wait until dispatch finishes.
        synchronized (connectListeners.getLock()) {
            int size = connectListeners.size();
            for (int i = 0; i < size; i++) {
                ChangeHandler item = connectListeners.get(i);
                item.handle(sender, e);
            }
        }
    }

    // Notify data listeners
    public void notifyData(Object sender, DataPayload e) {
        synchronized (dataListeners.getLock()) {
            int size = dataListeners.size();
            for (int i = 0; i < size; i++) {
                DataHandler item = dataListeners.get(i);
                item.handle(sender, e);
            }
        }
    }

    private void dispatchConnect(ChangeData e) {
        notifyConnected(this, e);
    }

    private void dispatchData(DataPayload e) {
        notifyData(this, e);
    }


    private void dispatchFrame(DataEvent e) {
        notifyFrame(this, e);
    }

    // Notify packet listeners
    public void notifyPacket(Object sender, DataEvent e) {
        synchronized (packetListeners.getLock()) {
            int size = packetListeners.size();
            for (int i = 0; i < size; i++) {
                HeaderHandler item = packetListeners.get(i);
                item.handle(sender, e);
            }
        }
    }

    private void dispatchPacket(DataEvent e) {
        notifyPacket(this, e);
    }

    /**
     * These dispatch methods route to lists other than their names suggest: timeout goes to error
     * listeners, error to ack, close to ping, login to close.
     */
    private void dispatchTimeout(DataEvent e) {
        notifyError(this, e);
    }


    private void dispatchStatus(DataEvent e) {
        notifyStatus(this, e);
    }


    private void dispatchError(DataEvent e) {
        notifyAck(this, e);
    }


    private void dispatchClose(DataEvent e) {
        notifyPing(this, e);
    }


    private void dispatchLogin(DataEvent e) {
        notifyClose(this, e);
    }

    public void setUp() {
        // A new session replaces any earlier one without disconnecting it; listeners are wired
        // before startSession so no event is missed.
        protocol = new ProtocolSession();

        // Hookup callbacks to handle events
        protocol.addReadyListener(new ChangeHandler() {
            public void handle(Object sender, ChangeData e) {
            }
        });
        protocol.addDisconnectListener(new DataHandler() {
            public void handle(Object sender, DataPayload e) {
                dispatchData(e);
            }
        });
        protocol.addSynListener(new HeaderHandler() {
            public void handle(Object sender, DataEvent e) {
                dispatchFrame(e);
            }
        });
        protocol.addEventListener(new ActionHandler() {
            public void handle(Object sender, ActionData e) {
                ItemList list = new ItemList(e.getList());
                // Message code from bytes 2 (low) and 3 (high)
                int fixed = (((Byte)list.get(2)).byteValue() & 0xff) + ((((Byte)list.get(3)).byteValue() & 0xff) << 8);
                DataEvent d = new DataEvent(e.getPayload());
                // Code 0xff is dropped without dispatch; any unlisted code goes to frame
                // listeners.
                if (fixed != 0xff) {
                    switch (fixed) {
                        case 0x01:
                        {
                            dispatchPacket(d);
                            break;
                        }
                        case 0x02:
                        {
                            dispatchStatus(d);
                            break;
                        }
                        case 0x03:
                        {
                            dispatchError(d);
                            break;
                        }
                        case 0x04:
                        {
                            dispatchTimeout(d);
                            break;
                        }
                        case 0x09:
                        {
                            dispatchClose(d);
                            break;
                        }
                        case 0x0a:
                        {
                            dispatchLogin(d);
                            break;
                        }
                        default:
                        {
                            dispatchFrame(d);
                            break;
                        }
                    }
                }
            }
        });
        protocol.addIdentityListener(new FrameHandler() {
            public void handle(Object sender, FrameData e) {
                ProtocolSession source = (ProtocolSession) sender;
                // The key is derived from the timeout passed to the constructor, then connect
                // listeners are told the session is ready.
                source.applyKey(Crypto.generateKey(timeoutMillis));
                dispatchConnect(new ChangeData(source));
            }
        });
        protocol.addEscapeListener(new ErrorHandler() {
            public void handle(Object sender, ErrorInfo e) {
                ProtocolSession source = (ProtocolSession) sender;
                source.setState(e.getState());
                source.setPort(e.getPort());
            }
        });
        startSession();
    }

    private void initListeners() {
        // Creating the holder here leaves its value at its default, which the worker treats as the
        // stop state unless startSession sets 0x02 first.
        state = new CountHolder();

        connectListeners = new ItemList<ChangeHandler>();
        dataListeners = new ItemList<DataHandler>();
        frameListeners = new ItemList<HeaderHandler>();

        packetListeners = new ItemList<HeaderHandler>();
        errorListeners = new ItemList<HeaderHandler>();
        statusListeners = new ItemList<HeaderHandler>();

        ackListeners = new ItemList<HeaderHandler>();
        pingListeners = new ItemList<HeaderHandler>();
        closeListeners = new ItemList<HeaderHandler>();


        // The worker thread is only created here; startSession starts it.
        startWorker();
    }

    private void startWorker() {
        worker = new Thread(new Runnable() {
            boolean running = true;

            public void run() {
                while (running) {
                    // The loop polls every millisecond: state 0x02 calls onOpened with exceptions
                    // swallowed, state 0x00 ends the thread, and any other value just idles.
                    switch (state.value) {
                        case 0x02:
                        {
                            try {
                                onOpened();
                            } catch (Exception ignored) {
                            }
                            break;
                        }
                        case 0x00:
                        {
                            running = false;
                            break;
                        }
                    }
                    try {
                        Thread.sleep(1L);
                    } catch (Exception ignored) {
                    }
                }
            }
        });
    }

    private void startSession() {
        // A second call while state is 0x02 returns early so Thread.start is not called twice,
        // which would throw.
        if (state.value == 0x02) {
            return;
        }
        // The thread starts before state becomes 0x02, so its first pass may see the initial value
        // and exit.
        worker.start();
        state.value = 0x02;
    }

    @Override
    public void read(byte[] data) {
        protocol.sendPlain(data, sequence++, (short) 4);
    }

    public void notifyFrame(Object sender, DataEvent e) {
        synchronized (frameListeners.getLock()) {
            int size = frameListeners.size();
            for (int i = 0; i < size; i++) {
                HeaderHandler item = frameListeners.get(i);
                item.handle(sender, e);
            }
        }
    }

    public void notifyError(Object sender, DataEvent e) {
        synchronized (errorListeners.getLock()) {
            int size = errorListeners.size();
            for (int i = 0; i < size; i++) {
                HeaderHandler item = errorListeners.get(i);
                item.handle(sender, e);
            }
        }
    }

    @Override
    public void read(HeaderHandler handler) {
        synchronized (errorListeners.getLock()) {
            errorListeners.add(handler);
        }
    }

    public void notifyStatus(Object sender, DataEvent e) {
        synchronized (statusListeners.getLock()) {
            int size = statusListeners.size();
            for (int i = 0; i < size; i++) {
                HeaderHandler item = statusListeners.get(i);
                item.handle(sender, e);
            }
        }
    }

    public void notifyAck(Object sender, DataEvent e) {
        synchronized (ackListeners.getLock()) {
            int size = ackListeners.size();
            for (int i = 0; i < size; i++) {
                HeaderHandler item = ackListeners.get(i);
                item.handle(sender, e);
            }
        }
    }

    public void notifyPing(Object sender, DataEvent e) {
        synchronized (pingListeners.getLock()) {
            int size = pingListeners.size();
            for (int i = 0; i < size; i++) {
                HeaderHandler item = pingListeners.get(i);
                item.handle(sender, e);
            }
        }
    }

    public void notifyClose(Object sender, DataEvent e) {
        synchronized (closeListeners.getLock()) {
            int size = closeListeners.size();
            for (int i = 0; i < size; i++) {
                HeaderHandler item = closeListeners.get(i);
                item.handle(sender, e);
            }
        }
    }

    public void removeConnectListener(ChangeHandler item) {
        synchronized (connectListeners.getLock()) {
            connectListeners.remove(item);
        }
    }

    public void removeDataListener(DataHandler item) {
        synchronized (dataListeners.getLock()) {
            dataListeners.remove(item);
        }
    }

    public void addConnectListener(ChangeHandler item) {
        synchronized (connectListeners.getLock()) {
            connectListeners.add(item);
        }
    }

    /**
     * Called about every millisecond by the worker while the state is 0x02; overrides should
     * return quickly.
     */
    public void onOpened() {
    }

    public void addDataListener(DataHandler item) {
        synchronized (dataListeners.getLock()) {
            dataListeners.add(item);
        }
    }
}
