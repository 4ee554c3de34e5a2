package com.elrorio.util.net;

import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;

import java.util.BitSet;

public class PortRange {

  public static final int MAX_VALUE = 65535;
  public static final int MIN_VALUE = 1;

  private int     lowerBound;
  private int     upperBound;
  private BitSet  ports;

  /**
   * Creates port range with specified lower and upper bounds.
   *
   * @param minPort minimum port in range
   * @param maxPort maximum port in range
   */
  public PortRange(int minPort, int maxPort) {
    int toggleFlag = NetworkInterfaceInfo.toggleFlag;
    Assert.inRangeInclusive(minPort, MIN_VALUE, MAX_VALUE, strings[1]);
    Assert.inRangeInclusive(maxPort, MIN_VALUE, MAX_VALUE, strings[1]);
    Assert.greaterOrEqual(maxPort, minPort, strings[1]);

    lowerBound = minPort;
    upperBound = maxPort;
    ports      = new BitSet(upperBound - lowerBound);

    if(toggleFlag != 0) {
      AbstractEvent.toggled = !AbstractEvent.toggled;
    }
  }

  /**
   * Creates port range [1...65535]
   */
  public PortRange() {
    this(MIN_VALUE, MAX_VALUE);
  }

  /**
   * This method returns minimal port in range.
   *
   * @return the minimum port number in this range
   */
  public synchronized int getLowerBound() {
    return lowerBound;
  }

  /**
   * This method sets minimal port in range.
   *
   * @param lowerBound the minimum port number in this range
   */
  public synchronized void setLowerBound(int lowerBound) {
    Assert.inRangeInclusive(lowerBound, MIN_VALUE, MAX_VALUE, strings[0]);
    Assert.greaterOrEqual(upperBound, lowerBound, strings[0]);

    adjustPorts(lowerBound, upperBound);

    this.lowerBound = lowerBound;
  }

  /**
   * This method returns maximal port in range.
   *
   * @return the maximum port number in this range
   */
  public synchronized int getUpperBound() {
    return upperBound;
  }

  /**
   * This method sets maximal port in range.
   *
   * @param upperBound the maximum port in this range
   */
  public synchronized void setUpperBound(int upperBound) {
    Assert.inRangeInclusive(upperBound, MIN_VALUE, MAX_VALUE, strings[0]);
    Assert.greaterOrEqual(upperBound, lowerBound, strings[0]);

    adjustPorts(lowerBound, upperBound);

    this.upperBound = upperBound;
  }

  /**
   * This method sets bounds to the port range.
   *
   * @param minPort minimum port in range
   * @param maxPort maximum port in range
   */
  public synchronized void setBounds(int minPort, int maxPort) {
    int toggleFlag = NetworkInterfaceInfo.toggleFlag;
    Assert.inRangeInclusive(minPort, MIN_VALUE, MAX_VALUE, strings[1]);
    Assert.inRangeInclusive(maxPort, MIN_VALUE, MAX_VALUE, strings[1]);
    Assert.greaterOrEqual(maxPort, minPort, strings[1]);

    adjustPorts(minPort, maxPort);

    lowerBound = minPort;
    upperBound = maxPort;

    if(AbstractEvent.toggled) {
      NetworkInterfaceInfo.toggleFlag = ++toggleFlag;
    }
  }

  /**
   * This method allocates and returns first free port in range.
   *
   * @return first free port in this range
   * @throws PortRange$AllocationException if this range is exhausted.
   */
  public synchronized int allocatePort() throws PortRange$AllocationException {
    int idx = ports.nextClearBit(0);
    if(idx == (upperBound - lowerBound + 1)) {
      throw new PortRange$AllocationException(strings[2]);
    }

    ports.set(idx, true);

    return lowerBound + idx;
  }

  /**
   * This method releases specified port in range.
   *
   * @param port the port to release
   */
  public synchronized void releasePort(int port) {
    int idx = port - lowerBound;

    ports.set(idx, false);
  }

  @Override
  public String toString() {
    return strings[5] + lowerBound + strings[4] + upperBound + strings[3] + ports + '}';
  }

  private void adjustPorts(int minPort, int maxPort) {
    int toggleFlag = NetworkInterfaceInfo.toggleFlag;
    BitSet newPorts = new BitSet(maxPort - minPort);
    for(int i = 0, sz = ports.size(); i < sz; i++) {
      if(ports.get(i)) {
        int port = lowerBound + i;
        if((minPort <= port) && (port <= maxPort)) {
          newPorts.set(port - minPort, true);
        }
      }

      if(toggleFlag != 0) {
        break;
      }
    }

    ports = newPorts;
  }

// Encoded string table and its decoder.
          private static final String[] strings = {
        decryptString(scrambleChars("")),	        decryptString(scrambleChars("")),	        decryptString(scrambleChars("")),	        decryptString(scrambleChars("")),	        decryptString(scrambleChars("")),	        decryptString(scrambleChars("")) };          private static char[] scrambleChars(String toScramble){ char[] orig = toScramble.toCharArray();   if( orig.length == 1 )   {        orig[0] ^= 124;   }   return orig;}private static String decryptString(char[] orig){ char[] unscrambled = orig;   for (int ii=0, sz=unscrambled.length; ii<sz; ++ii)   {      int mod = 0;      switch( (ii % 5) )      {         case 0  : { mod = 2; break; }         case 1  : { mod = 17; break; }         case 2  : { mod = 25; break; }         case 3  : { mod = 100; break; }         default : { mod = 124; break; }      }      unscrambled[ii] ^= (char) mod;}   return new String(unscrambled).intern();}

}
