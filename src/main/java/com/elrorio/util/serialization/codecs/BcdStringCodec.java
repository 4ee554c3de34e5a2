/*
 * Declares a class with no members, so it has no codec behaviour.
 */
package com.elrorio.util.serialization.codecs;

public class BcdStringCodec
{

}
