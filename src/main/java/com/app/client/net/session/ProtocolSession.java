/*
 * Runs a framed, key-agreed TCP session with a remote peer on a worker thread that connect starts
 * and that calls runCycle in a loop. Each cycle takes at most one queued command (2 means
 * disconnect) and then acts on the state in stateHolder. States 0 and 1 open the socket and read
 * from it, and state 3 flushes both outgoing queues, reads, and sends periodic sync frames.
 * Received bytes go through parseBytes, a byte-level state machine that splits frames and passes
 * each finished one to a handler, which forwards it to its listener list. An identity frame that
 * carries a public key completes the handshake: the shared key is derived, an identification frame
 * is queued and the state becomes 3. Outgoing frames are built in shared ByteBuilder buffers under
 * the lock of the queue they go into, and flushQueues writes them out.
 */
package com.app.client.net.session;

import android.util.Log;

import crypto.Crypto;

import com.a.b.d.crypto.DiffieHellmanKeys;
import com.app.core.log.Logger;
import com.app.core.message.SynMessage;
import com.app.core.protocol.ByteBuilder;
import com.app.core.protocol.PacketTable;
import com.app.core.protocol.Transmittable;
import com.app.core.protocol.collection.CommandQueue;
import com.app.core.protocol.collection.ItemList;
import com.app.core.protocol.event.AckPacket;
import com.app.core.protocol.event.ActionData;
import com.app.core.protocol.event.ChangeData;
import com.app.core.protocol.event.DataPayload;
import com.app.core.protocol.event.ErrorInfo;
import com.app.core.protocol.event.FrameData;
import com.app.core.protocol.event.GroupInfo;
import com.app.core.protocol.handler.ActionHandler;
import com.app.core.protocol.handler.ChangeHandler;
import com.app.core.protocol.handler.DataHandler;
import com.app.core.protocol.handler.ErrorHandler;
import com.app.core.protocol.handler.EventHandler;
import com.app.core.protocol.handler.FrameHandler;
import com.app.core.protocol.handler.GroupHandler;
import com.app.core.protocol.handler.HeaderHandler;
import com.app.core.protocol.index.ChannelIndex;
import com.app.core.protocol.index.RowIndex;
import com.app.core.protocol.index.SlotIndex;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

import org.b.a.b_2;

/**
 * Session controller
 * <p>
 * Handles the socket connection to the remote device, the key exchange
 * and the framed packets sent over it.
 * <p>
 * States: 0 idle, 1 connecting, 3 connected, 4 disconnecting.
 */
public class ProtocolSession implements Transmittable {
    //*************************************************************
    //*
    //* Fields
    //*
    //**************************************************************

    private boolean logKeys = true;
    private boolean socketOpen = false;
    /**
     * connectSocket reads host and port on every attempt, so changes made through connect, setHost
     * or setPort apply to the next attempt.
     */
    private String host;
    private int port;
    /**
     * This is null before the first connectSocket, after a failed attempt and after
     * disconnectSocket. Each connect attempt replaces it.
     */
    private Socket socket;
    /**
     * onSocketConnected sets input and output. While they are null, readSocket and flushQueues
     * return without doing anything.
     */
    private InputStream input;
    private OutputStream output;

    /**
     * Each worker loop checks on every pass whether it is still the thread named here. connect
     * replaces it, and runCycle clears it on a disconnect command. Both writes hold the session's
     * monitor.
     */
    private volatile Thread workerThread;

    /**
     * The value field holds the parseBytes state. It persists between reads, so a frame may span
     * several socket reads. 0 means the parser is waiting for a frame start.
     */
    private SlotIndex parser;
    /**
     * Event frames use a header and a body buffer. ACK, NAK, identity and escape frames each use
     * one buffer of their own. All six are cleared at every frame start and on every parse error.
     */
    private ByteBuilder headerBuffer;
    private ByteBuilder bodyBuffer;
    private ByteBuilder ackBuffer;
    private ByteBuilder nakBuffer;
    private ByteBuilder identityBuffer;
    private ByteBuilder escapeBuffer;
    /**
     * readSocket fills this 4096-byte buffer, and bytesRead holds the count from the last read, or
     * 0 if the read failed or timed out.
     */
    private byte readBuffer[];
    private int bytesRead;

    /**
     * sendPlain builds into commandTxBuffer under plainQueue's lock. sendIdentification and
     * sendSyn share packetTxBuffer, and both hold txQueue's lock while they build, so their frames
     * cannot interleave.
     */
    private ByteBuilder commandTxBuffer;
    private ByteBuilder packetTxBuffer;
    /**
     * flushQueues always writes txQueue first. It writes plainQueue only when called with true,
     * which only handleConnected does.
     */
    private PacketTable plainQueue;     // plain command packets
    private PacketTable txQueue;           // transmit queue
    /**
     * This is pre-incremented for every txQueue entry. Being a short, it wraps from 32767 to
     * -32768.
     */
    private short txSequence;

