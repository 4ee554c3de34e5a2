/*
 * Routes incoming channel messages to the owning Connection2's input, error and output streams and
 * its response queue.
 */
package com.elrorio.inet;

public class BufferEventVisitor
  implements MessageVisitor2
{

  protected BufferEventVisitor(Connection2 visitor)
  {
    owner = visitor;
  }

  /**
   * Data larger than the remaining request allowance closes the connection instead of being
   * buffered. The check and the consume run under the lock on owner.requests, so two packets
   * cannot both pass against the same allowance. Empty packets are dropped after the size check.
   */
  public void visit(ChannelDataPacket message)
  {
    synchronized(owner.requests)
    {
      byte data[] = message.getData();
      if(data.length > owner.requests.getAvailable())
      {
        owner.close();
        return;
      }
      if(data.length == 0)
        return;
      owner.requests.consume(data.length);
      owner.inputStream.append(data);
    }
  }

  public void visit(ChannelEofPacket message)
  {
    owner.inputStream.close();
  }

  public void visit(ChannelDataMessage message)
  {
    owner.errorStream.setData(message.getDataTypeCode(), message.getData());
  }

  public void visit(ChannelRequest message)
  {
  }

  public void visit(ChannelSuccessMessage message)
  {
    owner.queueResponse(message);
  }

  public void visit(ChannelFailureMessage message)
  {
    owner.queueResponse(message);
  }

  /**
   * Adds the granted byte count as credit on the output stream.
   */
  public void visit(WindowAdjustMessage message)
  {
    owner.outputStream.grantCredit(message.getBytesToAdd());
  }

  /**
   * The close message is queued before owner.close() runs.
   */
  public void visit(ChannelCloseMessage message)
  {
    owner.queueResponse(message);
    owner.close();
  }

  /**
   * Messages that are not Visitable are dropped silently. Others dispatch back into the matching
   * visit overload on this visitor.
   */
  public void visit(AbstractMessage message)
  {
    if(!(message instanceof Visitable))
    {
      return;
    } else
    {
      ((Visitable)message).accept(this);
      return;
    }
  }

  final Connection2 owner;
}
