/*
 * Keeps a ring of time slots that are emptied as time passes, which gives a moving average. Every
 * method is synchronized, so several threads can share one meter.
 */
package com.elnenex.sandbox.download;

/**
 * Bytes per second over the last slots * slotMs milliseconds, counted in slots of slotMs each.
 */
public class SpeedMeter {
    private final long[] slots;
    private final int slotMs;
    private long current;

    public SpeedMeter(int slots, int slotMs) {
        this.slots = new long[slots];
        this.slotMs = slotMs;
        reset();
    }

    public synchronized void addBytes(int bytes) {
        roll();
        // current is the absolute slot number since the epoch, and taking it modulo the ring size
        // gives its place. roll has already emptied any stale slots.
        slots[(int) (current % slots.length)] += bytes;
    }

    public synchronized long getSpeed() {
        roll();
        long sum = 0;
        for (long slot : slots) {
            sum += slot;
        }
        // For example, 10 slots of 100 ms holding 500,000 bytes in all give 500,000 * 1000 / 1000
        // = 500,000 bytes per second.
        return sum * 1000 / ((long) slots.length * slotMs);
    }

    public synchronized void reset() {
        java.util.Arrays.fill(slots, 0);
        current = now();
    }

    /** Empties the slots that time has passed since the last call. */
    private void roll() {
        long now = now();
        // Stops after one full turn of the ring, so a long idle gap empties each slot once instead
        // of looping once for every missed slot.
        for (long i = current + 1; i <= now && i <= current + slots.length; i++) {
            slots[(int) (i % slots.length)] = 0;
        }
        current = now;
    }

    private long now() {
        return System.currentTimeMillis() / slotMs;
    }
}
