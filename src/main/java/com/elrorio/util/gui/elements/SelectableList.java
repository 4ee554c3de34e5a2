/*
 * List whose entries each wrap an element with a selected flag, drawn by
 * SelectableElementRenderer. All state lives in the SelectableListModel, to which almost every
 * method delegates; onSelect passes a click to one entry and repaints.
 */
package com.elrorio.util.gui.elements;

import com.elrorio.util.gui.tools.SelectableElement;
import com.elrorio.util.gui.tools.SelectableElementRenderer;

import javax.swing.JList;

@SuppressWarnings({"serial"})
public class SelectableList<T> extends JList
{


  public SelectableList(T[] elements, boolean selected)
  {
    super( new SelectableListModel(elements, selected) );

    setCellRenderer(new SelectableElementRenderer() );
  }



  public void set(T[] elements, boolean selected)
  {
    ( (SelectableListModel) getModel() ).set(elements, selected);
  }



  public T[] getSelected()
  {
    // Unchecked cast; the model builds the array with the component type of the array it was
    // given.
    return (T[]) ( (SelectableListModel) getModel() ).getSelected();
  }



  public void setSelected(T[] elements)
  {
    ( (SelectableListModel) getModel() ).setSelected(elements);
  }



  public T[] getUnselected()
  {
    return (T[]) ( (SelectableListModel) getModel() ).getUnselected();
  }



  public void setUnselected(T[] elements)
  {
    ( (SelectableListModel) getModel() ).setUnselected(elements);
  }



  public int getObjectsCount()
  {
    return getModel().getSize();
  }



  public void onSelect(int objectIndex)
  {
    // -1 means no item, e.g. from locationToIndex on an empty list, and is ignored.
    if (objectIndex == -1)
      return;

    SelectableElement element = (SelectableElement) getModel().getElementAt(objectIndex);
    element.onClick();
    
    repaint();
  }


 
  // Returns the new index, or the same one when no move happens, so the caller can keep the
  // element selected.
  public int moveObjectUp(int position)
  {
   return ( (SelectableListModel) getModel() ).moveUp(position);
  }



  public int moveObjectDown(int position)
  {
    return ( (SelectableListModel) getModel() ).moveDown(position);
  }

}
