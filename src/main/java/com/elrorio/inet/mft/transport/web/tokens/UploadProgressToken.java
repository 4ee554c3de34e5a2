/*
 * Tracks one file upload through the states Pending, Uploading, Copying, Cancelled and Complete,
 * and derives progress, speed and remaining time from byte counts and per-phase start times.
 * newInstance stores the token in the HTTP session under the class name, and getToken and
 * removeToken use the same key. While the state is Copying the readings use bytesCopied and
 * filesize; otherwise they use bytesUploaded and contentLength. setFile must come before
 * setBytesCopied, because the file size bounds the copied count. The last step is setComplete or
 * setCanceled.
 */
package com.elrorio.inet.mft.transport.web.tokens;

import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;
import com.elrorio.util.event.AbstractEvent;

import java.io.InputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;

public class UploadProgressToken implements Token {
   private UploadProgressToken$State state;
   private long startUploadingTime;
   private long startCopyingTime;
   private long bytesUploaded;
   private long bytesCopied;
   private long contentLength;
   private long filesize;
   private String filename;
   private InputStream source;
   private static final String[] strings;

   public static UploadProgressToken getToken(RequestContext request) {
      return (UploadProgressToken)request.getHttpSessionAttribute(UploadProgressToken.class.getName());
   }

   public static void removeToken(RequestContext request) {
      request.removeHttpSessionAttribute(UploadProgressToken.class.getName());
   }

   public static UploadProgressToken newInstance(RequestContext request) {
      // A length of -1 makes the token indeterminate.
      return newInstance(request, -1L);
   }

   public static UploadProgressToken newInstance(RequestContext request, long contentLength) {
      UploadProgressToken token = new UploadProgressToken(contentLength);
      request.setHttpSessionAttribute(UploadProgressToken.class.getName(), token);
      return token;
   }

   protected UploadProgressToken(long contentLength) {
      this.state = UploadProgressToken$State.Pending;
      this.setContentLength(contentLength);
   }

   public boolean isIndeterminate() {
      return this.contentLength == -1L;
   }

   public long getBytesRead() {
      return this.isCopying() ? this.bytesCopied : this.bytesUploaded;
   }

   public long getBytesTotal() {
      return this.isCopying() ? this.filesize : this.contentLength;
   }

   public void setContentLength(long contentLength) {
      Assert.isFalse(contentLength == 0L, strings[2]);
      // Zero is refused by the assertion, and any negative value becomes -1, the indeterminate
      // marker, e.g. -5 becomes -1.
      this.contentLength = contentLength > 0L ? contentLength : -1L;
   }

   public String getFilename() {
      return this.filename;
   }

   public void setFile(String filename, long filesize) {
      Assert.notNull(filename);
      this.filename = filename;
      // filesize is the upper bound that setBytesCopied enforces, and it stays 0 until this runs.
      Assert.greaterOrEqual(filesize, 0L, strings[0]);
      this.filesize = filesize;
   }

   public void setSource(InputStream source) {
      this.source = source;
   }

   public double getSpeed() {
      // Gives bytes per millisecond for the current phase, timed from that phase's own start.
      return (double)this.getBytesRead() / this.getElapsedTime();
   }

   public double getProgress() {
      return (double)this.getBytesRead() / this.getBytesTotal();
   }

   public int getProgressPercent() {
      // Returns -1 only when the length is unknown during upload. Otherwise the ratio is rounded
      // half-even to two places and scaled by 100, e.g. 1234 of 5000 gives 0.2468, then 0.25, then
      // 25.
      return this.isIndeterminate() && this.isUploading() ? -1 : (new BigDecimal(String.valueOf(this.getProgress()))).setScale(2, RoundingMode.HALF_EVEN).scaleByPowerOfTen(2).intValue();
   }

   public long getElapsedTime() {
      long start = this.isCopying() ? this.startCopyingTime : this.startUploadingTime;
      return System.currentTimeMillis() - start;
   }

   public long getRemainingTime() {
      if (this.isIndeterminate() && this.isUploading()) {
         return -1L;
      } else {
         long bytesRead = this.getBytesRead();
         long totalBytes = this.getBytesTotal();
         if (bytesRead != 0L && totalBytes != 0L) {
            long elapsedTime = this.getElapsedTime();
            // Assumes a constant rate, e.g. 2000 ms elapsed with 250 of 1000 bytes read gives 2000
            // * 750 / 250 = 6000 ms left.
            return elapsedTime * (totalBytes - bytesRead) / bytesRead;
         } else {
            // With nothing read yet or a zero total, the estimate is 0 instead of a division by
            // zero.
            return 0L;
         }
      }
   }

   public void setBytesUploaded(long size) {
      // Restarts the upload clock on a call from Pending, or on any call while the stored count is
      // still 0, and sets the state to Uploading whatever it was.
      if (this.bytesUploaded == 0L || this.state == UploadProgressToken$State.Pending) {
         this.state = UploadProgressToken$State.Uploading;
         this.startUploadingTime = System.currentTimeMillis();
      }

      this.bytesUploaded = size;
   }

   public void setBytesCopied(long size) {
      int count = AuthToken.eventCount;
      // The copy clock starts on the first report after uploading, or while the copied count is
      // still 0, and the state then becomes Copying.
      if (this.bytesCopied == 0L || this.state == UploadProgressToken$State.Uploading) {
         this.state = UploadProgressToken$State.Copying;
         this.startCopyingTime = System.currentTimeMillis();
      }

      // size must lie between 0 and the filesize set by setFile, inclusive.
      Assert.inRangeInclusive(size, 0L, this.filesize, strings[1]);
      this.bytesCopied = size;
      if (AbstractEvent.toggled) {
         ++count;
         AuthToken.eventCount = count;
      }

   }

   public boolean isPending() {
      return UploadProgressToken$State.Pending == this.state;
   }

   public boolean isUploading() {
      return UploadProgressToken$State.Uploading == this.state;
   }

   public boolean isCopying() {
      return UploadProgressToken$State.Copying == this.state;
   }

   public boolean isCancelled() {
      return UploadProgressToken$State.Cancelled == this.state;
   }

   public void setCanceled() {
      this.state = UploadProgressToken$State.Cancelled;
      // The source stream is closed here, whereas setComplete only drops the reference.
      IOTools.close(this.source);
      this.source = null;
   }

   public boolean isComplete() {
      return UploadProgressToken$State.Complete == this.state;
   }

   public void setComplete() {
      this.state = UploadProgressToken$State.Complete;
      this.source = null;
   }

   private static char[] scramble(String value) {
      char[] data = value.toCharArray();
      if (data.length == 1) {
         int first = 0;
         data[first] = (char)(data[first] ^ 86);
      }

      return data;
   }

   private static String unscramble(char[] value) {
      int length = 0;
      char[] data2 = value;
      int count = value.length;

      while(count > length) {
         int index = length;
         char[] chars = data2;
         int key;
         char[] target;
         int position;
         char current;
         switch(length % 5) {
         case 0:
            key = 80;
            break;
         case 1:
            key = 23;
            break;
         case 2:
            key = 59;
            break;
         case 3:
            key = 22;
            break;
         default:
            key = 86;
         }

         target = chars;
         position = index;
         current = chars[index];

         target[position] = (char)(current ^ key);
         ++length;
      }

      return (new String(data2)).intern();
   }

   static {
      String[] str = new String[]{unscramble(scramble("")), unscramble(scramble("")), unscramble(scramble(""))};
      strings = str;
   }
}
