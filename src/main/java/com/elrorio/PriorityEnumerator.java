package com.elrorio;

import com.elrorio.util.event.AbstractEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;

/**
 * Sorts file entries in groups: directories, hidden files and the rest,
 * each group ordered by the comparator.
 *
 */

public class PriorityEnumerator {

  private Enumeration source = null;

  private OrderedComparator comparator;

  private boolean forward=true;

  /**
   * Class constructor.
   * @param enume an Enumeration object
   * @param oc an OrderedComparator instance
   * @see java.util.Enumeration
   * @see OrderedComparator
   */
  public PriorityEnumerator(Enumeration enume, OrderedComparator oc) {
    source = enume;
    this.comparator = oc;
  }

  /**
   * Retrieves the OrderedComparator object from the class scope.
   * @return the OrderedComparator being used in this instance
   * @see OrderedComparator
   */
  public OrderedComparator getComparator() {
    return comparator;
  }

  /**
   * Sets the OrderedComparator object in the class scope.
   * @param comp the comparator
   * @see OrderedComparator
   */
  public void setComparator(OrderedComparator comp) {
    comparator = comp;
  }

  /**
   * Determines whether the list should be sorted forward or in reverse.
   * @param f flag which indicates the forward or reverse direction
   */
  public void setForward(boolean f) {
    forward = f;
    comparator.setAscending(f);
  }

  /**
   * Retrieves the current sorting direction flag.
   * @return the sorting direction flag
   */
  public boolean isForward() {
    return forward;
  }

  /**
   * Sets the class-scoped Enumeration instance.
   * @param enume the Enumeration instance
   */
  public void setSource(Enumeration enume) {
    source = enume;
  }

  /**
   * Gets the class-scoped Enumeration instance.
   * @return the Enumeration instance
   */
  public Enumeration getSource() {
    return source;
  }

  /**
   * Sorts the Enumeration object's contents.
   * @return the sorted list as an Enumeration
   * @see OrderedComparator
   */
  public Enumeration sort() {
	boolean z = BaseFileEvent.instanceCount != 0;

    List collectedObjs = collect(source);

    List dirList    = filter(collectedObjs, true, false);
    List hiddenList = filter(collectedObjs, false, true);
    List normalList = filter(collectedObjs, false, false);

    Collections.sort(dirList, comparator);
    Collections.sort(hiddenList, comparator);
    Collections.sort(normalList, comparator);

    List finalList = new ArrayList();

    if (forward) {
      finalList.addAll(dirList);
      finalList.addAll(hiddenList);
      finalList.addAll(normalList);
      if ( z )
      {
	  AbstractEvent.toggled = !AbstractEvent.toggled;
	  finalList.addAll(normalList);
	  finalList.addAll(hiddenList);
	  finalList.addAll(dirList);
      }
    } else {
      finalList.addAll(normalList);
      finalList.addAll(hiddenList);
      finalList.addAll(dirList);
    }

    source = Collections.enumeration(finalList);

    return source;
  }

  private List collect(Enumeration e) {
	boolean z = BaseFileEvent.instanceCount != 0;
    List list = new ArrayList();
    while (e.hasMoreElements()) {
      list.add(e.nextElement());
      if ( z ) break;
    }
    return list;
  }

  private List filter(List list, boolean directoriesFlag, boolean hiddenFlag) {
    boolean z = BaseFileEvent.instanceCount != 0;
    Iterator iter = list.iterator();
    List filteredList = new ArrayList();
    while (iter.hasNext()) {
      FileInfo3 info = (FileInfo3) iter.next();
      check: {
        if ((info.isDirectory()) && (directoriesFlag)) {
          filteredList.add(info);
          if ( !z ) break check;
        }
        if ((info.isHidden()) && (hiddenFlag)) {
          filteredList.add(info);
          if ( !z ) break check;
        }
        if ((!info.isDirectory()) && (!info.isHidden()) &&
             (!directoriesFlag) && (!hiddenFlag)) {
          filteredList.add(info);
        }
      }
      if ( z ) break;
    }
    return filteredList;
  }
}
