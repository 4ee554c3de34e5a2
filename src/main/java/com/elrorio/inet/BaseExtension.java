package com.elrorio.inet;

public class BaseExtension extends BaseExtensionBase {}
