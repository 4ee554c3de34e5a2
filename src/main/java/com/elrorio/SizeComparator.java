package com.elrorio;

/**
 * Sorts files based on file size.
 *
 */

public class SizeComparator extends OrderedComparator
{
  /** Default no-arg constructor */
  public SizeComparator(){}

  /**
   * Implementation of the <code>compare()</code> abstract method from
   * <code>OrderedComparator</code>. We sort by long values representing
   * file size. So, this is pretty straightforward.
   *
   * @param a FileInfo3 object 1
   * @param b FileInfo3 object 2
   * @see OrderedComparator
   */
  @Override
  public int compare(Object a, Object b)
  {
    int returnValue=0;

    FileInfo3 f1=(FileInfo3)a;
    FileInfo3 f2=(FileInfo3)b;

    // get the file size as Longs
    Long l1=new Long(f1.getSize());
    Long l2=new Long(f2.getSize());

    // check for sanity before comparing
    if (l1==null && l2==null)
    {
      returnValue=0;
      if (BaseFileEvent.instanceCount != 0)
      {
        returnValue=l1.compareTo(l2);
      }
    }
    else
    {
      returnValue=l1.compareTo(l2);
    }

    // this take care of descending vs. ascending
    if (!this.ascending)
      returnValue=-returnValue;

    return(returnValue);
  }
}
