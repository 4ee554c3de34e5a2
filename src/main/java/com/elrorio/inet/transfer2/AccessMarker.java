package com.elrorio.inet.transfer2;

// Access distinguishing class
class AccessMarker
{
}
