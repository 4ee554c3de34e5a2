/*
 * Runs a line-based handshake on a new client connection. It first posts a resource request for
 * the remote address and sets the connection timeout. It then writes an optional header and this
 * side's Message as one line, reads the peer's line and parses it into a Message. Each sent and
 * received Message is announced by dispatching an event and recorded through SessionAttributes.
 * The steps in handle run in a fixed order, and the event is marked handled only after every step
 * succeeds; any failure disconnects the context.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.Buffer;
import com.elrorio.util.IOTools;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.Request;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ProtocolHandler extends BaseLineHandler {
   protected final String header;
   protected final Message message;
   protected final Logger logger;
   /**
    * Index 0 is the bad-prefix error text, 1 the charset for the message line, 2 the logger name,
    * 3 the context attribute key for request failures, 4 the charset for the header, and 5 the log
    * message.
    */
   private static final String[] strings = new String[]{unmask(toCharMask("")), unmask(toCharMask("")), unmask(toCharMask("")), unmask(toCharMask("")), unmask(toCharMask("")), unmask(toCharMask(""))};

   public ProtocolHandler(long timeout, String header, Message message) {
      super(timeout);
      Assert.notNull(header);
      this.header = header;
      Assert.notNull(message);
      this.message = message;
      this.logger = Logger.getLogger(strings[2]);
   }

   public void handle(HandledEvent event) {
      ClientSessionContext context = event.getContext();

      try {
         // Posting comes first, so a rejected request throws RequestException before any byte is
         // written to the peer.
         this.postConnect(context);
         // The inherited priority value is applied as the connection timeout before the first
         // write and read.
         context.getConnection().setTimeout(this.priority);
         this.writeResponse(context);
         this.readMessage(context);
         this.processRequest(context);
         // This line is reached only when every step above returned normally.
         event.setHandled();
      } catch (Request.RequestException e) {
         // The rejection message is stored on the context under a constant key before
         // disconnecting, so it can still be read afterwards.
         context.setAttribute(strings[3], e.getMessage());
         context.disconnect();
      } catch (Throwable e) {
         this.logFailure(e);
         // Any other failure, including an IOException from a bad prefix, is logged at FINE and
         // the connection is dropped.
         context.disconnect();
      }
   }

   private void postConnect(ClientSessionContext context) throws Request.RequestException {
      // Identifies the peer by its remote address and port; the constructor's third argument is
      // true.
      ResourceRequest request = new ResourceRequest(context.getConnection().getRemoteAddress(), context.getConnection().getRemotePort(), true);
      context.post(request);
   }

   private void writeResponse(ClientSessionContext context) throws IOException {
      Buffer buffer = new Buffer(100);
      this.writeHeader(buffer);
      byte[] messageBytes = StringTools.encode(this.message.toString(), strings[1]);
      buffer.append(messageBytes);
      // A message whose getMajor() is 1 ends with LF alone; any other major value, for example 2,
      // ends with CRLF.
      buffer.append(this.message.getMajor() == 1 ? LF : CRLF);
      OutputStream output = context.getConnection().getOutputStream();
      // The header and message leave in one write of exactly buffer.getLength() bytes.
      output.write(buffer.getBuffer(), 0, buffer.getLength());
      (new ConnectionEvent2(context, this.message)).dispatch();
      SessionAttributes.setSessionState(context, this.message);
   }

   private void writeHeader(Buffer buffer) {
      // An empty header adds nothing. A non-empty header gets LINE_END appended unless it already
      // ends with it, so the message always starts on its own line.
      if (this.header.length() != 0) {
         buffer.append(StringTools.encode(this.header, strings[4]));
         if (!buffer.endsWith(LINE_END)) {
            buffer.append(LINE_END);
         }
      }
   }

   private void readMessage(ClientSessionContext context) throws IOException {
      Buffer buffer = new Buffer(100);
      InputStream input = context.getConnection().getInputStream();
      // Exactly EMPTY_BYTES.length bytes are read first and compared with EMPTY_BYTES; a mismatch
      // throws an IOException, which handle logs before disconnecting.
      IOTools.read(buffer, EMPTY_BYTES.length, input);
      if (!buffer.startsWith(EMPTY_BYTES)) {
         throw new IOException(strings[0]);
      } else {
         // The rest of the line is read up to LF into the same buffer. stripTerminator then runs
         // before the bytes are turned into text.
         IOTools.readSequence(input, buffer, LF, true);
         this.stripTerminator(buffer);
         // Decoded with the same charset constant that writeResponse uses to encode the outgoing
         // message.
         Message received = new Message(new String(buffer.getBuffer(), 0, buffer.getLength(), strings[1]));
         (new RequestEvent2(context, received)).dispatch();
         SessionAttributes.setCurrentState(context, received);
      }
   }

   private void logFailure(Throwable error) {
      // The level is checked first, so nothing is logged unless FINE is enabled for this logger.
      if (this.logger.isLoggable(Level.FINE)) {
         this.logger.log(Level.FINE, strings[5], error);
      }
   }

   private static char[] toCharMask(String text) {
      char[] chars = text.toCharArray();
      if (chars.length == 1) {
         chars[0] ^= 0x64;
      }

      return chars;
   }

   // Reverses the XOR masking applied to the string constants.
   private static String unmask(char[] chars) {
      for (int i = 0; i < chars.length; ++i) {
         int key;
         switch (i % 5) {
            case 0:
               key = 17;
               break;
            case 1:
               key = 90;
               break;
            case 2:
               key = 63;
               break;
            case 3:
               key = 94;
               break;
            default:
               key = 100;
               break;
         }

         chars[i] = (char) (chars[i] ^ key);
      }

      return new String(chars).intern();
   }
}