    /**
     * Holds the last id passed to sendIdentification.
     */
    private long remoteId;
    /**
     * initState and each successful connectSocket set this from computeTimestamp. handleIdentity
     * then replaces it with the peer's value, which is echoed back.
     */
    private long identity;
    /**
     * When true, event bodies received and plain payloads sent are passed through Crypto.transform
     * with sharedKey.
     */
    private boolean encrypted = true;

    /**
     * connectSocket makes a new instance on each successful connection, so localKey changes per
     * connection.
     */
    private DiffieHellmanKeys keyGenerator;

    /**
     * Counts tick intervals since bytes were last received. readSocket and a successful
     * connectSocket reset it to 0, and checkTick disconnects when it reaches 5.
     */
    private long timeoutCount;
    /**
     * localKey is the public key sent in the identification frame. remoteKey holds the result of
     * computeSharedSecret. sharedKey is the 256-entry array that applyKey expands from remoteKey.
     */
    private int[] localKey;
    private int[] remoteKey;
    private int[] sharedKey;
    /**
     * Holds up to 16 challenge bytes from the peer. sendIdentification transforms this array in
     * place.
     */
    private byte[] challenge = new byte[16];
    /**
     * Gates calls to logFrame for plain payloads. logFrame has an empty body, so the flag only
     * decides whether that call is made.
     */
    private boolean logPlain = true;

    /**
     * The value field is the command for the current cycle: 0 none, 1 connect, 2 disconnect. Only
     * 2 changes what runCycle does.
     */
    private ChannelIndex currentCommand;
    /**
     * runCycle reads the value field to pick a handler. sendPlain and sendSyn drop their frames
     * unless it is 3.
     */
    private RowIndex stateHolder;
    /**
     * connect and disconnect fill this from caller threads, and runCycle takes at most one entry
     * per cycle.
     */
    private CommandQueue<ChannelIndex> commandQueue;

    /**
     * checkTick compares against lastTickTime. The worker's status log also uses the 1000 ms
     * interval set in initState.
     */
    private long lastTickTime;
    private long tickIntervalMs;
    //*************************************************************
    //*
    //* Listeners
    //*
    //**************************************************************

    private ItemList<HeaderHandler> synListeners;
    /**
     * Each listener list is guarded by its own getLock monitor in both the add method and the
     * dispatch method. A listener is therefore called while that lock is held.
     */
    private ItemList<ChangeHandler> readyListeners;
    private ItemList<DataHandler> disconnectListeners;
    private ItemList<ActionHandler> eventListeners;
    private ItemList<EventHandler> ackListeners;
    private ItemList<GroupHandler> nakListeners;
    private ItemList<FrameHandler> identityListeners;
    private ItemList<ErrorHandler> escapeListeners;

    /**
     * Only builds in-memory state through initState. No socket is opened until the worker runs
     * after connect.
     */
    public ProtocolSession() {
        initState();
    }

    //*************************************************************
    //*
    //* Handlers
    //*
    //**************************************************************

    private void handleSyn(SynMessage wrapper) {
        // Nothing is dispatched for a sync frame, but its bytes still reset timeoutCount through
        // readSocket.
        Logger.log("<-- RX SYN");
    }


    /**
     * The ACK body collected between the type byte and the trailer goes to ackListeners.
     */
    private void handleAck(AckPacket ackPacket) {
        Logger.log("<-- RX ACK");
        dispatchAck(this, ackPacket);
    }

    /**
     * Event frames are forwarded without logging. dispatchEvent isolates listener exceptions.
     */
    private void handleEvent(ActionData actionWrapper) {
        dispatchEvent(this, actionWrapper);
    }


    private void handleEscape(ErrorInfo escapeWrapper) {
        Logger.log("<-- RX ESC");
        dispatchEscape(this, escapeWrapper);
    }


    /**
     * Identity frames without a public key are ignored entirely. Identity, keys and state stay
     * unchanged.
     */
    private void handleIdentity(FrameData frameWrapper) {
        Logger.log("<-- RX IDN");
        if (frameWrapper.getPublicKey() != null) {
            // The peer's identity replaces the local timestamp and is sent back unchanged in the
            // identification frame below.
            identity = frameWrapper.getIdentity();
            Logger.log("  ## RCV IDN " + String.valueOf(identity));
            try {
                remoteKey = new int[128];
                // remoteKey receives the computed secret. The applyKey call that follows expands
                // it into a new sharedKey, so sharedKey is set before sendIdentification checks
                // it.
                remoteKey = keyGenerator.computeSharedSecret(frameWrapper.getPublicKey());
                // The empty array is only a placeholder. With remoteKey set, applyKey replaces it
                // with the expansion. If remoteKey came back null, the empty array is under 256
                // entries and applyKey returns without changing sharedKey.
                applyKey(new int[0]);
                if (logKeys) {
                    logKeys("<-- RX KEY=", remoteKey);
                }
                if (frameWrapper.getChallenge() != null) {
                    // Copies at most 16 bytes into a fresh zeroed array. A 20-byte challenge keeps
                    // its first 16 bytes, and a 10-byte challenge leaves bytes 10 to 15 as 0. With
                    // no challenge, the field keeps its previous contents.
                    try {
                        challenge = new byte[16];
                        byte[] nccTmpChallenge = frameWrapper.getChallenge();
                        int challengeLength = Math.min(nccTmpChallenge.length, challenge.length);
                        for (int i = 0; i < challengeLength; i++) {
                            challenge[i] = nccTmpChallenge[i];
                        }
                    } catch (Exception E) {
                        Logger.error(E.getMessage(), E);
                    }
                }
                // The frame is queued, not written. The state is set to 3 after queuing, so the
                // next cycle runs handleConnected and flushes it along with any plain packets.
                sendIdentification(identity, challenge);
                setState(3);

                // This runs on the worker thread, so no reads or flushes happen for these 100 ms
                // before identity and ready listeners are called.
                Thread.sleep(100);
                dispatchIdentity(this, frameWrapper);
                notifyReady();
            } catch (Exception e) {
                // An exception at any step skips every later step. The state may already be 3 if
                // the failure comes after setState.
                Logger.error(e.getMessage(), e);
            }
        }
    }


