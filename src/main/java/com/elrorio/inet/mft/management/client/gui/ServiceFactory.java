/*
 * Creates a ValueEditor for a given type and item type.
 */
package com.elrorio.inet.mft.management.client.gui;

public interface ServiceFactory {

	ValueEditor create(Class type, Class itemType);

}
