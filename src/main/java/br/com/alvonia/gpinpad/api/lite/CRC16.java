package br.com.alvonia.gpinpad.api.lite;

/**
 * Calculates a 16-bit CRC using the CCITT polynomial. Polynomial: x^16 + x^12 + x^5 + 1.
 */

public class CRC16 {
    /**
     * 0x1021 is the CCITT polynomial, written with the x^16 term left out.
     */
    private static final int CRC_MASK = 0x1021;
    private int crc;

    public CRC16() {
        // Starts from 0, and reset returns to the same value.
        this.crc = 0x0;
    }

    /**
     * Update calculation for {@code data}..
     */
    public CRC16(byte[] data) {
        this(data, 0, data.length);
    }

    /**
     * Update calculation for {@code data}.
     */
    public CRC16(byte[] data, int off, int len) {
        this.update(data, off, len);
    }

    public final void reset() {
        this.crc = 0x0;
    }

    public final short update(byte b) {
        return this.update(new byte[] { b });
    }

    public final short update(byte[] data) {
        return this.update(data, 0, data.length);
    }

    /**
     * Update calculation for {@code data}.
     */
    public final short update(byte[] data, int off, int len) {
        for (int i = 0; i < len; ++i) {
            int wData, bit;
            // The data byte is aligned with the top of the 16-bit register, so bit 15 of the two
            // can be compared.
            wData = ((data[i + off] & 0xFF) << 8);

            for (bit = 0; bit < 8; ++bit, wData <<= 1) {
                // Shifts MSB-first: the polynomial is XORed in when the top bits of CRC and data
                // differ.
                if (((this.crc ^ wData) & 0x8000) != 0) {
                    this.crc = (this.crc << 1) ^ CRC_MASK;
                } else {
                    this.crc <<= 1;
                }
            }
        }

        // Only the low 16 bits are returned, as a signed short.
        return (short) this.crc;
    }

    public final short get() {
        return (short) this.crc;
    }
}
