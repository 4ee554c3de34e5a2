/*
 * Sets up each accepted client session and then handles its events. accepts runs these steps in
 * order: it registers a fixed static list of fourteen packet codecs, and stores two per-session
 * attributes, a pending-response map and a Sequence running from 0 to Integer.MAX_VALUE. It then
 * calls accepts on each registered listener and finally binds this object to six event types. The
 * event handlers read the two attributes and use them directly, so they depend on accepts having
 * run first for that session. handleNotice records responses in the pending map by channel id, and
 * handleEvent answers a RequestResult from that map.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.Sequence;
import com.elrorio.util.event.HandleException;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class SequencedSessionHandler extends AbstractHandlerRegistry
  implements ConnectionFilter,
  DataEventHandler, TransferEventHandler5, StatusHandler2,
  StatusEventHandler, StatusEventHandler2, NoticeEventHandler2 {

  /**
   * A HashSet, so adding the same listener twice keeps one entry and the call order is
   * unspecified.
   */
  protected final Set listeners;

  protected static final PacketCodec[] serializers;

  /**
   * Attribute key under which each session's pending-response map is stored.
   */
  protected static final String pendingAttribute = xorDecode(toXorChars(""));

  /**
   * Attribute key under which each session's Sequence is stored.
   */
  protected static final String sequenceAttribute = xorDecode(toXorChars(""));

  public SequencedSessionHandler() {
    listeners = new HashSet();
  }

  public void addListener(ConnectionFilter connectionFilter) {
    Assert.notNull(connectionFilter);
    listeners.add(connectionFilter);
  }

  public void removeListener(ConnectionFilter connectionFilter) {
    listeners.remove(connectionFilter);
  }

  /**
   * Returns a new array filled from the set, so later adds or removals do not change an array
   * already returned.
   */
  public ConnectionFilter[] getListeners() {
    ConnectionFilter[] result = new ConnectionFilter[listeners.size()];
    listeners.toArray(result);
    return result;
  }

  public boolean accepts(ClientSessionContext context) {
    // Codecs are registered before any handler is bound, so messages can be decoded once events
    // start arriving.
    registerHandlers(context, serializers);

    context.setAttribute(pendingAttribute, new HashMap());
    context.setAttribute(sequenceAttribute,
      new Sequence(0, Integer.MAX_VALUE));

    startListeners(context);
    bindHandlers(context);

    // Every session is accepted; the listeners' own results are ignored.
    return true;
  }

  private static final String[] strings = {
    xorDecode(toXorChars("")),
    xorDecode(toXorChars(""))
  };

  static {
    // A single array shared by all sessions and built once at class load, in this fixed order.
    serializers = new PacketCodec[]{
      new LongMessageCodec(),
      new NumberedPacketCodec(),
      new OffsetResponseCodec(),
      new SessionPacketCodec(),
      new LongMessageCodec2(),
      new MessageRegistry(new MessageCodec[]{ new ControlSerializer() }),
      new TransferPacketCodec(),
      new KeyExchangeSerializer(),
      new MessageCodecRegistry(new MessageCodec3[]{ new ByteArrayCodec() }),
      new ChannelPacketCodec(),
      new RangeRequestCodec(),
      new MessageCodec4(new NamedPacketCodec[]{}),
      new MessageCodec6(),
      new RawPayloadCodec()
    };
  }

  public void onData(final PayloadMessage dataMessage) {
    final ClientSessionContext context = dataMessage.getContext();
    // A ContextEvent is sent only for flagged messages, but the message is marked handled in
    // either case.
    if(dataMessage.isFlag()) {
      ContextEvent event = new ContextEvent(context);
      event.send();
    }

    dataMessage.setHandled();
  }

  public void onTransfer(SignatureEvent transferEvent) {
    final ClientSessionContext context = transferEvent.getContext();
    // The event is built from the transfer's id, the constant 3L and two strings from the static
    // array taken in index order 1, then 0.
    final KeyDataEvent2 event =
      new KeyDataEvent2(context, transferEvent.getId(),
      3L, strings[1], strings[0]);
    event.send();

    transferEvent.setHandled();
  }

  public void onStatus(final ExtendedDataMessage status) {
    final ClientSessionContext context = status.getContext();

    try {
      // The RequestResult is resolved through handleEvent, which looks its id up in the pending
      // map that handleNotice fills.
      MultiplexedConnection result =
        new RequestResult(context, status.getTime()).waitForResponse().getResponse();

      // On success, a flagged status is answered with the peer id of the connection that was
      // found.
      if(status.isFlagged()) {
        LongValueEvent2 event =
          new LongValueEvent2(context, result.getPeerId());
        event.send();
      }

    } catch(HandleException e) {
      // On a HandleException, a flagged status is answered with a SizeEvent carrying the same time
      // value.
      if(status.isFlagged()) {
        final SizeEvent event = new SizeEvent(context, status.getTime());
        event.send();
      }

    } finally {
      // The finally block ensures the status is marked handled on success, on a HandleException
      // and on any other exception.
      status.setHandled();
    }
  }

  public void onStatus(final LongValueEvent channelEvent) {
    ClientSessionContext context = channelEvent.getContext();
    Sequence sequence =
      (Sequence) context.getAttribute(sequenceAttribute);
    // Each call takes the next value from this session's Sequence. The event is not marked handled
    // here.
    channelEvent.setValue(sequence.nextValue());
  }

  @SuppressWarnings("unchecked")
  public void handleEvent(final RequestResult statusEvent) {

    final ClientSessionContext context = statusEvent.getContext();
    final Map pending = (Map)
      context.getAttribute(pendingAttribute);

    // The map is shared by this method and handleNotice, so both lock it before reading or
    // writing.
    synchronized(pending) {
      MultiplexedConnection result =
        (MultiplexedConnection) pending.get(new Long(statusEvent.getRequestId()));

      // If no response has been stored yet, the event is left without one and is not marked
      // handled.
      if(result != null) {
        statusEvent.setResponse(result);
      }
    }
  }

  @SuppressWarnings("unchecked")
  public void handleNotice(final ResponseEvent responseEvent) {
    final ClientSessionContext context = responseEvent.getContext();
    final Map pending = (Map)
      context.getAttribute(pendingAttribute);

    synchronized(pending) {
      Long channelID =
        new Long(responseEvent.getResponse().getChannelId());
      MultiplexedConnection result = (MultiplexedConnection) pending.get(channelID);

      // only the first response stored for a channel id is kept
      if(result == null) {
        pending.put(channelID, responseEvent.getResponse());
        // Only a newly stored response is marked handled, so a second response for the same
        // channel stays unhandled.
        responseEvent.setHandled();
      }
    }
  }

  protected void bindHandlers(ClientSessionContext context) {
    context.bind(PayloadMessage.class, this);
    context.bind(SignatureEvent.class, this);
    context.bind(ExtendedDataMessage.class, this);
    context.bind(LongValueEvent.class, this);
    context.bind(RequestResult.class, this);
    context.bind(ResponseEvent.class, this);
  }

  protected void startListeners(ClientSessionContext context) {
    // Listeners are called in the set's iteration order, before this object binds its own
    // handlers.
    for(Iterator i = listeners.iterator(); i.hasNext();) {
      ConnectionFilter connectionFilter =
        (ConnectionFilter) i.next();
      connectionFilter.accepts(context);
    }
  }

  private static char[] toXorChars(String s) {
    char[] chars = s.toCharArray();

    // Only a one-character input is XORed, here with 0x33.
    if(chars.length == 1) {
      chars[0] = (char) (0x33 ^ chars[0]);
    }

    return chars;
  }

  private static String xorDecode(char[] chars) {
    for(int i = 0, count = chars.length; count > i; i++) {
      int xor;

      // The key is chosen by index mod 5; index 1 and index 6 both use 0x70.
      switch(i % 5) {
        case 0:
          xor = 0x0c;
          break;

        case 1:
          xor = 0x70;
          break;

        case 2:
          xor = 0x1e;
          break;

        case 3:
          xor = 0x5f;
          break;

        default:
          xor = 0x33;
          break;
      }

      chars[i] = (char) (chars[i] ^ xor);
    }

    return new String(chars).intern();
  }
}
