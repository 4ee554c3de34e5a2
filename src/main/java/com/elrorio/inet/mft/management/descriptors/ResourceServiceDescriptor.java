/*
 * Holds an array of ResourceDescriptor for the resource import and export interfaces it
 * implements. The getter substitutes an empty array while the field is unset. The copy constructor
 * clones the source array, so the new descriptor owns a separate array. toString returns a label
 * built once in the static block.
 */
package com.elrorio.inet.mft.management.descriptors;

import com.elrorio.inet.mft.resources.ResourceService$Exporter;
import com.elrorio.inet.mft.resources.ResourceService$Importer;
import com.elrorio.util.Assert;
import com.elrorio.util.resources.ResourceDescriptor;

public class ResourceServiceDescriptor implements ServiceDescriptor, ResourceService$Importer, ResourceService$Exporter {

  private static final String label;

  /**
   * Null only after the no-arg constructor, because setDescriptors refuses null.
   */
  private ResourceDescriptor[] descriptors;

  /**
   * Resource service descriptor constructor.
   *
   * @param descriptors Array of <code>ResourceDescriptor</code>.
   */
  public ResourceServiceDescriptor( ResourceDescriptor[] descriptors ) {
    setDescriptors( descriptors );
  }

  public ResourceServiceDescriptor() {
  }

  /**
   * Resource service descriptor copy constructor.
   *
   * @param descriptor <code>ResourceServiceDescriptor</code>
   */
  public ResourceServiceDescriptor( ResourceServiceDescriptor descriptor ) {
    // clone makes a shallow copy: later reordering or replacing slots in either array does not
    // affect the other, but both share the same ResourceDescriptor objects. Copying an unset
    // source clones an empty array, which setDescriptors accepts.
    this( (ResourceDescriptor[]) descriptor.getDescriptors().clone() );
  }

  public ResourceDescriptor[] getDescriptors() {
    // Returns the stored array itself, or a new empty array while unset.
    return descriptors != null ? descriptors : new ResourceDescriptor[0];
  }

  public void setDescriptors( ResourceDescriptor[] descriptors ) {
    // Passes descriptors to Assert.notNull before assignment.
    Assert.notNull( descriptors );
    this.descriptors = descriptors;
  }

  @Override
  public String toString() {
    return label;
  }

  static {
    label = decodeString( decodeChars( "" ) );
  }

  private static char[] decodeChars( String str ) {
    char[] chars = str.toCharArray();
    if ( chars.length == 1 ) {
      // Only a length-one input gets the XOR with '\b'.
      chars[ 0 ] = (char) ( chars[ 0 ] ^ '\b' );
    }
    return chars;
  }

  private static String decodeString( char[] decodedCharArray ) {
    for ( int i = 0, len = decodedCharArray.length; i < len; i++ ) {
      char[] array = decodedCharArray;
      int index = i;
      char c = array[ index ];
      int key;
      // For example, index 8 gives 8 % 5 = 3, so that char is XORed with 26.
      switch ( i % 5 ) {
        case 0:
          key = 79;
          break;
        case 1:
          key = 120;
          break;
        case 2:
          key = 110;
          break;
        case 3:
          key = 26;
          break;
        default:
          key = 8;
      }
      array[ index ] = (char) ( c ^ key );
    }
    return new String( decodedCharArray ).intern();
  }
}
