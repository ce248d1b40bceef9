package com.app.core.protocol;

import com.app.core.protocol.collection.ItemList;
import com.a.b.util.Visitor;

/**
 * PacketTable
 */
public class PacketTable {

    /**
     * Packets
     */
    private ItemList<Packet> packets;

    /**
     * Handlers
     */
    private ItemList<Visitor> handlers;

    /**
     * PacketTable
     */
    public PacketTable() {

        this.packets = new ItemList<Packet>();
        this.handlers = new ItemList<Visitor>();
    }

    /**
     * @return size of packet table
     */
    public int size() {

        return this.packets.size();
    }

    /**
     * @return index of the packet with the given code, or -1
     */
    public int indexOfCode(final short statusCode) {

        // The search holds the list lock, so no other locked change can run during the scan.
        synchronized (this.packets.getLock()) {

            final int count = this.packets.size();

            for (int i = 0; i < count; i++) {

                final Packet packet = this.packets.get(i);

                if (packet.getCode() == statusCode) {

                    return i;
                }
            }
        }

        return -1;
    }

    /**
     * @return packet
     */
    public Packet get(final int index) {
        return this.packets.get(index);
    }

    /**
     * @return false if a packet with the same code already exists
     */
    public boolean add(final byte[] data, final short code) {

        if (this.indexOfCode(code) != -1) {
            return false;
        }

        synchronized (this.packets.getLock()) {

            final Packet packet = new Packet(data, code);
            this.packets.add(packet);

            return true;
        }
    }

    public void remove(final int index) {

        synchronized (this.packets.getLock()) {
            // The index must be valid for the list at the time of the call.
            this.packets.remove(index);
        }
    }
}
