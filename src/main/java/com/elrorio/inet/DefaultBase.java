package com.elrorio.inet;

public class DefaultBase extends BaseExtensionBase {

}
