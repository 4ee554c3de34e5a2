/*
 * List model that wraps each element of an array in a SelectableElement carrying a selected flag.
 * The array from the latest set call is kept as the master set. getSelected and getUnselected read
 * the flags in display order and build arrays of the master's component type. setSelected and
 * setUnselected rebuild the list from the master: the given elements come first with one flag, and
 * the rest follow with the other.
 */
package com.elrorio.util.gui.elements;

import com.elrorio.util.CollectionTools;
import com.elrorio.util.collections.Algorithms;
import com.elrorio.util.gui.tools.RowList;
import com.elrorio.util.gui.tools.SelectableElement;

import java.util.List;

import javax.swing.DefaultListModel;

@SuppressWarnings({"serial"})
public class SelectableListModel<T> extends DefaultListModel implements RowList
{

  // Master array; its component type decides the type of the returned arrays, and its contents
  // limit what the set methods can show.
  private T[] elements;


  public SelectableListModel(T[] elements, boolean selected)
  {
    super();
    set(elements, selected);
  }



  public void set(T[] elements_, boolean selected)
  {
    int breakFlag = ContextAction.breakFlag;

    elements = elements_;
    
    // Inserting at 0 while walking backwards leaves entries in array order; existing entries are
    // not cleared and end up after the new ones.
    for(int i = elements.length - 1; i >= 0; i--)
    {
       add(0, new SelectableElement(elements[i], selected) );

       if (breakFlag != 0)
         break;
    }
  }



  public T[] getSelected()
  {
    int breakFlag = ContextAction.breakFlag;
    List<T> selectedElements;
    SelectableElement element;


    selectedElements = CollectionTools.newLinkedList();

    for(int i = 0, size = getSize(); i < size; i++)
    {
      element = (SelectableElement<T>) getElementAt(i);

      if ( element.isSelected() )
        selectedElements.add( (T) element.getValue() );

      if (breakFlag != 0)
        break;
    }

    // Typed from the master, e.g. a String[] master gives a String[] even when nothing is
    // selected.
    return (T[]) Algorithms.toArray(selectedElements, elements.getClass().getComponentType() );
  }



  public void setSelected(T[] elements)
  {
    int breakFlag = ContextAction.breakFlag;

    clear();

    // A null argument means the whole master, all selected. Master {a,b,c} with {c,a} gives c and
    // a selected, then b unselected.
    SelectableElement<T>[] merged = merge(elements != null ? elements : this.elements, true);

    for(int i = merged.length - 1; i >= 0; i--)
    {
      add(0, merged[i]);

      if (breakFlag != 0)
        break;
    }
  }



  public T[] getUnselected()
  {
    int breakFlag = ContextAction.breakFlag;
    List<T> selectedElements;
    SelectableElement element;


    selectedElements = CollectionTools.newLinkedList();

    for(int i = 0, size = getSize(); i < size; i ++)
    {
      element = (SelectableElement<T>) getElementAt(i);

      if ( !element.isSelected() )
        selectedElements.add( (T) element.getValue() );

      if (breakFlag != 0)
        break;
    }

    return (T[]) Algorithms.toArray(selectedElements, elements.getClass().getComponentType() );
  }



  public void setUnselected(T[] elements)
  {
    int breakFlag = ContextAction.breakFlag;

    clear();

    // The mirror of setSelected: given elements come first unselected, the remaining master
    // elements follow selected.
    SelectableElement<T>[] merged = merge(elements != null ? elements : this.elements, false);

    for(int i = merged.length - 1; i >= 0; i--)
    {
      add(0, merged[i]);

      if (breakFlag != 0)
        break;
    }
  }



  public int moveUp(int position)
  {
    // Valid positions are 1 to size-1; with size 3, moveUp(2) moves the entry to 1 and returns 1,
    // while moveUp(0) returns 0 unchanged.
    if ( (position > 0) && (position <= (getSize() - 1) ) )
    {
      Object element = remove(position);
      add(position - 1, element);
      fireContentsChanged(this, position, position);
      return position - 1;
    }
    else
      return position;
  }



  public int moveDown(int position)
  {
    // Valid positions are 0 to size-2; the last entry stays put and its index is returned.
    if ( (position >= 0) && (position < (getSize() - 1) ) )
    {
      Object element = remove(position);
      add(position + 1, element);
      fireContentsChanged(this, position, position);
      return position + 1;
    }
    else
      return position;
  }



  // Elements missing from the master are dropped. A duplicate in the argument is matched only
  // once, since each remove takes one occurrence. Unmatched master elements keep master order.
  private SelectableElement<T>[] merge(T[] elements, boolean selected)
  {
    int breakFlag = ContextAction.breakFlag;
    List<T> unmergedElements;
    List<SelectableElement<T>> mergedElements;


    unmergedElements = CollectionTools.list(this.elements);
    mergedElements = CollectionTools.newLinkedList();


    for(T element : elements)
    {
      // List.remove(Object) uses equals and removes only the first occurrence.
      if ( unmergedElements.remove(element) )
        mergedElements.add( new SelectableElement<T>(element, selected) );

      if (breakFlag != 0)
        break;
    }


    for(int i = 0, size = unmergedElements.size(); i < size; i++)
    {
      mergedElements.add( new SelectableElement<T>(unmergedElements.get(i), !selected) );

      if (breakFlag != 0)
        break;
    }

    return mergedElements.toArray( new SelectableElement[ mergedElements.size() ] );
  }

}
