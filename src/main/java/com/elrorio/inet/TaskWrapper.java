/*
 * Runs a SequenceCommand as a task. The accessors forward the request, label, listener, status and
 * delay to the wrapped command, while AbstractTask's hooks set up, run and record failures for it.
 * Each time the task starts, onStart rebuilds the command's steps from the current request. It
 * adds a ProgressListener2 when an identity is set, and a PromptSession plus a prompter answering
 * with the password when a password is set. An error recorded by onError takes precedence over the
 * delegate's own error.
 */
package com.elrorio.inet;

import com.elrorio.inet.config.Connection2;
import com.elrorio.util.task.AbstractTask;

public class TaskWrapper extends AbstractTask implements TransferTask {
   /**
    * Prompt key that the prompter pairs with the request's password.
    */
   private static final String KEY = decodeToString(decodeToChars(""));
   private final SequenceCommand delegate;
   /**
    * Set only by onError and never cleared by onStart, so a failure from an earlier run is still
    * reported after a restart.
    */
   protected Throwable failure;

   public TaskWrapper() {
      this.delegate = new SequenceCommand();
   }

   public TaskWrapper(TaskWrapper other) {
      // Copies the wrapped command through SequenceCommand's copy constructor; the failure field
      // is not carried over.
      this.delegate = new SequenceCommand(other.delegate);
   }

   public Connection2 getRequest() {
      return this.delegate.getRequest();
   }

   public void setRequest(Connection2 request) {
      this.delegate.setRequest(request);
   }

   public String getLabel() {
      return this.delegate.getLabel();
   }

   public void setLabel(String label) {
      this.delegate.setLabel(label);
   }

   public EncryptedConnection getListener2() {
      return this.delegate.getListener2();
   }

   public void setListener2(EncryptedConnection listener) {
      this.delegate.setListener2(listener);
   }

   public boolean isSuccessful() {
      return this.delegate.isSuccessful();
   }

   public boolean isConfigured() {
      return this.delegate.isConfigured();
   }

   public String getStatusMessage() {
      return this.delegate.getStatusMessage();
   }

   /**
    * Duration is stored as the delegate's delay, so setDuration and getDuration read and write the
    * same value.
    */
   public long getDuration() {
      return this.delegate.getDelay();
   }

   public void setDuration(long duration) {
      this.delegate.setDelay(duration);
   }

   /**
    * Builds the copy through the copy constructor instead of Object.clone, so no
    * CloneNotSupportedException is possible.
    */
   @Override
   public Object clone() {
      return new TaskWrapper(this);
   }

   @Override
   public boolean isDone() {
      return this.delegate.isDone();
   }

   @Override
   public void cancel() {
      this.delegate.cancel();
   }

   public Throwable getError() {
      // The wrapper's own recorded failure wins; the delegate's error is returned only when none
      // was recorded.
      return this.failure != null ? this.failure : this.delegate.getError();
   }

   @Override
   protected void onStart() {
      // The delegate is cleared before steps are added, so each start begins from the current
      // request alone.
      this.delegate.clear();
      // A request must be set before the task starts; if getRequest returns null, this line throws
      // NullPointerException.
      if (this.getRequest().getIdentity() != null) {
         this.delegate.add(new ProgressListener2());
      }

      if (this.getRequest().getPassword() != null) {
         this.delegate.add(new PromptSession());
         // The password is attached as the answer for the KEY prompt, after the PromptSession step
         // in the sequence.
         AnswerListPrompter prompter = new AnswerListPrompter();
         prompter.addAnswer(KEY, this.getRequest().getPassword());
         this.delegate.add(prompter);
      }
   }

   @Override
   protected void onError(Throwable error) {
      this.failure = error;
   }

   @Override
   protected void execute() {
      // Runs the steps prepared in onStart; any exception is left to AbstractTask, which feeds it
      // to onError.
      this.delegate.run();
   }

   private static char[] decodeToChars(String text) {
      char[] chars = text.toCharArray();
      if (chars.length == 1) {
         chars[0] ^= 0x7a;
      }

      return chars;
   }

   // Reverses the XOR masking applied to the string constants.
   private static String decodeToString(char[] chars) {
      for (int i = 0; i < chars.length; ++i) {
         int key;
         switch (i % 5) {
            case 0:
               key = 116;
               break;
            case 1:
               key = 7;
               break;
            case 2:
               key = 58;
               break;
            case 3:
               key = 43;
               break;
            default:
               key = 122;
               break;
         }

         chars[i] = (char) (chars[i] ^ key);
      }

      return new String(chars).intern();
   }
}
