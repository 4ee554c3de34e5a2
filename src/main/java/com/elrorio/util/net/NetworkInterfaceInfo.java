package com.elrorio.util.net;

import com.elrorio.util.Assert;
import com.elrorio.util.collections.Algorithms;
import com.elrorio.util.collections.CollectionAppender;
import com.elrorio.util.collections.EnumerationIterator;
import com.elrorio.util.collections.FilterIterator;
import com.elrorio.util.collections.TransformIterator;
import com.elrorio.util.functor.UnaryPredicate;
import com.elrorio.util.functor.UnaryPredicate$True;
import com.elrorio.util.functor.adapters.Instance;

import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;

/**
 * Encapsulates the name and address list of a single {@link java.net.NetworkInterface}.
 *
 */
public class NetworkInterfaceInfo {

  private String name;
  private String displayName;
  private String[] addresses;
  public static int toggleFlag;

  public static NetworkInterfaceInfo[] getSystemInterfaces() throws SocketException {
    CollectionAppender appender = CollectionAppender.listAppender();

    Algorithms.forEach(TransformIterator.adapt(EnumerationIterator.iterator(
                                                   NetworkInterface.
                                                   getNetworkInterfaces()),
                                               new NetworkInterfaceInfo$InfoGenerator()),
                       appender);

    return Algorithms.toArray(appender.getCollection(),
                              NetworkInterfaceInfo.class);
  }

  public static String[] getSystemInetAddresses() throws SocketException {
    return getSystemInetAddresses(new UnaryPredicate$True());
  }

  public static String[] getSystemInet4Addresses() throws SocketException {
    return getSystemInetAddresses(new Instance(Inet4Address.class));
  }

  public static String[] getSystemInet6Addresses() throws SocketException {
    return getSystemInetAddresses(new Instance(Inet6Address.class));
  }

  public static String[] getSystemInetAddresses(UnaryPredicate<InetAddress> predicate) throws SocketException {
    int toggleFlag = NetworkInterfaceInfo.toggleFlag;
    CollectionAppender appender = CollectionAppender.listAppender();

    for (Iterator<NetworkInterface> i = EnumerationIterator.iterator(NetworkInterface.getNetworkInterfaces()); i.hasNext(); ) {
      NetworkInterface iface = i.next();
      Algorithms.forEach(TransformIterator.adapt(FilterIterator.iterator(iface.getInetAddresses(), predicate),
                                                 new NetworkInterfaceInfo$HostAddress()),
                         appender);

      if(toggleFlag != 0) {
        break;
      }
    }

    return Algorithms.toArray(appender.getCollection(), String.class);
  }

  /**
   * Creates description of interface with given name.
   *
   * @param name interface name
   * @param displayName interface display name
   * @param addresses interface IP addresses.
   */
  public NetworkInterfaceInfo(String name, String displayName, String[] addresses) {
    setName(name);
    setDisplayName(displayName);
    setAddresses(addresses);
  }

  /**
   * Creates description of interface with specified name.
   *
   * @param name interface name
   * @param displayName interface display name
   * @param addresses interface IP addresses.
   */
  public NetworkInterfaceInfo(String name, String displayName, Collection<String> addresses) {
    this(name,
         displayName,
         addresses.toArray(new String[addresses.size()]));
  }

  /**
   * Creates an empty description.
   */
  public NetworkInterfaceInfo() {
  }

  /**
   * Retrieves name of this interface.
   *
   * @return interface name
   */
  public String getName() {
    return name;
  }

  /**
   * Sets name of this interface to the given value.
   *
   * @param name new interface name
   */
  public void setName(String name) {
    Assert.notNull(name);
    this.name = name;
  }

  /**
   * Retrieves display name of this interface.
   *
   * @return interface display name
   */
  public String getDisplayName() {
    return displayName;
  }

  /**
   * Sets display name of this interface to the given value.
   *
   * @param displayName new interface display name
   */
  public void setDisplayName(String displayName) {
    Assert.notNull(displayName);
    this.displayName = displayName;
  }

  /**
   * Retrieves the IP addresses of this interface.
   *
   * @return IP addresses for the interface
   */
  public String[] getAddresses() {
    return addresses;
  }

  /**
   * Sets IP addresses for this interface to an array of provided values. Note, that since arrays are not unmodifiable
   * structures, they should be copied carefully wherever applicable.
   *
   * @param addresses array of interface IP addresses
   */
  public void setAddresses(String[] addresses) {
    Assert.notNull(addresses);
    this.addresses = addresses;
  }

  @Override
  public String toString() {
    return strings[2] + name +'\'' + strings[0] + displayName +'\'' + strings[1] + Arrays.toString(addresses) + "";
  }

// Encoded string table and its decoder.
          private static final String[] strings = {
        decryptString(scrambleChars("")),	        decryptString(scrambleChars("")),	        decryptString(scrambleChars("")) };          private static char[] scrambleChars(String toScramble){ char[] orig = toScramble.toCharArray();   if( orig.length == 1 )   {        orig[0] ^= 98;   }   return orig;}private static String decryptString(char[] orig){ char[] unscrambled = orig;   for (int ii=0, sz=unscrambled.length; ii<sz; ++ii)   {      int mod = 0;      switch( (ii % 5) )      {         case 0  : { mod = 72; break; }         case 1  : { mod = 11; break; }         case 2  : { mod = 116; break; }         case 3  : { mod = 67; break; }         default : { mod = 98; break; }      }      unscrambled[ii] ^= (char) mod;}   return new String(unscrambled).intern();}}
