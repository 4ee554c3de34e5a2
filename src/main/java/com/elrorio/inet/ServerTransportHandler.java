/*
 * Server-side session handler. Once a session's current state has major 2, or major 1 with minor
 * 99, it installs the packet codecs, binds events, fires a PayloadEvent2 and sends the handshake
 * start. It then answers service requests (ByteDataCommand) by looking the requested name up in a
 * per-instance map of ConnectionFilters, accepting at most one. During algorithm setup it stores
 * one negotiated name per slot as a session attribute. The create* overrides look those names up
 * in macSet, hostKeySet and compressionSet and build each transform from keys derived with its own
 * letter.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.event.HandleException;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class ServerTransportHandler extends BaseProtocolHandler implements RequestEventHandler5, NotificationListener
{
  /**
   * Codecs added to each session after protocolSteps; they are created once and shared by all
   * sessions.
   */
  protected static final PacketCodec[] filters;
  /**
   * Session attribute set to TRUE after a service request is accepted; once present, later
   * requests are refused.
   */
  protected static final String handledMarkerKey;
  /**
   * Maps a service name to its ConnectionFilter; registering the same name again replaces the
   * earlier entry.
   */
  private final Map handlers;
  /**
   * Fifteen session attribute keys used by index; for example, 7 and 9 hold the two HandshakeEvent
   * objects read in onAlgorithmSetup.
   */
  private static final String[] attributeKeys;

  static
  {
    String[] keys = new String[15];
    handledMarkerKey = decode(toXorChars(""));
    keys[0] = decode(toXorChars(""));
    keys[1] = decode(toXorChars(""));
    keys[2] = decode(toXorChars(""));
    keys[3] = decode(toXorChars(""));
    keys[4] = decode(toXorChars(""));
    keys[5] = decode(toXorChars(""));
    keys[6] = decode(toXorChars(""));
    keys[7] = decode(toXorChars(""));
    keys[8] = decode(toXorChars(""));
    keys[9] = decode(toXorChars(""));
    keys[10] = decode(toXorChars(""));
    keys[11] = decode(toXorChars(""));
    keys[12] = decode(toXorChars(""));
    keys[13] = decode(toXorChars(""));
    keys[14] = decode(toXorChars(""));
    attributeKeys = keys;
    filters = new PacketCodec[] { new ServiceRequestCodec(), new ServiceAcceptCodec() };
  }
  
  public ServerTransportHandler(Class[] eventTypes)
  {
    super(eventTypes);
    this.handlers = new HashMap();
  }
  
  public void register(String name, ConnectionFilter filter)
  {
    // Null names and filters are rejected before the map is touched.
    Assert.notNull(name);
    Assert.notNull(filter);
    this.handlers.put(name, filter);
  }
  
  public void unregister(String name)
  {
    // An unknown name leaves the map unchanged.
    this.handlers.remove(name);
  }
  
  public ConnectionFilter getHandler(String name)
  {
    return (ConnectionFilter)this.handlers.get(name);
  }
  
  public String[] logMessage()
  {
    Collection names = this.handlers.keySet();
    // Returns a new array of the registered names in HashMap order, which is unspecified; later
    // register calls do not change it.
    return (String[])names.toArray(new String[names.size()]);
  }
  
  public void onEvent(ResultEvent4 event)
  {
    ClientSessionContext session = event.getSource();
    // Sessions in any other state return here without marking the event handled.
    if (!isAuthorized(session)) {
      return;
    }
    // State, codecs and bindings are set up before PayloadEvent2 fires and the handshake start is
    // sent.
    initState(session);
    attachFilters(session);
    bindEvents(session);
    new PayloadEvent2(this, session).fire();
    sendHandshakeStart(session);
    event.setHandled();
  }
  
  public void onNotify(ByteDataCommand command)
  {
    ClientSessionContext session = command.getSession();
    // A request after one was already accepted, or any request while attributeKeys[2] is set, is
    // refused with code 2 and message attributeKeys[3].
    if ((session.getAttribute(handledMarkerKey) != null) || (session.getAttribute(attributeKeys[2]) != null))
    {
      reportError(session, 2, attributeKeys[3]);
      command.setHandled();
      return;
    }
    // The command text is used as the exact, case-sensitive map key.
    ConnectionFilter filter = (ConnectionFilter)this.handlers.get(command.getText());
    if (filter != null)
    {
      // DataEvent5 is sent first and then the filter runs; the marker is set only if accepts
      // returns normally.
      new DataEvent5(session, command.getText()).send();
      filter.accepts(session);
      session.setAttribute(handledMarkerKey, Boolean.TRUE);
    }
    else
    {
      // An unknown service name gets code 7, and the command is still marked handled.
      reportError(session, 7, attributeKeys[1]);
    }
    command.setHandled();
  }
  
  protected boolean isAuthorized(ClientSessionContext session)
  {
    try
    {
      Message state = SessionAttributes.getCurrentState(session);
      // && binds tighter than ||, so major 2 passes with any minor, major 1 passes only with minor
      // 99, and major 1 with minor 0 fails.
      return 2 == state.getMajor() || state.getMajor() == 1 && state.getMinor() == 99;
    }
    catch (HandleException e)
    {
      return false;
    }
  }
  
  protected void attachFilters(ClientSessionContext session)
  {
    // protocolSteps are registered before this class's own filters.
    registerHandlers(session, protocolSteps);
    registerHandlers(session, filters);
  }
  
  @Override
  protected void bindEvents(ClientSessionContext session)
  {
    super.bindEvents(session);
    // Binding ByteDataCommand to this instance routes service requests to onNotify.
    session.bind(ByteDataCommand.class, this);
  }
  
  @Override
  protected void onAlgorithmSetup(ClientSessionContext session)
  {
    // Both handshake attributes must already be set; if either is null, the calls below throw
    // NullPointerException.
    HandshakeEvent serverHandshake = (HandshakeEvent)session.getAttribute(attributeKeys[9]);
    HandshakeEvent clientHandshake = (HandshakeEvent)session.getAttribute(attributeKeys[7]);
    // Each slot stores selectMatching of the list from attributeKeys[7] against the list from
    // attributeKeys[9]; every slot passes true except attributeKeys[10] and attributeKeys[6],
    // which pass false.
    session.setAttribute(attributeKeys[12], selectMatching(clientHandshake.getClientNonceStrings(), serverHandshake.getClientNonceStrings(), true));
    session.setAttribute(attributeKeys[8], selectMatching(clientHandshake.getServerNonceStrings(), serverHandshake.getServerNonceStrings(), true));
    session.setAttribute(attributeKeys[0], selectMatching(clientHandshake.getSaltStrings(), serverHandshake.getSaltStrings(), true));
    session.setAttribute(attributeKeys[14], selectMatching(clientHandshake.getHashAStrings(), serverHandshake.getHashAStrings(), true));
    session.setAttribute(attributeKeys[5], selectMatching(clientHandshake.getHashBStrings(), serverHandshake.getHashBStrings(), true));
    session.setAttribute(attributeKeys[4], selectMatching(clientHandshake.getMacKeyAStrings(), serverHandshake.getMacKeyAStrings(), true));
    session.setAttribute(attributeKeys[11], selectMatching(clientHandshake.getMacKeyBStrings(), serverHandshake.getMacKeyBStrings(), true));
    session.setAttribute(attributeKeys[13], selectMatching(clientHandshake.getEncKeyAStrings(), serverHandshake.getEncKeyAStrings(), true));
    session.setAttribute(attributeKeys[10], selectMatching(clientHandshake.getEncKeyBStrings(), serverHandshake.getEncKeyBStrings(), false));
    session.setAttribute(attributeKeys[6], selectMatching(clientHandshake.getChecksumStrings(), serverHandshake.getChecksumStrings(), false));
  }
  
  @Override
  protected BlockTransform createEncryptor(ClientSessionContext session)
  {
    // Reads the name under attributeKeys[0] and builds the transform with keyExchange.decrypt from
    // two derived values: one of length getKeyLength with letter 'C', one of length getBlockSize
    // with letter 'A'.
    String name = (String)session.getAttribute(attributeKeys[0]);
    KeyExchange keyExchange = (KeyExchange)macSet.get(name);
    return keyExchange.decrypt(deriveKey(session, keyExchange.getKeyLength(), 'C'), deriveKey(session, keyExchange.getBlockSize(), 'A'));
  }
  
  @Override
  protected BlockTransform createDecryptor(ClientSessionContext session)
  {
    String name = (String)session.getAttribute(attributeKeys[14]);
    KeyExchange keyExchange = (KeyExchange)macSet.get(name);
    // Mirrors createEncryptor, but uses attributeKeys[14], keyExchange.encrypt and the letters 'D'
    // and 'B'.
    return keyExchange.encrypt(deriveKey(session, keyExchange.getKeyLength(), 'D'), deriveKey(session, keyExchange.getBlockSize(), 'B'));
  }
  
  @Override
  protected ByteSink createClientMac(ClientSessionContext session)
  {
    String name = (String)session.getAttribute(attributeKeys[5]);
    BlockCipherFactory factory = (BlockCipherFactory)hostKeySet.get(name);
    // The key is derived with letter 'E' at the factory's block size; createServerMac uses 'F', so
    // the two sides never share a letter.
    return factory.createCipher(deriveKey(session, factory.getBlockSize(), 'E'));
  }
  
  @Override
  protected ByteSink createServerMac(ClientSessionContext session)
  {
    String name = (String)session.getAttribute(attributeKeys[4]);
    BlockCipherFactory factory = (BlockCipherFactory)hostKeySet.get(name);
    return factory.createCipher(deriveKey(session, factory.getBlockSize(), 'F'));
  }
  
  @Override
  protected ByteArrayWriter createClientCompressor(ClientSessionContext session)
  {
    String name = (String)session.getAttribute(attributeKeys[11]);
    // The client side gets a decompressor, chosen by the name under attributeKeys[11].
    return ((CompressionFactory)compressionSet.get(name)).createDecompressor();
  }
  
  @Override
  protected ByteArrayWriter createServerCompressor(ClientSessionContext session)
  {
    String name = (String)session.getAttribute(attributeKeys[13]);
    // The server side gets a compressor, chosen by the name under attributeKeys[13].
    return ((CompressionFactory)compressionSet.get(name)).createCompressor();
  }
  
  // Masks the character of a one-character constant.
  private static char[] toXorChars(String text)
  {
    char[] chars = text.toCharArray();
    if (chars.length == 1) {
      // Only a single-character constant is changed, by XOR with 0x25.
      chars[0] = ((char)(chars[0] ^ 0x25));
    }
    return chars;
  }
  
  // Reverses the XOR masking applied to string constants.
  private static String decode(char[] chars)
  {
    for (int k = 0; k < chars.length; k++)
    {
      int key;
      // The key cycles every five positions, e.g. index 5 uses 5 % 5 = 0 and so key 114.
      switch (k % 5)
      {
      case 0: 
        key = 114;
        break;
      case 1: 
        key = 37;
        break;
      case 2: 
        key = 124;
        break;
      case 3: 
        key = 83;
        break;
      default: 
        key = 37;
      }
      chars[k] = ((char)(chars[k] ^ key));
    }
    return new String(chars).intern();
  }
}