    private void handleNak(GroupInfo nakWrapper) {
        Logger.log("<-- RX NAK");
        dispatchNak(this, nakWrapper);
    }

    //**************************************************************
    //*
    //* Done handling listeners
    //*
    //***************************************************************

    private void logFrame(String msg, byte b[]) {
        // Frame logging is disabled.
    }

    private void logFrameWithLength(String msg, byte b[], int len) {
        // Frame logging is disabled.
    }

    private void logKeys(String tag, int k[]) {
        // Key logging is disabled.
    }

    /**
     * Frames start with 0x16, then 0x10, then a type byte that picks a pair of states: a
     * collecting state and an after-0x10 state. Inside a frame, 0x10 0x10 stands for one 0x10 byte
     * and 0x10 0x03 ends the frame. Any other byte after 0x10 discards the frame. Example: 16 10
     * 06 AA 10 10 10 03 leaves AA 10 in ackBuffer and calls handleAck. A listener exception thrown
     * from a handler leaves this method and drops the rest of that read.
     */
    private void parseBytes(byte b[], int offset, int len) {
        int i;

        for (i = 0; i < len; i++) {
            byte thisByte = b[i + offset];

            switch (parser.value) {
                case 0:
                    // Only 0x16 starts a frame. Bytes between frames are discarded.
                    if (thisByte == 0x16) {
                        setParseState(1);
                        headerBuffer.reset();
                        bodyBuffer.reset();
                        ackBuffer.reset();
                        nakBuffer.reset();
                        escapeBuffer.reset();
                        identityBuffer.reset();
                    }
                    break;

                case 1:
                    // The second byte must be 0x10. Otherwise the parser drops back to waiting for
                    // 0x16.
                    if (thisByte == 0x10) {
                        setParseState(2);
                    } else {
                        setParseState(0);
                    }
                    break;

                case 2:
                    // Type 1 collects a header first, and type 2 goes straight to the body with an
                    // empty header. Type 0x16 is a complete sync frame with no body and no
                    // trailer.
                    if (thisByte == 1) {
                        setParseState(3);
                    } else if (thisByte == 2) {
                        setParseState(5);
                    } else if (thisByte == 6) {
                        setParseState(7);
                    } else if (thisByte == 0x15) {
                        setParseState(9);
                    } else if (thisByte == 0x07) {
                        setParseState(11);
                    } else if (thisByte == 0x1B) {
                        setParseState(13);
                    } else if (thisByte == 0x16) {
                        setParseState(0);
                        handleSyn(new SynMessage());
                    } else {
                        setParseState(0);
                    }
                    break;

                case 3:
                    // A 0x10 inside the header is not stored yet. State 4 decides whether it is a
                    // literal byte or a control pair.
                    if (thisByte == 0x10) {
                        setParseState(4);
                    } else {
                        headerBuffer.append(thisByte);
                    }
                    break;

                case 4:
                    if (thisByte == 0x10) {
                        headerBuffer.append((byte) 0x10);
                        setParseState(3);
                    } else if (thisByte == 0x02) {
                        setParseState(5);
                    } else if (thisByte == 3) {
                        setParseState(0);
                        ActionData wrapper = new ActionData(headerBuffer, bodyBuffer);
                        handleEvent(wrapper);
                    } else {
                        resetParser();
                    }
                    break;

                case 5:
                    if (thisByte == 0x10) {
                        setParseState(6);
                    } else {
                        bodyBuffer.append(thisByte);
                    }

                    break;

                case 6:
                    if (thisByte == 0x10) {
                        bodyBuffer.append((byte) 0x10);
                        setParseState(5);
                    } else if (thisByte == 3) {
                        // Only the body is transformed, never the header. It is transformed in a
                        // byte array copy and then copied back into bodyBuffer, which the
                        // ActionData below is built from.
                        byte[] packetBytes = bodyBuffer.toByteArray();
                        if (encrypted) {
                            Crypto.transform(packetBytes, sharedKey);
                            bodyBuffer.reset();
                            int j = 0;
                            for (j = 0; j < packetBytes.length; j++) {
                                bodyBuffer.append(packetBytes[j]);
                            }
                        }
                        if (logPlain) {
                            logFrame("<-- RX PLAIN:", packetBytes);
                        }
                        setParseState(0);
                        ActionData wrapper = new ActionData(headerBuffer, bodyBuffer);
                        handleEvent(wrapper);
                    } else {
                        resetParser();
                    }
                    break;

                case 7:
                    if (thisByte == 0x10) {
                        setParseState(8);
                    } else {
                        ackBuffer.append(thisByte);
                    }
                    break;

                case 8:
                    if (thisByte == 0x10) {
                        ackBuffer.append((byte) 0x10);
                        setParseState(7);
                    } else if (thisByte == 3) {
                        setParseState(0);
                        AckPacket ack = new AckPacket(ackBuffer);
                        handleAck(ack);
                    } else {
                        resetParser();
                    }
                    break;

                case 9:
                    if (thisByte == 0x10) {
                        setParseState(10);
                    } else {
                        nakBuffer.append(thisByte);
                    }
                    break;

                case 10:
                    if (thisByte == 0x10) {
                        nakBuffer.append((byte) 0x10);
                        setParseState(9);
                    } else if (thisByte == 3) {
                        setParseState(0);
                        GroupInfo nak = new GroupInfo(nakBuffer);
                        handleNak(nak);
                    } else {
                        resetParser();
                    }
                    break;

                case 11:
                    if (thisByte == 0x10) {
                        setParseState(12);
                    } else {
                        identityBuffer.append(thisByte);
                    }
                    break;

                case 12:
                    if (thisByte == 0x10) {
                        identityBuffer.append((byte) 0x10);
                        setParseState(11);
                    } else if (thisByte == 3) {
                        setParseState(0);
                        FrameData frame = new FrameData(identityBuffer);
                        handleIdentity(frame);
                    } else {
                        resetParser();
                    }
                    break;

                case 13:
                    if (thisByte == 0x10) {
                        setParseState(14);
                    } else {
                        escapeBuffer.append(thisByte);
                    }
                    break;

                case 14:
                    if (thisByte == 0x10) {
                        // thisByte is 0x10 here, so this keeps the same literal 0x10 as the other
                        // frame kinds.
                        escapeBuffer.append(thisByte);
                        setParseState(13);
                    } else if (thisByte == 3) {
                        setParseState(0);
                        ErrorInfo escape = new ErrorInfo(escapeBuffer);
                        handleEscape(escape);
                    } else {
                        resetParser();
                    }
                    break;


                default:
                    // States outside 0 to 14 are never set by this method. Reaching one clears all
                    // buffers and restarts.
                    resetParser();
                    break;
            }
        }


    }

