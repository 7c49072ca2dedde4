/*
 * Holds counters, small int tables and mode and bit fields, with no logic of its own. The arrays
 * start zeroed at fixed lengths of 16 or 2.
 */
package app.core;

public final class LookupResult {
    int count1;
    int count2;
    int count3;
    int count4;
    int count5;
    int count6;
    int count7;
    int count8;
    int count9;
    int count10;
    int count11;
    int count12;
    int count13;
    int[] table = new int[16];
    int[] tableA = new int[2];
    int[] tableB = new int[2];
    int[] tableC = new int[16];
    int[] tableD = new int[16];
    int[] tableE = new int[16];
    public int mode;
    int extraCode;
    public int bits;
    public int last;
    byte flagByte;
    public int window;
    public int code;
}