    private void setParseState(int theState) {
        parser.value = theState;
    }


    /**
     * Returns a weighted sum of seven values read from a new b_2, offset by 2015 on c(). For
     * example, if c() is 2016 and the other six are 0, the result is 1*12*24*31*60*60*10 =
     * 321,408,000.
     */
    private long computeTimestamp() {
        b_2 now = new b_2();
        long ts = now.l() / 100
                + (now.j() * 10)
                + (now.h() * 60 * 10)
                + (now.g() * 60 * 60 * 10)
                + (now.f() * 24 * 60 * 60 * 10)
                + (now.e() * 24 * 31 * 60 * 60 * 10)
                + (now.c() - 2015) * 12 * 24 * 31 * 60 * 60 * 10;

        return ts;

    }

    private void initState() {
        // If key generation throws, the error is only logged. keyGenerator and localKey then stay
        // null until a connection succeeds and connectSocket retries it.
        try {
            keyGenerator = new DiffieHellmanKeys();
            localKey = keyGenerator.getPublicKey();
        } catch (Exception e) {
            Logger.error(e.getMessage(), e);
        }

        // Identity derived from the current timestamp
        identity = computeTimestamp();

        // These allocations are the only ones for the parser and transmit buffers. Later code only
        // resets and reuses them.
        readBuffer = new byte[4096];
        headerBuffer = new ByteBuilder();
        bodyBuffer = new ByteBuilder();
        ackBuffer = new ByteBuilder();
        nakBuffer = new ByteBuilder();
        identityBuffer = new ByteBuilder();
        escapeBuffer = new ByteBuilder();
        parser = new SlotIndex(0);

        commandTxBuffer = new ByteBuilder();
        packetTxBuffer = new ByteBuilder();

        plainQueue = new PacketTable();
        txQueue = new PacketTable();

        socket = null;
        currentCommand = new ChannelIndex(0);
        stateHolder = new RowIndex(0);
        commandQueue = new CommandQueue<ChannelIndex>();

        ackListeners = new ItemList<EventHandler>();
        nakListeners = new ItemList<GroupHandler>();
        identityListeners = new ItemList<FrameHandler>();
        escapeListeners = new ItemList<ErrorHandler>();
        eventListeners = new ItemList<ActionHandler>();
        synListeners = new ItemList<HeaderHandler>();
        readyListeners = new ItemList<ChangeHandler>();
        disconnectListeners = new ItemList<DataHandler>();

        // Starting from the construction time, the first tick is due once more than 1000 ms have
        // passed.
        lastTickTime = System.currentTimeMillis();
        tickIntervalMs = 1000L;

    }

    private void onSocketConnected() {
        try {
            // With linger on and a zero timeout, a later close drops unsent data and resets the
            // connection instead of waiting.
            socket.setSoLinger(true, 0);
            input = socket.getInputStream();
            output = socket.getOutputStream();
            Logger.log("[AppSc] onSocketConnected");
        } catch (Exception e) {
            Logger.error(e.getMessage(), e);
        }
    }

    /**
     * Clears every frame buffer and returns the parser to waiting for 0x16. parseBytes calls this
     * whenever a byte after 0x10 is not allowed.
     */
    private void resetParser() {
        headerBuffer.reset();
        bodyBuffer.reset();
        ackBuffer.reset();
        nakBuffer.reset();
        identityBuffer.reset();
        escapeBuffer.reset();
        setParseState(0);
    }

    /**
     * Called only from handleIdentity after the state becomes 3, so ready listeners see an active
     * session.
     */
    private void notifyReady() {
        ChangeData changeData = new ChangeData(this);
        dispatchReady(this, changeData);
    }

    /**
     * Called only at the end of a disconnectSocket in which every close succeeded.
     */
    private void notifyDisconnected() {
        DataPayload payload = new DataPayload(this);
        dispatchDisconnect(this, payload);
    }

    // Sends a SYN once per interval and disconnects after five intervals without input
    private void checkTick() {
        long now = System.currentTimeMillis();
        // With the 1000 ms interval, a session that receives nothing is closed on the fifth tick,
        // a little over five seconds after its last received bytes. In state 1, sendSyn sends
        // nothing, but the count still rises, so a handshake that stalls also ends in a
        // disconnect.
        if (now - lastTickTime > tickIntervalMs) {
            lastTickTime = now;
            timeoutCount++;
            sendSyn();
            if (timeoutCount >= 5) {
                disconnectSocket();
            }
        }
    }

    private void resetTimeouts() {
        timeoutCount = 0;
    }

    /**
     * This is public and does no checks, so any value can be set. runCycle only acts on 0, 1 and
     * 3.
     */
    public void setState(int newState) {
        stateHolder.value = newState;
        Logger.log("[AppSc] STATE = " + String.valueOf(newState));
    }

    /**
     * Builds the frame 0x16 0x10 0x07, then the id, then the 128 public-key entries cut to their
     * low 8 bits and escaped, then 16 bytes of 1. If sharedKey is set, the transformed challenge
     * follows, escaped, and 0x10 0x03 ends the frame. The key section is left out when localKey is
     * not exactly 128 entries long.
     */
    public void sendIdentification(long id, byte[] cr) {
        Logger.log("--> TX IDN");
        synchronized (txQueue) {
            packetTxBuffer.reset();

            packetTxBuffer.append((byte) 0x16);
            packetTxBuffer.append((byte) 0x10);
            packetTxBuffer.append((byte) 0x07);

            packetTxBuffer.appendLong(id);
            if (localKey.length == 128) {
                for (int i : localKey) {
                    packetTxBuffer.appendEscaped((byte) i);
                }
            }

            Logger.log("Building Channel data");
            // Sixteen channel bytes
            for (int i = 0; i < 16; i++) {
                packetTxBuffer.append((byte) 1);
            }

            if (sharedKey != null) {
                Logger.log("Building CR data");
                // Encrypt the challenge before sending it
                challenge = cr;
                Crypto.transform(challenge, sharedKey);

                // Insert the challenge with escaping
                for (int i = 0; i < challenge.length; i++) {
                    packetTxBuffer.appendEscaped(challenge[i]);
                }
            }

            packetTxBuffer.append((byte) 0x10);
            packetTxBuffer.append((byte) 0x03);

            // The sequence is incremented and the entry added under the same lock that guards
            // packetTxBuffer.
            txQueue.add(packetTxBuffer.toByteArray(), ++txSequence);

            remoteId = id;
        }
        if (logKeys) {
            logKeys("--> TX KEY:", localKey);
        }
    }

    /**
     * Each add method holds the list's own lock, so adding waits while a dispatch of that list is
     * running on another thread.
     */
    public void addEventListener(ActionHandler listener) {
        synchronized (eventListeners.getLock()) {
            eventListeners.add(listener);
        }
    }

    public void addReadyListener(ChangeHandler listener) {
        synchronized (readyListeners.getLock()) {
            readyListeners.add(listener);
        }
    }

    public void addDisconnectListener(DataHandler listener) {
        synchronized (disconnectListeners.getLock()) {
            disconnectListeners.add(listener);
        }
    }

    public void addEscapeListener(ErrorHandler listener) {
        synchronized (escapeListeners.getLock()) {
            escapeListeners.add(listener);
        }
    }

    public void addIdentityListener(FrameHandler listener) {
        synchronized (identityListeners.getLock()) {
            identityListeners.add(listener);
        }
    }

    public void addSynListener(HeaderHandler listener) {
        synchronized (synListeners.getLock()) {
            synListeners.add(listener);
        }
    }

    protected void handleConnected(ChannelIndex command) {
        // Checked before any I/O, so a socket that never connected ends the session instead of
        // being written to.
        if (socket.isConnected() == false) {
            Logger.log("[AppSc] Socket detected disconnected in processStateConnected");
            disconnectSocket();
            return;
        }

        // Writes happen before reads in each connected cycle, so frames queued by handlers during
        // the last read go out at the start of the next cycle.
        flushQueues(true);

        try {
            readSocket();
        } catch (Exception e) {
            Logger.error(e.getMessage(), e);
        }

        checkTick();
    }

    /**
     * Exceptions from ACK listeners are not caught here. They stop the remaining listeners and
     * leave through parseBytes.
     */
    public void dispatchAck(Object sender, AckPacket ackPacket) {
        synchronized (ackListeners.getLock()) {
            int count = ackListeners.size();
            for (int i = 0; i < count; i++) {
                ackListeners.get(i).handle(sender, ackPacket);
            }
        }
    }

    /**
     * Each listener call is caught on its own, so one failing event listener does not stop the
     * others or the parser.
     */
    public void dispatchEvent(Object sender, ActionData actionWrapper) {
        synchronized (eventListeners.getLock()) {
            int count = eventListeners.size();
            for (int i = 0; i < count; i++) {
                try {
                    eventListeners.get(i).handle(sender, actionWrapper);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * As in dispatchAck, an exception from a ready listener stops the rest. The caller,
     * handleIdentity, catches it.
     */
    public void dispatchReady(Object sender, ChangeData changeData) {
        synchronized (readyListeners.getLock()) {
            int count = readyListeners.size();
            for (int i = 0; i < count; i++) {
                readyListeners.get(i).handle(sender, changeData);
            }
        }
    }

    /**
     * An exception here stops the rest and lands in disconnectSocket's catch, which only logs it.
     */
    public void dispatchDisconnect(Object sender, DataPayload dataPayload) {
        synchronized (disconnectListeners.getLock()) {
            int count = disconnectListeners.size();
            for (int i = 0; i < count; i++) {
                disconnectListeners.get(i).handle(sender, dataPayload);
            }
        }
    }

    public void dispatchEscape(Object sender, ErrorInfo escapeWrapper) {
        synchronized (escapeListeners.getLock()) {
            int count = escapeListeners.size();
            for (int i = 0; i < count; i++) {
                escapeListeners.get(i).handle(sender, escapeWrapper);
            }
        }
    }

    public void dispatchIdentity(Object sender, FrameData frameWrapper) {
        synchronized (identityListeners.getLock()) {
            int count = identityListeners.size();
            for (int i = 0; i < count; i++) {
                identityListeners.get(i).handle(sender, frameWrapper);
            }
        }
    }

    public void dispatchNak(Object sender, GroupInfo nakWrapper) {
        synchronized (nakListeners.getLock()) {
            int count = nakListeners.size();
            for (int i = 0; i < count; i++) {
                nakListeners.get(i).handle(sender, nakWrapper);
            }
        }
    }

    /**
     * Takes effect on the next connectSocket and does not affect an open socket.
     */
    public void setHost(String hostname) {
        this.host = hostname;
    }

    /**
     * testSock false writes only txQueue. Each entry is removed only after write and flush
     * succeed. On failure the entry stays at the head, the socket is closed and the flush stops.
     * tableSize is taken once, so entries added while writing wait for the next call.
     */
    protected void flushQueues(boolean testSock) {
        int tableSize;

        if (output == null) {
            return;
        }

        // Send everything in the transmit queue.
        synchronized (txQueue) {
            tableSize = txQueue.size();

            while (tableSize > 0) {
                try {
                    byte[] headerArray = txQueue.get(0).getBytes();
                    output.write(headerArray);
                    output.flush();
                    txQueue.remove(0);
                    logFrameWithLength("TX ==>", headerArray, headerArray.length);
                    tableSize--;
                } catch (Exception e) {
                    Logger.error(e.getMessage(), e);
                    disconnectSocket();
                    return;
                }
            }
        }

        if (!testSock) {
            return;
        }

        // Then send the plain packets.
        synchronized (plainQueue) {
            // Plain packets are held back while the identity is 0xff.
            if (identity == 0xffL) {
                return;
            }

            tableSize = plainQueue.size();

            while (tableSize > 0) {
                try {
                    byte headerArray[] = plainQueue.get(0).getBytes();
                    output.write(headerArray);
                    output.flush();
                    plainQueue.remove(0);
                    logFrameWithLength("TX ==>", headerArray, headerArray.length);
                    tableSize--;
                } catch (Exception e) {
                    Logger.error(e.getMessage(), e);
                    disconnectSocket();
                    return;
                }
            }
        }
    }

    /**
     * Drops the payload unless the state is 3. When encrypted, the caller's array is transformed
     * in place before framing. The tag is both written into the header and used as the queue key.
     */
    public void sendPlain(byte[] plain, short tag, short time) {
        synchronized (plainQueue) {
            // ignore the packet unless connected
            if (stateHolder.value != 3) {
                return;
            }

            if (logPlain) {
                logFrame("--> TX PLAIN:", plain);
            }

            if (encrypted) {
                Crypto.transform(plain, sharedKey);
            }

            /**
             * Populate the packet
             *
             * [0x16] [0x10] [0x01] [2 byte tag] [2 byte time] [0x10] [0x02]
             * n bytes user data [0x10] [0x03]
             *
             */
            commandTxBuffer.reset();
            commandTxBuffer.append((byte) 0x16);
            commandTxBuffer.append((byte) 0x10);
            commandTxBuffer.append((byte) 0x01);

            // Tag and time, low byte first, escaped
            commandTxBuffer.appendEscaped((byte) (tag & 0xff));
            commandTxBuffer.appendEscaped((byte) ((tag >> 8) & 0xff));
            commandTxBuffer.appendEscaped((byte) (time & 0xff));
            commandTxBuffer.appendEscaped((byte) ((time >> 8) & 0xff));

            commandTxBuffer.append((byte) 0x10);
            commandTxBuffer.append((byte) 0x02);

            // The payload is escaped here by doubling each 0x10, the same rule parseBytes undoes.
            for (int i = 0; i < plain.length; i++) {
                if (plain[i] == 0x10) {
                    commandTxBuffer.append((byte) 0x10);
                }
                commandTxBuffer.append(plain[i]);

            }

            commandTxBuffer.append((byte) 0x10);
            commandTxBuffer.append((byte) 0x03);

            plainQueue.add(commandTxBuffer.toByteArray(), tag);
        }
    }

    /**
     * With remoteKey set, it allocates a new 256-entry sharedKey and copies the first 256 entries
     * of the expanded key, so the expansion must have at least 256 entries. Otherwise it copies a
     * template of at least 256 entries into the existing sharedKey, which must already be
     * allocated, and ignores shorter templates.
     */
    public void applyKey(int[] cryptoTemplate) {
        if (remoteKey != null) {
            cryptoTemplate = Crypto.expandKey(remoteKey);
            sharedKey = new int[256];
        } else if (cryptoTemplate.length < 256) {
            return;
        }

        System.arraycopy(cryptoTemplate, 0, sharedKey, 0, 256);

    }

    public boolean isSessionActive() {
        if (stateHolder.value == 3) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns false while connecting or connected. From states 0 and 4 it queues a connect and
     * starts a new worker, then returns true before any socket is opened.
     */
    public boolean connect(String host, int port) {
        if (stateHolder.value == 1
                || stateHolder.value == 3) {
            return false;
        }

        this.host = host;
        this.port = port;

        // runCycle does not act on command 1 itself. The idle handler opens a socket whenever none
        // is connected, whatever the command.
        ChannelIndex client = new ChannelIndex(1);
        commandQueue.add(client);


        // The worker being replaced stops after its current cycle, once workerThread no longer
        // names it.
        final Thread previous = workerThread;
        Thread worker = new Thread(new Runnable() {
            boolean running = true;

            @Override
            public void run() {
                // Waits here, not on the caller's thread, for the replaced worker to finish, so two
                // workers never run runCycle at once.
                if (previous != null) {
                    try {
                        previous.join();
                    } catch (InterruptedException e) {
                    }
                }
                long logTimer = 0L;
                // The loop ends once workerThread names another thread or null, set by a later
                // connect or by a disconnect command.
                while (running && workerThread == Thread.currentThread()) {
                    runCycle();
                    try {
                        // Pauses 1 ms between cycles. A failing socket read can add up to the 100
                        // ms read timeout on top of this.
                        Thread.sleep(1L);
                    } catch (Exception e) {
                    }

                    long now = System.currentTimeMillis();

                    // Logs a status line about once per interval, showing whether the socket
                    // reports connected and the state number.
                    if (now - logTimer > tickIntervalMs) {
                        logTimer = now;
                        boolean on = false;
                        if (socket != null) {
                            if (socket.isConnected()) {
                                on = true;
                            }
                        }
                        String connected = "OFF ";
                        if (on) {
                            connected = "ON ";
                        }
                        Logger.log("[AppSc] TICK " + connected + String.valueOf(stateHolder.value));
                    }
                }
            }
        });
        synchronized (this) {
            // Set under the same monitor that runCycle uses to clear it, so a disconnect cannot
            // clear a newer worker's name.
            workerThread = worker;
        }
        worker.start();
        return true;
    }


    public void setPort(int port) {
        this.port = port;
    }

    /**
     * While no socket is connected, every cycle tries to connect, which can block the worker for
     * up to the 1000 ms connect timeout. After a connection, it stays in state 1, reads, and
     * flushes only txQueue until an identity frame moves the state to 3.
     */
    protected void handleIdleState(ChannelIndex command) {
        if (socket == null) {
            connectSocket();
        } else if (socket.isConnected() == false) {
            connectSocket();
        }

        if (socket == null) {
            return;
        }

        if (socket.isConnected()) {
            readSocket();
        }

        if (socket.isConnected()) {
            flushQueues(false);
        }

    }

    /**
     * Returns false when idle or disconnecting. Otherwise it queues command 2, which the worker
     * handles on its next cycle by closing the socket and ending its loop.
     */
    public boolean disconnect() {
        Log.i("[AppSc] disconnect()", String.valueOf(stateHolder.value));

        if (stateHolder.value == 4
                || stateHolder.value == 0) {
            return false;
        }
        ChannelIndex client = new ChannelIndex(2);
        commandQueue.add(client);

        return true;
    }

    /**
     * Runs one step of the state machine; exceptions are logged and swallowed.
     */
    public void runCycle() {
        try {
            // Resets the value of the object polled last cycle, so a command acts on only one
            // cycle.
            currentCommand.value = 0;

            if (commandQueue.size() > 0) {
                currentCommand = commandQueue.poll();
            }

            if (currentCommand.value == 2) {
                // Closes the socket and, if this thread is still the named worker, clears the name
                // so its loop stops after this return.
                disconnectSocket();
                synchronized (this) {
                    if (workerThread == Thread.currentThread()) {
                        workerThread = null;
                    }
                }
                return;
            }

            // State 4 has no case. disconnectSocket sets it and then 0 within one call, and stays
            // in 4 only if a close throws, after which cycles do nothing until connect.
            switch (stateHolder.value) {
                case 1:
                    checkTick();
                    // deliberate fall through
                case 0:
                    handleIdleState(currentCommand);
                    break;
                case 3:
                    handleConnected(currentCommand);

                    break;
            }
        } catch (Exception e) {
            Logger.log("[AppSc] Exception in process " + e.getMessage());
        }

    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

    /**
     * The sync frame is just 0x16 0x10 0x16, with no body and no trailer, matching the parser's
     * type-0x16 case.
     */
    public void sendSyn() {
        // ignore packet when session offline
        if (stateHolder.value != 3) {
            return;
        }

        Logger.log("--> TX SYN");

        synchronized (txQueue) {
            packetTxBuffer.reset();

            packetTxBuffer.append((byte) 0x16);
            packetTxBuffer.append((byte) 0x10);
            packetTxBuffer.append((byte) 0x16);

            txQueue.add(packetTxBuffer.toByteArray(), ++txSequence);
        }
    }

    /**
     * With the 100 ms read timeout, a read blocks at most that long. Timeouts and other read
     * errors are swallowed. bytesRead is zeroed first, so a failed read or end of stream counts as
     * no data and leaves timeoutCount unchanged.
     */
    protected void readSocket() {
        if (input == null) {
            return;
        }
        try {
            bytesRead = 0;
            bytesRead = input.read(readBuffer, 0, 4096);
        } catch (Exception e) {
        }
        if (bytesRead > 0) {
            logFrameWithLength("RX <==", readBuffer, bytesRead);
            parseBytes(readBuffer, 0, bytesRead);
            resetTimeouts();
        }
    }

    /**
     * Closes any previous socket, sets state 1, then connects with a 1000 ms connect timeout and a
     * 100 ms read timeout. On success, it takes a new identity and a new key pair and clears
     * timeoutCount. On failure, socket becomes null and the state returns to 0.
     */
    protected void connectSocket() {
        Logger.log("[AppSc] connectSocket");
        try {
            if (socket != null) {
                socket.close();
            }

        } catch (Exception e) {
            Logger.error(e.getMessage(), e);
        }

        setState(1);


        try {
            socket = new Socket();
            socket.setSoTimeout(100);
            socket.connect(new InetSocketAddress(this.host, this.port), 1000);
            Logger.log("[AppSc] ip connect socket, remote address: " + this.host + " Port : " + String.valueOf(this.port));

            if (socket.isConnected()) {
                Logger.log("[AppSc] CONNECTED Socket");

                onSocketConnected();

                try {
                    identity = computeTimestamp();

                    keyGenerator = new DiffieHellmanKeys();
                    localKey = keyGenerator.getPublicKey();
                } catch (Exception e) {
                    Logger.error(e.getMessage(), e);
                }

                timeoutCount = 0;
            }
        } catch (Exception e) {
            Logger.log("[AppSc] connectSocket FAIL !!");
            Logger.error(e.getMessage(), e);
            socket = null;
            setState(0);
        }

    }

    /**
     * The state is 4 only while the streams and socket close, then 0. If any close throws, the
     * rest of this method is skipped, including nulling the socket and notifying disconnect
     * listeners.
     */
    protected void disconnectSocket() {
        Logger.log("[AppSc] disconnectSocket()");
        try {
            setState(4);
            socketOpen = false;

            if (input != null) {
                input.close();
            }
            if (output != null) {
                output.close();
            }

            if (socket != null) {
                socket.close();
            }

            setState(0);
            socket = null;
            Logger.log("[AppSc] Socket State Disconnected");
            notifyDisconnected();

        } catch (Exception e) {
            Logger.error(e.getMessage(), e);
        }
    }


}
